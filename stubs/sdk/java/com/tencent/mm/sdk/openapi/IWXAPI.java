/*
 * Stand-in for the WeChat Open SDK's IWXAPI (legacy package com.tencent.mm.sdk.openapi), which
 * can't be had here. Only the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean isWXAppSupportAPI();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
