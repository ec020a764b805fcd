/*
 * Covers the questions tab: paging, asking, and a guest asking. The paging test first publishes 20
 * questions of its own through publish(), which uses the 提问 screen and returns once its notice is
 * confirmed. The seed question is pushed to the second page that way. The asking test checks that
 * an empty title sends nothing, and that a full question shows the notice and can be found and
 * opened. The guest test builds the home screen without logging in and expects both screens to
 * close and the login screen to open.
 */
package cn.evrivo.tianfutv.module.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.mainpage.activity.MainPageActivity;
import cn.evrivo.tianfutv.module.questions.activity.PublishActivity;
import cn.evrivo.tianfutv.module.questions.activity.QuestionsDetailsActivity;

@RunWith(RobolectricTestRunner.class)
public class QuestionsTabTest {

	@Before
	public void setUp() {
		AppHost.setUp();
	}

	@Test
	public void theTabListsQuestionsInPagesAndARowOpensItsDetails() {
		Activity home = AppHost.logIn("13800000002", "654321");
		View tab = Screens.questionsTab(home);
		ListView list = tab.findViewById(R.id.list_view);
		View swipe = tab.findViewById(R.id.swipe_refresh);
		// Twenty questions of this test's own fill the first page, so the seed's are on the next.
		String stamp = "#" + System.nanoTime();
		for (int i = 1; i <= 20; i++) {
			publish(home, tab, "分页问题" + i + stamp);
		}

		// After a refresh, the first page is the 20 newest questions, all from this test, so the
		// seed question must be absent.
		AppHost.pull(swipe, SwipyRefreshLayoutDirection.TOP);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals(-1, AppHost.row(list, "下载的节目保存在哪里？"));
		AppHost.pull(swipe, SwipyRefreshLayoutDirection.BOTTOM);
		assertTrue(list.getAdapter().getCount() > 20);
		// Further bottom pulls load the seed question. Once everything is loaded, another pull
		// must add no rows.
		int seed = AppHost.pullUpTo(list, "下载的节目保存在哪里？");
		int all = list.getAdapter().getCount();
		AppHost.pull(swipe, SwipyRefreshLayoutDirection.BOTTOM);
		assertEquals(all, list.getAdapter().getCount());

		AppHost.tap(list, seed);
		Activity details = AppHost.next(home);
		assertTrue(details instanceof QuestionsDetailsActivity);
		// The seed question's row opens details with issue id 1, and its title appears in row 0 of
		// the answers.
		assertEquals("1", details.getIntent().getStringExtra("issue_id"));
		ListView answers = details.findViewById(R.id.list_view);
		AppHost.waitForLoad(details.findViewById(R.id.swipe_refresh));
		assertEquals(0, AppHost.row(answers, "下载的节目保存在哪里？"));
	}

	@Test
	public void askingPostsTitleAndDescriptionAndShowsTheNoticeButAnEmptyTitleSendsNothing() {
		Activity home = AppHost.logIn("13800000001", "123456");
		View tab = Screens.questionsTab(home);
		AppHost.click(tab.findViewById(R.id.publish));
		Activity publish = AppHost.next(home);
		assertTrue(publish instanceof PublishActivity);
		// The latest dialog is recorded before submitting. With an empty title, no new dialog may
		// appear, the notice stays hidden and the screen stays open.
		Dialog before = ShadowDialog.getLatestDialog();
		((EditText) publish.findViewById(R.id.edit_text_content)).setText("只有说明，没有标题");
		AppHost.click(publish.findViewById(R.id.submit));
		AppHost.idle(500);
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals(View.GONE, publish.findViewById(R.id.hint_rl).getVisibility());
		assertFalse(publish.isFinishing());

		// nanoTime keeps the title unique, so pullUpTo finds this run's question.
		String title = "有声书能倍速播放吗？" + System.nanoTime();
		((EditText) publish.findViewById(R.id.edit_text_title)).setText(title);
		((EditText) publish.findViewById(R.id.edit_text_content)).setText("想快一点听完。");
		AppHost.click(publish.findViewById(R.id.submit));
		// Success shows the notice and a toast. Only the ok control then closes the screen.
		AppHost.waitFor("the notice", () -> publish.findViewById(R.id.hint_rl).getVisibility() == View.VISIBLE);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		AppHost.click(publish.findViewById(R.id.ok));
		assertTrue(publish.isFinishing());

		ListView list = tab.findViewById(R.id.list_view);
		// A refresh from the top loads the new question before the list is searched.
		AppHost.pull(tab.findViewById(R.id.swipe_refresh), SwipyRefreshLayoutDirection.TOP);
		AppHost.tap(list, AppHost.pullUpTo(list, title));
		Activity details = AppHost.next(home);
		AppHost.waitForLoad(details.findViewById(R.id.swipe_refresh));
		ListView rows = details.findViewById(R.id.list_view);
		// The details screen shows both the title and the description in row 0.
		assertEquals(0, AppHost.row(rows, title));
		assertEquals(0, AppHost.row(rows, "想快一点听完。"));
	}

	@Test
	public void aGuestWhoAsksIsSentToLogIn() {
		// Built without logIn, so there is no user session when the guest submits.
		Activity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		View tab = Screens.questionsTab(home);
		AppHost.click(tab.findViewById(R.id.publish));
		Activity publish = AppHost.next(home);
		((EditText) publish.findViewById(R.id.edit_text_title)).setText("没登录能提问吗？");
		AppHost.click(publish.findViewById(R.id.submit));
		// The refusal closes both the publish screen and the home screen and starts the login
		// screen, without ever showing the notice.
		AppHost.waitFor("the refusal", () -> publish.isFinishing());
		assertEquals("登录过期，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(home.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, publish.findViewById(R.id.hint_rl).getVisibility());
	}

	/** Asks a question through the tab's 提问 screen, as a user does. */
	private static void publish(Activity home, View tab, String title) {
		AppHost.click(tab.findViewById(R.id.publish));
		Activity publish = AppHost.next(home);
		((EditText) publish.findViewById(R.id.edit_text_title)).setText(title);
		AppHost.click(publish.findViewById(R.id.submit));
		// Waiting for the notice and then pressing ok leaves the home screen in front for the next
		// call.
		AppHost.waitFor("the question to be sent", () -> publish.findViewById(R.id.hint_rl).getVisibility() == View.VISIBLE);
		AppHost.click(publish.findViewById(R.id.ok));
	}
}
