/*
 * Builds one title's view; the bar then sets its width itself.
 */
package com.valbevik.framework.widgets.scrolltitle.its;

import android.view.View;

/**
 * 自定义标题控件
 */
public interface OnTitleView<T> {

    View initTitleView(T item, int index);
}
