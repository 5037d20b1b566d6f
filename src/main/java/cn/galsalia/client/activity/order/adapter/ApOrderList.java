/*
 * Renders a list of store orders. Each row shows its goods in a nested ApGoods list, a total line
 * and action buttons that are built at bind time from the order status. The buttons and the store
 * header carry their order as the view tag and share one click handler. That handler opens the
 * store, starts payment, or asks for confirmation in an FxDialog. Confirmed deletes and status
 * changes go to the server through RequestUtill, and on success the owning OrderListAactivity is
 * reset to page 1 and reloads.
 */
package cn.galsalia.client.activity.order.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.order.OrderListAactivity;
import cn.galsalia.client.activity.pay.bean.BePay;
import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.bean.order.BeOrderList;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.MJumpUtil;

import com.valbevik.framework.adapter.CommonAdapter;
import com.valbevik.framework.adapter.ViewHolder;
import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.text.ParseUtil;
import com.valbevik.framework.widgets.dialog.FxDialog;
import com.squareup.okhttp.Request;

import java.util.List;

public class ApOrderList extends CommonAdapter<BeOrderList> implements View.OnClickListener {

    // view ids of the generated status buttons
    private final int CANCEL_ORDER = 1001, PAY_ORDER = 1002, DELETE_ORDER = 1003, COMMENT_ORDER = 1004, NOTIFY_SEND = 1005, LOOK_LOGISTICS = 1006, CONFIRM_RECEIVE = 1007;

    /**
     * Host activity. The adapter drives its progress dialog, its mPageNum page counter and its
     * httpData reload after a successful server change.
     */
    private OrderListAactivity obj;

    public ApOrderList(Context context, List<BeOrderList> mDatas, OrderListAactivity obj) {
        super(context, mDatas, R.layout.item_order_list);
        this.obj = obj;
    }

    @Override
    public void convert(ViewHolder viewHolder, int position, BeOrderList item) {

        ImageView view = viewHolder.getView(R.id.store_img);
        TextView mStoreName = viewHolder.getView(R.id.store_name);
        mStoreName.setText(item.getCompanyName());
        TextView mOrderStatus = viewHolder.getView(R.id.order_status);
        ListView mStoreList = viewHolder.getView(R.id.store_goods);
        TextView mTotalPrice = viewHolder.getView(R.id.total_price);
        LinearLayout mBtnStatus = viewHolder.getView(R.id.btn_status);
        View storeView = viewHolder.getView(R.id.store_view);
        // The order is stored as the tag so onClick can recover it from whichever view was tapped;
        // the id R.id.store_view selects the store-opening case.
        storeView.setTag(item);
        storeView.setOnClickListener(this);
        mOrderStatus.setText(item.getStatusName());
        // Counts goods pieces rather than goods lines: two entries with quantities 2 and 3 give 5.
        // That count is shown together with the order amount and the formatted shipping fee.
        int num = 0;
        for (BeGoods goods : item.getOrderGoodsList()) {
            num = num + goods.getGoodsNumber();
        }
        mTotalPrice.setText(mContext.getString(R.string.store_total_price, num, item.getOrderAmount(), ParseUtil.format(item.getShippingFee())));
        // A fresh nested adapter is made on each bind and given the order id, so tapping any goods
        // row opens this order's detail.
        ApGoods apGoods = new ApGoods(mContext, item.getOrderGoodsList(), item.getId());
        mStoreList.setAdapter(apGoods);
        // Rows are recycled, so buttons added for a previous order must be cleared before this
        // order's set is added; otherwise they would accumulate.
        mBtnStatus.removeAllViews();

        // Each handled status adds its buttons, and any other status leaves the button bar empty.
        // Status 6 gets cancel plus pay, 0 gets cancel only, 2 gets confirm receipt, 3 gets delete
        // plus comment, and 4 and 5 get delete only.
        if (item.getOrderStatus() == 6) {
            //放置 取消订单、付款
            mBtnStatus.addView(textFactory("取消订单", R.drawable.sp_edit, R.color.text_gray, CANCEL_ORDER, item));
            mBtnStatus.addView(textFactory("付款", R.drawable.sp_red, R.color.app_bg, PAY_ORDER, item));
        } else if (item.getOrderStatus() == 0) {
            // 放置 取消订单
            mBtnStatus.addView(textFactory("取消订单", R.drawable.sp_edit, R.color.text_gray, CANCEL_ORDER, item));
        } else if (item.getOrderStatus() == 2) {
            // 放置 确认收货
            mBtnStatus.addView(textFactory("确认收货", R.drawable.sp_red, R.color.app_bg, CONFIRM_RECEIVE, item));
        } else if (item.getOrderStatus() == 3) {
            // 放置 删除订单、评价
            mBtnStatus.addView(textFactory("删除订单", R.drawable.sp_edit, R.color.text_gray, DELETE_ORDER, item));
            mBtnStatus.addView(textFactory("评价", R.drawable.sp_red, R.color.app_bg, COMMENT_ORDER, item));
        } else if (item.getOrderStatus() == 4) {
            // 放置 删除订单
            mBtnStatus.addView(textFactory("删除订单", R.drawable.sp_edit, R.color.text_gray, DELETE_ORDER, item));
        } else if (item.getOrderStatus() == 5) {
            // 放置 删除订单
            mBtnStatus.addView(textFactory("删除订单", R.drawable.sp_edit, R.color.text_gray, DELETE_ORDER, item));
        }
    }

