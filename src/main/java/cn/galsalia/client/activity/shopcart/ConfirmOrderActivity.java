/*
 * Builds the order confirmation screen from either the cart's selected stores or one store passed
 * in the launching intent. It lets the user pick an address, a delivery time, a payment method, a
 * per-store message and per-store coupons, then submits the order. initView adds shipping into
 * each store's amount, draws one StoreAndGoodsView per store and fetches the default address;
 * orderPrice starts as the sum of those amounts. A store view's callback sets currentStore and
 * currentObj, and the message result, the coupon request, the coupon popup and the coupon pricing
 * all act on that pair afterwards. Both popups share the cancel and sure handlers, and popType
 * says which one is open. Submitting needs an address and serializes every store with its adjusted
 * amount and coupon ids, then either ends the flow for cash on delivery or opens payment.
 */
package cn.galsalia.client.activity.shopcart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.goods.GoodsDetailsActivity;
import cn.galsalia.client.activity.order.adapter.ApGoods;
import cn.galsalia.client.activity.pay.bean.BePay;
import cn.galsalia.client.activity.shopcart.adapter.ApCouponse;
import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.bean.BeStore;
import cn.galsalia.client.bean.adds.BeAddress;
import cn.galsalia.client.bean.coupons.BeCoupons;
import cn.galsalia.client.constant.ShopCartInfo;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.MJumpUtil;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.json.GsonType;
import com.valbevik.framework.json.GsonUtil;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.text.ParseUtil;
import com.valbevik.framework.text.StringUtil;
import com.valbevik.framework.ui.FxActivity;
import com.valbevik.framework.util.ActivityUtil;
import com.valbevik.framework.util.PriceUtil;
import com.valbevik.framework.widgets.ItemView;
import com.valbevik.framework.widgets.StoreAndGoodsView;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认订单
 */
public class ConfirmOrderActivity extends FxActivity implements View.OnClickListener {

    /**
     * Request codes matched in onActivityResult to tell an address pick from a message edit.
     */
    private final int ADDRESS_REQUEST = 1001, MESSAGE_REQUEST = 1002;// 请求码

    private View mLl_adds, mIc_adds, sendTimeView;
    private TextView mPerson, mContact_person, mLocation , shopCartSumMoney;

    private ItemView mSend_time;

    /**
     * Store whose view was last tapped; set in the store callback and read by the message result
     * and every coupon step, so those steps always act on the most recently tapped store.
     */
    private BeStore currentStore;

    /**
     * View of that same store, updated with its message, coupon label and reduced price.
     */
    public StoreAndGoodsView currentObj;

    private BeAddress beAddress;
    private List<BeStore> stores;

    private String str_message;
    private PopupWindow popupWindow;

    private int popType; //1送货时间    2优惠券

