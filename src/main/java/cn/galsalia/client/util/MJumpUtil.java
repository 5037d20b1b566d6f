/*
 * Starts the app's screens and packs their arguments into Intent extras under shared keys, which
 * the target screens read back. One lazily created instance is shared. Every plain launch goes
 * through start, which adds the new-task flag when the context is not an Activity. Launches that
 * return a result need an Activity and call startActivityForResult directly. The pay method sends
 * a request to the WeChat SDK instead of starting a screen.
 */
package cn.galsalia.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.galsalia.client.activity.addr.AddsActivity;
import cn.galsalia.client.activity.addr.EditAddsActivity;
import cn.galsalia.client.activity.goods.BrowesPhotoVideo;
import cn.galsalia.client.activity.goods.CopyGoodsDetailsActivity;
import cn.galsalia.client.activity.goods.GoodsActivity;
import cn.galsalia.client.activity.goods.GoodsDetailsActivity;
import cn.galsalia.client.activity.goods.GoodsListActivity;
import cn.galsalia.client.activity.goods.bean.BeGoodsBase;
import cn.galsalia.client.activity.main.IndexCategoryActivity;
import cn.galsalia.client.activity.order.OrderDetailActivity;
import cn.galsalia.client.activity.order.OrderListAactivity;
import cn.galsalia.client.activity.pay.SettleActivity;
import cn.galsalia.client.activity.pay.bean.BePay;
import cn.galsalia.client.activity.setting.OpinionActivity;
import cn.galsalia.client.activity.setting.WebActivity;
import cn.galsalia.client.activity.shopcart.ConfirmOrderActivity;
import cn.galsalia.client.activity.store.StoreActivity;
import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.bean.BeStore;
import cn.galsalia.client.bean.adds.BeAddress;
import cn.galsalia.client.bean.category.BeCategory;

import java.util.ArrayList;

/**
 * 类说明：页面跳转，参数键 "_object"、"_ids"、"_type"、"_url"、"_title"、"_message"
 */
public class MJumpUtil {

    private static MJumpUtil instance;

    private MJumpUtil() {
    }

    /**
     * Creates the instance on first use and checks again under the class lock, so two threads that
     * arrive together do not both create one.
     */
    public static MJumpUtil getInstance() {
        if (instance == null) {
            synchronized (MJumpUtil.class) {
                if (instance == null) {
                    instance = new MJumpUtil();
                }
            }
        }
        return instance;
    }

    private void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK; otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void startBaseActivity(Context context, Class<?> cls) {
        start(context, new Intent(context, cls));
    }

    public void startGoodsActivity(Context context, BeGoods goods) {
        // The goods object goes in under "_object", so BeGoods must be Serializable or Parcelable
        // for this putExtra to compile.
        start(context, new Intent(context, GoodsActivity.class).putExtra("_object", goods));
    }

    public void startStoreActivity(Context context, String storeId) {
        start(context, new Intent(context, StoreActivity.class).putExtra("_ids", storeId));
    }

    public void startListGoodsAt(Context context, BeCategory category) {
        start(context, new Intent(context, GoodsListActivity.class).putExtra("_object", category));
    }

    public void startIndexCategory(Context context, int id) {
        // The id goes in as an int under "_ids", while the store and order launches put a String
        // under the same key; the target must read the matching type.
        start(context, new Intent(context, IndexCategoryActivity.class).putExtra("_ids", id));
    }

    public void startSearchActivity(Context context, Class<?> cls, boolean isSearch) {
        // The caller chooses the target class, and "_type" holds a boolean here rather than the
        // int used by the other launches.
        start(context, new Intent(context, cls).putExtra("_type", isSearch));
    }

    public void startWebActivity(Context context, String url, String title) {
        start(context, new Intent(context, WebActivity.class).putExtra("_url", url).putExtra("_title", title));
    }

