/*
 * Shows a short Toast from either plain text or a string resource, and does nothing when the
 * context is null.
 */
package com.valbevik.framework.log;

import android.content.Context;
import android.widget.Toast;

/**
 * Des: Toast 提示
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
