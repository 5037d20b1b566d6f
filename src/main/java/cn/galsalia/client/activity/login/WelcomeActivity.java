/*
 * Runs a paging introduction with one page per entry of a string-array resource, with the toolbar
 * hidden. Each page is inflated, given its text and added to the pager by hand, and removed again
 * when the pager drops it. Only the last page shows the start button. Tapping it opens the main
 * screen and finishes this activity.
 */
package cn.galsalia.client.activity.login;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.main.MainActivity;
import cn.galsalia.client.util.MJumpUtil;

import com.valbevik.framework.ui.FxActivity;

/**
 * 类说明：首次启动的欢迎页，最后一页进入主界面
 */
public class WelcomeActivity extends FxActivity implements View.OnClickListener {

    private String[] pages;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_welcome);
        getToolBar().setVisibility(View.GONE);
        // Loaded before the adapter is set, because getCount and instantiateItem both read pages;
        // an empty array gives a pager with zero pages.
        pages = getResources().getStringArray(R.array.welcome_pages);
        ViewPager viewPager = getView(R.id.welcome_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity comparison
                // is the right match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated with attachToRoot false and then added explicitly below, as
                // PagerAdapter expects; destroyItem removes the same view object.
                View page = getLayoutInflater().inflate(R.layout.item_welcome, container, false);
                ((TextView) page.findViewById(R.id.welcome_text)).setText(pages[position]);
                View start = page.findViewById(R.id.welcome_start);
                // 只有最后一页显示“立即体验”
                start.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
                // The listener is set on every page, but only the last page's button is visible
                // and can be tapped.
                start.setOnClickListener(WelcomeActivity.this);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Opens the main screen first, then finishes the welcome screen.
        MJumpUtil.getInstance().startBaseActivity(context, MainActivity.class);
        finishActivity();
    }
}
