/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi; the SDK is not served by
 * any registry). The IWXAPI it makes reads the answer that the WeChat app puts into the extras of
 * the intent it starts the app's WXEntryActivity with:
 *   "_wxapi_command_type"       int     the command answered (1: sign-in, 2: share); absent: no answer
 *   "_wxapi_baseresp_errcode"   int     BaseResp.errCode (default 0, ERR_OK)
 *   "_wxapi_baseresp_errstr"    String  BaseResp.errStr
 *   "_wxsendauth_resp_code"     String  SendAuth.Resp.code, for command 1
 * A sign-in answer is a SendAuth.Resp; any other command's answer is a BaseResp of that type.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
	public static final String EXTRA_AUTH_CODE = "_wxsendauth_resp_code";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				final int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
				if (type == 0) {
					return false;
				}
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
				if (type == 1) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
					resp = auth;
				}
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
