/*
 * A text view that shows the current line name and, when MenuPopup is called, drops down a menu of
 * up to three line names below itself. setLineInfo must run first: it stores the names, picks the
 * one to display and builds the menu view, which MenuPopup later wraps in a fresh PopupWindow.
 * Choosing an item closes the menu, shows that name and reports the line number parsed from the
 * name's last character. Open and close events go to a separate listener.
 */
package com.dorrobex.battlestandard;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltaria.zhanqiAndroidPad.R;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

public class LineMenuView extends TextView
{

	private TextView menu0, menu1, menu2;
	/**
	 * The line number parsed from the last selected name, or the value passed to setLineInfo.
	 */
	private int mCurrentLineNo;
	private String[] mLineNames;
	private PopupWindow pop;
	private View mPopView;
	
	// 回调接口定义
	public static interface OnCurrentLineChange
	{
		public void LineChangeTo(int LineID);
	}
	
	public static interface OnMenuPopupStateChange
	{
		//OpenState:1 表示打开， 2表示关闭
		public void MenuState(int OpenState);
	}

	//所有的回调接口
	private OnCurrentLineChange mOnCurrentLineChange = null;
	private OnMenuPopupStateChange mOnMenuPopupStateChange = null;
	
	public LineMenuView(Context context)
	{
		super(context);
	}
	public LineMenuView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public LineMenuView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	private int layoutID(String ResName, int def)
	{
		int id;
		id = UZResourcesIDFinder.getResLayoutID(ResName);
		if (id != 0)
		{
			return id; 
		} else
		{
			return def;
		}
	}
	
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
	
	private boolean checkInRect(int clickx, int clicky, Rect rect)
	{
		int left = rect.left;
		int top = rect.top;
		int width = rect.width();
		int height = rect.height();
		return (clickx > left) && (clickx < (left + width))
				&& (clicky > top) && (clicky < (top + height));
	}
	
	
	private int parseLineTextNumber(String info)
	{
		return Integer.parseInt(info.substring(info.length()-1));
	}
	
