/*
 * A small rounded red TextView laid over the top-right corner of a target view through a
 * FrameLayout. setText hides it for null, empty or "0" text, so callers can pass a count directly.
 * setTargetView adds it to the target's parent when that is a FrameLayout. Otherwise it wraps the
 * target in a new FrameLayout that takes the target's place and params. setBadgeGravity depends on
 * the FrameLayout params set in the constructor.
 */
package com.valbevik.framework.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：叠在目标控件一角的数字，内容为空或 "0" 时隐藏
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setPadding(dip(5), dip(1), dip(5), dip(1));
        // Default corners of 9 dp; setBackground(int, int) can replace them.
        setBackground(9, Color.RED);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The other setText overloads route here, so visibility follows every text change.
        super.setText(text, type);
        // Compares the whole text, so "00" or " 0" stays visible.
        if (text == null || text.length() == 0 || "0".equals(text.toString())) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 圆角背景
     *
     * @param dipRadius 圆角（dp）
     * @param badgeColor 颜色
     */
    public void setBackground(int dipRadius, int badgeColor) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dip(dipRadius));
        bg.setColor(badgeColor);
        setBackground(bg);
    }

    public void setBadgeGravity(int gravity) {
        // The cast holds while the params are the FrameLayout ones from the constructor, which
        // setTargetView's addView calls keep.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /**
     * 把角标放到目标控件上：目标不在 FrameLayout 中时，用一个 FrameLayout 包住目标
     */
    public void setTargetView(View target) {
        // Detaches from any earlier parent first, so the badge sits on at most one target.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        // A target without a parent gets no badge; the badge stays detached.
        ViewParent parent = target.getParent();
        // A FrameLayout parent holds the badge as a sibling drawn above the target.
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).addView(this);
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            // The index and params are saved before removal so that the wrapper takes the target's
            // exact slot and size.
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            group.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            // The target fills the wrapper, so the badge's top-right gravity lands on the target's
            // corner.
            container.addView(target, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            container.addView(this);
            group.addView(container, index, params);
        }
    }

    private int dip(float dip) {
        // Rounds to the nearest pixel: 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25, which
        // becomes 14.
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }
}
