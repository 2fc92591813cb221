/*
 * Bridges a JavaScript page in a UZWebView to a native live-video player and a binary chat socket,
 * held as one process-wide instance. Each JS-facing method takes a UZModuleContext, reads its
 * arguments from it, and then either calls back into the page through javascript: URLs or drives
 * the player view, the input/emoticon view and the chat connection. playVideo fetches the room
 * JSON into a Channel, which turns its line and bitrate codes into a stream URL; setupChatRoom
 * then fetches viewer details and calls connectToServer, whose socket callbacks reassemble framed
 * JSON messages and route them to the page or to the marquee queues. A timer sends a heartbeat
 * frame every 20 seconds while connected. destroyMD tears down the views, socket, timer and queues
 * and clears isInLiveRoom, which both sendJsonToServer and the connect callback check.
 */
package com.dorrobex.battlestandard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import io.vov.vitamio.Vitamio;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance is created, through getInstance. The socket, the reassembly buffer, both
 * queues and isInLiveRoom are static; the rest is per-instance state.
 */
class SingletonFaceMD {
	/**
	 * Parsed from the legacy string form of the SDK level and passed to the player view as
	 * androidVersion.
	 */
	static final int AndroidSysVersion = Integer.parseInt(Build.VERSION.SDK);
	
	/**
	 * Pixels added to the height supplied by JS on phones in playVideo; a requested h of 211
	 * becomes 230.
	 */
	static final int HeigthModify = 19;
	
	static final long CACHE_DURATION = 1000*3600*20;

	protected void onMDClean(){
		Logger.v("流程已经废弃,不应该走到: onClean");
	}
	
	/**
	 * Each run sends one tick frame and then schedules a fresh task on mTimer, so heartbeats
	 * repeat every timerIntervalForHello ms until mTimer is cancelled. A new TimerTask is needed
	 * because java.util.Timer refuses to schedule a task instance a second time.
	 */
	private class TickTimerTask extends TimerTask {
		@Override
		public void run() {
			sendHelloCommand();
            // 发送下一个心跳信号
            mTimer.schedule(new TickTimerTask(), timerIntervalForHello);  //每隔20秒发送一次心跳信号
		}
	}
	
	private final int timerIntervalForHello = 20000;
	/**
	 * Set once the heartbeat chain has started for the current connection. The closed callback and
	 * destroyMD reset it, so the next connection starts a new chain instead of adding a second
	 * one.
	 */
	private Boolean mIsHelloSent = false;
	/**
	 * Replaced by a new Timer after each cancel, because a cancelled java.util.Timer throws on
	 * schedule. destroyMD cancels it without replacing it; connectToServer replaces it before
	 * scheduling again.
	 */
	private Timer mTimer = new Timer(); 

	/**
	 * Guards the creation and removal of the player and input views in playVideo, destroyMD and
	 * showInputView.
	 */
	private Object Lock = new Object(); 
	
	/**
	 * Overwritten with each chunk received by the data callback; the initial 4096-byte array is
	 * replaced on the first chunk.
	 */
	private byte[] contentBuffer = new byte[4096];
	/**
	 * Size of the frame header: two marker bytes, a 4-byte sid, a 4-byte length and a 2-byte
	 * command id, so 2+4+4+2 = 12.
	 */
	private final int prefixLength = 12;
	
	/**
	 * Set by login and logout. onBackToLiveScene consumes it to reset the chat room, and
	 * ResetChatRoom lets it proceed even when no player view exists.
	 */
	private boolean LoginChanged = false;
			
	private int roomId = 0;
	private String userToken = null;
	
	/**
	 * True between playVideo and destroyMD. Frames are sent, and newly connected sockets are kept,
	 * only while this is set.
	 */
	private static boolean isInLiveRoom = false;
	
	/**
	 * Filled by incoming chat messages and drained by the player's marquee callback; the
	 * system-message queue is filled by sysmsg frames. Both are cleared on landscape rotation, on
	 * a new chat connection and in destroyMD.
	 */
	private static TextQueue queue = new TextQueue(0L);
	private static TextQueue SystemMessageQueue = new TextQueue(0L);
	
	/**
	 * Holds received bytes not yet consumed as complete frames. It may hold several frames or a
	 * partial one, and it is dropped on close, on a bad length and in destroyMD.
	 */
	private static byte[] AsyncSocketBuffer = null;

	private static final String PHONEPACKAGENAME = "com.example.liveapp";
	private static final String PADPACKAGENAME  = "com.example.liveappPad";
	
	/**
	 * Registration id from JPushInterface, cached across calls. bindRegsitID fetches it lazily and
	 * skips registration while it is still null or empty.
	 */
	public static String regId = null;
	
	/**
	 * Maps a chat sender name to its colour so that repeated messages from one name keep the same
	 * colour; setupChatRoom clears it for each room.
	 */
	private Map<String,Integer> mNameColorPairsMap;
	/**
	 * Fourteen ARGB colours for sender names. parseColor on a six-digit code gives full alpha, so
	 * #2f70e1 becomes 0xff2f70e1.
	 */
	private final int[] predefinedColors = {
			Color.parseColor("#2f70e1"),
			Color.parseColor("#53d76a"),
			Color.parseColor("#8ddaf7"),
			Color.parseColor("#ddaa3b"),
			Color.parseColor("#1ca0aa"),			
			Color.parseColor("#0d4f8b"),
			Color.parseColor("#4de28c"),
			Color.parseColor("#6b8e23"),			
			Color.parseColor("#be2625"),
			Color.parseColor("#f2473f"),
			Color.parseColor("#ff69bf"),
			Color.parseColor("#bf5fff"),			
			Color.parseColor("#c73f17"),
			Color.parseColor("#7b3f09")};
	
	/**
	 * The socket is read and written through these synchronized accessors because socket callbacks
	 * arrive on the AsyncServer thread while JS and UI calls run on other threads.
	 */
	private synchronized AsyncSocket getAsyncSocket() {
        return mSocket;
    }
    private synchronized void setAsyncSocket(AsyncSocket Socket) {
        mSocket=Socket;
    }
    /**
     * Static, so a connection lives until the error handler, the closed callback, ResetChatRoom or
     * destroyMD clears it.
     */
    private static AsyncSocket mSocket = null;

	private UZAppActivity mContext = null;
	private UZWebView mWebView = null;
	private RoomVideoView mMyVideoView;

	/**
	 * Width and status-bar height measured by getScreenDimen at start-up; used for the phone
	 * player width and the player's AnimationHeigth.
	 */
	private int mCurrentScreenWidth;
	private int mCurrentStateBarHeight;
	private zhanqiMD mZhanqiMD;
	/**
	 * Built in playVideo's room-JSON success handler; the chat login, follow, share and
	 * line-switch code all read ids and URLs from it.
	 */
	private Channel mChannel;
	/**
	 * Last stream URI given to the player, signed when needed; the reconnect callback replays it.
	 */
	private Uri VedioUri = null ;
	
	private EmotView mEmotView;
	
	private static SingletonFaceMD m_Face = null;

	private SingletonFaceMD() {  
    }  
  
	@SuppressLint("SetJavaScriptEnabled")
	public static SingletonFaceMD getInstance(UZWebView webView, UZAppActivity context, zhanqiMD ZhanqiMD) {  
		if(m_Face == null && webView != null && context != null && ZhanqiMD != null)
			{
			synchronized(SingletonFaceMD.class){
				if(m_Face == null){
					m_Face = new SingletonFaceMD();
				}
			}
		}
		if(webView != null && context != null && ZhanqiMD != null){
			m_Face.mContext = context;
			m_Face.mWebView = webView;
			m_Face.mZhanqiMD = ZhanqiMD;
			if(m_Face.mWebView.getSettings().getJavaScriptEnabled() == false){
				m_Face.mWebView.getSettings().setJavaScriptEnabled(true);
			}
		}
        return m_Face;
    }

	/**
	 * Measures the screen, then registers for setting changes so that they are forwarded either to
	 * the page or to the push service.
	 */
	private void initZhanqiMD(){
    	getScreenDimen();
    	Logger.d("当前系统版本:" + AndroidSysVersion);
    	
    	SetupMgr.getInstance(mContext).RegisterSetupChangeNotify( new SetupMgr.OnSetupChangeNotify() {
			public void OnSetupChanged(final SetupMgr setupMgr, int NotifyCode) {
				Logger.d("全局设置通知 to WebView.");
  				// NotifyCode is a bit set. In-memory-only changes are ignored. Changes without the
  				// UZModule bit came from native code, so the full settings JSON is pushed to the
  				// page. Changes that did come from the page are not echoed back; of those, only
  				// the push flag is acted on, by starting or stopping push.
  				if((NotifyCode & SetupMgr.SetMgr_InMemory) != 0){
  					// 该通知不转发
  				}else if((NotifyCode & SetupMgr.SetMgr_OnUZModule) == 0){
  					// 发送设置数据给JS
  					JSONObject ret=new JSONObject();
  					try {
  						ret.put("barrage", setupMgr.barrageIsClosed() == false);
  						ret.put("opacity", setupMgr.getBarrageOpacityLevel());
  						ret.put("size", setupMgr.getBarrageFontLevel());
  						ret.put("pos", setupMgr.getBarrageLocation());
  						ret.put("definition", setupMgr.getDefinitionLevel());
  						ret.put("lookBack", setupMgr.lookBackIsClosed() == false);
  						ret.put("model", setupMgr.getStartModel());
  						ret.put("decode", setupMgr.decodeIsHardware()?1:0);
  						ret.put("push", setupMgr.pushIsClosed() == false);
  					} catch (JSONException e) {
  						e.printStackTrace();
  					}
					Logger.d(String.format("%d, 0x%x", NotifyCode, NotifyCode));
  					final JSONObject outRet = ret;
  					mContext.runOnUiThread(new Runnable() {
  						@Override
  						public void run() {
  							Logger.d(".....通知 to WebView.");
							// The page call must run on the UI thread, so the JSON is captured in
							// a final variable and loaded from the posted Runnable.
							mWebView.loadUrl("javascript:onGetSettingDataFromObj('" + outRet + "')");
  						}
  					});
  					
				}else if((NotifyCode & SetupMgr.SetMgr_Push) != 0){  // 推送服务
					Logger.d("检测到\"推送服务\" 设置状态为:" + (setupMgr.pushIsClosed()?"false":"true"));
					if(setupMgr.pushIsClosed()){
						if(!JPushInterface.isPushStopped(mContext)){
							JPushInterface.stopPush(mContext);
							Logger.d("推送服务关闭");
						}
					}else{
						if(JPushInterface.isPushStopped(mContext)){
							JPushInterface.resumePush(mContext);
							Logger.d("推送服务开启");
						}
					}
				}
			}
    	});
    	
    	Logger.d("-- Write by 2015.1.07 --");
	}
	
	
	/**
	 * Initialises the player library at most once per activity intent: the extra written after the
	 * first initialisation makes later calls skip it, even if isInitialized still reports false.
	 */
	private void checkVitamioLibs(Activity ctx){
    	if (!Vitamio.isInitialized(ctx) && ! ctx.getIntent().getBooleanExtra("VitamioInitActivity", false)) {
            Vitamio.initialize(mContext, mContext.getResources().getIdentifier("libarm", "raw", mContext.getPackageName()));
            ctx.getIntent().putExtra("VitamioInitActivity", true);
        }
	}
    
	/**
	 * Derives the status-bar height from the visible frame. Example: screen 1920, frame 72..1920
	 * gives 1920-1848 = 72. With a bottom bar, frame 72..1776 gives bottom bar 144 and
	 * 1920-1704-144 = 72.
	 */
	private void getScreenDimen(){
    	WindowManager windowManager  = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    	mCurrentScreenWidth = windowManager .getDefaultDisplay().getWidth();
    	int screenHeight = windowManager.getDefaultDisplay().getHeight();
     	
        Rect rect = new Rect();
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        if(rect.bottom == screenHeight){
        	mCurrentStateBarHeight = screenHeight - rect.height();
        }else{
        	int BootonStateBarHeight = screenHeight - rect.bottom;
        	mCurrentStateBarHeight = screenHeight - rect.height() - BootonStateBarHeight;
        }
	}
	
