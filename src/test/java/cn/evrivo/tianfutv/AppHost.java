package cn.evrivo.tianfutv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.mainpage.activity.MainPageActivity;

/**
 * The host's part that Robolectric leaves out, for the start and the tests: media info for the
 * URLs MediaPlayer is given, the binding to FileDownloader's service, and idling the main looper
 * (advancing its clock) while replies arrive on worker threads.
 */
public final class AppHost {

	private AppHost() {
	}

	/**
	 * Call before the app's first screen opens.
	 */
	public static void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 50));
		Application app = RuntimeEnvironment.getApplication();
		FileDownloadService.SeparateProcessService service =
				Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, FileDownloadService.SeparateProcessService.class),
				service.onBind(new Intent(app, FileDownloadService.SeparateProcessService.class)));
	}

	/**
	 * Logs a seed user in through LoginActivity, as the app does after a logout, and returns to the
	 * home screen that the login opens; the login is then kept in the settings store.
	 */
	public static Activity logIn(String phone, String password) {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		((EditText) login.get().findViewById(R.id.phone)).setText(phone);
		((EditText) login.get().findViewById(R.id.password)).setText(password);
		login.get().findViewById(R.id.login).performClick();
		waitFor("the login", () -> login.get().isFinishing());
		Intent home = shadowOf(login.get()).getNextStartedActivity();
		login.pause().stop().destroy();
		return Robolectric.buildActivity(MainPageActivity.class, home).setup().get();
	}

	/**
	 * The view with this id in the fragment of this class, looked for through the screen's
	 * fragments and theirs (the pages of a pager use the same ids); null while it has no view.
	 */
	public static <V extends View> V inPage(FragmentManager fragments, Class<? extends Fragment> page, int id) {
		// the support library's list is null while empty, and may hold nulls
		List<Fragment> list = fragments.getFragments();
		for (Fragment f : list != null ? list : new ArrayList<Fragment>()) {
			if (f != null && f.getView() != null) {
				V v = page.isInstance(f) ? f.getView().<V>findViewById(id) : inPage(f.getChildFragmentManager(), page, id);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * Idles the main looper in steps of 100 ms of its clock until the condition holds, for up to
	 * 20 seconds of real time.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idle(100);
		}
	}

	/**
	 * Lets ms pass, on the main looper's clock and in real time.
	 */
	public static void idle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
