/*
 * Drives the store screens under Robolectric against the shop server the base class exposes as
 * server. The tests cover following and unfollowing from a goods page and a store page, the store
 * header, its tabs and paging, and the followed-stores list. The server's "attentions" table is
 * read to confirm that a follow landed, and written directly to seed the list. login() from
 * GoodsTest must run before any step that needs a signed-in user, because the follow button leads
 * to LoginActivity without it.
 */
package cn.galsalia.client.activity.store;

import static cn.galsalia.client.activity.goods.GoodsTest.login;
import static cn.galsalia.client.activity.goods.GoodsTest.next;
import static cn.galsalia.client.activity.goods.GoodsTest.openGoods;
import static cn.galsalia.client.activity.goods.GoodsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valbevik.framework.widgets.refresh.MaterialRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.galsalia.client.AppTest;
import cn.galsalia.client.R;
import cn.galsalia.client.activity.collcetion.CollectionActivity;
import cn.galsalia.client.activity.goods.GoodsActivity;
import cn.galsalia.client.activity.login.LoginActivity;
import cn.galsalia.client.activity.store.fr.StoreFr;
import cn.galsalia.client.bean.BeGoods;

import shopstub.ShopServer;

/** Follows, the store page and the followed stores. */
public class StoreTest extends AppTest {

    /**
     * Passes the store id as the "_ids" extra and runs the full lifecycle through setup(), so the
     * returned activity has already made its first request.
     */
    private StoreActivity openStore(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra("_ids", id);
        StoreActivity a = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        // The header fills asynchronously. Waiting until store_tv has text keeps callers from
        // asserting against an empty page.
        waitFor(() -> text(a, R.id.store_tv).length() > 0);
        return a;
    }

