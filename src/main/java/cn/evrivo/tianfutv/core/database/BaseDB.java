/*
 * Runs SQLite operations on one table described by an IBaseDBTable. Inserts and updates take maps
 * from column name to string, and queries return each row as such a map. One writable handle is
 * kept and reopened if it was closed. Calls made between beginTransaction and endTransaction run
 * on that same handle, so they join the transaction.
 */
package cn.evrivo.tianfutv.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 对一张表的SQLite操作。值都以字符串存取，where表达式的值用参数传入。
 */
public abstract class BaseDB extends SQLiteOpenHelper {

	protected IBaseDBTable mTable;

	private SQLiteDatabase mDatabase;

	public BaseDB(Context context, String name, int version, IBaseDBTable table) {
		super(context, name, null, version);
		this.mTable = table;
	}

	private SQLiteDatabase getDatabase() {
		// The handle is reopened if it was closed elsewhere, so callers never get a closed
		// database.
		if (mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = getWritableDatabase();
		}
		return mDatabase;
	}

	public void beginTransaction() {
		getDatabase().beginTransaction();
	}

	public void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	public void endTransaction() {
		getDatabase().endTransaction();
	}

	public long insert(HashMap<String, String> map, boolean replace) {
		// With replace, a constraint conflict replaces the existing row. Without it, the insert is
		// aborted and -1 is returned.
		return getDatabase().insertWithOnConflict(mTable.getTableName(), null, toValues(map),
				replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT);
	}

	/**
	 * Returns the number of rows removed; a null whereExp removes every row.
	 */
	public long delete(String whereExp, String[] whereValue) {
		return getDatabase().delete(mTable.getTableName(), whereExp, whereValue);
	}

	public long update(HashMap<String, String> record, String whereExp, String[] whereValue) {
		return getDatabase().update(mTable.getTableName(), toValues(record), whereExp, whereValue);
	}

	public ArrayList<HashMap<String, String>> query(String whereExp, String[] whereValue,
			String groupBy, String having, String orderBy, String limits) {
		ArrayList<HashMap<String, String>> result = new ArrayList<>();
		ArrayList<String> columns = mTable.getTableColumns();
		// Only the table's listed columns are selected, in list order, so cursor index i matches
		// columns.get(i).
		Cursor cursor = getDatabase().query(mTable.getTableName(), columns.toArray(new String[columns.size()]),
				whereExp, whereValue, groupBy, having, orderBy, limits);
		try {
			while (cursor.moveToNext()) {
				HashMap<String, String> row = new HashMap<>();
				for (int i = 0; i < columns.size(); i++) {
					// Values are read with getString, so numbers come back as text and SQL NULL
					// comes back as null.
					row.put(columns.get(i), cursor.getString(i));
				}
				result.add(row);
			}
		} finally {
			// The finally block closes the cursor even if reading a row throws.
			cursor.close();
		}
		return result;
	}

	private static ContentValues toValues(HashMap<String, String> map) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Every value is put as a String; SQLite converts numeric text to numbers for INTEGER
			// columns.
			values.put(entry.getKey(), entry.getValue());
		}
		return values;
	}
}
