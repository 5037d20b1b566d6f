/*
 * Walks the shopping screens from the home tab: banners, product-line cells, category blocks and
 * the goods list, each built with Robolectric and fed by the stub shop server. The tap helper
 * clicks an adapter item and returns the started intent, so a test can check its extras before
 * building the next screen from it. The grid helper digs out the goods grid of one block inside a
 * column layout. Expected counts and names come from the server's seed data, and waitFor is used
 * wherever content arrives after a request.
 */
package cn.galsalia.client.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.galsalia.client.AppTest;
import cn.galsalia.client.R;
import cn.galsalia.client.activity.goods.GoodsActivity;
import cn.galsalia.client.activity.goods.GoodsListActivity;
import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.bean.category.BeCategory;

import com.valbevik.framework.widgets.refresh.MaterialRefreshLayout;
import com.valbevik.framework.widgets.viewpage.AutoScrollViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Home tab, product-line categories, category tab and the goods list. */
public class BrowseTest extends AppTest {

    /** Taps a cell of a grid or list and returns the intent it started. */
    private static Intent tap(Activity from, AdapterView<?> list, int position, Class<?> target) {
        // performItemClick with a null view reaches the item-click listener with the position
        // passed as both position and id.
        list.performItemClick(null, position, position);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The cell grid of the n-th CsIndexView block of a column. */
    private static GridView grid(Activity a, int column, int n) {
        // The column is a ViewGroup whose n-th child is a block layout; each block holds its cells
        // in the view with id index_goods_list.
        return (GridView) ((ViewGroup) a.findViewById(column)).getChildAt(n).findViewById(R.id.index_goods_list);
    }

    private static String goodsName(GoodsListActivity list, int position) {
        // Reads the goods from the grid's adapter, so order checks follow the adapter's data
        // rather than drawn cells.
        return ((BeGoods) ((GridView) list.findViewById(R.id.goods_list)).getAdapter().getItem(position)).getGoodsName();
    }

    private MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home column counts as loaded once it holds six blocks; the tests read blocks 2, 3
        // and 5, so all six must be present.
        waitFor(() -> ((ViewGroup) main.findViewById(R.id.index_group)).getChildCount() == 6);
        return main;
    }

    @Test
    public void homeShowsBannersLinesStoresAndGoods() {
        MainActivity main = home();
        // Three banner pages in the pager.
        assertEquals(3, ((AutoScrollViewPager) main.findViewById(R.id.ad_pager)).getAdapter().getCount());
        // two product lines plus the fixed 限时抢拍 cell
        assertEquals(3, ((GridView) main.findViewById(R.id.banner_list)).getAdapter().getCount());
        // Block 2 of the home column holds three cells.
        assertEquals(3, grid(main, R.id.index_group, 2).getAdapter().getCount());
        // recommended goods: best sellers first; a tap opens that goods' page
        Intent goods = tap(main, grid(main, R.id.index_group, 3), 0, GoodsActivity.class);
        // The goods page receives the tapped goods as a serializable extra under _object.
        assertEquals("纯棉圆领短袖T恤 宽松百搭 白色", ((BeGoods) goods.getSerializableExtra("_object")).getGoodsName());
        // the 服饰美妆 block lists its own goods
        assertEquals("丝绒哑光口红 正红色 3.5g", ((BeGoods) grid(main, R.id.index_group, 5).getAdapter().getItem(1)).getGoodsName());
    }

    @Test
    public void productLineOpensTheTappedCategory() {
        MainActivity main = home();
        Intent line = tap(main, (GridView) main.findViewById(R.id.banner_list), 1, IndexCategoryActivity.class);
        // Cell 1 is the second product line; its intent carries id 2 under _ids, with -1 read when
        // the extra is absent.
        assertEquals(2, line.getIntExtra("_ids", -1));
        IndexCategoryActivity cats = Robolectric.buildActivity(IndexCategoryActivity.class, line).setup().get();
        // The line's category screen is ready when its pane holds two parent blocks.
        waitFor(() -> ((ViewGroup) cats.findViewById(R.id.goods_group)).getChildCount() == 2);
        // 美妆护肤 -> 口红, the second child of the second parent
        Intent list = tap(cats, grid(cats, R.id.goods_group, 1), 1, GoodsListActivity.class);
        // The goods list receives the category object itself, not an id.
        assertEquals("口红", ((BeCategory) list.getSerializableExtra("_object")).getCatName());
        GoodsListActivity goods = Robolectric.buildActivity(GoodsListActivity.class, list).setup().get();
        // The seed data has only one goods item in that category.
        waitFor(() -> ((GridView) goods.findViewById(R.id.goods_list)).getCount() == 1);
        assertEquals("丝绒哑光口红 正红色 3.5g", goodsName(goods, 0));
    }

