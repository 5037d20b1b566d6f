package com.valbevik.framework.platforms.pay;

/**
 * 支付结果回调
 * status: 0 支付成功, 1 用户取消, 2 支付结果确认中, -1 支付失败(code 为错误码)
 */
public interface OnPayStatus {

    void onStatus(int status, String code);
}
