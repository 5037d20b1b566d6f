/*
 * A horizontal scroll bar of titles. All title views go into one horizontal LinearLayout, each at
 * a fixed third of the screen width. Both setTitleView variants clear the row and add one view per
 * item through addTitle. Then initSelect styles the first item as selected through
 * OnScrollTitleListener. Callers later move the selection with setTitleBarColor, and taps reach
 * OnTitleClickListener by index.
 */
package com.valbevik.framework.widgets.scrolltitle;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevik.framework.widgets.scrolltitle.its.OnScrollTitleListener;
import com.valbevik.framework.widgets.scrolltitle.its.OnTitleClickListener;
import com.valbevik.framework.widgets.scrolltitle.its.OnTitleView;

import java.util.List;

/**
 * 可横向滚动的标题栏，每项宽度为屏幕宽度的三分之一
 */
public class ScrollTitleBar extends HorizontalScrollView {

    /**
     * Number of titles that fit on screen at once; each item's width is derived from it.
     */
    private static final int VISIBLE_ITEMS = 3;

    private LinearLayout mTitleGroup;
    private OnScrollTitleListener mScrollTitleListener;
    private OnTitleClickListener mTitleClickListener;
    private int mItemWidth;

    public ScrollTitleBar(Context context) {
        super(context);
        init(context);
    }

    public ScrollTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        // Fixed when the bar is created, using integer division: a 1080 px wide screen gives 360
        // px items.
        mItemWidth = context.getResources().getDisplayMetrics().widthPixels / VISIBLE_ITEMS;
        mTitleGroup = new LinearLayout(context);
        mTitleGroup.setOrientation(LinearLayout.HORIZONTAL);
        // A HorizontalScrollView holds only one direct child, so every title goes into this row.
        addView(mTitleGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public int getItemWidth() {
        return mItemWidth;
    }

    public void setTitleClickListener(OnTitleClickListener listener) {
        this.mTitleClickListener = listener;
    }

    /**
     * 文字标题
     *
     * @param colorRes 颜色资源：[0] 选中的文字颜色，[1]（可选）未选中的文字颜色（默认白色）
     */
    public void setTitleView(List<? extends BeScorllTitle> titles, OnScrollTitleListener listener,
                             int[] colorRes) {
        mTitleGroup.removeAllViews();
        mScrollTitleListener = listener;
        // colorRes holds color resource ids, not color values; a missing second entry falls back
        // to white.
        int normal = colorRes != null && colorRes.length > 1
                ? getResources().getColor(colorRes[1]) : Color.WHITE;
        for (int i = 0; i < titles.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(titles.get(i).getTitle());
            tv.setGravity(Gravity.CENTER);
            // Only index 0 starts in the selected color; the listener, if one is set, is then
            // called by initSelect.
            tv.setTextColor(i == 0 && colorRes != null && colorRes.length > 0
                    ? getResources().getColor(colorRes[0]) : normal);
            addTitle(tv, i);
        }
        initSelect();
    }

    /**
     * 自定义标题控件；控件自己没有点击事件时，点击回调 OnTitleClickListener
     */
    public <T extends BeScorllTitle> void setTitleView(List<T> titles,
                                                       OnScrollTitleListener listener,
                                                       OnTitleView<T> onTitleView) {
        mTitleGroup.removeAllViews();
        mScrollTitleListener = listener;
        for (int i = 0; i < titles.size(); i++) {
            addTitle(onTitleView.initTitleView(titles.get(i), i), i);
        }
        initSelect();
    }

    /**
     * The view's own click listener wins; the index callback is attached only when the view has
     * none. Here index is the position in the titles list.
     */
    private void addTitle(View view, final int index) {
        if (!view.hasOnClickListeners()) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTitleClickListener != null) {
                        mTitleClickListener.titleOnClickListener(index);
                    }
                }
            });
        }
        // Every title gets exactly mItemWidth whatever its content, so the row is count ×
        // mItemWidth wide.
        mTitleGroup.addView(view, new LinearLayout.LayoutParams(mItemWidth,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 第一项选中，其余未选中
     */
    private void initSelect() {
        if (mScrollTitleListener == null) {
            return;
        }
        // Starts at 1, so every title but the first gets lastViewSelect, and then the first gets
        // currentViewSelect. Without a listener, no styling happens here.
        for (int i = 1; i < mTitleGroup.getChildCount(); i++) {
            mScrollTitleListener.lastViewSelect(mTitleGroup.getChildAt(i));
        }
        if (mTitleGroup.getChildCount() > 0) {
            mScrollTitleListener.currentViewSelect(mTitleGroup.getChildAt(0));
        }
    }

    /**
     * 切换选中的标题
     */
    public void setTitleBarColor(int position, int lastPosition) {
        if (mScrollTitleListener == null) {
            return;
        }
        int count = mTitleGroup.getChildCount();
        // Out-of-range indexes, such as -1 for "no previous", are ignored. When both indexes are
        // equal, only currentViewSelect runs, so the view doesn't end up deselected.
        if (lastPosition >= 0 && lastPosition < count && lastPosition != position) {
            mScrollTitleListener.lastViewSelect(mTitleGroup.getChildAt(lastPosition));
        }
        if (position >= 0 && position < count) {
            mScrollTitleListener.currentViewSelect(mTitleGroup.getChildAt(position));
        }
    }
}
