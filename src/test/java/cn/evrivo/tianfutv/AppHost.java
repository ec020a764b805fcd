package cn.evrivo.tianfutv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.mainpage.activity.MainPageActivity;

/**
 * The host's part that Robolectric leaves out, for the start and the tests: media info for the
 * URLs MediaPlayer is given, the binding to FileDownloader's service, Fresco's set-up for this host,
 * free space on the storage, running the app's own services, and idling the main looper (advancing
 * its clock) while replies arrive on worker threads; and what the tests do as a user: tap, pull a
 * list down or up, find a row by its text, open the screen a tap started.
 */
public final class AppHost {

	/** The services running, by class name. */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	private AppHost() {
	}

	/**
	 * Call before the app's first screen opens.
	 */
	public static void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 50));
		// Robolectric's storage has no free space: the app and FileDownloader check it.
		ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000);
		Application app = RuntimeEnvironment.getApplication();
		FileDownloadService.SeparateProcessService service =
				Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, FileDownloadService.SeparateProcessService.class),
				service.onBind(new Intent(app, FileDownloadService.SeparateProcessService.class)));
		// the services a test left running stop, as they would with its process
		for (ServiceController<? extends Service> running : services.values()) {
			running.destroy();
		}
		services.clear();
		// Fresco's native memory and the decoder's reuse of bitmaps (inBitmap, which the host's
		// graphics ignore) fail here: Java memory and a plain decoder stand in for them
		Fresco.shutDown();
		Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.setImageDecoder((image, length, quality, options) -> new CloseableStaticBitmap(
						BitmapFactory.decodeStream(image.getInputStream()), SimpleBitmapReleaser.getInstance(), quality, 0))
				.build(), null, false);
		// EventBus's main-thread poster stays stuck when the looper of the test before dropped its
		// message, and its subscribers are that test's screens: each test has its own bus
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		// ButterKnife ignores clicks until the view's post after the last one has run, in a static
		// flag that outlives the main looper of a test that ended right after a click
		ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
	}

	/**
	 * Runs what the app asked of its own services since the last call, as the system does, until
	 * nothing more is asked: a service that stopped itself ends, then the stops (they destroy a
	 * running service), then each start, given to the one instance of its service, which the first
	 * start creates; FileDownloader's service is left to the instance that setUp binds. Returns the
	 * names of the services asked to stop.
	 */
	public static List<String> runServices() {
		Application app = RuntimeEnvironment.getApplication();
		List<String> stopped = new ArrayList<>();
		boolean asked = true;
		while (asked) {
			asked = false;
			services.values().removeIf(running -> shadowOf(running.get()).isStoppedBySelf() && running.destroy() != null);
			for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; asked = true) {
				stopped.add(stop.getComponent().getClassName().replaceAll(".*\\.", ""));
				ServiceController<? extends Service> running = services.remove(stop.getComponent().getClassName());
				if (running != null) {
					running.destroy();
				}
			}
			for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; asked = true) {
				String name = start.getComponent().getClassName();
				if (name.startsWith(FileDownloadService.class.getName())) {
					continue;
				}
				if (!services.containsKey(name)) {
					try {
						services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create());
					} catch (ClassNotFoundException e) {
						throw new AssertionError(e);
					}
				}
				services.get(name).withIntent(start).startCommand(0, 0);
			}
		}
		return stopped;
	}

	/** Whether a service of this class runs. */
	public static boolean running(Class<? extends Service> type) {
		return services.containsKey(type.getName());
	}

	/**
	 * Starts the app as its launcher does (the login screen, for a user not logged in), logs a seed
	 * user in and returns the home screen that the login opens; the login is then kept in the
	 * settings store.
	 */
	public static Activity logIn(String phone, String password) {
		return logIn(Robolectric.buildActivity(LoginActivity.class, launch()).setup(), phone, password);
	}

	/** The intent the launcher starts the app with. */
	public static Intent launch() {
		Application app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Logs a seed user in through this login screen and returns the home screen it opens. */
	public static Activity logIn(ActivityController<? extends Activity> login, String phone, String password) {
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
	 * Logs a seed user in, opens the Me tab and returns the home screen that holds it.
	 */
	public static FragmentActivity meTab(String phone, String password) {
		FragmentActivity home = (FragmentActivity) logIn(phone, password);
		home.findViewById(R.id.self_ll).performClick();
		idle(100);
		return home;
	}

	/**
	 * Taps the view and opens the screen it starts.
	 */
	public static <T extends Activity> ActivityController<T> tap(Activity on, int id, Class<T> screen) {
		on.findViewById(id).performClick();
		Intent next = shadowOf(on).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup();
	}

	/**
	 * Taps a tile (content_1..3) of the home screen's live column and returns the intent of the
	 * screen it starts, null if none.
	 */
	public static Intent tapLiveTile(Activity home, int tile) {
		ListView list = home.findViewById(R.id.list_view);
		waitFor("the home screen", () -> list.getAdapter() != null && list.getAdapter().getCount() > 4);
		// the columns follow the banner (row 0)
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (shadowOf(row).innerText().contains("直播电台")) {
				row.findViewById(tile).performClick();
				break;
			}
		}
		return shadowOf(home).getNextStartedActivity();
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

	/**
	 * Taps a view and lets the main looper run: ButterKnife's click listeners take no other click
	 * until a runnable they post has run.
	 */
	public static void click(View view) {
		view.performClick();
		idle(50);
	}

	/**
	 * Pulls the list down (TOP) or up (BOTTOM) and waits for the load. The pull's end is what
	 * SwipyRefreshLayout calls when its spinner has moved into place, which needs the frames that
	 * Robolectric does not draw; so the gesture's last step, its listener's call, is made here.
	 */
	public static void pull(View swipe, SwipyRefreshLayoutDirection direction) {
		SwipyRefreshLayout layout = (SwipyRefreshLayout) swipe;
		layout.setRefreshing(true);
		ReflectionHelpers.<SwipyRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh(direction);
		waitForLoad(layout);
	}

	public static void waitForLoad(View swipe) {
		waitFor("the list to load", () -> !((SwipyRefreshLayout) swipe).isRefreshing());
		idle(100);
	}

	/** The position of the first row that shows text, or -1. */
	public static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (shows(list.getAdapter().getView(i, null, list), text)) {
				return i;
			}
		}
		return -1;
	}

	/** Pulls the list up until a row shows text, as a user scrolls to it; returns its position. */
	public static int pullUpTo(ListView list, String text) {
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

	public static boolean shows(View view, String text) {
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
	public static View shown(ListView list, int position) {
		list.setSelection(position);
		idle(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps a row of the list. */
	public static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Opens the screen that the last tap in from started, as the system would. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
