/*
 * Builds an order string for the Alipay SDK, runs the blocking PayTask on a new background thread,
 * and reports the outcome on the main thread through OnPayStatus. The raw result is reduced to its
 * resultStatus value. onResult then maps that value to the callback's status numbers for success,
 * pending, cancelled, or failure with the code passed along.
 */
package com.valbevik.framework.platforms.pay.zfb;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.valbevik.framework.platforms.pay.OnPayStatus;

import java.text.DecimalFormat;

/**
 * 支付宝支付
 */
public class Pay {

    // 商户PID、收款账号 (由商户配置)
    private static final String PARTNER = "";
    private static final String SELLER = "";

    private Activity activity;
    private OnPayStatus onPayStatus;
    private String notifyUrl;
    /**
     * Bound to the main looper, so onResult runs on the UI thread whichever thread pay was called
     * from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public Pay(Activity activity, OnPayStatus onPayStatus, String notifyUrl) {
        this.activity = activity;
        this.onPayStatus = onPayStatus;
        this.notifyUrl = notifyUrl;
    }

    /**
     * 调用支付宝支付
     *
     * @param subject 商品名称
     * @param body    商品详情
     * @param orderSn 商户订单号
     * @param price   金额
     */
    public void pay(String subject, String body, String orderSn, double price) {
        final String orderInfo = getOrderInfo(subject, body, orderSn, price);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 支付宝的支付调用是阻塞的, 必须在子线程中执行
                PayTask payTask = new PayTask(activity);
                String result = payTask.pay(orderInfo, true);
                final String resultStatus = getResultStatus(result);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(resultStatus);
                    }
                });
            }
        }).start();
    }

    private void onResult(String resultStatus) {
        if ("9000".equals(resultStatus)) {
            onPayStatus.onStatus(0, resultStatus);   // 支付成功
        } else if ("8000".equals(resultStatus)) {
            onPayStatus.onStatus(2, resultStatus);   // 支付结果确认中
        } else if ("6001".equals(resultStatus)) {
            onPayStatus.onStatus(1, resultStatus);   // 用户取消
        } else {
            onPayStatus.onStatus(-1, resultStatus);  // 支付失败
        }
    }

    /**
     * 从结果 resultStatus={9000};memo={...};result={...} 中取出 resultStatus
     */
    private String getResultStatus(String result) {
        if (result == null) return "";
        // Example: "resultStatus={9000};memo={};result={}" splits at ';', and the first item
        // yields the text between '{' and its last '}', i.e. "9000". A null or unmatched result
        // gives "", which onResult reports as a failure.
        for (String item : result.split(";")) {
            if (item.startsWith("resultStatus={")) {
                return item.substring("resultStatus={".length(), item.lastIndexOf("}"));
            }
        }
        return "";
    }

    /**
     * 创建订单信息
     */
    private String getOrderInfo(String subject, String body, String orderSn, double price) {
        // Each value is wrapped in double quotes, and the pairs are joined with '&' in a fixed
        // order.
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
        orderInfo += "&out_trade_no=" + "\"" + orderSn + "\"";
        orderInfo += "&subject=" + "\"" + subject + "\"";
        orderInfo += "&body=" + "\"" + body + "\"";
        // The 0.00 pattern pads to two decimals, e.g. a price of 5 becomes "5.00".
        orderInfo += "&total_fee=" + "\"" + new DecimalFormat("0.00").format(price) + "\"";
        orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        orderInfo += "&it_b_pay=\"30m\"";
        return orderInfo;
    }
}
