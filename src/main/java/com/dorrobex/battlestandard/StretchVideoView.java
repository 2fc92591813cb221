package com.dorrobex.battlestandard;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.widget.VideoView;

/**
 * The video view of RoomVideoView. It takes the size RoomVideoView sets with setReqWidthHeigth
 * instead of keeping the video's aspect ratio, so the picture is stretched to fill it.
 */
public class StretchVideoView extends VideoView {
	private int reqWidth = 0;
	private int reqHeight = 0;

	public StretchVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setReqWidthHeigth(int w, int h) {
		reqWidth = w;
		reqHeight = h;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (reqWidth > 0 && reqHeight > 0) {
			setMeasuredDimension(reqWidth, reqHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
