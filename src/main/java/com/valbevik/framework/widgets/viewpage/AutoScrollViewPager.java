/*
 * A ViewPager that pages by itself. A main-thread Handler message fires every interval
 * milliseconds. Each one advances a page, wrapping to the first after the last, and then schedules
 * the next message while auto-scroll is on. A touch pauses the cycle and the release resumes it.
 * Attach and detach drop or restore the pending message. Reflection swaps in a Scroller whose
 * animation length is scaled by autoScrollFactor, but only for automatic page turns.
 */
package com.valbevik.framework.widgets.viewpage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动轮播的 ViewPager：每隔 interval 毫秒翻到下一页，最后一页之后回到第一页；手指按下时暂停
 */
public class AutoScrollViewPager extends ViewPager {

    private static final int SCROLL_WHAT = 0;

    /**
     * Delay between automatic page turns, in milliseconds.
     */
    private long interval = 1500;
    /**
     * Multiplies the animation length of automatic turns only; 2.0 makes them twice as long.
     */
    private double autoScrollFactor = 1.0;
    private boolean isAutoScroll;
    /**
     * Set only when a touch paused auto-scroll, so the release never restarts a pager that was
     * stopped on purpose.
     */
    private boolean isStopByTouch;
    private DurationScroller scroller;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each tick schedules the next one, and stopAutoScroll breaks the chain by clearing
            // the flag and the queue.
            if (msg.what == SCROLL_WHAT && isAutoScroll) {
                scrollOnce();
                sendScrollMessage();
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        initScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    /**
     * 换上可调翻页时长的 Scroller
     */
    private void initScroller() {
        // Replaces ViewPager's private scroller with one that keeps the same interpolator. If any
        // reflective step fails, scroller stays null, page turns keep the default length, and the
        // factor has no effect.
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            scroller = null;
        }
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * 自动翻页动画时长的倍数
     */
    public void setAutoScrollDurationFactor(double scrollFactor) {
        this.autoScrollFactor = scrollFactor;
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        sendScrollMessage();
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeMessages(SCROLL_WHAT);
    }

    private void sendScrollMessage() {
        // Removing first keeps at most one tick pending, so repeated starts restart the countdown
        // instead of stacking ticks.
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, interval);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With zero or one page there is nothing to turn to, but the handler still reschedules, so
        // paging resumes if pages are added.
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // Wraps around: with 3 pages, on page 2 the next index is 3, which becomes 0.
        if (next >= count) {
            next = 0;
        }
        if (scroller != null) {
            scroller.factor = autoScrollFactor;
        }
        setCurrentItem(next, true);
        if (scroller != null) {
            // Reset right after the call so that swipes and other setCurrentItem calls animate at
            // normal length.
            scroller.factor = 1;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Handled on dispatch, before children see the event, so the pause happens even when a
        // child consumes the touch.
        if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
            isStopByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && isStopByTouch) {
            isStopByTouch = false;
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending message is dropped; isAutoScroll stays set, so reattaching resumes the
        // cycle.
        handler.removeMessages(SCROLL_WHAT);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoScroll) {
            sendScrollMessage();
        }
    }

    private static class DurationScroller extends Scroller {
        double factor = 1;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
