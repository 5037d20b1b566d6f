/*
 * Binds goods to the item_store_goods layout, showing image, name, quantity, spec and price.
 */
package cn.galsalia.client.bean;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galsalia.client.R;

import com.valbevik.framework.adapter.CommonAdapter;
import com.valbevik.framework.adapter.ViewHolder;
import com.valbevik.framework.image.PicassoUtil;

import java.util.List;

public class ApStoreGoods extends CommonAdapter<BeGoods> {

    public ApStoreGoods(Context context, List<BeGoods> mDatas, int... itemLayoutId) {
        super(context, mDatas, R.layout.item_store_goods);
    }

    @Override
    public void convert(ViewHolder viewHolder, int position, BeGoods item) {
        TextView mGoods_num = viewHolder.getView(R.id.goods_num);
        ImageView mGoods_img = viewHolder.getView(R.id.goods_img);
        TextView mGoods_name = viewHolder.getView(R.id.goods_name);
        TextView mGoods_attr = viewHolder.getView(R.id.goods_attr);
        TextView mGoods_price = viewHolder.getView(R.id.goods_price);
        PicassoUtil.showNoneImage(mContext, item.getOriginalImg(), mGoods_img, R.drawable.default_image, false);
        mGoods_name.setText(item.getGoodsName());
        // Quantity reads like ×3 for goodsNum 3.
        mGoods_num.setText("×" + item.getGoodsNum());
        mGoods_attr.setText(item.getSpec());
        // getActualPrice recomputes the discounted price from actualPrice and writes it into the
        // item's shopPrice, so drawing a row also updates that field; the double is appended as it
        // is, so 12.5 shows as ¥12.5, not ¥12.50.
        mGoods_price.setText("¥" + item.getActualPrice());
    }
}
