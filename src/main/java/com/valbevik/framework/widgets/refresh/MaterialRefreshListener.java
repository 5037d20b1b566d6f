package com.valbevik.framework.widgets.refresh;

/**
 * 下拉刷新 / 上拉加载的回调
 */
public abstract class MaterialRefreshListener {

    /**
     * 下拉刷新
     */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /**
     * 加载更多（列表到底时）
     */
    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }

    /**
     * 刷新或加载结束
     */
    public void onfinish() {
    }
}
