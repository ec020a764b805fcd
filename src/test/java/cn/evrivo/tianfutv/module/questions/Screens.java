/*
 * Taps the questions_ll control, takes the view of the fragment tagged QuestionsFragment, and
 * returns it once its swipe_refresh load has finished, so callers get a list already filled.
 */
package cn.evrivo.tianfutv.module.questions;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;

/**
 * Opens the 问答 tab as a user does.
 */
final class Screens {

	private Screens() {
	}

	static View questionsTab(Activity home) {
		AppHost.click(home.findViewById(R.id.questions_ll));
		View tab = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("QuestionsFragment").getView();
		AppHost.waitForLoad(tab.findViewById(R.id.swipe_refresh));
		return tab;
	}
}
