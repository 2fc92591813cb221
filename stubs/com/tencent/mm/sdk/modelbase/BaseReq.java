/*
 * Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase; the SDK is not served by
 * any registry): a request from WeChat to the app. The project only names the type (onReq).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
