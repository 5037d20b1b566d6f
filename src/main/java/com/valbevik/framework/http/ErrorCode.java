/*
 * Maps a request exception to a user-facing message by its type: a timeout, then connection,
 * host-lookup and routing failures, and a generic message for anything else, including HTTP status
 * errors and null.
 */
package com.valbevik.framework.http;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Des: 网络错误提示
 */
public class ErrorCode {

    /**
     * 把请求异常转换为给用户看的提示
     */
    public static String error(Exception e) {
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时";
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException
                || e instanceof NoRouteToHostException) {
            return "网络连接失败，请检查网络";
        }
        return "请求失败";
    }
}
