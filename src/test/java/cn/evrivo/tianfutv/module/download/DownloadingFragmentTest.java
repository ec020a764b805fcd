/*
 * Drives one track's download from start to finish and checks each screen it passes through. setUp
 * installs FileDownloader with a connection that wraps every download stream, then calls
 * AppHost.setUp. The static slow flag is the only state the test shares with that wrapper; the
 * downloader reads it on its own threads, which is why it is volatile. The test queues the track
 * from its album list and watches it make progress in the downloading tab. It pauses the track,
 * clears slow, resumes it, and then compares the saved file with the served bytes and checks the
 * voice and album tabs.
 */
package cn.evrivo.tianfutv.module.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.database.OrmLiteDBHelper;
import cn.evrivo.tianfutv.module.download.bean.AudioEntity;
import cn.evrivo.tianfutv.module.download.fragment.AlbumFragment;
import cn.evrivo.tianfutv.module.download.fragment.DownloadingFragment;
import cn.evrivo.tianfutv.module.download.fragment.VoiceFragment;
import cn.evrivo.tianfutv.module.mainpage.activity.MainPageActivity;
import cn.evrivo.tianfutv.module.music.activity.AlbumDetailsActivity;
import cn.evrivo.tianfutv.module.music.fragment.VideoListFragment;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class DownloadingFragmentTest {

	/**
	 * The stand-in sends a whole track at once: while this is set, the network gives a track's first
	 * 4 KB and then 16 bytes a tenth of a second, so that its download can be paused midway.
	 */
	private static volatile boolean slow;

	@Before
	public void setUp() {
		// Installed in every setUp, so each download the app starts in a test reads through the
		// wrapper below.
		FileDownloader.setupOnApplicationOnCreate(RuntimeEnvironment.getApplication()).connectionCreator(url -> new FileDownloadUrlConnection(url) {
			@Override
			public InputStream getInputStream() throws IOException {
				return new FilterInputStream(super.getInputStream()) {
					// Counts only this stream's bytes, so each new connection starts at zero. A
					// connection opened on resume therefore gets its first 4096 bytes at full
					// speed again.
					private int got;

					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						// Once 4096 bytes have come through while slow is set, each read waits 100
						// ms and asks for at most 16 bytes. That is about 160 bytes a second, too
						// slow to finish before the pause.
						if (slow && got >= 4096) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								// read may only throw IOException, so an interrupt during the
								// sleep is passed on in that form.
								throw new IOException(e);
							}
							len = 16;
						}
						// Every read is capped at 4096 bytes, even at full speed. The first read
						// on a connection can therefore bring got up to 4096 but no further, and
						// the slow path starts right after it.
						int n = super.read(b, off, Math.min(len, 4096));
						// At end of stream n is -1, so clamping it at 0 keeps got from going down.
						got += Math.max(n, 0);
						return n;
					}
				};
			}
		});
		AppHost.setUp();
	}

	@Test
	public void aTrackQueuedFromItsListShowsProgressPausesRestartsAndIsThenListedWithItsSize() throws Exception {
		MainPageActivity home = (MainPageActivity) AppHost.logIn("13800000006", "666666");
		// Set before the track is queued, so its download is still running when the downloading
		// tab is checked and paused.
		slow = true;
		Intent albumIntent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailsActivity.class).putExtra("special_id", "14");
		AlbumDetailsActivity album = Robolectric.buildActivity(AlbumDetailsActivity.class, albumIntent).setup().get();
		ListView tracks = AppHost.inPage(album.getSupportFragmentManager(), VideoListFragment.class, R.id.list_view);
		// The album list fills asynchronously; row gives -1 until the title appears.
		AppHost.waitFor("the tracks", () -> AppHost.row(tracks, "水浒传 第1回") >= 0);
		AppHost.click(AppHost.shown(tracks, AppHost.row(tracks, "水浒传 第1回")).findViewById(R.id.down));
		// Queuing only shows a toast, so waiting for it is what orders the click before the tab
		// switch.
		AppHost.waitFor("the download to be queued", () -> "已加入下载列表".equals(ShadowToast.getTextOfLatestToast()));

		AppHost.click(home.findViewById(R.id.download_ll));
		AppHost.click(home.findViewById(R.id.downloading_tv));
		ListView downloading = AppHost.inPage(home.getSupportFragmentManager(), DownloadingFragment.class, R.id.list_view);
		RuntimeExceptionDao<AudioEntity, Integer> audio = OrmLiteDBHelper.getInstance(home).getAudioDao();
		// The state is read from the database row that holds the track, id 1401, rather than from
		// the list row.
		AppHost.waitFor("the progress", () -> audio.queryForId(1401).getExDownloadState() == FileDownloadStatus.progress);
		View row = AppHost.shown(downloading, 0);
		assertTrue(AppHost.shows(row, "水浒传 第1回"));
		// The row's progress area is padded on the right by an amount that is not fixed. It must
		// be neither 0 nor the full width, so the row is showing a partly finished download.
		int left = row.findViewById(R.id.rl_progress).getPaddingRight();
		assertTrue(left > 0 && left < downloading.getWidth());

		// Tapping the row's image toggles the download: here it pauses, and the same tap below
		// resumes it.
		AppHost.click(row.findViewById(R.id.sdv_image));
		AppHost.waitFor("the pause", () -> audio.queryForId(1401).getExDownloadState() == FileDownloadStatus.paused);
		// The URL and save path are read from the row while it is paused, to check the finished
		// file later.
		String url = audio.queryForId(1401).getAudio(), path = FileDownloadUtils.getDefaultSaveFilePath(url);
		// Cleared before the resume, so the new connection runs at full speed and the download
		// finishes.
		slow = false;
		AppHost.click(AppHost.shown(downloading, 0).findViewById(R.id.sdv_image));
		// A finished track leaves the downloading list, so an empty adapter marks completion.
		AppHost.waitFor("the download", () -> downloading.getAdapter().getCount() == 0);

		// Fetches the same URL directly. The file must match byte for byte, so bytes lost or
		// repeated across the pause and resume would fail here.
		byte[] served = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
		assertArrayEquals(served, Files.readAllBytes(new File(path).toPath()));
		assertEquals(served.length, audio.queryForId(1401).getExTotalSize());
		AppHost.click(home.findViewById(R.id.voice_tv));
		ListView voices = AppHost.inPage(home.getSupportFragmentManager(), VoiceFragment.class, R.id.list_view);
		assertEquals(1, voices.getAdapter().getCount());
		assertTrue(AppHost.shows(AppHost.shown(voices, 0), "水浒传 第1回"));
		// The size shown on the row is checked only as displayed text.
		assertTrue(AppHost.shows(AppHost.shown(voices, 0), "1M"));
		AppHost.click(home.findViewById(R.id.album_tv));
		ListView albums = AppHost.inPage(home.getSupportFragmentManager(), AlbumFragment.class, R.id.list_view);
		// The single track yields exactly one album row, counting one episode.
		assertEquals(1, albums.getAdapter().getCount());
		View albumRow = AppHost.shown(albums, 0);
		assertTrue(AppHost.shows(albumRow, "水浒传") && AppHost.shows(albumRow, "共1集") && AppHost.shows(albumRow, "1M"));
	}
}
