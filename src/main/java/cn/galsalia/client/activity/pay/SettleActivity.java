/*
 * Lets the user pay one order, passed in as a BePay extra, by WeChat, Alipay or UnionPay, after
 * showing the delivery fee, goods amount and total. A tapped option becomes selectedItem, and the
 * order button dispatches on selectedItem to the matching SDK. Results come back three ways: a
 * broadcast for WeChat, the OnPayStatus callback for Alipay and onActivityResult for UnionPay. All
 * three funnel into payStatus, which reuses the one FxDialog created in pay(). Back navigation and
 * the result dialog leave through finishAllActivityOrMain rather than returning to the previous
 * screen.
 */
package cn.galsalia.client.activity.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.pay.bean.BePay;
import cn.galsalia.client.constant.AppInfo;
import cn.galsalia.client.constant.ShopCartInfo;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.http.HttpAction;
import cn.galsalia.client.util.MJumpUtil;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.http.request.OkHttpRequest;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.platforms.pay.OnPayStatus;
import com.valbevik.framework.platforms.pay.PayCode;
import com.valbevik.framework.platforms.pay.zfb.Pay;
import com.valbevik.framework.text.ParseUtil;
import com.valbevik.framework.text.StringUtil;
import com.valbevik.framework.ui.FxActivity;
import com.valbevik.framework.util.ActivityUtil;
import com.valbevik.framework.util.PriceUtil;
import com.valbevik.framework.widgets.MenuItemView;
import com.valbevik.framework.widgets.dialog.FxDialog;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

public class SettleActivity extends FxActivity implements View.OnClickListener {


