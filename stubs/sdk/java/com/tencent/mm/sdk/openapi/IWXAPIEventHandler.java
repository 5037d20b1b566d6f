/*
 * Stand-in for the WeChat Open SDK's callback interface (IWXAPIEventHandler), which can't be had
 * here: the app's wxapi activities receive WeChat's answers through it.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
