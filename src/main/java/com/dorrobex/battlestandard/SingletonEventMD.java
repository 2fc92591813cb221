/*
 * Receives calls from the web layer as UZModuleContext objects and handles them. Most handlers log
 * and pass the context unchanged to the method of the same name on the SingletonFaceMD instance;
 * several only log. getEncrypted packs payment fields into JSON, encodes it with a repeating key
 * and Base64, and returns it through the context's success callback. setNativeSettings sends the
 * cache size and app version to the page by running a JavaScript function in the web view.
 */
package com.dorrobex.battlestandard;

import android.content.pm.PackageManager;
import android.util.Log;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

class SingletonEventMD {
	
	private static SingletonEventMD m_Event = null;
	
	/**
	 * Creates the instance on the first call. The constructor is private, so this is the only way
	 * to obtain it.
	 */
	public static SingletonEventMD getInstance() {
		
		if (m_Event == null) {
			m_Event = new SingletonEventMD();
		}
		return m_Event;
	}
	
	private SingletonEventMD() {
		
	}
	
	
	/**
	 * Adds each key character (taken mod 256) to the data character at the same index. The byte
	 * cast keeps the low 8 bits, so 'a' (97) plus 'b' (98) gives 195, stored as 0xC3. Data
	 * characters above 255 lose their high bits. The bytes are then Base64-encoded.
	 */
	private String quickReg_encode(String data, String secretKey) {
		int x = 0;
		int len = data.length();
		int l = secretKey.length();
		byte[] _str = null;
		StringBuffer _char = new StringBuffer();
		_str = new byte[len];
		// x wraps to 0 whenever it reaches the key length, so a 3-character key over 7 data
		// characters uses key indexes 0,1,2,0,1,2,0.
		for (int i = 0; i < len; i++) {
			if (x == l)
				x = 0;
			_char.append(secretKey.charAt(x));
			x++;
		}

		for (int i = 0; i < len; i++) {
			_str[i] = (byte) (data.charAt(i) + (_char.charAt(i)) % 256);
		}
		Base64 base64 = new Base64();
		return new String(base64.encode(_str));
	} 
	
	/**
	 * 加密请求参数并回传
	 * @param moduleContext
	 */
	public void getEncrypted(UZModuleContext moduleContext) {
		String askid = moduleContext.optString("askid");
		String amount = moduleContext.optString("amount");
		String payFrom = moduleContext.optString("payFrom");
		// An amount that is not a parsable number makes parseFloat throw, so the method ends
		// before any callback is sent.
		float amountF = Float.parseFloat(amount);
		
		JSONObject json = new JSONObject();
		try {
			json.put("askid", askid);
			// amount goes into the JSON as a number, not as the text that was received.
			json.put("amount", amountF);
			json.put("payFrom", payFrom);
		} catch (JSONException e) {
			Logger.e("input encode JSON Exception:" + e.getMessage());
		}
		String data = json.toString();
		String retString = quickReg_encode(data, "ENCODE_KEY_PLACEHOLDER");
		JSONObject ret = new JSONObject();
		try {
			ret.put("data", retString);
		} catch (JSONException e) {
			Logger.e("encode retString JSON Exception:" + e.getMessage());
		}	
		// The page receives the encoded text as the data field of the result object.
		moduleContext.success(ret, true);
		Logger.v("流程:EventMD, getEncrypted.");
	}
	
	/**
	 * 收到js 从webview获取配置数据
	 * @param moduleContext
	 */
	public void onGetSettingDataFromWeb(UZModuleContext moduleContext) {
		Logger.v("流程:EventMD, onGetSettingDataFromWeb.");
		// getInstance is called with null arguments. If it returns null the event is dropped. The
		// forwarders below follow the same pattern.
		SingletonFaceMD md = SingletonFaceMD.getInstance(null, null, null);
		if (md != null) {
			md.onGetSettingDataFromWeb(moduleContext);
		}
	}
	
	/**
	 * 收到js 用户登录成功
	 * @param moduleContext
	 */
	public void onLoginSuccess(UZModuleContext moduleContext) {
		Logger.v("流程:EventMD, onLoginSuccess.");
		SingletonFaceMD md = SingletonFaceMD.getInstance(null, null, null);
		if (md != null) {
			md.onLoginSuccess(moduleContext);
		}
	}
	
	/**
	 * 收到js 用户登出
	 * @param moduleContext
	 */
	public void onLoginOut(UZModuleContext moduleContext) {
		Logger.v("流程:EventMD, onLoginOut.");
		SingletonFaceMD md = SingletonFaceMD.getInstance(null, null, null);
		if (md != null) {
			md.onLoginOut(moduleContext);
		}
	}
	
	/**
	 * 收到js 退到直播间
	 * @param moduleContext
	 */
	public void onBackToLiveScene(UZModuleContext moduleContext) {
		Logger.v("流程:EventMD, onBackToLiveScene.");
		SingletonFaceMD md = SingletonFaceMD.getInstance(null, null, null);
		if (md != null) {
			md.onBackToLiveScene(moduleContext);
		}
	}
	
	/**
	 * 收到js 更新token
	 * @param moduleContext
	 */
	public void onTokenUpdated(UZModuleContext moduleContext) {
		Logger.v("流程:EventMD, onTokenUpdated.");
		SingletonFaceMD md = SingletonFaceMD.getInstance(null, null, null);
		if (md != null) {
			md.onTokenUpdated(moduleContext);
		}
	}
	
	/**
	 * 收到js 统计事件
	 * @param moduleContext
	 */
	public void trackEvent(UZModuleContext moduleContext) {
		Logger.v("流程: EventMD, trackEvent.");
	}
	