    private int payType;
    private TextView tvSumMoney, mSendPrice, mGoodsPrice;
    /**
     * selectedItem is the currently marked payment row. setItem reads it before replacing it, so
     * it must be non-null by then.
     */
    private MenuItemView itemWx, itemZfb, itemYl, selectedItem;
    /**
     * Created lazily on the first pay(). payStatus uses it, so results are handled only after
     * pay() has run.
     */
    private FxDialog payDialog;
    private BePay payBe;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBack();
        setfxTitle(R.string.tit_online_pay);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pay);
        itemWx = getView(R.id.item_wx);
        itemZfb = getView(R.id.item_zfb);
        itemYl = getView(R.id.item_yl);
        tvSumMoney = getView(R.id.tv_SumMoney);
        mSendPrice = getView(R.id.send_price);
        mGoodsPrice = getView(R.id.goods_price);
        itemWx.setOnClickListener(this);
        itemZfb.setOnClickListener(this);
        itemYl.setOnClickListener(this);
        getView(R.id.btn_order).setOnClickListener(this);
        // The intent must carry a BePay under _object. Its totalPrice is displayed as the delivery
        // fee and its sumMoney as the amount due.
        payBe = (BePay) getIntent().getSerializableExtra("_object");
        payBe.setIsCancle(true);

        mSendPrice.setText(Html.fromHtml(getString(R.string.toast_pay_send, "配送费：", ParseUtil.format(String.valueOf(payBe.getTotalPrice())))));
        // The goods amount is derived as sumMoney minus totalPrice, e.g. 58.5 due with 8 delivery
        // gives 50.5.
        mGoodsPrice.setText(Html.fromHtml(getString(R.string.toast_pay_send, "商品金额：", PriceUtil.amountSubtract(payBe.getSumMoney(), payBe.getTotalPrice()))));

        tvSumMoney.setText(Html.fromHtml(getString(R.string.tv_money, "需支付", ParseUtil.format(String.valueOf(payBe.getSumMoney())))));
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valbevik.galsalia.wx.baseqeq");
        // Registered here and unregistered in onDestroy; it receives the result the WeChat branch
        // waits for.
        registerReceiver(receiver, filter);

        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        // The support check is cached in AppInfo.isWxApp, which onClick consults before allowing
        // the WeChat option.
        AppInfo.isWxApp = api.isWXAppSupportAPI();
        if (api.isWXAppSupportAPI()) {
            AppInfo.wxAppApi = api.getWXAppSupportAPI();
            // selectedItem only needs a value here so setItem has something to unmark; the
            // following call makes Alipay the default selection in either case.
            selectedItem = itemWx;
        } else {
            selectedItem = itemZfb;
        }
        setItem(itemZfb, 2);
    }

    @Override
    public void onBack() {
        if (getToolBar() != null) {
            getToolBar().setNavigationIcon(R.drawable.ico_fanhui);
            getToolBar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.getInstance().finishAllActivityOrMain();
                }
            });
        }
    }


    /**
     * Maps the WeChat broadcast to payStatus codes. An _object of true gives 0, a _type of -2
     * gives 1 (user cancelled), and anything else gives -1 with the code as text. A missing _type
     * reads as -5.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.valbevik.galsalia.wx.baseqeq")) {

                dismissfxDialog(0);
                boolean isOK = intent.getBooleanExtra("_object", false);
                int code = intent.getIntExtra("_type", -5);
                if (isOK) {
                    payStatus.onStatus(0, "");
                } else {
                    if (code == -2) {
                        //用户已取消
                        payStatus.onStatus(1, "");
                    } else {
                        payStatus.onStatus(-1, code + "");
                    }

                }
            }
        }
    };
    /**
     * Shared result handler. Status 0 asks whether to open the order list, -1 shows the PayCode
     * message, 1 only toasts, and 2 reports Alipay as still processing. The status is also stored
     * as the dialog flag, which onRightBtn checks.
     */
    private OnPayStatus payStatus = new OnPayStatus() {
        @Override
        public void onStatus(int status, String code) {
            payDialog.setFlag(status);
            if (status == 0) {
                payDialog.setTitle("支付");
                payDialog.setMessage("支付成功！是否查询订单列表？");
                payDialog.show();

            } else if (status == -1) {
                payDialog.setTitle("支付");
                payDialog.setMessage(new PayCode().getCode(code));
                payDialog.show();
                // Hiding the left button leaves only the right one, which under flag -1 just
                // dismisses.
                payDialog.setLeftBtnHide(View.GONE);
            } else if (status == 1) {//用户已取消

                ToastUtil.showToast(context, R.string.canlean_pay);
            } else if (status == 2) {
                //支付宝有结果，但是需要开发者查询支付结果才能知道真实的支付结果
                payDialog.setTitle("支付");
                payDialog.setMessage("订单支付成功！支付宝正在处理中。可到订单详情中查询状态");
                payDialog.show();
            }
            payBe.setIsCancle(false);
        }
    };


    /**
     * Unmarks the old row, marks the new one, then records it. This order matters because
     * selectedItem is overwritten in between.
     */
    private void setItem(MenuItemView newItem, int index) {
        selectedItem.getImRight().setImageResource(R.drawable.ico_choose);
        newItem.getImRight().setImageResource(R.drawable.ico_choose_yes);
        selectedItem = newItem;
        payType = index;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_wx:
                // Without WeChat support the selection stays unchanged and only a toast appears.
                if (AppInfo.isWxApp) {
                    setItem(itemWx, 1);
                } else {
                    ToastUtil.showToast(context, "未安装微信app，无法使用微信支付功能。");
                }
                break;
            case R.id.item_zfb:

                setItem(itemZfb, 2);
                break;
            case R.id.item_yl:
                setItem(itemYl, 3);
                break;
            case R.id.btn_order:
                pay(payBe.getSn());
                break;
        }
    }


    private void pay(String orderSn) {
        if (payDialog == null) {
            payDialog = new FxDialog(context) {
                @Override
                public void onRightBtn(int flag) {
                    // Only failure (-1) stays on this screen. Success, pending and other flags
                    // close the cart, collapse the activity stack and open the order list with an
                    // empty argument.
                    if (flag != -1) {
                        ShopCartInfo.getInstance(SettleActivity.this.context).close();
                        ActivityUtil.getInstance().finishAllActivityOrMain();
                        MJumpUtil.getInstance().startOrderListActivity(SettleActivity.this.context, "");
                    }
                    dismiss();
                }

                @Override
                public void onLeftBtn(int flag) {
                    // The left button also closes the cart and leaves, but without opening the
                    // order list.
                    ShopCartInfo.getInstance(SettleActivity.this.context).close();
                    dismiss();
                    ActivityUtil.getInstance().finishAllActivityOrMain();
                }
            };
        }
        if (selectedItem == itemWx) {
            MJumpUtil.getInstance().startWxPay(this, orderSn, payBe.getSumMoney());
        } else if (selectedItem == itemZfb) {
            //支付宝支付
            new Pay(this, payStatus, HttpAction.getInstance().getHttpPath(HttpAction.key_zfbpay)).pay(orderSn, orderSn, orderSn, payBe.getSumMoney());

        } else if (selectedItem == itemYl) {
            // UnionPay first needs a transaction number from the server before its SDK can start.
            httpUnionTn(orderSn);
        }
    }


    private void httpUnionTn(String sn) {
        showfxDialog(R.string.pay_msg);
        // Posts orderSn to the UnionPay path, tagged with this activity; both callbacks close the
        // progress dialog first.
        new OkHttpRequest.Builder().tag(this).addParams("orderSn", sn).url(HttpAction.getInstance().getHttpPath(HttpAction.key_ylpay)).post(new ResultCallback() {

            @Override
            public void onError(Request request, Exception e) {
                dismissfxDialog(0);
                ToastUtil.showToast(context, ErrorCode.error(e));
            }

            @Override
            public void onResponse(String t) {

                dismissfxDialog(0);
                HeadJson json = new HeadJson(t);

                if (json.getFlag() == 1) {
                    String tn = json.parsingString("tn");
                    // A success flag alone is not enough: an empty tn stops here with a toast.
                    if (StringUtil.isEmpty(tn)) {
                        ToastUtil.showToast(context, "银联数据错误。");
                    } else {
                        // The UnionPay SDK returns through onActivityResult with a pay_result
                        // extra.
                        UPPayAssistEx.startPay(SettleActivity.this, null, null, tn, "00");
                    }
                } else {
                    // A default message is filled in when the server gives none.
                    if (StringUtil.isEmpty(json.getMsg())) json.setMsg("银联流水号生成失败。可切换");
                    ToastUtil.showToast(context, json.getMsg());
                }

            }
        });
    }

    /**
     * 银联支付回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null result intent is handled. Ignoring case, its pay_result maps success to
        // 0, fail to -1 with code 4000 looked up by PayCode, and cancel to 1; other values report
        // nothing.
        if (data == null) return;
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            payStatus.onStatus(0, "");
        } else if (str.equalsIgnoreCase("fail")) {
            payStatus.onStatus(-1, "4000");
        } else if (str.equalsIgnoreCase("cancel")) {
            payStatus.onStatus(1, "");
        }
    }


    private void httpOrderStatus() {
        showfxDialog();
        new OkHttpRequest.Builder().tag(this).url(HttpAction.getInstance().getHttpPath(HttpAction.key_updateOrder)).addParams("id", payBe.getId()).addParams("orderStatus", "4").addParams("userId", UserInfo.getInstance(context).getUserId()).post(new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {

                dismissfxDialog(0);
                ToastUtil.showToast(context, ErrorCode.error(e));

            }

            @Override
            public void onResponse(String response) {

                dismissfxDialog(0);
                HeadJson headJson = new HeadJson(response);
                if (headJson.getFlag() == 1) {
                    finishActivity();
                } else {
                    ToastUtil.showToast(context, headJson.getMsg());
                }

            }
        });

    }


    @Override
    public void onBackPressed() {

        // Like the toolbar arrow, back calls finishAllActivityOrMain instead of finishing just
        // this screen.
        ActivityUtil.getInstance().finishAllActivityOrMain();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
