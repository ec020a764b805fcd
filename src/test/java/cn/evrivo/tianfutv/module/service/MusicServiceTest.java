/*
 * Drives MusicService directly through start intents carrying a type extra, the way the player's
 * buttons do, over a track list that saveList writes to CacheManager. Players reports which audio
 * path is playing and finishes the current media player. MusicControl events on the default
 * EventBus, kept in shown, give the index, id, progress and end flag the service reports. Each
 * test stores the list kind and play mode before sending the intent that should use them.
 */
package cn.evrivo.tianfutv.module.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.module.music.bean.MusicControl;
import cn.evrivo.tianfutv.module.music.bean.MusicEntity;
import cn.evrivo.tianfutv.module.music.bean.MusicList;

/**
 * The rules the player rests on, with a list saved as the track list or the download tab saves
 * it and the intents the player's buttons send.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

	/**
	 * volatile so a value posted from another thread is seen by the waits that poll it.
	 */
	private volatile MusicControl shown;

	@Before
	public void setUp() {
		AppHost.setUp();
		Players.keep();
		// Registered here and unregistered in tearDown so the default bus never holds an earlier
		// test's instance.
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onMessage(MusicControl control) {
		shown = control;
	}

	/** Saves these tracks as the list to play; kind is list_is_web or a downloaded list's key. */
	private static void saveList(String kind, int... ids) {
		List<MusicEntity> tracks = new ArrayList<>();
		for (int id : ids) {
			MusicEntity e = new MusicEntity();
			e.setId(id);
			// rootId is id / 100, so 1401 and 1402 share album 14 and 1501 and 1502 share album
			// 15. The content for 1402 becomes 第2回, and its URL path ends in audio/1402, which
			// Players.playing reports.
			e.setRootId(id / 100);
			e.setContent("第" + id % 100 + "回");
			e.setUrl("http://media.radio.example/audio/" + id + ".wav");
			tracks.add(e);
		}
		MusicList list = new MusicList();
		list.setList(tracks);
		CacheManager.setPermanent("MS_music_list", new Gson().toJson(list));
		CacheManager.delPermanentKey("MS_music_reload");
		// The ad URLs are stored with the list because a web list puts an ad before and after each
		// track.
		CacheManager.setPermanent("prev_ads", "http://media.radio.example/ad/prev.wav");
		CacheManager.setPermanent("next_ads", "http://media.radio.example/ad/next.wav");
		// Exactly one of the three flags is set true when kind matches one of them. Any other kind
		// sets all three false.
		for (String key : new String[]{"list_is_web", "list_is_local_album", "list_is_local_voice"}) {
			CacheManager.setPermanent(key, key.equals(kind));
		}
	}

	private static void send(int type, String extra, int value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicService.class).putExtra("type", type);
		// When extra is null only the type is sent; otherwise the extra name carries value.
		RuntimeEnvironment.getApplication().startService(extra == null ? intent : intent.putExtra(extra, value));
		AppHost.runServices();
		AppHost.idle(100);
	}

	/** Waits for the progress the service shows of the track at this index. */
	private void waitForShown(int index, int id) {
		AppHost.waitFor("track " + id + " at " + index, () -> shown != null && shown.getIndex() == index && shown.getId() == id);
	}

	@Test
	public void aNonMemberHearsAnAdBeforeAndAfterEachTrackOfAWebList() {
		saveList("list_is_web", 1401, 1402);
		send(MusicService.TYPE_SELECT_PLAY, "index", 1);
		List<String> heard = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			heard.add(Players.playing());
			Players.complete();
		}
		// Starting at index 1 of two tracks: prev ad, 1402, next ad, then 1401 with its two ads,
		// then the prev ad of the following track, which makes seven entries.
		assertEquals(List.of("ad/prev", "audio/1402", "ad/next", "ad/prev", "audio/1401", "ad/next", "ad/prev"), heard);
	}

	@Test
	public void inRandomModeATrackAndItsTwoAdsShareOneDraw() {
		saveList("list_is_web", 1401, 1402, 1403, 1404, 1405);
		CacheManager.setPermanent("MS_music_mode", MusicService.PLAY_MODE_RANDOM);
		send(MusicService.TYPE_SELECT_PLAY, "index", 0);
		List<String> heard = new ArrayList<>();
		for (int i = 0; i < 12; i++) {
			AppHost.idle(300);
			// Each entry pairs the path playing with the id the service last showed. The idle
			// gives the event time to arrive.
			heard.add(Players.playing().replace("audio/", "") + "@" + shown.getId());
			Players.complete();
		}
		for (int i = 0; i < heard.size(); i += 3) {
			String id = heard.get(i + 1).replaceAll("@.*", "");
			// The id is taken from the middle entry of each group of three, and both ads must show
			// that same id. A random draw therefore happens once per track, not once per ad.
			assertEquals(List.of("ad/prev@" + id, id + "@" + id, "ad/next@" + id), heard.subList(i, i + 3));
		}
	}

	@Test
	public void eachPlayModeAtBothEndsOfTheList() {
		saveList("list_is_local_album", 1401, 1402, 1403);
		// 随机: any track of the list, from a fresh start (the home screen's resume) and on next
		CacheManager.setPermanent("MS_music_mode", MusicService.PLAY_MODE_RANDOM);
		send(MusicService.TYPE_START, null, 0);
		// From a fresh TYPE_START and on next, random mode may pick any of the three tracks.
		assertTrue(Players.playing().matches("audio/140[123]"));
		send(MusicService.TYPE_PLAY_NEXT, null, 0);
		assertTrue(Players.playing().matches("audio/140[123]"));

		// 循环: round from either end
		CacheManager.setPermanent("MS_music_mode", MusicService.PLAY_MODE_LOOP);
		send(MusicService.TYPE_SELECT_PLAY, "index", 0);
		// Loop mode: prev from index 0 goes to 1403 at index 2, and next from there wraps to 1401.
		// Prev then goes back to 1403, and completing it loops to 1401 again.
		send(MusicService.TYPE_PLAY_PREV, null, 0);
		assertEquals("audio/1403", Players.playing());
		waitForShown(2, 1403);
		send(MusicService.TYPE_PLAY_NEXT, null, 0);
		assertEquals("audio/1401", Players.playing());
		send(MusicService.TYPE_PLAY_PREV, null, 0);
		Players.complete();
		assertEquals("audio/1401", Players.playing());
		waitForShown(0, 1401);

		// 顺序: stops at either end
		CacheManager.setPermanent("MS_music_mode", MusicService.PLAY_MODE_ORDER);
		// Order mode: prev at index 0 only shows a toast, and next at the last index shows a toast
		// and keeps 1403. Completing 1403 then reports allEnd, and the service stops.
		send(MusicService.TYPE_PLAY_PREV, null, 0);
		assertEquals("前面已经没有了", ShadowToast.getTextOfLatestToast());
		send(MusicService.TYPE_SELECT_PLAY, "index", 2);
		send(MusicService.TYPE_PLAY_NEXT, null, 0);
		assertEquals("已经是最后一首了", ShadowToast.getTextOfLatestToast());
		assertEquals("audio/1403", Players.playing());
		Players.complete();
		assertTrue(shown.isAllEnd());
		AppHost.runServices();
		assertFalse(AppHost.running(MusicService.class));
	}

	@Test
	public void aStoppedListResumesAtItsTrackAndProgress() {
		saveList("list_is_local_album", 1401, 1402, 1403);
		send(MusicService.TYPE_SELECT_PLAY, "index", 1);
		// 30_000 ms into 1402. After the service is stopped and started again, the same track must
		// resume with a shown current of 30.
		Players.player().setCurrentPosition(30_000);
		RuntimeEnvironment.getApplication().stopService(new Intent(RuntimeEnvironment.getApplication(), MusicService.class));
		AppHost.runServices();

		shown = null;
		send(MusicService.TYPE_START, null, 0);
		assertEquals("audio/1402", Players.playing());
		AppHost.waitFor("the saved progress", () -> shown != null && shown.getIndex() == 1 && shown.getCurrent() == 30);
	}

	@Test
	public void removingAnotherAlbumKeepsTheTrackThatPlays() {
		saveList("list_is_local_voice", 1401, 1402, 1501, 1502);
		send(MusicService.TYPE_SELECT_PLAY, "index", 3);
		// Removing album 14 leaves [1501, 1502], so the playing 1502 moves from index 3 to 1. Next
		// then moves to 1501.
		send(MusicService.TYPE_DEL_MUSIC_LIST, "album_id", 14);
		waitForShown(1, 1502);
		send(MusicService.TYPE_PLAY_NEXT, null, 0);
		assertEquals("audio/1501", Players.playing());
	}

	@Test
	public void eachPlayerIsReleasedWhenTheNextTakesOverOrTheListEnds() {
		saveList("list_is_local_album", 1401, 1402, 1403);
		CacheManager.setPermanent("MS_music_mode", MusicService.PLAY_MODE_ORDER);
		send(MusicService.TYPE_SELECT_PLAY, "index", 0);
		// In order mode, completing the first player leaves it in END. Next releases the second
		// player, and completing the last track releases the third.
		ShadowMediaPlayer first = Players.player();
		Players.complete();
		assertEquals(ShadowMediaPlayer.State.END, first.getState());
		ShadowMediaPlayer second = Players.player();
		AppHost.waitFor("the second track", () -> second.getState() == ShadowMediaPlayer.State.STARTED);
		send(MusicService.TYPE_PLAY_NEXT, null, 0);
		assertEquals(ShadowMediaPlayer.State.END, second.getState());
		Players.complete();
		assertEquals(ShadowMediaPlayer.State.END, Players.player().getState());
	}

}
