// Stand-in for the Umeng share SDK, which no registry here serves: the QQ sign-in, which
// shares nowhere here, so it registers nothing.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	public void addToSocialSDK() {
	}
}
