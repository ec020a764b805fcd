/*
 * Defines download.db with one table. Each row holds, for one download thread, the url and the
 * start, end and completed byte positions. TABLES.DOWNLOAD gives BaseDB the table and column
 * names, and DownloadDBHelper reads those columns by index, so their order matters.
 */
package cn.evrivo.tianfutv.core.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.evrivo.tianfutv.core.database.BaseDB;
import cn.evrivo.tianfutv.core.database.IBaseDBTable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 多线程下载的断点信息库：每个下载线程一行
 */
public class DownloadDB extends BaseDB {

	private static final String DB_NAME = "download.db";

	private static final int DB_VERSION = 1;

	public enum TABLES implements IBaseDBTable {
		/**
		 * 字段顺序：0 id，1 url，2 开始位置，3 结束位置，4 已下载大小
		 */
		DOWNLOAD("download", "_id", "url", "start_pos", "end_pos", "complete_size");

		private final String mName;

		private final String[] mColumns;

		TABLES(String name, String... columns) {
			mName = name;
			// The varargs keep declaration order, and that order is the index order the helper
			// relies on.
			mColumns = columns;
		}

		@Override
		public String getTableName() {
			return mName;
		}

		@Override
		public ArrayList<String> getTableColumns() {
			// A new list is built on each call, so callers can change it without touching the
			// enum's array.
			return new ArrayList<>(Arrays.asList(mColumns));
		}
	}

	public DownloadDB(Context context) {
		super(context, DB_NAME, DB_VERSION, TABLES.DOWNLOAD);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These column names must match the ones listed in DOWNLOAD, because BaseDB selects
		// columns by those names.
		db.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, "
				+ "start_pos INTEGER, end_pos INTEGER, complete_size INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table with all saved positions and recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS download");
		onCreate(db);
	}
}
