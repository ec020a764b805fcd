/*
 * Downloads one URL into a file by splitting it into byte ranges, each fetched in parallel by its
 * own thread and written into a temporary file that is renamed to the target name once every byte
 * has arrived. start, stop and delete each hand their work to a short-lived background thread.
 * Those threads post state and action messages to a Handler, which owns mCurrentState, starts the
 * segment threads, reports progress and detects completion or failure. Segment offsets and
 * progress are kept in a database keyed by the URL and saved every three seconds, so a later start
 * resumes each range where it stopped.
 */
package cn.evrivo.tianfutv.core.download;

import android.os.Handler;
import android.os.Message;

import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.core.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * The handler field uses the no-argument Handler constructor, so an instance must be created on a
 * thread with a Looper, and all handler work (state changes, starting threads, listener callbacks)
 * runs on that thread.
 */
public class FileDownloadManager {
	/**
	 * Action codes sit above the STATE_ values 0 to 8 so the handler can tell them apart; any
	 * other message code is taken as a new state.
	 */
	private static final int ACTION_EXCEPTION_THREAD = 13;
	private static final int ACTION_START_ALL_THREAD = 14;
	private static final int ACTION_UPDATE_PROGRESS = 15;

	public static final int STATE_INIT = 0;
	public static final int STATE_INIT_ERR = 1;
	public static final int STATE_STARTING = 2;
	public static final int STATE_STOPPING = 3;
	public static final int STATE_STOPPED = 4;
	public static final int STATE_FINISH = 5;
	public static final int STATE_DELETING = 6;
	public static final int STATE_DELETE = 7;
	public static final int STATE_ERR = 8;

	/**
	 * Number of ranges, and so of threads, that a fresh download is split into; a resumed download
	 * uses however many rows the database holds.
	 */
	private int mThreadNum = 0;
	/**
	 * Shared run flag, set by start and cleared by stop, delete, completion or failure; each
	 * segment thread checks it after every chunk and leaves its loop when it is false, and while
	 * it is true a second start does nothing.
	 */
	private boolean allowDownload = false;
	private String mUrl = null;
	private String mTempPath = null;
	private String mTargetPath = null;
	/**
	 * Written only by the handler when a state message arrives, so it lags the background threads;
	 * the public methods read it to refuse calls in busy states.
	 */
	private int mCurrentState = STATE_STOPPED;

	private Thread mStartDownloadThread;
	private Thread mStopDownloadThread;
	private Thread mDeleteDownloadThread;
	private UpdateThread mUpdateThread;
	/**
	 * The same DownloadInfo objects are written by the segment threads, saved by UpdateThread and
	 * counted by the handler.
	 */
	private ArrayList<DownloadInfo> mInfoList = new ArrayList<DownloadInfo>();
	/**
	 * Rebuilt on every start, because a Thread object can run only once.
	 */
	private ArrayList<DownloadThread> mThreadList = new ArrayList<DownloadThread>();
	/**
	 * Holds one null entry per segment thread that hit an IOException; only its size is used, and
	 * a Vector is used because several threads append to it.
	 */
	private Vector<Object> mErrList = new Vector<Object>();
	private DownloadDBHelper mDownloadDBHelper = new DownloadDBHelper();

	/**
	 * Zero after a failed initialisation, which the start thread reads as the failure signal.
	 */
	private long mFileSize = 0;// 文件总大小
	private long mCompleteSize = 0;// 文件已下载大小
	private ProgressChangeHandler mProgressChangeHandler = new ProgressChangeHandler(this);
	private IDownloadProgressChangedListener mListener;

	/**
	 * The temp file sits beside the target under the md5 of the file name, so the same name maps
	 * to the same partial file on every run.
	 */
	public FileDownloadManager(String url, String parentPath, String fileName, int threadNum) {
		mThreadNum = threadNum;
		mUrl = url;
		mTargetPath = new File(parentPath, fileName).getAbsolutePath();
		mTempPath = new File(parentPath, CommonUtils.md5(fileName)).getAbsolutePath();
	}

	/**
	 * Treats the target file as the finished marker, since the temp file is renamed to it only
	 * when all bytes are in; a missing or empty target gives 0, meaning unfinished.
	 */
	private long checkFinish() {
		long size = 0;
		File file = new File(mTargetPath);

		if (file.exists()) {
			size = FileUtil.getFileOrDirectorySize(mTargetPath);
		}
		return size;
	}

