package cn.evrivo.tianfutv.module.questions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;

/**
 * What the questions tests do as a user: open the 问答 tab, pull a list down or up, find a row by
 * its text, open the screen a tap started.
 */
final class Screens {

	private Screens() {
	}

	/**
	 * Taps a view and lets the main looper run: ButterKnife's click listeners take no other click
	 * until a runnable they post has run.
	 */
	static void click(View view) {
		view.performClick();
		AppHost.idle(50);
	}

	/** Taps the 问答 tab of the home screen and returns the tab, once its first page is in. */
	static View questionsTab(Activity home) {
		click(home.findViewById(R.id.questions_ll));
		View tab = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("QuestionsFragment").getView();
		waitForLoad(tab.findViewById(R.id.swipe_refresh));
		return tab;
	}

	/**
	 * Pulls the list down (TOP) or up (BOTTOM) and waits for the load. The pull's end is what
	 * SwipyRefreshLayout calls when its spinner has moved into place, which needs the frames that
	 * Robolectric does not draw; so the gesture's last step, its listener's call, is made here.
	 */
	static void pull(View swipe, SwipyRefreshLayoutDirection direction) {
		SwipyRefreshLayout layout = (SwipyRefreshLayout) swipe;
		layout.setRefreshing(true);
		ReflectionHelpers.<SwipyRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh(direction);
		waitForLoad(layout);
	}

	static void waitForLoad(View swipe) {
		AppHost.waitFor("the list to load", () -> !((SwipyRefreshLayout) swipe).isRefreshing());
		AppHost.idle(100);
	}

	/** The position of the first row that shows text, or -1. */
	static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (shows(list.getAdapter().getView(i, null, list), text)) {
				return i;
			}
		}
		return -1;
	}

	/** Pulls the list up until a row shows text, as a user scrolls to it; returns its position. */
	static int pullUpTo(ListView list, String text) {
		View swipe = list;
		while (!(swipe instanceof SwipyRefreshLayout)) {
			swipe = (View) swipe.getParent();
		}
		int count = -1;
		while (row(list, text) < 0 && list.getAdapter().getCount() != count) {
			count = list.getAdapter().getCount();
			pull(swipe, SwipyRefreshLayoutDirection.BOTTOM);
		}
		return row(list, text);
	}

	static boolean shows(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Scrolls the list to a row and returns the row as shown. */
	static View shown(ListView list, int position) {
		list.setSelection(position);
		AppHost.idle(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps a row of the list. */
	static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Opens the screen that the last tap in from started, as the system would. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
