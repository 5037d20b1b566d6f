/*
 * Callbacks the title bar uses to style a title as deselected or selected.
 */
package com.valbevik.framework.widgets.scrolltitle.its;

import android.view.View;

/**
 * 标题选中状态变化：上一个标题取消选中，当前标题选中
 */
public interface OnScrollTitleListener {

    void lastViewSelect(View lastView);

    void currentViewSelect(View currentView);
}
