/*
 * Each test logs in through AppHost, taps a live tile on the home screen to get the player's
 * intent, and builds LiveAudioPlayerActivity from it. Play state is read through icon() as the
 * resource id behind the start_stop image, so no pixels are compared. AppHost.runServices follows
 * every action that goes through LiveAudioService. The comment list is checked through text(), the
 * rendered text of a freshly built row. The mobile-data test switches the shadow
 * ConnectivityManager to Wi-Fi partway through, and the last test checks that a destroyed service
 * is no longer registered on the default EventBus.
 */
package cn.evrivo.tianfutv.module.musiclive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.module.mainpage.activity.LiveAudioListActivity;
import cn.evrivo.tianfutv.module.musiclive.activity.LiveAudioCommentActivity;
import cn.evrivo.tianfutv.module.musiclive.activity.LiveAudioPlayerActivity;
import cn.evrivo.tianfutv.module.self.activity.SettingActivity;
import cn.evrivo.tianfutv.module.service.LiveAudioService;

/**
 * The live player from a home tile: it plays the stream through LiveAudioService, pauses and
 * resumes, collects, shares and opens the stream's comments, which page, take likes and new ones;
 * on mobile data it plays only while the settings allow it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveAudioPlayerActivityTest {

	/**
	 * Gives the tests the shadow application's popup windows and its queue of started services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppHost.setUp();
	}

	/**
	 * getCreatedFromResId returns the resource the drawable was loaded from, so comparing it with
	 * an R.mipmap id identifies the image shown.
	 */
	private static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theChosenStreamPlaysPausesResumesAndIsCollectedSharedAndCommented() {
		Activity home = AppHost.logIn("13800000001", "123456");
		Intent open = AppHost.tapLiveTile(home, R.id.content_2);
		// Only the tile of a stream that is not already playing carries auto_play true; the later
		// tap on the same tile asserts the extra is absent.
		assertTrue(open.getBooleanExtra("auto_play", false));
		Activity player = Robolectric.buildActivity(LiveAudioPlayerActivity.class, open).setup().get();
		ImageView startStop = player.findViewById(R.id.start_stop);
		// The player only asks for the service. Running the queued start is what begins playback,
		// so the wait on the icon comes after it.
		AppHost.runServices();
		AppHost.waitFor("the stream to play", () -> icon(startStop) == R.mipmap.play_zanting_4);

		// Pause and resume both go through the service, so each click is followed by runServices
		// before the icon is checked.
		player.findViewById(R.id.start_stop).performClick();
		AppHost.runServices();
		AppHost.waitFor("the pause", () -> icon(startStop) == R.mipmap.play_bofang);
		player.findViewById(R.id.start_stop).performClick();
		AppHost.runServices();
		AppHost.waitFor("the stream to play again", () -> icon(startStop) == R.mipmap.play_zanting_4);

		// the tile of the stream that plays opens the player without starting it again
		assertFalse(AppHost.tapLiveTile(home, R.id.content_2).hasExtra("auto_play"));

		ImageView collect = player.findViewById(R.id.collect_iv);
		// The collect control toggles: the first click should show plays_shoucang_sel, and the
		// second should return to play_shoucang.
		player.findViewById(R.id.collect).performClick();
		AppHost.waitFor("the collection", () -> icon(collect) == R.mipmap.plays_shoucang_sel);
		player.findViewById(R.id.collect).performClick();
		AppHost.waitFor("the collection undone", () -> icon(collect) == R.mipmap.play_shoucang);

		player.findViewById(R.id.share).performClick();
		// Sharing opens a popup on the application. Tapping the weixinhaoyou entry in its content
		// view should end in the success toast.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.weixinhaoyou).performClick();
		AppHost.waitFor("the share", () -> "分享成功.".equals(ShadowToast.getTextOfLatestToast()));

		player.findViewById(R.id.comment).performClick();
		// The comment screen must be started with the live_id of the stream behind tile content_2,
		// expected to be 32.
		Intent comments = shadowOf(player).getNextStartedActivity();
		assertEquals(LiveAudioCommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("32", comments.getStringExtra("live_id"));
	}

	@Test
	public void aStreamsCommentsArePostedListedInPagesAndLiked() {
		Activity home = AppHost.logIn("13800000002", "654321");
		Activity player = Robolectric.buildActivity(LiveAudioPlayerActivity.class, AppHost.tapLiveTile(home, R.id.content_3)).setup().get();
		Activity comments = AppHost.tap(player, R.id.comment, LiveAudioCommentActivity.class).get();
		ListView list = comments.findViewById(R.id.list_view);
		// Waits until the header shows the stream's name, so the posts below go to a loaded
		// screen.
		AppHost.waitFor("the stream", () -> "故事广播".equals(((TextView) comments.findViewById(R.id.title)).getText().toString()));

		// 21 comments fill more than the first page
		EditText edit = comments.findViewById(R.id.edit_text);
		// Each send is awaited through the edit box being cleared, so the 21 posts reach the
		// server one after another, in order.
		for (int n = 1; n <= 21; n++) {
			edit.setText("第" + n + "条");
			comments.findViewById(R.id.send).performClick();
			AppHost.waitFor("the comment", () -> edit.getText().length() == 0);
		}
		// With a page of 20, the first page holds comments 21 down to 2. For example, row 0 is
		// comment 21 and row 19 is comment 2, so the bottom pull must bring comment 1 to row 20.
		AppHost.waitFor("the newest first", () -> text(list, 0).contains("第21条"));
		assertEquals(20, list.getCount());
		AppHost.pull(comments.findViewById(R.id.swipe_refresh), SwipyRefreshLayoutDirection.BOTTOM);
		AppHost.waitFor("the next page", () -> list.getCount() > 20);
		assertTrue(text(list, 20).contains("第1条"));

		// A fresh comment starts with zero likes. After the tap, the count is re-read from a newly
		// built row, because the row clicked here is not the one on screen.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("0", ((TextView) first.findViewById(R.id.num)).getText().toString());
		first.findViewById(R.id.up).performClick();
		AppHost.waitFor("the like", () -> "1".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.num)).getText().toString()));

		comments.findViewById(R.id.album_details).performClick();
		// The album_details control should open the stream list for category 4.
		Intent streams = shadowOf(comments).getNextStartedActivity();
		assertEquals(LiveAudioListActivity.class.getName(), streams.getComponent().getClassName());
		assertEquals("4", streams.getStringExtra("category_id"));
	}

	@Test
	public void onMobileDataAStreamPlaysOnlyWhileTheSettingAllowsIt() throws InterruptedException {
		Activity home = AppHost.logIn("13800000002", "654321");
		Activity player = Robolectric.buildActivity(LiveAudioPlayerActivity.class, AppHost.tapLiveTile(home, R.id.content_1)).setup().get();
		ImageView startStop = player.findViewById(R.id.start_stop);
		AppHost.runServices();
		AppHost.waitFor("the stream to play", () -> icon(startStop) == R.mipmap.play_zanting_4);

		// switched off on mobile data, the stream stops at once and neither the player nor a tile starts it
		home.findViewById(R.id.self_ll).performClick();
		// Gives the tab switch time to settle before the settings screen is opened from it.
		AppHost.idle(100);
		Activity settings = AppHost.tap(home, R.id.setting, SettingActivity.class).get();
		// the service's reports of the playing stream wait while the main thread is busy
		Thread.sleep(300);
		// Until the Wi-Fi network is set below, the test treats the default active network as
		// mobile data, so turning list_1 off should stop the playing stream.
		settings.findViewById(R.id.list_1).performClick();
		AppHost.waitFor("the stream to stop", () -> icon(startStop) == R.mipmap.play_bofang);
		AppHost.idle(100);
		player.findViewById(R.id.start_stop).performClick();
		AppHost.idle(100);
		// The tap is refused with a toast, and no service start may be queued after it.
		assertEquals("已禁用流量收听", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		home.findViewById(R.id.main_page_ll).performClick();
		AppHost.idle(100);
		// tapLiveTile returns null here because the tile no longer opens a player.
		assertNull(AppHost.tapLiveTile(home, R.id.content_1));

		// on Wi-Fi it plays
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are detailed state, network type, subtype, availability and state; only
		// the Wi-Fi type and connected state matter to the player.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The setting stays off, so playing again on the same player shows that the refusal
		// depends only on the network type.
		player.findViewById(R.id.start_stop).performClick();
		AppHost.runServices();
		AppHost.waitFor("the stream to play on Wi-Fi", () -> icon(startStop) == R.mipmap.play_zanting_4);
	}

	private static String text(ListView list, int row) {
		// innerText joins the text of the row's views, so checks can match any part of a comment
		// row.
		return shadowOf(list.getAdapter().getView(row, null, list)).innerText();
	}

	@Test
	public void aDestroyedServiceLeavesTheEventBus() {
		// The service is created and destroyed without a start command. Only creation and
		// destruction decide whether it stays registered.
		LiveAudioService service = Robolectric.buildService(LiveAudioService.class).create().destroy().get();
		assertFalse(EventBus.getDefault().isRegistered(service));
	}
}
