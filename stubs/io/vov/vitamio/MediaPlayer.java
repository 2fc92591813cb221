/*
 * Stand-in for Vitamio's MediaPlayer (io.vov.vitamio; the video renderer is not served by any
 * registry). It decodes nothing. The stand-in VideoView makes one for each URI it is given and
 * hands it to the listeners below.
 */
package io.vov.vitamio;

public class MediaPlayer {
	/** The error code for a source the player cannot open. */
	public static final int MEDIA_ERROR_UNKNOWN = 1;

	private float mPlaybackSpeed = 1.0f;

	public void setPlaybackSpeed(float speed) {
		mPlaybackSpeed = speed;
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
