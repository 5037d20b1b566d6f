/*
 * Stand-in for the UnionPay mobile payment plug-in's UPPayAssistEx (UPPayPluginEx jar), which
 * can't be had here. startPay opens the plug-in's pay screen for result, as the jar does (the
 * stand-in screen is StandInPayActivity); its answer reaches the caller's
 * onActivityResult as the extra "pay_result".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    public static final int PLUGIN_VALID = 0;

    /** Request code of the pay screen. */
    public static final int REQUEST_CODE = 1;

    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(activity, StandInPayActivity.class);
        intent.putExtra("tn", orderInfo);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return PLUGIN_VALID;
    }
}
