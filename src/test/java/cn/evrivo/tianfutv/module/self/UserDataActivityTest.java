/*
 * Covers the profile screen opened from the Me tab's avatar: the seeded details, saving edits,
 * replacing the avatar from the gallery or a photo, logging out, and the logout forced when the
 * server refuses the login. profile() navigates there and waits for the details to load. save()
 * edits, saves and reloads the screen through pause and resume. assertThePlayersStopped() checks
 * the order in which the two audio services were stopped. Toasts read through ShadowToast are the
 * main sign that a server call has finished, which is why save() resets them between waits.
 */
package cn.evrivo.tianfutv.module.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.mainpage.activity.MainPageActivity;
import cn.evrivo.tianfutv.module.musiclive.activity.LiveAudioPlayerActivity;
import cn.evrivo.tianfutv.module.self.activity.UserDataActivity;
import cn.evrivo.tianfutv.module.service.LiveAudioService;
import cn.evrivo.tianfutv.module.service.MusicService;
import cn.jpush.android.api.JPushInterface;

/**
 * The profile from the Me tab: the user's details, saving them, a new avatar, logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDataActivityTest {

	/**
	 * This is the Robolectric application. Its shadow supplies the latest popup window and the
	 * queue of stopped services, and its cache dir holds the picked pictures.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppHost.setUp();
	}

	/** Opens the profile from the Me tab's avatar. */
	private static ActivityController<UserDataActivity> profile(Activity home) {
		home.findViewById(R.id.self_ll).performClick();
		AppHost.idle(100);
		ActivityController<UserDataActivity> profile = AppHost.tap(home, R.id.user_img, UserDataActivity.class);
		// The phone field stays empty until the user's data arrives, so the test waits on it and
		// not on the activity being created.
		AppHost.waitFor("the profile", () -> text(profile.get(), R.id.phone).length() > 0);
		return profile;
	}

	private static String text(Activity on, int id) {
		return ((TextView) on.findViewById(id)).getText().toString();
	}

	/** Fills in the details, saves them and opens the profile again. */
	private void save(ActivityController<UserDataActivity> profile, String nickname, int sex, String sign) {
		UserDataActivity screen = profile.get();
		((EditText) screen.findViewById(R.id.user_name)).setText(nickname);
		((EditText) screen.findViewById(R.id.sign)).setText(sign);
		// The sex is chosen in a popup. The sex argument is the id of an item inside that popup
		// (item_1 or item_2), found through the latest popup the shadow recorded.
		screen.findViewById(R.id.sex).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(sex).performClick();
		AppHost.idle(100);
		screen.findViewById(R.id.save_data).performClick();
		AppHost.waitFor("the save", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// Resetting the toasts stops a later wait for the same 保存成功 text from passing on this
		// save's toast.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.user_name)).setText("");
		profile.pause().resume();
		AppHost.waitFor("the profile again", () -> nickname.equals(text(screen, R.id.user_name)));
	}

	@Test
	public void theDetailsShowAndTheirChangesAreSaved() {
		ActivityController<UserDataActivity> profile = profile(AppHost.logIn("13800000002", "654321"));
		UserDataActivity screen = profile.get();
		assertEquals("老张爱评书", text(screen, R.id.user_name));
		assertEquals("男", text(screen, R.id.sex_content));
		assertEquals("评书迷，最爱三国", text(screen, R.id.sign));
		assertEquals("13800000002", text(screen, R.id.phone));
		// The account-binding icons for this seeded user are weixin_sel and qq_nal.
		assertEquals(R.mipmap.weixin_sel, shadowOf(((ImageView) screen.findViewById(R.id.weixin)).getDrawable()).getCreatedFromResId());
		assertEquals(R.mipmap.qq_nal, shadowOf(((ImageView) screen.findViewById(R.id.qq)).getDrawable()).getCreatedFromResId());

		// The asserts show that item_2 gives 女 and item_1 gives 男. The second save writes the
		// seeded values again.
		save(profile, "张师傅", R.id.item_2, "只听单田芳");
		assertEquals("女", text(screen, R.id.sex_content));
		assertEquals("只听单田芳", text(screen, R.id.sign));
		// the seed's details back
		save(profile, "老张爱评书", R.id.item_1, "评书迷，最爱三国");
		assertEquals("男", text(screen, R.id.sex_content));
	}

	@Test
	public void aPictureFromTheGalleryBecomesTheAvatarFromTheServer() throws IOException {
		ActivityController<UserDataActivity> profile = profile(AppHost.logIn("13800000002", "654321"));
		UserDataActivity screen = profile.get();
		SimpleDraweeView avatar = (SimpleDraweeView) screen.findViewById(R.id.user_img);
		// The avatar's URI before the upload is kept so the final wait can see it change.
		String before = avatarUri(avatar);
		// A 40×40 PNG written into the app cache dir is returned as the gallery's pick.
		File picture = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// a name typed before the picture is picked
		EditText name = (EditText) screen.findViewById(R.id.user_name);
		name.setText("张师傅");
		screen.findViewById(R.id.user_img).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_select_pic_local).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The screen is paused and stopped before the result arrives, then restarted, as happens
		// when another activity has been in front. The name assert afterwards checks that the
		// typed text survives this.
		profile.pause().stop();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		profile.restart().start().resume();
		AppHost.waitFor("the upload", () -> "上传图片成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("张师傅", name.getText().toString());
		// The new avatar is saved together with the seeded nickname, so the stored name stays as
		// it was.
		name.setText("老张爱评书");
		screen.findViewById(R.id.save_data).performClick();
		AppHost.waitFor("the save", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

		profile.pause().resume();
		// The wait passes only once all three hold: the URI differs from the earlier one, points
		// at the media CDN host, and the drawee hierarchy has an image set.
		AppHost.waitFor("the new avatar", () -> !avatarUri(avatar).equals(before)
				&& avatarUri(avatar).startsWith("http://cdn.media.example/") && avatar.getHierarchy().hasImage());
	}

	@Test
	public void aPhotoTakenWhileTheProfileWasRecreatedIsUploaded() throws IOException {
		ActivityController<UserDataActivity> profile = profile(AppHost.logIn("13800000002", "654321"));
		// the file that the photo button hands the camera (the host has no camera to start)
		Uri output = profile.get().getOutputMediaFileUri();
		new File(output.getPath()).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// recreate() replaces the activity, so the result reaches a new instance that must still
		// find the photo written to the output file. The data intent is null because the photo is
		// read from that file.
		profile.recreate();
		shadowOf(profile.get()).callOnActivityResult(UserDataActivity.MEDIA_USER_IMAGE, Activity.RESULT_OK, null);
		AppHost.waitFor("the upload", () -> "上传图片成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String avatarUri(SimpleDraweeView avatar) {
		// Calls getMainUri on the view's controller by reflection and returns the result as a
		// string for comparison.
		return ReflectionHelpers.callInstanceMethod(avatar.getController(), "getMainUri").toString();
	}

	@Test
	public void loggingOutStopsThePlayersAndPushAndOpensTheLogin() {
		Activity home = AppHost.logIn("13800000001", "123456");
		// A live player is started first so that logout has running services to stop.
		Robolectric.buildActivity(LiveAudioPlayerActivity.class, AppHost.tapLiveTile(home, R.id.content_1)).setup();
		AppHost.runServices();
		UserDataActivity screen = profile(home).get();

		screen.findViewById(R.id.quit).performClick();
		assertThePlayersStopped();
		assertTrue(home.isFinishing());
		assertTrue(screen.isFinishing());
		// is_login is read with a default of true, so false proves the flag was written false
		// rather than merely missing.
		assertFalse(CacheManager.getPermanent("is_login", Boolean.class, true));
		assertTrue(JPushInterface.isPushStopped(app));
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		AppHost.idle(100);
	}

	@Test
	public void aLoginNoLongerValidLogsOutFromTheMeTabAndFromTheUpload() throws IOException {
		Activity home = AppHost.logIn("13800000001", "123456");
		UserDataActivity screen = profile(home).get();
		// Storing a token the server rejects causes both refusals below: one on the upload and one
		// when the Me tab loads the user.
		CacheManager.setPermanent("user_token", "expired");

		// the upload token is refused with 203
		screen.findViewById(R.id.user_img).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_select_pic_local).performClick();
		File picture = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		// The screen finishing is the sign that the forced logout ran. The toast, the login
		// intent, the flag and the stopped services are then checked one by one.
		AppHost.waitFor("the logout", screen::isFinishing);
		assertEquals("登录过期，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertFalse(CacheManager.getPermanent("is_login", Boolean.class, true));
		assertThePlayersStopped();

		// the Me tab's user is refused with 204
		Activity again = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		again.findViewById(R.id.self_ll).performClick();
		AppHost.waitFor("the logout", again::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertThePlayersStopped();
	}

	/**
	 * Each getNextStoppedService call removes one entry from the shadow's queue, so
	 * LiveAudioService must have stopped before MusicService. A second call in the same test
	 * checks only later stops.
	 */
	private void assertThePlayersStopped() {
		assertEquals(LiveAudioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
