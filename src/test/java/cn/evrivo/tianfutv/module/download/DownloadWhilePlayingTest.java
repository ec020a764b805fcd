/*
 * Logs in, opens album 14 and downloads 水浒传 第2回 from its track list, then waits until row 1402 is
 * marked completed. It then taps 第3回, builds the player screen and runs its services, and
 * downloads 第4回 while MusicService is running. The test passes only if the second download also
 * reaches completed.
 */
package cn.evrivo.tianfutv.module.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.database.OrmLiteDBHelper;
import cn.evrivo.tianfutv.module.download.bean.AudioEntity;
import cn.evrivo.tianfutv.module.music.activity.AlbumDetailsActivity;
import cn.evrivo.tianfutv.module.music.fragment.VideoListFragment;
import cn.evrivo.tianfutv.module.service.MusicService;

/**
 * Downloads queued before and after a track starts playing; a class of its own, as FileDownloader's
 * queue and the app's database outlive a test within one JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadWhilePlayingTest {

	@Before
	public void setUp() {
		AppHost.setUp();
	}

	@Test
	public void aTrackPlayedBetweenTwoDownloadsLeavesBothToComplete() {
		AppHost.logIn("13800000006", "666666");
		Intent albumIntent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailsActivity.class).putExtra("special_id", "14");
		AlbumDetailsActivity album = Robolectric.buildActivity(AlbumDetailsActivity.class, albumIntent).setup().get();
		ListView tracks = AppHost.inPage(album.getSupportFragmentManager(), VideoListFragment.class, R.id.list_view);
		// Rows load asynchronously; row gives a negative index until the title is listed.
		AppHost.waitFor("the tracks", () -> AppHost.row(tracks, "水浒传 第4回") >= 0);
		RuntimeExceptionDao<AudioEntity, Integer> audio = OrmLiteDBHelper.getInstance(album).getAudioDao();
		AppHost.click(AppHost.shown(tracks, AppHost.row(tracks, "水浒传 第2回")).findViewById(R.id.down));
		// idExists is checked first, as queryForId yields null while the row is missing.
		AppHost.waitFor("the first download", () -> audio.idExists(1402) && audio.queryForId(1402).getExDownloadState() == FileDownloadStatus.completed);

		AppHost.tap(tracks, AppHost.row(tracks, "水浒传 第3回"));
		// peek leaves the player's Intent in place for AppHost.next to build from.
		AppHost.waitFor("the player", () -> shadowOf(album).peekNextStartedActivity() != null);
		AppHost.next(album);
		AppHost.runServices();
		// MusicService must be running before the second download is queued.
		assertTrue(AppHost.running(MusicService.class));

		AppHost.click(AppHost.shown(tracks, AppHost.row(tracks, "水浒传 第4回")).findViewById(R.id.down));
		AppHost.waitFor("the second download", () -> audio.idExists(1404) && audio.queryForId(1404).getExDownloadState() == FileDownloadStatus.completed);
	}
}
