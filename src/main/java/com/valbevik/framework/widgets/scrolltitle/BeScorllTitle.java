/*
 * A title item that holds only its display text, which the scrolling title bar reads through
 * getTitle.
 */
package com.valbevik.framework.widgets.scrolltitle;

/**
 * 滚动标题栏的一项
 */
public class BeScorllTitle {

    protected String title;

    public BeScorllTitle() {
    }

    public BeScorllTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
