/*
 * Tests the Me tab and the screens it leads to, each reached as a user would. page() finds one of
 * SelfFragment's child pages by fragment type and returns its list. played() posts a play record
 * straight to the server with the logged-in user's cached id and token, so the history has known
 * entries before the tab loads. text() reads a row's rendered text. The phone-binding test ends by
 * restoring user 2's own number, and the history test empties the history it filled.
 */
package cn.evrivo.tianfutv.module.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.module.music.activity.AlbumDetailsActivity;
import cn.evrivo.tianfutv.module.music.activity.MusicActivity;
import cn.evrivo.tianfutv.module.music.activity.MusicCommentActivity;
import cn.evrivo.tianfutv.module.musiclive.activity.LiveAudioPlayerActivity;
import cn.evrivo.tianfutv.module.self.activity.AboutMeActivity;
import cn.evrivo.tianfutv.module.self.activity.BindPhoneActivity;
import cn.evrivo.tianfutv.module.self.activity.FeedbackActivity;
import cn.evrivo.tianfutv.module.self.activity.SettingActivity;
import cn.evrivo.tianfutv.module.self.activity.UserDataActivity;
import cn.evrivo.tianfutv.module.self.activity.VIPCenterActivity;
import cn.evrivo.tianfutv.module.self.activity.VIPHistoryActivity;
import cn.evrivo.tianfutv.module.self.fragment.CollectFragment;
import cn.evrivo.tianfutv.module.self.fragment.CommentFragment;
import cn.evrivo.tianfutv.module.self.fragment.HistoryListenFragment;

