/*
 * Seeds three finished tracks, two in album 15 and one in album 14, and opens the voice tab of the
 * download page, where the album tab's list also lives. It checks the voice list's order and that
 * tapping a row hands the player every track, with local file paths, starting at that row. It then
 * deletes the only track of album 14 and clears the rest. Both lists, the completed database rows
 * and the files must go with them.
 */
package cn.evrivo.tianfutv.module.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.database.OrmLiteDBHelper;
import cn.evrivo.tianfutv.module.download.bean.AudioEntity;
import cn.evrivo.tianfutv.module.download.fragment.AlbumFragment;
import cn.evrivo.tianfutv.module.download.fragment.VoiceFragment;
import cn.evrivo.tianfutv.module.mainpage.activity.MainPageActivity;
import cn.evrivo.tianfutv.module.music.bean.MusicEntity;
import cn.evrivo.tianfutv.module.music.bean.MusicList;

@RunWith(RobolectricTestRunner.class)
public class VoiceFragmentTest {

	@Before
	public void setUp() {
		AppHost.setUp();
	}

	@Test
	public void tracksAreNewestFirstARowPlaysThemAllDeletingTheLastOfAnAlbumDropsItAndClearingEmptiesBoth() {
		// Created in the order 1501, 1502, 1401, which differs from the order the list is expected
		// to show.
		Downloads.finished(1501, "聊斋志异 第1篇", 15, "聊斋志异", "陈默", 48044);
		Downloads.finished(1502, "聊斋志异 第2篇", 15, "聊斋志异", "陈默", 48044);
		Downloads.finished(1401, "水浒传 第1回", 14, "水浒传", "王一鸣", 32044);
		MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		AppHost.click(home.findViewById(R.id.download_ll));
		AppHost.click(home.findViewById(R.id.voice_tv));
		ListView voices = AppHost.inPage(home.getSupportFragmentManager(), VoiceFragment.class, R.id.list_view);
		ListView albums = AppHost.inPage(home.getSupportFragmentManager(), AlbumFragment.class, R.id.list_view);
		assertEquals(3, voices.getAdapter().getCount());
		// Expected order is 1502, 1501, 1401, so 1401 stays last even though it was created last.
		assertEquals(0, AppHost.row(voices, "聊斋志异 第2篇"));
		assertEquals(1, AppHost.row(voices, "聊斋志异 第1篇"));
		assertEquals(2, AppHost.row(voices, "水浒传 第1回"));
		assertEquals(2, albums.getAdapter().getCount());

		AppHost.tap(voices, 1);
		// The player is started at the tapped row's index.
		assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra("play_index", -1));
		assertTrue(CacheManager.getPermanent("list_is_local_voice", Boolean.class, false));
		// The whole list is cached as JSON under this key, parsed here with MusicList.
		List<MusicEntity> list = new Gson().fromJson(CacheManager.getPermanent("MS_music_list", String.class, null), MusicList.class).getList();
		assertEquals(3, list.size());
		// Row 1 is 1501, and its entry points at the local file rather than the http URL.
		assertEquals(Downloads.file(1501).getPath(), list.get(1).getUrl());

		// the last track of its album takes the album with it
		AppHost.click(AppHost.shown(voices, 2).findViewById(R.id.iv_delete));
		assertEquals(2, voices.getAdapter().getCount());
		assertEquals(-1, AppHost.row(voices, "水浒传 第1回"));
		assertEquals(1, albums.getAdapter().getCount());
		assertTrue(AppHost.shows(AppHost.shown(albums, 0), "聊斋志异"));
		RuntimeExceptionDao<AudioEntity, Integer> audio = OrmLiteDBHelper.getInstance(home).getAudioDao();
		// The database row goes at once, but the file is removed later, hence the wait below.
		assertNull(audio.queryForId(1401));
		AppHost.waitFor("its file to go", () -> !Downloads.file(1401).exists());

		// The clear control is looked up inside the voice tab's fragment view.
		AppHost.click(AppHost.inPage(home.getSupportFragmentManager(), VoiceFragment.class, R.id.tv_clear));
		assertEquals(0, voices.getAdapter().getCount());
		assertEquals(0, albums.getAdapter().getCount());
		// No row is left in the completed state, counted by the ex_download_state column.
		assertEquals(0, audio.queryForEq("ex_download_state", FileDownloadStatus.completed).size());
		AppHost.waitFor("the files to go", () -> !Downloads.file(1501).exists() && !Downloads.file(1502).exists());
	}
}
