/*
 * A dot row for a ViewPager. The dot count comes from the pager's adapter, and the filled dot
 * tracks the selected page. setViewPager links the two by registering a data observer, which
 * remeasures when the count changes, and a page listener, which redraws on selection. Measuring
 * and drawing share one geometry: dots of radius mRadius, each 2r across with a 2r gap between
 * them.
 */
package com.valbevik.framework.widgets.viewpage;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 的圆点指示器：当前页为实心白点，其余为半透明点
 */
public class CirclePageIndicator extends View {

    private ViewPager mViewPager;
    private int mCurrentPage;
    /**
     * Dot radius of 3dp in pixels.
     */
    private final float mRadius;
    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The width depends on the page count, so a data change needs a new layout as well as
            // a redraw.
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mPaintPage.setColor(Color.parseColor("#88FFFFFF"));
        mPaintFill.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager view) {
        mViewPager = view;
        PagerAdapter adapter = view.getAdapter();
        if (adapter != null) {
            // Only the adapter present at this call is observed, so set the adapter before linking
            // the pager.
            adapter.registerDataSetObserver(observer);
        }
        view.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                invalidate();
            }
        });
        // Starts from the pager's current page so the dot is right before any page change.
        mCurrentPage = view.getCurrentItem();
        invalidate();
    }

    private int getCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Dot diameters plus gaps, plus 1 px to cover truncation. With 3 pages and r = 6 px this
        // gives 36 + 24 + 1 = 61, plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(count - 1, 0) * 2 * mRadius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Distance between dot centers: one diameter plus one gap.
        float step = 4 * mRadius;
        float total = count * 2 * mRadius + (count - 1) * 2 * mRadius;
        // Centers the row in the view. Width 100 with total 60 puts the centers at 26, 50 and 74.
        float left = (getWidth() - total) / 2 + mRadius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
        }
    }
}
