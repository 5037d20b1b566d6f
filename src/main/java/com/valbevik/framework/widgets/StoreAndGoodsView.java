/*
 * Displays one store's part of an order confirmation: its name, an item list from the supplied
 * adapter, the goods total with the item count, the delivery fee, a message row and a voucher row.
 * The constructor first copies id, name, sendPrice and goodsAmount out of any data object by
 * reflection. It inflates only after that, because initView reads those values. Taps on the
 * message or voucher row go to StoreInterface along with the same data object, and the caller then
 * updates the view through setMessage, setRightText or reductionCoupons.
 */
package com.valbevik.framework.widgets;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevik.framework.R;
import com.valbevik.framework.adapter.CommonAdapter;
import com.valbevik.framework.text.ParseUtil;
import com.valbevik.framework.util.PriceUtil;

import java.lang.reflect.Field;

public class StoreAndGoodsView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private ItemView mUseVouchers;
    private TextView mMessage;
    //商品金额
    private double goodsListPrice;
    public TextView mTotal_price;
    private ListView mGoods_list;
    /**
     * Receives row clicks; index 0 means the message row and 1 the voucher row.
     */
    private StoreInterface msgInterface;
    /**
     * Passed back unchanged in every callback so the caller can tell which store was tapped.
     */
    private Object object;
    private String storeId, name, fee, rightText;
    private CommonAdapter adapter;


    public interface StoreInterface {
        void storeBack(StoreAndGoodsView storeAndGoodsView, Object object, int index);
    }

    public StoreAndGoodsView(Context context, CommonAdapter adapter, Object object,
                             StoreInterface msgInterface) {
        super(context);
        this.context = context;
        this.adapter = adapter;
        this.msgInterface = msgInterface;
        this.object = object;
        reflectionData(object);
        initView();
    }

    private void initView() {

        View inflate = LayoutInflater.from(context).inflate(R.layout.item_store, this);
        TextView mStore_name = inflate.findViewById(R.id.store_name);
        mMessage = inflate.findViewById(R.id.message);
        mMessage.setOnClickListener(this);
        mUseVouchers = inflate.findViewById(R.id.use_vouchers);
        mUseVouchers.setOnClickListener(this);
        // Puts an arrow drawable to the right of the voucher row's value text.
        mUseVouchers.getRightText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mine_arrow1, 0);
        mTotal_price = inflate.findViewById(R.id.total_price);
        mGoods_list = inflate.findViewById(R.id.goods_list);
        TextView mFee = inflate.findViewById(R.id.fee);
        mGoods_list.setAdapter(adapter);
        mStore_name.setText(name);
        // The count is the adapter's size at this moment; the resource string is parsed as HTML,
        // so it may carry markup.
        mTotal_price.setText(Html.fromHtml(context.getString(R.string.str_confirm_price,
                mGoods_list.getCount(), ParseUtil.format(String.valueOf(goodsListPrice)))));
        mFee.setText(context.getString(R.string.str_fee, ParseUtil.format(fee)));
    }

    /**
     * 使用代金券后减少总价
     *
     * @param priceCouponse 代金券金额
     * @return 总价 (如果优惠卷大于总价返回0)
     */
    public double reductionCoupons(double priceCouponse) {
        // Always subtracts from the original goods total, so calls do not stack: on a total of
        // 100, applying 10 and then 20 shows 80, not 70.
        double d =  PriceUtil.amountSubtract(goodsListPrice, priceCouponse).doubleValue();
        // The label and the return value are both floored: a difference of -30 shows and returns 0.
        mTotal_price.setText(Html.fromHtml(context.getString(R.string.str_confirm_price,
                mGoods_list.getCount(), ParseUtil.format(String.valueOf(d < 0 ? 0 : d)))));
        return d < 0 ? 0 : d;
    }

    public void setRightText(String rightText) {
        mUseVouchers.setRightText(rightText);
    }

    public void setRightText(Spanned rightText) {
        mUseVouchers.setRightText(rightText);
    }

    /**
     * 反射获取传进来的数据
     */
    private void reflectionData(Object object) {
        // Only fields declared on the object's own class are scanned, not inherited ones, and
        // names must match exactly.
        Class<?> aClass = object.getClass();
        Field[] storeField = aClass.getDeclaredFields();
        try {
            for (Field field : storeField) {
                field.setAccessible(true);

                if ("id".equals(field.getName())) {
                    // id, name and sendPrice must be String fields, or the cast throws.
                    storeId = (String) field.get(object);
                } else if ("name".equals(field.getName())) {
                    name = (String) field.get(object);
                } else if ("sendPrice".equals(field.getName())) {
                    fee = (String) field.get(object);
                } else if ("goodsAmount".equals(field.getName())) {
                    // getDouble needs a primitive numeric field; a boxed Double throws
                    // IllegalArgumentException.
                    goodsListPrice = field.getDouble(object);
                }
            }
        } catch (Exception e) {
            // Any failure ends the whole scan, so fields not yet reached keep their defaults; the
            // error is only printed.
            e.printStackTrace();
        }
    }

    public void setMessage(String message) {
        // The message is placed into a resource string and parsed as HTML, so markup in it is
        // rendered.
        mMessage.setText(Html.fromHtml(context.getString(R.string.str_store_message, message)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.message) {
            msgInterface.storeBack(this, object, 0);
        } else if (id == R.id.use_vouchers) {
            msgInterface.storeBack(this, object, 1);
        }
    }
}
