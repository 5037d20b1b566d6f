/*
 * Stand-in for the JPush (极光推送) Android SDK's cn.jpush.android.api.JPushInterface, which can't
 * be had here (its SDK is not served as a jar). Only the members the app calls: the alias is kept
 * in memory instead of being sent to the push service.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static volatile String alias;

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** Not in the real SDK: the alias last bound, for tests. */
    public static String getAlias() {
        return alias;
    }
}
