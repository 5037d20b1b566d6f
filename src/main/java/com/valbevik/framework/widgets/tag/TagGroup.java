/*
 * A group of tag chips. setTags builds one TextView per BeTag, stores the BeTag in the view's tag,
 * and starts it unselected. Selection lives in each view's selected state. setChecked keeps that
 * state, the border and the text color in step. A tap toggles the tag. In radio mode a tap first
 * clears any other selected tag. Every change is reported to OnTagClickListener with the BeTag
 * read back from the view.
 */
package com.valbevik.framework.widgets.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valbevik.framework.widgets.CustomView;

import java.util.List;

/**
 * 标签组：按行排列标签，自动换行；单选（radio）或多选（multi）
 */
public class TagGroup extends CustomView {

    public enum TagStatus {
        radio, multi
    }

    public interface OnTagClickListener {
        /**
         * @param isSelected true 选中，false 取消选中
         */
        void onTagClick(boolean isSelected, BeTag tag);
    }

    public interface BeTag {
        String getTag();
    }

    /**
     * Used for both the border stroke and the text color of a selected or unselected tag.
     */
    private static final int COLOR_SELECTED = Color.parseColor("#DC060E");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    /**
     * Chosen again on each click, so changing it later affects the next tap without rebuilding
     * tags.
     */
    private TagStatus status = TagStatus.radio;
    private OnTagClickListener onTagClickListener;
    private final int spacing;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp gap, applied as the right and bottom margin of each tag.
        spacing = dp(8);
    }

    public void setStatus(TagStatus status) {
        this.status = status;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setTags(List<? extends BeTag> tags) {
        // Clearing happens before the null check, so passing null empties the group; no deselect
        // callbacks fire for removed tags.
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (BeTag tag : tags) {
            TextView view = new TextView(getContext());
            view.setText(tag.getTag());
            // Stored so notifyTag can turn a clicked view back into its BeTag.
            view.setTag(tag);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setPadding(dp(12), dp(6), dp(12), dp(6));
            view.setOnClickListener(onClick);
            setChecked(view, false);
            MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, spacing, spacing);
            addView(view, lp);
        }
    }

    private final OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping a selected tag deselects it in either mode, so radio mode can end up with
            // nothing selected.
            if (v.isSelected()) {
                // 再次点击已选中的标签：取消选中
                setChecked(v, false);
                notifyTag(false, v);
                return;
            }
            // Deselect callbacks fire before the new selection. With A selected, tapping B reports
            // (false, A) and then (true, B).
            if (status == TagStatus.radio) {
                // 单选：先取消原来选中的标签
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child != v && child.isSelected()) {
                        setChecked(child, false);
                        notifyTag(false, child);
                    }
                }
            }
            setChecked(v, true);
            notifyTag(true, v);
        }
    };

    private void notifyTag(boolean isSelected, View view) {
        if (onTagClickListener != null) {
            // The cast holds because setTags stores a BeTag on every child it creates.
            onTagClickListener.onTagClick(isSelected, (BeTag) view.getTag());
        }
    }

    /**
     * Builds a new background each time, with a white fill, 3dp corners and a 1dp stroke in the
     * state color.
     */
    private void setChecked(View view, boolean checked) {
        view.setSelected(checked);
        int color = checked ? COLOR_SELECTED : COLOR_NORMAL;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(3));
        bg.setStroke(dp(1), color);
        view.setBackground(bg);
        ((TextView) view).setTextColor(color);
    }

    private int dp(int value) {
        // Adds 0.5 before truncating to round to the nearest pixel; at density 1.5, 3dp becomes 5
        // px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
