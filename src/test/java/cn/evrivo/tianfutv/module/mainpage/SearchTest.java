/*
 * Exercises the search page and the results page through a few helpers: search opens the search
 * page from home and waits for hot words, searchFor types a word and presses the search key,
 * result takes the next started intent and checks its target, and open builds the results page and
 * waits for both lists. Because result consumes the recorded intent, each search must be read
 * straight after it is made, and a null means nothing started. The tests cover hot words, history
 * that keeps each word once and survives new pages until cleared, switching pages by tab or swipe,
 * history written from the results page, and the logout that follows a refused token.
 */
package cn.evrivo.tianfutv.module.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.mainpage.activity.SearchActivity;
import cn.evrivo.tianfutv.module.mainpage.activity.SearchResultActivity;
import cn.evrivo.tianfutv.module.mainpage.fragment.AlbumFragment;
import cn.evrivo.tianfutv.module.mainpage.fragment.VoiceFragment;
import cn.evrivo.tianfutv.module.service.LiveAudioService;
import cn.evrivo.tianfutv.module.service.MusicService;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		AppHost.setUp();
	}

	@Test
	public void searchShowsHotWordsAndHistoryKeepsEachWordOnceAndClearEmptiesIt() {
		Activity home = Home.open();
		Activity search = search(home);
		ViewGroup hot = search.findViewById(R.id.flow_layout_hot);
		ViewGroup history = search.findViewById(R.id.flow_layout_history);
		// A fresh search page shows six hot words and no history.
		assertEquals(6, hot.getChildCount());
		assertEquals(0, history.getChildCount());

		// Searching the same word twice must still leave a single history entry.
		for (int i = 0; i < 2; i++) {
			assertEquals("西游", searchFor(search, "西游").getStringExtra("key"));
		}
		assertEquals(1, history.getChildCount());
		assertTrue(AppHost.shows(history, "西游"));
		// A blank word starts nothing, so searchFor returns null, and it adds nothing to the
		// history.
		assertNull(searchFor(search, "  "));
		assertEquals(1, history.getChildCount());

		// Tapping a hot word searches it at once; the fifth one is expected to be the word checked
		// next.
		AppHost.click(hot.getChildAt(4));
		assertEquals("红楼梦", result(search).getStringExtra("key"));
		// A history entry re-runs its word when tapped.
		AppHost.click(history.getChildAt(0));
		assertEquals("西游", result(search).getStringExtra("key"));

		// the history is kept for the next search page, until it is cleared
		Activity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertTrue(AppHost.shows(again.findViewById(R.id.flow_layout_history), "西游"));
		// Clearing on this page empties the visible history and also what the next new page loads.
		AppHost.click(again.findViewById(R.id.clear));
		assertEquals(0, ((ViewGroup) again.findViewById(R.id.flow_layout_history)).getChildCount());
		Activity cleared = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(0, ((ViewGroup) cleared.findViewById(R.id.flow_layout_history)).getChildCount());
	}

	@Test
	public void resultsSwitchPagesByTabOrSwipeAndANewSearchRefreshesBoth() {
		Activity search = search(Home.open());
		SearchResultActivity results = open(searchFor(search, "西游"));
		ListView albums = list(results, AlbumFragment.class);
		ListView voices = list(results, VoiceFragment.class);
		// row gives the index of the titled entry; 0 means it is the first album.
		assertEquals(0, AppHost.row(albums, "西游记"));

		ViewPager pager = (ViewPager) results.findViewById(R.id.view_pager);
		// The tab view is reached through the activity's field; tapping it moves the pager to page
		// 1 and swaps which indicator is visible.
		AppHost.click(results.mVoiceTv);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, results.findViewById(R.id.voice_v).getVisibility());
		assertEquals(View.INVISIBLE, results.findViewById(R.id.album_v).getVisibility());
		pager.setCurrentItem(0);
		// Idling lets the pager's page-change callback run before the indicators are read.
		AppHost.idle(100);
		assertEquals(View.VISIBLE, results.findViewById(R.id.album_v).getVisibility());
		assertEquals(View.INVISIBLE, results.findViewById(R.id.voice_v).getVisibility());

		// Searching from the results box refreshes the same fragments, so the albums and voices
		// references taken earlier stay valid and are polled until the new word's rows arrive.
		searchFor(results, "红楼");
		AppHost.waitFor("both pages", () -> AppHost.row(albums, "红楼梦") == 0 && voices.getCount() == 6);
		assertEquals(1, albums.getCount());
		// Six voices and one album match the new word.
		assertEquals(0, AppHost.row(voices, "红楼梦 第1回"));
	}

	@Test
	public void aWordSearchedOnTheResultsStaysInTheHistoryWhenTheSearchPageSearchesAgain() {
		// The controller is kept so the search page can be sent to the background and brought back
		// later.
		ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchResultActivity results = open(searchFor(search.get(), "西游"));
		// The search page is stopped while the results page searches, as it would be behind it.
		search.pause().stop();
		searchFor(results, "红楼");
		search.restart().resume();
		// The search page's own later search must not overwrite the word that the results page
		// added to the history.
		searchFor(search.get(), "水浒");
		// A new search page reads the stored history, so both words being shown proves both were
		// saved.
		View history = Robolectric.buildActivity(SearchActivity.class).setup().get().findViewById(R.id.flow_layout_history);
		assertTrue(AppHost.shows(history, "红楼") && AppHost.shows(history, "水浒"));
	}

	@Test
	public void aLoginTheServerNoLongerKnowsLogsOutAndOpensLoginAlone() {
		// a login kept from before that the server no longer takes
		CacheManager.setPermanent("is_login", true);
		CacheManager.setPermanent("user_id", 1);
		CacheManager.setPermanent("user_token", "expired");
		Activity home = Home.open();
		Activity search = search(home);
		SearchResultActivity results = open(searchFor(search, "水浒"));
		// Playing a voice sends the stored token, which the server refuses.
		list(results, VoiceFragment.class).performItemClick(null, 0, 0);
		AppHost.waitFor("the logout", () -> results.isFinishing());

		assertEquals("登录过期，请重新登录", ShadowToast.getTextOfLatestToast());
		// Home and search finish too, leaving the login screen as the only one open.
		assertTrue(home.isFinishing() && search.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
		// The default passed is true, so false proves the flag was written back as false rather
		// than just missing.
		assertFalse(CacheManager.getPermanent("is_login", Boolean.class, true));
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Stopped services come back in order: first the live audio service, then the music
		// service.
		assertEquals(LiveAudioService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals(MusicService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * Taps home's search button, takes the screen it started and waits until hot words are shown.
	 */
	private static Activity search(Activity home) {
		AppHost.click(home.findViewById(R.id.search));
		Activity search = AppHost.next(home);
		AppHost.waitFor("the hot words", () -> ((ViewGroup) search.findViewById(R.id.flow_layout_hot)).getChildCount() > 0);
		return search;
	}

	/** Types a word and presses the keyboard's search key; returns the results screen it started, if any. */
	private static Intent searchFor(Activity screen, String word) {
		EditText text = screen.findViewById(R.id.edit_text);
		text.setText(word);
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return result(screen);
	}

	/**
	 * Takes the next started intent, so a second call without a new start returns null; any intent
	 * found must target SearchResultActivity.
	 */
	private static Intent result(Activity screen) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		if (intent != null) {
			assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
		}
		return intent;
	}

	/**
	 * Builds the results page from the search intent and waits until both of its lists have rows.
	 */
	private static SearchResultActivity open(Intent intent) {
		SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		AppHost.waitFor("both pages", () -> list(results, AlbumFragment.class).getCount() > 0
				&& list(results, VoiceFragment.class).getCount() > 0);
		return results;
	}

	/**
	 * Same as in the other search test: a missing fragment view yields an empty ListView so
	 * polling sees 0.
	 */
	private static ListView list(SearchResultActivity results, Class<? extends android.support.v4.app.Fragment> page) {
		ListView list = AppHost.inPage(results.getSupportFragmentManager(), page, R.id.list_view);
		return list != null ? list : new ListView(results);
	}
}
