package cn.evrivo.tianfutv.module.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.evrivo.tianfutv.AppHost;

/**
 * The services the app starts and stops, run as the system would (Robolectric only records those
 * intents), and the media players they make.
 */
public final class Players {

	private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();
	private static final List<MediaPlayer> PLAYERS = new ArrayList<>();
	private static int startId;

	private Players() {
	}

	/** Keeps the media players the app makes from now on. */
	public static void keep() {
		PLAYERS.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> PLAYERS.add(player));
	}

	/**
	 * Starts and stops the services the app asked for since the last call; returns the names of
	 * those it asked to stop.
	 */
	public static List<String> services() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		RUNNING.values().removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
		for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
			ServiceController<? extends Service> service = RUNNING.get(intent.getComponent().getClassName());
			if (service == null) {
				service = Robolectric.buildService(serviceClass(intent), intent).create();
				RUNNING.put(intent.getComponent().getClassName(), service);
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
		List<String> stopped = new ArrayList<>();
		for (Intent intent = app.getNextStoppedService(); intent != null; intent = app.getNextStoppedService()) {
			stopped.add(intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
			ServiceController<? extends Service> service = RUNNING.remove(intent.getComponent().getClassName());
			if (service != null) {
				service.destroy();
			}
		}
		return stopped;
	}

	/** Whether a service of this class runs. */
	public static boolean running(Class<? extends Service> type) {
		return RUNNING.containsKey(type.getName());
	}

	/** Stops every service still running, as the system does when the process ends. */
	public static void stopAll() {
		for (ServiceController<? extends Service> service : RUNNING.values()) {
			service.destroy();
		}
		RUNNING.clear();
	}

	/** The media player made last. */
	public static ShadowMediaPlayer player() {
		return shadowOf(PLAYERS.get(PLAYERS.size() - 1));
	}

	/** What the last media player was given, as "ad/prev" or "audio/1401". */
	public static String playing() {
		String url = ReflectionHelpers.getField(player().getDataSource(), "dataSource");
		return url.replaceAll(".*/(\\w+)/(\\w+)\\.wav$", "$1/$2");
	}

	/** Lets the playing audio end and the next one start. */
	public static void complete() {
		AppHost.waitFor("the audio to start", () -> player().getState() == ShadowMediaPlayer.State.STARTED);
		player().invokeCompletionListener();
		AppHost.idle(100);
	}

	private static Class<? extends Service> serviceClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
