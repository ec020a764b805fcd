/*
 * Tests the player screen: ad-wrapped playback, pause, seek, next and previous, the play modes,
 * the sleep timer, the mobile-data setting and downloads. setUp also calls Players.keep, and tests
 * read the current media through Players.playing, step past ads with Players.complete and check
 * state through Players.player. After each control that goes through a service,
 * AppHost.runServices is called so the service work happens before any assertion; in the timer
 * test its returned list names the services it ran.
 */
package cn.evrivo.tianfutv.module.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.database.OrmLiteDBHelper;
import cn.evrivo.tianfutv.module.download.bean.AudioEntity;
import cn.evrivo.tianfutv.module.music.activity.AlbumDetailsActivity;
import cn.evrivo.tianfutv.module.music.activity.MusicActivity;
import cn.evrivo.tianfutv.module.music.fragment.VideoListFragment;
import cn.evrivo.tianfutv.module.self.activity.QuitMusicActivity;
import cn.evrivo.tianfutv.module.self.fragment.HistoryListenFragment;
import cn.evrivo.tianfutv.module.service.MusicService;
import cn.evrivo.tianfutv.module.service.Players;
import cn.evrivo.tianfutv.module.service.QuitMusicService;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

	@Before
	public void setUp() {
		AppHost.setUp();
		Players.keep();
	}


	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}


	/**
	 * Finds the titled row, builds its view and returns the play count text shown on it.
	 */
	private static String plays(ListView tracks, String title) {
		return ((TextView) tracks.getAdapter().getView(AppHost.row(tracks, title), null, tracks).findViewById(R.id.play_num)).getText().toString();
	}

	@Test
	public void aTappedTrackPlaysBetweenItsAdsAndIsCountedAndKeptInTheHistory() {
		FragmentActivity home = (FragmentActivity) AppHost.logIn("13800000005", "555555");
		AlbumDetailsActivity album = Screens.album(home, "聊斋志异");
		ListView tracks = Screens.tracks(album);
		// The count is taken before playing so the increase can be checked at the end.
		int before = Integer.parseInt(plays(tracks, "聊斋志异 第2篇"));
		MusicActivity player = Screens.play(album, "聊斋志异 第2篇");
		// Playback starts with the ad before the track; completing it moves on to the track's own
		// audio.
		assertEquals("ad/prev", Players.playing());
		Players.complete();
		assertEquals("audio/1502", Players.playing());
		// Idling two seconds advances the simulated playback, so the clock shows 00:02 of a 01:00
		// track.
		AppHost.idle(2000);
		AppHost.waitFor("the progress", () -> "00:02".equals(text(player, R.id.current_time)));
		assertEquals("01:00", text(player, R.id.total_time));
		assertEquals("聊斋志异", text(player, R.id.play_title));
		assertEquals("聊斋志异 第2篇", text(player, R.id.play_content));
		assertEquals(R.mipmap.play_zanting_4, Screens.icon(player, R.id.start_stop));

		// Each start/stop tap goes through the music service, hence runServices before reading the
		// player state.
		AppHost.click(player.findViewById(R.id.start_stop));
		AppHost.runServices();
		assertEquals(ShadowMediaPlayer.State.PAUSED, Players.player().getState());
		AppHost.click(player.findViewById(R.id.start_stop));
		AppHost.runServices();
		assertEquals(ShadowMediaPlayer.State.STARTED, Players.player().getState());
		SeekBar seek = (SeekBar) player.findViewById(R.id.seek_bar);
		// The listener is called directly with fromUser set; progress 50 lands on 00:30 of the
		// 01:00 track, half way.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 50, true);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		AppHost.runServices();
		AppHost.waitFor("the seek", () -> "00:30".equals(text(player, R.id.current_time)));

		AppHost.click(player.findViewById(R.id.play_next));
		AppHost.runServices();
		// Moving to the next track plays the ad before it again.
		assertEquals("ad/prev", Players.playing());
		AppHost.waitFor("the next track", () -> "聊斋志异 第3篇".equals(text(player, R.id.play_content)));
		AppHost.click(player.findViewById(R.id.play_prev));
		AppHost.runServices();
		AppHost.waitFor("the track before", () -> "聊斋志异 第2篇".equals(text(player, R.id.play_content)));

		// Four icons but three distinct ones: three taps cycle the modes back to the first, and
		// the fourth tap's result is not checked.
		int[] modes = {R.mipmap.play_xunhuan, R.mipmap.play_shunxu, R.mipmap.play_suiji, R.mipmap.play_xunhuan};
		for (int i = 0; i < modes.length; i++) {
			assertEquals(modes[i], Screens.icon(player, R.id.play_mode_iv));
			AppHost.click(player.findViewById(R.id.play_mode_v));
		}

		AppHost.click(player.findViewById(R.id.comment));
		// The comment screen gets the track's document_id and the details screen the album's
		// special_id.
		assertEquals("1502", shadowOf(player).getNextStartedActivity().getStringExtra("document_id"));
		AppHost.click(player.findViewById(R.id.details));
		assertEquals("15", shadowOf(player).getNextStartedActivity().getStringExtra("special_id"));
		// The album's play button reopens the player on the track already playing rather than
		// starting the list over.
		AppHost.click(album.findViewById(R.id.play));
		MusicActivity again = (MusicActivity) AppHost.next(album);
		AppHost.waitFor("the player again", () -> "聊斋志异 第2篇".equals(text(again, R.id.play_content)));

		AppHost.pull(AppHost.inPage(album.getSupportFragmentManager(), VideoListFragment.class, R.id.swipe_refresh), SwipyRefreshLayoutDirection.TOP);
		// After a top pull refreshes the list, the track's play count has risen by exactly one.
		assertEquals("" + (before + 1), plays(tracks, "聊斋志异 第2篇"));
		AppHost.click(home.findViewById(R.id.self_ll));
		ListView history = AppHost.inPage(home.getSupportFragmentManager(), HistoryListenFragment.class, R.id.list_view);
		AppHost.waitFor("the history", () -> history.getAdapter().getCount() > 0);
		// The history tab lists the latest track first.
		assertEquals(0, AppHost.row(history, "聊斋志异 第2篇"));
	}

	/** Opens the album from its home tile and plays the track, past the ad before it. */
	private static MusicActivity listenTo(Activity home, String album, String track) {
		MusicActivity player = Screens.play(Screens.album(home, album), track);
		// Completing the ad moves playback on to the track itself.
		Players.complete();
		AppHost.waitFor("the track", () -> track.equals(text(player, R.id.play_content)));
		return player;
	}

	@Test
	public void theSleepTimerCountsDownAndAtZeroStopsThePlayersAndItself() {
		MusicActivity player = listenTo(AppHost.logIn("13800000005", "555555"), "聊斋志异", "聊斋志异 第1篇");
		AppHost.click(player.findViewById(R.id.time_out));
		QuitMusicActivity timer = (QuitMusicActivity) AppHost.next(player);
		// Each pair holds a timer button and the background it shows once selected.
		int[][] options = {{R.id.time_15, R.mipmap.time_15_sel}, {R.id.time_30, R.mipmap.time_30_sel},
				{R.id.time_45, R.mipmap.time_45_sel}, {R.id.time_60, R.mipmap.time_60_sel}};
		for (int i = 0; i < options.length; i++) {
			AppHost.click(timer.findViewById(options[i][0]));
			AppHost.runServices();
			// For i = 0 the timer shows -15:00, and one second later -14:59; each later button
			// adds 15 minutes.
			String left = String.format("-%02d:00", (i + 1) * 15);
			AppHost.waitFor("the count down from " + left, () -> left.equals(text(timer, R.id.time)));
			AppHost.idle(1000);
			assertEquals(String.format("-%02d:59", (i + 1) * 15 - 1), text(timer, R.id.time));
			assertEquals(options[i][1], shadowOf(timer.findViewById(options[i][0]).getBackground()).getCreatedFromResId());
		}
		// Cancelling stops the timer service and hides the countdown, while the music keeps
		// playing.
		AppHost.click(timer.findViewById(R.id.cancel));
		AppHost.runServices();
		assertFalse(AppHost.running(QuitMusicService.class));
		assertEquals(View.INVISIBLE, timer.findViewById(R.id.time).getVisibility());
		assertEquals(ShadowMediaPlayer.State.STARTED, Players.player().getState());

		// a timer stopped from outside counts no further
		AppHost.click(timer.findViewById(R.id.time_15));
		AppHost.runServices();
		// Stopping the timer service from outside must also stop its countdown.
		RuntimeEnvironment.getApplication().stopService(new Intent(timer, QuitMusicService.class));
		AppHost.runServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
		// Sixteen minutes, past the 15-minute mark, pass with no service work, and music is still
		// running.
		assertEquals(List.of(), AppHost.runServices());
		assertTrue(AppHost.running(MusicService.class));

		AppHost.click(timer.findViewById(R.id.time_15));
		AppHost.runServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
		// A timer left to run out stops the music service, the live audio service and then itself,
		// in that order.
		assertEquals(List.of("MusicService", "LiveAudioService", "QuitMusicService"), AppHost.runServices());
		assertFalse(AppHost.running(MusicService.class));
		assertFalse(AppHost.running(QuitMusicService.class));
		assertEquals(View.INVISIBLE, timer.findViewById(R.id.time).getVisibility());
		// The 15-minute button falls back to its unselected background.
		assertEquals(R.mipmap.time_15_nar, shadowOf(timer.findViewById(R.id.time_15).getBackground()).getCreatedFromResId());
	}

	@Test
	public void turningMobilePlayingOffOnMobileDataStopsThePlayer() {
		FragmentActivity home = (FragmentActivity) AppHost.logIn("13800000005", "555555");
		listenTo(home, "聊斋志异", "聊斋志异 第1篇");
		AppHost.click(home.findViewById(R.id.self_ll));
		AppHost.click(home.findViewById(R.id.setting));
		Activity settings = AppHost.next(home);
		AppHost.click(settings.findViewById(R.id.list_1));
		// Turning the setting off must end the player rather than only pause it.
		AppHost.waitFor("the stop", () -> Players.player().getState() == ShadowMediaPlayer.State.END);
	}

	@Test
	public void theDownloadButtonsOfThePlayerAndOfALaterPageQueueTheTracksAudio() {
		Activity home = AppHost.logIn("13800000005", "555555");
		MusicActivity player = listenTo(home, "聊斋志异", "聊斋志异 第3篇");
		AppHost.click(player.findViewById(R.id.download));
		AppHost.waitFor("the queue", () -> "已加入下载列表".equals(ShadowToast.getTextOfLatestToast()));
		// Resetting the toast lets the second wait see only the second download's toast.
		ShadowToast.reset();

		AlbumDetailsActivity album = Screens.album(home, "三国演义");
		ListView tracks = Screens.tracks(album);
		// pullUpTo loads pages until the title appears; a row of 20 or more proves it came from a
		// later page.
		int row = AppHost.pullUpTo(tracks, "三国演义 第1回");
		assertTrue(row >= 20);
		// shown returns the row's on-screen view, so that row's own download button is the one
		// tapped.
		AppHost.click(AppHost.shown(tracks, row).findViewById(R.id.down));
		AppHost.waitFor("the queue", () -> "已加入下载列表".equals(ShadowToast.getTextOfLatestToast()));

		RuntimeExceptionDao<AudioEntity, Integer> audio = OrmLiteDBHelper.getInstance(RuntimeEnvironment.getApplication()).getAudioDao();
		// Waits until exactly two audio rows carry the download state value queried here.
		AppHost.waitFor("both downloads", () -> audio.queryForEq("ex_download_state", -3).size() == 2);
		// Each entry is track id, track title and album title; the id is both the primary key and
		// the audio file's name.
		String[][] expected = {{"1503", "聊斋志异 第3篇", "聊斋志异"}, {"1101", "三国演义 第1回", "三国演义"}};
		for (String[] e : expected) {
			AudioEntity track = audio.queryForId(Integer.parseInt(e[0]));
			assertEquals("http://media.radio.example/audio/" + e[0] + ".wav", track.getAudio());
			assertEquals(e[1], track.getTitle());
			assertEquals(e[2], track.getSpecial_title());
			// The audio file must exist at the downloader's default save path for its address.
			assertTrue(new File(FileDownloadUtils.getDefaultSaveFilePath(track.getAudio())).isFile());
		}
	}
}