    @Test
    public void categoryTabShowsParentsAndChildren() {
        MainActivity main = home();
        ((RadioGroup) main.findViewById(R.id.tab_group)).check(R.id.rediobtn_category);
        ListView menu = (ListView) main.findViewById(R.id.secondMenuList);
        // Three entries in the left menu once they have loaded.
        waitFor(() -> menu.getCount() == 3);
        ViewGroup pane = (ViewGroup) main.findViewById(R.id.goods_group);
        // 精品推荐 first: the recommended parents 手机通讯 and 女装
        assertEquals(2, pane.getChildCount());
        // Selecting the third menu entry rebuilds the pane, so grid index 2 below is the 美妆护肤
        // block and its first child category is 面霜.
        menu.performItemClick(null, 2, 2);
        // 服饰美妆: its banner, then 女装 and 美妆护肤
        assertEquals(3, pane.getChildCount());
        Intent list = tap(main, grid(main, R.id.goods_group, 2), 0, GoodsListActivity.class);
        assertEquals("面霜", ((BeCategory) list.getSerializableExtra("_object")).getCatName());
    }

    @Test
    public void goodsListSortsPagesAndSearches() {
        MainActivity main = home();
        ((RadioGroup) main.findViewById(R.id.tab_group)).check(R.id.rediobtn_category);
        waitFor(() -> ((ViewGroup) main.findViewById(R.id.goods_group)).getChildCount() == 2);
        // Block 0 of the recommended pane is 手机通讯; its cell 0 opens the category holding the 13
        // phones, of which the first page shows ten.
        Intent phones = tap(main, grid(main, R.id.goods_group, 0), 0, GoodsListActivity.class);
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, phones).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.goods_list);
        waitFor(() -> grid.getCount() == 10);
        // price up, price down, then sales up
        View price = list.findViewById(R.id.tv_price);
        price.performClick();
        waitFor(() -> "老人手机 大字体大音量 双卡双待".equals(goodsName(list, 0)));
        price.performClick();
        waitFor(() -> "商务手机 双屏翻盖 16GB+1TB".equals(goodsName(list, 0)));
        list.findViewById(R.id.tv_salse).performClick();
        // Under sales order the check is made on position 2.
        waitFor(() -> "三防户外手机 大电池 8GB+256GB".equals(goodsName(list, 2)));
        // load more: the last 3 of the 13 phones, then no further page
        MaterialRefreshLayout refresh = (MaterialRefreshLayout) list.findViewById(R.id.refresh);
        refresh.autoRefreshLoadMore();
        waitFor(() -> grid.getCount() == 13);
        assertEquals("老人手机 大字体大音量 双卡双待", goodsName(list, 12));
        // mPageNum counts pages loaded: 2 after the second page.
        assertEquals(2, list.mPageNum);
        refresh.autoRefreshLoadMore();
        // A further load-more finds no third page and leaves mPageNum at 2.
        assertEquals(2, list.mPageNum);
        // a new sort, or emptying the search box, starts again from page 1
        price.performClick();
        // Waiting for the count to leave 13 and then asserting 10 shows the list was replaced, not
        // appended to.
        waitFor(() -> grid.getCount() != 13);
        assertEquals(10, grid.getCount());
        // After switching to sales, a price click starts again from ascending, so the phone that
        // led under price-up leads again.
        assertEquals("老人手机 大字体大音量 双卡双待", goodsName(list, 0));
        refresh.autoRefreshLoadMore();
        waitFor(() -> grid.getCount() == 13);
        TextView input = (TextView) list.findViewById(R.id.inputSearchText);
        input.setText("5G");
        // The empty box that follows 5G is what resets the list to its first ten rows.
        input.setText("");
        waitFor(() -> grid.getCount() != 13);
        assertEquals(10, grid.getCount());
        // search inside the category
        input.setText("5G");
        // The search is run by an Enter key-up sent to the box; three of the category's phones
        // match 5G.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> grid.getCount() == 3);
    }
}
