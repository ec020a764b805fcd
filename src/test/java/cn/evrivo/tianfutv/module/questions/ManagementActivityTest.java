/*
 * Logs in as user 1 and opens the question records screen from the questions tab, then goes
 * through its three tabs in pager order. page() taps a tab, checks that the pager moved to that
 * index and waits for the page's refresh to finish. opens() pulls the list until a row with the
 * given text appears, checks that the row also names its question, taps it, and expects the
 * details screen to show that question in row 0.
 */
package cn.evrivo.tianfutv.module.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;

@RunWith(RobolectricTestRunner.class)
public class ManagementActivityTest {

	@Before
	public void setUp() {
		AppHost.setUp();
	}

	@Test
	public void myQuestionsMyAnswersAndAnswersToMeEachOpenTheirQuestion() {
		Activity home = AppHost.logIn("13800000001", "123456");
		AppHost.click(Screens.questionsTab(home).findViewById(R.id.me_ques));
		Activity records = AppHost.next(home);

		// The quiz page has an unchecked list and a checked list. The unchecked one is only
		// searched, while a checked row is opened.
		View quiz = page(records, R.id.quiz_tv, 0);
		assertTrue(AppHost.row((ListView) quiz.findViewById(R.id.list_view_unchecked), "能不能多更新一些童话？") >= 0);
		opens(records, quiz.findViewById(R.id.list_view_check), "下载的节目保存在哪里？", "下载的节目保存在哪里？");

		View reply = page(records, R.id.reply_tv, 1);
		opens(records, reply.findViewById(R.id.list_view_unchecked), "谢谢小编，找到了。", "下载的节目保存在哪里？");
		opens(records, reply.findViewById(R.id.list_view_check), "设置页里也有定时关闭。", "怎么设置定时关闭？");

		View me = page(records, R.id.me_tv, 2);
		opens(records, me.findViewById(R.id.list_view), "下载的节目保存在手机存储的下载目录里，在“下载”页可以查看和删除。", "下载的节目保存在哪里？");
	}

	/** Taps a tab of the screen and returns its page, once loaded. */
	private static View page(Activity records, int tab, int index) {
		AppHost.click(records.findViewById(tab));
		ViewPager pager = records.findViewById(R.id.view_pager);
		assertEquals(index, pager.getCurrentItem());
		// The page's view comes from the fragment getItem returns. The test relies on that being
		// the fragment the pager already shows, since a new one would have no view yet.
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
		AppHost.waitForLoad(page.findViewById(R.id.swipe_refresh));
		return page;
	}

	/** Taps the row that shows text and its question; the question's details open. */
	private static void opens(Activity records, ListView list, String text, String question) {
		// pullUpTo returns the index of the first row showing the text and loads further pages as
		// needed to reach it.
		int at = AppHost.pullUpTo(list, text);
		assertTrue(AppHost.shows(list.getAdapter().getView(at, null, list), question));
		AppHost.tap(list, at);
		Activity details = AppHost.next(records);
		AppHost.waitForLoad(details.findViewById(R.id.swipe_refresh));
		// Row 0 of the details list is the question itself, so it must be the one the tapped
		// record named.
		assertEquals(0, AppHost.row((ListView) details.findViewById(R.id.list_view), question));
	}
}
