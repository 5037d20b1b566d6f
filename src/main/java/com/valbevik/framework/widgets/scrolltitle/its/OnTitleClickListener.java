/*
 * Receives the index of a tapped title that lacks its own listener.
 */
package com.valbevik.framework.widgets.scrolltitle.its;

/**
 * 标题点击
 */
public interface OnTitleClickListener {

    void titleOnClickListener(int position);
}
