/*
 * Base list adapter that holds a data list and a row layout id; subclasses implement only convert
 * to fill a row. getView reuses or inflates the row through ViewHolder, then passes the position
 * and its item. The item is null when the position is outside the list.
 */
package com.valbevik.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：子类只需实现 convert
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    private final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * 超出列表范围时返回 null（子类可在 getCount 中多加一格）
     */
    @Override
    public T getItem(int position) {
        // Returns null instead of throwing for a null list or an out-of-range position, so convert
        // must accept a null item.
        if (mDatas == null || position < 0 || position >= mDatas.size()) {
            return null;
        }
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only if its tag is a ViewHolder; otherwise a new row is inflated
        // from mItemLayoutId.
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
        convert(viewHolder, position, getItem(position));
        return viewHolder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, int position, T item);
}