    /**
     * True only when some attention row pairs userId "1" with the given companyId. "1" is the user
     * id these tests treat as signed in.
     */
    private boolean follows(String companyId) {
        for (com.google.gson.JsonElement e : server.table("attentions")) {
            JsonObject f = e.getAsJsonObject();
            // Both ids are compared as strings, so the companyId must match the table's text form
            // exactly.
            if (f.get("userId").getAsString().equals("1") && f.get("companyId").getAsString().equals(companyId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void followAndUnfollowFromGoodsPage() {
        // The first attempt is made while logged out. The follow tap must hand over to
        // LoginActivity and not follow anything.
        GoodsActivity logout = openGoods("10");
        logout.findViewById(R.id.colltion_tv).performClick();
        next(logout, LoginActivity.class);

        login();
        // Goods "10" belongs to store "3", so following from this page adds an attention row for
        // company "3" and unfollowing removes it.
        GoodsActivity a = openGoods("10");
        a.findViewById(R.id.colltion_tv).performClick();
        // The toast marks the server's reply, so the table is read only after it appears.
        waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, follows("3"));
        a.findViewById(R.id.colltion_tv).performClick();
        waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, follows("3"));
    }

    @Test
    public void followAndUnfollowFromStorePage() {
        login();
        // Store "2" starts unfollowed with 932 fans. A follow should show 933 and an unfollow
        // should bring it back to 932.
        StoreActivity a = openStore("2");
        assertEquals("收藏", text(a, R.id.tv_collcetion));
        assertEquals("粉丝数 932", text(a, R.id.fan));
        a.findViewById(R.id.tv_collcetion).performClick();
        // Here the signal is the button text, not a toast.
        waitFor(() -> "已收藏".equals(text(a, R.id.tv_collcetion)));
        assertEquals("粉丝数 933", text(a, R.id.fan));
        assertEquals(true, follows("2"));
        a.findViewById(R.id.tv_collcetion).performClick();
        waitFor(() -> "收藏".equals(text(a, R.id.tv_collcetion)));
        assertEquals("粉丝数 932", text(a, R.id.fan));
        assertEquals(false, follows("2"));
    }

    /**
     * Finds the StoreFr whose "_ids" argument is the given tab code, and fails with the code if
     * none is attached. The codes used below are "1" for home, "2" for all goods and "3" for new
     * goods.
     */
    private StoreFr tab(StoreActivity a, String state) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof StoreFr && state.equals(f.getArguments().getString("_ids"))) {
                return (StoreFr) f;
            }
        }
        throw new AssertionError("no tab " + state);
    }

    @Test
    public void storePageHeaderTabsAndPaging() {
        // Store "1" has three header entries. Entries 1 and 2 read 11 and 4, which are the totals
        // of the all-goods and new-goods tabs.
        StoreActivity a = openStore("1");
        assertEquals("数码优选旗舰店", a.getToolBar().getTitle().toString());
        // The title items live in the first child of title_scroll.
        ViewGroup titles = (ViewGroup) ((ViewGroup) a.findViewById(R.id.title_scroll)).getChildAt(0);
        assertEquals(3, titles.getChildCount());
        assertEquals("11", ((TextView) titles.getChildAt(1).findViewById(R.id.value)).getText().toString());
        assertEquals("4", ((TextView) titles.getChildAt(2).findViewById(R.id.value)).getText().toString());

        GridView all = tab(a, "2").getView(R.id.goods_list);
        waitFor(() -> all.getAdapter().getCount() == 10);
        MaterialRefreshLayout refresh = tab(a, "2").getView(R.id.refresh);
        // For the all-goods tab, a page of 10 is followed by a second page of 1, giving the 11
        // from the header.
        refresh.autoRefreshLoadMore();
        waitFor(() -> all.getAdapter().getCount() == 11);
        // a pull to refresh reloads page 1 and turns load-more on again
        refresh.autoRefresh();
        waitFor(() -> all.getAdapter().getCount() == 10);
        refresh.autoRefreshLoadMore();
        waitFor(() -> all.getAdapter().getCount() == 11);
        GridView news = tab(a, "3").getView(R.id.goods_list);
        // The new-goods tab fits on one page, so its 4 items match the header's "4".
        waitFor(() -> news.getAdapter().getCount() == 4);
        GridView home = tab(a, "1").getView(R.id.goods_list);
        waitFor(() -> home.getAdapter().getCount() == 10);
        // The store's home tab puts its best seller first.
        assertEquals("4", ((BeGoods) home.getAdapter().getItem(0)).getId());

        // Tapping a home item passes the tapped BeGoods to GoodsActivity as the "_object" extra.
        shadowOf(home).performItemClick(0);
        // Robolectric records the started intent and does not launch the activity, so the intent
        // is checked directly.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("4", ((BeGoods) intent.getSerializableExtra("_object")).getId());
    }

    @Test
    public void followedStoresListOpensTheTappedStore() {
        login();
        // Store "3" is seeded before store "2", and position 1 is expected to be store "2".
        for (String id : new String[]{"3", "2"}) {
            JsonObject f = new JsonObject();
            f.addProperty("userId", "1");
            f.addProperty("companyId", id);
            server.table("attentions").add(f);
        }
        CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.collcetion_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Passing a null convertView inflates a fresh row, so the name can be read without laying
        // out the list.
        TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.store_name);
        assertEquals("悦美服饰旗舰店", name.getText().toString());
        // The tap opens the store with "_ids", the same extra openStore uses.
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("_ids"));
    }

    @Test
    public void followedStoresFailedReloadsEmptyTheListAndStopTheSpinner() {
        // One followed store is seeded so that the list starts non-empty and its emptying can be
        // seen.
        login();
        JsonObject f = new JsonObject();
        f.addProperty("userId", "1");
        f.addProperty("companyId", "2");
        server.table("attentions").add(f);
        CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.collcetion_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        MaterialRefreshLayout refresh = (MaterialRefreshLayout) a.findViewById(R.id.refresh);

        // a refused reload empties the list, and the list hears of it: the empty text shows
        String path = "/api/v1/attentionCompany/getSendsCompany.json";
        // The path's handler is replaced, and the refused reply carries the message that becomes
        // the toast.
        server.on(path, req -> ShopServer.fail("服务繁忙"));
        refresh.autoRefresh();
        waitFor(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_null).getVisibility());
        assertFalse("refused: spinner stopped", spinning(refresh));

        // a network error stops the spinner too
        server.on(path, req -> {
            // A handler that throws leaves the call with no reply. The client then shows its own
            // message, not a server one.
            throw new IllegalStateException("down");
        });
        refresh.autoRefresh();
        waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("network error: spinner stopped", spinning(refresh));
    }
}
