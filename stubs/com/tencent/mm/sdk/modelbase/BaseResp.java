/*
 * Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase; the SDK is not served by
 * any registry): WeChat's answer to a request of the app. IWXAPI.handleIntent makes it from the
 * intent WeChat starts the app's WXEntryActivity with.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
	public String errStr;

	/** The command the answer belongs to (1: sign-in, SendAuth; 2: share). */
	public abstract int getType();

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
}