	private long getCompleteSize() {
		mCompleteSize = 0;

		for (DownloadThread td : mThreadList) {
			mCompleteSize += td.getCompleteSize();
		}

		return mCompleteSize;
	}

	/**
	 * Checks run in order: already running, finished by state, finished on disk (the listener then
	 * gets full progress at once), then busy stopping or deleting; only after all of them is the
	 * flag raised and the saved ranges for the URL loaded.
	 */
	public void start() {

		if (allowDownload) {
			L.i("已经启动过下载了");
			return;
		}

		if (mCurrentState == STATE_FINISH) {
			L.i("文件已下载完成");
			return;
		}

		long completeSize = checkFinish();
		if (completeSize != 0) {
			mProgressChangeHandler.obtainMessage(STATE_FINISH).sendToTarget();
			if (mListener != null) {
				mListener.onProgressChanged(completeSize, completeSize);
			}
			L.i("文件已下载完成");
			return;
		}

		if (mCurrentState == STATE_STOPPING) {
			L.i("上次停止还未结束，稍后再试");
			return;
		} else if (mCurrentState == STATE_DELETING) {
			L.i("文件正在删除，稍后再试");
			return;
		}

		allowDownload = true;

		ArrayList<HashMap<String, String>> infos = mDownloadDBHelper.getInfo(mUrl);

		startDownload(infos);
	}

	/**
	 * Of all the states, only STATE_STARTING gets past these checks.
	 */
	public void stop() {
		if (mCurrentState == STATE_FINISH) {
			L.i("文件已下载完成");
			return;
		}

		long completeSize = checkFinish();
		if (completeSize != 0) {
			mProgressChangeHandler.obtainMessage(STATE_FINISH).sendToTarget();
			L.i("文件已下载完成");
			return;
		}

		if (mCurrentState == STATE_STOPPING) {
			L.i("正在停止，稍后再试");
			return;
		} else if (mCurrentState == STATE_STOPPED) {
			L.i("已停止");
			return;
		} else if (mCurrentState == STATE_INIT_ERR) {
			L.i("初始化异常，已停止");
			return;
		} else if (mCurrentState == STATE_INIT) {
			L.i("文件正在初始化，稍后再试");
			return;
		} else if (mCurrentState == STATE_DELETING) {
			L.i("文件正在删除，稍后再试");
			return;
		} else if (mCurrentState == STATE_DELETE) {
			L.i("文件已被删除");
			return;
		} else if (mCurrentState == STATE_ERR) {
			L.i("下载异常，已停止");
			return;
		}

		// Clearing the flag makes each segment thread leave its read loop after its current chunk,
		// which is what stopDownload then waits for.
		allowDownload = false;

		// UpdateThread ends after its current pass instead of saving and posting every 3 seconds.
		if (mUpdateThread != null && mUpdateThread.isAlive()) {
			mUpdateThread.canRun = false;
		}

		stopDownload();
	}

	/**
	 * Allowed from stopped, running, finished and error states; a running download is wound down
	 * by the delete thread before anything is removed.
	 */
	public void delete() {
		if (mCurrentState == STATE_DELETING) {
			L.i("正在删除，稍后再试");
			return;
		} else if (mCurrentState == STATE_DELETE) {
			L.i("已经删除过了");
			return;
		} else if (mCurrentState == STATE_INIT) {
			L.i("正在初始化，稍后再试");
			return;
		} else if (mCurrentState == STATE_STOPPING) {
			L.i("正在停止下载，稍后再试");
			return;
		}

		allowDownload = false;

		if (mUpdateThread != null && mUpdateThread.isAlive()) {
			mUpdateThread.canRun = false;
		}

		deleteDownload();
	}

