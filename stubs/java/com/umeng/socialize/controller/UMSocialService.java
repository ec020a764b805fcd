// Stand-in for the Umeng share SDK, which no registry here serves: it keeps the media set
// last and reports every share as done, reaching no platform.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseMediaObject;

public class UMSocialService {

	private final SocializeEntity mEntity = new SocializeEntity();
	private BaseMediaObject mShareMedia;

	public void setShareMedia(BaseMediaObject media) {
		mShareMedia = media;
	}

	/**
	 * Calls onStart, then onComplete with code 200, both on the main thread.
	 */
	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			listener.onStart();
			listener.onComplete(platform, 200, mEntity);
		});
	}
}
