/*
 * Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi; the SDK is not served by any
 * registry). WXAPIFactory makes one; its file header lists the intent extras handleIntent reads.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	/**
	 * Reads WeChat's answer from the intent's extras and hands it to handler.onResp. Returns
	 * whether the intent carried one.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
