// Stand-in for the Umeng share SDK, which no registry here serves: a piece of music to share.
package com.umeng.socialize.media;

public class UMusic extends BaseMediaObject {

	private final String mMusicUrl;
	private String mAuthor;
	private String mThumb;

	public UMusic(String musicUrl) {
		mMusicUrl = musicUrl;
	}

	public void setAuthor(String author) {
		mAuthor = author;
	}

	public void setThumb(String thumbUrl) {
		mThumb = thumbUrl;
	}
}
