/*
 * Turns a payment result code into a message by lookup in one static table, which is filled once
 * at class load with both Alipay and WeChat codes. An unknown code falls back to a generic failure
 * text followed by the code, e.g. "7000" is appended as is, and a null code appends the text null.
 */
package com.valbevik.framework.platforms.pay;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付错误码转提示信息(支付宝 resultStatus, 微信 errCode)
 */
public class PayCode {

    private static final Map<String, String> codes = new HashMap<>();

    static {
        //支付宝
        codes.put("9000", "订单支付成功");
        codes.put("8000", "正在处理中，支付结果未知，请查询订单状态");
        codes.put("4000", "订单支付失败");
        codes.put("5000", "重复请求");
        codes.put("6001", "用户中途取消");
        codes.put("6002", "网络连接出错");
        codes.put("6004", "支付结果未知，请查询订单状态");
        //微信
        codes.put("0", "支付成功");
        codes.put("-1", "支付失败，请稍后重试");
        codes.put("-2", "用户取消支付");
        codes.put("-3", "支付请求发送失败");
        codes.put("-4", "支付授权失败");
        codes.put("-5", "微信版本不支持");
    }

    public String getCode(String code) {
        String msg = code == null ? null : codes.get(code);
        return msg == null ? "支付失败，错误码：" + code : msg;
    }
}
