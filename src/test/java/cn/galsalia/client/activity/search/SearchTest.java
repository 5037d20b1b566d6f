/*
 * Tests the search screen, reached by tapping MainActivity's search box, against the stub server.
 * The intent MainActivity starts is captured once per test and reused by open. Every
 * SearchActivity in a test therefore starts from the same extras, and a later screen reads the
 * history an earlier one left. Keywords are sent by dispatching an Enter key-up to the input, and
 * results are read from the goods grid.
 */
package cn.galsalia.client.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.galsalia.client.AppTest;
import cn.galsalia.client.R;
import cn.galsalia.client.activity.goods.GoodsActivity;
import cn.galsalia.client.activity.main.MainActivity;
import cn.galsalia.client.bean.BeGoods;

import com.google.gson.JsonObject;
import com.valbevik.framework.widgets.refresh.MaterialRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** Hot keywords, keyword search, the history file and clearing it. */
public class SearchTest extends AppTest {

    /**
     * Filled by the first open call. JUnit builds a new test instance for each test method, so
     * each test captures it again.
     */
    private Intent fromMain;

    private ActivityController<SearchActivity> open() {
        if (fromMain == null) {
            // Only the first call in a test builds MainActivity and clicks its search box. Later
            // calls reuse the stored intent.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.inputSearchText).performClick();
            fromMain = shadowOf(main).getNextStartedActivity();
            assertEquals(SearchActivity.class.getName(), fromMain.getComponent().getClassName());
        }
        // Returns the controller rather than the activity, so a caller can drive the lifecycle
        // down to destroy.
        return Robolectric.buildActivity(SearchActivity.class, fromMain).setup();
    }

    private static int chips(SearchActivity a, int id) {
        // The number of children in a chip container such as hotList or historyList.
        return ((ViewGroup) a.findViewById(id)).getChildCount();
    }

    @Test
    public void searchesKeepsAndClearsHistory() {
        ActivityController<SearchActivity> first = open();
        SearchActivity search = first.get();
        // The server supplies five hot keyword chips. History is empty because no search has been
        // made yet in this test.
        waitFor(() -> chips(search, R.id.hotList) == 5);
        assertEquals(0, chips(search, R.id.historyList));

        TextView input = (TextView) search.findViewById(R.id.inputSearchText);
        // Enter on an empty box toasts instead of searching. The reset ensures the toast checked
        // is that one.
        ShadowToast.reset();
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

        // a hot keyword chip searches it; a result opens its goods page
        TextView dress = (TextView) ((ViewGroup) search.findViewById(R.id.hotList)).getChildAt(2);
        // Chip 2 is checked by its text, so a change in the hot list's order fails here and not at
        // the result count.
        assertEquals("连衣裙", dress.getText().toString());
        dress.performClick();
        GridView results = (GridView) search.findViewById(R.id.goods_list);
        waitFor(() -> results.getCount() == 2);
        // Clicks position 1, the second of the two results, without passing a view. The started
        // intent carries that goods in its _object extra.
        results.performItemClick(null, 1, 1);
        Intent goods = shadowOf(search).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("针织修身长袖连衣裙 秋冬款", ((BeGoods) goods.getSerializableExtra("_object")).getGoodsName());

        // A typed second search returns one result and becomes the newest history entry.
        input.setText("面霜");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> results.getCount() == 1);
        // The first screen goes through pause, stop and destroy before another one opens, so the
        // next screen reads history only after this one has fully closed.
        first.pause().stop().destroy();

        // the history is kept in its file, newest first
        SearchActivity again = open().get();
        // Two entries, one per search, with the later search at index 0.
        assertEquals(2, chips(again, R.id.historyList));
        assertEquals("面霜", ((TextView) ((ViewGroup) again.findViewById(R.id.historyList)).getChildAt(0)).getText());
        // Clearing empties the visible list at once, and the open after it checks that the stored
        // history was emptied too.
        again.findViewById(R.id.clearHistory).performClick();
        assertEquals(0, chips(again, R.id.historyList));
        // cleared history stays cleared for a screen opened after it
        assertEquals(0, chips(open().get(), R.id.historyList));
    }

    @Test
    public void loadMoreAfterASearchShowsEachMatchOnce() {
        // 17 goods of our own that match one word: more than a page of the server's
        for (int i = 1; i <= 17; i++) {
            // Each copy is a deep copy of the first goods row, so the seed row stays as it was.
            // The ids run from "9"+1 = "91" to "9"+17 = "917", and every name shares one search
            // term.
            JsonObject goods = server.table("goods").get(0).getAsJsonObject().deepCopy();
            goods.addProperty("id", "9" + i);
            goods.addProperty("goodsName", "测试商品 " + i);
            server.table("goods").add(goods);
        }
        SearchActivity search = open().get();
        TextView input = (TextView) search.findViewById(R.id.inputSearchText);
        input.setText("测试商品");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        GridView results = (GridView) search.findViewById(R.id.goods_list);
        // All 17 matches arrive with the first search.
        waitFor(() -> results.getCount() == 17);
        // all of them came as the last page: load more asks for nothing and repeats none
        ((MaterialRefreshLayout) search.findViewById(R.id.refresh)).autoRefreshLoadMore();
        // Idling the main looper runs whatever load more posted. A second request, had it been
        // sent, would show in mPageNum.
        shadowOf(Looper.getMainLooper()).idle();
        // mPageNum still at 1 shows that no further page was requested, and a count still at 17
        // shows that no match was appended twice.
        assertEquals(1, search.mPageNum);
        assertEquals(17, results.getCount());
    }

    @Test
    public void failedSearchStopsTheSpinner() {
        SearchActivity search = open().get();
        TextView input = (TextView) search.findViewById(R.id.inputSearchText);
        input.setText("面霜");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        GridView results = (GridView) search.findViewById(R.id.goods_list);
        // A first successful search puts the screen in a loaded state before the failure cases are
        // tried.
        waitFor(() -> results.getCount() == 1);
        MaterialRefreshLayout refresh = (MaterialRefreshLayout) search.findViewById(R.id.refresh);

        String path = "/api/v1/goods/goodsSearch.json";
        // From here on, the search endpoint answers with a refusal message.
        server.on(path, req -> ShopServer.fail("服务繁忙"));
        refresh.autoRefresh();
        // the loading dialog closes when the answer is in
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // A refused answer must still end the refresh layout's spinning.
        assertFalse("refused: spinner stopped", spinning(refresh));

        // This handler throws instead of answering, so the app takes its request-failure path.
        // That path shows a generic toast, not the server's message.
        server.on(path, req -> {
            throw new IllegalStateException("down");
        });
        refresh.autoRefresh();
        waitFor(() -> !loading.isShowing());
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
        assertFalse("network error: spinner stopped", spinning(refresh));
    }
}
