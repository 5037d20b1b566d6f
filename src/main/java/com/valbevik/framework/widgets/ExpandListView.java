/*
 * A ListView that measures tall enough to show every item. It does this by replacing the height
 * spec, so it can sit inside a scrolling parent.
 */
package com.valbevik.framework.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 中的列表：展开显示全部项（普通 ListView 在其中只有一项高）
 */
public class ExpandListView extends ListView {

    public ExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size that fits beside the MeasureSpec mode bits, and
        // AT_MOST lets the list report the height of all its items.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
