/*
 * Tests a track's comments reached from its album's comment list: the seeded comment opens the
 * track's comment screen, a like and an un-like persist across refreshes, a blank comment is
 * refused, and twenty new comments fill the first page of both the track's list and the album's.
 * SEED is a comment expected to exist already; its row is found by pulling pages until it appears,
 * and it serves as an anchor that new comments push down.
 */
package cn.evrivo.tianfutv.module.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.module.music.activity.AlbumDetailsActivity;
import cn.evrivo.tianfutv.module.music.activity.MusicCommentActivity;
import cn.evrivo.tianfutv.module.music.fragment.CommentFragment;

@RunWith(RobolectricTestRunner.class)
public class MusicCommentActivityTest {

	private static final String SEED = "孩子每天都要听才肯睡觉。";

	@Before
	public void setUp() {
		AppHost.setUp();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void aTracksCommentsAreLikedPostedAndListedInPagesOnItAndOnItsAlbum() {
		AlbumDetailsActivity album = Screens.album(AppHost.logIn("13800000005", "555555"), "安徒生童话");
		// Switches the album page to its comment list.
		AppHost.click(album.findViewById(R.id.comment_tv));
		ListView albumComments = Screens.comments(album);
		View albumSwipe = AppHost.inPage(album.getSupportFragmentManager(), CommentFragment.class, R.id.swipe_refresh);
		AppHost.waitForLoad(albumSwipe);
		// Tapping the seed comment opens the comment screen of the track it belongs to, track
		// 1301.
		AppHost.tap(albumComments, AppHost.pullUpTo(albumComments, SEED));
		MusicCommentActivity comments = (MusicCommentActivity) AppHost.next(album);
		assertEquals("1301", comments.getIntent().getStringExtra("document_id"));
		ListView list = (ListView) comments.findViewById(R.id.list_view);
		View swipe = comments.findViewById(R.id.swipe_refresh);
		AppHost.waitForLoad(swipe);
		assertEquals("安徒生童话", text(comments.getWindow().getDecorView(), R.id.title));
		assertEquals("安徒生童话 第1个故事", text(comments.getWindow().getDecorView(), R.id.content));

		// like, then un-like, each kept by the server
		int seed = AppHost.pullUpTo(list, SEED);
		// The loop adds 1, then 0: the first tap raises the count by one and the second brings it
		// back, each checked again after a top pull reloads the list.
		String likes = text(AppHost.shown(list, seed), R.id.num);
		for (int more : new int[]{1, 0}) {
			AppHost.click(AppHost.shown(list, seed).findViewById(R.id.up));
			String now = "" + (Integer.parseInt(likes) + more);
			AppHost.waitFor("the like", () -> now.equals(text(AppHost.shown(list, seed), R.id.num)));
			AppHost.pull(swipe, SwipyRefreshLayoutDirection.TOP);
			assertEquals(now, text(AppHost.shown(list, AppHost.pullUpTo(list, SEED)), R.id.num));
		}

		EditText edit = (EditText) comments.findViewById(R.id.edit_text);
		// A blank comment must send nothing and show no new dialog, so the latest dialog stays the
		// same object.
		Dialog before = ShadowDialog.getLatestDialog();
		edit.setText("   ");
		AppHost.click(comments.findViewById(R.id.send));
		AppHost.idle(300);
		assertSame(before, ShadowDialog.getLatestDialog());

		// twenty new ones fill the first page of both lists, newest first
		String stamp = "#" + System.nanoTime();
		for (int i = 1; i <= 20; i++) {
			edit.setText("第" + i + "条" + stamp);
			AppHost.click(comments.findViewById(R.id.send));
			// The box clears after each post succeeds, so each comment is sent only after the last
			// one went through.
			AppHost.waitFor("the comment", () -> edit.getText().length() == 0);
		}
		AppHost.waitForLoad(swipe);
		assertEquals(20, list.getCount());
		assertEquals(0, AppHost.row(list, "第20条" + stamp));
		// Twenty new comments fill the first page, with the newest at row 0, so the seed is pushed
		// to row 20 or later.
		assertTrue(AppHost.pullUpTo(list, SEED) >= 20);

		// The album's comment list shows the same new first page after a top pull.
		AppHost.pull(albumSwipe, SwipyRefreshLayoutDirection.TOP);
		assertEquals(20, albumComments.getCount());
		assertEquals(0, AppHost.row(albumComments, "第20条" + stamp));
		assertTrue(AppHost.pullUpTo(albumComments, SEED) >= 20);
	}
}
