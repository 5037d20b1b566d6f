/*
 * Gives fragments a root view built by initLayout, view lookups within that root, a lazily created
 * loading dialog, pull-to-refresh paging and a bottom popup. onCreateView stores the arguments in
 * bundle and the root in rootView, and both getView and showParams rely on that root. Paging
 * shares mPageNum with httpData, and onDestroyView dismisses the dialog so it does not outlive the
 * view.
 */
package com.valbevik.framework.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valbevik.framework.R;
import com.valbevik.framework.widgets.refresh.MaterialRefreshLayout;
import com.valbevik.framework.widgets.refresh.MaterialRefreshListener;

/**
 * Des: 所有 Fragment 的基类：布局、加载框、分页刷新、弹出窗口
 */
public abstract class FxFragment extends Fragment {

    /**
     * getArguments()
     */
    protected Bundle bundle;

    /**
     * 加载框
     */
    protected Dialog dialog;

    protected PopupWindow popupWindow;

    /**
     * The page number that httpData reads: 1 after a pull-to-refresh, and incremented on each
     * load-more.
     */
    public int mPageNum = 1;

    private View rootView;

    protected abstract View initLayout(LayoutInflater inflater);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bundle = getArguments();
        rootView = initLayout(inflater);
        return rootView;
    }

    /**
     * Returns null before onCreateView has stored a root, or when initLayout returned null.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        if (rootView == null) {
            return null;
        }
        return (T) rootView.findViewById(id);
    }

    public void showfxDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog is built once with the loading message and then reused, so repeated calls
        // show at most one dialog.
        if (dialog == null) {
            ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getString(R.string.fx_loading));
            progressDialog.setCanceledOnTouchOutside(false);
            dialog = progressDialog;
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissfxDialog() {
        dismissfxDialog(0);
    }

    /**
     * flag 为 -1 时保留加载框，其他值关闭
     */
    protected void dismissfxDialog(int flag) {
        if (flag == -1) {
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 请求数据，子类重写
     */
    public void httpData() {
    }

    /**
     * 下拉刷新从第一页请求，上拉加载请求下一页
     */
    public void initRefresh(MaterialRefreshLayout refreshLayout) {
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // The page resets before httpData, so a subclass can treat mPageNum == 1 as a
                // refresh and larger values as a load-more.
                mPageNum = 1;
                httpData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                mPageNum++;
                httpData();
            }
        });
    }

    public void finishRefreshAndLoadMore(MaterialRefreshLayout refreshLayout) {
        refreshLayout.finishRefresh();
        refreshLayout.finishRefreshLoadMore();
    }

    /**
     * 在页面底部弹出 contentView，点击外部关闭
     */
    public void showParams(View contentView) {
        // Each call creates a new focusable popup that replaces the field, full width and as tall
        // as its content; the background drawable lets a touch outside dismiss it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        // Anchored to rootView's window, so this call needs onCreateView to have run.
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onDestroyView() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }
}