    public void startBrowesPhoto(Context context, ArrayList<String> photos, int position) {
        // The photo list and the start index reuse the keys that other launches use for objects
        // and ids.
        start(context, new Intent(context, BrowesPhotoVideo.class).putExtra("_object", photos).putExtra("_ids", position));
    }

    /**
     * type：1 加入购物车，-1 立即购买
     */
    public void startGoodsDetailsActivity(Context context, BeGoodsBase goods, int type) {
        start(context, new Intent(context, GoodsDetailsActivity.class).putExtra("_object", goods).putExtra("_type", type));
    }

    public void startCopyGoodsDetailsActivity(Activity activity, BeGoodsBase goods) {
        // The Activity goes through start like any context, so no new-task flag is added.
        start(activity, new Intent(activity, CopyGoodsDetailsActivity.class).putExtra("_object", goods));
    }

    /**
     * 确认订单：单个店铺（立即购买），"_type" 为 1；购物车结算走 startBaseActivity（"_type" 为 -1）
     */
    public void startConfirmActivity(Context context, BeStore store) {
        start(context, new Intent(context, ConfirmOrderActivity.class).putExtra("_type", 1).putExtra("_object", store));
    }

    public void startPayActivity(Context context, BePay pay) {
        start(context, new Intent(context, SettleActivity.class).putExtra("_object", pay));
    }

    /**
     * statusId 为 "" 时显示全部订单
     */
    public void startOrderListActivity(Context context, String statusId) {
        start(context, new Intent(context, OrderListAactivity.class).putExtra("_ids", statusId));
    }

    public void startOrderDetailActivity(Context context, String orderId) {
        start(context, new Intent(context, OrderDetailActivity.class).putExtra("_ids", orderId));
    }

    /**
     * 选择收货地址（选择模式 "_type" 为 1），结果 "_object"
     */
    public void startAddressActivity(Activity activity, int requestCode) {
        // Calls the Activity directly so that the chosen address returns in onActivityResult with
        // this requestCode; start cannot return a result.
        activity.startActivityForResult(new Intent(activity, AddsActivity.class).putExtra("_type", 1), requestCode);
    }

    /**
     * 编辑地址，address 为 null 时新增
     */
    public void startForEditAdds(Context context, BeAddress address, int requestCode) {
        ((Activity) context).startActivityForResult(new Intent(context, EditAddsActivity.class).putExtra("_object", address), requestCode);
    }

    /**
     * 省 / 市 / 区选择，结果 "_object"
     */
    public void startProvinceActivity(Activity activity, Class<?> cls, BeAddress address, int requestCode) {
        // The caller passes the picker class, so one method opens the province, city or district
        // picker; the current address travels along under "_object".
        activity.startActivityForResult(new Intent(activity, cls).putExtra("_object", address), requestCode);
    }

    /**
     * 给商家留言（"_type" 为 1），结果 "_message"
     */
    public void startOpinionForActivity(Activity activity, String message, int requestCode) {
        // The existing message is prefilled under "_message", and "_type" 1 selects the
        // leave-a-message mode.
        activity.startActivityForResult(new Intent(activity, OpinionActivity.class).putExtra("_type", 1)
                .putExtra("_message", message), requestCode);
    }

    /**
     * 微信支付，结果由 wxapi.WXPayEntryActivity 以广播 "com.valbevik.galsalia.wx.baseqeq" 返回
     */
    public void startWxPay(Activity activity, String orderSn, double money) {
        // No screen of this app is started here; the pay result arrives later through
        // WXPayEntryActivity.
        com.tencent.mm.sdk.openapi.IWXAPI api = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(activity, null);
        com.tencent.mm.sdk.openapi.PayReq req = new com.tencent.mm.sdk.openapi.PayReq();
        req.packageValue = "Sign=WXPay";
        // extData joins the order number and the amount with a comma; order "A1" and amount 12.5
        // give "A1,12.5".
        req.extData = orderSn + "," + money;
        api.sendReq(req);
    }
}
