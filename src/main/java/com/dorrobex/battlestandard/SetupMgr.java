/*
 * Keeps the app's playback and barrage settings in one shared instance, loaded from the private
 * SharedPreferences file zqm_data when that instance is created. Settings change in two ways: the
 * WriteSettingPreferences overloads commit values to that file and then reload every field from
 * it, while WriteSettingToMemory sets a single field and stores nothing. Both paths end in
 * SendChangeNotify, which calls each registered OnSetupChangeNotify on the caller's thread with a
 * bit-flag code naming what changed. Subscribers then read the current values through the getters.
 */
package com.dorrobex.battlestandard;

import android.content.Context;
import android.content.SharedPreferences;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Vector;

class SetupMgr {
	
	// notify 消息
	private static final int SetMgrBaseNotifyCode = 0x0000;
	
	/**
	 * Each setting has its own bit, so codes can be combined with | and tested with &. The base
	 * value 0 means no change, and SetupValue sends no notification for it.
	 */
	public static final int SetMgr_Barrage = SetMgrBaseNotifyCode + 0x0001;
	public static final int SetMgr_LookBack = SetMgrBaseNotifyCode + 0x0002;
	public static final int SetMgr_Decode = SetMgrBaseNotifyCode + 0x0004;
	public static final int SetMgr_Size = SetMgrBaseNotifyCode + 0x0008;
	public static final int SetMgr_Pos = SetMgrBaseNotifyCode + 0x0010;
	public static final int SetMgr_Definition = SetMgrBaseNotifyCode + 0x0020;
	public static final int SetMgr_Model = SetMgrBaseNotifyCode + 0x0040;
	public static final int SetMgr_Opacity = SetMgrBaseNotifyCode + 0x0080;
	public static final int SetMgr_Push = SetMgrBaseNotifyCode + 0x0100;
	
	/**
	 * These flags sit above the 16 setting bits. OnUZModule marks a bulk write from the web side
	 * and InMemory marks a change that was not stored.
	 */
	public static final int SetMgr_OnUZModule = SetMgrBaseNotifyCode + 0x10000;

	public static final int SetMgr_InMemory = SetMgrBaseNotifyCode + 0x100000;
	
	/**
	 * Covers the low 16 bits, so it includes all nine setting bits (0x0001 to 0x0100) but neither
	 * OnUZModule nor InMemory.
	 */
	public static final int SetMgr_All = SetMgrBaseNotifyCode + 0xffff;
	
	public interface OnSetupChangeNotify {
		public void OnSetupChanged(SetupMgr setupMgr, int NotifyCode);
	}
	
	private static SetupMgr mSetupMgr = null;
	private Context mContext = null;
	
	private Vector<OnSetupChangeNotify> subscibeList = null;
	
	/**
	 * Name of the preferences file used by the loader and by both persistent write paths.
	 */
	private final String mSegmentName = "zqm_data";
	
	private boolean mBarrage = true;	// 弹幕是否开启
	private boolean mLookBack = false;	// 直播回看
	private boolean mPush = true;		// 开启推送
	private int mDecode = 0;			// 硬解==1，软解==0
	private int mSize = 1;				// 弹幕字体，默认等级1
	private int mPos = 0;				// 弹幕位置，默认上部
	private int mDefinition = 1;		// 清晰度等级
	private int mModel = 0;				// 默认启动模式 
	private float mOpacity = 1.0f;		// 弹幕透明度
	
