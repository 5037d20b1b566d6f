/*
 * Grid adapter that shows each category's name and icon, with a default image as placeholder, and
 * gives each cell a background chosen by its position.
 */
package cn.galsalia.client.activity.main.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.bean.category.BeCategory;
import cn.galsalia.client.util.GridDriverUtil;

import com.valbevik.framework.adapter.CommonAdapter;
import com.valbevik.framework.adapter.ViewHolder;
import com.valbevik.framework.image.PicassoUtil;

import java.util.List;

/**
 * 目录
 */
public class ApCateGory extends CommonAdapter<BeCategory> {

    @Override
    public void convert(ViewHolder viewHolder, int position, BeCategory item) {
        // The background depends only on position, so it is set again on every bind because views
        // are recycled.
        viewHolder.getConvertView().setBackgroundResource(GridDriverUtil.getDriverBg3(position));
        TextView goodsName = viewHolder.getView(R.id.goods_name);
        ImageView goodsImg = viewHolder.getView(R.id.goods_img);

        goodsName.setText(item.getCatName());
        PicassoUtil.showNoneImage(mContext, item.getIcon(), goodsImg, R.drawable.default_image, false);
    }

    /**
     * The itemLayoutId arguments are ignored; every cell is always inflated from
     * item_goods_category.
     */
    public ApCateGory(Context context, List<BeCategory> mDatas, int... itemLayoutId) {
        super(context, mDatas, R.layout.item_goods_category);
    }
}
