package com.valbevik.framework.platforms.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送别名: binds the push alias to the logged-in user and clears it on log out.
 */
public class JpushUtil {

    private static final int SEQUENCE = 1;

    public static void startJpushAlias(Context context, String alias) {
        JPushInterface.setAlias(context, SEQUENCE, alias);
    }

    public static void stopJpushAlias(Context context) {
        JPushInterface.deleteAlias(context, SEQUENCE);
    }
}
