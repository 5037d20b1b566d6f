/*
 * Stand-in for the Alipay mobile SDK's PayTask (com.alipay.sdk.app.PayTask), which can't be had
 * here. Only the call the app makes: pay(orderInfo, showLoading), answering in the SDK's result
 * form "resultStatus={...};memo={...};result={...}". No payment service is reached: it always
 * answers unpaid, "4000" (订单支付失败). Only test code may change the answer through RESULT_STATUS.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** The resultStatus every pay call answers with; tests may set another code. */
    public static volatile String RESULT_STATUS = "4000";

    public PayTask(Activity activity) {
    }

    /** Blocking call, as in the SDK: must not run on the main thread. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + RESULT_STATUS + "};memo={};result={}";
    }
}
