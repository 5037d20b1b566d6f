/*
 * Fixed data for one bottom tab, read by FxTabActivity.addRadioView. viewId becomes the
 * RadioButton id, tag goes to setTag, icon is the top drawable resource, and checked is the
 * button's initial state.
 */
package com.valbevik.framework.ui.bean;

/**
 * Des: 主界面底部标签：按钮 id、标签、标题、图标、是否选中
 */
public class BeTab {

    private int viewId;
    private String tag;
    private String title;
    private int icon;
    private boolean checked;

    public BeTab(int viewId, String tag, String title, int icon, boolean checked) {
        this.viewId = viewId;
        this.tag = tag;
        this.title = title;
        this.icon = icon;
        this.checked = checked;
    }

    public int getViewId() {
        return viewId;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return checked;
    }
}
