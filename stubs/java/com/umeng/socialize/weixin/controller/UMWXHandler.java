// Stand-in for the Umeng share SDK, which no registry here serves: the WeChat (or, with
// setToCircle, Moments) sign-in, which shares nowhere here, so it registers nothing.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	private boolean mToCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
		mToCircle = toCircle;
	}

	public void addToSocialSDK() {
	}
}
