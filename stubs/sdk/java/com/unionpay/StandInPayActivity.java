/*
 * Stand-in for the UnionPay plug-in's pay screen, which can't be had here. No payment service is reached: it answers unpaid at once, "pay_result" = "fail", and
 * closes. Only test code may change the answer through PAY_RESULT ("success", "fail", "cancel").
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StandInPayActivity extends Activity {

    /** The answer every payment gets; tests may set another one. */
    public static volatile String PAY_RESULT = "fail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", PAY_RESULT);
        setResult(RESULT_OK, data);
        finish();
    }
}
