/*
 * Stand-in for the WeChat Open SDK's pay request (PayReq), which can't be had here.
 * Fields as the SDK names them.
 */
package com.tencent.mm.sdk.openapi;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
