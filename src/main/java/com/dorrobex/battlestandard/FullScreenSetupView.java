/*
 * A popup panel of playback settings: the constructor inflates a layout, finds each control by
 * resource name (falling back to a compiled id), and wires each control to one of four
 * caller-supplied callbacks. Callers then seed the current state through setInitValue. The decoder
 * and definition buttons move their highlight only when the matching callback returns true, while
 * the seek bars and the marquee toggle just report changes. The highlight is drawn by swapping two
 * shared drawables on the left side of each button. Touches that end outside the inner frame
 * dismiss the popup.
 */
package com.dorrobex.battlestandard;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltaria.zhanqiAndroidPad.R;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

public class FullScreenSetupView extends PopupWindow
{
	private View mFrameView;
	
	private TextView mVolumeText;
	private TextView mLightText;
	private SeekBar mLightSeekbar;
	private SeekBar mVolumeSeekbar;
	private TextView mHardDecBnt;
	private TextView mSoftDecBnt;
	private TextView mSuperHDBnt;
	private TextView mHighHDBnt;
	private TextView mGenerHDBnt;
	private SlideButton mMarqSchBnt;
	
	/**
	 * Shared left-side icons for every decoder and definition button; their bounds are set in the
	 * constructor because setCompoundDrawables draws with the drawable's own bounds.
	 */
	private Drawable Image_normal;
	private Drawable Image_focused;
	
	/**
	 * Codes passed to the callbacks: the seek bar ids go to OnSeekBarChangeCallback, the decoder
	 * ids to OnDecoderChangeCallback, the switch codes to OnMarqueeSwitchCallback, and SuperHD,
	 * HighHD and GenerHD to OnDefinitionChangeCallback and setDefinitButtonHilite.
	 */
	public final static int Light_Seekbar = 1051;
	public final static int Volume_Seekbar = 1052;
	public final static int Hard_Decoder = 1006;
	public final static int Soft_Decoder = 1007;
	public final static int Switch_Open = 1005;
	public final static int Switch_Close = 1004;
	public final static int FSS_Base = 1000;//base code
	public final static int SuperHD = 1001;
	public final static int HighHD = 1002;
	public final static int GenerHD = 1003;
	
	//所有的回调接口
	private OnDefinitionChangeCallback mOnDefinitionChangeCallback = null;
	private OnMarqueeSwitchCallback mOnMarqueeSwitchCallback = null;
	private OnSeekBarChangeCallback mOnSeekBarChangeCallback = null;
	private OnDecoderChangeCallback mOnDecoderChangeCallback = null;
	
	/**
	 * Number of available definitions, set only through setInitValue; at 1 or less, a definition
	 * button click closes the popup instead of switching.
	 */
	private int mDefinitCount = 0;
	
	// 回调接口定义
	public static interface OnDefinitionChangeCallback
	{
		/**
		 * Returning true makes the view highlight the chosen definition button; false leaves the
		 * highlight where it was.
		 */
		public boolean onDefinitionChanged(int defindFlag);
	}
	
	public static interface OnMarqueeSwitchCallback
	{
		public void onMarqueeSwitchChanged(int switch_state);
	}
	
	public static interface OnSeekBarChangeCallback
	{
		public void onProgressChanged(int seekbarId, int prgrss);
	}
	
	public static interface OnDecoderChangeCallback
	{
		/**
		 * Returning true moves the highlight to the clicked decoder button; false leaves it
		 * unchanged.
		 */
		public boolean onDecoderChanged(int decoderId);
	}
	
	/**
	 * Uses the id looked up by name at run time when it is nonzero, otherwise the compiled id
	 * passed as def.
	 */
	private int resID(String ResName, int def)
	{
		int id;
		id = UZResourcesIDFinder.getResIdID(ResName);
		if (id != 0)
		{
			return id; 
		} else
		{
			return def;
		}
	}
	
	/**
	 * Same name-first lookup as resID, but for drawables.
	 */
	private int drawableID(String ResName, int def)
	{
		int id;
		id = UZResourcesIDFinder.getResDrawableID(ResName);
		if (id != 0)
		{
			return id; 
		} else
		{
			return def;
		}
	}
	
