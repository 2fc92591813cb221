package com.dorrobex.battlestandard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The ViewPager of EmotView's emoticon pages. While it has more than one page to swipe between, a
 * touch that starts on it stays with it: the parents are asked not to take it over.
 */
public class NestedViewPager extends ViewPager {

	public NestedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(getAdapter() != null && getAdapter().getCount() > 1);
		}
		return super.dispatchTouchEvent(ev);
	}
}