	/**
	 * 构造函数获取mContext，初始化即回调句柄数组，并读取已存的设置
	 * @param context
	 */
	protected SetupMgr(Context context) {
		mContext = context;
		subscibeList = new Vector<SetupMgr.OnSetupChangeNotify>();
		// Passing the base code loads the stored values without notifying anyone. The subscriber
		// list is created first because every later write notifies through it.
		SetupValue(SetMgrBaseNotifyCode);
	}
	/**
	 * 获取单例
	 * @param context
	 */
	public static SetupMgr getInstance(Context context) {	
		// The outer test skips locking once the instance exists. The inner test, made under the
		// class lock, stops two threads that both saw null from each creating an instance. The
		// context is used only on the call that creates the instance; later calls ignore it.
		if (mSetupMgr == null) {
			synchronized (SetupMgr.class) {
				if (mSetupMgr == null) {
					synchronized (SetupMgr.class) {// 同步同一个代码快 （同一个锁）
						mSetupMgr = new SetupMgr(context);
					}
				}
			}
		}
		return mSetupMgr;
	}
	
	
	/**
	 * Reloads every field from storage, which overwrites anything set by WriteSettingToMemory.
	 * Each default equals the field's initial value, so a missing key resets that setting. With a
	 * null context the fields keep their values, but a nonzero code is still broadcast.
	 */
	private void SetupValue(int NotifyCode) {
		Logger.e("SetupMgr 流程 SetupValue()");
		if (mContext != null) {
			SharedPreferences sharedata = mContext.getSharedPreferences(mSegmentName, Context.MODE_PRIVATE);
			if (sharedata != null) {
				
				mBarrage = sharedata.getBoolean("barrage", true);
				mLookBack = sharedata.getBoolean("lookBack", false);
				mPush = sharedata.getBoolean("push", true);
				mDecode = sharedata.getInt("decode", 0);
				mSize = sharedata.getInt("size", 1);
				mPos = sharedata.getInt("pos", 0);
				mDefinition = sharedata.getInt("definition", 1);
				mModel = sharedata.getInt("model", 0);
				mOpacity = sharedata.getFloat("opacity", 1.0f);
				
				Logger.e("读取配置 barrage=" + mBarrage);
				Logger.e("读取配置 lookBack=" + mLookBack);
				Logger.e("读取配置 push=" + mPush);
				Logger.e("读取配置 decode=" + mDecode);
				Logger.e("读取配置 size=" + mSize);
				Logger.e("读取配置 pos=" + mPos);
				Logger.e("读取配置 definition=" + mDefinition);
				Logger.e("读取配置 model=" + mModel);
				Logger.e("读取配置 opacity=" + mOpacity);
				
			}
		}
		
		if (NotifyCode != SetMgrBaseNotifyCode) {
			SendChangeNotify(NotifyCode);
		}
	}
	
	/**
	 * Calls subscribers synchronously by index and passes the singleton rather than this. Null
	 * entries are skipped, and nothing is sent while the singleton is still unassigned.
	 */
	private void SendChangeNotify(int NotifyCode) {	
		if (subscibeList != null) {
			for (int i = 0; i < subscibeList.size(); i++) {
				OnSetupChangeNotify client = subscibeList.get(i);
				if (client != null && mSetupMgr != null) {
					client.OnSetupChanged(mSetupMgr, NotifyCode);
				}
			}
		}
	}
	
	
	/**
	 * 当webview传值的时候，收集并写入缓存，并给通知设置项变更
	 */
	public synchronized void WriteSettingPreferences(UZModuleContext moduleContext) {		
		Logger.e("SetupMgr 流程 WriteSettingPreferences(moduleContext)");
		if (moduleContext != null) {
			SharedPreferences.Editor dataEdit = mContext.getSharedPreferences(mSegmentName, Context.MODE_PRIVATE).edit();
			if (dataEdit != null) {
				String tmpStr = moduleContext.optString("barrage");
				Logger.e("收到配置 barrage=" + tmpStr);
				// Only "1" or "true", in any letter case, turns a flag on; any other text, such as
				// "0" or "yes", stores false.
				if (tmpStr.equalsIgnoreCase("1") || tmpStr.equalsIgnoreCase("true")) {			
					dataEdit.putBoolean("barrage", true);
				} else {
					dataEdit.putBoolean("barrage", false);
				}
				
				tmpStr = moduleContext.optString("lookBack");
				Logger.e("收到配置 lookBack=" + tmpStr);
				if (tmpStr.equalsIgnoreCase("1") || tmpStr.equalsIgnoreCase("true")) {			
					dataEdit.putBoolean("lookBack", true);
				} else {
					dataEdit.putBoolean("lookBack", false);
				}
				
				tmpStr = moduleContext.optString("push");
				Logger.e("收到配置 push=" + tmpStr);
				if (tmpStr.equalsIgnoreCase("1") || tmpStr.equalsIgnoreCase("true")) {			
					dataEdit.putBoolean("push", true);
				} else {
					dataEdit.putBoolean("push", false);
				}
				
				Logger.e("收到配置 decode=" + moduleContext.optInt("decode"));
				Logger.e("收到配置 size=" + moduleContext.optInt("size"));
				Logger.e("收到配置 pos=" + moduleContext.optInt("pos"));
				Logger.e("收到配置 definition=" + moduleContext.optInt("definition"));
				Logger.e("收到配置 model=" + moduleContext.optInt("model"));
				Logger.e("收到配置 opacity=" + (float)moduleContext.optDouble("opacity"));

				
				// Numbers are stored as optInt returns them, with no range checks, and opacity is
				// narrowed from double to float.
				dataEdit.putInt("decode", moduleContext.optInt("decode"));
				dataEdit.putInt("size", moduleContext.optInt("size"));
				dataEdit.putInt("pos", moduleContext.optInt("pos"));
				dataEdit.putInt("definition", moduleContext.optInt("definition"));
				dataEdit.putInt("model", moduleContext.optInt("model"));
				dataEdit.putFloat("opacity",(float)moduleContext.optDouble("opacity"));
				dataEdit.commit();
			}
		}
		// commit writes synchronously, so this reload sees the new values. It then notifies with
		// 0x10000 | 0xffff = 0x1ffff, which marks every setting as possibly changed and from the
		// web side. This also runs when moduleContext is null.
		SetupValue(SetMgr_OnUZModule | SetMgr_All);
	}	
	
