/*
 * Drives one track switch end to end: it opens album 14's page from an intent, taps its first
 * track, and builds the player activity and MusicService from the intents that tap queued. It then
 * opens the playlist from the player and taps its second row. Each getNextStarted call takes one
 * queued intent off the queue, so the service is built from the first tap's intent before the
 * playlist tap queues the next one. The same ServiceController then receives that second intent.
 */
package cn.evrivo.tianfutv.module.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.module.music.activity.AlbumDetailsActivity;
import cn.evrivo.tianfutv.module.music.activity.MusicActivity;
import cn.evrivo.tianfutv.module.music.activity.PlaylistActivity;
import cn.evrivo.tianfutv.module.music.fragment.VideoListFragment;
import cn.evrivo.tianfutv.module.service.MusicService;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {

	@Before
	public void setUp() {
		AppHost.setUp();
	}

	@Test
	public void theTappedTrackPlaysAndIsMarked() {
		Intent albumIntent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailsActivity.class).putExtra("special_id", "14");
		AlbumDetailsActivity album = Robolectric.buildActivity(AlbumDetailsActivity.class, albumIntent).setup().get();
		// tracks() is null until the list fragment has a view, hence the null check before the
		// count. Five is the number of tracks this album is expected to hold, and the playlist is
		// asserted to hold the same five.
		AppHost.waitFor("the tracks", () -> tracks(album) != null && tracks(album).getCount() == 5);
		tracks(album).performItemClick(null, 0, 0);
		// peek leaves the intent queued, so the next line can still take it with
		// getNextStartedActivity.
		AppHost.waitFor("the player", () -> shadowOf(album).peekNextStartedActivity() != null);
		MusicActivity music = Robolectric.buildActivity(MusicActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
		ServiceController<MusicService> service = Robolectric.buildService(MusicService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);

		music.findViewById(R.id.music_list).performClick();
		PlaylistActivity playlist = Robolectric.buildActivity(PlaylistActivity.class, shadowOf(music).getNextStartedActivity()).setup().get();
		ListView list = (ListView) playlist.findViewById(R.id.list_view);
		assertEquals(5, list.getCount());
		list.performItemClick(null, 1, 1);
		// withIntent replaces the controller's intent, and startCommand with start id 2 hands it
		// to the instance already running, as a second startService call would.
		service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);

		// getView with a null convertView inflates a fresh row bound to the adapter's current
		// data, so the title read here matches the tapped row.
		String tapped = ((TextView) row(list, 1, R.id.title)).getText().toString();
		AppHost.waitFor("the tapped track", () -> tapped.equals(((TextView) music.findViewById(R.id.play_content)).getText().toString()));
		assertEquals("水浒传 第2回", tapped);
		// The mark is read from a newly built row on each check, so it follows adapter changes.
		// Row 1 should end on voice_zant while row 0 shows voice_bof.
		AppHost.waitFor("its mark", () -> shadowOf(((ImageView) row(list, 1, R.id.play_status)).getDrawable()).getCreatedFromResId() == R.mipmap.voice_zant);
		assertEquals(R.mipmap.voice_bof, shadowOf(((ImageView) row(list, 0, R.id.play_status)).getDrawable()).getCreatedFromResId());
		service.destroy();
	}

	private static ListView tracks(AlbumDetailsActivity album) {
		return AppHost.inPage(album.getSupportFragmentManager(), VideoListFragment.class, R.id.list_view);
	}

	private static <V extends android.view.View> V row(ListView list, int position, int id) {
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}
}
