/*
 * Helpers for the screen width, dp conversion, the soft keyboard, the version name and phone
 * calls. All are static except getVersionName, which needs an instance.
 */
package com.valbevik.framework.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Des: 常用工具：屏幕宽度、软键盘、版本号、拨号
 */
public class BaseUtil {

    public BaseUtil() {
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getPhoneWidth(Activity activity) {
        // Fills a new metrics object from the default display; widthPixels follows the current
        // rotation.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int dip2px(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5, where plain truncation of 4.5 would give 4.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Activity activity) {
        // The keyboard is hidden only when some view has focus, because that view's window token
        // is needed.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 当前版本名称（清单 versionName）
     */
    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for a package that could not be found.
            return "";
        }
    }

    /**
     * 拨打电话：有拨号权限时直接呼叫，否则打开拨号盘
     */
    public static void callPhone(Activity activity, String phone) {
        // Activity.checkSelfPermission exists only from API 23. The number is appended to tel: as
        // given.
        boolean canCall = activity.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }
}
