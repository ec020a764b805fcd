// Stand-in for ijkplayer, which no registry here serves (and whose native code can't run here):
// hands every call on to android.media.MediaPlayer, and its callbacks back with itself as player.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

	private final MediaPlayer mPlayer = new MediaPlayer();

	public void setDataSource(String path) throws IOException {
		mPlayer.setDataSource(path);
	}

	public void prepareAsync() {
		mPlayer.prepareAsync();
	}

	public void start() {
		mPlayer.start();
	}

	public void pause() {
		mPlayer.pause();
	}

	public void stop() {
		mPlayer.stop();
	}

	public void release() {
		mPlayer.release();
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		mPlayer.setOnPreparedListener(mp -> listener.onPrepared(this));
	}

	public void setOnErrorListener(final OnErrorListener listener) {
		mPlayer.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
	}
}