    /**
     * Builds one action button. Margins and padding are raw pixel values, text size 16 is in sp,
     * and textColor is a color resource id resolved here. The given id is what onClick switches
     * on, and the order tag plus this adapter's listener tie the button back to its order.
     */
    public TextView textFactory(String text, int resid, int textColor, int id, BeOrderList item) {
        TextView textView = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        params.gravity = Gravity.CENTER;
        textView.setLayoutParams(params);
        textView.setPadding(20, 20, 20, 20);
        textView.setText(text);
        textView.setTextSize(16);
        textView.setBackgroundResource(resid);
        textView.setId(id);
        textView.setTextColor(mContext.getResources().getColor(textColor));
        textView.setTag(item);
        textView.setOnClickListener(this);

        return textView;
    }

    @Override
    public void onClick(View v) {
        // Every view wired to this listener carries a BeOrderList tag, so the cast holds for both
        // the buttons and the store header.
        final BeOrderList item = (BeOrderList) v.getTag();
        // A new dialog is built on each click, but only the cancel, delete and confirm cases show
        // it. The flag set before show comes back to onRightBtn.
        final FxDialog fxDialog = new FxDialog(mContext) {
            @Override
            public void onRightBtn(int flag) {

                // Flag -1 marks a delete. Any other flag is sent as the new order status, so
                // cancel sends 4 and confirm receipt sends 3.
                if (flag == -1) {
                    //http删除订单
                    RequestUtill.getInstance().getOrderDelete(ApOrderList.this.mContext, new ResultCallback() {
                        @Override
                        public void onError(Request request, Exception e) {
                            obj.dismissDia();
                            ToastUtil.showToast(ApOrderList.this.mContext, ErrorCode.error(e));
                        }

                        @Override
                        public void onResponse(String response) {
                            obj.dismissDia();
                            HeadJson headJson = new HeadJson(response);
                            if (headJson.getFlag() == 1) {
                                // The item is removed locally, then the list is refetched from
                                // page 1 through httpData.
                                mDatas.remove(item);
                                ToastUtil.showToast(ApOrderList.this.mContext, "订单删除成功");
                                obj.mPageNum = 1;
                                obj.httpData();
                            } else {
                                ToastUtil.showToast(ApOrderList.this.mContext, headJson.getMsg());
                            }
                        }
                    }, item.getId());


                } else {
                    //取消订单/确认收货 状态
                    obj.showDia();
                    RequestUtill.getInstance().getUpdateOrder(ApOrderList.this.mContext, new ResultCallback() {
                        @Override
                        public void onError(Request request, Exception e) {
                            obj.dismissDia();
                            ToastUtil.showToast(ApOrderList.this.mContext, ErrorCode.error(e));
                        }

                        @Override
                        public void onResponse(String response) {
                            obj.dismissDia();
                            HeadJson headJson = new HeadJson(response);
                            if (headJson.getFlag() == 1) {
                                ToastUtil.showToast(ApOrderList.this.mContext, "订单修改成功");
                                // Resetting mPageNum to 1 before httpData makes the reload start
                                // from the first page, so the changed order appears with its new
                                // status.
                                obj.mPageNum = 1;
                                obj.httpData();
                            } else {
                                ToastUtil.showToast(ApOrderList.this.mContext, headJson.getMsg());
                            }
                        }
                    }, item.getId(), "" + flag);
                }
            }

            @Override
            public void onLeftBtn(int flag) {

                // The left button only closes the dialog; nothing is sent.
                dismiss();
            }
        };
        switch ((v.getId())) {
            case CANCEL_ORDER://订单取消
                fxDialog.setTitle("是否取消订单？");
                fxDialog.setFlag(4);
                fxDialog.show();
                break;
            case PAY_ORDER://支付
                ToastUtil.showToast(mContext, "支付");
                // Payment gets the order id, the serial number, the shipping fee parsed to a
                // double and the order amount, then continues in the pay screen without a dialog.
                BePay bePay = new BePay(item.getId(), item.getOrderSn(), ParseUtil.parseDouble(item.getShippingFee()), item.getOrderAmount());
                MJumpUtil.getInstance().startPayActivity(mContext, bePay);

                break;
            case DELETE_ORDER://删除订单
                fxDialog.setTitle("是否删除订单？");
                fxDialog.setFlag(-1);
                fxDialog.show();

                break;
            case COMMENT_ORDER://评价

                ToastUtil.showToast(mContext, "评价");

                break;
            case NOTIFY_SEND://提醒发货

                ToastUtil.showToast(mContext, "提醒发货");

                break;
            case LOOK_LOGISTICS://查看物流

                ToastUtil.showToast(mContext, "查看物流");

                break;
            case CONFIRM_RECEIVE://确认收货
                fxDialog.setTitle("是否确认收货？");
                fxDialog.setFlag(3);
                fxDialog.show();

                break;
            // A tap on the store header opens that store by company id.
            case R.id.store_view:

                MJumpUtil.getInstance().startStoreActivity(mContext, item.getCompanyId());

                break;
        }


    }


}
