/*
 * Tests the album details screen after a login: the header fragments, the track list with its
 * paging and its order toggle, the collect star shared with the player, and sharing. Tracks and
 * header text are read through AppHost.inPage on each fragment's view. Sharing is checked by
 * tapping a platform in the latest popup, waiting for the success toast and then reading, by
 * reflection, the media object that the social share service last stored. star and the player's
 * icon read the resource a drawable was created from, so collect state is compared by resource id.
 */
package cn.evrivo.tianfutv.module.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.module.music.activity.AlbumDetailsActivity;
import cn.evrivo.tianfutv.module.music.activity.MusicActivity;
import cn.evrivo.tianfutv.module.music.fragment.TopLeftFragment;
import cn.evrivo.tianfutv.module.music.fragment.TopRightFragment;
import cn.evrivo.tianfutv.module.music.fragment.VideoListFragment;

@RunWith(RobolectricTestRunner.class)
public class AlbumDetailsActivityTest {

	@Before
	public void setUp() {
		AppHost.setUp();
	}


	@Test
	public void theAlbumShowsItsHeaderAndItsTracksInPagesInEitherOrder() {
		AlbumDetailsActivity album = Screens.album(AppHost.logIn("13800000005", "555555"), "三国演义");
		assertEquals("三国演义", text(album, TopLeftFragment.class, R.id.title));
		assertTrue(text(album, TopRightFragment.class, R.id.content).startsWith("专辑介绍：\n"));
		assertEquals("主播：王一鸣", text(album, TopRightFragment.class, R.id.user));
		// The header counts all 26 tracks, while the first page loads only 20.
		assertEquals("节目(26)", ((TextView) album.findViewById(R.id.list_tv)).getText().toString());

		// 正序 names what a tap gives: the list opens newest first
		ListView tracks = Screens.tracks(album);
		assertEquals("正序", text(album, VideoListFragment.class, R.id.desc_tv));
		assertEquals(20, tracks.getCount());
		assertEquals("三国演义 第26回", title(tracks, 0));
		View swipe = AppHost.inPage(album.getSupportFragmentManager(), VideoListFragment.class, R.id.swipe_refresh);
		// Pulling up from the bottom loads the next page: 20 + 6 = 26 rows, and the oldest track
		// lands at index 25.
		AppHost.pull(swipe, SwipyRefreshLayoutDirection.BOTTOM);
		assertEquals(26, tracks.getCount());
		assertEquals("三国演义 第1回", title(tracks, 25));

		// Tapping the order control flips the order and reloads from the first page, so the count
		// drops back to 20 and the oldest track is now first.
		AppHost.click(AppHost.inPage(album.getSupportFragmentManager(), VideoListFragment.class, R.id.desc_rl));
		AppHost.waitForLoad(swipe);
		assertEquals("倒序", text(album, VideoListFragment.class, R.id.desc_tv));
		assertEquals(20, tracks.getCount());
		assertEquals("三国演义 第1回", title(tracks, 0));
		// After the second page loads, the newest track is last, at index 25.
		AppHost.pull(swipe, SwipyRefreshLayoutDirection.BOTTOM);
		assertEquals("三国演义 第26回", title(tracks, 25));
	}

	@Test
	public void collectingFromTheAlbumPageAndUncollectingFromThePlayerIsKept() {
		Activity home = AppHost.logIn("13800000005", "555555");
		AlbumDetailsActivity album = Screens.album(home, "西游记");
		// A not yet collected album shows this star resource.
		assertEquals(R.mipmap.play_shoucang_nal, star(album));
		AppHost.click(AppHost.inPage(album.getSupportFragmentManager(), TopLeftFragment.class, R.id.save));
		AppHost.waitFor("the collection", () -> star(album) == R.mipmap.play_shoucang_sel);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// A newly opened album page also shows the star, so the collection was stored and not only
		// drawn on the tapped view.
		assertEquals(R.mipmap.play_shoucang_sel, star(Screens.album(home, "西游记")));

		MusicActivity player = Screens.play(album, "西游记 第23回");
		// The player uses its own star resources, and it reflects the album's collected state on
		// opening.
		AppHost.waitFor("the player's star", () -> Screens.icon(player, R.id.collect_iv) == R.mipmap.plays_shoucang_sel);
		AppHost.click(player.findViewById(R.id.collect));
		AppHost.waitFor("the un-collection", () -> Screens.icon(player, R.id.collect_iv) == R.mipmap.play_shoucang);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		// Un-collecting from the player is seen by an album page opened afterwards.
		assertEquals(R.mipmap.play_shoucang_nal, star(Screens.album(home, "西游记")));
	}

