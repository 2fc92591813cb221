/*
 * Stand-in for Vitamio's VideoView (io.vov.vitamio.widget; the video renderer is not served by any
 * registry). A SurfaceView that decodes nothing: given a URI it shows the buffering indicator and,
 * on the main thread, reports the source prepared (or, for a URI without a scheme, which no player
 * can open, an error MEDIA_ERROR_UNKNOWN) and hides the indicator. It keeps the start/pause state;
 * stopPlayback drops the source. Video width and height stay 0, as nothing is decoded.
 * Each URI is logged under the tag Vitamio. getLastVideoURI() and getLastHeaders() are for the example and tests: what the player was last
 * handed.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

import java.util.Map;

public class VideoView extends SurfaceView {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mMediaPlayer;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private View mMediaBufferingIndicator;
	private Uri mLastUri;
	private Map<String, String> mLastHeaders;
	private boolean mPlaying;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoURI(final Uri uri, Map<String, String> headers) {
		Log.i("Vitamio", "play " + uri);
		mLastUri = uri;
		mLastHeaders = headers;
		mPlaying = false;
		final MediaPlayer mp = new MediaPlayer();
		mMediaPlayer = mp;
		if (mMediaBufferingIndicator != null) {
			mMediaBufferingIndicator.setVisibility(View.VISIBLE);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mMediaPlayer != mp) {
					return; // replaced or stopped since
				}
				if (mMediaBufferingIndicator != null) {
					mMediaBufferingIndicator.setVisibility(View.GONE);
				}
				if (uri.getScheme() == null) {
					if (mOnErrorListener != null) {
						mOnErrorListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					}
				} else if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
			}
		});
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setMediaBufferingIndicator(View mediaBufferingIndicator) {
		mMediaBufferingIndicator = mediaBufferingIndicator;
	}

	/** Buffer size, decoder and quality matter only to decoding, which this view does not do. */
	public void setBufferSize(int bufSize) {
	}

	public void setHardwareDecoder(boolean hardware) {
	}

	public void setVideoQuality(int quality) {
	}

	public void start() {
		if (mMediaPlayer != null) {
			mPlaying = true;
		}
	}

	public void pause() {
		mPlaying = false;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void stopPlayback() {
		mMediaPlayer = null;
		mPlaying = false;
	}

	/** Whether the view's surface exists, as the real view answers. */
	public boolean isValid() {
		return getHolder().getSurface() != null && getHolder().getSurface().isValid();
	}

	public int getVideoWidth() {
		return 0;
	}

	public int getVideoHeight() {
		return 0;
	}

	/** For the example and tests: the URI last handed to setVideoURI (kept after stopPlayback). */
	public Uri getLastVideoURI() {
		return mLastUri;
	}

	/** For the example and tests: the headers last handed to setVideoURI. */
	public Map<String, String> getLastHeaders() {
		return mLastHeaders;
	}
}
