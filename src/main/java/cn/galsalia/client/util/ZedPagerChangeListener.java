/*
 * On each page selection it animates an indicator under a title bar from the previous page's slot
 * to the new one, scrolls the title bar and switches the title colours. It keeps the last and
 * current page indexes, which both start at 0. Scroll events and state events are ignored.
 */
package cn.galsalia.client.util;

import android.support.v4.view.ViewPager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.valbevik.framework.widgets.scrolltitle.ScrollTitleBar;

/**
 * ViewPager 翻页时移动标题栏下的指示条，并切换标题的选中状态
 */
public class ZedPagerChangeListener implements ViewPager.OnPageChangeListener {

    private final int itemWidth;
    private final ScrollTitleBar titleBar;
    private final ImageView indicatorBar;
    private int currentPage;
    private int lastPage;

    public ZedPagerChangeListener(ViewPager viewPager, int itemWidth, ScrollTitleBar titleBar,
                                  ImageView indicatorBar) {
        this.itemWidth = itemWidth;
        this.titleBar = titleBar;
        this.indicatorBar = indicatorBar;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // lastPage must be saved before currentPage is overwritten, because the animation runs
        // from the one to the other.
        lastPage = currentPage;
        currentPage = position;
        moveNextTrue();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 指示条从上一页移到当前页（itemWidth × 页码），标题栏滚到当前页并切换颜色
     */
    public void moveNextTrue() {
        // Offsets are itemWidth times the page index; with itemWidth 120, a move from page 1 to
        // page 3 slides from 120 to 360, and fill-after keeps the bar at the end.
        TranslateAnimation animation = new TranslateAnimation(itemWidth * lastPage,
                itemWidth * currentPage, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(200);
        // Either view may be null; only that view's step is then skipped.
        if (indicatorBar != null) {
            indicatorBar.startAnimation(animation);
        }
        if (titleBar != null) {
            // Scrolls so the tab before the current one sits at the left edge; page 2 with
            // itemWidth 120 scrolls to x = 120.
            titleBar.smoothScrollTo((currentPage - 1) * itemWidth, 0);
            titleBar.setTitleBarColor(currentPage, lastPage);
        }
    }
}
