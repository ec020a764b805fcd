/*
 * Checks that CacheManager's permanent values return the given defaults until they are set, and
 * that they survive the last screen being destroyed while RootApplication.global is emptied at
 * that moment. A RootActivity is set up first, so there is a screen whose destruction leaves none.
 */
package cn.evrivo.tianfutv.core.cachemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.core.application.RootApplication;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

	@Test
	public void permanentValuesOutliveTheScreensAndTemporaryOnesDoNot() {
		ActivityController<RootActivity> screen = Robolectric.buildActivity(RootActivity.class).setup();
		// Before anything is set, each getter returns the default it is given, including a null
		// default.
		assertEquals(Boolean.TRUE, CacheManager.getPermanent("resume_music", Boolean.class, true));
		assertEquals(Integer.valueOf(-1), CacheManager.getPermanent("user_id", Integer.class, -1));
		assertNull(CacheManager.getPermanent("user_token", String.class, null));

		CacheManager.setPermanent("resume_music", false);
		CacheManager.setPermanent("user_id", 7);
		CacheManager.setPermanent("user_token", "abc");
		RootApplication.global.put("key", "value");

		// Destroying the only screen is the step that clears the temporary store.
		screen.pause().stop().destroy();
		assertTrue("no screen is left, so the temporary store is cleared", RootApplication.global.isEmpty());

		assertEquals(Boolean.FALSE, CacheManager.getPermanent("resume_music", Boolean.class, true));
		assertEquals(Integer.valueOf(7), CacheManager.getPermanent("user_id", Integer.class, -1));
		assertEquals("abc", CacheManager.getPermanent("user_token", String.class, null));

		// Once the key is deleted, the getter falls back to the supplied default again.
		CacheManager.delPermanentKey("user_token");
		assertEquals("token", CacheManager.getPermanent("user_token", String.class, "token"));
	}
}