	/**
	 * Empty names are skipped when choosing the text, and if no name's digit matches
	 * currentLineNo, the current text stays as it was. A null array is stored and no menu is
	 * built. Each non-null call inflates a new menu view.
	 */
	public void setLineInfo(String[] LineNames, int currentLineNo)
	{
		mLineNames = LineNames;
		mCurrentLineNo = currentLineNo;
		if(mLineNames != null)
		{
			for(int i = 0; i < mLineNames.length; i++)
			{
				if(mLineNames[i].length() > 0)
				{
					if(parseLineTextNumber(mLineNames[i]) == mCurrentLineNo)
					{
						setText(mLineNames[i]);
						break;
					}
				}
			}
			
	    	LayoutInflater inflater = (LayoutInflater)(this.getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mPopView = inflater.inflate(layoutID("menu_layout", R.layout.menu_layout), null);
			
			//添加手动实现点击区域外部消失的功能
			mPopView.setOnTouchListener(new OnTouchListener()
			{
				
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					int top = mPopView.findViewById(resID("zmq_defin_menu_main",R.id.zmq_defin_menu_main)).getTop();
					int left = mPopView.findViewById(resID("zmq_defin_menu_main",R.id.zmq_defin_menu_main)).getLeft();
					int clickx = (int)event.getX();
					int clicky = (int)event.getY();
					int width = mPopView.findViewById(resID("zmq_defin_menu_main",R.id.zmq_defin_menu_main)).getWidth();
					int height = mPopView.findViewById(resID("zmq_defin_menu_main",R.id.zmq_defin_menu_main)).getHeight();
					Rect rt = new Rect(left,top,left+width,top+height);
					if((event.getAction() == MotionEvent.ACTION_UP))
					{
						if(!checkInRect(clickx, clicky,rt))
						{
							ClosePopupMenu();
						}
					}
					return true;
				}
			});
			
	    	menu0 = (TextView) (mPopView.findViewById(resID("defin_SHD_text", R.id.defin_SHD_text)));
	    	// There are only three menu slots: a slot with no matching name is hidden, and names
	    	// past the third are not offered.
	    	if(menu0 != null && mLineNames.length > 0)
	    	{
	    		menu0.setText(mLineNames[0]);
	    		menu0.setOnClickListener(new View.OnClickListener()
	    		{
					
					@Override
					public void onClick(View v)
					{
						// The menu closes before the text changes; mCurrentLineNo is updated only
						// when a line-change listener is set.
						ClosePopupMenu();
						setText(mLineNames[0]);
						if (mOnCurrentLineChange != null)
						{	
							mCurrentLineNo = parseLineTextNumber(mLineNames[0]);
							mOnCurrentLineChange.LineChangeTo(mCurrentLineNo);
						}
					}
				});
	    	} else
	    		menu0.setVisibility(View.INVISIBLE);
	    	
	    	menu1 = (TextView) (mPopView.findViewById(resID("defin_HHD_text", R.id.defin_HHD_text)));
	    	if(menu1 != null && mLineNames.length > 1)
	    	{
	    		menu1.setText(mLineNames[1]);
	    		menu1.setOnClickListener(new View.OnClickListener()
	    		{
					
					@Override
					public void onClick(View v)
					{
						ClosePopupMenu();
						setText(mLineNames[1]);
						if (mOnCurrentLineChange != null)
						{		
							mCurrentLineNo = parseLineTextNumber(mLineNames[1]);
							mOnCurrentLineChange.LineChangeTo(mCurrentLineNo);
						}
					}
				});
	    	} else
	    		menu1.setVisibility(View.INVISIBLE);
	    	
	    	menu2 = (TextView) (mPopView.findViewById(resID("defin_DHD_text", R.id.defin_DHD_text)));
	    	if(menu2 != null && mLineNames.length > 2)
	    	{
	    		menu2.setText(mLineNames[2]);
	    		menu2.setOnClickListener(new View.OnClickListener()
	    		{
					
					@Override
					public void onClick(View v)
					{
						ClosePopupMenu();
						setText(mLineNames[2]);
						if (mOnCurrentLineChange != null)
						{
							mCurrentLineNo = parseLineTextNumber(mLineNames[2]);
							mOnCurrentLineChange.LineChangeTo(mCurrentLineNo);
						}
					}
				});
	    	} else
	    		menu2.setVisibility(View.INVISIBLE);
		}
	}
	
	public int getmCurrentLineNumber()
	{
		return mCurrentLineNo;
	}
	
	//弹出或关闭线路选择菜单
	public void MenuPopup() 
	{
		setFocusable(true);
		// Works as a toggle: a call while the menu is showing closes it and reports state 2.
		if(pop != null && pop.isShowing())
		{
			pop.dismiss();
			if(mOnMenuPopupStateChange != null)
			{
				mOnMenuPopupStateChange.MenuState(2);
			}			
		} 
		else 
		{
			// A new PopupWindow is built on each open, sized to this view's width and to its
			// height times the name count: a 40px-high view with three names gives a 120px menu.
			pop = new PopupWindow(mPopView,
								  getWidth(),
								  getHeight()*mLineNames.length);
			if(mOnMenuPopupStateChange != null)
			{
				mOnMenuPopupStateChange.MenuState(1);
			}
			pop.showAsDropDown(this);
		}
	}
	
	public void ClosePopupMenu()
	{
		// Reports a close only when the menu was actually showing, so repeated calls send no extra
		// events.
		if(pop != null && pop.isShowing())
		{
			pop.dismiss();
			if(mOnMenuPopupStateChange != null)
			{
				mOnMenuPopupStateChange.MenuState(2);
			}	
		}
	}
	
	public void setOnCurrentLineChange(OnCurrentLineChange cb)
	{
		mOnCurrentLineChange = cb;
	}

	public void setOnMenuPopupStateChange(OnMenuPopupStateChange cb)
	{
		mOnMenuPopupStateChange = cb;
	}
}
