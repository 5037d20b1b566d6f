/*
 * Binds each goods item to a grid cell: image, price, name and sales count.
 */
package cn.galsalia.client.adapter;

import android.content.Context;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.bean.BeGoods;

import com.valbevik.framework.adapter.CommonAdapter;
import com.valbevik.framework.adapter.ViewHolder;
import com.valbevik.framework.image.PicassoUtil;

import java.text.DecimalFormat;
import java.util.List;

public class ApGoods extends CommonAdapter<BeGoods> {
    public ApGoods(Context context, List<BeGoods> mDatas) {
        super(context, mDatas, R.layout.item_index_goods);
    }

    @Override
    public void convert(ViewHolder viewHolder, int position, BeGoods item) {
        ImageView goodsImg = viewHolder.getView(R.id.goodsImg);
        TextView goodsPrice = viewHolder.getView(R.id.goodsPrice);
        TextView goodsName = viewHolder.getView(R.id.goodsName);
        TextView salseNum = viewHolder.getView(R.id.salseNum);
        PicassoUtil.showNoneImage(mContext, item.getOriginalImg(), goodsImg, R.drawable.default_image, false);
        // The "0.00" pattern always prints two decimals, so 12.5 shows as ¥12.50 and 3 as ¥3.00;
        // getShopPrice falls back to the original price when the sale price is 0.
        DecimalFormat df = new DecimalFormat("0.00");
        goodsPrice.setText("¥" + df.format(item.getShopPrice()));
        goodsName.setText(item.getGoodsName());
        // The sales count is placed into a string resource, which is then read as HTML, so that
        // resource may carry markup.
        salseNum.setText(Html.fromHtml(mContext.getString(R.string.salse, item.getSalesNum())));
    }
}
