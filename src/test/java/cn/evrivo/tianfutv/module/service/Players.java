package cn.evrivo.tianfutv.module.service;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.evrivo.tianfutv.AppHost;

/**
 * The media players the app's services make.
 */
public final class Players {

	private static final List<MediaPlayer> PLAYERS = new ArrayList<>();

	private Players() {
	}

	/** Keeps the media players the app makes from now on. */
	public static void keep() {
		PLAYERS.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> PLAYERS.add(player));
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
}
