/*
 * Stand-in for the WeChat Open SDK's request base type (legacy package com.tencent.mm.sdk.openapi,
 * libammsdk.jar), which can't be had here. Only what the app uses.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
