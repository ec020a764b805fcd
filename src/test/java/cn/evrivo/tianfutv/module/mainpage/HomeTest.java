/*
 * Tests the home screen: the tab's content and reloading, the banner, the bottom tabs and the
 * now-playing button. They also cover which playback service starts when the app opens. Home.open
 * builds the screen and waits for its list. The resume tests instead build the activity through
 * resumedAtStart, which discards services started earlier and returns the first one started by a
 * fresh home screen. Cached keys set through CacheManager choose what starts, and network sets the
 * active network type the app sees.
 */
package cn.evrivo.tianfutv.module.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.module.mainpage.activity.MainPageActivity;
import cn.evrivo.tianfutv.module.music.activity.AlbumDetailsActivity;
import cn.evrivo.tianfutv.module.music.activity.MusicActivity;
import cn.evrivo.tianfutv.module.musiclive.activity.LiveAudioPlayerActivity;
import cn.evrivo.tianfutv.module.service.LiveAudioService;
import cn.evrivo.tianfutv.module.service.MusicService;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * The text colour of a selected category title or bottom tab label; unselected ones are
	 * compared against it.
	 */
	private static final int SELECTED = Color.parseColor("#A3D919");

	@Before
	public void setUp() {
		AppHost.setUp();
	}

	@Test
	public void theHomeTabFillsFromTheIndexAPullDownReloadsItAndACategoryTabScrollsToItsColumn() {
		Activity home = Home.open();
		ListView list = home.findViewById(R.id.list_view);
		TabLayout tabs = home.findViewById(R.id.tabs);
		assertEquals(4, tabs.getTabCount());
		assertEquals("直播电台", tabs.getTabAt(3).getText());
		// Row 0 is the banner and rows 1 to 4 are the four columns, hence 5.
		assertEquals(5, list.getAdapter().getCount());
		String[][] columns = {{"有声小说", "西游记", "聊斋志异", "红楼梦"}, {"直播电台", "城市交通广播", "经典音乐台", "故事广播"}};
		// Rows 1 and 4 are the first and last columns.
		int[] rows = {1, 4};
		for (int c = 0; c < 2; c++) {
			View column = Home.column(home, rows[c]);
			assertEquals(columns[c][0], ((TextView) column.findViewById(R.id.title_name)).getText().toString());
			int[] tiles = {R.id.content_1_tv, R.id.content_2_tv, R.id.content_3_tv};
			for (int t = 0; t < 3; t++) {
				assertEquals(columns[c][t + 1], ((TextView) column.findViewById(tiles[t])).getText().toString());
			}
		}

		// After the pull-down reload the row and tab counts must be unchanged, so the reload
		// replaces the content instead of adding to it.
		AppHost.pull(home.findViewById(R.id.swipe_refresh), SwipyRefreshLayoutDirection.TOP);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(4, tabs.getTabCount());
		// the live streams of this reply only, not those of every load before it
		Fragment tab = ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("MainPageFragment");
		// The reply has three live streams; a list that kept every load's streams would hold more.
		assertEquals(3, ReflectionHelpers.<List<?>>getField(tab, "mLiveAudioList").size());
		// the banner shows this reply's pictures, not those of the first load
		ViewPager banner = Home.column(home, 0).findViewById(R.id.view_pager);
		// Each view in the banner must be one of the fragment's current array of picture views.
		List<ImageView> pictures = Arrays.asList(ReflectionHelpers.<ImageView[]>getField(tab, "mBannerViewArr"));
		for (int i = 0; i < banner.getChildCount(); i++) {
			assertTrue(pictures.contains(banner.getChildAt(i)));
		}

		tabs.getTabAt(3).select();
		AppHost.idle(100);
		// Selecting the fourth tab must scroll the list until row 4, its column, is on screen; the
		// idle lets the scroll run.
		assertTrue(list.getFirstVisiblePosition() <= 4 && 4 <= list.getLastVisiblePosition());
		// Only the selected column's title takes the selected colour.
		assertEquals(SELECTED, title(list, 4).getCurrentTextColor());
		assertFalse(SELECTED == title(list, 1).getCurrentTextColor());
	}

	@Test
	public void aBannerSlotOpensItsAlbumOrItsWebPage() {
		Activity home = Home.open();
		ViewPager pager = Home.column(home, 0).findViewById(R.id.view_pager);
		// Slots alternate between album and web page. Even slot s opens album 11 + s / 2, giving
		// 11, 12 and 13; odd slot s opens ad page s / 2 + 1, giving 1, 2 and 3.
		for (int slot = 0; slot < 6; slot++) {
			// Jumping without animation and idling lets the pager create the page's view before
			// slot() searches for it.
			pager.setCurrentItem(slot, false);
			AppHost.idle(50);
			slot(pager, slot).performClick();
			Intent opened = shadowOf(home).getNextStartedActivity();
			if (slot % 2 == 0) {
				assertEquals(AlbumDetailsActivity.class.getName(), opened.getComponent().getClassName());
				assertEquals("" + (11 + slot / 2), opened.getStringExtra("special_id"));
			} else {
				assertEquals(Intent.ACTION_VIEW, opened.getAction());
				assertEquals("http://media.radio.example/ads/" + (slot / 2 + 1) + ".html", opened.getDataString());
			}
		}
	}

	@Test
	public void theBottomTabsSwitchFragmentsThatAreCreatedOnceAndKept() {
		Activity home = Home.open();
		FragmentManager fragments = ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager();
		Fragment main = fragments.findFragmentByTag("MainPageFragment");
		int[] buttons = {R.id.questions_ll, R.id.download_ll, R.id.self_ll, R.id.main_page_ll};
		int[] labels = {R.id.questions_tv, R.id.download_tv, R.id.self_tv, R.id.main_page_tv};
		// The home tab comes last, so each round ends where the screen started.
		String[] tags = {"QuestionsFragment", "DownloadFragment", "SelfFragment", "MainPageFragment"};
		Fragment[] first = new Fragment[4];
		for (int round = 0; round < 2; round++) {
			for (int i = 0; i < 4; i++) {
				AppHost.click(home.findViewById(buttons[i]));
				Fragment shown = fragments.findFragmentByTag(tags[i]);
				if (round == 0) {
					first[i] = shown;
				}
				// In round 1 each tab must give back the instance recorded in round 0, so no
				// fragment is created twice.
				assertSame(first[i], shown);
				for (int j = 0; j < 4; j++) {
					Fragment f = fragments.findFragmentByTag(tags[j]);
					// Only the clicked tab's fragment may be present and visible; the others are
					// either not created yet or hidden.
					assertEquals(tags[j], i == j, f != null && !f.isHidden());
					assertEquals(i == j, ((TextView) home.findViewById(labels[j])).getCurrentTextColor() == SELECTED);
				}
			}
		}
		assertSame(main, first[3]);
		// Four tabs clicked twice still leave exactly four fragments.
		assertEquals(4, fragments.getFragments().size());
	}

	@Test
	public void theNowPlayingButtonOpensThePlayerOfWhatWasLastPlayedOrSaysThereIsNone() {
		Activity home = Home.open();
		AppHost.click(home.findViewById(R.id.main_music));
		// With nothing played yet, the button only toasts and starts no activity.
		assertEquals("无历史播放记录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		// a live tile plays its stream in the live player, and it is then what was last played
		AppHost.click(Home.column(home, 4).findViewById(R.id.content_2));
		Intent live = shadowOf(home).getNextStartedActivity();
		assertEquals(LiveAudioPlayerActivity.class.getName(), live.getComponent().getClassName());
		assertTrue(live.getBooleanExtra("auto_play", false));
		assertEquals("http://media.radio.example/live/32.wav", CacheManager.getPermanent("MS_live_url", String.class, null));
		assertEquals("经典音乐台", CacheManager.getPermanent("MS_live_title", String.class, null));
		// After a live stream, the now-playing button opens the live player.
		AppHost.click(home.findViewById(R.id.main_music));
		assertEquals(LiveAudioPlayerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// an album tile opens the album
		AppHost.click(Home.column(home, 1).findViewById(R.id.content_1));
		Intent album = shadowOf(home).getNextStartedActivity();
		assertEquals(AlbumDetailsActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("12", album.getStringExtra("special_id"));

		// the music player keeps its list under these keys when it plays
		CacheManager.setPermanent("MS_is_music", true);
		CacheManager.setPermanent("MS_is_live", false);
		CacheManager.setPermanent("MS_music_list", "{\"list\":[]}");
		AppHost.click(home.findViewById(R.id.main_music));
		assertEquals(MusicActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void atStartPlaybackResumesInTheServiceOfWhatWasLastPlayed() {
		// Nothing played yet, so no service starts.
		assertNull(resumedAtStart());
		// what the live player keeps of its stream
		CacheManager.setPermanent("MS_is_live", true);
		CacheManager.setPermanent("MS_live_url", "http://media.radio.example/live/31.wav");
		// A live stream is recorded but resume_music is unset, so still nothing resumes.
		assertNull(resumedAtStart());

		CacheManager.setPermanent("resume_music", true);
		Intent live = resumedAtStart();
		assertEquals(LiveAudioService.class.getName(), live.getComponent().getClassName());
		assertEquals(LiveAudioService.TYPE_START, live.getIntExtra("type", -1));
		// and what the music player keeps of its list
		CacheManager.setPermanent("MS_is_music", true);
		CacheManager.setPermanent("MS_music_list", "{\"list\":[]}");
		// MS_is_live is still true here, yet with the music flag and a list set the music service
		// is the one started.
		Intent music = resumedAtStart();
		assertEquals(MusicService.class.getName(), music.getComponent().getClassName());
		assertEquals(MusicService.TYPE_START, music.getIntExtra("type", -1));
	}

	@Test
	public void withMobilePlayingOffAndNoWifiOnlyALocalListResumesAndNoStreamPlays() {
		CacheManager.setPermanent("resume_music", true);
		CacheManager.setPermanent("use_mobile_music", false);
		network(ConnectivityManager.TYPE_MOBILE);
		CacheManager.setPermanent("MS_is_live", true);
		CacheManager.setPermanent("MS_live_url", "http://media.radio.example/live/31.wav");
		// Mobile network with mobile playing off: a live stream does not resume.
		assertNull(resumedAtStart());
		CacheManager.setPermanent("MS_is_music", true);
		CacheManager.setPermanent("MS_music_list", "{\"list\":[]}");
		// A streamed music list does not resume either.
		assertNull(resumedAtStart());
		CacheManager.setPermanent("list_is_local_voice", true);
		// Only a list flagged as local downloads resumes on mobile.
		assertEquals(MusicService.class.getName(), resumedAtStart().getComponent().getClassName());

		Activity home = Home.open();
		AppHost.click(Home.column(home, 4).findViewById(R.id.content_1));
		// A live tile toasts that mobile listening is off and opens nothing.
		assertEquals("已禁用流量收听", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		network(ConnectivityManager.TYPE_WIFI);
		CacheManager.setPermanent("MS_is_music", false);
		// On wifi, with the music flag cleared, the live stream resumes again.
		assertEquals(LiveAudioService.class.getName(), resumedAtStart().getComponent().getClassName());
		AppHost.click(Home.column(home, 4).findViewById(R.id.content_1));
		assertEquals(LiveAudioPlayerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** The service the app started as it opened, or null. */
	private static Intent resumedAtStart() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Drains services started before this call, by earlier steps or a previous call, so the
		// one returned belongs to this start.
		while (app.getNextStartedService() != null) {
			// only what this start does counts
		}
		// Only setup is needed; whatever service the new home screen starts at creation is queued
		// on the application.
		Robolectric.buildActivity(MainPageActivity.class).setup();
		// Returns only the first service started, or null if none was.
		return app.getNextStartedService();
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network reports as connected and available, with subtype 0; only its type differs
		// between calls.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static TextView title(ListView list, int row) {
		return AppHost.shown(list, row).findViewById(R.id.title_name);
	}

	/** The banner's view of a slot, among the pages the pager holds. */
	private static View slot(ViewPager pager, int slot) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Banner pages carry their slot index as a tag under key -1. The pager holds only some
			// pages at a time, so the slot must already be current.
			if (Integer.valueOf(slot).equals(pager.getChildAt(i).getTag(-1))) {
				return pager.getChildAt(i);
			}
		}
		// Reached when the pager holds no page for the slot, which fails the test.
		throw new AssertionError("no view for slot " + slot);
	}
}
