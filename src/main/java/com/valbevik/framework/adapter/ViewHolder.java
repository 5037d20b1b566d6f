/*
 * Caches a list row's child views so that repeated lookups skip findViewById. A holder inflates
 * its row and stores itself as the row's tag, and get reuses the holder found in a recycled row's
 * tag. The static two-argument get gives the same caching for any view and keeps a SparseArray in
 * that view's tag instead.
 */
package com.valbevik.framework.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 列表行的控件缓存
 */
public class ViewHolder {

    /**
     * Maps a view id to the child found for it, filled on the first lookup.
     */
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get later uses this tag to recognise a reusable row.
        mConvertView.setTag(this);
    }

    /**
     * 取得行的 ViewHolder，没有可复用的行时新建
     */
    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A recycled row whose tag holds something else, such as a SparseArray from the static
        // get, is not reused, and a fresh row is inflated.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A child that was not found is cached as null, so it is looked up again on the next call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: the caller's declared type must match the real view, or a
        // ClassCastException is thrown at the assignment.
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    /**
     * 在任意 view 上按 id 查找子控件，缓存放在 view 的 tag 中（没有时创建）
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        Object tag = view.getTag();
        SparseArray<View> cache = null;
        // A tag of any other type is left alone and nothing is cached, so every call searches
        // again.
        if (tag instanceof SparseArray) {
            cache = (SparseArray<View>) tag;
        } else if (tag == null) {
            // An empty tag gets a new cache that later calls reuse.
            cache = new SparseArray<View>();
            view.setTag(cache);
        }
        View child = cache == null ? null : cache.get(id);
        if (child == null) {
            child = view.findViewById(id);
            if (cache != null) {
                cache.put(id, child);
            }
        }
        return (T) child;
    }
}
