// Stand-in for the Umeng share SDK, which no registry here serves: what every shared media
// item has (UMusic and the platforms' share contents).
package com.umeng.socialize.media;

public abstract class BaseMediaObject {

	private String mTitle;
	private String mTargetUrl;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
	}
}
