/*
 * Binds each goods entry of an order to an item_goods row, showing its image, name, attribute
 * text, quantity and formatted price. When an order id is passed to the constructor, tapping any
 * row opens that order's detail screen.
 */
package cn.galsalia.client.activity.order.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.util.MJumpUtil;

import com.valbevik.framework.adapter.CommonAdapter;
import com.valbevik.framework.adapter.ViewHolder;
import com.valbevik.framework.image.PicassoUtil;
import com.valbevik.framework.text.ParseUtil;

import java.util.List;

public class ApGoods extends CommonAdapter<BeGoods> {

    private ViewHolder viewHolde;
    private String orderId = null;

    /**
     * The trailing varargs makes the order id optional. Only its first value is kept; with none,
     * orderId stays null and rows get no click handler.
     */
    public ApGoods(Context context, List<BeGoods> mDatas, String... id) {
        super(context, mDatas, R.layout.item_goods);
        if (id != null && id.length > 0) {
            orderId = id[0];
        }
    }

    @Override
    public void convert(ViewHolder viewHolder, int position, BeGoods item) {

        if (orderId != null) {
            viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MJumpUtil.getInstance().startOrderDetailActivity(mContext, orderId);
                }
            });
        }
        ImageView mGoods_img = viewHolder.getView(R.id.goods_img);
        TextView mGoods_name = viewHolder.getView(R.id.goods_name);
        TextView mGoods_params = viewHolder.getView(R.id.goods_params);
        TextView mGoods_number = viewHolder.getView(R.id.goods_number);
        TextView mGoods_price = viewHolder.getView(R.id.goods_price);

        mGoods_params.setText(item.getGoodsAttrName());
        PicassoUtil.showNoneImage(mContext, item.getOriginalImg(), mGoods_img, R.drawable.default_image, false);
        mGoods_name.setText(item.getGoodsName());
        // Quantity is prefixed with X, so 3 shows as X3.
        mGoods_number.setText("X" + item.getGoodsNumber());
        // The shop price is turned into a string for ParseUtil.format, then placed into the
        // goods_price resource string.
        mGoods_price.setText(mContext.getString(R.string.goods_price, ParseUtil.format("" + item.getShopPrice())));

    }
}
