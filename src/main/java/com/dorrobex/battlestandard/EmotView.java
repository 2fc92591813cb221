/*
 * Builds a chat input bar: a text field, an emoji toggle icon and a gift toggle icon, plus an
 * emoji pager panel that is inflated into a container when opened and removed when closed. Host
 * code plugs in four callbacks: one receives sent text, one receives new (x, y, w, h) values
 * whenever the panel opens or closes, and two open or close named windows ("GiftFrame",
 * "ShareFrame"). The flags isEmotPop, isGiftPop and ShareViewOpen are shared by every listener,
 * and opening one of emoji, gift or share closes the others first. Each layout, id and drawable is
 * looked up by name at run time and falls back to a compiled R id.
 */
package com.dorrobex.battlestandard;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltaria.zhanqiAndroidPad.R;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

public class EmotView extends RelativeLayout {
	private NestedViewPager vpExpression;
	private LinearLayout llytPoint;
	private ExpressionPagerAdapter chatExpressionPagerAdapter;
	private View emotmainInputView;
    private View fakeInputViewFocus;
    
    /**
     * Heights in dp that become the y value sent to OnLayoutChanged: 245 or 200 when the emoji
     * panel opens, 450 or 355 when it closes, portrait and landscape respectively.
     */
    final float ORIENTATION_PORTRAIT_450 = 450.0f;
    final float ORIENTATION_PORTRAIT_245 = 245.0f;
    final float ORIENTATION_LANDSCAPE_355 = 355.0f;
    final float ORIENTATION_LANDSCAPE_200 = 200.0f;
	
	//表情
	public static SmileyParser parser;
	//EditText
	private EditText mEditView;
	
	private ImageView mSenderImage;
	private ImageView mEmotImage;
	private ImageView mGiftImage;
	
	/**
	 * True while the emoji panel is attached; PortraitOrientEmotPan flips behaviour on this flag.
	 */
	private boolean isEmotPop = false;
	/**
	 * True while the host has been asked to open "GiftFrame"; cleared before every close request
	 * so each close is sent once.
	 */
	private boolean isGiftPop = false;
	//分享状态开关
	private boolean ShareViewOpen = false;
	private Context mContext;
	// chatRoom的布局参数，需要在EmotView中使用
	private LayoutParams mOriginalLayoutParams;
	
	private OnSendChatText mOnSendChatText = null;
	private OnLayoutChanged mOnLayoutChanged = null;
	private OnOpenJsWindow mOnOpenJsWindow = null;
	private OnCloseJsWindow mOnCloseJsWindow = null;
	
	/**
	 * Only this constructor assigns the static parser, which all instances share and which is
	 * replaced on each call.
	 */
	public EmotView(Context context)
	{
		super(context);
		mContext = context;
		
		parser = new SmileyParser(context);
		
		LayoutInflater.from(context).inflate(layoutID("zqm_emot_view", R.layout.mo_alipay_dialog_alert), this, true);
			
		loadLayout();
	}

	public EmotView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		
		LayoutInflater.from(context).inflate(layoutID("zqm_emot_view", R.layout.mo_alipay_dialog_alert), this, true);
		
