/*
 * A FrameLayout that wraps one content view and adds pull-to-refresh at the top and load-more at
 * the bottom. initChild runs once there are children. It picks the target, which is the first
 * AbsListView found in a depth-first search or else the first child, and it appends two hidden
 * progress bars. Touch handling turns a downward drag at the top into a translation of the target
 * and, past a threshold, into autoRefresh. Reaching the list end calls autoRefreshLoadMore. Each
 * started action stays flagged until the caller invokes the matching finish method.
 */
package com.valbevik.framework.widgets.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

/**
 * 包住一个列表（ListView / GridView 等）的刷新布局：顶部下拉刷新，列表到底时加载更多
 */
public class MaterialRefreshLayout extends FrameLayout {

    private MaterialRefreshListener refreshListener;
    private View mChildView;
    private ProgressBar mHeadBar, mFootBar;
    // 默认可以加载更多，页面在最后一页时关闭
    private boolean isLoadMore = true;
    /**
     * Guard flags that stop duplicate callbacks; each one is cleared only by finishRefresh or
     * finishRefreshLoadMore.
     */
    private boolean isRefreshing, isLoadMoreing;
    /**
     * Y of the last ACTION_DOWN; every drag distance is measured from it.
     */
    private float mTouchY;
    /**
     * Set once a downward drag qualifies as a pull, so later moves keep translating the target
     * even if it could scroll again.
     */
    private boolean isPulling;
    private final int mTouchSlop;
    private final int mHeadHeight;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Pull threshold of 60dp in pixels; with density 2 this gives 120 px.
        mHeadHeight = (int) (context.getResources().getDisplayMetrics().density * 60);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initChild();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initChild();
    }

    /**
     * Called from several entry points. A non-null mHeadBar means setup already happened, and this
     * also stops the bars added here from being counted again. With no children it returns early
     * and leaves mChildView null, so a later call retries.
     */
    private void initChild() {
        if (mHeadBar != null || getChildCount() == 0) {
            return;
        }
        View list = findList(this);
        mChildView = list != null ? list : getChildAt(0);
        if (list != null) {
            ((AbsListView) list).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // 滑动停止时最后一项可见：加载更多
                    if (scrollState == SCROLL_STATE_IDLE && isAtBottom()) {
                        autoRefreshLoadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                }
            });
        }
        // The bars are added after the content, so FrameLayout draws them on top of it.
        mHeadBar = new ProgressBar(getContext());
        mHeadBar.setVisibility(View.GONE);
        addView(mHeadBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        mFootBar = new ProgressBar(getContext());
        mFootBar.setVisibility(View.GONE);
        addView(mFootBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Depth-first, first match wins. ScrollView subtrees are skipped so that a grid inside a
     * scroll container is never taken as the list.
     */
    private static View findList(View view) {
        if (view instanceof AbsListView) {
            return view;
        }
        // 滚动容器中的网格（如首页）不是要加载更多的列表
        if (view instanceof ViewGroup && !(view instanceof ScrollView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * 列表最后一项已显示
     */
    private boolean isAtBottom() {
        if (!(mChildView instanceof AbsListView)) {
            return false;
        }
        AbsListView list = (AbsListView) mChildView;
        int count = list.getCount();
        // The last item must be both reached and fully shown. canScrollVertically(1) is still true
        // while its bottom is cut off. An empty list never counts as at the bottom.
        return count > 0 && list.getLastVisiblePosition() >= count - 1
                && !list.canScrollVertically(1);
    }

    private boolean canChildScrollUp() {
        // A hidden or missing target counts as already at the top, so a pull still works when
        // there is nothing to scroll.
        return mChildView != null && mChildView.getVisibility() == View.VISIBLE
                && mChildView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mChildView == null) {
            // Retries setup in case the children appeared after inflation and attach.
            initChild();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                isPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mTouchY;
                // Returning true takes over the rest of the gesture, so onTouchEvent handles it
                // from here.
                if (dy > mTouchSlop && !isRefreshing && !canChildScrollUp()) {
                    isPulling = true;
                    return true;
                }
                // Upward drags are not intercepted; the list keeps scrolling, and load-more just
                // starts alongside it.
                if (dy < -mTouchSlop && isAtBottom()) {
                    // 到底后继续上拉
                    autoRefreshLoadMore();
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 列表为空（隐藏）时也能下拉
                mTouchY = event.getY();
                isPulling = false;
                // Claiming DOWN keeps the following MOVE and UP events coming to this view when no
                // child consumed the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mTouchY;
                if (!isPulling) {
                    if (dy > mTouchSlop && !isRefreshing && !canChildScrollUp()) {
                        isPulling = true;
                    } else {
                        return true;
                    }
                }
                // The drag is halved and capped at twice the threshold. With a 120 px threshold, a
                // 300 px drag gives 150 and shows the bar, and a 600 px drag gives 300, capped at
                // 240.
                float offset = Math.min(Math.max(dy, 0) / 2, mHeadHeight * 2);
                if (mChildView != null) {
                    mChildView.setTranslationY(offset);
                }
                if (mHeadBar != null) {
                    mHeadBar.setVisibility(offset >= mHeadHeight ? View.VISIBLE : View.GONE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isPulling) {
                    isPulling = false;
                    float upOffset = Math.min(Math.max(event.getY() - mTouchY, 0) / 2, mHeadHeight * 2);
                    // Only a real ACTION_UP can start a refresh; CANCEL, or a release short of the
                    // threshold, springs back instead.
                    if (upOffset >= mHeadHeight && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        autoRefresh();
                    } else {
                        resetHead();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void resetHead() {
        if (mChildView != null) {
            mChildView.setTranslationY(0);
        }
        if (mHeadBar != null) {
            mHeadBar.setVisibility(View.GONE);
        }
    }

    /**
     * 开始刷新（与下拉松手相同）
     */
    public void autoRefresh() {
        if (isRefreshing) {
            return;
        }
        initChild();
        isRefreshing = true;
        if (mChildView != null) {
            mChildView.setTranslationY(mHeadHeight);
        }
        if (mHeadBar != null) {
            mHeadBar.setVisibility(View.VISIBLE);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /**
     * 开始加载更多（与列表到底上拉相同）；关闭加载更多或正在刷新时不执行
     */
    public void autoRefreshLoadMore() {
        if (!isLoadMore || isLoadMoreing || isRefreshing) {
            return;
        }
        initChild();
        isLoadMoreing = true;
        if (mFootBar != null) {
            mFootBar.setVisibility(View.VISIBLE);
        }
        if (refreshListener != null) {
            refreshListener.onRefreshLoadMore(this);
        }
    }

    /**
     * Clears the refresh flag and snaps the content back, then calls onfinish.
     */
    public void finishRefresh() {
        isRefreshing = false;
        resetHead();
        if (refreshListener != null) {
            refreshListener.onfinish();
        }
    }

    public void finishRefreshLoadMore() {
        isLoadMoreing = false;
        if (mFootBar != null) {
            mFootBar.setVisibility(View.GONE);
        }
        if (refreshListener != null) {
            refreshListener.onfinish();
        }
    }

    /**
     * 结束刷新与加载更多
     */
    public void finishRefreshing() {
        // Each finish method calls onfinish, so a listener gets it twice here.
        finishRefresh();
        finishRefreshLoadMore();
    }

    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }
}
