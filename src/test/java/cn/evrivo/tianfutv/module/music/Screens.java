package cn.evrivo.tianfutv.module.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.module.music.activity.AlbumDetailsActivity;
import cn.evrivo.tianfutv.module.music.activity.MusicActivity;
import cn.evrivo.tianfutv.module.music.fragment.CommentFragment;
import cn.evrivo.tianfutv.module.music.fragment.VideoListFragment;

/**
 * What the music tests do as a user: open an album from its home tile, find its two lists, play
 * a track.
 */
final class Screens {

	private Screens() {
	}

	/** Taps the home screen's tile that shows this album title and opens the album page. */
	static AlbumDetailsActivity album(Activity home, String title) {
		ListView list = home.findViewById(R.id.list_view);
		AppHost.waitFor("the home screen", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// row 0 is the banner, which the home screen binds once
		int[][] tiles = {{R.id.content_1, R.id.content_1_tv}, {R.id.content_2, R.id.content_2_tv}, {R.id.content_3, R.id.content_3_tv}};
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int[] tile : tiles) {
				if (title.contentEquals(((TextView) row.findViewById(tile[1])).getText())) {
					AppHost.click(row.findViewById(tile[0]));
				}
			}
		}
		AlbumDetailsActivity album = (AlbumDetailsActivity) AppHost.next(home);
		AppHost.waitFor("the tracks", () -> tracks(album) != null && tracks(album).getCount() > 0);
		AppHost.waitForLoad(AppHost.inPage(album.getSupportFragmentManager(), VideoListFragment.class, R.id.swipe_refresh));
		return album;
	}

	/** The picture an ImageView of the screen shows, as its resource id. */
	static int icon(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static ListView tracks(AlbumDetailsActivity album) {
		return AppHost.inPage(album.getSupportFragmentManager(), VideoListFragment.class, R.id.list_view);
	}

	static ListView comments(AlbumDetailsActivity album) {
		return AppHost.inPage(album.getSupportFragmentManager(), CommentFragment.class, R.id.list_view);
	}

	/** Taps the track's row and opens the player it starts, with the service it asks to play. */
	static MusicActivity play(AlbumDetailsActivity album, String track) {
		AppHost.tap(tracks(album), AppHost.row(tracks(album), track));
		AppHost.waitFor("the player", () -> shadowOf(album).peekNextStartedActivity() != null);
		MusicActivity player = (MusicActivity) AppHost.next(album);
		AppHost.runServices();
		return player;
	}

}
