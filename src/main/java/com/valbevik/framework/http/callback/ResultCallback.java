package com.valbevik.framework.http.callback;

import com.squareup.okhttp.Request;

/**
 * Des: 网络请求回调（在主线程回调）
 */
public abstract class ResultCallback {

    /**
     * 请求失败：连接失败、超时或服务器返回非2xx状态
     */
    public abstract void onError(Request request, Exception e);

    /**
     * 请求成功：服务器返回的原始文本
     */
    public abstract void onResponse(String response);
}
