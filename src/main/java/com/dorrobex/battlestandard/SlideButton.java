/*
 * Draws a two-state switch from an on bitmap and an off bitmap, stretched to the view's size, and
 * flips its state when a touch is released. initBitmap loads both images once and fixes the crop
 * size. onDraw picks the image for currentState and scales it. onTouchEvent toggles the state,
 * tells the listener and redraws.
 */
package com.dorrobex.battlestandard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltaria.zhanqiAndroidPad.R;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

/**
 * 开关按钮 每次绘制都重新创建缩放后的 bitmap
 */
public class SlideButton extends View {

	private Bitmap openSwitchBmp; // 开启图像
	private Bitmap closeSwitchBmp; // 关闭图像

	private boolean currentState; // 当前按钮状态
	private OnToggleStateChangedListener mChangedListener; // 回调
	private int  switchBitMapWidth;
	private int	 switchBitMapHeight;

	/**
	 * Prefers a drawable found by name through UZResourcesIDFinder and falls back to the compiled
	 * resource ID when that lookup returns 0.
	 */
	private int drawableID(String resName, int resID) {
		int id = UZResourcesIDFinder.getResDrawableID(resName);
		return id != 0 ? id : resID;
	}
	
	public SlideButton(Context context) {
		super(context);
		initBitmap();
	}

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBitmap();
	}

	public SlideButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initBitmap();
	}

	private void initBitmap() {

		openSwitchBmp = BitmapFactory.decodeResource(getResources(), drawableID("zqm_slidebutton_on", R.drawable.zq_seekbar_rawbcon));
		closeSwitchBmp = BitmapFactory.decodeResource(getResources(), drawableID("zqm_slidebutton_off", R.drawable.zq_seekbar_bg));
		// The smaller width and height of the two images are used, so the crop in onDraw stays
		// inside either bitmap.
		switchBitMapWidth = openSwitchBmp.getWidth() > closeSwitchBmp.getWidth() ?
                closeSwitchBmp.getWidth() : openSwitchBmp.getWidth();

		switchBitMapHeight = openSwitchBmp.getHeight() > closeSwitchBmp.getHeight() ?
				closeSwitchBmp.getHeight() : openSwitchBmp.getHeight();

	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {	
		super.onDraw(canvas);
		
		canvas.drawColor(Color.TRANSPARENT);     
		Matrix matrix = new Matrix();  
        // These factors stretch the crop to the view. A 100x40 crop in a 200x60 view gives 2.0 and
        // 1.5, producing a 200x60 bitmap.
        float scaleX = (float)getWidth() / (float)switchBitMapWidth;  
        float scaleY = (float)getHeight() / (float)switchBitMapHeight;  
        matrix.postScale(scaleX, scaleY);
		// 当前状态是开启，绘制开启图像。
		if(currentState){
			Bitmap bmp = Bitmap.createBitmap(openSwitchBmp, 0, 0, switchBitMapWidth, switchBitMapHeight, matrix, true);  
			canvas.drawBitmap(bmp, 0, 0,null);
		}else{
			Bitmap bmp = Bitmap.createBitmap(closeSwitchBmp, 0, 0, switchBitMapWidth, switchBitMapHeight, matrix, true);  
			canvas.drawBitmap(bmp, 0, 0,null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {	
		 switch(event.getAction()){  
		    case MotionEvent.ACTION_UP:  
		    	boolean newState;
		    	if(currentState){
		    		newState = false;
		    	}else{
		    		newState = true;
		    	}
		    	
		    	// 若触发监听，则传递改变的状态
		    	if(mChangedListener != null){
		    		// The listener gets the new state before currentState is updated, so
		    		// isToggleState still returns the old value inside the callback.
		    		mChangedListener.onToggleStateChanged(newState);
		    	}
		    	
		    	// 刷新状态
		    	currentState = newState;
		        break;        
		}
		invalidate();
		
		// Returning true for every action, including ACTION_DOWN, keeps the rest of the gesture
		// coming to this view, so ACTION_UP arrives.
		return true;
	}

	public void setChangedListener(OnToggleStateChangedListener cb) {
		mChangedListener = cb;
	}

	public boolean isToggleState() {
		return currentState;
	}

	public void setToggleState(boolean currentState) {
		// Unlike a touch, this does not call the listener.
		this.currentState = currentState;
		invalidate();
	}

	public interface OnToggleStateChangedListener {
		public void onToggleStateChanged(boolean state);
	}
}
