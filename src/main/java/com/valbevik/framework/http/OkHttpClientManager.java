/*
 * Runs OkHttp requests asynchronously on one shared client and hands each outcome to a
 * ResultCallback on the Android main thread. A response with a non-2xx status becomes an
 * IOException, so it takes the same error path as a network failure. Both outcomes are posted
 * through a main-looper Handler and dropped if the call has been cancelled by then. cancelTag
 * cancels every call that carries the given tag.
 */
package com.valbevik.framework.http;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.valbevik.framework.http.callback.ResultCallback;

import java.io.IOException;

/**
 * Des: OkHttp 管理（单例）：请求在子线程执行，结果交给主线程回调
 */
public class OkHttpClientManager {

    private static OkHttpClientManager instance;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    private OkHttpClientManager() {
    }

    public static OkHttpClientManager getInstance() {
        if (instance == null) {
            synchronized (OkHttpClientManager.class) {
                if (instance == null) {
                    instance = new OkHttpClientManager();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * 异步执行请求；非2xx状态走 onError。已取消的请求不再回调。
     */
    public void execute(Request request, final ResultCallback callback) {
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendError(call, request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is closed before throwing because it will not be read, which
                    // releases the connection; the catch below reports the exception with a
                    // message such as "HTTP 404".
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read in full on the OkHttp worker thread, so only the finished
                    // string crosses to the main thread.
                    final String body = response.body().string();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Cancellation is checked again at delivery, because the call may be
                            // cancelled between reading the body and the posted runnable running.
                            if (!call.isCanceled()) {
                                callback.onResponse(body);
                            }
                        }
                    });
                } catch (IOException e) {
                    sendError(call, response.request(), e, callback);
                }
            }
        });
    }

    private void sendError(final Call call, final Request request, final Exception e, final ResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callback.onError(request, e);
                }
            }
        });
    }

    /**
     * 取消以 tag 标记的全部请求（页面关闭时）
     */
    public void cancelTag(Object tag) {
        okHttpClient.cancel(tag);
    }
}
