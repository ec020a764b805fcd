/*
 * Two tests on one seeded question and its answers, opened from the questions tab by open(). The
 * first test acts as the asker: it answers with a long text, folds and unfolds it, and moves the
 * best mark between two answers. The second replies to an answer, then logs in as that answer's
 * author to follow the reply back. After every click, rows are read again through AppHost.shown,
 * because a click rebinds them. send() and markBest() detect completion by the shown-toast count
 * rising, so a repeat of the same toast text is still noticed.
 */
package cn.evrivo.tianfutv.module.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.module.self.activity.UserDataActivity;

/** Real text measuring (native graphics), so that a long answer folds to three lines. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionsDetailsTest {

	/**
	 * The seed question and two of its answers, located by text through AppHost.row.
	 */
	private static final String QUESTION = "会员有哪些特权？";
	private static final String OFFICIAL = "会员收听没有广告，下载也不限次数。";
	private static final String USER_1S = "我开过，确实没有广告了。";

	@Before
	public void setUp() {
		AppHost.setUp();
	}

	@Test
	public void theAskerSeesTheAnswersAnswersFoldsALongOneAndMarksTheBest() {
		Activity details = open(AppHost.logIn("13800000002", "654321"));
		ListView rows = details.findViewById(R.id.list_view);
		// The question's title and its description both belong to row 0.
		assertEquals(0, AppHost.row(rows, QUESTION));
		assertEquals(0, AppHost.row(rows, "开通会员后还有广告吗？"));
		// The asker sees the best-answer control on every answer row alike.
		assertEquals(View.VISIBLE, controls(rows));
		View official = rows.getAdapter().getView(AppHost.row(rows, OFFICIAL), null, rows);
		assertEquals("本台小编", ((TextView) official.findViewById(R.id.root_text_view)).getText().toString());
		// The official answer shows its own label in root_text_view and hides name_2.
		assertEquals(View.GONE, official.findViewById(R.id.name_2).getVisibility());

		// Ten copies of one sentence make the answer long enough to fold. With native graphics the
		// layout counts real lines.
		StringBuilder answer = new StringBuilder("一个长回答：");
		for (int i = 0; i < 10; i++) {
			answer.append("会员收听没有广告，下载不限次数，还能先听新节目。");
		}
		// Tapping row 0 addresses the reply to the asker, which send() checks through the hint.
		AppHost.tap(rows, 0);
		send(details, "回复题主：", answer.toString());
		int at = AppHost.pullUpTo(rows, answer.toString());
		// Row 0 is the question, so the header counts one less than the rows. For example, 6 rows
		// make 5 answers.
		assertEquals((rows.getAdapter().getCount() - 1) + "个回答", ((TextView) details.findViewById(R.id.title_num)).getText().toString());
		View row = AppHost.shown(rows, at);
		assertEquals(View.VISIBLE, row.findViewById(R.id.more_text_view).getVisibility());
		// Folded, the answer shows exactly three lines. The more_less control then unfolds it past
		// three and folds it back.
		assertEquals(3, ((TextView) row.findViewById(R.id.content_text_view)).getLayout().getLineCount());
		AppHost.click(row.findViewById(R.id.more_less));
		row = AppHost.shown(rows, at);
		assertEquals("收起", ((TextView) row.findViewById(R.id.more_text_view)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.content_text_view)).getLayout().getLineCount() > 3);
		AppHost.click(row.findViewById(R.id.more_less));
		row = AppHost.shown(rows, at);
		assertEquals("全部展开", ((TextView) row.findViewById(R.id.more_text_view)).getText().toString());
		assertEquals(3, ((TextView) row.findViewById(R.id.content_text_view)).getLayout().getLineCount());

		// Only one answer carries the mark. Marking the second clears the first, and a reload from
		// the top keeps the result.
		markBest(rows, OFFICIAL);
		assertEquals(View.VISIBLE, best(rows, OFFICIAL));
		assertEquals(View.INVISIBLE, best(rows, USER_1S));
		markBest(rows, USER_1S);
		assertEquals(View.INVISIBLE, best(rows, OFFICIAL));
		assertEquals(View.VISIBLE, best(rows, USER_1S));
		AppHost.pull(details.findViewById(R.id.swipe_refresh), SwipyRefreshLayoutDirection.TOP);
		assertEquals(View.INVISIBLE, best(rows, OFFICIAL));
		assertEquals(View.VISIBLE, best(rows, USER_1S));
	}

	@Test
	public void aReplyToAnAnswerReachesItsAuthorWhoHasNoBestAnswerControl() {
		Activity details = open(AppHost.logIn("13800000002", "654321"));
		ListView rows = details.findViewById(R.id.list_view);
		AppHost.tap(rows, AppHost.row(rows, USER_1S));
		// nanoTime makes the reply unique, so the author's list is matched to this run's reply
		// only.
		String reply = "谢谢你的回答 #" + System.nanoTime();
		// Tapping an answer addresses the reply to that answer's author, whose handle the hint
		// shows.
		send(details, "@听书的小猫", reply);
		// The quit control on a fresh profile screen ends user 2's session before the answer's
		// author logs in.
		Robolectric.buildActivity(UserDataActivity.class).setup().get().findViewById(R.id.quit).performClick();

		Activity home = AppHost.logIn("13800000001", "123456");
		AppHost.click(Screens.questionsTab(home).findViewById(R.id.me_ques));
		Activity records = AppHost.next(home);
		AppHost.click(records.findViewById(R.id.me_tv));
		// The first list_view inside the pager is taken as the page the me_tv tab opened. Its
		// parent is the refresh layout that is waited on.
		ListView toMe = records.findViewById(R.id.view_pager).findViewById(R.id.list_view);
		AppHost.waitForLoad((View) toMe.getParent());
		int at = AppHost.row(toMe, reply);
		assertTrue(AppHost.shows(toMe.getAdapter().getView(at, null, toMe), QUESTION));
		AppHost.tap(toMe, at);
		details = AppHost.next(records);
		AppHost.waitForLoad(details.findViewById(R.id.swipe_refresh));
		rows = details.findViewById(R.id.list_view);
		assertEquals(0, AppHost.row(rows, QUESTION));
		// Someone who did not ask sees the best control hidden on every answer row.
		assertEquals(View.INVISIBLE, controls(rows));
		int shown = ShadowToast.shownToastCount();
		AppHost.click(AppHost.shown(rows, AppHost.row(rows, OFFICIAL)).findViewById(R.id.set_best));
		AppHost.idle(500);
		// The tap must show no toast after half a second and leave the mark hidden.
		assertEquals(shown, ShadowToast.shownToastCount());
		assertEquals(View.INVISIBLE, best(rows, OFFICIAL));
	}

	/** Opens the question from the 问答 tab. */
	private static Activity open(Activity home) {
		ListView list = Screens.questionsTab(home).findViewById(R.id.list_view);
		AppHost.tap(list, AppHost.pullUpTo(list, QUESTION));
		Activity details = AppHost.next(home);
		AppHost.waitForLoad(details.findViewById(R.id.swipe_refresh));
		return details;
	}

	/** Writes an answer to whom the hint names and sends it; the list reloads. */
	private static void send(Activity details, String hint, String text) {
		EditText edit = details.findViewById(R.id.edit_text);
		assertEquals(hint, edit.getHint().toString());
		edit.setText(text);
		// The count is taken before the click, so the wait sees a new toast even if its text
		// matches an older one.
		int shown = ShadowToast.shownToastCount();
		AppHost.click(details.findViewById(R.id.send));
		AppHost.waitFor("the answer to be sent", () -> ShadowToast.shownToastCount() > shown);
		assertEquals("回答成功", ShadowToast.getTextOfLatestToast());
		AppHost.waitForLoad(details.findViewById(R.id.swipe_refresh));
		// A cleared box confirms that the screen took the answer and reset the input.
		assertEquals("", edit.getText().toString());
	}

	private static void markBest(ListView rows, String answer) {
		int shown = ShadowToast.shownToastCount();
		AppHost.click(AppHost.shown(rows, AppHost.row(rows, answer)).findViewById(R.id.set_best));
		AppHost.waitFor("the best answer to be set", () -> ShadowToast.shownToastCount() > shown);
		assertEquals("已设为最佳答案", ShadowToast.getTextOfLatestToast());
	}

	/** How every answer's row shows the control that marks it best (-1 when they differ). */
	private static int controls(ListView rows) {
		// Row 1 is the first answer, because row 0 is the question. The loop compares the
		// remaining rows with it and returns -1 at the first difference, so with one answer the
		// loop does not run.
		int shown = rows.getAdapter().getView(1, null, rows).findViewById(R.id.iv_best).getVisibility();
		for (int i = 2; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getView(i, null, rows).findViewById(R.id.iv_best).getVisibility() != shown) {
				return -1;
			}
		}
		return shown;
	}

	/** Whether the answer's row shows the best-answer mark. */
	private static int best(ListView rows, String answer) {
		// Reads the is_best mark from the row as it is shown now.
		return AppHost.shown(rows, AppHost.row(rows, answer)).findViewById(R.id.is_best).getVisibility();
	}
}