	/**
	 * TCAgent is initialised inside the posted Runnable with its own logging off and
	 * uncaught-exception reporting on.
	 */
	private void beginTalkingData(){
		// 数据统计 TalkingData
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TCAgent.init(mContext);
				TCAgent.LOG_ON=false;
				TCAgent.setReportUncaughtExceptions(true);
			}
		},300);
		Logger.v("流程: beginTalkingData");
	}
	
	private void checkUpdate(){
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new updateCheck(mContext);
			}
		},100);
		Logger.v("流程: checkUpdate");
	}
	/**
	 * Posts the push registration id and the phone or pad package name, with the user token as
	 * sid, or an empty sid for anonymous users. Nothing is sent until a registration id exists,
	 * and both response handlers ignore the result.
	 */
	public void bindRegsitID(){
		String urlString;
		if(IsAnonymousUser()){
			urlString = "http://www.streamsite.example/api/public/push.jpush.register?sid=";
		}else {
			urlString = "http://www.streamsite.example/api/public/push.jpush.register?sid=" + userToken;
		}
		RequestParams params = new RequestParams();
		if(regId == null || regId.equals(""))
			regId = JPushInterface.getRegistrationID(mContext);
		if(regId != null && !regId.equals("")){
			params.put("jpushId", regId);
			if(zhanqiMD.isPad)
				params.put("package", PADPACKAGENAME);
			else params.put("package", PHONEPACKAGENAME);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(urlString, params, new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] response) {
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable error) {
					
				}

			});
		}


	}
	/**
	 * initZhanqiMD must run first because it measures the screen and registers the settings
	 * listener through mContext. JPushInterface.init runs before bindRegsitID, which reads the
	 * registration id.
	 */
	public void onAppStarted(UZModuleContext moduleContext){
		initZhanqiMD();
		beginTalkingData();
		checkUpdate();
		JPushInterface.setDebugMode(false); 	// 关闭调试日志
		JPushInterface.init(mContext);
		bindRegsitID();
		Logger.v("流程: onAppStarted");
	}
	
	public void onAppDestroyed(UZModuleContext moduleContext){
		Logger.v("流程: onAppDestroyed");
	}
	 
	public void onPayForProduct(UZModuleContext moduleContext){
		String product = moduleContext.optString("product");
		int count = moduleContext.optInt("count");
		Logger.v("流程: onPayForProduct:" + product + ",count:" + count);
	}
	
	// 通知 EmotView 礼物面板已关闭
	public void closeGiftFrame(UZModuleContext moduleContext){
		if(mEmotView != null) mEmotView.NotifyGiftClose();
	}
	
	/**
	 * Stores the new token and re-runs the viewer request and chat reconnect, so the next login
	 * frame carries the new identity.
	 */
	public void onTokenUpdated(UZModuleContext moduleContext){
		Logger.v("流程: onTokenUpdated");
		userToken = moduleContext.optString("token");
		ResetChatRoom();
	}
	public void onGetSettingDataFromWeb(UZModuleContext moduleContext){  
		SetupMgr.getInstance(mContext).WriteSettingPreferences(moduleContext);
		Logger.d("流程 onGetSettingDataFromWeb() ");
	}
	
	public void sendGiftToAnchor(UZModuleContext moduleContext){
		String gift = moduleContext.optString("gift");
		int count = moduleContext.optInt("count");
		sendGiftCommand(gift, count);
		Logger.d("流程: sendGiftToAnchor, gift:" + gift + ", count:" + count);
	}
	
	/**
	 * Re-registers push with the new token at once, but defers the chat reset to onBackToLiveScene
	 * through LoginChanged.
	 */
	public void onLoginSuccess(UZModuleContext moduleContext){
		userToken= moduleContext.optString("token");
		Logger.d("流程: onLoginSuccess()");
		LoginChanged = true;
		bindRegsitID();
	}
	
	/**
	 * Clearing the token makes IsAnonymousUser true, so later requests use an empty sid and the
	 * next chat login sends uid 0.
	 */
	public void onLoginOut(UZModuleContext moduleContext){
		Logger.v("流程: onLoginOut");
		userToken = null;
		LoginChanged = true;
	}
	
	public void trackEvent(UZModuleContext moduleContext){
		Logger.v("流程: JS传送数据到talkingdata");
	}
	
	public void printLog(UZModuleContext moduleContext){
		String msg = moduleContext.optString("msg");
		Log.v("printLog", msg);
		Logger.v("流程: printLog:" + msg);
	}
	
	/**
	 * Resets the chat room at most once per login change; the flag is cleared after the reset
	 * request is issued.
	 */
	public void onBackToLiveScene(UZModuleContext moduleContext){
		Logger.v("流程: jsmethod_onBackToLiveScene");
		if(LoginChanged){
			ResetChatRoom();
			LoginChanged = false;
		}
	}

	public void orientationDidChanged(UZModuleContext moduleContext){
 		Logger.v("流程: orientationDidChanged");
	}
	
	public void onHardwareKeyBack(UZModuleContext moduleContext){
		if(mMyVideoView != null) mMyVideoView.setScreenToVertical();
		Logger.v("流程: onHardwareKeyBack");
	}
	
	/**
	 * Passing the current time as the cutoff makes clearCacheFolder delete every cache entry last
	 * modified before now; the two web-view databases are then removed by name.
	 */
	public void clearCurrentCache(UZModuleContext moduleContext){
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				clearCacheFolder(mContext.getCacheDir(),System.currentTimeMillis());
				mContext.deleteDatabase("webview.db");
				mContext.deleteDatabase("webviewCache.db");
				Logger.v("流程: Cache Clear.");
			}
		});
	}
	
	/**
	 * Yes only closes the dialog. No forces portrait, tells the page to go back and tears down the
	 * player and chat through destroyMD.
	 */
	public void showNonWifiDialog(UZModuleContext moduleContext){
		new  AlertDialog.Builder(mContext).setTitle("直播TV")
		 .setMessage("您正在使用2G/3G网络，继续播放会产生流量费用，是否继续？")
		 .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			  @Override
			  public void onClick(DialogInterface dialog, int which) {
			   dialog.dismiss();
			  }
			 }).setNegativeButton("No", new DialogInterface.OnClickListener() {

			  @Override
			  public void onClick(DialogInterface dialog, int which) {
			   dialog.dismiss();
			   mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			   mWebView.loadUrl("javascript:onBtnBack()");
			   destroyMD(null);
			  }
			 }).show();
	}
	
	/**
	 * Users without a token, or whose channel uid is still "0" because no viewer details have been
	 * received, are sent to the page's login window. Everyone else's text is wrapped as a
	 * chatmessage frame with black style and toid 0; any exception while building it is swallowed.
	 */
	public void sendMsgToServ(UZModuleContext moduleContext){
		if(IsAnonymousUser() || mChannel.uID.equalsIgnoreCase("0")){
	    	mWebView.loadUrl("javascript:onOpenWin('login')");
	    }else {
		try {
			String msg = moduleContext.optString("msg");
			JSONObject jsonObject= new JSONObject();
			JSONArray styleArray = new JSONArray();
			JSONObject styleObject = new JSONObject();
			styleObject.put("color", "black");
			styleArray.put(styleObject);
			jsonObject.put("style", styleArray);
			jsonObject.put("extra", "Android");
			jsonObject.put("cmdid", "chatmessage");
			jsonObject.put("toid", 0);
			jsonObject.put("content", msg);
			Logger.d("发言:" +jsonObject.toString());
			sendJsonToServer(jsonObject);
		} catch (Exception e) {

		}
	    }
	}
	
	/**
	 * JSONObject.quote turns the JSON text into a quoted, escaped JS string literal, so the page
	 * function receives a string that it parses itself.
	 */
	private void SendToJS_onSelfGidBack(String gID){
		JSONObject ret=new JSONObject();
		try {
			ret.put("gid", gID);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		mWebView.loadUrl("javascript:onSelfGidBack(" + JSONObject.quote(ret.toString()) + ")");
	}
	
	/**
	 * Sends the fan title and anchor nickname to the page's getRoomInfo as a quoted JSON string.
	 */
	private void SendToJS_OnGetRoomInfo(String title, String nickname){
		JSONObject ret=new JSONObject();
		try {
			ret.put("fansTitle",title);
			ret.put("nickname", nickname);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		mWebView.loadUrl("javascript:getRoomInfo(" + JSONObject.quote(ret.toString()) + ")");
	}
	
	private void SendToJS_reqNewTokenFromJS(){
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl("javascript:reqNewTokenFromJS()");
			}
		},500);
	}
	
	/**
	 * Recurses into a subdirectory before testing the subdirectory itself, so a directory that was
	 * emptied can then be deleted too. It returns the number of entries removed; an exception such
	 * as a failed listing is logged, and the count reached so far is returned.
	 */
	private int clearCacheFolder(File dir, long numDays) {

		 int deletedFiles = 0;
		 if (dir!= null && dir.isDirectory()) {
		  try {
		     for (File child:dir.listFiles()) {
		            if (child.isDirectory()) {
		          deletedFiles += clearCacheFolder(child, numDays);
		            }
		            if (child.lastModified() < numDays) {
		            if (child.delete()) {
		             deletedFiles++;
		            }
		            }
		        }
		  } catch(Exception e) {
		   Logger.v("clearCacheFolder Exception: " + e.getMessage());
		  }
		 }
		 return deletedFiles;
		}
	
	/**
	 * Starts playback for a room: it tears down any previous room, adds a player view at once, and
	 * configures it only when the room JSON arrives.
	 */
	public void playVideo(UZModuleContext moduleContext){
		Logger.v("流程: playVideo");

		final String[] LogStreamName = {"未知", "超清", "超清+高清", "超清+高清+标清"};
		final String[] LogDefinName = { "超清", "高清", "标清"};
		int roomId_in = moduleContext.optInt("roomId");

		// A repeat call for the room already playing returns without any work; a different room
		// first goes through the full destroyMD teardown.
		if (isInLiveRoom){
			if(roomId_in == roomId){
				//如果已经开始播放,并且两次roomId没有更改，则不需要重新请求播放
				return;
			}
			destroyMD(null);
			roomId = 0;
		}
		
		// Removes a player view left over from a call made while not in a room, so that only one
		// view is ever attached.
		if (mMyVideoView != null){
			mZhanqiMD.removeViewFromCurWindow(mMyVideoView);
			mMyVideoView = null;
		}
		
		if (mMyVideoView == null){
			checkVitamioLibs(mContext);
			isInLiveRoom = true;
			mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			roomId = moduleContext.optInt("roomId");
			userToken = moduleContext.optString("token");
			int x;
			int y;
			int w;
			int h;
			// Pads use the full rectangle from JS. Phones take the screen width and add
			// HeigthModify to the height, so a requested h of 400 becomes 419.
			if(zhanqiMD.isPad){
				x = moduleContext.optInt("x");
				y = moduleContext.optInt("y");
				w = moduleContext.optInt("w");
				h = moduleContext.optInt("h");
			}else{
				x = moduleContext.optInt("x");
				y = moduleContext.optInt("y");
				w = mCurrentScreenWidth;
				h = moduleContext.optInt("h") + HeigthModify;
			}
			// The view is created under Lock so that destroyMD or showInputView cannot remove or
			// add views at the same time.
			synchronized(Lock)
			{
				mMyVideoView = new RoomVideoView(mContext);
				
				
				String roomUrl = "http://www.streamsite.example/api/static/live.roomid/" + roomId + ".json?sid=" + userToken ;
				
				AsyncHttpClient roomhttp = new AsyncHttpClient();
				final int reqWidth = w;
				final int reqHeight = h;
				// Asynchronous request: the layout code after it runs first, and everything inside
				// onSuccess works on whichever mMyVideoView exists when the response arrives.
				// Failures are ignored, leaving an empty player.
				roomhttp.get(roomUrl, new AsyncHttpResponseHandler() 
					{
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable error) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try
						{
							String str = new String(response, "UTF-8");
							Logger.d("Room JSON: " + str );
							JSONObject roomobject = new JSONObject(str);
							 
							// A response without a data object leaves the player unconfigured and
							// the chat room unconnected.
							if(roomobject.has("data")){
								JSONObject channelobj = roomobject.getJSONObject("data");
								
								// Out-of-range settings fall back to 1, so a stored 5 or -1
								// requests the middle definition.
								int wishDefinitLv = SetupMgr.getInstance(mContext).getDefinitionLevel();
								if (wishDefinitLv < 0 || wishDefinitLv > 2) wishDefinitLv = 1;
								Logger.e("playVideo, 开始, 当前设置要求的清晰度:" + LogDefinName[wishDefinitLv]);
								// Channel parses the room data and may lower the requested
								// definition to what the line offers; the player later reads the
								// adjusted value through getReferenceDefin.
								mChannel = new Channel(0, channelobj, wishDefinitLv);
								Logger.e("playVideo, 实际请求的清晰度到:" + LogDefinName[wishDefinitLv]);
								
								SendToJS_OnGetRoomInfo(mChannel.fansTitle,mChannel.nickName);
								
								if(mMyVideoView != null){
									
									// On rotation to landscape both marquee queues are emptied.
									// Phones also change the activity orientation, while pads keep
									// theirs. Both then relayout through onConfigurationChanged.
									mMyVideoView.setOnSetScreenRotation(new RoomVideoView.OnSetScreenRotation() {
										public void OnsetScreenRotation(int Rotation) {
											final int mRotation = Rotation;
											mContext.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if(mRotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
														queue.clear();
														SystemMessageQueue.clear();
													}
													if(zhanqiMD.isPad == false)
														mContext.setRequestedOrientation(mRotation);
													onConfigurationChanged(mRotation);													
												}
											});
										}
									});
									
									Logger.e("playVideo, 实际输出清晰度到:" + LogDefinName[mChannel.getReferenceDefin()]);
									Logger.e("playVideo, 实际输出默认线路号为:" + mChannel.getDefaultLineNo());
									Logger.e("playVideo 当前 cdsn 线路多码流能力:" + LogStreamName[mChannel.DefinCount]);
								
									// Passes the line bit mask and the physical number of the
									// first line, so the player can offer only the lines that
									// exist.
									mMyVideoView.setCdnsLineInfo(mChannel.getCDSNLineBit(), mChannel.getDefaultLineNo());
									mMyVideoView.setDefinCount(mChannel.DefinCount);
									if(zhanqiMD.isPad){
										mMyVideoView.showSelectHDView();
									}
									mMyVideoView.setDefinition(mChannel.getReferenceDefin());
									
									// A decoder change reloads the current definition on the line
									// index mapped from the physical line number; index 0 tells
									// switchVideoCodeRate that no definition override is needed.
									mMyVideoView.setOnDecoderCodeChange(new RoomVideoView.OnDecoderCodeChange() {
										public void NotifyDecoderCodeChanged(boolean isHard, int lineNo) {
											Logger.d("流程: setOnDecoderCodeChange, isHard=" + (isHard ? "true" : "false") + ", 物理线路:" + lineNo);
											int mlineIdx = mChannel.cdsnLinenoToSuff(lineNo);
											switchVideoCodeRate(0, mChannel.getReferenceDefin(), mlineIdx);
										}
									});
									
									// Switching lines passes definition 0 with index 1, so
									// switchVideoCodeRate starts from the top stream and then
									// tries the definition from settings.
									mMyVideoView.setOnSwitchVideoLine(new RoomVideoView.OnSwitchVideoLine() {
										public void NotifyVideoLineChanged(int definIdx, int lineNo) {
											Logger.d("流程: setOnSwitchVideoLine, 物理线路:" + lineNo);
											int defin = 0;
											int mlineIdx = mChannel.cdsnLinenoToSuff(lineNo);
											switchVideoCodeRate(1, defin, mlineIdx);
										}
									});
									
									// Definition switches are posted to the UI thread before they
									// reach switchVideoCodeRate with index 2.
									mMyVideoView.setOnSwitchCodeRate(new RoomVideoView.OnSwitchCodeRate() {
										public void setCodeRateTo(int definIdx, int lineNo) {
											final int mdefinIdx=definIdx;
											final int mlineIdx = mChannel.cdsnLinenoToSuff(lineNo);
											Logger.d("流程: setOnSwitchCodeRate, 物理线路:" + lineNo);
											mContext.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													switchVideoCodeRate(2, mdefinIdx, mlineIdx);
												}
											});
										}
									});
									
									mMyVideoView.setReqWidthHeigth(reqWidth, reqHeight);
									
									mMyVideoView.setTitleText(mChannel.channelTitle);
									mMyVideoView.setNickname(mChannel.nickName);
									mMyVideoView.setFollowCount(mChannel.onlineCount);
									mMyVideoView.setAvatarDrawableURL(mChannel.avatarPic);						
									// The status-bar height measured at start is handed to the
									// player for its animation offset.
									mMyVideoView.AnimationHeigth = mCurrentStateBarHeight;
									mMyVideoView.androidVersion = AndroidSysVersion;
									// Queue entries are stored as strings, so these casts return
									// what the chat and sysmsg handlers put.
									mMyVideoView.setOnGetMarqueeTextCallback(new RoomVideoView.OnGetMarqueeTextCallback() {
										public String onGetMarqueeText() {
											return (String) queue.get();
										}
									});
									mMyVideoView.setOnGetMarqueeSystemTextCallback(new RoomVideoView.OnGetMarqueeSystemTextCallback() {
										public String onGetMarqueeSysMessage() {
										  return (String) SystemMessageQueue.get();
										}
									});
									mMyVideoView.setOnBackCallback(new RoomVideoView.OnBackCallback() {
										public void onBack() {
											mWebView.loadUrl("javascript:onBtnBack()");			
											destroyMD(null);
										}
									});
									mMyVideoView.setOnSetFollowEvent(new RoomVideoView.OnSetFollowEvent(){
										public void SetFollowState(boolean needFollow) {
											followAction(needFollow);
										}
									});
									mMyVideoView.setOnOpenJsWindow(new RoomVideoView.OnOpenJsWindow(){
										public void OpenWindow(String WinName) {

											// Names are compared case-insensitively and the first
											// match wins, giving kinds 1 to 6; any other name is
											// ignored. The "reginster" spelling must match what
											// the player sends.
											int windowKind = 0;
											if(WinName.equalsIgnoreCase("GiftFrame")) windowKind = 1;
											if(windowKind == 0 && WinName.equalsIgnoreCase("landing")) windowKind = 2;
											if(windowKind == 0 && WinName.equalsIgnoreCase("settings")) windowKind = 3;
											if(windowKind == 0 && WinName.equalsIgnoreCase("reginster")) windowKind = 4;
											if(windowKind == 0 && WinName.equalsIgnoreCase("ShareFrame")) windowKind = 5;
											if(windowKind == 0 && WinName.equalsIgnoreCase("share")) windowKind = 6;
											switch(windowKind){
											case 1:
												mWebView.loadUrl("javascript:onGiftBtnPressed()");
												break;
											case 2:
											case 3:
											case 4:
												mWebView.loadUrl("javascript:onOpenWin('" + WinName + "')");
												break;
											// Kind 5 passes the channel domain, title and picture
											// to the page's share handler as one quoted JSON
											// string.
											case 5:
											{
												JSONObject ret=new JSONObject();
												try {
													ret.put("domain", mChannel.Domain);
													ret.put("title", mChannel.channelTitle);
													ret.put("bpic", mChannel.roomPic);
												} catch (JSONException e) {
													e.printStackTrace();
												}
												mWebView.loadUrl("javascript:onShareBtnPressed(" + JSONObject.quote(ret.toString()) + ")");
												break;
											}
											case 6 :
											{
												// Kind 6 sends the same share fields, but through
												// onOpenWin as a second argument after the window
												// name.
												JSONObject padRet = new JSONObject();
												try {											
													padRet.put("domain", mChannel.Domain);
													padRet.put("title", mChannel.channelTitle);
													padRet.put("bpic", mChannel.roomPic);
												} catch (JSONException e) {
													e.printStackTrace();
												}
												mWebView.loadUrl("javascript:onOpenWin('" + WinName + "'," + JSONObject.quote(padRet.toString()) + ")"); 
												break;
											}
											default:
												break;
											}
		
										}
									});
									mMyVideoView.setOnHideChatForPad(new RoomVideoView.OnHideChatForPad(){
										public void onHideChatForPad() {  
											mWebView.loadUrl("javascript:hideInputArea()");
										}
									});
									mMyVideoView.setOnShowChatForPad(new RoomVideoView.OnShowChatForPad(){
										public void onShowChatForPad(){
											mWebView.loadUrl("javascript:showInputArea()");
										}
									});
									mMyVideoView.setOnShowOrHideInputWin(new RoomVideoView.OnShowOrHideInputWin(){
										public void ShowOrHideInputWin(boolean isShow){
											// Showing the input in landscape is refused with a
											// toast for anonymous users; showing it in portrait,
											// or hiding it at any time, goes straight to the input
											// view.
											if(isShow){
												if(mContext.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
													if(IsAnonymousUser()){
														Toast toast = Toast.makeText(mContext, "请登录后发言", Toast.LENGTH_SHORT);
														toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
														toast.show();
													}else
														ShowOrHideInputMain(isShow);
												}else{
													ShowOrHideInputMain(isShow);
												}
											}else{
												ShowOrHideInputMain(isShow);
											}
										}
									});
									mMyVideoView.setOnSetFullFlags(new RoomVideoView.OnSetFullFlags() {
										public void setFullFlags(boolean full) {
											onTouchSetFullScreenFlags(full);
										}
									});
									mMyVideoView.setOnShareViewOpen(new RoomVideoView.OnShareViewOpen(){
										public void ShareViewIsOpened(){
											if (mEmotView != null)
											{
												mEmotView.setShareViewIsOpen();
											}
										}
									});
									// A reconnect re-reads the decoder setting and replays
									// VedioUri exactly as it was last built.
									mMyVideoView.setOnAgainConnectVedio(new RoomVideoView.OnAgainConnectVedio(){
										public void AgainConnect() {
											
											mContext.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Logger.v("视频重试 ....");
													Map<String,String> map=new HashMap<String, String>();
													map.put("Referer", "\"http://www.streamsite.example\"\r\n");
													mMyVideoView.setHardwareDecoder(SetupMgr.getInstance(mContext).decodeIsHardware());
													mMyVideoView.setVideoURI(VedioUri, map);
												}
											},500);
										}
									});
									
									
									Uri videoURL=Uri.parse(mChannel.videoID);
									Map<String,String> map=new HashMap<String, String>();
									map.put("Referer", "\"http://www.streamsite.example\"\r\n");
									
									// Streams from lines whose code starts with 1 or 2 get a
									// signed query: t is the current seconds plus one in lowercase
									// hex, and k is the lowercase MD5 of the key prefix, the
									// stream name and t. If the seconds count were 255, t would be
									// "100".
									if(mChannel.videoFromDL){
										long mytime = (int)(System.currentTimeMillis()/ 1000) + 1;
										String date = String.format("%x",mytime);
										String key = "YOUR_CDN_SIGN_KEY/zqlive/" + mChannel.DLStreamName + date;
										String keyMD5 = new StringEncoder().StringToLowercaseMD5(key);
										videoURL = Uri.parse(mChannel.videoID + "?k=" + keyMD5+ "&t="+ date);
									}
									// Kept so that the reconnect callback can reuse the same URL.
									VedioUri = videoURL;

									mMyVideoView.setHardwareDecoder(SetupMgr.getInstance(mContext).decodeIsHardware());
									mMyVideoView.setVideoURI(videoURL,map);
								}
								// Runs whenever room data was parsed, even if the player view has
								// already gone, so the chat connection is set up independently of
								// the view.
								setupChatRoom();
							}
						}catch (Exception ex) { Logger.e("PlayVideo Exception:" + ex.getMessage()); }
					}
				});
				// The requested rectangle becomes left and top margins. It is saved as the view's
				// original layout so that rotation back to portrait can restore it.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
				Logger.e("显示W:" + w + ", 显示h:" + h + ", x:" + x + ", y:" + y);
				
				params.leftMargin = x;
				params.topMargin = y;

				if(mMyVideoView != null)
					mMyVideoView.saveOriginalLayoutParams(params);
				
				// The view is attached before the room response arrives, so an empty player
				// appears at once.
				mZhanqiMD.insertViewToCurWindow(mMyVideoView, params);
			}
		}
	}
	
	// index: 0 解码方式切换, 1 线路切换(清晰度取当前设置), 2 码率切换
	// definIdx: 0,1,2 对应超清、高清和标清; lineIdx: 线路下标
	public void switchVideoCodeRate(int index, int definIdx, int lineIdx){
		if (mChannel != null && mMyVideoView != null)
		{
			if (mChannel.cdsn == null)
			{
				Logger.e("通道视频线路信息丢失!");
			}
			else
			{
				int m_definIdx = definIdx;
				if (index == 1)
				{
					// A line switch ignores definIdx and uses the definition stored in settings.
					m_definIdx = SetupMgr.getInstance(mContext).getDefinitionLevel();
					Logger.e("线路切换-当前设置的清晰度: " + m_definIdx);
				}
				else
					Logger.d("多线路-准备切换码率到: " + definIdx +", 使用流名:" + mChannel.cdsnStreamName + ", 线路下标:" + lineIdx);	
				
				String videoID;

				// getVideoID also rewrites DefinCount, DefinReference, videoFromDL and
				// DLStreamName on the channel, so those fields are only read after these calls.
				videoID = mChannel.getVideoID(mChannel.cdsnStreamName, lineIdx, definIdx);
				// For a line switch the top-definition URL is kept as a fallback, and a lower
				// definition from settings is tried only if this line has that many definitions.
				// Example: setting 2 with DefinCount 3 tries rate entry 2.
				if(videoID != null && index == 1 && m_definIdx != 0 && m_definIdx < mChannel.DefinCount) 
				{
					String tryVideoAddr = mChannel.getVideoID(mChannel.cdsnStreamName, lineIdx, m_definIdx);
					if(tryVideoAddr != null)
					{
						videoID = tryVideoAddr;
						Logger.d("多线路-准备切换线路到: " + lineIdx +", 使用流名:" + mChannel.cdsnStreamName + ", 清晰度:" + m_definIdx);	
					}
				}
				
				Logger.d("cdns 解码后数据 videoID:" + videoID );
				
				if(videoID != null)
				{
					// These are read after getVideoID has run so that they describe the line just
					// chosen, not the previous one.
					String DLStreamName = mChannel.DLStreamName;
					boolean videoFromDL = mChannel.videoFromDL;
					Uri videoURL = Uri.parse(videoID);
					Map<String,String> map=new HashMap<String, String>();
					map.put("Referer", "\"http://www.streamsite.example\"\r\n");
					
					if(videoFromDL){
						long mytime = (int)(System.currentTimeMillis()/ 1000) + 1;
						String date = String.format("%x",mytime);
						String key = "YOUR_CDN_SIGN_KEY/zqlive/" + DLStreamName + date;
						String keyMD5 = new StringEncoder().StringToLowercaseMD5(key);
						videoURL = Uri.parse(videoID + "?k=" + keyMD5+ "&t="+ date);
					}
					VedioUri = videoURL;
					mMyVideoView.setDefinition(mChannel.getReferenceDefin());
					mMyVideoView.setDefinCount(mChannel.DefinCount);
					mMyVideoView.setHardwareDecoder(SetupMgr.getInstance(mContext).decodeIsHardware());
					mMyVideoView.setVideoURI(videoURL,map);
				}
			}	
		}
	}
	
	/**
	 * DataOutputStream writes big-endian, so 10000 (0x2710) becomes the bytes 0x27, 0x10; an
	 * IOException yields null.
	 */
	public static byte[] ShortToBytes(int i)
	{
		byte[] b = null;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(buf);
        try {
			dos.writeShort(i);
			b = buf.toByteArray();
			dos.close();
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return b;
	}

	/**
	 * Writes the low length bytes of number starting at location, least significant byte first.
	 * Example: 10000 over 2 bytes gives 0x10 then 0x27; higher bytes are dropped.
	 */
	public void fromIntToByteArray(byte[] bytes, int location, int length, int number){  
	   int MASK = 0xff;  
	   int factor = 0;  
	    for(int i = location; i < location + length; i++){  
	        bytes[i] = (byte) ((number >> factor) & MASK);  
	        factor += 8;  
	    }  
	}

	public void InsertBytsToByteArray(byte[] DestByts, int beginPos, byte[] SrcByts){
		for(int i = beginPos; i < SrcByts.length; i++)
		{
			DestByts[beginPos] = SrcByts[i - beginPos];
		}
	}
	
	/**
	 * Reads length bytes as an unsigned little-endian value. Example: 0x2c 0x01 0x00 0x00 gives
	 * 300. With length 4 and a last byte of 0x80 or more, the sum wraps to a negative int.
	 */
	public int fromByteArrayToInt(byte[] bytes, int location, int length){  
	    int MASK = 0xff;  
	    int result = 0;  
	    int factor = 0;  
	    for(int i = location; i < location + length; i++){  
	    	result += (bytes[i] & MASK) << factor;  
	        factor = factor + 8;  
	    }  
	    return result;  
	}

	/**
	 * Only a token longer than 8 characters counts as logged in; null, empty or an 8-character
	 * token is anonymous.
	 */
	public boolean IsAnonymousUser()
	{
		boolean ret = true;
		if( userToken != null && userToken.length() > 8 )
			ret = false;
		return ret;
	}
	
	/**
	 * Frames the JSON as: bytes 0xCC 0xBB, sid 0, a little-endian body length in bytes and a
	 * command id (10000, or 10073 for tick), followed by the body. Example: a 20-byte body gives a
	 * 32-byte frame whose bytes 6 to 9 are 0x14 0 0 0. Nothing is sent without a socket or outside
	 * a room.
	 */
	public void sendJsonToServer(JSONObject obj) { 
		if(getAsyncSocket() != null && isInLiveRoom) {

	    		// The length field counts encoded bytes, not characters, so multi-byte text gives
	    		// a larger length than obj.toString().length().
	    		byte[] content =  obj.toString().getBytes();
	    		byte[] data= new byte[content.length + 12];
	        	data[0] = (byte) 0xCC;  // 0xCC
	    		data[1] = (byte) 0xBB;  // 0xBB
	    		fromIntToByteArray(data, 2, 4, 0); // Sid 
	    		fromIntToByteArray(data, 6, 4, content.length); // Length
	    		fromIntToByteArray(data, 10, 2, 10000); // CmdId
	    		InsertBytsToByteArray(data, 10, ShortToBytes(10000));
	    		
	    		if(obj.has("cmdid")){
	    			try {
						if(obj.getString("cmdid").equalsIgnoreCase("tick")){
		    				fromIntToByteArray(data, 10, 2, 10073); // CmdId tick
		    				InsertBytsToByteArray(data, 10, ShortToBytes(10073));	    		
		    			}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	    		}

	    		for(int i = 0; i < content.length; i++)
	    			data[i + 12] = content[i];
	    		
	    		ByteBufferList bb = new ByteBufferList(data);

			    	// Checked again just before writing, because the socket callbacks can clear
			    	// the socket while the frame is being built.
			    	if (getAsyncSocket() != null && isInLiveRoom) {
			    		getAsyncSocket().write(bb); 
			    	}else{
			    		if(AsyncSocketBuffer != null)	AsyncSocketBuffer = null;
						Logger.d("聊天服务发送 Socket == NULL");
			    	}
		}else{
			if(AsyncSocketBuffer != null)	AsyncSocketBuffer = null;
			Logger.e("sendJsonToServer Socket or isInLiveRoom = false");
		}
	}
	
	/**
	 * Identifies the viewer to the chat server using the ids from Channel; Integer.parseInt on any
	 * id that is not numeric throws, and the exception is logged without sending.
	 */
	private void sendLogincommand(){

		try {
			JSONObject object = new JSONObject();
			object.put("cmdid", "loginreq");
			object.put("roomid", Integer.parseInt(mChannel.roomID));
			object.put("chatroomid", Integer.parseInt(mChannel.chatRoomID));
			// Anonymous users log in as uid 0 even if the channel holds a uid.
			if(IsAnonymousUser()){
				object.put("uid", 0);
				object.put("nickname", "");
			}else{
				object.put("uid", Integer.parseInt(mChannel.uID));
				object.put("nickname", "");
			}
			object.put("gid", Integer.parseInt(mChannel.gID));
			object.put("sid", mChannel.sID);
			object.put("t", 0);
			object.put("r", 0);
			// Uses the timestamp from the viewer details when one was received, and otherwise the
			// current time in seconds.
			if (mChannel.timestamp != 0)
				object.put("timestamp", mChannel.timestamp);
			else
				object.put("timestamp", System.currentTimeMillis() / 1000);
			object.put("device", 1);
			if(zhanqiMD.isPad)	object.put("fhost", "androidPad");
			else 	object.put("fhost", "android");
			
			Logger.d("登录命令 JSON: " + object.toString());
			
			sendJsonToServer(object);

		} catch (Exception e) {
			Logger.e("Logincommand Socket:" + e);
		}
		
	}
	
	/**
	 * Payload of the heartbeat; sendJsonToServer recognises cmdid tick and sets the header command
	 * id to 10073.
	 */
	private void sendHelloCommand(){

		try {
			
			JSONObject object = new JSONObject();
			object.put("cmdid", "tick");
			object.put("t", "streamsitetv");
			
			sendJsonToServer(object);

		} catch (Exception e) {
			Logger.e("HelloCommand Socket:" + e);
		}
	}
	
	/**
	 * GiftID must parse as an int; otherwise the exception is logged and no frame is sent.
	 */
	private void sendGiftCommand(String GiftID, int GiftCount){ 
		Logger.v("流程: sendGiftCommand");
		try {
			JSONObject object = new JSONObject();
			object.put("cmdid", "Gift.Use");
			object.put("pid", Integer.parseInt(GiftID));
			object.put("count", GiftCount);
			
			sendJsonToServer(object);

		} catch (Exception e) {
			Logger.e("sendGiftCommand Socket:" + e);
		}
	}
	
	/**
	 * Picks a chat server, connects asynchronously, and on success logs in, starts the heartbeat
	 * and installs the data and close callbacks; the two non-null checks only log.
	 */
	public void connectToServer() {
		
		if(getAsyncSocket() != null)
			Logger.e("mSocket 不是 null.");
		if(AsyncSocketBuffer != null)
			Logger.e("AsyncSocketBuffer 不是 null.");
			
		// Chooses a random server from the list again on every connection attempt, which also
		// refreshes chatRoomID for the login frame.
		mChannel.getRandomChatAddressPort();
		Logger.d("connect chat service, IP:" + mChannel.chatIP + ", Port:" + mChannel.chatPort );

		// A failed server pick leaves port 0 or an empty IP, and no connection is attempted.
		if(mChannel.chatPort != 0 && mChannel.chatIP != ""){
			AsyncServer.getDefault().connectSocket(mChannel.chatIP, mChannel.chatPort, new ConnectCallback()
		    {
		        @Override
		        public void onConnectCompleted(Exception ex, final AsyncSocket socket)
		        {
		        	
		        	if(ex != null){
		        		Logger.d( "connect chat service fail." );
		        	}else{
			            // If the room was left while connecting, the new socket is closed and
			            // never stored, so no callbacks are attached to it.
			            if (!isInLiveRoom){
			            	Logger.d( "not isInLiveRoom chat service return." );
			            	socket.close();
			            }else
			            {
			            	setAsyncSocket(socket);
			            	
			            	// Login is sent before the data callback is set, on the same socket
			            	// that was just stored.
			            	sendLogincommand();
			            
			            	// The heartbeat starts only once per connection; the old timer is
			            	// replaced because it may already have been cancelled.
			            	if(!mIsHelloSent)
			            	{
			            		mIsHelloSent = true;
			            		mTimer.cancel();
			            		mTimer = new Timer();
			            		mTimer.schedule(new TickTimerTask(), timerIntervalForHello);
			            	}
				            
				            // Appends each chunk to AsyncSocketBuffer, then consumes as many
				            // complete frames as the buffer holds, keeping any partial frame for
				            // the next chunk.
				            getAsyncSocket().setDataCallback(new DataCallback(){
				                @Override
				                public void onDataAvailable(DataEmitter emitter, ByteBufferList bb)
				                {
				                	if(getAsyncSocket() != null) { 
					                	contentBuffer =	bb.getAllByteArray();
					                	// A null or empty buffer takes a copy of the chunk;
					                	// otherwise the chunk is appended to the existing bytes.
					                	if( AsyncSocketBuffer == null ){
					                		AsyncSocketBuffer = new byte[contentBuffer.length];
					                		System.arraycopy(contentBuffer, 0, AsyncSocketBuffer, 0, contentBuffer.length);
					                	}
					                	else if( AsyncSocketBuffer.length == 0 ){
					                		AsyncSocketBuffer = new byte[contentBuffer.length];
					                		System.arraycopy(contentBuffer, 0, AsyncSocketBuffer, 0, contentBuffer.length);
					                	}
					                	else{
					                		AsyncSocketBuffer = byteMerger(AsyncSocketBuffer, contentBuffer);
					                	}
					                	
					                	if( AsyncSocketBuffer.length < prefixLength){
					                		Logger.v("数据不足 SocketBuffer Length < prefixLength");
					                		return;
					                	}
					                	
					                	// 包头: 0xCC 0xBB, Sid(4), Length(4), CmdId(2), 之后为 JSON 内容
					                	while( AsyncSocketBuffer.length > prefixLength && getAsyncSocket() != null){
						                	final int contentLength = fromByteArrayToInt(AsyncSocketBuffer, 6, 4);
						                	// A header length of 0x80 or more in its last byte
						                	// decodes as negative, and very large lengths would
						                	// overflow prefixLength + contentLength; either case
						                	// discards the whole buffer.
						                	if(contentLength < 0 || contentLength > Integer.MAX_VALUE - prefixLength){
						                		Logger.e("包头长度无效 contentLength:" + contentLength + ", 清除 AsyncSocketBuffer.");
						                		AsyncSocketBuffer = null;
						                		return;
						                	}
						                	// The frame is not complete yet, so the bytes stay
						                	// buffered until more data arrives.
						                	if(AsyncSocketBuffer.length < (prefixLength + contentLength)){
							                	Logger.d("数据不足 SocketBuffer Length:(" + AsyncSocketBuffer.length + ") < prefixLength + contentLength:(" + (prefixLength + contentLength) + ")");
							                	return;
							                }
							                
							                String jsonString = new String(AsyncSocketBuffer, prefixLength, contentLength);
							                
											try{
									    	JSONObject jsonObject = new JSONObject(jsonString);
									    	if(jsonObject.has("cmdid")){
									    	    int cmdlen = jsonObject.getString("cmdid").length();
						                    	// Commands are first grouped by the length of cmdid
						                    	// and then compared by name: 5 for getuc and error,
						                    	// 6 for sysmsg, 8 for Gift.Use and givegift, 11 for
						                    	// chatmessage, 13 for notefanslevel and 17 for
						                    	// active_come_santa. Any other name is only logged.
						                    	switch (cmdlen) {
						                    	case 5:
						                    		if(jsonObject.getString("cmdid").equalsIgnoreCase("getuc")){
							    	    				final int uc = jsonObject.getInt("count");
							    	    				mContext.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																if(mMyVideoView != null)
																{
																	mMyVideoView.setFollowCount(uc);
																}
															}
														});
							    	    			}else if(jsonObject.getString("cmdid").equalsIgnoreCase("error")){
							    	    				getAsyncSocket().close();
							    	    				setAsyncSocket(null);
														mTimer.cancel();
														mTimer = new Timer();
														
							    	    				int ErrorID =jsonObject.getInt("code");
							    	    				// For code 59 the token is cleared, so the user
							    	    				// becomes anonymous. A toast is shown if still in a
							    	    				// room, and the chat room is reset, which reconnects
							    	    				// anonymously.
							    	    				if(ErrorID == 59)
							    	    				{
							    	    				userToken = null;
							    	    				mContext.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																if(mMyVideoView != null && isInLiveRoom)
																{
																	Toast toast = Toast.makeText(mContext, "您的帐号已在别处登录。", Toast.LENGTH_SHORT);
																	toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
																	toast.show();
																}
																ResetChatRoom();
															}
														},100);
							    	    				}
							    	    			}else{
							    	    				Logger.d("cmdid=\"" + jsonObject.getString("cmdid") + "\":" + jsonObject.toString());
							    	    			}
													break;
												case 6:
													// Non-empty sysmsg content goes to the
													// system-message marquee queue; other six-letter
													// commands are only logged.
													if(jsonObject.getString("cmdid").equalsIgnoreCase("sysmsg")){
													Logger.d("cmdid=\"" + jsonObject.getString("cmdid") + "\":" + jsonObject.toString());
													if (jsonObject.has("content"))
													{
														String content= jsonObject.getString("content");
														if(content.length()>0)
														{
															SystemMessageQueue.put(content);
														}
													}}else{
														Logger.d("cmdid=\"" + jsonObject.getString("cmdid") + "\":" + jsonObject.toString());
													}
													break;
												case 8:
													// Gift frames with a data object are forwarded to
													// the page. Gift id 6 is forwarded only when its
													// roomid equals this channel's roomID; frames
													// without data are never forwarded.
													if(jsonObject.getString("cmdid").equalsIgnoreCase("Gift.Use"))
													{
														final String returnJson = jsonString;
														boolean sendjson=false;
														JSONObject jsonGiftObject = new JSONObject(jsonString);
														if(jsonGiftObject.has("data")){
															JSONObject dataObject =jsonGiftObject.getJSONObject("data");
															int gifeID = dataObject.getInt("id");
															if(gifeID == 6){
																String roomid = dataObject.getString("roomid");
																if(roomid.equals(mChannel.roomID)) {
																	sendjson = true;
																}
															}else{
																sendjson = true;
															}
														}
														if(sendjson){
															mContext.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	try{
					    	        					    	    		// Tabs, CRs and LFs are removed from the raw frame
					    	        					    	    		// text before it is quoted into the page call.
					    	        					    	    		Pattern p = Pattern.compile("\\t|\\r|\\n"); 
					    	        					    	    		String ReturnJson = p.matcher(returnJson).replaceAll(""); 
					    	        					    	    		mWebView.loadUrl("javascript:onRecvChatMsg(" + JSONObject.quote(ReturnJson) + ")");
					    	        					    	    		Logger.d("Send to javascript:onRecvChatMsg(): " + ReturnJson);
																		} catch(Exception e) { 
																			Logger.e("Send to javascript:onRecvChatMsg(). " + e.getMessage());
																		}
																	}
																});
															}else{
																Logger.d("Gift not Send to javascript:onRecvChatMsg(): " + jsonString);
															}
													}else if(jsonObject.getString("cmdid").equalsIgnoreCase("givegift")){
														final String returnJson = jsonString;
														mContext.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																try{
																	Pattern p = Pattern.compile("\\t|\\r|\\n"); 
		        					    	    		String ReturnJson = p.matcher(returnJson).replaceAll(""); 
		        					    	    		mWebView.loadUrl("javascript:onRecvChatMsg(" + JSONObject.quote(ReturnJson) + ")");
		        					    	    		Logger.d("Send to javascript:onRecvChatMsg(): " + ReturnJson);
																} catch(Exception e) {
																	Logger.e("Send to javascript:onRecvChatMsg(). " + e.getMessage());
																}
															}
														});
													}else{
														Logger.d("cmdid=\"" + jsonObject.getString("cmdid") + "\":" + jsonObject.toString());
													}
													break;
												case 11:
													// Chat messages are forwarded to the page as raw
													// JSON and also queued for the marquee with a colour
													// prefix; a missing fromname or content counts as
													// empty.
													if(jsonObject.getString("cmdid").equalsIgnoreCase("chatmessage"))
													{
													Logger.d("cmdid=\"" + jsonObject.getString("cmdid") + "\":" + jsonObject.toString());
													String fromName = "";
													String content ="";
													if (jsonObject.has("fromname"))
													{
														fromName = jsonObject.getString("fromname");
													}
													if(jsonObject.has("content"))
													{
														content= jsonObject.getString("content");
													}
													final String returnJson = jsonString;
													mContext.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															try{
			        					    	    		Pattern p = Pattern.compile("\\t|\\r|\\n"); 
			        					    	    		String ReturnJson = p.matcher(returnJson).replaceAll("");
			        					    	    		mWebView.loadUrl("javascript:onRecvChatMsg(" + JSONObject.quote(ReturnJson) + ")");
															} catch(Exception e) {
																Logger.e("Send to javascript:onRecvChatMsg(). " + e.getMessage());
															}
														}
			        				    				});
													
													// nextInt(predefinedColors.length - 1) returns 0 to
													// 12. The random pick is only kept for a name not
													// yet in the map; a known name reuses its stored
													// colour.
													int index = new Random().nextInt(predefinedColors.length - 1);
													int nameColor = predefinedColors[index];
													if(mNameColorPairsMap.containsKey(fromName))
													{
														nameColor = mNameColorPairsMap.get(fromName);
													}
													else 
													{
														mNameColorPairsMap.put(fromName, nameColor);
													}
													// The marquee entry is "#", eight hex digits of ARGB
													// and then the text; colour 0xff2f70e1 with "hi"
													// gives "#ff2f70e1hi".
													queue.put("#" + String.format("%08x", nameColor) + content);
													}else{
														Logger.d("cmdid=\"" + jsonObject.getString("cmdid") + "\":" + jsonObject.toString());
													}
													break;
												case 13:
													// Forwarded only when data.fanslevel is 10 or more;
													// a frame without data throws JSONException, which
													// is logged below.
													if(jsonObject.getString("cmdid").equalsIgnoreCase("notefanslevel"))
													{
													Logger.d("cmdid=\"" + jsonObject.getString("cmdid") + "\":" + jsonObject.toString());
													JSONObject jsonLevelObject = jsonObject.getJSONObject("data");
													if(jsonLevelObject!=null){
														if(jsonLevelObject.getInt("fanslevel")>=10)
														{
															final String returnJson = jsonString;
															mContext.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	try{
						        					    	    		Pattern p = Pattern.compile("\\t|\\r|\\n"); 
						        					    	    		String ReturnJson = p.matcher(returnJson).replaceAll(""); 
						        					    	    		mWebView.loadUrl("javascript:onRecvChatMsg(" + JSONObject.quote(ReturnJson) + ")");
																	} catch(Exception e) {
																		Logger.e("Send to javascript:onRecvChatMsg(). " + e.getMessage());
																	}
																}
					        				    				});
														}
													}
													}
													break;
												case 17:
													if(jsonObject.getString("cmdid").equalsIgnoreCase("active_come_santa")){
														Logger.d("cmdid=\"" + jsonObject.getString("cmdid") + "\":" + jsonObject.toString());
														final String returnJson = jsonString;
														mContext.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																try{
																	Pattern p = Pattern.compile("\\t|\\r|\\n"); 
		        					    	    		String ReturnJson = p.matcher(returnJson).replaceAll(""); 
		        					    	    		mWebView.loadUrl("javascript:onRecvChatMsg(" + JSONObject.quote(ReturnJson) + ")");
		        					    	    		Logger.d("Send to javascript:onRecvChatMsg(): " + ReturnJson);
																} catch(Exception e) {
																Logger.e("Send to javascript:onRecvChatMsg(). " + e.getMessage());
																}
															}
				        				    				});
													}else{Logger.d("cmdid=\"" + jsonObject.getString("cmdid") + "\":" + jsonObject.toString());}
													break;
												default:
									    			Logger.d("cmdid=\"" + jsonObject.getString("cmdid") + "\":" + jsonObject.toString());
						                    		break;
						                    	}
						                    }
							                }
							                catch(JSONException e)
							                {
							                    Logger.e("onDataAvailable() json. " + e.getMessage());
							                }
							                
							                // Runs even when the JSON failed to parse, so a bad
							                // body is skipped instead of being parsed again on
							                // every chunk.
							                AsyncSocketBuffer = byteCutMerger(AsyncSocketBuffer, (prefixLength + contentLength));
							                
											}
					                	}
									}
									
									// Returns a new array holding byte_1 followed by byte_2.
									private byte[] byteMerger(byte[] byte_1, byte[] byte_2){
									   byte[] byte_3 = new byte[byte_1.length+byte_2.length];
									   System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
									   System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
									   return byte_3;
									}
									
									// Drops the first cutLen bytes. When the buffer held exactly
									// one frame, the result is a zero-length array, which the next
									// chunk handles through the length-0 branch.
									private byte[] byteCutMerger(byte[] byte_1, int cutLen){
										byte[] byte_2 = new byte[byte_1.length - cutLen];
										if (byte_1.length - cutLen > 0){
											System.arraycopy(byte_1, cutLen, byte_2, 0, byte_1.length - cutLen);
										}
										return byte_2;
									}
				            });
				            
				            // When the server or the network closes the socket, the socket is
				            // forgotten, the timer replaced and the heartbeat flag reset so the
				            // next connection starts its own heartbeat, and the partial-frame
				            // buffer is dropped.
				            getAsyncSocket().setClosedCallback(new CompletedCallback() { 
				                @Override
				                public void onCompleted(Exception ex)
				                {
				                	Logger.v("socket  Completed. 关闭 socket");
				                	setAsyncSocket(null);
				                    if (ex != null) Logger.e("socket  Completed. " + ex.getMessage());
		     	    				mTimer.cancel();
		     	    				mTimer = new Timer();
		     	    				if(mIsHelloSent) mIsHelloSent = false;
		     	            		if(AsyncSocketBuffer != null)
		     	                	{
		     	                		Logger.v("清除 AsyncSocketBuffer.");
		     	                		AsyncSocketBuffer = null;
		     	                	}
				                }
							});
			            }
		        	}
		        }
		    });
		}else{
			Logger.e("connect chat service, IP = empty, Port = 0, 退出服务连接.");
		}
	}
	
	/**
	 * Re-fetches viewer details for the current anchor, then replaces the chat connection so that
	 * it logs in with the current token state.
	 */
	private void ResetChatRoom(){
		// Skipped only when there is no player view and no pending login change.
		if(mMyVideoView == null && LoginChanged == false) {
			Logger.e(" ResetChatRoom 发现  mMyVideoView == null ");
		}else{
			String urlString;		
			if(IsAnonymousUser()){
				urlString = "http://www.streamsite.example/api/public/room.viewer?sid=";
				Logger.v("ResetChatRoom 匿名用户 ");
			}else {
				urlString = "http://www.streamsite.example/api/public/room.viewer?sid=" + userToken;
				Logger.v("ResetChatRoom 具名用户 ");
			}
			// Without a channel there is no anchor id to query, so nothing is requested.
			if(mChannel == null) {
				Logger.e("ResetChatRoom mChannel == null ");
				return;
			}
			
			RequestParams params = new RequestParams();
			params.put("uid", mChannel.AnchorID);
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(urlString, params, new AsyncHttpResponseHandler(){
	
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable error) {
					Logger.d("重连聊天  失败");
				}
	
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] response) {
					try{
						String str = new String(response, "UTF-8");
						Logger.d("直播间内详细 JSON: " + str );
						
						JSONObject jsonObject = new JSONObject(str);
		
						int resultCode = jsonObject.getInt("code");
						
						// Viewer details are applied only on code 0; the live-status check below
						// runs on whatever the channel already holds.
						if(resultCode == 0)
						{
							mChannel.setChannelDetail(jsonObject);
							
							if (mMyVideoView != null && !IsAnonymousUser())
								mMyVideoView.setFollowFlag(mChannel.isFollow);
						}
						
						// Status 0 shows a not-live toast; otherwise the online count is
						// refreshed.
						if (mChannel.videoStatusInt == 0) 
						{
							Toast toast = Toast.makeText(mContext, "主播未开播", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
							toast.show();
						}
						else 
						{
							if (mMyVideoView != null){
								mMyVideoView.setFollowCount(mChannel.onlineCount);	
							}
						}
						
						// Callbacks are detached before closing, so a late close event from the
						// old socket cannot clear the new socket, timer flag or buffer.
						if(getAsyncSocket() != null) { 
							Logger.d("重新连接聊天室, 原聊天Socket清理");
							getAsyncSocket().setDataCallback(null);
							getAsyncSocket().setClosedCallback(null);
							getAsyncSocket().close();
							setAsyncSocket(null);
						}
						if(getAsyncSocket() == null){ 
							Logger.v("服务重连 - 聊天室");
							connectToServer();
						}
						Logger.d("重连聊天  成功 ");
					}catch (Exception ex) { ex.printStackTrace();	}
	
				}
			});
			Logger.v("ResetChatRoom 函数结束 ");
		}
	}

	/**
	 * First chat setup for a room: it resets the name colours, loads viewer details, and connects
	 * only if no socket is open yet. Failures are ignored.
	 */
	private void setupChatRoom(){
		
		String urlString;
		
		// Created on first use and cleared for each room, so colours do not carry over between
		// rooms.
		if(mNameColorPairsMap == null) mNameColorPairsMap = new HashMap<String, Integer>();
		mNameColorPairsMap.clear();
		
		if(IsAnonymousUser()){
			urlString = "http://www.streamsite.example/api/public/room.viewer?sid=";
		}else {
			urlString = "http://www.streamsite.example/api/public/room.viewer?sid=" + userToken;
		}
		RequestParams params = new RequestParams();
		params.put("uid", mChannel.AnchorID);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(urlString, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try{
					String str = new String(response, "UTF-8");
					Logger.d("直播间内详细 JSON: " + str );
					
					JSONObject jsonObject = new JSONObject(str);

					int resultCode = jsonObject.getInt("code");
					
					if(resultCode == 0)
					{
						mChannel.setChannelDetail(jsonObject);
						
						if (mMyVideoView != null && !IsAnonymousUser())
							mMyVideoView.setFollowFlag(mChannel.isFollow);
					}
					
					if (mChannel.videoStatusInt == 0) 
					{
						Toast toast = Toast.makeText(mContext, "主播未开播", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
					}
					else 
					{
						if (mMyVideoView != null){
							mMyVideoView.setFollowCount(mChannel.onlineCount);	
						}
					}
					
					// Unlike ResetChatRoom, an existing socket is kept; the queues are cleared
					// only when a new connection starts.
					if(getAsyncSocket() == null){
						queue.clear();
						SystemMessageQueue.clear();
						connectToServer();
					}
				}catch (Exception ex) { ex.printStackTrace();	}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable error) {

			}
		});
	}

	/**
	 * Removes the player and input views and closes the chat socket under Lock, then resets
	 * orientation and leaves the room; moduleContext is not read, so callers pass null.
	 */
	public void destroyMD(UZModuleContext moduleContext){
		Logger.v("流程: destroy");
		synchronized(Lock) {
			if(mMyVideoView != null){
				  mZhanqiMD.removeViewFromCurWindow(mMyVideoView);
				  mMyVideoView = null;
			}
			// Callbacks are detached first so that closing does not run the closed callback during
			// teardown.
			if(getAsyncSocket() != null) {
				getAsyncSocket().setDataCallback(null);
				getAsyncSocket().setClosedCallback(null);
				getAsyncSocket().close();
				setAsyncSocket(null);
			}
			// The timer is left cancelled; connectToServer replaces it before the next heartbeat
			// because mIsHelloSent is now false.
			mTimer.cancel();
			mIsHelloSent = false;
			queue.clear();
			SystemMessageQueue.clear();
	        AsyncSocketBuffer = null;
			if(mEmotView != null){
				mZhanqiMD.removeViewFromCurWindow(mEmotView);
				mEmotView = null;
			}
		}
		
        // Pads go back to landscape and phones to portrait.
        if (zhanqiMD.isPad)
  			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  		else
  			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
	        
        // Cleared last, so frames sent during teardown still pass the room check, and later
        // connects close their sockets.
        isInLiveRoom = false;
	}
	

    private void CheckSoftInputMode() {
    	Activity activity = null;
    	if(mContext instanceof Activity) activity = mContext;
    	
		if(activity != null)
		{
			//Need change softInputMode, even the window already set android:windowSoftInputMode in its manifest
			if((activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) == 0)
			{
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				Logger.d("setSoftInputMode to SOFT_INPUT_ADJUST_PAN.");
			}else
				Logger.d("SoftInputMode have SOFT_INPUT_ADJUST_PAN.");
		}
		else
			Logger.d("context not is activity");
    }
    
	/**
	 * Rebuilds the chat input view on every call at the rectangle given by JS, wiring its send,
	 * open-window and close-window events to the chat socket and the page.
	 */
	public void showInputView(UZModuleContext moduleContext){
		Logger.v("流程: showInputView");
			
		if(mEmotView != null)
		{
			mZhanqiMD.removeViewFromCurWindow(mEmotView);
			mEmotView = null;
		}
		
		CheckSoftInputMode();
		int x = moduleContext.optInt("x");
		int y = moduleContext.optInt("y");
		
		int w = moduleContext.optInt("w");
		// A width or height of 0 from JS means fill the parent.
		if(w == 0) w = RelativeLayout.LayoutParams.FILL_PARENT;
		else       w = moduleContext.optInt("w");
		int h = moduleContext.optInt("h");
		if(h == 0) h = RelativeLayout.LayoutParams.FILL_PARENT;
		else       h = moduleContext.optInt("h");
		
		synchronized(Lock){
			// Always null here after the removal above, so every call builds a fresh view and
			// listeners.
			if(mEmotView == null)
			{
				mEmotView = new EmotView(mContext);
				mEmotView.setOnSendChatText(new EmotView.OnSendChatText() {
					public void onSendChatText(String Text) {
						// Senders without a token or a channel uid get the login page in portrait,
						// or a toast in any other orientation.
						if(IsAnonymousUser() || mChannel.uID.equalsIgnoreCase("0"))
						{
							if(mContext.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) 
							{
								mWebView.loadUrl("javascript:onOpenWin('landing')");
							}
							else
							{
								Toast toast = Toast.makeText(mContext, "请登录后发言", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
								toast.show();
							}
						}else{
							try {
								JSONObject jsonObject= new JSONObject();
								JSONArray styleArray = new JSONArray();
								JSONObject styleObject = new JSONObject();
								styleObject.put("color", "black");
								styleArray.put(styleObject);
								jsonObject.put("style", styleArray);
								jsonObject.put("extra", "Android");
								jsonObject.put("cmdid", "chatmessage");
								jsonObject.put("toid", 0);
								jsonObject.put("content", Text);
								Logger.d("发言:" +jsonObject.toString());
								sendJsonToServer(jsonObject);
							} catch (Exception e) {

							}
						}
					}
				});
				
				mEmotView.setOnOnLayoutChanged(new EmotView.OnLayoutChanged() {

					// Replaces the view's layout with the given size aligned to the parent bottom;
					// the final setMargins zeroes both margins set just before.
					public void postLayoutChanged(int x, int y, int w, int h) {
						RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);
						
				        rlp.leftMargin = x;
				        rlp.topMargin = y;
				        rlp.setMargins(0, 0, 0, 0);
				        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						mEmotView.setLayoutParams(rlp);
					}
				});
			}
			mEmotView.setOnOpenJsWindow(new EmotView.OnOpenJsWindow(){
				public void OpenWindow(String WinName) {
					
					// Same name matching as the player's window callback, without the pad share
					// name. ShareFrame maps to kind 5 but falls to default, so it does nothing
					// here.
					int windowKind = 0;
					if(WinName.equalsIgnoreCase("GiftFrame")) windowKind = 1;
					if(windowKind == 0 && WinName.equalsIgnoreCase("landing")) windowKind = 2;
					if(windowKind == 0 && WinName.equalsIgnoreCase("settings")) windowKind = 3;
					if(windowKind == 0 && WinName.equalsIgnoreCase("reginster")) windowKind = 4;
					if(windowKind == 0 && WinName.equalsIgnoreCase("ShareFrame")) windowKind = 5;
					switch(windowKind){
					case 1:
						// Opening the gift panel needs a logged-in user with a channel uid,
						// following the same portrait/landscape split as sending text.
						if(IsAnonymousUser() || mChannel.uID.equalsIgnoreCase("0"))
						{
							if(mContext.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) 
							{
								mWebView.loadUrl("javascript:onOpenWin('landing')");
							}
							else
							{
								Toast toast = Toast.makeText(mContext, "请登录后操作", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
								toast.show();
							}
						}
						else
						{
							mWebView.loadUrl("javascript:onGiftBtnPressed()");
						}
						break;
					case 2:
					case 3:
					case 4:
						mWebView.loadUrl("javascript:onOpenWin('" + WinName + "')");
						break;
					default:
						break;
					}

				}
			});
			mEmotView.setOnCloseJsWindow(new EmotView.OnCloseJsWindow()
			{
				public void CloseWindow(String WinName)
				{
					// Closing either the gift or the share frame calls the page's closeGiftFrame.
					if(WinName.equalsIgnoreCase("GiftFrame") || WinName.equalsIgnoreCase("ShareFrame"))
					{
						mWebView.loadUrl("javascript:closeGiftFrame()");
					}
				}
			});
			
			 final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);

		     rlp.leftMargin = x;
		     rlp.topMargin = y;
			 rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			 
			 // Saved so that rotation back to portrait can restore this layout.
			 if(mEmotView != null)
					mEmotView.saveOriginalLayoutParams(rlp);
			 
			 mZhanqiMD.insertViewToCurWindow(mEmotView, rlp);
			 
			 // Pads immediately apply the layout for rotation 0.
			 if(zhanqiMD.isPad)
			 {
				 mEmotView.OnLayoutParamsChangeed(0);
			 }
		}
	}
	
	

	/**
	 * Forwards to the input view if one exists; with no view the request is dropped.
	 */
	private void ShowOrHideInputMain(boolean isShow)
	{
		Logger.v("Input active...2");
		if(mEmotView != null)
			mEmotView.ShowMainInput(isShow);
	}
	
	/**
	 * Entering fullscreen on rotation adds the no-limits and in-screen flags as well as
	 * fullscreen; leaving clears all three.
	 */
	public void onRotateSetFullScreenFlags(boolean toFS) {
    	if(toFS){
    		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        	mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        	mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	}else{
    		mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    		mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        	mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    	}
    }
	
	/**
	 * Touch toggling changes only the fullscreen flag and leaves the layout flags set by rotation.
	 */
	public void onTouchSetFullScreenFlags(boolean needAdd) {
    	if(needAdd){
    		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	}else{
    		mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	}
    }

    /**
     * Switches the player between fullscreen for landscape and its saved layout otherwise, and
     * moves the input view to the top or back to its saved place. On pads, the input view is
     * handled both inside the pad branch and in the shared block at the end.
     */
    public void onConfigurationChanged(int Rotation){ 
   	if(zhanqiMD.isPad){
   		if(mMyVideoView != null){
				if(Rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
					// The current layout is saved before it is replaced, so the non-landscape
					// branch can restore it.
					mMyVideoView.saveVideoOriginalLayoutParams();
					onRotateSetFullScreenFlags(true);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
					params.setMargins(0, 0, 0, 0);
					params.height = RelativeLayout.LayoutParams.FILL_PARENT;
					params.width = RelativeLayout.LayoutParams.FILL_PARENT;
					
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);                
			        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			             
			        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			                
			        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);				                
			        params.addRule(RelativeLayout.CENTER_IN_PARENT); 
					
					mMyVideoView.setLayoutParams(params);
					mMyVideoView.OnPadLayoutParamsChangeed(Rotation);
				
				}else{
					mMyVideoView.showOrHideVideoVideoToolBarGroup();
					mMyVideoView.setLayoutParams(mMyVideoView.getOriginalLayoutParams());
					mMyVideoView.OnPadLayoutParamsChangeed(Rotation);
					onRotateSetFullScreenFlags(false);
				}
			}
		  		
			if(mEmotView != null){
				if(Rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
					mEmotView.removeEmotViewPan();
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);						
					rlp.leftMargin = 0;
					rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					mEmotView.setLayoutParams(rlp);
					mEmotView.OnLayoutParamsChangeed(Rotation);
				}else{
					mEmotView.setLayoutParams(mEmotView.getOriginalLayoutParams());
					mEmotView.OnLayoutParamsChangeed(Rotation);	
					mEmotView.showGiftImage();
				}

				}
    	}else{
		   	if(mMyVideoView != null){
		   		if(Rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
		  			onRotateSetFullScreenFlags(true);
		  			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
					params.setMargins(0, 0, 0, 0);
					params.height = RelativeLayout.LayoutParams.FILL_PARENT;
					params.width = RelativeLayout.LayoutParams.FILL_PARENT;
					
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);                
			        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			             
			        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			                
			        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);				                
			        params.addRule(RelativeLayout.CENTER_IN_PARENT); 
					
					mMyVideoView.setLayoutParams(params);
					mMyVideoView.OnLayoutParamsChangeed(Rotation);
				}else{
					// Phones copy the original layout, take 7 from the height and use the measured
					// screen width; an original height of 419 becomes 412.
					ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(mMyVideoView.getOriginalLayoutParams());
					params.height -= 7;
					params.width = mCurrentScreenWidth;
					mMyVideoView.setLayoutParams(params);
			        mMyVideoView.OnLayoutParamsChangeed(Rotation);
			        onRotateSetFullScreenFlags(false);
		  		}
		  	}	
		}
		  		
  		// In landscape the input view is placed across the top with wrap-content height; otherwise
  		// its saved layout is restored and the gift image shown again.
  		if(mEmotView != null){
  			if(Rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
  				mEmotView.removeEmotViewPan();
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);						
				rlp.leftMargin = 0;
				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				mEmotView.setLayoutParams(rlp);
	        	mEmotView.OnLayoutParamsChangeed(Rotation);
  			}else{
	        	mEmotView.setLayoutParams(mEmotView.getOriginalLayoutParams());
	        	mEmotView.OnLayoutParamsChangeed(Rotation);	
	        	mEmotView.showGiftImage();
  			}

		}
    }
    
	/**
	 * Anonymous users get the login page in portrait or a toast otherwise. Logged-in users post a
	 * follow or unfollow request for the anchor, and the outcome is shown as a toast.
	 */
	private void followAction(boolean needFollow){
		// navigator to landing
		if (IsAnonymousUser() || mChannel.uID.equalsIgnoreCase("0"))
		{
			if(mContext.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			{
				mWebView.loadUrl("javascript:onOpenWin('landing')");
			}
			else
			{
				Toast toast = Toast.makeText(mContext, "请登录后操作", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
		}
		else 
		{
			String urlString;
			AsyncHttpClient FollowClient;
			if (needFollow)
				urlString = "http://www.streamsite.example/api/user/follow?sid=" + userToken;
			else 
				urlString = "http://www.streamsite.example/api/user/follow.unfollow?sid=" + userToken;
			
			RequestParams params = new RequestParams();
			params.put("uid", mChannel.AnchorID);
			FollowClient = new AsyncHttpClient();
	
			FollowClient.post(urlString, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {}
	
				@Override
				public void onRetry(int retryNo) {}
	
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				
				try
				{
					String str = new String(response, "UTF-8");
					JSONObject jsonObject = new JSONObject(str);
					 
					// A nonzero code shows the server's message, if any, and leaves the follow
					// state unchanged.
					if(jsonObject.has("code") && jsonObject.getInt("code") != 0){
						if (jsonObject.has("message")){
							String msgString = jsonObject.getString("message");
							Toast toast = Toast.makeText(mContext, msgString, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
							toast.show();
						}
					}else{
						if (jsonObject.has("message")){
							String msgString = jsonObject.getString("message");
							Logger.d("Real follow message return：" + msgString + ", self-UID=" + mChannel.uID);
						}
									
						// A missing or zero code flips the local follow flag without re-reading it
						// from the server; the toast text follows the new value.
						mChannel.isFollow = !mChannel.isFollow;
						
						if (mMyVideoView != null)
							mMyVideoView.setFollowFlag(mChannel.isFollow);
						
						String FollowText = "取消订阅";
						if(mChannel.isFollow)
							FollowText = "已经订阅";
						Toast toast = Toast.makeText(mContext, FollowText, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
					}
				}catch (Exception ex) {ex.printStackTrace(); }
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					
				}
			});
		}
	}

	/**
	 * Produces the lowercase hex MD5 used to sign stream URLs; s.getBytes() uses the platform
	 * default charset, and the method returns null if MD5 is unavailable.
	 */
	class StringEncoder{
		final char hexDigits_L[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b','c', 'd', 'e', 'f'};
		public String StringToLowercaseMD5(String s)
		  {
			byte[] md=null;
			try
			{
				MessageDigest mdInst = MessageDigest.getInstance("MD5");
				mdInst.update(s.getBytes());
				md = mdInst.digest();
			}
			catch (NoSuchAlgorithmException e)
			{
				Logger.e("MD5 Error: " + e.getMessage());
			}
	        if(md != null)
			{
				int len = md.length; 
				char tmps[] = new char[len*2];
				int k=0;    
	            for (int i=0; i<len; i++) {         
	                byte byte0 = md[i];    // 取第 i 个字节
	                // byte0 is sign-extended before the shift, so the & 0xf is needed. Example:
	                // byte 0xa5 gives 'a' then '5', and byte 0xff gives 'f' then 'f'.
	                tmps[k++] = hexDigits_L[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换, >>> 为逻辑右移，将符号位一起右移
	                tmps[k++] = hexDigits_L[byte0 & 0xf];     // 取字节中低 4 位的数字转换  
	            }
	            return new String(tmps);
			}
			else
				return null;
	        
		}
	}
	
	/**
	 * Room, chat server, viewer and stream-line state for one room. It turns base64 JSON line
	 * codes into playable URLs and tracks how many definitions the current line offers.
	 */
	class Channel implements Serializable{

		private static final long serialVersionUID = -1228023343058607347L;
		
		/**
		 * Definition index 0, the top stream, which is always looked up on a cdsn line rather than
		 * in the rate list.
		 */
		private static final int SHD = 0;

		public String chatRoomID;
		public int chatPort;
		public String chatIP;

		/**
		 * Chat server entries, each with ip, port and chatroom_id, decoded from flashvars Servers;
		 * one is chosen at random per connection.
		 */
		private JSONArray chatList;

		public String channelID;
		public String roomID;
		public String avatarPic;
		public String channelTitle;
		public String nickName;
		public String gameID;
		public String channelStatus;
		public String gameName;
		public String AnchorID;//主播id
		public int fansCount;//粉丝
		public String fansTitle;
		public long timestamp = 0;
		public String Domain;

		/**
		 * Set by getVideoID from the first digit of the chosen line code; callers read them
		 * afterwards to decide whether to sign the URL.
		 */
		public boolean videoFromDL = false;
		public String DLStreamName = null;

		public int DefinCount = 0;
		public JSONObject VideoLevelsObject = null;
		
		/**
		 * Line codes split from the decoded cdns and rate strings. The first digit of each code is
		 * the physical line, and a two-digit code indexes mDictObject.
		 */
		private String[] cdsn = null;
		private String[] rate = null;
		
		public String cdsnStreamName = null;
		
		/**
		 * Example: codes "12|32" set bits 1 and 3, giving 10.
		 */
		private int cdsnLineBit = 0; // 线路位标志，第 n 位代表线路 n
		
		private String cdnsText;
		private String rateText;
		
		/**
		 * URL templates indexed by the first digit of a line code for the row and the second for
		 * the column. {0} is replaced by the stream name, and a {a|b} group holds suffixes for
		 * definitions 1 and 2, removed entirely for definition 0.
		 */
		private final String[][] mDictObject = 
		{
			{"", "", "", ""}, 
			{"", "rtmp://dlrtmp.cdn.streamsite.example/zqlive/{0}",      "http://dlhdl.cdn.streamsite.example/zqlive/{0}{_700|_400}",    		"http://dlhls.cdn.streamsite.example/zqlive/{0}{_1024|_400}/index.m3u8"},
			{"", "rtmp://dlrtmp.load.cdn.streamsite.example/zqlive/{0}", "http://dlhdl.load.cdn.streamsite.example/zqlive/{0}{_1024|_400}", "http://dlhls.load.cdn.streamsite.example/zqlive/{0}.m3u8"},
			{"", "rtmp://wsrtmp.cdn.streamsite.example/zqlive/{0}",      "http://wshdl.cdn.streamsite.example/zqlive/{0}.flv",           		"http://wshls.cdn.streamsite.example/zqlive/{0}{_1200|_800}/playlist.m3u8"},
			{"", "rtmp://wsrtmp.load.cdn.streamsite.example/zqlive/{0}", "http://wshdl.load.cdn.streamsite.example/zqlive/{0}{_1200|_800}.flv", "http://wshls.load.cdn.streamsite.example/zqlive/{0}{_1200|_800}/playlist.m3u8"},
			{"", "rtmp://lxrtmp.cdn.streamsite.example/zqlive/{0}",      "http://lxhdl.cdn.streamsite.example/zqlive/flv/{0}",           		"http://lxhls.cdn.streamsite.example/zqlive/{0}{_700}/index.m3u8"},
			{"", "rtmp://lxrtmp.load.cdn.streamsite.example/zqlive/{0}", "http://lxhdl.load.cdn.streamsite.example/zqlive/flv/{0}",      	"http://lxhls.load.cdn.streamsite.example/zqlive/{0}/index.m3u8"},
			{"", "",  "http://203.0.113.10/live/{0}", ""},	
			{"", "",  "http://....", ""}
		};
			
		public String videoID;
		public String videoURL;
		public int onlineCount;

		public String gID = "0";
		public String uID = "0";
		public String sID = "0";
		public boolean isFollow = false;

		public String roomPic; 
		public String videoStatus;
		public int videoStatusInt;
		
		/**
		 * Definition actually used, 0 to 2. It starts as the requested value and is lowered when
		 * the line has fewer definitions.
		 */
		private int DefinReference;
		
		public String base64Decode(String str){
			return Mdbase64.decode(str);
		}
		
		/**
		 * type is unused. DefinCount starts at 1 so that a channel without cdns data still reports
		 * one definition.
		 */
		public Channel(int type, JSONObject object, int reqDefinition) {
			
			timestamp = 0;
			DefinCount = 1; // default
			isFollow = false;
			
			DefinReference = reqDefinition;
			
			if (object != null) updateChannel(object);
		}
		
		/**
		 * Copies room fields when present and parses flashvars for chat servers and stream lines.
		 * The inner try keeps a flashvars failure from dropping the fields already read; any error
		 * is only logged.
		 */
		public void updateChannel(JSONObject object){
			try
			{
				if(object.has("id"))
					channelID = object.getString("id");
				if(object.has("title"))
					channelTitle = object.getString("title");
				// The avatar URL is stored with "-big" appended.
				if(object.has("avatar"))
					avatarPic = object.getString("avatar") + "-big" ;
				if(object.has("nickname"))
					nickName = object.getString("nickname");
				if(object.has("gameId"))
					gameID = "" +  object.getInt("gameId");
				if(object.has("bpic"))
					roomPic = object.getString("bpic");
				else if(object.has("spic"))
					roomPic = object.getString("spic");
				if(object.has("gameName"))
					gameName = object.getString("gameName");
				
				
				// Room status 0 is not live; a non-zero room status is kept even if flashvars
				// Status differs.
				if(object.has("status")){
					// 0 未开播
					channelStatus = "" +  object.getInt("status");
					videoStatusInt = object.getInt("status");
					videoStatus= "" + videoStatusInt;
				}
				if(object.has("online"))
					onlineCount = object.getInt("online");
				if(object.has("uid"))
					AnchorID = object.getString("uid");
				if(object.has("follows"))
					fansCount = object.getInt("follows");
				if(object.has("fansTitle"))
					fansTitle = object.getString("fansTitle");
				else fansTitle = "未知";
				if(object.has("domain"))
					Domain = object.getString("domain");
				
				try
				{
					if(object.has("flashvars")){
						JSONObject flashvars = object.getJSONObject("flashvars");
						if(flashvars.has("RecUrl"))
							videoURL = flashvars.getString("RecUrl");
						else if(flashvars.has("VideoUrl")) 
							if(!flashvars.getString("VideoUrl").equalsIgnoreCase("null"))
								videoURL = flashvars.getString("VideoUrl");
						if(flashvars.has("VideoID"))
							videoID = flashvars.getString("VideoID");
						if(flashvars.has("Status"))
							if (videoStatusInt == 0)
							{
								videoStatusInt = flashvars.getInt("Status");
								videoStatus= "" + videoStatusInt;
							}
						
						// Without flashvars RoomId, the channel id doubles as the room id for the
						// chat login.
						if(flashvars.has("RoomId"))
							roomID = "" + flashvars.getInt("RoomId");
						else roomID = channelID;
					
						/* 处理聊天室端口 */
						Boolean InnerTest = false;
						if(InnerTest)
						{
							chatIP = "203.0.113.20";
							chatPort = 15010;
							chatRoomID = "252";
							roomID = "252";
						}
						else if(flashvars.has("Servers")){
							String Servers = base64Decode(flashvars.getString("Servers"));
							final JSONObject jsonServersObject =  new JSONObject(Servers);
							if (jsonServersObject.has("list"))
							{
								chatList = jsonServersObject.getJSONArray("list");
								getRandomChatAddressPort();
							}
						}else{
							if(flashvars.has("ServerIp"))
								chatIP =flashvars.getString("ServerIp");
							if(flashvars.has("ServerPort"))
								chatPort = flashvars.getInt("ServerPort");
							if(flashvars.has("ChatRoomId"))
								chatRoomID = "" + flashvars.getInt("ChatRoomId");
						}
						/* 自适应清晰度 & 多线路-线路切换 */
						if(flashvars.has("cdns"))
						{
							parsecdns(flashvars);
						}else{
							if(flashvars.has("VideoLevels")){ // 老的播放接口已经被废弃
								Logger.e("老播放接口已经废弃!");
							}else{
								Logger.e("播放接口数据错误!");
							}
						}
					}

				}catch (Exception e) { Logger.e("JSON Exception:" + e.getMessage()); }	
				
			}
			catch (Exception ex) { Logger.e("Channel Exception:" + ex.getMessage()); }
		}
		
		/**
		 * Applies the viewer details from room.viewer. Any missing key throws, leaving the fields
		 * read before it updated and those after it unchanged. The gid is echoed to the page.
		 */
		public void setChannelDetail(JSONObject object){
			try
			{
				if(object.has("data")){
					JSONObject dataJsonObject =object.getJSONObject("data");
					uID = dataJsonObject.getString("uid");
					gID = dataJsonObject.getString("gid");
					sID = dataJsonObject.getString("sid");
					timestamp = dataJsonObject.getInt("timestamp");
					isFollow = dataJsonObject.getBoolean("isFollow");
					SendToJS_onSelfGidBack(gID);
				}
			}
			catch (Exception ex){ Logger.e("parse JSON Exception:"+ex.getMessage()); }
		}
		
		/**
		 * Without a list it keeps the fields from the single-server form. With one, it clears them
		 * first, so a failed pick leaves an empty IP and port 0, which connectToServer treats as
		 * no server.
		 */
		public void getRandomChatAddressPort() {
	
			if (chatList != null)
			{
				chatIP = "";
				chatPort = 0;
				chatRoomID = "";
				int index = new Random().nextInt(chatList.length()); 
				try {
					JSONObject data = chatList.getJSONObject(index);
					chatIP = data.getString("ip");
					chatPort = data.getInt("port");
					chatRoomID = "" + data.getInt("chatroom_id");
					Logger.e("聊天服务地址端口随机调整到:"+ index); 
				}catch (JSONException e) { Logger.e("获取聊天服务地址端口异常:"+ e.getMessage()); }//出现异常
			 }
		}
		
		// 多清晰度相关
		public int getReferenceDefin(){	return DefinReference;	}	
		
		public int getCDSNLineBit(){ return cdsnLineBit; }
		
		/*  
		 *@LineNo 物理线路编号
		 *return 线路的下标, 出现错误时，返回-1
		 */
		public int cdsnLinenoToSuff(int LineNo)
		{
			int ret = -1;
			if(cdsn == null || LineNo < 0 && LineNo >= cdsn.length) return ret;
			
			for(int i = 0; i < cdsn.length; i++){
				if(cdsn[i].length() > 0 && LineNo == (cdsn[i].charAt(0) - '0'))
				{
					ret = i;
					break;
				}
			}
			return ret;
		}
		
		/*  
		 *@suffNo 线路的下标,从0开始
		 *return 物理线路编号, 出现错误时，返回-1
		 */
		public int cdsnSuffToLineNo(int suffNo)
		{
			int ret = -1;
			// Returns the first digit of the code at that index; with codes "12|32", index 1 gives
			// 3, and an index past the end gives -1.
			if(cdsn != null && cdsn.length > suffNo )
			{
				if(cdsn[suffNo].length() > 0)
				ret = (cdsn[suffNo].charAt(0) - '0');
			}
			return ret;
		}
		
		public int getDefaultLineNo()
		{ 
			// The physical line of the first code, which parsecdns also uses for the initial
			// stream.
			return cdsnSuffToLineNo(0);
		}
		
		private void addLineToLineBit(int line)
		{
			cdsnLineBit += (1 << line);
		}
	
		
		private void parsecdns(JSONObject videoVars) throws JSONException{
			
			int bit;
			final String cdns = base64Decode(videoVars.getString("cdns"));
			VideoLevelsObject =  new JSONObject(cdns);
			Logger.d("cdns 解码后数据json:" + cdns );
			if (VideoLevelsObject.has("vid"))
			{
				cdsnStreamName = VideoLevelsObject.getString("vid");
				if (VideoLevelsObject.has("brocast")){
				}
				
				if (VideoLevelsObject.has("cdns")){
					cdnsText = VideoLevelsObject.getString("cdns");
					if (cdnsText.isEmpty()){
						cdsn = null;
					}else
					{
						cdsn = cdnsText.split("\\|");
						if(cdsn != null)
						{
							for(int i = 0; i < cdsn.length ; i++){
								if(cdsn[i].length() > 0){
									bit = cdsn[i].charAt(0) - '0';
									// Only digits 0 to 8 set a mask bit; other leading characters
									// are skipped.
									if(bit >= 0 && bit < 9){
										addLineToLineBit(bit);
									}
								}
							}
						}
					}
				}
				if (VideoLevelsObject.has("rate")){
					rateText= VideoLevelsObject.getString("rate");
					if (rateText.isEmpty()){
						rate = null;
					}else{
						rate = rateText.split("\\|");
					}
				}
				
				if (VideoLevelsObject.has("review")){
				}
				
				DefinCount = 0;
				if (cdsn != null){
					if(cdsn.length > 0){
						DefinCount ++;
						if(rate != null && rate.length > 0){
							final String cdnsA = cdsn[0];
							if(cdnsA.length() > 0){
								for(int i = 0; i < rate.length ; i++){
									if(rate[i].length() > 0 && (rate[i].charAt(0) == cdnsA.charAt(0)))
										DefinCount ++;
								}
							}
						}
					}
				}else{
					Logger.e("有问题了, cdsn 线路里没有可以选择的线路.");
				}
				
				final String[] LogStreamName = {"未知", "超清", "超清+高清", "超清+高清+标清"};
				final String[] LogDefinName = { "超清", "高清", "标清"};
				if(DefinCount > 3) DefinCount = 3;
				Logger.e("第 0 号 cdsn 线路:" + cdsn[0] + ", 包含多码流:" + LogStreamName[DefinCount]);
				
				// A request above what the line offers drops to the highest available; a request
				// of 2 with DefinCount 2 becomes 1.
				if(DefinReference >= DefinCount && DefinCount > 0){
					Logger.e("希望得到的清晰度=" + LogDefinName[DefinReference] + ", 实际给予的清晰度=" + LogDefinName[DefinCount - 1]);
					DefinReference = DefinCount-1;
				}else if(DefinCount == 1){
					Logger.e("因线路缺少多码流, 希望得到的清晰度=" + LogDefinName[DefinReference] + ", 实际给予的清晰度=" + LogDefinName[0]);
					DefinReference = 0;
				}
				
				if (cdsn != null){
					Logger.d("cdns 解码后数据 cdsn 大小:" + cdsn.length );
				}
				if (rate != null){
					Logger.d("cdns 解码后数据  rate 大小:" + rate.length );
				}
				
				// With a single definition the top stream is requested directly, whatever was
				// asked for.
				if(DefinCount > 1)
					videoID = getVideoID(cdsnStreamName, 0, DefinReference);
				else videoID = getVideoID(cdsnStreamName, 0, SHD);
				
				
				Logger.d("cdns 解码后数据videoID:" + videoID );
			}
		}

		
		
		/*  
		*@sName 流名
		*@LineSuffNo  线路下标
		*@XHD  0 超清, 1 高清, 2 标清
		*return 播放地址, 出现错误时，返回 null
		*/
		public String getVideoID(String sName, int LineSuffNo, int XHD)
		{
			// Returns the URL for a line index and definition, or null when the lists, index or
			// template do not supply one. Definition 0 reads cdsn[LineSuffNo]; definitions 1 and 2
			// read rate[XHD-1] and ignore the line index.
			String ret = null, LineNum;
			String[] LogStreamName = {"未知", "超清", "超清+高清", "超清+高清+标清"};
			String[] LogDefinName = { "超清", "高清", "标清"};
			if(XHD == SHD){
				if( cdsn == null ) {
					Logger.e("超清源, cdsn = null, 没有内容.");
					return ret;
				}
				if(LineSuffNo >= cdsn.length){
					Logger.e("超清源, LineSuffNo >= cdsn.length, 指定线路超出数组范围, 没有内容.");
					return ret;
				}
				LineNum = cdsn[LineSuffNo];
				
				// Each top-definition lookup recounts the definitions for the chosen line, capped
				// at 3, so the count follows line switches.
				DefinCount = 1;
				if(rate != null && LineNum.length() > 0)
				{
					for(int i = 0; i < rate.length ; i++)
					{
						if(rate[i].length() > 0 && (rate[i].charAt(0) == LineNum.charAt(0)))
							DefinCount ++;
					}
				}
				if(DefinCount > 3) DefinCount = 3;
				
				Logger.e(" cdsn 线路:" + LineNum + ", 包含多码流:" + LogStreamName[DefinCount]);
			}
			else{
				if( rate == null ) {
					Logger.e("高清、标清源, rate = null, 没有内容.");
					return ret;
				}
				int rateSuffNo = XHD - 1;

				if(rateSuffNo >= rate.length){
					Logger.e("高清、标清源, LineSuffNo >= rate.length, 指定线路超出多码流数组范围, 没有内容.");
					return ret;
				}
				LineNum = rate[rateSuffNo];
			}
			
			// Codes whose first digit is 1 or 2 mark the stream as needing a signed URL and record
			// the stream name for the signature.
			if(LineNum.length() > 0 && ( (LineNum.charAt(0) == '1') || (LineNum.charAt(0) == '2')))
			{
				videoFromDL = true;
				DLStreamName = sName;
			}
			else videoFromDL = false;
				
			// The definition is clamped against DefinCount as last computed, so a rate lookup uses
			// the count from the most recent top-definition lookup.
			DefinReference = XHD;
			if(DefinReference >= DefinCount){
				Logger.e("cdsn 线路:" + LineNum + ", 希望得到的清晰度=" + LogDefinName[DefinReference] + ", 实际给予的清晰度:" + LogDefinName[DefinCount - 1]);
				DefinReference = DefinCount-1;
			}
			
			// Only two-digit codes resolve to a template; any other length returns null.
			if(LineNum.length() == 2) // 固定源CDSN
			{
				int Num1 = Integer.parseInt(LineNum.substring(0, 1));//第一个数字
				int Num2 = Integer.parseInt(LineNum.substring(1, 2));//第二个数字
				Logger.d("cdns 固定线路数据:" + mDictObject[Num1][Num2]);
				String stream = mDictObject[Num1][Num2].replace("{0}", sName);

				Num1 = stream.indexOf("{");
				// With no brace group after position 0, the substituted template is used as it
				// stands. For stream abc, a template ending in {0}{_700|_400} gives abc for
				// definition 0, abc_700 for 1 and abc_400 for 2.
				if(Num1 > 0){
					Num2 = stream.indexOf("}");
					if(Num2 > Num1){
						
						String tmp = stream.substring(Num1 + 1, Num2);
						if(XHD == SHD)
						{
							ret = stream.replace("{" + tmp + "}", "");
						}else{
							String[] rateString = tmp.split("\\|");
							// If the template has too few suffixes for the requested definition,
							// the top stream of the first cdsn code on the same physical line is
							// returned instead.
							if( rateString.length < XHD ) { // 如果不包含该多码流,则取同一线路的超清码流
								for(int i = 0; i < cdsn.length ; i++){
									if(cdsn[i].length() > 0 && (cdsn[i].charAt(0) == LineNum.charAt(0))) {
										ret = getVideoID(sName, i, SHD);
										break;
									}
								}
								return ret;
							}
							ret = stream.replace("{" + tmp + "}", rateString[XHD - 1]);
						}
					}
				}else{
					ret = stream;
				}
			}
			return ret;
		}
	
	}

}
