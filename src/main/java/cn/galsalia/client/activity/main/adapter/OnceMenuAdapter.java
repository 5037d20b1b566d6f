/*
 * List adapter for a top-level menu that highlights one row, chosen by position, with a gray
 * background and the app colour for its text, and draws every other row white with deep-gray text.
 */
package cn.galsalia.client.activity.main.adapter;

import android.content.Context;

import cn.galsalia.client.R;
import cn.galsalia.client.bean.BeProduct;

import com.valbevik.framework.adapter.CommonAdapter;
import com.valbevik.framework.adapter.ViewHolder;

import java.util.List;

/**
 * 一级目录
 */
public class OnceMenuAdapter extends CommonAdapter<BeProduct> {

    /**
     * Position of the highlighted row; it starts at 0, so the first row is highlighted until a
     * caller sets another.
     */
    private int oneSelectItem;

    public int getOneSelectItem() {
        return oneSelectItem;
    }

    /**
     * Only stores the position; the caller must refresh the list for the new highlight to show.
     */
    public void setOneSelectItem(int menuItem) {
        this.oneSelectItem = menuItem;
    }

    /**
     * The itemLayoutId arguments are ignored; rows always use item_menu_item.
     */
    public OnceMenuAdapter(Context context, List mDatas, int... itemLayoutId) {
        super(context, mDatas, R.layout.item_menu_item);
    }

    @Override
    public void convert(ViewHolder viewHolder, int position, BeProduct item) {
        viewHolder.setText(R.id.second_menu_text, item.getName());
        // Both branches set background and text colour, so a recycled row never keeps the
        // highlight from an earlier position.
        if (oneSelectItem == position) {
            viewHolder.getConvertView().setBackgroundColor(mContext.getResources().getColor(R.color.background_gray));
            viewHolder.setTextColor(R.id.second_menu_text, mContext.getResources().getColor(R.color.app_bg));
        } else {
            viewHolder.getConvertView().setBackgroundColor(mContext.getResources().getColor(R.color.white));
            viewHolder.setTextColor(R.id.second_menu_text, mContext.getResources().getColor(R.color.text_deepgray));
        }
    }
}