	/**
	 * Bounds are exclusive on all four sides, so a point exactly on an edge counts as outside: for
	 * a rect at left 10 with width 100, x=10 and x=110 both fail.
	 */
	private boolean checkInRect(int clickx, int clicky, Rect rect)
	{
		int left = rect.left;
		int top = rect.top;
		int width = rect.width();
		int height = rect.height();
		return (clickx > left) && (clickx < (left + width))
				&& (clicky > top) && (clicky < (top + height));
	}
	
	/**
	 * Gives the focused icon to the button for focusID and the normal icon to the other two; an id
	 * other than the three definition codes changes nothing. Null buttons are skipped, so the
	 * method still works when the layout lacks one of them.
	 */
	private void setDefinitButtonHilite(int focusID)
	{
		switch (focusID)
		{
		case SuperHD:
			if (mSuperHDBnt != null)
				mSuperHDBnt.setCompoundDrawables(Image_focused, null, null, null);
			if (mHighHDBnt != null)
				mHighHDBnt.setCompoundDrawables(Image_normal, null, null, null);
			if(mGenerHDBnt != null)
				mGenerHDBnt.setCompoundDrawables(Image_normal, null, null, null);
			break;
		case HighHD:
			if (mHighHDBnt != null)
				mHighHDBnt.setCompoundDrawables(Image_focused, null, null, null);
			if (mSuperHDBnt != null)
				mSuperHDBnt.setCompoundDrawables(Image_normal, null, null, null);
			if(mGenerHDBnt != null)
				mGenerHDBnt.setCompoundDrawables(Image_normal, null, null, null);
			break;
		case GenerHD:
			if(mGenerHDBnt != null)
				mGenerHDBnt.setCompoundDrawables(Image_focused, null, null, null);
			if (mSuperHDBnt != null)
				mSuperHDBnt.setCompoundDrawables(Image_normal, null, null, null);
			if (mHighHDBnt != null)
				mHighHDBnt.setCompoundDrawables(Image_normal, null, null, null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Any id other than Hard_Decoder, not just Soft_Decoder, highlights the soft decoder button.
	 */
	private void setDecoderButtonHilite(int focusID)
	{
		if (focusID == Hard_Decoder)
		{
			if (mHardDecBnt != null)
				mHardDecBnt.setCompoundDrawables(Image_focused, null, null, null);
			if (mSoftDecBnt != null)
				mSoftDecBnt.setCompoundDrawables(Image_normal, null, null, null);
		}
		else{
			if (mSoftDecBnt != null)
				mSoftDecBnt.setCompoundDrawables(Image_focused, null, null, null);
			if (mHardDecBnt != null)
				mHardDecBnt.setCompoundDrawables(Image_normal, null, null, null);
		}
	}
	
	private void setDefinitCount(int count)
	{
		mDefinitCount = count;
	}
	
	/**
	 * Seeds the controls with the caller's current state. Any SwitchToID other than Switch_Open
	 * turns the toggle off. setProgress reports fromUser as false, so the seek bar listeners
	 * refresh the percent labels but do not call the seek bar callback.
	 */
	public void setInitValue(int DefinitID, int SwitchToID, int Vol, int lum, int DecoderID, int DefinCount)
	{
		if (SwitchToID == Switch_Open)
		{
			if(mMarqSchBnt != null)
				mMarqSchBnt.setToggleState(true);
		}
		else
		{
			if(mMarqSchBnt != null)
				mMarqSchBnt.setToggleState(false);
		}
		
		setDefinitButtonHilite(DefinitID);
		setDecoderButtonHilite(DecoderID);
		setDefinitCount(DefinCount);
		if(mVolumeSeekbar!= null)
			mVolumeSeekbar.setProgress(Vol);
		if(mLightSeekbar!= null)
			mLightSeekbar.setProgress(lum);
	}
	
	/**
	 * The drawables are loaded first because the highlight methods use them, and the callbacks are
	 * stored before the listeners that read them are attached. If inflation yields null, no
	 * controls or touch handling are set up; only the size and focus are applied.
	 */
	public FullScreenSetupView(Context context, int idRelativeLayout, 
							   OnDefinitionChangeCallback defcall,
							   OnMarqueeSwitchCallback marcall,
							   OnSeekBarChangeCallback seecall,
							   OnDecoderChangeCallback deccall,
							   int width, int height)
	{
		super(context);
		
		//初始化图片
		Image_normal = 
				context.getResources().getDrawable(drawableID("zqm_fss_normal",
						R.drawable.zq_bg_show_expression));
		// Bounds must be set before setCompoundDrawables; otherwise the icon is drawn with empty
		// bounds.
		Image_normal.setBounds(0,0,
				Image_normal.getMinimumWidth(), 
				Image_normal.getMinimumHeight());
		Image_focused = 
				context.getResources().getDrawable(drawableID("zqm_fss_focused",
						R.drawable.zhanqi_voice));
		Image_focused.setBounds(0,0,
				Image_focused.getMinimumWidth(), 
				Image_focused.getMinimumHeight());
		
		//初始化回调函数
		mOnDefinitionChangeCallback = defcall;
		mOnMarqueeSwitchCallback = marcall;
		mOnSeekBarChangeCallback = seecall;
		mOnDecoderChangeCallback = deccall;
		
		//初始化界面
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFrameView = inflater.inflate(idRelativeLayout, null);
		if(mFrameView != null)
		{
			//从资源文件中提取所有的按钮，给所有按钮设置监听器
			mVolumeText = (TextView)mFrameView.findViewById(resID("zqm_fss_text_Volume_Indic", R.id.zqm_fss_frame));
			mLightText = (TextView)mFrameView.findViewById(resID("zqm_fss_text_Light_Indic", R.id.zqm_fss_HighHDBnt));
			mLightSeekbar = (SeekBar)mFrameView.findViewById(resID("zqm_fss_LightSeekbar", R.id.zqm_fss_GenerHDBnt));
			if(mLightSeekbar != null)
			{
				mLightSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser)
					{
						// Only user drags reach the callback, but the label updates on every
						// change, including setProgress calls from setInitValue.
						if(mOnSeekBarChangeCallback != null)
						{
							if(fromUser == true)
							{
								mOnSeekBarChangeCallback.
									onProgressChanged(Light_Seekbar, progress);
							}
						}
						if(mLightText != null)
						{
							// Shows the progress as a percent of 256, truncated: progress 128
							// gives 50%, and 200 gives 78%.
							mLightText.setText(
								String.format("%d", (int)(progress/256.0f *100)) + "%");
						}
					}
				});
			}
			
			mVolumeSeekbar = (SeekBar)mFrameView.findViewById(resID("zqm_fss_VolumeSeekbar", R.id.zq_llyt_point));
			if(mVolumeSeekbar != null)
			{
				mVolumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser)
					{
						if(mOnSeekBarChangeCallback != null)
						{
							if(fromUser == true)
							{
								mOnSeekBarChangeCallback.
									onProgressChanged(Volume_Seekbar, progress);
							}
						}
						
						if(mVolumeText != null)
						{
							// Shows the progress as a percent of 150, truncated: progress 75 gives
							// 50%, and 100 gives 66%.
							mVolumeText.setText(
								String.format("%d", (int)(progress/150.0f *100)) + "%");
						}
					}
				});
			}
			
			mHardDecBnt = (TextView)mFrameView.findViewById(resID("zqm_fss_HardDecBnt", R.id.zqm_fss_text_Marq));
			if(mHardDecBnt != null)
			{
				mHardDecBnt.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						if(mOnDecoderChangeCallback != null)
						{
							// The highlight moves only if the callback accepts the switch; with no
							// callback the click does nothing.
							if(mOnDecoderChangeCallback.onDecoderChanged(Hard_Decoder))
							{
								setDecoderButtonHilite(Hard_Decoder);
							}
						}
					}
				});
			}
			
			mSoftDecBnt = (TextView)mFrameView.findViewById(resID("zqm_fss_SoftDecBnt", R.id.zqm_fss_MarqSchBnt));
			if(mSoftDecBnt != null)
			{
				mSoftDecBnt.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						if(mOnDecoderChangeCallback != null)
						{
							if(mOnDecoderChangeCallback.onDecoderChanged(Soft_Decoder))
							{
								setDecoderButtonHilite(Soft_Decoder);
							}
						}
					}
				});
			}
			
			mSuperHDBnt = (TextView)mFrameView.findViewById(resID("zqm_fss_SuperHDBnt", R.id.zqm_giftImage));
			if(mSuperHDBnt != null)
			{
				mSuperHDBnt.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// With one definition or fewer, the click only closes the popup and the
						// callback is never called.
						if(mDefinitCount > 1)
						{
							if(mOnDefinitionChangeCallback != null)
							{
								if(mOnDefinitionChangeCallback.onDefinitionChanged(SuperHD))
								{
									setDefinitButtonHilite(SuperHD);
								}
							}
						}
						else
						{
							dismiss();
						}
					}
				});
			}
			
			mHighHDBnt = (TextView)mFrameView.findViewById(resID("zqm_fss_HighHDBnt", R.id.zqm_emotImage));
			if(mHighHDBnt != null)
			{
				mHighHDBnt.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						if(mDefinitCount > 1)
						{
							if(mOnDefinitionChangeCallback != null)
							{
								if(mOnDefinitionChangeCallback.onDefinitionChanged(HighHD))
								{
									setDefinitButtonHilite(HighHD);
								}
							}
						}
						else
						{
							dismiss();
						}
					}
				});
			}
			
			mGenerHDBnt = (TextView)mFrameView.findViewById(resID("zqm_fss_GenerHDBnt", R.id.zqm_editText1));
			if(mGenerHDBnt != null)
			{
				mGenerHDBnt.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						if(mDefinitCount > 1)
						{
							if(mOnDefinitionChangeCallback != null)
							{
								if(mOnDefinitionChangeCallback.onDefinitionChanged(GenerHD))
								{
									setDefinitButtonHilite(GenerHD);
								}
							}
						}
						else
						{
							dismiss();
						}
					}
				});
			}
			
			mMarqSchBnt = (SlideButton)mFrameView.findViewById(resID("zqm_fss_MarqSchBnt",R.id.zqm_senderImage));
			if(mMarqSchBnt != null)
			{
				mMarqSchBnt.setChangedListener(new SlideButton.OnToggleStateChangedListener()
				{
					
					@Override
					public void onToggleStateChanged(boolean state)
					{
						if(mOnMarqueeSwitchCallback != null)
						{
							// Maps the toggle's boolean to Switch_Open or Switch_Close before
							// reporting it.
							if(state)
							{
								mOnMarqueeSwitchCallback.onMarqueeSwitchChanged(Switch_Open);
							} else
							{
								mOnMarqueeSwitchCallback.onMarqueeSwitchChanged(Switch_Close);
							}
						}
					}
				});
			}

			//设置整个视图内容
			setContentView(mFrameView);
			
			//手动实现点击画面外部的window消失效果
			mFrameView.setOnTouchListener(new View.OnTouchListener()
			{
				
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// The frame's bounds are re-read on every touch. getLeft and getTop are
					// relative to the frame's parent, which matches the root's touch coordinates
					// when the frame is a direct child of the root.
					int top = mFrameView.findViewById(resID("zqm_fss_frame",R.id.zqm_input_main)).getTop();
					int left = mFrameView.findViewById(resID("zqm_fss_frame",R.id.zqm_input_main)).getLeft();
					int clickx = (int)event.getX();
					int clicky = (int)event.getY();
					int width = mFrameView.findViewById(resID("zqm_fss_frame",R.id.zqm_input_main)).getWidth();
					int height = mFrameView.findViewById(resID("zqm_fss_frame",R.id.zqm_input_main)).getHeight();
					Rect rt = new Rect(left,top,left+width,top+height);
					// Only the release point counts, so a drag that starts inside the frame and
					// lifts outside it also dismisses the popup.
					if((event.getAction() == MotionEvent.ACTION_UP))
					{
						if(!checkInRect(clickx, clicky,rt))
						{
							dismiss();
						}
					}
					// Returning true consumes every touch on the root view, which is needed for
					// the gesture to continue through to ACTION_UP.
					return true;
				}
			});
			
		}
		
		//设置popupwindow大小
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);	
		// These calls replace the MATCH_PARENT and WRAP_CONTENT values set just before, so the
		// popup ends up with the caller's width and height.
		this.setWidth(width);
		this.setHeight(height);
		
		//控制软键盘弹出
		this.setFocusable(true);
	}
	
}
