/*
 * Writes a track into the database as a completed download, together with a zero-filled file of
 * the given size at the default save path. List screens can then be tested without running a
 * download. file() gives the path for the same id, so tests can check whether the file exists.
 */
package cn.evrivo.tianfutv.module.download;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import cn.evrivo.tianfutv.core.database.OrmLiteDBHelper;
import cn.evrivo.tianfutv.module.download.bean.AudioEntity;

/**
 * Tracks as their finished downloads leave them, for the screens that list them.
 */
final class Downloads {

	private Downloads() {
	}

	/** The track's row in the completed state and its file of size bytes. */
	static void finished(int id, String title, int specialId, String album, String anchor, int size) {
		AudioEntity audio = new AudioEntity();
		audio.setDocument_id(id);
		audio.setTitle(title);
		audio.setAudio("http://media.radio.example/audio/" + id + ".wav");
		// Example: 48044 bytes gives (48044 - 44) / 16000 = 3, and 32044 gives 2, by integer
		// division.
		audio.setDuration((size - 44) / 16000);
		audio.setAnchor(anchor);
		audio.setSize(size);
		audio.setPicture("http://media.radio.example/img/album" + specialId + ".png");
		audio.setSpecial_id(specialId);
		audio.setSpecial_title(album);
		audio.setSpecial_anchor(anchor);
		// Built from the same URL and the path file() returns, so the id, the row and the written
		// file all agree.
		audio.setExDownloadId(FileDownloadUtils.generateId(audio.getAudio(), file(id).getPath()));
		audio.setExDownloadState(FileDownloadStatus.completed);
		audio.setExDownloadSize(size);
		audio.setExTotalSize(size);
		OrmLiteDBHelper.getInstance(RuntimeEnvironment.getApplication()).getAudioDao().create(audio);
		// The default save directory may not exist yet in a fresh test environment.
		file(id).getParentFile().mkdirs();
		try {
			Files.write(file(id).toPath(), new byte[size]);
		} catch (IOException e) {
			// A write failure fails the test instead of leaving a row with no file.
			throw new AssertionError(e);
		}
	}

	/** Where the track's download is saved. */
	static File file(int id) {
		// Depends only on the id, so finished() and the tests resolve the same file.
		return new File(FileDownloadUtils.getDefaultSaveFilePath("http://media.radio.example/audio/" + id + ".wav"));
	}
}
