/*
 * Checks that the application context and the activity manager's top activity follow whichever
 * RootActivity was last set up or resumed, and that finishAllActivity marks every open screen as
 * finishing. All steps share one static state and run in order, so each assertion relies on the
 * steps before it.
 */
package cn.evrivo.tianfutv.core.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.evrivo.tianfutv.core.application.RootApplication;

@RunWith(RobolectricTestRunner.class)
public class ActivityManagerTest {

	@Test
	public void contextFollowsTheTopScreenAndLogoutFinishesAll() {
		ActivityController<RootActivity> first = Robolectric.buildActivity(RootActivity.class).setup();
		assertSame(first.get(), RootApplication.getContext());

		first.pause();
		ActivityController<RootActivity> second = Robolectric.buildActivity(RootActivity.class).setup();
		assertSame(second.get(), RootApplication.getContext());
		assertSame(second.get(), ActivityManager.getActivityManager().getTopActivity());

		second.pause().stop().destroy();
		// Resuming the first screen after the second is destroyed must make it the context and the
		// top again.
		first.resume();
		assertSame(first.get(), RootApplication.getContext());
		assertSame(first.get(), ActivityManager.getActivityManager().getTopActivity());

		ActivityController<RootActivity> third = Robolectric.buildActivity(RootActivity.class).setup();
		// A third screen is opened so the call has to finish more than one live screen.
		ActivityManager.getActivityManager().finishAllActivity();
		assertTrue(first.get().isFinishing());
		assertTrue(third.get().isFinishing());
		first.pause().stop().destroy();
		third.pause().stop().destroy();
		// There is no top activity only once both finished screens are destroyed.
		assertNull(ActivityManager.getActivityManager().getTopActivity());
	}
}