		loadLayout();
	}

	public EmotView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
	
		LayoutInflater.from(context).inflate(layoutID("zqm_emot_view", R.layout.mo_alipay_dialog_alert), this, true);
			
		loadLayout();
	}
	
	/**
	 * Converts dp to pixels with rounding; with density 2.0, 245 dp gives 2.0 * 245 + 0.5 = 490.5,
	 * truncated to 490.
	 */
	private int getEmotScaleHeigth(float dp)
	{
		// 获取设备密度
		final float scale = getResources().getDisplayMetrics().density;
		// dip换算为px
		return (int)(scale * dp + 0.5f);
	}
	
	/**
	 * A finder result of 0 means the name was not found, so the compiled id is used instead;
	 * layoutID and drawableID follow the same rule.
	 */
	private int resID(String name, int defID)
	{
		int idID = UZResourcesIDFinder.getResIdID(name);
		return (idID == 0) ? defID : idID;
	}
	
	private int layoutID(String name, int defID)
	{
		int idID = UZResourcesIDFinder.getResLayoutID(name);
		return (idID == 0) ? defID : idID;
	}
	
	private int drawableID(String name, int defID)
	{
		int idID = UZResourcesIDFinder.getResDrawableID(name);
		return (idID == 0) ? defID : idID;
	}
	
	private void loadLayout()
	{
		
		//chatRoom mainInput view
		emotmainInputView = findViewById(resID("zqm_input_main", R.id.mo_alipay_dialog_message));
		
		//fake view position
		fakeInputViewFocus = findViewById(resID("zqm_input_none_view", R.id.mo_alipay_dialog_button_group));
	
		isGiftPop = false;
		isEmotPop = false;
		
		//初始化、EditText
		mEditView = (EditText)findViewById(resID("zqm_editText1", R.id.mo_alipay_left_button));
		if( mEditView != null ){
			// With IME_ACTION_DONE set, the keyboard's action key reaches the editor listener
			// below as DONE.
			mEditView.setImeOptions(EditorInfo.IME_ACTION_DONE);
			//输入焦点
			mEditView.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
					{
						if(isEmotPop){
							PortraitOrientEmotPan();
						}
						//Gift弹出也按此处理
						if(isGiftPop){		
							//发送关闭礼品事件
							isGiftPop = false;
							if(mOnCloseJsWindow != null)
							{
								mOnCloseJsWindow.CloseWindow("GiftFrame");
							}
						}
						if(ShareViewOpen)
						{   //发送关闭分享事件
							ShareViewOpen = false;
							if(mOnCloseJsWindow != null)
							{
								mOnCloseJsWindow.CloseWindow("ShareFrame");
							}
						}
					}
					else{
						// Losing focus makes the placeholder view focusable so focus has somewhere
						// to go, then hides the soft keyboard.
						if(fakeInputViewFocus != null){
							fakeInputViewFocus.setFocusable(true);
						}
						InputMethodManager im = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(mEditView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
					}
				}
			});
			
			mEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
			    // The DONE, Enter-key and SEND branches do the same work: send non-empty text,
			    // clear the field, and hide the main input in landscape. Each returns false, so
			    // the action is not reported as consumed.
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
			    	   if (actionId == EditorInfo.IME_ACTION_DONE ) 
			    	   { 
			    		   String contentString = mEditView.getText().toString();
			    		   // Empty text is never sent, but the landscape hide still runs.
			    		   if (contentString.length() >= 1)
			    		   {
			    			   // 发送聊天
			    			   if( mOnSendChatText != null )
			    				   mOnSendChatText.onSendChatText(contentString);
			    			   
				    		   mEditView.setText("");
			    		   }
			    		   
						   //发送聊天也按此处理
			    		   Configuration config = getResources().getConfiguration();
				   			   // checks the orientation of the screen
				   		   if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) 
				   		   {
				   			   //横屏下隐藏主输入框
					  	   	   ShowMainInput(false);
				   		   }	
			    		   
			    		   return false; 
			    	   } 
			    	   else if(event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)
			    	   { 
			    		   String contentString = mEditView.getText().toString();
			    		   if (contentString.length() >= 1)
			    		   {
			    			   // 发送聊天
			    			   if( mOnSendChatText != null )
			    				   mOnSendChatText.onSendChatText(contentString);
			    			   
				    		   mEditView.setText("");
			    		   }
			    		   
			    		   //发送聊天也按此处理
			    		   Configuration config = getResources().getConfiguration();
				   			   // checks the orientation of the screen
				   		   if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) 
				   		   {
				   			   //横屏下隐藏主输入框
				   			   ShowMainInput(false);
				   		   }		    		   
			    		   return false; 
			    	   }
			    	   else if( actionId == EditorInfo.IME_ACTION_SEND )
			    	   {
			    		   String contentString = mEditView.getText().toString();
			    		   if (contentString.length() >= 1)
			    		   {
			    			   // 发送聊天
			    			   if( mOnSendChatText != null )
			    				   mOnSendChatText.onSendChatText(contentString);
			    			   
				    		   mEditView.setText("");
			    		   }
			    		   
			    		   //发送聊天也按此处理
			    		   Configuration config = getResources().getConfiguration();
				   			   // checks the orientation of the screen
				   		   if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) 
				   		   {
				   			   //横屏下隐藏主输入框
				   			   ShowMainInput(false);
				   		   }		    		   
			    		   return false; 
			    	   }
			      return false; 
			     } 
			});
		}
		
		//表情
		mEmotImage = (ImageView)findViewById(resID("zqm_emotImage", R.id.mo_alipay_dialog_split_v));
		if( mEmotImage != null )
		{
			mEmotImage.setVisibility(View.VISIBLE);
			
			//表情图片单击事件
			mEmotImage.setOnClickListener(new ImageView.OnClickListener(){
				public void onClick(View v) 
				{
					// Share is closed before the panel toggles; the gift check runs afterwards so
					// it is also closed when the panel has just opened, a case where
					// removeEmotViewPan is not called.
					if(ShareViewOpen)
					{
						//发送关闭分享事件
						ShareViewOpen = false;
						if(mOnCloseJsWindow != null)
						{
							mOnCloseJsWindow.CloseWindow("ShareFrame");
						}
					}
					
					PortraitOrientEmotPan();
					// Clearing focus hides the keyboard through the focus listener, leaving the
					// space to the emoji panel.
					mEditView.clearFocus();
					
					// 关闭礼品框
					if(isGiftPop){
						//发送关闭礼品事件
			  			isGiftPop = false;
			  			if(mOnCloseJsWindow != null)
						{
							mOnCloseJsWindow.CloseWindow("GiftFrame");
						}
			  		}
				}
			}
			);
		}
	
		//礼品
		mGiftImage = (ImageView)findViewById(resID("zqm_giftImage", R.id.mo_alipay_right_button));
		if( mGiftImage != null )
		{
			mGiftImage.setVisibility(View.VISIBLE);
			
			//礼品图片单击事件
			mGiftImage.setOnClickListener(new ImageView.OnClickListener(){
				public void onClick(View v) 
				{
					if(ShareViewOpen)
					{
						//发送关闭分享事件
						ShareViewOpen = false;
						if(mOnCloseJsWindow != null)
						{
							mOnCloseJsWindow.CloseWindow("ShareFrame");
						}
					}
					
					// Opening the gift closes the emoji panel first; isGiftPop is still false at
					// that point, so removeEmotViewPan sends no extra close request.
					if(!isGiftPop)
					{
						if(isEmotPop){
							PortraitOrientEmotPan();
							
						}
						isGiftPop = true;
						//发送打开礼品事件
			  			if(mOnOpenJsWindow != null)
			  			    mOnOpenJsWindow.OpenWindow("GiftFrame");
					}
					else
					{
						isGiftPop = false;
						if(mOnCloseJsWindow != null)
						{
							mOnCloseJsWindow.CloseWindow("GiftFrame");
						}
					}
					
					mEditView.clearFocus();
				}
			});
		}
	}
	
	/**
	 * Toggles the emoji panel. Opening posts the smaller height, attaches the panel and swaps the
	 * icon to the keyboard image; closing removes the panel, which restores the icon and clears
	 * isEmotPop, then posts the larger height.
	 */
	private void PortraitOrientEmotPan(){
		if(!isEmotPop){
			// x is 0 and w is MATCH_PARENT in both branches; only y depends on state and
			// orientation.
			int x=0,y=getEmotScaleHeigth(ORIENTATION_PORTRAIT_245),w=LayoutParams.MATCH_PARENT,h=LayoutParams.WRAP_CONTENT;
			Configuration emot_config = getResources().getConfiguration();
	  		if (emot_config.orientation == Configuration.ORIENTATION_LANDSCAPE) 
			{
	  			y = getEmotScaleHeigth(ORIENTATION_LANDSCAPE_200);
			}
	  		
	  		if(mOnLayoutChanged != null)
	  		{
	  			mOnLayoutChanged.postLayoutChanged(x, y, w, h);
	  		}
	  		
		  	addEmotViewPan();
			isEmotPop = true;
			mEmotImage.setImageResource(drawableID("btn_keyboard2x", R.drawable.btn_keyboard2x));
		}
		else{
			removeEmotViewPan();
			
			int x=0,y=getEmotScaleHeigth(ORIENTATION_PORTRAIT_450),w=LayoutParams.MATCH_PARENT,h=LayoutParams.WRAP_CONTENT;
			Configuration emot_config = getResources().getConfiguration();
	  		if (emot_config.orientation == Configuration.ORIENTATION_LANDSCAPE) 
			{
	  			y = getEmotScaleHeigth(ORIENTATION_LANDSCAPE_355);
			}
	  		if(mOnLayoutChanged != null)
		  	{
		  		mOnLayoutChanged.postLayoutChanged(x, y, w, h);
		  	}
		}
	}
	
	// 安装表情面板
	private void installEmotPan(View view) 
	{
		vpExpression = (NestedViewPager)findViewById(SmileyParser.resID("zq_vp_expression", R.id.notificationPercent));
		llytPoint = (LinearLayout)findViewById(SmileyParser.resID("zq_llyt_point", R.id.notificationProgress));
		
		vpExpression.getCurrentItem();
		vpExpression.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Redraws every dot each time a page is selected so only the current one is dark.
				setPagerPoint(llytPoint, vpExpression.getAdapter().getCount(), position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		// The send icon is searched only inside the inflated panel view.
		mSenderImage = (ImageView)view.findViewById(resID("zqm_senderImage", R.id.notificationImage));
		if( mSenderImage != null )
		{
			//图片单击事件
			mSenderImage.setOnClickListener(new ImageView.OnClickListener(){
	
				public void onClick(View v) 
				{
					if( mEditView != null )
					{
						String contentString = mEditView.getText().toString();
						if (contentString.length() >= 1)
						{
							// 发送聊天
							if( mOnSendChatText != null )
			    				mOnSendChatText.onSendChatText(contentString);
			    			   
							mEditView.setText("");
							
							//发送聊天也按此处理
							Configuration config = getResources().getConfiguration();
							// checks the orientation of the screen
							if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) 
							{
								//横屏下隐藏主输入框
								ShowMainInput(false);
							}	
						}
					}
					// Sending from the panel also closes it, returning the layout to its closed
					// height.
					if(isEmotPop)
						PortraitOrientEmotPan();		
				}
			 }
			);
		}
	}
	
	private void addEmotViewPan()
	{
		// attachToRoot is false so this view supplies layout params only; the panel is attached to
		// the emoji box container below.
		RelativeLayout temRelativeLayout = (RelativeLayout)LayoutInflater.from(this.getContext()).inflate(layoutID("zqm_emot_view_pan",R.layout.mo_alipay_title), this, false);
		
		// If the container is missing, the panel is left unattached.
		LinearLayout mEmotLinearLayout = (LinearLayout)this.findViewById(resID("zqm_emotBox", R.id.AlipayTitle));
		if( mEmotLinearLayout != null )
			mEmotLinearLayout.addView(temRelativeLayout);	
		
		// Must follow addView, since installEmotPan looks the pager up through this view's tree.
		installEmotPan(temRelativeLayout); // 安装表情
		// 绑定数据
		showChatExpression();
	}
	
	
	/**
	 * 移去表情ViewPan
	 */
	public void removeEmotViewPan()
	{
		// The panel is found by its own root id; the flag and icon are reset only when it was
		// actually attached, while an open gift window is closed in every case.
		View emotView = this.findViewById(resID("zqm_emotLinearLayout", R.id.mo_alipay_btn_refresh));
		if( emotView != null ){
			ViewGroup p = (ViewGroup)emotView.getParent();
			p.removeView( emotView );
			isEmotPop = false;
			mEmotImage.setImageResource(drawableID("emots2x", R.drawable.emots2x));
		}
		
		if(isGiftPop){
  			isGiftPop = false;
  			//发送关闭礼品事件
  			if(mOnCloseJsWindow != null)
			{
				mOnCloseJsWindow.CloseWindow("GiftFrame");
			}
  		 }
	}
	
	//定义个聊天发送的接口
	public interface OnSendChatText{
		abstract void onSendChatText(String ChatText);
	}
	
	/**
	 * Receives the values computed in PortraitOrientEmotPan.
	 */
	public interface OnLayoutChanged{
		abstract void postLayoutChanged(int x,int y,int w,int h);
	}
	
	//打开窗口
	public interface OnOpenJsWindow{
		abstract void OpenWindow(String name);
	}
	//关闭窗口
	public interface OnCloseJsWindow{
		abstract void CloseWindow(String name);
	}
	
	public void setOnSendChatText(OnSendChatText fun)
	{
		mOnSendChatText = fun;
	}
	
	public void setOnOnLayoutChanged(OnLayoutChanged fun)
	{
		mOnLayoutChanged = fun;
	}
	
	public void setOnOpenJsWindow(OnOpenJsWindow fun)
	{
		mOnOpenJsWindow = fun;
	}
	
	public void setOnCloseJsWindow(OnCloseJsWindow fun)
	{
		mOnCloseJsWindow = fun;
	}
	
	//分享框状态设置，更新ShareViewOpen变量
	public void setShareViewIsOpen()
	{
		  ShareViewOpen = true;
		  if(isEmotPop){
			   PortraitOrientEmotPan();
		  }

		  //礼品框打开就发送关闭消息
  		  if(isGiftPop){
  			isGiftPop = false;
  			if(mOnCloseJsWindow != null)
		    {
  			  mOnCloseJsWindow.CloseWindow("GiftFrame");
		    }
  		 }
	}
	
	/**
	 * 横竖屏切换时保存布局参数
	 * 
	 * @param params
	 */
	public void saveOriginalLayoutParams(LayoutParams params) {
		mOriginalLayoutParams = params;
	}

	/**
	 * 返回保存的布局参数。
	 */
	public LayoutParams getOriginalLayoutParams() {
		return mOriginalLayoutParams;
	}
	
	/**
	 * Rotation 0 hides the main input with INVISIBLE, so it keeps its space; any other value shows
	 * it.
	 */
	public void  OnLayoutParamsChangeed(int Rotation)
	{
		if( Rotation == 0 )
			emotmainInputView.setVisibility(View.INVISIBLE);
		else
			emotmainInputView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Showing the input hides the gift and emoji icons with GONE, so they free their space; hiding
	 * uses INVISIBLE. When zhanqiMD.isPad is set, showing also focuses the field and toggles the
	 * keyboard.
	 */
	public void ShowMainInput(boolean bShow) 
	{
		if( emotmainInputView != null ){  
			if( bShow )
			{
				emotmainInputView.setVisibility(View.VISIBLE); 
				mGiftImage.setVisibility(View.GONE);
				mEmotImage.setVisibility(View.GONE);
				// 如果是平板则 需要弹出键盘
				if( zhanqiMD.isPad )
				{
					mEditView.requestFocus();
					InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
					imm.toggleSoftInput( 0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			else
			{
				emotmainInputView.setVisibility(View.INVISIBLE); 
			}
		 }
	}
	
	/**
	 * The reverse of ShowMainInput(true): the icons come back, and on pads the main input is
	 * removed with GONE.
	 */
	public void showGiftImage() 
	{
		if( mGiftImage != null )
		{
			mGiftImage.setVisibility(View.VISIBLE);
			mEmotImage.setVisibility(View.VISIBLE);
		}
		
		if( zhanqiMD.isPad )
			emotmainInputView.setVisibility(View.GONE);
	}
	
	 /**
	  * Clears the gift flag without sending a close request, for when the host closed the window
	  * itself; otherwise the next gift tap would send a close instead of an open.
	  */
	 public void NotifyGiftClose()
	 {
	    if(isGiftPop)
		   isGiftPop = false;
	 }

	/**
	 * 初始化表情页数指示点
	 * @param lyt_point
	 * @param page_count
	 * @param index_page
	 */
	protected void setPagerPoint(LinearLayout lyt_point, int page_count, int index_page)
	{
		// Dots are rebuilt from scratch each call, so page_count 0 leaves the row empty and an
		// index_page outside 0..page_count-1 leaves every dot light.
		lyt_point.removeAllViews();
		for(int i = 0; i < page_count; ++i)
		{
			ImageView imgView = new ImageView(mContext);
			if(i == index_page)
			{
				imgView.setImageResource( SmileyParser.drawableID("point_darkgray",R.drawable.mo_alipay_title_background));
			}
			else
			{
				imgView.setImageResource( SmileyParser.drawableID("point_lightgray",R.drawable.movie_chat2x));
			}
			
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels, so the spacing is 3 px whatever the screen density.
			param.setMargins(3, 3, 3, 3);
			imgView.setLayoutParams(param);
			
			lyt_point.addView(imgView);
		}
	}
	


	/**
	 * 显示表情面板.
	 */
	protected void showChatExpression() {
		// The adapter is created once and reused every time the panel opens; each open inflates a
		// new pager, so it must be attached again.
		if(chatExpressionPagerAdapter == null){
			chatExpressionPagerAdapter = new ExpressionPagerAdapter(mContext, ExpressionPagerAdapter.ExpressionType.WEIMI_EXPRESSION, mEditView);
		}
		
		// Binding is done each time because removeEmotViewPan discards the old pager with the
		// panel.
		vpExpression.setAdapter(chatExpressionPagerAdapter);
		
		// 默认显示第一页
		setPagerPoint(llytPoint, vpExpression.getAdapter().getCount(), 0);
	}
	
}