    private List<BeCoupons> listCouponses;
    /**
     * Sum of the stores' shipping prices, recomputed from zero on each successful online-pay
     * submission and passed to the payment screen along with orderPrice.
     */
    private double totalPrice;
    private Object vouchers;
    /**
     * 0 for online payment, 1 for cash on delivery; sent as payName and chooses the path taken
     * after a successful submit.
     */
    private int payId = 0;
    /**
     * Total goods units over all stores, shown in the summary; price is the summed store amounts,
     * shipping included, computed in initView.
     */
    int  sum=0;
    double  price=0;
    /**
     * mCouponsePrice is the summed value of the coupons picked in the latest coupon popup;
     * orderPrice is the running total shown in the summary, lowered as coupons apply and raised
     * back on reset.
     */
    private double mCouponsePrice=0 ,orderPrice =0;
    /**
     * What each store's coupons took off orderPrice, given back when that store's coupons reset.
     */
    private Map<BeStore, Double> discounts = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBack();
        setfxTitle(R.string.tit_confirm);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_confirm_order);
        // Without a "_type" extra the selected cart stores are used; with any value a single
        // serialized store from "_object" is used. Either way each store's amount gains its
        // shipping price once, so later code treats goodsAmount as goods plus shipping.
        int type = getIntent().getIntExtra("_type", -1);
        stores = new ArrayList<BeStore>();
        if (type == -1) {
            stores.addAll(ShopCartInfo.getInstance(context).selectStore);
            if (stores.size() < 1) {
                // 没有选中的商品时直接抛出越界异常
                stores.get(1000);
            }
            alertAmount(stores);// 计算运费
        } else {
            BeStore beStore = (BeStore) getIntent().getSerializableExtra("_object");
            beStore.setGoodsAmount(PriceUtil.amountAdd(beStore.getGoodsAmount(),beStore.getSendPrice()).doubleValue());   // 计算运费
            stores.add(beStore);
        }

        RadioGroup radioGroup = getView(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.online_pay:
                        payId = 0;
                        break;
                    case R.id.unline_pay:
                        payId = 1;
                        break;
                }
            }
        });
        // Checking the online option fires the listener above, so payId is 0 before the user makes
        // any choice.
        radioGroup.check(R.id.online_pay);


        mSend_time = getView(R.id.send_time);// 送货时间
        // selectTime is a field initialized at construction, so its default label shows here
        // before the time popup is ever opened.
        mSend_time.setRightText(selectTime);
        mSend_time.setOnClickListener(this);


        LinearLayout store_group = getView(R.id.store_group);// 商品列列表

        mLl_adds = getView(R.id.ll_adds);// 添加地址
        mLl_adds.setOnClickListener(this);
        mIc_adds = getView(R.id.ic_adds);// 添加按钮
        mIc_adds.setOnClickListener(this);
        mPerson = getView(R.id.person);// 收货人姓名
        mContact_person = getView(R.id.contact_person);// 联系方式
        mLocation = getView(R.id.location);// 地址
        shopCartSumMoney = getView(R.id.shopCartSumMoney);// 总金额
        getView(R.id.shopCartContinue).setOnClickListener(this);// 确定订单
        mSend_time.getRightText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mine_arrow1, 0); // 设置箭头

        for (int i = 0; i < stores.size(); i++) {
            // One view per store. The callback records which store was tapped, and the message and
            // coupon steps then act on currentStore and currentObj. Type 0 opens the message
            // editor; any other type starts the coupon flow.
            store_group.addView(new StoreAndGoodsView(context, new ApGoods(context, stores.get(i).getGoodsList()), stores.get(i),new StoreAndGoodsView.StoreInterface() {
                            @Override
                            public void storeBack(StoreAndGoodsView obj, Object store, int type) {
                                currentObj = obj;
                                currentStore = (BeStore) store;
                                if (type == 0) {
                                    MJumpUtil.getInstance().startOpinionForActivity(ConfirmOrderActivity.this,str_message, MESSAGE_REQUEST);
                                } else {
                                    // The reset runs before the request so the store's amount is
                                    // back to goods plus shipping; getVouchers then sends the
                                    // undiscounted goods amount rather than one already lowered by
                                    // earlier coupons.
                                    initCouponsePrice();
                                    getVouchers();
                                }
                            }
                        })
            );
        }

        initAdds();   // 获取收货地址

        // Example: store A with goods of 2 and 1 units and amount 110, and store B with 3 units
        // and amount 50, give sum 6, price 160 and orderPrice 160.
        sum =0;
        price=0;
        for(BeStore store : stores){
            for(BeGoods goods :store.getGoodsList()){
                sum+=goods.getGoodsNum();
            }
            price = PriceUtil.amountAdd(price,store.getGoodsAmount()).doubleValue();
        }
        orderPrice = price;
        shopCartSumMoney.setText(Html.fromHtml(context.getString(R.string.str_confirm, sum, ParseUtil.format(String.valueOf(price)))));
    }

    /**
     * 运费叠加
     * @param stores
     */
    private void alertAmount( List<BeStore> stores){
        for(int i=0;i<stores.size();i++){
            BeStore beStore = stores.get(i);
            beStore.setGoodsAmount(PriceUtil.amountAdd(beStore.getGoodsAmount(),beStore.getSendPrice()).doubleValue()); // 计算运费
        }

    }
    /**
     * 重置优惠促销
     */
    private void initCouponsePrice(){
        currentObj.setRightText("不使用优惠");   // 重置优惠券

        // Only this store's discount is undone: its amount goes back to its goods plus shipping,
        // and the summary keeps the other stores' discounts.
        Double discount = discounts.remove(currentStore);
        // Example: orderPrice 110, after store A's coupons took 50, becomes 160 again; with no
        // recorded discount, null adds 0 and the total is unchanged.
        orderPrice = PriceUtil.amountAdd(orderPrice, discount == null ? 0 : discount).doubleValue();
        currentStore.setGoodsAmount(PriceUtil.amountAdd(currentStore.getInitGoodsAmount(), currentStore.getSendPrice()).doubleValue());
        currentStore.setCouponsIds("");
        // 重置价格
        currentObj.mTotal_price
                .setText(Html.fromHtml(context.getString(R.string.str_confirm_price, currentStore.getGoodsList().size(),
                        ParseUtil.format(String.valueOf(currentStore.getGoodsAmount())))));   // 重置currentObj  显示价格

        // Cleared here; the coupon popup's sure button recomputes it from the selected coupons
        // before couponsPrice runs. The store label above counts goods lines, while the summary
        // uses sum, the unit count.
        mCouponsePrice =0;
        shopCartSumMoney.setText(Html.fromHtml(context.getString(R.string.str_confirm, sum,orderPrice)));    // 设置购物车里面的总价格

    }
    /**
     * 设置优惠券
     */
    private void couponsPrice(){
        // Zero or less means no coupon was picked; initCouponsePrice already reset the store
        // before the popup opened, so only the label changes.
        if(mCouponsePrice <=0){
            currentObj.setRightText("不使用优惠");
        }else{
            currentObj.setRightText(Html.fromHtml(getString(R.string.html_couponse, mCouponsePrice)));    // 设置优惠券
            // reducedAmount is the store amount returned by the view after the coupons; zero or
            // below takes the first branch.
            double reducedAmount = currentObj.reductionCoupons(mCouponsePrice);    // 扣减优惠券金额

            // If this store's amount drops to zero or below, the total loses only this store's
            // amount instead of the whole coupon. Example: total 160, store 110, coupons 150 gives
            // orderPrice 50. The total already holds the other stores' discounts.
            if(reducedAmount <=0){
                orderPrice = PriceUtil.amountSubtract(orderPrice, currentStore.getGoodsAmount()).doubleValue(); //订单总价
                shopCartSumMoney.setText(Html.fromHtml(context.getString(R.string.str_confirm, sum,orderPrice)));
            }else{
                // Example: orderPrice 160 with coupons worth 50 becomes 110.
                orderPrice = PriceUtil.amountSubtract(orderPrice, mCouponsePrice).doubleValue(); //订单总价
                shopCartSumMoney.setText(Html.fromHtml(context.getString(R.string.str_confirm, sum,orderPrice)));
            }

            // This store's amount now holds the reduced value, and it is serialized into "company"
            // when the order is submitted. What the coupons took is kept for a later reset.
            discounts.put(currentStore, PriceUtil.amountSubtract(currentStore.getGoodsAmount(), reducedAmount).doubleValue());
            currentStore.setGoodsAmount(reducedAmount);
            // Ids of the selected coupons are joined with a comma before each, e.g. ",7,9", and
            // the result of StringUtil.getStrIndexOfSplitter on that string is stored as the
            // store's coupon ids.
            String str="";
            for (int i = 0; i < listCouponses.size(); i++) {
                BeCoupons coupons= listCouponses.get(i);
                if(coupons.isSelect()){
                    str+=","+coupons.getCouponsUserId();
                }
            }
            str = StringUtil.getStrIndexOfSplitter(str);
            currentStore.setCouponsIds(str);
        }
    }

    /**
     * 获取购物车id
     * @return
     */
    public String getCartIds() {
        // Collects the cart id of every goods item over all stores, joined the same comma-prefixed
        // way as the coupon ids; with no goods the empty string is passed through.
        String ids = "";
        for (BeStore s : stores) {
            for (BeGoods b : s.getGoodsList()) {
                ids += ","+b.getCartId();
            }
        }
        return StringUtil.getStrIndexOfSplitter(ids);

    }

    /**
     * 提交订单
     */
    private void OrderJson() {
        // Called only from the confirm button once beAddress is set, since its id is read here.
        // The request body is this object's JSON text, and company carries each store with the
        // amount and coupon ids set on it by the coupon steps.
        JsonObject object = new JsonObject();
        object.addProperty("userAddressId", beAddress.getId());     //收获地址id
        object.addProperty("cartIds", getCartIds());                // 购物车id组
        object.addProperty("bestTime", selectTime);                 // 时间
        object.addProperty("message", str_message);                 // 留言
        object.addProperty("userId", UserInfo.getInstance(context).getUserId());    // id
        object.addProperty("payName", payId);
        object.add("company", new GsonUtil().getJsonElement(stores)); // 仓库
        showfxDialog();
        RequestUtill.getInstance().saveOrder(context, new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissfxDialog();
                ToastUtil.showToast(context, ErrorCode.error(e));
            }

            @Override
            public void onResponse(String response) {
                dismissfxDialog();
                HeadJson headJson = new HeadJson(response);
                if (headJson.getFlag() == 1) {
                    String orderSn = headJson.parsingString("orderSn");     // 订单号
                    // Cash on delivery ends the flow: it opens the order list, clears the cart and
                    // finishes this screen and the goods detail screen.
                    if (payId == 1) {  // 货到付款, 直接完成
                        MJumpUtil.getInstance().startOrderListActivity(context, "");    // 跳转到订单列表
                        ShopCartInfo.getInstance(context).close();    // 购物车清空
                        ActivityUtil.getInstance().finishActivity(GoodsDetailsActivity.class);
                        ActivityUtil.getInstance().finishActivity(ConfirmOrderActivity.class);
                    }
                    if (payId == 0) {  // 在线支付, 需要跳转到支付界面进行支付
                        // Reset before summing, so a repeated submit does not add shipping twice.
                        // Example: shipping 10 and 8 gives 18. This screen stays open while the
                        // payment screen is shown.
                        totalPrice =0;
                        for(BeStore store : stores){
                            totalPrice+= store.getSendPrice();
                        }
                        BePay bePay = new BePay("", orderSn, totalPrice,orderPrice);
                        MJumpUtil.getInstance().startPayActivity(context, bePay);    // 跳转到支付界面
                    }
                } else {
                    ToastUtil.showToast(context, headJson.getMsg());
                }

            }

        }, object.toString());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as backing out, keep the current address and message.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ADDRESS_REQUEST) {
                beAddress = (BeAddress) data.getSerializableExtra("_object");
                inflateAddressView(beAddress);
            } else if (requestCode == MESSAGE_REQUEST) {
                // str_message is one field shared by all stores. It is the text prefilled when any
                // store's message editor opens and is also sent as the order-level message, while
                // each store keeps its own copy.
                str_message = data.getStringExtra("_message");
                currentStore.setMessage(str_message);
                currentObj.setMessage(str_message);
            }

        }
    }

    /**
     * 获取默认收货地址
     */
    private void initAdds() {
        // Runs once from initView and answers later, so beAddress stays null until the reply
        // arrives or the user picks an address, and the confirm button refuses to submit in the
        // meantime.
        RequestUtill.getInstance().getAddrDefault(context, new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context, ErrorCode.error(e));
            }

            @Override
            public void onResponse(String response) {
                HeadJson headJson = new HeadJson(response);
                if (headJson.getFlag() == 1) {
                    beAddress = headJson.parsingObject("userAddress", BeAddress.class);
                    inflateAddressView(beAddress);
                } else {
                    ToastUtil.showToast(context, headJson.getMsg());
                }
            }
        }, UserInfo.getInstance(context).getUserId());
    }

    /**
     * 根据收货地址处理相关视图显示
     *
     * @param address 当前地址
     */
    private void inflateAddressView(BeAddress address) {
        // A null address shows the add-address prompt in place of the address block and leaves the
        // name and contact labels as they were. beAddress stays null, so submitting is still refused.
        if (address != null) {
            mLl_adds.setVisibility(View.GONE);
            mIc_adds.setVisibility(View.VISIBLE);
            mPerson.setText(address.getConsignee());
            mContact_person.setText(address.getMobile());
            mLocation.setText(address.getAllAddress());
        } else {
            mLl_adds.setVisibility(View.VISIBLE);
            mIc_adds.setVisibility(View.GONE);
        }
    }

    public void showPop(View view) {
        // Each call builds a new window and replaces the field, so cancel and sure dismiss the
        // most recently shown popup.
        popupWindow = new PopupWindow();
        // The popup covers the whole window.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the content or the back key dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        popupWindow.update();
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Handles both the screen's own buttons and the cancel and sure buttons of whichever popup
        // is showing.
        switch (v.getId()) {
            case R.id.ll_adds:
            case R.id.ic_adds:
                MJumpUtil.getInstance().startAddressActivity(this, ADDRESS_REQUEST);
                break;

            case R.id.send_time:
                showPop(getSendTimeView());
                break;
            case R.id.shopCartContinue:
                if (beAddress == null) {
                    ToastUtil.showToast(context, R.string.str_address);
                } else {
                    OrderJson();
                }

                break;

            case R.id.cancle:
                popupWindow.dismiss();
                break;
            case R.id.sure:
                // popType was set by the builder of the popup that is now showing.
                if(popType==1){
                    mSend_time.setRightText(selectTime);
                }else{
                    // Example: selected coupons of 20 and 30 give mCouponsePrice 50, which
                    // couponsPrice then applies to currentStore.
                    mCouponsePrice =0;
                    for(BeCoupons beCoupons : listCouponses){
                        if(beCoupons.isSelect()){
                            mCouponsePrice+=ParseUtil.parseDouble(beCoupons.getAmount());
                        }
                    }

                    couponsPrice();  // 优惠券
                }
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * 查询是否存在可用优惠券
     */
    public void getVouchers() {
        // Asks for coupons usable at currentStore, sending the store id, its amount without
        // shipping and its shipping price as strings. Example: amount 110 with shipping 10 sends
        // "100.0" and "10.0".
        showfxDialog("正在获取优惠券...");
        RequestUtill.getInstance().getVouchers(context, new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissfxDialog();
                ToastUtil.showToast(context, ErrorCode.error(e));
            }

            @Override
            public void onResponse(String response) {
                dismissfxDialog();
                HeadJson headJson = new HeadJson(response);
                if (headJson.getFlag() == 1) {
                    listCouponses = headJson.parsingListArray("couponsList", new GsonType<List<BeCoupons>>() {});
                    // A null or empty list shows a toast instead of the popup, so the store keeps
                    // its reset price and its no-discount label.
                    if(listCouponses!=null&&listCouponses.size()>0){
                        showPop(getCouponseView());   // 优惠券
                    }else {
                        ToastUtil.showToast(context, R.string.toast_coupons_null);
                    }
                } else {
                    ToastUtil.showToast(context, headJson.getMsg());
                }
            }
        }, currentStore.getId(),
                currentStore.getGoodsAmount() - currentStore.getSendPrice() + "", currentStore.getSendPrice() + "");
    }

    public View getCouponseView() {
        // Marks the coupon popup as the open one, so the sure button applies coupons rather than
        // the time.
        popType =2;
        View  view = LayoutInflater.from(context).inflate(R.layout.pop_couponse, null);
        view.findViewById(R.id.cancle).setOnClickListener(this);
        view.findViewById(R.id.sure).setOnClickListener(this);
        ListView listView = view.findViewById(R.id.listView);
        // The adapter is given listCouponses itself, and the sure handler reads isSelect from that
        // same list.
        ApCouponse apCouponse = new ApCouponse(context, listCouponses);
        listView.setAdapter(apCouponse);
        return view;
    }

    public View getSendTimeView(){
        // Marks the time popup as the open one, so the sure button copies selectTime to the label.
        popType =1;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_time, null);
        view.findViewById(R.id.cancle).setOnClickListener(this);
        view.findViewById(R.id.sure).setOnClickListener(this);
        RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.only_work:
                        selectTime =getString(R.string.btn_send_time1);
                        selectId = R.id.only_work;
                        break;
                    case R.id.holiday_word:
                        selectTime =getString(R.string.btn_send_time2);
                        selectId =R.id.holiday_word;
                        break;
                    case R.id.only_holiday:
                        selectTime =getString(R.string.btn_send_time3);
                        selectId = R.id.only_holiday;
                        break;
                }
            }
        });
        // selectId remembers the last option chosen, so the popup reopens on it; the check fires
        // the listener, which sets selectTime from the matching string.
        radioGroup.check(selectId);
        return view;
    }
    /**
     * Default delivery-time choice, shared by the popup and the bestTime field of the order.
     */
    private int selectId = R.id.only_work;
    private String selectTime ="仅工作日配送";

}
