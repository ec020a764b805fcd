// Stand-in for the Umeng share SDK, which no registry here serves: the text and image of a
// platform's share content.
package com.umeng.socialize.media;

public abstract class BaseShareContent extends BaseMediaObject {

	private String mShareContent;
	private UMImage mShareImage;

	public void setShareContent(String shareContent) {
		mShareContent = shareContent;
	}

	public void setShareImage(UMImage shareImage) {
		mShareImage = shareImage;
	}
}
