/*
 * Wraps each page layout in a shared Toolbar frame and keeps the page registered with ActivityUtil
 * from onCreate until onDestroy. It also offers a reusable loading dialog, back navigation and
 * pull-to-refresh paging. onCreate calls initView last, and there the subclass's setContentView
 * installs the toolbar as the action bar. Paging shares mPageNum with httpData. onDestroy cancels
 * requests tagged with this activity and dismisses the dialog.
 */
package com.valbevik.framework.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toolbar;

import com.valbevik.framework.R;
import com.valbevik.framework.http.OkHttpClientManager;
import com.valbevik.framework.util.ActivityUtil;
import com.valbevik.framework.widgets.refresh.MaterialRefreshLayout;
import com.valbevik.framework.widgets.refresh.MaterialRefreshListener;

/**
 * Des: 所有页面的基类：标题栏（Toolbar）、加载框、分页刷新、请求取消、页面栈登记
 */
public abstract class FxActivity extends FragmentActivity {

    protected Context context;

    /**
     * 分页页码，刷新时为 1，加载更多时递增
     */
    public int mPageNum = 1;

    private Toolbar toolBar;
    private ViewGroup toolBarView;
    private ProgressDialog progressDialog;

    /**
     * 在 onCreate 中同步调用，子类在此 setContentView 并查找控件
     */
    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ActivityUtil.getInstance().addActivity(this);
        setStatusBar();
        // initView runs last, so context, registration and the status bar color are already in
        // place when the subclass builds its layout.
        initView();
    }

    /**
     * 页面布局外包一层标题栏，布局本身不含标题栏；布局里的 fx_toolbar_view 移进标题栏，
     * 其中的视图（如搜索框）显示时占标题的位置，隐藏时让出位置
     */
    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = getLayoutInflater();
        // The toolbar frame becomes the real content view, and the page layout is attached inside
        // its fx_content container.
        View root = inflater.inflate(R.layout.fx_activity_toolbar, null);
        toolBar = root.findViewById(R.id.fx_toolbar);
        inflater.inflate(layoutResID, root.findViewById(R.id.fx_content), true);
        toolBarView = root.findViewById(R.id.fx_toolbar_view);
        // fx_toolbar_view is optional. When present it must first leave its parent, because a view
        // can have only one parent, and only then join the toolbar.
        if (toolBarView != null) {
            ((ViewGroup) toolBarView.getParent()).removeView(toolBarView);
            toolBar.addView(toolBarView);
        }
        super.setContentView(root);
        // Making the toolbar the action bar lets it host the title and the options menu that
        // onPrepareOptionsMenu and onOptionsItemSelected work with.
        setActionBar(toolBar);
    }

    /**
     * 标题栏里的视图显示时不显示标题；视图隐藏时外框也隐藏，标题才有宽度
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (toolBarView != null) {
            // The holder copies the visibility of its first child, so it must contain at least one
            // child; hiding that child collapses the holder as well.
            toolBarView.setVisibility(toolBarView.getChildAt(0).getVisibility());
            if (toolBarView.getVisibility() == View.VISIBLE) {
                toolBar.setTitle(null);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 状态栏颜色跟随主题
     */
    public void setStatusBar() {
        // colorPrimaryDark is read from the current theme and falls back to 0 when it is unset;
        // the window flag is needed before setStatusBarColor takes effect.
        TypedArray a = obtainStyledAttributes(new int[]{android.R.attr.colorPrimaryDark});
        int color = a.getColor(0, 0);
        a.recycle();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(color);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    public Toolbar getToolBar() {
        return toolBar;
    }

    public void setfxTitle(int resId) {
        setfxTitle(getString(resId));
    }

    public void setfxTitle(String title) {
        setTitle(title);
        if (toolBar != null) {
            toolBar.setTitle(title);
        }
    }

    /**
     * 标题栏显示返回箭头，点击关闭页面
     */
    public void onBack() {
        if (toolBar == null) {
            return;
        }
        // 取标题栏主题（深色）下的返回箭头
        TypedArray a = toolBar.getContext().obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
        toolBar.setNavigationIcon(a.getDrawable(0));
        a.recycle();
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }

    /**
     * 标题栏左侧图标，resId 为 0 时隐藏
     */
    public void setLeftIco(int resId, View.OnClickListener listener) {
        if (toolBar == null) {
            return;
        }
        // A resId of 0 clears the icon instead of being passed as a resource, and the listener is
        // replaced in either case, so null removes the click handling.
        if (resId == 0) {
            toolBar.setNavigationIcon(null);
        } else {
            toolBar.setNavigationIcon(resId);
        }
        toolBar.setNavigationOnClickListener(listener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        setFxOnMenuItemClick(item);
        // Every item, including home, goes to setFxOnMenuItemClick and is reported as handled, so
        // the superclass's default handling is not reached.
        return true;
    }

    /**
     * 标题栏菜单点击
     */
    protected void setFxOnMenuItemClick(MenuItem item) {
    }

    public void showfxDialog() {
        showfxDialog(getString(R.string.fx_loading));
    }

    public void showfxDialog(int resId) {
        showfxDialog(getString(resId));
    }

    public void showfxDialog(String msg) {
        if (isFinishing()) {
            return;
        }
        // One dialog is created lazily and reused, and later calls only change its message, so
        // repeated calls do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissfxDialog() {
        dismissfxDialog(0);
    }

    /**
     * flag 为 -1 时保留加载框，其他值关闭
     */
    public void dismissfxDialog(int flag) {
        if (flag == -1 || isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 请求数据，分页页面重写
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
                // The page resets to 1 before httpData runs, so a subclass can tell a refresh
                // (mPageNum == 1) from a load-more by the field alone.
                mPageNum = 1;
                httpData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The next page number is set before httpData reads it, e.g. 1 becomes 2 on the
                // first load-more.
                mPageNum++;
                httpData();
            }
        });
    }

    public void finishRefreshAndLoadMore(MaterialRefreshLayout refreshLayout) {
        // Both indicators are stopped, so the caller need not know which gesture started the
        // request.
        refreshLayout.finishRefresh();
        refreshLayout.finishRefreshLoadMore();
    }

    /**
     * 关闭页面，setOnBackAnim 为 true 时播放返回动画
     */
    public void finishActivity() {
        finish();
        if (setOnBackAnim()) {
            // The transition is called right after finish so that it replaces the default exit
            // animation.
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    protected boolean setOnBackAnim() {
        return true;
    }

    /**
     * 取消本页面发出的请求（请求以页面为 tag）
     */
    public void cancelHttp() {
        // This matches requests built with tag(this), and OkHttpClientManager then drops their
        // pending callbacks.
        OkHttpClientManager.getInstance().cancelTag(this);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed here so that its window does not outlive the
        // activity.
        cancelHttp();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ActivityUtil.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
