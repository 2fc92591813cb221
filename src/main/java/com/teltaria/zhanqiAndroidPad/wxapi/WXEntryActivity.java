/*
 * Receives WeChat SDK callbacks. onCreate builds the API with the app id and passes it the
 * launching intent, and the SDK then calls onResp. onResp rebroadcasts the result inside this app
 * and closes the activity.
 */
package com.teltaria.zhanqiAndroidPad.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWeixin.utils.Util;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private static final String TAG="WXEntryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Util.getAppId(getApplicationContext()), false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}
	
	@Override
	public void onResp(BaseResp resp) {
		Intent mIntent = new Intent();
		mIntent.putExtra("errCode", resp.errCode);
		mIntent.putExtra("type", resp.getType());
		mIntent.putExtra("msg", resp.errStr);
		
		// Responses of type 1 are cast to SendAuth.Resp, so only they add the code extra.
		if(resp.getType()==1){
			mIntent.putExtra("code", ((SendAuth.Resp)resp).code);
		}
		
		mIntent.setAction(getPackageName()+".weixinshare");
		// Restricting the broadcast to this package keeps other apps from receiving the result.
		mIntent.setPackage(getPackageName());
		sendBroadcast(mIntent);
		
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Log.v(TAG, "发送成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.v(TAG, "发送取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Log.v(TAG, "发送被拒绝");
			break;
		default:
			Log.v(TAG, "发送返回");
			break;
		}
		// The activity finishes for every error code; the switch above only picks a log message.
		finish();		
	}
}
