/*
 * Splits a list of expression texts into pages of 20 and edits an EditText when the user taps
 * them. Each page holds 20 expression cells and a delete cell. instantiateItem takes a page's
 * slice of mExpressions and hands it to an ExpressionAdapter, which draws the cells and handles
 * clicks and long clicks. A tap inserts the expression at the cursor, or on cell 20 deletes text
 * before the cursor. A long press opens a popup preview through showExpressionPreview; the grid's
 * touch listener then moves that preview as the finger slides and closes it on release, sharing
 * the preview and lastPreviewPosition fields with it.
 */
package com.dorrobex.battlestandard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.teltaria.zhanqiAndroidPad.R;

public class ExpressionPagerAdapter extends PagerAdapter {
	
	Context mContext;
	/**
	 * The one popup currently shown; each call to showExpressionPreview replaces it with a new
	 * one.
	 */
	PopupWindow preview;
	EditText mEditText;
	String[] mExpressions;
	/**
	 * Cell index of the last preview shown, or -1 before any; the touch listener compares against
	 * it so a preview is rebuilt only when the finger enters another cell.
	 */
	int lastPreviewPosition = -1;
	
	public ExpressionPagerAdapter(Context context, ExpressionType EType, EditText editText) {
		mContext = context;
		mEditText = editText;
		mExpressions = context.getResources().getStringArray(SmileyParser.arrayID("default_smiley_texts", R.array.default_smiley_texts));
	}

    public static enum ExpressionType {
        WEIMI_EXPRESSION, EMOJI_EXPRESSION
    }
	