	/**
	 * Setup runs off the calling thread because createDownloadInfo makes a network request; the
	 * segment threads are started later on the handler's thread through ACTION_START_ALL_THREAD.
	 */
	private void startDownload(final ArrayList<HashMap<String, String>> infos) {
		mStartDownloadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (mStopDownloadThread != null && mStopDownloadThread.isAlive()) {
					L.i("正在停止下载中，稍后再试");
					allowDownload = false;
					return;
				}

				if (mDeleteDownloadThread != null && mDeleteDownloadThread.isAlive()) {
					L.i("正在删除下载中，稍后再试");
					allowDownload = false;
					return;
				}

				// Ranges kept in memory from an earlier run of this instance are reused with their
				// progress, and the database rows are then not read again.
				if (mInfoList == null || mInfoList.size() == 0) {
					L.i("下载信息未知，正在重新获取下载信息");
					if (infos == null || infos.size() == 0) {
						L.i("文件初次下载，正在初始化");
						createDownloadInfo();
						if (mFileSize == 0) {
							L.i("文件初次下载，初始化失败");

							allowDownload = false;
							mProgressChangeHandler.obtainMessage(STATE_INIT_ERR).sendToTarget();
							return;
						} else {
							L.i("文件初次下载，初始化成功", "文件大小：" + mFileSize);
						}
					} else {
						L.i("文件续传下载，正在从数据库中初始化数据");
						revertDownloadInfo(infos);
						L.i("文件续传下载，初始化完毕");
					}
				}

				// Without the temp file the recorded progress has no bytes behind it, so the
				// ranges are rebuilt from the rows with zero progress, an empty file is created
				// and the reset progress is saved.
				if (!new File(mTempPath).exists()) {
					L.i("缓存文件丢失，重新初始化中");
					resetDownloadInfo(infos);
					try {
						FileUtil.createFile(mTempPath);
						mDownloadDBHelper.updateInfo(mUrl, mInfoList);
					} catch (IOException e) {
						L.e(e);
					}
				}

				// Posted after the initialisation's STATE_INIT, so a first download can be stopped.
				mProgressChangeHandler.obtainMessage(STATE_STARTING).sendToTarget();

				mThreadList.clear();
				for (DownloadInfo info : mInfoList) {
					DownloadThread thread = new DownloadThread(info);
					mThreadList.add(thread);
				}

				// startThreads runs once the handler takes this message, after the STATE_STARTING
				// message posted above.
				mProgressChangeHandler.obtainMessage(ACTION_START_ALL_THREAD).sendToTarget();
			}
		});
		mStartDownloadThread.start();
	}

	/**
	 * Gets the size from a HEAD request (the second setRequestMethod replaces the first),
	 * pre-sizes the temp file, then splits the size into mThreadNum ranges and stores them; any
	 * failure leaves mFileSize at 0 and returns before the split.
	 */
	private void createDownloadInfo() {
		HttpURLConnection conn = null;
		RandomAccessFile raf = null;

		try {
			mProgressChangeHandler.obtainMessage(STATE_INIT).sendToTarget();

			URL url = new URL(mUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setRequestMethod("HEAD");
			conn.setAllowUserInteraction(true);
			conn.connect();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				mFileSize = conn.getContentLength();

				boolean result = FileUtil.createFile(mTempPath);

				if (result) {
					// Setting the full length up front lets each segment thread seek straight to
					// its own offset.
					raf = new RandomAccessFile(mTempPath, "rwd");
					raf.setLength(mFileSize);
				} else {
					mFileSize = 0;
					return;
				}
			} else {
				mFileSize = 0;
				return;
			}
		} catch (IOException e) {
			L.e(e);
			mFileSize = 0;
			return;
		} finally {
			if (conn != null)
				conn.disconnect();
			if (raf != null)
				try {
					raf.close();
				} catch (IOException e) {
				}
		}

		long startPos = 0;
		long endPos = 0;
		// Each range is perSize bytes with the last cut at the file end: 10 bytes over 3 threads
		// gives perSize 4 and ranges 0-3, 4-7 and 8-9.
		long perSize = (long) Math.ceil(mFileSize * 1.0 / (mThreadNum * 1.0));

		mInfoList.clear();

		for (int i = 0; i < mThreadNum; i++) {
			DownloadInfo info = new DownloadInfo();

			info.startPos = startPos;
			endPos = startPos + perSize - 1;
			// A range can come out empty: 2 bytes over 3 threads gives 0-0, 1-1, then start 2 with
			// end 1, which isComplete reports as done, so its thread returns at once.
			if (endPos >= mFileSize) {
				endPos = mFileSize - 1;
			}
			info.endPos = endPos;
			info.completeSize = 0;

			startPos = endPos + 1;
			mInfoList.add(info);
		}

		// Ids are matched to ranges by position; a range beyond the returned list keeps id 0.
		ArrayList<Long> ids = mDownloadDBHelper.insertInfo(mUrl, mInfoList);
		for (int i = 0; i < ids.size(); i++) {
			mInfoList.get(i).id = ids.get(i);
		}
	}

	/**
	 * Rebuilds ranges from database rows with progress zeroed, reading columns by position (0 id,
	 * 2 start, 3 end); the file size becomes the largest end plus one unless mFileSize is already
	 * larger.
	 */
	private void resetDownloadInfo(ArrayList<HashMap<String, String>> infos) {
		ArrayList<String> columns = DownloadDB.TABLES.DOWNLOAD.getTableColumns();

		mInfoList.clear();
		for (HashMap<String, String> map : infos) {
			DownloadInfo info = new DownloadInfo();

			info.id = Integer.parseInt(map.get(columns.get(0)));
			info.startPos = Long.parseLong(map.get(columns.get(2)));
			info.endPos = Long.parseLong(map.get(columns.get(3)));
			info.completeSize = 0;

			mFileSize = mFileSize > info.endPos ? mFileSize : info.endPos + 1;

			mInfoList.add(info);
		}

		mCompleteSize = 0;
	}

	/**
	 * Like resetDownloadInfo, but each row's saved progress (column 4) is kept and added into
	 * mCompleteSize, so each range resumes where it stopped.
	 */
	private void revertDownloadInfo(ArrayList<HashMap<String, String>> infos) {
		ArrayList<String> columns = DownloadDB.TABLES.DOWNLOAD.getTableColumns();

		mInfoList.clear();
		for (HashMap<String, String> map : infos) {
			DownloadInfo info = new DownloadInfo();

			info.id = Integer.parseInt(map.get(columns.get(0)));
			info.startPos = Long.parseLong(map.get(columns.get(2)));
			info.endPos = Long.parseLong(map.get(columns.get(3)));
			info.completeSize = Long.parseLong(map.get(columns.get(4)));
			mCompleteSize += info.completeSize;
			mFileSize = mFileSize > info.endPos ? mFileSize : info.endPos + 1;

			mInfoList.add(info);
		}
	}

	/**
	 * Runs on the handler's thread; old errors are cleared before any new thread can add one, and
	 * Thread.start returns at once, so the segment threads run on after this method ends.
	 */
	private void startThreads() {
		mErrList.clear();
		mUpdateThread = new UpdateThread();
		mUpdateThread.start();

		for (Thread t : mThreadList) {
			t.start();
		}

		L.i("所有下载子线程运行完毕");
	}

	/**
	 * Polls every 500 ms until the start thread and then every segment thread have ended, then
	 * reports STATE_STOPPED; if a delete is running it returns without a state change.
	 */
	private void stopDownload() {
		mStopDownloadThread = new Thread(new Runnable() {

			@Override
			public void run() {

				L.i("停止下载中：正在停止");

				if (mDeleteDownloadThread != null && mDeleteDownloadThread.isAlive()) {
					L.i("停止下载中：文件正在删除中，停止失败");
					return;
				}

				L.i("停止下载中：等待其他线程运行完毕");

				checkStartThread(STATE_STOPPING);

				checkDownloadThread(STATE_STOPPING);

				L.i("停止下载中：停止成功");

				mProgressChangeHandler.obtainMessage(STATE_STOPPED).sendToTarget();
			}
		});
		mStopDownloadThread.start();
	}

	/**
	 * Waits the same way as stopDownload, then removes the saved ranges and the file.
	 */
	private void deleteDownload() {
		mDeleteDownloadThread = new Thread(new Runnable() {

			@Override
			public void run() {

				L.i("删除下载中：正在删除");

				if (mStopDownloadThread != null && mStopDownloadThread.isAlive()) {
					L.i("删除下载中：文件正在停止中，删除失败");
					return;
				}

				L.i("删除下载中：等待其他线程运行完毕");

				checkStartThread(STATE_DELETING);

				checkDownloadThread(STATE_DELETING);

				L.i("删除下载中：其他线程已全部停止，开始删除数据库信息");

				mDownloadDBHelper.deleteInfo(mUrl);

				L.i("删除下载中：删除数据库信息成功，开始删除文件");

				File file = new File(mTempPath);
				// A finished download has no temp file any more, because it was renamed, so a
				// failed temp delete falls back to deleting the target.
				if (!file.delete()) {
					file = new File(mTargetPath);
					file.delete();
				}

				// With both the rows and the in-memory ranges gone, the next start builds
				// everything from scratch.
				mInfoList.clear();

				L.i("删除下载中：删除成功");

				mProgressChangeHandler.obtainMessage(STATE_DELETE).sendToTarget();
			}
		});
		mDeleteDownloadThread.start();
	}

	/**
	 * The do-while posts callerState at least once, and once more after the start thread is seen
	 * dead, so any STATE_STARTING it posted is queued before this state and the handler ends on
	 * the caller's state.
	 */
	private void checkStartThread(int callerState) {
		boolean startIsAlive;
		do {
			startIsAlive = mStartDownloadThread != null && mStartDownloadThread.isAlive();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}

			mProgressChangeHandler.obtainMessage(callerState).sendToTarget();
		} while (startIsAlive);
	}

	/**
	 * Loops until a pass finds no segment thread alive; an empty thread list returns at once
	 * without posting. Each pass sleeps 500 ms and reposts callerState.
	 */
	private void checkDownloadThread(int callerState) {
		// 当任一下载线程仍然在运行时
		boolean isRunning = mThreadList.size() > 0;
		while (isRunning) {
			isRunning = false;
			for (DownloadThread td : mThreadList) {
				if (td.isAlive()) {
					isRunning = true;
					break;
				}
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}

			mProgressChangeHandler.obtainMessage(callerState).sendToTarget();
		}
	}

	/**
	 * Fetches one range with an HTTP Range request and writes it at the matching offset in the
	 * temp file, resuming at startPos plus completeSize.
	 */
	private class DownloadThread extends Thread {

		private DownloadInfo mInfo;

		public DownloadThread(DownloadInfo info) {
			this.mInfo = info;
		}

		public long getCompleteSize() {
			return mInfo.completeSize;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			InputStream is = null;
			if (mInfo.isComplete()) {
				return;
			}
			try {
				URL url = new URL(mUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(2000);
				conn.setRequestMethod("GET");
				conn.setAllowUserInteraction(true);
				// Range ends are inclusive, so range 4-7 with 2 bytes done asks for bytes=6-7.
				conn.setRequestProperty("Range", "bytes=" + (mInfo.startPos + mInfo.completeSize) + "-" + mInfo.endPos);

				raf = new RandomAccessFile(mTempPath, "rwd");
				raf.seek(mInfo.startPos + mInfo.completeSize);

				int len;
				byte[] buffer = new byte[1024 * 8];

				is = conn.getInputStream();
				// a server that ignores the range sends the whole file, which would land past this range
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("range not served: " + conn.getResponseCode());
				}
				while ((len = is.read(buffer)) != -1) {
					raf.write(buffer, 0, len);
					// Counting after the write keeps the progress read by UpdateThread and the
					// handler at or below the bytes actually written.
					mInfo.completeSize += len;
					// 为true则一直循环，如果为false则退出循环
					if (allowDownload) {
						continue;
					} else {
						// stop时 allowDownload为false 则退出此循环
						L.i("allowDownload = false 一个子线程被结束");
						break;
					}
				}
			} catch (IOException e) {
				// No retry is made; the range stays unfinished until the next start.
				L.e(e);
				// 记录一个发生异常的下载线程
				mErrList.add(null);
				// 当下载线程发生一个错误时，通知Handler
				mProgressChangeHandler.obtainMessage(ACTION_EXCEPTION_THREAD).sendToTarget();
			} finally {
				try {
					if (is != null)
						is.close();
					if (raf != null)
						raf.close();
					if (conn != null)
						conn.disconnect();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * Every 3 seconds saves all ranges' progress and asks the handler to check it. canRun is read
	 * only between passes, so a pass already under way still posts; the handler's removeMessages
	 * drops such a queued update.
	 */
	private class UpdateThread extends Thread {
		public boolean canRun = true;

		@Override
		public void run() {
			while (canRun) {
				mDownloadDBHelper.updateInfo(mUrl, mInfoList);
				mProgressChangeHandler.obtainMessage(ACTION_UPDATE_PROGRESS).sendToTarget();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public void setListener(IDownloadProgressChangedListener listener) {
		this.mListener = listener;
	}

	/**
	 * One byte range with inclusive ends; id is the database row id, and completeSize is volatile
	 * because the segment thread writes it while UpdateThread and the handler read it.
	 */
	public static class DownloadInfo {
		public long id;
		public long startPos;
		public long endPos;
		public volatile long completeSize;

		/**
		 * 此段已下载完成
		 */
		public boolean isComplete() {
			// Done once every byte of the range is counted: for 0-3 that needs completeSize 4, as
			// 0 + 4 > 3.
			return startPos + completeSize > endPos;
		}
	}

	public interface IDownloadProgressChangedListener {
		void onProgressChanged(long progress, long total);

		void onStateChanged(int state);
	}

	/**
	 * Holds the manager through a WeakReference, so the handler itself keeps no strong reference
	 * to it.
	 */
	private static class ProgressChangeHandler extends Handler {
		private WeakReference<FileDownloadManager> mReference;

		public ProgressChangeHandler(FileDownloadManager manager) {
			mReference = new WeakReference<FileDownloadManager>(manager);
		}

		@Override
		public void handleMessage(Message msg) {

			FileDownloadManager manager = mReference.get();
			if (msg.what == ACTION_EXCEPTION_THREAD) {
				L.i("ProgressChangeHandler: 某个子线程发生异常 state" + msg.what);
				// 当异常的线程数等于所有未完成的线程数
				int unfinished = 0;
				for (DownloadInfo info : manager.mInfoList) {
					if (!info.isComplete()) {
						unfinished++;
					}
				}
				// unfinished > 0 keeps a late error from being reported as failure when every
				// range is already complete.
				if (unfinished > 0 && manager.mErrList.size() >= unfinished) {
					L.i("ProgressChangeHandler: 子线程全部发生异常 state" + msg.what);
					// 清空异常记录
					manager.mErrList.clear();
					// 停止进度更新线程
					manager.mUpdateThread.canRun = false;
					this.removeMessages(ACTION_UPDATE_PROGRESS);
					this.obtainMessage(STATE_ERR).sendToTarget();

					manager.allowDownload = false;
				}
			} else if (msg.what == ACTION_START_ALL_THREAD) {
				L.i("ProgressChangeHandler: 开启所有下载子线程 state" + msg.what);
				manager.startThreads();
			} else if (msg.what == ACTION_UPDATE_PROGRESS) {
				L.i("ProgressChangeHandler: 下载进度更新 state" + msg.what);
				// Completion is judged from summed progress, not the file: 10 bytes with ranges at
				// 4, 4 and 2 gives 10 >= 10. Only then is the temp file renamed, which checkFinish
				// relies on.
				if (manager.getCompleteSize() >= manager.mFileSize) {
					// 停止进度更新线程
					manager.mUpdateThread.canRun = false;
					this.removeMessages(ACTION_UPDATE_PROGRESS);

					File temp = new File(manager.mTempPath);
					temp.renameTo(new File(manager.mTargetPath));

					manager.mProgressChangeHandler.obtainMessage(STATE_FINISH).sendToTarget();

					manager.allowDownload = false;

					L.i("文件下载完成");
				} else if (!manager.mErrList.isEmpty()) {
					// 其余线程结束后再检查异常
					this.obtainMessage(ACTION_EXCEPTION_THREAD).sendToTarget();
				}

				// The listener gets progress on every update, the final one included.
				if (manager.mListener != null) {
					L.i("更新进度  " + manager.getCompleteSize() + " fileSize" + manager.mFileSize);
					manager.mListener.onProgressChanged(manager.getCompleteSize(), manager.mFileSize);
				}
			} else {
				L.i("ProgressChangeHandler: 状态变更" + " state" + msg.what);
				// Repeated posts of an unchanged state, as the polling loops send, change nothing
				// and do not reach the listener.
				if (manager.mCurrentState != msg.what) {
					manager.mCurrentState = msg.what;
					if (manager.mListener != null) {
						manager.mListener.onStateChanged(manager.mCurrentState);
					}
				}
			}
		}
	}
}
