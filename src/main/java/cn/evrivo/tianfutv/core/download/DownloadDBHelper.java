/*
 * Reads and writes the per-part resume records of FileDownloadManager downloads, keyed by url.
 * Columns are taken by index from the DOWNLOAD column list (0 id, 1 url, 2 to 4 the positions), so
 * reordering that enum changes which column each call touches. insertInfo tags each part with the
 * url; updateInfo matches each part by its id and the url.
 */
package cn.evrivo.tianfutv.core.download;

import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.database.BaseDBHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * FileDownloadManager的断点信息读写
 */
public class DownloadDBHelper extends BaseDBHelper {

	private final ArrayList<String> mColumns;

	public DownloadDBHelper() {
		mTable = DownloadDB.TABLES.DOWNLOAD;
		mColumns = mTable.getTableColumns();
	}

	private void initDB() {
		// Each of the four init hooks creates a new DownloadDB on the application context and
		// replaces mDB.
		mDB = new DownloadDB(RootApplication.getAppContext());
	}

	@Override
	protected void initInsertDB() {
		initDB();
	}

	@Override
	protected void initDeleteDB() {
		initDB();
	}

	@Override
	protected void initUpdateDB() {
		initDB();
	}

	@Override
	protected void initQueryDB() {
		initDB();
	}

	public ArrayList<HashMap<String, String>> getInfo(String url) {
		// Returns the rows for the url ordered by id; AUTOINCREMENT ids only grow, so parts come
		// back in insertion order.
		return query(mColumns.get(1) + "=?", new String[]{url}, null, null, mColumns.get(0), null);
	}

	/**
	 * @return 每一段插入后的id
	 */
	public ArrayList<Long> insertInfo(String url, ArrayList<FileDownloadManager.DownloadInfo> infos) {
		ArrayList<HashMap<String, String>> maps = new ArrayList<>();
		for (FileDownloadManager.DownloadInfo info : infos) {
			HashMap<String, String> map = toMap(info);
			// toMap leaves out the url and the id, so the url is added here and the database
			// assigns the id.
			map.put(mColumns.get(1), url);
			maps.add(map);
		}
		return insertAll(maps, false);
	}

	public void updateInfo(String url, ArrayList<FileDownloadManager.DownloadInfo> infos) {
		for (FileDownloadManager.DownloadInfo info : infos) {
			// A part is updated only if both its id and the url match, so info.id must hold the
			// row id returned by insertInfo or read by getInfo; otherwise nothing changes.
			update(toMap(info), mColumns.get(0) + "=? and " + mColumns.get(1) + "=?",
					new String[]{String.valueOf(info.id), url});
		}
	}

	public void deleteInfo(String url) {
		// Removes every part stored for the url.
		delete(mColumns.get(1) + "=?", new String[]{url});
	}

	private HashMap<String, String> toMap(FileDownloadManager.DownloadInfo info) {
		HashMap<String, String> map = new HashMap<>();
		map.put(mColumns.get(2), String.valueOf(info.startPos));
		map.put(mColumns.get(3), String.valueOf(info.endPos));
		map.put(mColumns.get(4), String.valueOf(info.completeSize));
		return map;
	}
}