	@Override
	public int getCount() {
		// Ceiling of length / 20: with 45 expressions, (45 + 19) / 20 = 3 pages.
		return (mExpressions.length + 19) / 20;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final GridView gridView = new GridView(mContext);
		gridView.setNumColumns(7);
		gridView.setSelector(new StateListDrawable());
		gridView.setVerticalSpacing(zhanqiMD.dip2px(5));
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter();
		// Every page but the last takes 20 entries and the last takes the rest: with 45
		// expressions, page 2 gets 45 - 40 = 5.
		String[] exps = new String[(position + 1) * 20 > mExpressions.length ? mExpressions.length - (position * 20) : 20];
		System.arraycopy(mExpressions, position * 20, exps, 0, exps.length);
		expressionAdapter.setData(exps);
		gridView.setAdapter(expressionAdapter);
		gridView.setOnItemClickListener(expressionAdapter);
		gridView.setOnItemLongClickListener(expressionAdapter);
		container.addView(gridView);
		gridView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					if(preview != null && preview.isShowing())
						preview.dismiss();
					// Undoes the request made in onItemLongClick so the pager can take swipes
					// again.
					gridView.requestDisallowInterceptTouchEvent(false);
				} else if(event.getAction() == MotionEvent.ACTION_MOVE){
					int pWidth = gridView.getWidth() / 7;
					int pHeight = gridView.getHeight() / 3;
					int x = (int) event.getX();
				    int y = (int) event.getY();
				    // Maps the touch point to a cell in the 7 by 3 grid. With a width of 700,
				    // pWidth is 100; x = 250 gives (250 + 99) / 100 = 3, and in the second row y /
				    // pHeight is 1, so position = 3 + 7 - 1 = 9.
				    int position = (x+pWidth-1)/pWidth + y/pHeight*7 - 1;
				    if(lastPreviewPosition != position) {
					    // The preview only follows the finger while one is already showing, that
					    // is after a long press; a plain drag opens nothing. Cell 20 shows the
					    // delete icon.
					    if(position == 20) {
					    	View view = gridView.getChildAt(position);
					    	if(view != null) {
					    		if(preview != null && preview.isShowing()) {
						    		preview.dismiss();
						    		showExpressionPreview(view, SmileyParser.drawableID("emotion_del", R.drawable.emotion_del), position);
					    		}
					    	}
					    } else {
					    	View view = gridView.getChildAt(position);
					    	if(view != null) {
					    		// getItem returns null for cells past the page's data, so sliding
					    		// over an empty cell leaves the current preview in place.
					    		if(preview != null && preview.isShowing() && expressionAdapter.getItem(position) != null) {
						    		preview.dismiss();
					    			showExpressionPreview(view, EmotView.parser.mSmileyToRes.get(expressionAdapter.getItem(position)),position);
					    		}
					    	}
					    }
				    }
				}
				// Returning false leaves the event to the GridView, so clicks, long clicks and
				// scrolling still work.
				return false;
			}
		});
		return gridView;
	}
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
	
	private void showExpressionPreview(View view, int resId, int position) {
		lastPreviewPosition = position;
		
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		
		ImageView imageView = new ImageView(mContext);
		imageView.setImageResource(resId);
		imageView.setBackgroundResource(SmileyParser.drawableID("zq_bg_show_expression", R.drawable.scrubber_primary_holo));
		// Measuring with zero (unspecified) specs yields the image's width before it is shown,
		// which the centering below needs.
		imageView.measure(0, 0);
		preview = new PopupWindow(imageView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,false);
		preview.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		preview.setOutsideTouchable(true);
		// Centers the popup over the cell and lifts it one cell height plus 40dp above the cell's
		// top: a cell at x 100 that is 80 wide, with a 120-wide preview, gives x = 100 - (120 -
		// 80) / 2 = 80.
		preview.showAtLocation(view.getRootView(),Gravity.NO_GRAVITY,location[0]-(imageView.getMeasuredWidth()-view.getWidth())/2,location[1]-view.getHeight()-zhanqiMD.dip2px(40));
	}
	
	/**
	 * Rebuilds the page indicator with one dot per page. The dot at index start uses the dark
	 * resource and the rest use the light one; the margins are raw pixels.
	 */
	public static void setPagerPoint(LinearLayout viewgroup, int length, int start, Context context) {
		viewgroup.removeAllViews();
		for (int i = 0; i < length; i++) {
			ImageView point = new ImageView(context); 
			if(i == start) {	
				point.setImageResource(SmileyParser.drawableID("point_darkgray", R.drawable.mo_alipay_title_background));	
			} else { 
				point.setImageResource(SmileyParser.drawableID("point_lightgray", R.drawable.movie_chat2x)); 			
			}
			
  			LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  			pointParams.setMargins(3, 3, 3, 3);
  			point.setLayoutParams(pointParams); 
  			viewgroup.addView(point);
		}
	}

	class ExpressionAdapter extends BaseAdapter implements 
		OnItemClickListener,
		OnItemLongClickListener{
		
		public String[] mExps;
		
		public void setData(String... exps) {
			mExps = exps;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// Always 21 cells, 20 expressions plus the delete cell at 20, even on a short last
			// page; getItem returns null for cells without data.
			return 21;
		}

		@Override
		public String getItem(int position) {
			return position < mExps.length ? mExps[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null) {
				viewHolder = new ViewHolder();
				LinearLayout llyt = new LinearLayout(mContext);
				llyt.setGravity(Gravity.CENTER);
				viewHolder.ivExpression = new ImageView(mContext);
				viewHolder.ivExpression.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, zhanqiMD.dip2px(50)));
				// On a full page every cell gets the background. On a shorter page only cells 0 to
				// 10 do, which matches the checks in the click handlers (those that hold an
				// expression). Reused views keep the background from when they were first created.
				if(mExps.length == 20){
					viewHolder.ivExpression.setBackgroundResource(SmileyParser.drawableID("paster_expression_bg", R.drawable.mo_alipay_title));
				}else{
					if(position <= 10){
						viewHolder.ivExpression.setBackgroundResource(SmileyParser.drawableID("paster_expression_bg", R.drawable.mo_alipay_title));
					}
				}
				llyt.addView(viewHolder.ivExpression);
				convertView = llyt;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}

            String expression = getItem(position);
			if (expression != null) {
				viewHolder.ivExpression.setImageResource(EmotView.parser.mSmileyToRes.get(expression));
			}
			
			if(position == 20) {
				viewHolder.ivExpression.setImageResource(SmileyParser.drawableID("emotion_del", R.drawable.emotion_del));
			}
			
			return convertView;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			if(position == 20) {
				showExpressionPreview(view, SmileyParser.drawableID("emotion_del", R.drawable.emotion_del), position);
			} else {
				// Cells that hold an expression get a preview; others are consumed with true and
				// show nothing. On a page of 5, position 3 passes and position 7 fails position <
				// mExps.length.
				if((mExps.length == 20 || position <= 10) && position < mExps.length){
					showExpressionPreview(view, EmotView.parser.mSmileyToRes.get(getItem(position)), position);
				} else {
					return true;
				}
			}
			// Stops the ViewPager from taking the drag that follows, so sliding moves the preview
			// between cells; the touch listener clears this on ACTION_UP.
			parent.requestDisallowInterceptTouchEvent(true);
			// Returning true consumes the press, so no item click follows the long click.
			return true;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(position == 20) {
				String value = mEditText.getText().toString();
				if(!TextUtils.isEmpty(value)) {
					boolean sign = false;
					// Splits the text at the cursor; only the part before it is shortened.
					int start = mEditText.getSelectionStart();
					String s1 = value.substring(0, start);
					String s2 = value.substring(start);
					// Removes a whole expression text if the text before the cursor ends with one.
					// The first match in array order wins, so when one text is a suffix of
					// another, their order decides which is removed. A 4-character match shortens
					// s1 by 4, and the cursor lands at its new end.
					for(int i=0;i<SmileyParser.mSmileyTexts.length;i++){
						if(s1.endsWith(SmileyParser.mSmileyTexts[i])) {
							sign = true; 
							s1 = s1.substring(0, s1.length()-SmileyParser.mSmileyTexts[i].length());
							mEditText.setText(EmotView.parser.replaceRev(s1+s2));
							mEditText.setSelection(s1.length());
							break;
						}
					}
					// Nothing to delete when the cursor is at the start of the text
					if(!sign && s1.length() > 0){
						String endValue = s1.substring(0, s1.length()-1);
						mEditText.setText(EmotView.parser.replaceRev(endValue+s2));
						mEditText.setSelection(endValue.length());
					}
				}
			} else {
				if((mExps.length == 20 || position <= 10) && position < mExps.length){
					int index = mEditText.getSelectionStart();
					// Inserts at the selection start without replacing any selected text; the
					// inserted string is whatever replaceRev returns for the expression text.
					mEditText.getText().insert(index, EmotView.parser.replaceRev(mExps[position]));
				}
			}
		}
		
		class ViewHolder {
			ImageView ivExpression;

		}
		
	}
	
}
