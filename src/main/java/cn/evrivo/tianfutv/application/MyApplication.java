/*
 * Holds one FileDownloader listener that every download task shares, and passes its callbacks on
 * to the download screens. Each callback first writes the task's state and byte counts into every
 * audio row whose ex_download_id equals the task's download id. It then calls the matching method
 * on each registered MyDownloadListener, so a screen that re-reads the table sees the new values.
 * onCreate sets up Fresco and FileDownloader when the process starts.
 */
package cn.evrivo.tianfutv.application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.database.OrmLiteDBHelper;
import cn.evrivo.tianfutv.module.download.bean.AudioEntity;
import cn.evrivo.tianfutv.module.myinterface.MyDownloadListener;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyApplication extends RootApplication {

	/**
	 * 下载页面的监听，页面打开时加入、关闭时移除，遍历时也可能增减
	 */
	public static List<MyDownloadListener> listMyDownloadListener = new CopyOnWriteArrayList<>();

	/**
	 * 所有下载任务共用的监听：先把状态和进度写进audio表对应的行，再通知各个下载页面，
	 * 因为页面会重新查询这张表
	 */
	public static FileDownloadListener fileDownloadListener = new FileDownloadListener() {
		@Override
		protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
			save(task, FileDownloadStatus.pending, soFarBytes, totalBytes);
			for (MyDownloadListener listener : listMyDownloadListener) {
				listener.onPending(task, soFarBytes, totalBytes);
			}
		}

		@Override
		protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
			save(task, FileDownloadStatus.progress, soFarBytes, totalBytes);
			for (MyDownloadListener listener : listMyDownloadListener) {
				listener.onProgress(task, soFarBytes, totalBytes);
			}
		}

		@Override
		protected void completed(BaseDownloadTask task) {
			// completed reports no byte counts, so the task's total is stored as both the
			// downloaded and the total size, which leaves the row at 100%.
			int total = task.getSmallFileTotalBytes();
			save(task, FileDownloadStatus.completed, total, total);
			for (MyDownloadListener listener : listMyDownloadListener) {
				listener.onCompleted(task);
			}
		}

		@Override
		protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
			save(task, FileDownloadStatus.paused, soFarBytes, totalBytes);
			for (MyDownloadListener listener : listMyDownloadListener) {
				listener.onPause(task, soFarBytes, totalBytes);
			}
		}

		@Override
		protected void error(BaseDownloadTask task, Throwable e) {
			// error passes no byte counts either, so the task's own so-far and total values are
			// read back and the row keeps its last progress.
			save(task, FileDownloadStatus.error, task.getSmallFileSoFarBytes(), task.getSmallFileTotalBytes());
			for (MyDownloadListener listener : listMyDownloadListener) {
				listener.onError(task);
			}
		}

		// Empty: a warning stores nothing and no screen is told about it.
		@Override
		protected void warn(BaseDownloadTask task) {
		}
	};

	/**
	 * 更新下载任务对应的audio行
	 */
	private static void save(BaseDownloadTask task, int state, int soFarBytes, int totalBytes) {
		RuntimeExceptionDao<AudioEntity, Integer> dao = OrmLiteDBHelper.getInstance(getAppContext()).getAudioDao();
		// If no row matches the download id, nothing is written. If several rows share the id,
		// each gets the same state and sizes.
		for (AudioEntity audio : dao.queryForEq("ex_download_id", task.getDownloadId())) {
			audio.setExDownloadState(state);
			audio.setExDownloadSize(soFarBytes);
			audio.setExTotalSize(totalBytes);
			dao.update(audio);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Both libraries are set up after super.onCreate and before any activity or download task
		// can use them.
		Fresco.initialize(this, null, null, false);
		FileDownloader.setupOnApplicationOnCreate(this);
	}
}