/**
 * The Me tab's pages and the screens it leads to, each from the tab as a user opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfFragmentTest {

	@Before
	public void setUp() {
		AppHost.setUp();
	}

	private static ListView page(FragmentActivity home, Class<? extends Fragment> type) {
		// The pages are children of the fragment tagged SelfFragment. A type with no matching
		// child fails the test with an AssertionError instead of returning null.
		Fragment self = home.getSupportFragmentManager().findFragmentByTag("SelfFragment");
		for (Fragment f : self.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView().findViewById(R.id.list_view);
			}
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	@Test
	public void theMeTabShowsTheUserAndItsThreePages() {
		FragmentActivity home = AppHost.meTab("13800000001", "123456");
		AppHost.waitFor("the user", () -> "听书的小猫".equals(((TextView) home.findViewById(R.id.user_name)).getText().toString()));
		// This user is expected to be VIP, which the huanguan badge shows.
		assertEquals(R.mipmap.huanguan, shadowOf(((ImageView) home.findViewById(R.id.is_vip)).getDrawable()).getCreatedFromResId());
		SimpleDraweeView avatar = home.findViewById(R.id.user_img);
		// The avatar is loaded asynchronously, and the blurred copy is set after it, so both are
		// waited for.
		AppHost.waitFor("the avatar and its blurred copy", () -> avatar.getHierarchy().hasImage()
				&& ((ImageView) home.findViewById(R.id.blur_image)).getDrawable() != null);

		View self = home.getSupportFragmentManager().findFragmentByTag("SelfFragment").getView();
		ViewPager pages = self.findViewById(R.id.view_pager);
		// There are three pages, starting at index 0. Tapping collect_tv moves to index 2 and
		// moves the indicator from history_v to collect_v.
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(0, pages.getCurrentItem());
		self.findViewById(R.id.collect_tv).performClick();
		assertEquals(2, pages.getCurrentItem());
		assertEquals(View.VISIBLE, self.findViewById(R.id.collect_v).getVisibility());
		assertEquals(View.INVISIBLE, self.findViewById(R.id.history_v).getVisibility());
		AppHost.idle(100);
	}

	/** Records a play for the logged-in user, as the players do. */
	private static void played(String action, String field, int id) throws IOException {
		// Reads the user id and token from the permanent cache, so it must run after logIn has
		// stored them. The defaults 0 and "token" apply only when nothing is cached. The call is
		// synchronous, and the response is closed.
		new OkHttpClient().newCall(new Request.Builder().url("http://api.radio.example/v2/?c=Center&a=" + action)
				.post(new FormBody.Builder().add(field, "" + id)
						.add("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
						.add("token", CacheManager.getPermanent("user_token", String.class, "token")).build())
				.build()).execute().close();
	}

	@Test
	public void theHistoryListsWhatWasPlayedNewestFirstInPagesPlaysItAgainAndEmpties() throws IOException {
		FragmentActivity home = (FragmentActivity) AppHost.logIn("13800000002", "654321");
		// Tracks 1201 to 1221 are recorded first and the stream last, so newest first gives: row 0
		// the stream, row 1 track 21, row 21 track 1. With a page of 20, row 21 appears only after
		// the bottom pull.
		for (int n = 1; n <= 21; n++) {
			played("add_history", "document_id", 1200 + n);
		}
		played("add_history_direct", "special_id", 33);
		// The tab is opened after the records are written, so its first load already includes
		// them.
		home.findViewById(R.id.self_ll).performClick();
		AppHost.idle(100);
		ListView list = page(home, HistoryListenFragment.class);
		AppHost.waitFor("the history", () -> list.getCount() == 20);
		assertTrue(text(list, 0).contains("故事广播"));
		assertTrue(text(list, 1).contains("西游记 第21回"));
		AppHost.pull((View) list.getParent(), SwipyRefreshLayoutDirection.BOTTOM);
		AppHost.waitFor("the next page", () -> list.getCount() > 20);
		assertTrue(text(list, 21).contains("西游记 第1回"));

		// a track plays again in the music player, at its place in the album
		shadowOf(list).performItemClick(1);
		AppHost.waitFor("the player", () -> shadowOf(home).peekNextStartedActivity() != null);
		Intent music = shadowOf(home).getNextStartedActivity();
		assertEquals(MusicActivity.class.getName(), music.getComponent().getClassName());
		assertTrue(music.getBooleanExtra("auto_play", false));
		// Chapter 21 is the album's 21st track, so its zero-based place is 20.
		assertEquals(20, music.getIntExtra("play_index", -1));

		// a stream plays again in the live player, and its row says so
		shadowOf(list).performItemClick(0);
		Intent live = shadowOf(home).getNextStartedActivity();
		assertTrue(live.getBooleanExtra("auto_play", false));
		// Building the live player from that intent and running the service makes the stream play,
		// which row 0 should then report.
		Robolectric.buildActivity(LiveAudioPlayerActivity.class, live).setup();
		AppHost.runServices();
		AppHost.waitFor("the row playing", () -> text(list, 0).contains("正在收听"));

		// del_tv empties the history: the list drops to zero rows and a confirming toast appears.
		home.findViewById(R.id.del_tv).performClick();
		AppHost.waitFor("the history emptied", () -> list.getCount() == 0);
		assertEquals("已清空收听历史", ShadowToast.getTextOfLatestToast());
	}

	private static String text(ListView list, int row) {
		return shadowOf(list.getAdapter().getView(row, null, list)).innerText();
	}

	@Test
	public void myCommentsAndCollectionsListWhatTheUserMadeAndOpenIt() {
		FragmentActivity home = AppHost.meTab("13800000001", "123456");
		home.findViewById(R.id.comment_tv).performClick();
		// The comment must open MusicCommentActivity for document 1102, the track it was written
		// on.
		AppHost.waitFor("my comments", () -> shadowOf(page(home, CommentFragment.class)).findIndexOfItemContainingText("桃园三结义听了好几遍。") >= 0);
		shadowOf(page(home, CommentFragment.class)).clickFirstItemContainingText("桃园三结义听了好几遍。");
		Intent comments = shadowOf(home).getNextStartedActivity();
		assertEquals(MusicCommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("1102", comments.getStringExtra("document_id"));

		home.findViewById(R.id.collect_tv).performClick();
		AppHost.waitFor("my collections", () -> shadowOf(page(home, CollectFragment.class)).findIndexOfItemContainingText("三国演义") >= 0);
		// The collected album opens its page with special id 11.
		shadowOf(page(home, CollectFragment.class)).clickFirstItemContainingText("三国演义");
		Intent album = shadowOf(home).getNextStartedActivity();
		assertEquals(AlbumDetailsActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("11", album.getStringExtra("special_id"));
	}

	@Test
	public void feedbackReachesTheServerAndAboutShowsNameAndVersion() {
		Activity settings = AppHost.tap(AppHost.meTab("13800000001", "123456"), R.id.setting, SettingActivity.class).get();
		Activity feedback = AppHost.tap(settings, R.id.feedback, FeedbackActivity.class).get();
		// An empty submission is refused with a toast, and the screen stays open.
		feedback.findViewById(R.id.submit).performClick();
		AppHost.waitFor("the refusal", () -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.content)).setText("希望多更新一些评书");
		feedback.findViewById(R.id.submit).performClick();
		// A successful submission closes the screen, so isFinishing marks completion.
		AppHost.waitFor("the feedback", feedback::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

		Activity about = AppHost.tap(settings, R.id.about_me, AboutMeActivity.class).get();
		// The about screen's text must contain the station name, and its version label must match.
		assertTrue(shadowOf((View) about.findViewById(android.R.id.content)).innerText().contains("电台"));
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
	}

	/** From the profile, binds the number and returns the binding screen. */
	private static Activity bind(Activity profile, String number) {
		// Returns without waiting. Callers wait for either the refusal toast or the screen
		// closing.
		Activity bind = AppHost.tap(profile, R.id.bind_phone, BindPhoneActivity.class).get();
		((EditText) bind.findViewById(R.id.phone)).setText(number);
		bind.findViewById(R.id.submit).performClick();
		return bind;
	}

	@Test
	public void aBoundPhoneShowsInTheProfile() {
		// The bound phone is also the login, so user 2 binds another and then its own back.
		ActivityController<UserDataActivity> profile = AppHost.tap(AppHost.meTab("13800000002", "654321"), R.id.user_img, UserDataActivity.class);
		// The same phone view is reused for every check. Pausing and resuming the profile makes it
		// show the new number.
		TextView phone = (TextView) profile.get().findViewById(R.id.phone);
		AppHost.waitFor("the profile", () -> "13800000002".equals(phone.getText().toString()));

		// A number already bound to user 1 is refused, and the binding screen stays open.
		Activity refused = bind(profile.get(), "13800000001");
		AppHost.waitFor("the refusal", () -> "该手机号已被绑定".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refused.isFinishing());

		// Binding another number and then the original one leaves user 2's login number as it was.
		for (String number : new String[]{"13900000002", "13800000002"}) {
			Activity bound = bind(profile.get(), number);
			AppHost.waitFor("the binding", bound::isFinishing);
			profile.pause().resume();
			AppHost.waitFor("the profile", () -> number.equals(phone.getText().toString()));
		}
	}

	@Test
	public void theVipHistorySaysSoWhileNothingIsPaid() {
		Activity vip = AppHost.tap(AppHost.meTab("13800000001", "123456"), R.id.vip, VIPCenterActivity.class).get();
		Activity history = AppHost.tap(vip, R.id.history, VIPHistoryActivity.class).get();
		// Without purchases, the empty view appears with its message, and the list has no rows.
		AppHost.waitFor("the history", () -> history.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals("暂无购买记录", ((TextView) history.findViewById(R.id.empty)).getText().toString());
		assertEquals(0, ((ListView) history.findViewById(R.id.list_view)).getCount());
	}
}
