/*
 * Drives the download module end to end. Two finished tracks of one album are seeded and the home
 * screen's download page lists that album. Tapping it opens AlbumlistActivity, and tapping a track
 * starts MusicActivity and then MusicService on the local file. Deleting the album removes its
 * rows, files and saved play list and stops the service. Each screen is built from the Intent the
 * previous one started, so the steps must run in this order.
 */
package cn.evrivo.tianfutv.module.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.database.OrmLiteDBHelper;
import cn.evrivo.tianfutv.module.download.activity.AlbumlistActivity;
import cn.evrivo.tianfutv.module.download.fragment.AlbumFragment;
import cn.evrivo.tianfutv.module.download.fragment.VoiceFragment;
import cn.evrivo.tianfutv.module.mainpage.activity.MainPageActivity;
import cn.evrivo.tianfutv.module.music.activity.MusicActivity;
import cn.evrivo.tianfutv.module.service.MusicService;

@RunWith(RobolectricTestRunner.class)
public class AlbumlistActivityTest {

	/**
	 * Every data source given to a ShadowMediaPlayer, in order, so the test can see which file was
	 * played.
	 */
	private final List<DataSource> played = new ArrayList<>();

	@Before
	public void setUp() {
		AppHost.setUp();
		// Each source is reported as media lasting 60 seconds with a 50 ms preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(60_000, 50);
		});
		// Seeds tracks 1501 and 1502 of album 15, titled 聊斋志异, as finished downloads.
		Downloads.finished(1501, "聊斋志异 第1篇", 15, "聊斋志异", "陈默", 48044);
		Downloads.finished(1502, "聊斋志异 第2篇", 15, "聊斋志异", "陈默", 48044);
	}

	@Test
	public void aDownloadedAlbumListsItsTracksATapPlaysThemOfflineAndDeletingItSettlesPlayback() {
		MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		home.findViewById(R.id.download_ll).performClick();
		AppHost.waitFor("the album", () -> albums(home) != null && albums(home).getCount() == 1);
		View row = AppHost.shown(albums(home), 0);
		// The album row shows the track count 共2集 and the size text 1M.
		assertTrue(AppHost.shows(row, "共2集") && AppHost.shows(row, "1M"));
		albums(home).performItemClick(null, 0, 0);
		Intent albumIntent = shadowOf(home).getNextStartedActivity();
		// The started Intent carries the album id as the int extra special_id.
		assertEquals(15, albumIntent.getIntExtra("special_id", 0));

		AlbumlistActivity album = Robolectric.buildActivity(AlbumlistActivity.class, albumIntent).setup().get();
		assertEquals("聊斋志异", ((TextView) album.findViewById(R.id.title)).getText().toString());
		ListView tracks = (ListView) album.findViewById(R.id.list_view);
		assertEquals(2, tracks.getCount());
		// Tapping the second track passes its index 1 as play_index and marks the list as a local
		// album in the permanent cache.
		tracks.performItemClick(null, 1, 1);
		Intent player = shadowOf(album).getNextStartedActivity();
		assertEquals(1, player.getIntExtra("play_index", -1));
		assertTrue(CacheManager.getPermanent("list_is_local_album", Boolean.class, false));

		// Robolectric does not run started services by itself, so the service Intent is taken and
		// the service is created and given one start command.
		Robolectric.buildActivity(MusicActivity.class, player).setup();
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1);
		// The last source played is the path FileDownloader derives for track 1502's URL, so the
		// tapped track plays from disk.
		assertEquals(DataSource.toDataSource(FileDownloadUtils.getDefaultSaveFilePath("http://media.radio.example/audio/1502.wav")),
				played.get(played.size() - 1));

		// deleting the album that plays stops the player and forgets its list
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
		}
		// Earlier stop records were drained just above, so the next stopped service recorded is
		// the one this deletion causes.
		AppHost.click(AppHost.shown(albums(home), 0).findViewById(R.id.iv_delete));
		assertEquals(0, albums(home).getCount());
		// The track page empties too, and album 15 has no rows left in the audio table.
		assertEquals(0, AppHost.<ListView>inPage(home.getSupportFragmentManager(), VoiceFragment.class, R.id.list_view).getCount());
		assertEquals(0, OrmLiteDBHelper.getInstance(home).getAudioDao().queryForEq("special_id", 15).size());
		// The files are waited for rather than checked at once, since their removal is awaited.
		AppHost.waitFor("the files to go", () -> !Downloads.file(1501).exists() && !Downloads.file(1502).exists());
		assertEquals(MusicService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// The saved play list key is gone.
		assertNull(CacheManager.getPermanent("MS_music_list", String.class, null));
	}

	/**
	 * May return null before the page exists, which the wait above allows for.
	 */
	private static ListView albums(MainPageActivity home) {
		return AppHost.inPage(home.getSupportFragmentManager(), AlbumFragment.class, R.id.list_view);
	}
}
