/*
 * Drives the settings screen reached from the Me tab of a logged-in home screen, using AppHost
 * helpers to log in, tap views into new activities and let pending work and started services run.
 * settings() navigates there afresh each time, so a value read from its views must have come from
 * storage rather than from an older screen. icon() reads which drawable resource a view shows, and
 * the switch states are checked that way. The first test toggles two switches and then pauses a
 * live stream, while the second covers the cache label, the update check, cache clearing and the
 * timer screen.
 */
package cn.evrivo.tianfutv.module.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.core.utils.FileUtil;
import cn.evrivo.tianfutv.module.mainpage.activity.MainPageActivity;
import cn.evrivo.tianfutv.module.musiclive.activity.LiveAudioPlayerActivity;
import cn.evrivo.tianfutv.module.self.activity.QuitMusicActivity;
import cn.evrivo.tianfutv.module.self.activity.SettingActivity;

/**
 * The settings from the Me tab: the switches are kept and obeyed, the update check and the image
 * cache answer, the timer opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Runs before each test, so each test starts from the state AppHost.setUp prepares.
	 */
	@Before
	public void setUp() {
		AppHost.setUp();
	}

	/**
	 * The setting button sits on the Me tab, so that tab is clicked first. The idles let the tab
	 * switch and the new activity's setup run before the caller reads any views.
	 */
	private static Activity settings(Activity home) {
		home.findViewById(R.id.self_ll).performClick();
		AppHost.idle(100);
		Activity settings = AppHost.tap(home, R.id.setting, SettingActivity.class).get();
		AppHost.idle(100);
		return settings;
	}

	/**
	 * Returns the resource id that Robolectric's shadow recorded for the ImageView's drawable. The
	 * switch asserts compare it with huakuai_sel and huakuai_nal.
	 */
	private static int icon(Activity on, int id) {
		return shadowOf(((ImageView) on.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theSwitchesAreKeptAndTheStreamResumesAtTheNextStart() {
		Activity home = AppHost.logIn("13800000001", "123456");
		// The player is built from the intent that the home screen's second live tile would start.
		// The wait ends only once the start/stop button shows play_zanting_4.
		ActivityController<LiveAudioPlayerActivity> controller =
				Robolectric.buildActivity(LiveAudioPlayerActivity.class, AppHost.tapLiveTile(home, R.id.content_2)).setup();
		Activity player = controller.get();
		ImageView startStop = player.findViewById(R.id.start_stop);
		AppHost.runServices();
		AppHost.waitFor("the stream to play", () -> shadowOf(startStop.getDrawable()).getCreatedFromResId() == R.mipmap.play_zanting_4);

		Activity settings = settings(home);
		// The starting states are huakuai_sel, huakuai_sel and huakuai_nal. Clicking list_2 and
		// list_3 below should flip the second and third.
		assertEquals(R.mipmap.huakuai_sel, icon(settings, R.id.list_bt_1));
		assertEquals(R.mipmap.huakuai_sel, icon(settings, R.id.list_bt_2));
		assertEquals(R.mipmap.huakuai_nal, icon(settings, R.id.list_bt_3));
		settings.findViewById(R.id.list_2).performClick();
		AppHost.idle(100);
		settings.findViewById(R.id.list_3).performClick();
		AppHost.idle(100);
		// Leaving and reopening the screen proves the flipped states were stored, because the
		// asserts read a new SettingActivity.
		settings.findViewById(R.id.back).performClick();
		AppHost.idle(100);
		settings = settings(home);
		assertEquals(R.mipmap.huakuai_sel, icon(settings, R.id.list_bt_1));
		assertEquals(R.mipmap.huakuai_nal, icon(settings, R.id.list_bt_2));
		assertEquals(R.mipmap.huakuai_sel, icon(settings, R.id.list_bt_3));

		// the stream paused and its player left, the next start plays it again, marked as playing
		player.findViewById(R.id.start_stop).performClick();
		AppHost.runServices();
		AppHost.idle(100);
		player.findViewById(R.id.back).performClick();
		// Destroying the player after its back click, and running services afterwards, lets all
		// teardown finish before a new MainPageActivity is built as if the app were started again.
		controller.pause().stop().destroy();
		AppHost.runServices();
		Activity next = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		AppHost.runServices();
		// tapLiveTile builds a fresh intent on each poll. The wait ends once the tile no longer
		// adds auto_play, which is how the paused stream shows as marked playing.
		AppHost.waitFor("the stream marked as playing", () -> !AppHost.tapLiveTile(next, R.id.content_2).hasExtra("auto_play"));
	}

	@Test
	public void theUpdateCheckAndTheImageCacheAnswerAndTheTimerOpens() {
		Activity home = AppHost.logIn("13800000001", "123456");
		// The img disk cache must hold some bytes before settings opens. Otherwise the size label
		// could legitimately read 清除缓存（0.00M） and the assert below would fail.
		File cache = CommonUtils.getDiskCacheDir("img");
		AppHost.waitFor("the home screen's pictures", () -> FileUtil.getFileOrDirectorySize(cache.getAbsolutePath()) > 0);
		Activity settings = settings(home);
		TextView size = settings.findViewById(R.id.data);
		assertFalse("清除缓存（0.00M）".equals(size.getText().toString()));

		settings.findViewById(R.id.update).performClick();
		// The update check is answered by a toast, so the test waits on the latest toast text
		// rather than a view.
		AppHost.waitFor("the update check", () -> "没有更新".equals(ShadowToast.getTextOfLatestToast()));

		// One click must do three things: empty the img directory to 0 bytes, reset the label to
		// the 0.00M text and show the success toast.
		settings.findViewById(R.id.clear_data).performClick();
		AppHost.idle(100);
		assertEquals("清除缓存（0.00M）", size.getText().toString());
		assertEquals(0, FileUtil.getFileOrDirectorySize(cache.getAbsolutePath()));
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.time_out).performClick();
		// The timer button only starts QuitMusicActivity. The intent is read from the shadow's
		// queue of started activities, and the idle then drains pending work.
		assertEquals(QuitMusicActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		AppHost.idle(100);
	}
}