	@Test
	public void sharingTheAlbumOrATrackHandsItOnAndShowsTheResult() {
		Activity home = AppHost.logIn("13800000005", "555555");
		AlbumDetailsActivity album = Screens.album(home, "西游记");
		AppHost.click(AppHost.inPage(album.getSupportFragmentManager(), TopLeftFragment.class, R.id.share));
		share(R.id.weixinhaoyou);
		// The album shares as WeiXin content whose title, text, image and target address all come
		// from the album.
		Object media = shared();
		assertTrue(media instanceof WeiXinShareContent);
		assertEquals("西游记", field(media, "mTitle"));
		assertEquals("刘晓燕", field(media, "mShareContent"));
		assertEquals("http://media.radio.example/img/album12.png", field(field(media, "mShareImage"), "mUrl"));
		assertEquals("http://api.service.example/share/v2/index.php?special_id=12", field(media, "mTargetUrl"));

		MusicActivity player = Screens.play(album, "西游记 第22回");
		AppHost.waitFor("the track", () -> "西游记 第22回".equals(((TextView) player.findViewById(R.id.play_content)).getText().toString()));
		AppHost.click(player.findViewById(R.id.share));
		share(R.id.weibo);
		media = shared();
		// A single track shares as UMusic: album title and image, the track title as author, and
		// its audio address as both music and target.
		assertTrue(media instanceof UMusic);
		assertEquals("西游记", field(media, "mTitle"));
		assertEquals("西游记 第22回", field(media, "mAuthor"));
		assertEquals("http://media.radio.example/img/album12.png", field(media, "mThumb"));
		assertEquals("http://media.radio.example/audio/1222.wav", field(media, "mMusicUrl"));
		assertEquals("http://media.radio.example/audio/1222.wav", field(media, "mTargetUrl"));
	}

	@Test
	public void aRecreatedAlbumPageStillSharesTheAlbum() {
		Activity home = AppHost.logIn("13800000005", "555555");
		// Building a new controller from the opened page's intent lets recreate be tested on the
		// same album.
		ActivityController<AlbumDetailsActivity> page =
				Robolectric.buildActivity(AlbumDetailsActivity.class, Screens.album(home, "西游记").getIntent()).setup();
		page.recreate();
		AlbumDetailsActivity album = page.get();
		// Waiting for tracks ensures the recreated page has finished loading before sharing.
		AppHost.waitFor("the tracks", () -> Screens.tracks(album).getCount() > 0);
		AppHost.click(AppHost.inPage(album.getSupportFragmentManager(), TopLeftFragment.class, R.id.share));
		share(R.id.weixinhaoyou);
		// The recreated page still shares the target address carrying the album's special_id.
		assertEquals("http://api.service.example/share/v2/index.php?special_id=12", field(shared(), "mTargetUrl"));
	}

	/** Taps a platform in the share popup that shows and waits for the stand-in's answer. */
	private static void share(int platform) {
		// The popup comes from the application shadow's latest window, so it must be the one the
		// share tap just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Resetting the toast record means the wait below can only succeed on this share's own
		// success toast.
		ShadowToast.reset();
		AppHost.click(popup.getContentView().findViewById(platform));
		AppHost.waitFor("the share", () -> "分享成功.".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** What the share stand-in was handed last. */
	private static Object shared() {
		// mShareMedia is a private field of the share service, read through Robolectric's
		// reflection helper.
		return field(UMServiceFactory.getUMSocialService("com.umeng.share"), "mShareMedia");
	}

	/**
	 * The result is cast to whatever type the caller expects, so a field of another type fails
	 * with a ClassCastException at the call.
	 */
	private static <T> T field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	/**
	 * Returns the resource id the save icon's drawable was created from, which tells the collected
	 * and uncollected stars apart.
	 */
	private static int star(AlbumDetailsActivity album) {
		ImageView save = AppHost.inPage(album.getSupportFragmentManager(), TopLeftFragment.class, R.id.save);
		return shadowOf(save.getDrawable()).getCreatedFromResId();
	}


	/**
	 * Builds the row through the adapter with no recycled view, so rows that aren't on screen can
	 * be read too.
	 */
	private static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
	}

	private static String text(AlbumDetailsActivity album, Class<? extends Fragment> page, int id) {
		return ((TextView) AppHost.inPage(album.getSupportFragmentManager(), page, id)).getText().toString();
	}
}
