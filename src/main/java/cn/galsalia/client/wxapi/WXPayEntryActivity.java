/*
 * Receives WeChat's pay result, rebroadcasts it for the paying screen and then closes. The SDK
 * handles the intent on creation and on each new intent, and calls onResp. For a pay response,
 * onResp sends a broadcast with a success flag and the raw error code.
 */
package cn.galsalia.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.galsalia.client.constant.Constants;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.ConstantsAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调, 以广播通知支付界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        // If the SDK does not handle the intent, no response callback follows, so the activity
        // closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery before the SDK handles it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("com.valbevik.galsalia.wx.baseqeq");
            // The flag is true only for ERR_OK; the raw code goes under the type key so receivers
            // can tell the other outcomes apart.
            intent.putExtra(Constants.key_OBJECT, resp.errCode == BaseResp.ERR_OK);
            intent.putExtra(Constants.key_type, resp.errCode);
            sendBroadcast(intent);
        }
        // Closes after every response, not only pay responses.
        finish();
    }
}
