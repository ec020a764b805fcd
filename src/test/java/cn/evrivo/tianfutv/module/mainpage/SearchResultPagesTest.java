/*
 * Drives search in Robolectric, from a word typed into SearchActivity to the album and voice pages
 * of SearchResultActivity. The started intent is only recorded, so each test builds the result
 * page from it and polls both fragment lists until they fill before asserting. The first test
 * checks first-page counts, row titles and the intents that album and voice taps start. The second
 * recreates the result page and searches again from its own box.
 */
package cn.evrivo.tianfutv.module.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.module.mainpage.activity.SearchActivity;
import cn.evrivo.tianfutv.module.mainpage.activity.SearchResultActivity;
import cn.evrivo.tianfutv.module.mainpage.fragment.AlbumFragment;
import cn.evrivo.tianfutv.module.mainpage.fragment.VoiceFragment;
import cn.evrivo.tianfutv.module.music.activity.AlbumDetailsActivity;
import cn.evrivo.tianfutv.module.music.activity.MusicActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchResultPagesTest {

	@Before
	public void setUp() {
		AppHost.setUp();
	}

	@Test
	public void aSearchListsAlbumsAndVoicesForAWordAndATapOpensOrPlaysIt() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText word = (EditText) search.findViewById(R.id.edit_text);
		word.setText("三国");
		// Pressing the search action runs the same handler as the keyboard's search key; the
		// started activity is only recorded by the shadow, so the next line builds it from that
		// intent.
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		// Both fragments fill their lists asynchronously; until a fragment's view exists, list
		// hands back an empty ListView, so polling getCount waits rather than failing on a null.
		AppHost.waitFor("both pages", () -> list(result, AlbumFragment.class).getCount() > 0
				&& list(result, VoiceFragment.class).getCount() > 0);

		ListView albums = list(result, AlbumFragment.class);
		assertEquals(1, albums.getCount());
		assertEquals("三国演义", ((TextView) albums.getAdapter().getView(0, null, albums).findViewById(R.id.title)).getText());
		ListView voices = list(result, VoiceFragment.class);
		// One album but twenty voices match; row 1, the second voice, is the one tapped below.
		assertEquals(20, voices.getCount());
		assertEquals("三国演义 第2回", ((TextView) voices.getAdapter().getView(1, null, voices).findViewById(R.id.title)).getText());

		// Passing a null view still calls the list's item-click listener for position 0, which
		// should start the album's details screen with its special_id.
		albums.performItemClick(null, 0, 0);
		Intent album = shadowOf(result).getNextStartedActivity();
		assertEquals(AlbumDetailsActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("11", album.getStringExtra("special_id"));
		voices.performItemClick(null, 1, 1);
		// The voice tap starts the player only after further work, so peekNextStartedActivity
		// waits without consuming the intent that getNextStartedActivity then takes.
		AppHost.waitFor("the player", () -> shadowOf(result).peekNextStartedActivity() != null);
		Intent player = shadowOf(result).getNextStartedActivity();
		assertEquals(MusicActivity.class.getName(), player.getComponent().getClassName());
		assertTrue(player.getBooleanExtra("auto_play", false));
		// play_index must equal the tapped position, 1.
		assertEquals(1, player.getIntExtra("play_index", -1));
	}

	@Test
	public void aRecreatedResultPageSearchesAgain() {
		ActivityController<SearchResultActivity> page = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("key", "三国")).setup();
		// recreate tears the activity down and builds it again from the same intent, so the search
		// box must still be wired afterwards.
		page.recreate();
		SearchResultActivity result = page.get();
		EditText word = (EditText) result.findViewById(R.id.edit_text);
		word.setText("西游");
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Succeeds only once the album list holds exactly one row and that row's title has
		// switched to the new word's album.
		AppHost.waitFor("the new word's album", () -> list(result, AlbumFragment.class).getCount() == 1 && "西游记".contentEquals(
				((TextView) list(result, AlbumFragment.class).getAdapter().getView(0, null, null).findViewById(R.id.title)).getText()));
	}

	/**
	 * Returns the fragment's list_view, or a fresh empty ListView while the fragment has no view
	 * yet, so callers that poll see a count of 0 instead of a null.
	 */
	private static ListView list(SearchResultActivity result, Class<? extends android.support.v4.app.Fragment> page) {
		ListView list = AppHost.inPage(result.getSupportFragmentManager(), page, R.id.list_view);
		return list != null ? list : new ListView(result);
	}
}
