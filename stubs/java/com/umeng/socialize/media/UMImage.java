// Stand-in for the Umeng share SDK, which no registry here serves: an image to share, by its
// address.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String mUrl;

	public UMImage(Context context, String url) {
		mUrl = url;
	}
}
