package com.valbevik.framework.widgets.refresh;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.galsalia.client.AppTest;
import cn.galsalia.client.R;
import cn.galsalia.client.activity.goods.GoodsListActivity;
import cn.galsalia.client.bean.category.BeCategory;

/** The goods list pages through its category: load-more appends the next page, the last page ends it. */
public class LoadMorePagingTest extends AppTest {

    @Test
    public void loadMoreAppendsNextPageUntilLastPage() {
        // Category 101 holds 13 goods: a page of 10, then a last page of 3.
        BeCategory category = new Gson().fromJson("{\"id\":\"101\",\"catName\":\"手机\"}", BeCategory.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class)
                .putExtra("_object", category);
        GoodsListActivity activity = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.goods_list);
        waitFor(() -> grid.getAdapter().getCount() == 10);

        activity.mRefresh.autoRefreshLoadMore();
        waitFor(() -> grid.getAdapter().getCount() == 13);
        assertEquals(2, activity.mPageNum);

        // The last page turned load-more off: nothing more is asked for.
        activity.mRefresh.autoRefreshLoadMore();
        assertEquals(2, activity.mPageNum);

        // Pull-down starts again from page 1, replacing the list.
        activity.mRefresh.autoRefresh();
        waitFor(() -> activity.mPageNum == 1 && grid.getAdapter().getCount() == 10);
        // ... and turns load-more on again.
        activity.mRefresh.autoRefreshLoadMore();
        waitFor(() -> grid.getAdapter().getCount() == 13);
    }
}