	/**
	 * 写入缓存
	 * @param key 键值名称
	 * @param value 实参
	 */
	public synchronized void WriteSettingPreferences(String key, float value) {
		Logger.e("SetupMgr 流程 WriteSettingPreferences(key, value)");
		int notifyCode = SetupMgr.SetMgrBaseNotifyCode ;
		SharedPreferences.Editor dataEdit = mContext.getSharedPreferences(mSegmentName, Context.MODE_PRIVATE).edit();
		if (dataEdit != null) {
			// A flag is on only when the value truncated to int is positive: 1.0 and 3.5 give
			// true, while 0.9 and -1 give false. Integer settings below truncate the same way, so
			// 2.7 stores 2.
			if (key.equalsIgnoreCase("barrage") || key.equalsIgnoreCase("lookBack") || key.equalsIgnoreCase("push")) {
				boolean enabled = false;
				if ((int)value > 0) {
					enabled = true;
					
				} 
				dataEdit.putBoolean(key, enabled);
				if (enabled) {
					Logger.e("WriteSettingPreferences 变量是 True");
				} else {
					Logger.e("WriteSettingPreferences 变量是 False");
				}
				if (key.equalsIgnoreCase("barrage")) {
					notifyCode = SetupMgr.SetMgr_Barrage;
				} else if (key.equalsIgnoreCase("lookBack")) {
					notifyCode = SetupMgr.SetMgr_LookBack;
				} else if (key.equalsIgnoreCase("push")) {
					notifyCode = SetupMgr.SetMgr_Push;
				} 
			} else {
				if (key.equalsIgnoreCase("decode") || key.equalsIgnoreCase("size")|| key.equalsIgnoreCase("pos")
						|| key.equalsIgnoreCase("definition")|| key.equalsIgnoreCase("model")) {
					dataEdit.putInt(key, (int)value);
					if (key.equalsIgnoreCase("decode")) {
						notifyCode = SetupMgr.SetMgr_Decode;
					} else if (key.equalsIgnoreCase("definition")) {
						notifyCode = SetupMgr.SetMgr_Definition;
					} else if (key.equalsIgnoreCase("size")) {							 
						notifyCode = SetupMgr.SetMgr_Size;
					} else if (key.equalsIgnoreCase("pos")) {
						notifyCode = SetupMgr.SetMgr_Pos;
					} else if (key.equalsIgnoreCase("model")) {
						notifyCode = SetupMgr.SetMgr_Model;
					} 
				} else if (key.equalsIgnoreCase("opacity")) {
					dataEdit.putFloat(key, value);	
					notifyCode = SetupMgr.SetMgr_Opacity;
				}
			}
			// This commits even for an unknown key. In that case nothing was put and notifyCode
			// stays 0, so the reload sends no notification.
			dataEdit.commit();
		}							
		SetupValue(notifyCode);
		
	}
	
