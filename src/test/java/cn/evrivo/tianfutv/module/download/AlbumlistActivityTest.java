package cn.evrivo.tianfutv.module.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.database.OrmLiteDBHelper;
import cn.evrivo.tianfutv.module.download.activity.AlbumlistActivity;
import cn.evrivo.tianfutv.module.download.bean.AudioEntity;
import cn.evrivo.tianfutv.module.download.fragment.AlbumFragment;
import cn.evrivo.tianfutv.module.mainpage.activity.MainPageActivity;
import cn.evrivo.tianfutv.module.music.activity.MusicActivity;
import cn.evrivo.tianfutv.module.service.MusicService;

@RunWith(RobolectricTestRunner.class)
public class AlbumlistActivityTest {

	private final List<DataSource> played = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(60_000, 50);
		});
		// two tracks of album 15 as a finished download leaves them: the row in state -3 and the file
		for (int n = 1; n <= 2; n++) {
			AudioEntity audio = new AudioEntity();
			audio.setDocument_id(1500 + n);
			audio.setTitle("聊斋志异 第" + n + "篇");
			audio.setAudio("http://media.radio.example/audio/" + (1500 + n) + ".wav");
			audio.setDuration(3);
			audio.setAnchor("陈默");
			audio.setSize(48044);
			audio.setPicture("http://media.radio.example/img/album15.png");
			audio.setSpecial_id(15);
			audio.setSpecial_title("聊斋志异");
			audio.setSpecial_anchor("陈默");
			String path = FileDownloadUtils.getDefaultSaveFilePath(audio.getAudio());
			audio.setExDownloadId(FileDownloadUtils.generateId(audio.getAudio(), path));
			audio.setExDownloadState(-3);
			audio.setExDownloadSize(48044);
			audio.setExTotalSize(48044);
			OrmLiteDBHelper.getInstance(RuntimeEnvironment.getApplication()).getAudioDao().create(audio);
			new File(path).getParentFile().mkdirs();
			Files.write(new File(path).toPath(), new byte[48044]);
		}
	}

	@Test
	public void aDownloadedAlbumListsItsTracksAndATapPlaysThemOffline() {
		MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		home.findViewById(R.id.download_ll).performClick();
		AppHost.waitFor("the album", () -> albums(home) != null && albums(home).getCount() == 1);
		albums(home).performItemClick(null, 0, 0);
		Intent albumIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(15, albumIntent.getIntExtra("special_id", 0));

		AlbumlistActivity album = Robolectric.buildActivity(AlbumlistActivity.class, albumIntent).setup().get();
		assertEquals("聊斋志异", ((TextView) album.findViewById(R.id.title)).getText().toString());
		ListView tracks = (ListView) album.findViewById(R.id.list_view);
		assertEquals(2, tracks.getCount());
		tracks.performItemClick(null, 1, 1);
		Intent player = shadowOf(album).getNextStartedActivity();
		assertEquals(1, player.getIntExtra("play_index", -1));
		assertTrue(CacheManager.getPermanent("list_is_local_album", Boolean.class, false));

		Robolectric.buildActivity(MusicActivity.class, player).setup();
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1);
		assertEquals(DataSource.toDataSource(FileDownloadUtils.getDefaultSaveFilePath("http://media.radio.example/audio/1502.wav")),
				played.get(played.size() - 1));
	}

	private static ListView albums(MainPageActivity home) {
		return AppHost.inPage(home.getSupportFragmentManager(), AlbumFragment.class, R.id.list_view);
	}
}
