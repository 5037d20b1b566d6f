/*
 * Stand-in for the WeChat Open SDK's response type (BaseResp), which can't be had here.
 * errCode as in the SDK: 0 ok, -1 error, -2 cancelled by the user.
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {

    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
    public String errStr;
    public String transaction;
    private int type;

    public BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
