/*
 * Checks the login gate the launcher intent opens. start() resolves the launcher intent, asserts
 * it targets LoginActivity and builds that activity. The first test shows the gate staying open
 * until a login, then finishing at once and forwarding to the home screen, and staying open again
 * after a quit from the user screen. The second test checks the toasts for a missing field and a
 * wrong password, and that no user id is stored.
 */
package cn.evrivo.tianfutv.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.mainpage.activity.MainPageActivity;
import cn.evrivo.tianfutv.module.self.activity.UserDataActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		AppHost.setUp();
	}

	/** Starts the app from the launcher. */
	private static LoginActivity start() {
		Intent launch = AppHost.launch();
		// The launcher must point at the login screen, so every start passes through it.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
	}

	@Test
	public void theStartShowsTheLoginUntilAUserLogsInAndAgainAfterTheLogout() {
		// Not finishing means the login screen stays up because no user is stored.
		assertFalse(start().isFinishing());

		assertTrue(AppHost.logIn("13800000001", "123456") instanceof MainPageActivity);
		assertEquals(Integer.valueOf(1), CacheManager.getPermanent("user_id", Integer.class, 0));
		// "token" is only the default passed in, so this fails unless a saved token differs from
		// it.
		assertFalse("token".equals(CacheManager.getPermanent("user_token", String.class, "token")));
		LoginActivity again = start();
		// With a user stored, the login screen finishes itself and starts the home screen.
		assertTrue(again.isFinishing());
		assertEquals(MainPageActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		// The quit control on the user screen logs out, so the next start stays on the login
		// screen again.
		Robolectric.buildActivity(UserDataActivity.class).setup().get().findViewById(R.id.quit).performClick();
		assertFalse(start().isFinishing());
	}

	@Test
	public void aWrongPasswordOrAnEmptyFieldSaysSoAndStays() {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		((EditText) login.get().findViewById(R.id.phone)).setText("13800000001");
		login.get().findViewById(R.id.login).performClick();
		// The empty-field check shows its toast on the main thread, so a short idle is enough.
		AppHost.idle(100);
		assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());

		((EditText) login.get().findViewById(R.id.password)).setText("000000");
		login.get().findViewById(R.id.login).performClick();
		// The refusal arrives asynchronously, so the test waits for the first toast to be replaced
		// before reading the new one.
		AppHost.waitFor("the refusal", () -> !"请输入手机号和密码".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.get().isFinishing());
		// 0 is the default passed in, so no user id was saved.
		assertEquals(Integer.valueOf(0), CacheManager.getPermanent("user_id", Integer.class, 0));
	}
}