	/**
	 * 写入内存，避免对外状态的误操作
	 * @param key 键值名称
	 * @param value 实参
	 */
	public synchronized void WriteSettingToMemory(String key, float value) {
		Logger.e("SetupMgr 流程 WriteSettingToMemory(key, value)");
		int notifyCode = SetupMgr.SetMgrBaseNotifyCode;
		boolean enabled;
		if (key.equalsIgnoreCase("barrage") || key.equalsIgnoreCase("lookBack") || key.equalsIgnoreCase("push")) {
			enabled = false;
			if ((int)value > 0) {
				enabled = true;				
			} 
			if (key.equalsIgnoreCase("barrage")) {
				notifyCode = SetupMgr.SetMgr_Barrage;
				if (enabled) {
					Logger.e("变量是 True");
				} else {
					Logger.e("变量是 False");
				}
				mBarrage = enabled;
			} else if (key.equalsIgnoreCase("lookBack")) {
				notifyCode = SetupMgr.SetMgr_LookBack;
				mLookBack = enabled;
			} else if (key.equalsIgnoreCase("push")) {
				notifyCode = SetupMgr.SetMgr_Push;	
				mPush = enabled;
			} 
		} else {
			if (key.equalsIgnoreCase("decode") || key.equalsIgnoreCase("size") || key.equalsIgnoreCase("pos") 
					|| key.equalsIgnoreCase("definition") || key.equalsIgnoreCase("model")) {
				int intValue = (int)value;
				if (key.equalsIgnoreCase("decode")) {
					notifyCode = SetupMgr.SetMgr_Decode;
					mDecode = intValue;									
				} else if (key.equalsIgnoreCase("definition")) {
					notifyCode = SetupMgr.SetMgr_Definition;
					mDefinition = intValue;
				} else if (key.equalsIgnoreCase("size")) {				 
					notifyCode = SetupMgr.SetMgr_Size;
					mSize = intValue;
				} else if (key.equalsIgnoreCase("pos")) {
					notifyCode = SetupMgr.SetMgr_Pos;
					mPos = intValue;
				} else if (key.equalsIgnoreCase("model")) {
					notifyCode = SetupMgr.SetMgr_Model;
					mModel = intValue;
				} 
			} else if (key.equalsIgnoreCase("opacity")) {
				notifyCode = SetupMgr.SetMgr_Opacity;
				mOpacity = value;
			}
		}
		// 未识别的键值不带内存标记
		if (notifyCode != SetupMgr.SetMgrBaseNotifyCode) {
			// For example, opacity sends 0x80 | 0x100000 = 0x100080. An unknown key still reaches
			// subscribers, with code 0.
			notifyCode |= SetupMgr.SetMgr_InMemory;
		}
		SendChangeNotify(notifyCode);
		
	}
	
	
	/**
	 *  注册设置的改变方法，完全在Config界面使用
	 * @param cb
	 */
	public void RegisterSetupChangeNotify(OnSetupChangeNotify cb) {
		if (cb == null && subscibeList == null) {
			return;
		}
		// indexOf compares with equals, so registering the same callback twice keeps one entry.
		if (subscibeList.indexOf(cb) == -1) {
			subscibeList.add(cb);
		}
		
	}
	
	/**
	 *  注销设置的改变方法
	 * @param cb
	 */
	public void UnregisterSetupChangeNotify(OnSetupChangeNotify cb) {
		// Removes the first equal entry. A callback that was never registered leaves the list
		// unchanged.
		subscibeList.remove(cb);
	}
	
	/**
	 *  读取是否写入内存 
	 * @param notifyCode 通知消息
	 * @return
	 */
	public boolean notifyIsWritMemory(int notifyCode) {
		// 0x100080 gives true. The bulk code 0x1ffff gives false because it never carries the
		// InMemory bit.
		return (notifyCode & SetMgr_InMemory) != 0;
	}
	
	/**
	 * 弹幕是否关闭
	 * @return
	 */
	public boolean barrageIsClosed() {
		return mBarrage != true;
	}
	
	/**
	 * 直播回看 是否关闭
	 * @return
	 */
	public boolean lookBackIsClosed() {
		return mLookBack != true;
	}
	
	/**
	 * 推送 是否关闭
	 * @return
	 */
	public boolean pushIsClosed() {
		return mPush != true;
	}
	
	/**
	 * 硬解码
	 * @return
	 */
	public boolean decodeIsHardware() {
		// Any nonzero decode value counts as hardware decoding, so 2 counts as well as 1.
		return mDecode != 0;
	}
	
	
	/**
	 * 获得弹幕字体大小
	 * @return
	 */
	public int getBarrageFontLevel() {
		return mSize;
	}
	
	/**
	 * 弹幕位置 
	 * @return
	 */
	public int getBarrageLocation() {
		return mPos;
	}
	

	
	/**
	 * 弹幕透明度
	 * @return
	 */
	public float getBarrageOpacityLevel() {
		return mOpacity;
	}
	
	/**
	 * 透明度 透明度应该是与弹幕透明度成正比 
	 * @return
	 */
	public int getBarrageAlpha() {
		// Maps opacity to an 8-bit alpha and truncates: 1.0 gives 255 and 0.5 gives 127 (from
		// 127.5). The value is not clamped, so an opacity above 1.0 gives more than 255.
		return (int) (0xFF * mOpacity);
	}
	
	/**
	 * 记录视频清晰度
	 */
	public int getDefinitionLevel() {
		return mDefinition;
	}
	
	/**
	 * 获得启动默认需要加载的模式
	 * @return
	 */
	public int getStartModel() {
		return mModel;
	}
	
}
