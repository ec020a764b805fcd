/*
 * Base for table helpers that run each insert, delete, update or query inside a transaction on
 * mDB. Each operation first calls its init hook and reads mDB right after it, so the hook is where
 * a subclass can supply the database. If mDB is still null, the operation returns a fixed result
 * without touching the database. Exceptions are logged rather than thrown. The finally block ends
 * the transaction and closes mDB after every call, so each later call relies on its hook again.
 */
package cn.evrivo.tianfutv.core.database;

import cn.evrivo.tianfutv.core.log.L;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseDBHelper {

	protected IBaseDBTable mTable;

	protected BaseDB mDB;

	protected abstract void initInsertDB();

	protected abstract void initDeleteDB();

	protected abstract void initUpdateDB();

	protected abstract void initQueryDB();

	/**
	 * 插入一条数据记录，用HashMap来保存数据
	 *
	 * @param map
	 *            键值对，需要键和值的键名与表的字段名相同
	 * @param replace
	 *            当主键相同时是否替换为新值
	 * @return 返回插入记录的主键，数据库不可用时返回0，发生错误则返回-1
	 */
	protected long insert(HashMap<String, String> map, boolean replace) {
		initInsertDB();
		if (mDB == null) {
			return 0;
		} else {
			// A result of -1 survives only when the insert throws, which keeps it apart from the 0
			// returned when there is no database.
			long ret = -1;
			try {
				mDB.beginTransaction();
				ret = mDB.insert(map, replace);
				mDB.setTransactionSuccessful();
			} catch (Exception e) {
				L.e(BaseDB.class.getSimpleName(), e);
			} finally {
				mDB.endTransaction();
				mDB.close();
			}
			return ret;
		}
	}

	/**
	 *
	 * 插入多条数据记录
	 *
	 * @param maps
	 *            多条记录集合
	 * @param replace
	 *            当主键相同时是否替换为新值
	 * @return 插入数据返回数据主键集合
	 */
	protected ArrayList<Long> insertAll(
			ArrayList<HashMap<String, String>> maps, boolean replace) {
		initInsertDB();
		// Empty when there is no database, or when an insert throws and the batch rolls back.
		ArrayList<Long> pks = new ArrayList<Long>();
		if (mDB == null) {
			return pks;
		} else {
			try {
				mDB.beginTransaction();
				// A null maps list throws inside the try, so it is logged and yields an empty
				// list. An empty maps list also yields an empty list after an empty transaction.
				for (HashMap<String, String> map : maps) {
					long pk = mDB.insert(map, replace);
					pks.add(pk);
				}
				mDB.setTransactionSuccessful();
			} catch (Exception e) {
				L.e(BaseDB.class.getSimpleName(), e);
				// Keys gathered before the failure are dropped. For example, with three maps where
				// the second throws, the list briefly holds one key, which is cleared so the
				// caller gets an empty list.
				pks.clear();
			} finally {
				mDB.endTransaction();
				mDB.close();
			}
		}
		return pks;
	}

	/**
	 * 删除数据记录。需要提供where表达式和它的参数的值
	 *
	 * @param whereExp
	 *            where表达式
	 * @param whereValue
	 *            where表达式中参数的值
	 * @return 受影响的行数
	 */
	protected long delete(String whereExp, String[] whereValue) {
		initDeleteDB();
		if (mDB == null) {
			return 0;
		} else {
			// Stays -1 when the delete throws, while 0 means there is no database.
			long ret = -1;
			try {
				mDB.beginTransaction();
				ret = mDB.delete(whereExp, whereValue);
				mDB.setTransactionSuccessful();
			} catch (Exception e) {
				L.e(BaseDB.class.getSimpleName(), e);
			} finally {
				mDB.endTransaction();
				mDB.close();
			}
			return ret;
		}
	}

	/**
	 * 更新数据
	 *
	 * @param record
	 *            用map来表示的一条数据
	 * @param whereEXP
	 *            where表达式
	 * @param whereValue
	 *            where表达式中所引用参数的值
	 * @return 受影响的行数
	 */
	protected long update(HashMap<String, String> record, String whereEXP,
			String[] whereValue) {
		initUpdateDB();
		if (mDB == null) {
			return 0;
		} else {
			// As with delete, -1 marks an exception and 0 means there is no database.
			long ret = -1;
			try {
				mDB.beginTransaction();
				ret = mDB.update(record, whereEXP, whereValue);
				mDB.setTransactionSuccessful();
			} catch (Exception e) {
				L.e(BaseDB.class.getSimpleName(), e);
			} finally {
				mDB.endTransaction();
				mDB.close();
			}
			return ret;
		}
	}

	/**
	 * Even a read runs inside a transaction, and mDB is closed afterwards just like a write.
	 */
	protected ArrayList<HashMap<String, String>> query(String whereExp,
			String[] whereValue, String groupBy, String having, String orderBy,
			String limits) {
		initQueryDB();
		// A missing database and a failed query both give null, so callers cannot tell these two
		// cases apart.
		ArrayList<HashMap<String, String>> result = null;
		if (mDB == null) {
			return null;
		} else {
			try {
				mDB.beginTransaction();
				result = mDB.query(whereExp, whereValue, groupBy, having,
						orderBy, limits);
				mDB.setTransactionSuccessful();
			} catch (Exception e) {
				L.e(BaseDB.class.getSimpleName(), e);
			} finally {
				mDB.endTransaction();
				mDB.close();
			}
		}
		return result;
	}
}