	/**
	 * 打印日志
	 * @param moduleContext
	 */
	public void printLog(UZModuleContext moduleContext) {
		String msg = moduleContext.optString("msg");
		 // Writes the page's message to Android's log under the tag printLog, and also to Logger.
		 Log.v("printLog", msg);
		 Logger.v("流程: EventMD, printLog:" + msg);
	}
	
	/**
	 * 屏幕方向改变
	 * @param moduleContext
	 */
	public void orientationDidChanged(UZModuleContext moduleContext) {
		Logger.v("流程: EventMD, orientationDidChanged");
	}
	
	public void onHardwareKeyBack(UZModuleContext moduleContext) {
		Logger.v("流程:EventMD, onHardwareKeyBack.");
		SingletonFaceMD md = SingletonFaceMD.getInstance(null, null, null);
		if (md != null) {
			md.onHardwareKeyBack(moduleContext);
		}
	}
	
	/**
	 * 开启非WIFI下的对话框显示
	 * @param moduleContext
	 */
	public void showNonWifiDialog(UZModuleContext moduleContext) {
		Logger.v("流程:EventMD, showNonWifiDialog.");
		SingletonFaceMD md = SingletonFaceMD.getInstance(null, null, null);
		if (md != null) {
			md.showNonWifiDialog(moduleContext);
		}
	}
	
	/**
	 * 发送礼物到Anchor
	 * @param moduleContext
	 */
	public void sendGiftToAnchor(UZModuleContext moduleContext) {
		Logger.v("流程:EventMD, sendGiftToAnchor.");
		SingletonFaceMD md = SingletonFaceMD.getInstance(null, null, null);
		if (md != null) {
			md.sendGiftToAnchor(moduleContext);
		}
	}
	
	public void closeGiftFrame(UZModuleContext moduleContext) {
		Logger.v("流程:EventMD, closeGiftFrame.");
		SingletonFaceMD md = SingletonFaceMD.getInstance(null, null, null);
		if (md != null) {
			md.closeGiftFrame(moduleContext);
		}
	}
	
	/**
	 *  读取缓存大小与版本号，并传给 webview
	 * @param context
	 */
	public void setNativeSettings(final UZAppActivity context, final UZWebView webView) {
		// The work is posted to the UI thread, where WebView calls such as loadUrl belong, so this
		// method returns before the page is updated.
		context.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	long CacheSize = DataCleanManager.getAppCacheSize(context);
				String packName =  context.getPackageName();
				String verName = "";
				try {
					// For versionName 2.3 the page receives "v2.3". If the lookup fails, verName
					// keeps its initial value.
					verName = context.getPackageManager().getPackageInfo(packName, 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					Logger.e("包版本获取异常:" + e.getMessage());
				}
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("cache", CacheSize);
					jsonObject.put("ver", String.format("v%s", verName));
					// Calls the page's global setNativeSettings function with the JSON as a
					// literal argument, for example
					// setNativeSettings({"cache":1024,"ver":"v2.3"}).
					webView.loadUrl("javascript:setNativeSettings(" + jsonObject.toString() + ")");
				} catch (JSONException e) {
					Logger.e("版本缓存 json 异常:" + e.getMessage());
				}
				
				Logger.d( "软件包名称:" + packName + "\n" +
						  "软件包版本:" + verName + "\n" +
						  "当前缓存大小:" + DataCleanManager.getFormatSize(CacheSize));
		    }
		});
	}
	
	
	/**
	 * 获得到当前客户端的设置值
	 */
	public void getNativeSettings(UZAppActivity context, UZWebView webView) {
		Logger.v("流程:EventMD, getNativeSettings.");
		// Answers the page's request by running the same UI-thread push as setNativeSettings.
		setNativeSettings(context, webView);
	}
	
	/**
	 * 收到js 清理当前用户缓存
	 * @param moduleContext
	 */
	public void clearCurrentCache(UZModuleContext moduleContext) {
		Logger.v("流程:EventMD, clearCurrentCache.");
		SingletonFaceMD md = SingletonFaceMD.getInstance(null, null, null);
		if (md != null) {
			md.clearCurrentCache(moduleContext);
		}
	}
	
	/**
	 * 收到js 支付商品
	 * @param moduleContext
	 */
	public void onPayForProduct(UZModuleContext moduleContext) {
		Logger.v("流程:EventMD, onPayForProduct.");
	}
	
	/**
	 * 收到js 销毁MD
	 * @param moduleContext
	 */
	public void destroyMD(UZModuleContext moduleContext) {
		Logger.v("流程:EventMD, destroyMD.");
		SingletonFaceMD md = SingletonFaceMD.getInstance(null, null, null);
		if (md != null) {
			md.destroyMD(moduleContext);
		}
	}
	
	/**
	 * 收到js 发送消息到服务器
	 * @param moduleContext
	 */
	public void sendMsgToServ(UZModuleContext moduleContext) {
		Logger.e("流程:EventMD, sendMsgToServ.");
		SingletonFaceMD md = SingletonFaceMD.getInstance(null, null, null);
		if (md != null) {
			md.sendMsgToServ(moduleContext);
		}
	}
	
	/** MD 清理回调
	 * 
	 */
	public void onMDClean() {
		Logger.v("流程:EventMD, onMDClean.");

	}
	
	/**
	 * 当app退出时调用
	 * @param moduleContext
	 */
	public void onAppDestroyed(UZModuleContext moduleContext) {
		Logger.v("流程:EventMD, onAppDestroyed.");
	}
	
}
