/*
 * Covers the two category screens, the album list and the live list. category() reaches them as a
 * user does, through a column header on the home tab, while open() builds them directly with a
 * category_id extra. The tests check the title and rows, that pulling up and down keeps the row
 * count at 3, and what a row starts. They also read the private mIndex page counter after pull-ups
 * that bring nothing or fail.
 */
package cn.evrivo.tianfutv.module.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.module.mainpage.activity.LiveAudioListActivity;
import cn.evrivo.tianfutv.module.mainpage.activity.MainDetailsActivity;
import cn.evrivo.tianfutv.module.music.activity.AlbumDetailsActivity;
import cn.evrivo.tianfutv.module.musiclive.activity.LiveAudioPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	@Before
	public void setUp() {
		AppHost.setUp();
	}

	@Test
	public void aColumnHeaderOpensItsCategoryThatPagesAndReloadsAndARowOpensItsAlbum() {
		Activity details = category(1);
		assertTrue(details instanceof MainDetailsActivity);
		assertEquals("1", details.getIntent().getStringExtra("category_id"));
		assertEquals("有声小说", ((TextView) details.findViewById(R.id.title)).getText().toString());
		ListView rows = details.findViewById(R.id.list_view);
		assertEquals(3, rows.getAdapter().getCount());
		// The category has one page, so a pull up adds nothing. A pull down then reloads it, and
		// the count stays at 3 rather than growing.
		AppHost.pull(details.findViewById(R.id.swipe_refresh), SwipyRefreshLayoutDirection.BOTTOM);
		AppHost.pull(details.findViewById(R.id.swipe_refresh), SwipyRefreshLayoutDirection.TOP);
		assertEquals(3, rows.getAdapter().getCount());

		AppHost.tap(rows, AppHost.row(rows, "红楼梦"));
		Intent album = shadowOf(details).getNextStartedActivity();
		assertEquals(AlbumDetailsActivity.class.getName(), album.getComponent().getClassName());
		// The album is passed to the album screen as a string extra.
		assertEquals("17", album.getStringExtra("special_id"));
	}

	@Test
	public void theLiveColumnHeaderOpensTheLiveCategoryWhereARowPlaysItsStream() {
		Activity live = category(4);
		assertTrue(live instanceof LiveAudioListActivity);
		assertEquals("4", live.getIntent().getStringExtra("category_id"));
		ListView rows = live.findViewById(R.id.list_view);
		assertEquals(3, rows.getAdapter().getCount());
		AppHost.pull(live.findViewById(R.id.swipe_refresh), SwipyRefreshLayoutDirection.BOTTOM);
		AppHost.pull(live.findViewById(R.id.swipe_refresh), SwipyRefreshLayoutDirection.TOP);
		assertEquals(3, rows.getAdapter().getCount());

		AppHost.tap(rows, AppHost.row(rows, "故事广播"));
		Intent player = shadowOf(live).getNextStartedActivity();
		assertEquals(LiveAudioPlayerActivity.class.getName(), player.getComponent().getClassName());
		// The live row starts the player with auto_play and leaves the stream's URL and id, plus
		// the live flag, in the permanent cache.
		assertTrue(player.getBooleanExtra("auto_play", false));
		assertEquals("http://media.radio.example/live/33.wav", CacheManager.getPermanent("MS_live_url", String.class, null));
		assertEquals(Integer.valueOf(33), CacheManager.getPermanent("MS_live_id", Integer.class, 0));
		assertTrue(CacheManager.getPermanent("MS_is_live", Boolean.class, false));
	}

	@Test
	public void aPullUpThatBringsNothingOrFailsStepsThePageBack() {
		Class<?>[] screens = {MainDetailsActivity.class, LiveAudioListActivity.class};
		String[] known = {"1", "4"};
		// The same checks run once for each screen, with the category it knows.
		for (int i = 0; i < 2; i++) {
			// the category has one page: page 2 is empty, so the next pull asks for page 2 again
			Activity list = open(screens[i], known[i]);
			AppHost.pull(list.findViewById(R.id.swipe_refresh), SwipyRefreshLayoutDirection.BOTTOM);
			AppHost.pull(list.findViewById(R.id.swipe_refresh), SwipyRefreshLayoutDirection.BOTTOM);
			// Each pull up moves to page 2, gets nothing and steps back. Two pulls therefore end
			// at 1, where without the step back they would reach 3.
			assertEquals(1, (int) ReflectionHelpers.<Integer>getField(list, "mIndex"));
			// a category the server does not know: every load fails
			Activity failing = open(screens[i], "99");
			// reset in open() makes sure this toast came from this screen's first load.
			assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
			AppHost.pull(failing.findViewById(R.id.swipe_refresh), SwipyRefreshLayoutDirection.BOTTOM);
			AppHost.pull(failing.findViewById(R.id.swipe_refresh), SwipyRefreshLayoutDirection.BOTTOM);
			// Every load fails for this category, so each pull's step is undone and the counter
			// ends at 0.
			assertEquals(0, (int) ReflectionHelpers.<Integer>getField(failing, "mIndex"));
		}
	}

	/** Opens a column's category from the home tab by its header, as a user does. */
	private static Activity category(int row) {
		Activity home = Home.open();
		AppHost.click(Home.column(home, row).findViewById(R.id.title));
		// AppHost.next yields the activity the header click started, which is then waited on until
		// its first load ends.
		Activity screen = AppHost.next(home);
		AppHost.waitForLoad(screen.findViewById(R.id.swipe_refresh));
		return screen;
	}

	private static Activity open(Class<?> screen, String category) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("category_id", category);
		// Cleared before building, so the wait below reacts only to a toast from this activity.
		ShadowToast.reset();
		Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
		// The first load ends with either rows or an error toast, so the wait also ends for the
		// unknown category.
		AppHost.waitFor("the first load", () -> ((ListView) activity.findViewById(R.id.list_view)).getCount() > 0
				|| ShadowToast.getLatestToast() != null);
		return activity;
	}
}
