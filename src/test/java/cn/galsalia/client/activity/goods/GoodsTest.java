/*
 * Tests the goods page and its two attribute dialogs against the stub shop server. openGoods
 * builds GoodsActivity for a goods id and waits until the name has loaded. next builds whichever
 * activity another one started, after checking its class. pick taps an attribute tag by its text.
 * The tests cover the page's contents, the parameters popup, the description tab and the photo
 * browser. They also cover adding to the cart while logged out and logged in, buy now, and how
 * unchosen, deselected or multi-picked attributes block confirmation. Some tests change the stub's
 * data or a route handler before opening the page.
 */
package cn.galsalia.client.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valbevik.framework.widgets.scrolltitle.ScrollTitleBar;
import com.valbevik.framework.widgets.tag.TagGroup;
import com.valbevik.framework.widgets.viewpage.AutoScrollViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import cn.galsalia.client.AppTest;
import cn.galsalia.client.R;
import cn.galsalia.client.activity.login.LoginActivity;
import cn.galsalia.client.activity.login.bean.BeUser;
import cn.galsalia.client.activity.shopcart.ConfirmOrderActivity;
import cn.galsalia.client.bean.BeGoods;
import cn.galsalia.client.bean.BeStore;
import cn.galsalia.client.constant.UserInfo;

import shopstub.ShopServer;

/** The goods page, add to cart and buy now. */
public class GoodsTest extends AppTest {

    public static GoodsActivity openGoods(String id) {
        // Only the id is set on the BeGoods passed as _object. The wait on goods_name below is
        // what shows the page has loaded the rest.
        BeGoods goods = new BeGoods();
        goods.setId(id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class).putExtra("_object", goods);
        GoodsActivity a = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        waitFor(() -> text(a, R.id.goods_name).length() > 0);
        return a;
    }

    public static void login() {
        // A minimal user with user and company id 1 is logged in, so cart and order requests run
        // as a logged-in user.
        BeUser user = new BeUser();
        user.setUserId("1");
        user.setCompanyId("1");
        user.setUserName("test");
        UserInfo.getInstance(RuntimeEnvironment.getApplication()).loginUser(user, false);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each call moves on to the
        // following one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks the tag with the given text in the attribute rows of a detail dialog. */
    public static void pick(Activity a, String value) {
        // goods_attrs_color holds one row per attribute, each with a TagGroup of value tags. Rows
        // are searched in order, and the first tag whose text matches is clicked.
        LinearLayout rows = (LinearLayout) a.findViewById(R.id.goods_attrs_color);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TagGroup group = (TagGroup) rows.getChildAt(i).findViewById(R.id.tag_group);
            for (int j = 0; j < group.getChildCount(); j++) {
                if (value.equals(((TextView) group.getChildAt(j)).getText().toString())) {
                    group.getChildAt(j).performClick();
                    return;
                }
            }
        }
        // Reached when no tag in any row has exactly that text.
        throw new AssertionError("no tag " + value);
    }

    @Test
    public void goodsPageShowsGalleryPricesStoreParamsAndDescription() {
        GoodsActivity a = openGoods("1");
        assertEquals("5G全网通智能手机 8GB+256GB 曜石黑", text(a, R.id.goods_name));
        // Both prices carry their label and two decimals, such as 3699 shown as ¥3699.00.
        assertEquals("折扣价¥3699.00", text(a, R.id.goods_price));
        assertEquals("专柜价¥3999.00", text(a, R.id.initial_price));
        assertEquals("数码优选旗舰店", text(a, R.id.store_name));
        assertEquals("11", text(a, R.id.all_goods));
        assertEquals("4", text(a, R.id.new_goods));
        AutoScrollViewPager gallery = (AutoScrollViewPager) a.findViewById(R.id.ad_pager);
        assertEquals(3, gallery.getAdapter().getCount());

        // Parameters open in a PopupWindow. It is opened a second time after closing, so a popup
        // built again must still list all four parameters.
        a.findViewById(R.id.goods_params).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView params = (ListView) popup.getContentView().findViewById(R.id.lv_params);
        assertEquals(4, params.getAdapter().getCount());
        // Each parameter row reads name, full-width colon, value.
        assertEquals("品牌：优选", ((TextView) params.getAdapter().getView(0, null, params)).getText().toString());
        popup.getContentView().findViewById(R.id.tv_close).performClick();
        assertTrue(!popup.isShowing());
        a.findViewById(R.id.goods_params).performClick();
        ListView again = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_params);
        assertEquals("the second popup lists them too", 4, again.getCount());

        // The second title tab shows the description from the goods detail.
        ScrollTitleBar titles = (ScrollTitleBar) a.findViewById(R.id.scroll_title);
        ((android.view.ViewGroup) titles.getChildAt(0)).getChildAt(1).performClick();
        // The description tab is the second child of the title bar's first child. Its fragment may
        // create the WebView later, so the wait covers both the view existing and HTML having been
        // loaded into it.
        waitFor(() -> findWebView(a.findViewById(R.id.goods_fragment)) != null
                && shadowOf(findWebView(a.findViewById(R.id.goods_fragment))).getLastLoadDataWithBaseURL() != null);
        // The HTML comes from the shadow's record of the last loadDataWithBaseURL call.
        String html = shadowOf(findWebView(a.findViewById(R.id.goods_fragment))).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("支持65W快充。"));
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree has none.
     */
    public static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void galleryImageOpensPhotoBrowserAtIt() {
        GoodsActivity a = openGoods("1");
        AutoScrollViewPager gallery = (AutoScrollViewPager) a.findViewById(R.id.ad_pager);
        // The pager's pages exist only once it has laid out children, so the click waits for the
        // first one. The browser's title 1/3 shows it opened at the first of three images.
        waitFor(() -> gallery.getChildCount() > 0);
        gallery.getChildAt(0).performClick();
        BrowesPhotoVideo browser = next(a, BrowesPhotoVideo.class);
        assertEquals("1/3", browser.getToolBar().getTitle().toString());
    }

    @Test
    public void addToCartLoggedOutOpensLogin() {
        GoodsActivity a = openGoods("1");
        a.findViewById(R.id.add_cart).performClick();
        GoodsDetailsActivity dialog = next(a, GoodsDetailsActivity.class);
        dialog.findViewById(R.id.btn_confirm).performClick();
        next(dialog, LoginActivity.class);
    }

    @Test
    public void addToCartWithAttributesPutsItInTheServerCart() {
        login();
        GoodsActivity a = openGoods("1");
        a.findViewById(R.id.add_cart).performClick();
        GoodsDetailsActivity dialog = next(a, GoodsDetailsActivity.class);
        assertEquals("加入购物车", text(dialog, R.id.btn_confirm));
        // Once a colour and a version are chosen, the dialog shows that combination's stock and
        // price. The cart row then stores the chosen attribute ids joined by a comma, here
        // 101,202.
        pick(dialog, "曜石黑");
        pick(dialog, "12GB+512GB");
        assertEquals("库存40件", text(dialog, R.id.stock));
        assertEquals("¥4399.00元", text(dialog, R.id.shop_price));
        // One tap on im_jia brings tv_num to 2, and that count is the goodsNum the cart row
        // stores.
        dialog.findViewById(R.id.im_jia).performClick();
        assertEquals("2", text(dialog, R.id.tv_num));
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitFor(dialog::isFinishing);
        assertEquals("成功加入购物车", ShadowToast.getTextOfLatestToast());
        JsonObject line = server.find("cart", "goodsId", "1");
        assertEquals("101,202", line.get("goodsAttrId").getAsString());
        assertEquals(2, line.get("goodsNum").getAsInt());
    }

    @Test
    public void confirmingWithAttributesUnchosenShowsToast() {
        login();
        // Only one value is picked for goods 20, so confirming is refused with the attribute toast
        // and no cart row is created.
        GoodsActivity a = openGoods("20");
        a.findViewById(R.id.goods_params_price).performClick();
        CopyGoodsDetailsActivity dialog = next(a, CopyGoodsDetailsActivity.class);
        pick(dialog, "蓝色碎花");
        dialog.findViewById(R.id.tv_addCart).performClick();
        assertEquals("请选择商品属性", ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.find("cart", "goodsId", "20"));

        // goods with one attribute: its only value picked and unpicked leaves nothing chosen
        GoodsActivity one = openGoods("16");
        one.findViewById(R.id.goods_params_price).performClick();
        CopyGoodsDetailsActivity copy = next(one, CopyGoodsDetailsActivity.class);
        // Clicking the same tag a second time deselects it, so no value remains chosen.
        pick(copy, "16GB+1TB");
        pick(copy, "16GB+1TB");
        // Reset so the toast checked next can only come from this click.
        ShadowToast.reset();
        copy.findViewById(R.id.tv_addCart).performClick();
        assertEquals("请选择商品属性", ShadowToast.getTextOfLatestToast());
        // a fresh goods page: here the dialogs share the page's goods object, which the first one counted
        GoodsActivity again = openGoods("16");
        // Buy now opens GoodsDetailsActivity rather than the copy dialog used above.
        again.findViewById(R.id.buy_btn).performClick();
        GoodsDetailsActivity buy = next(again, GoodsDetailsActivity.class);
        pick(buy, "16GB+1TB");
        pick(buy, "16GB+1TB");
        ShadowToast.reset();
        buy.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择商品属性", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoPicksInAMultiSelectGroupLeaveTheOtherGroupUnchosen() {
        login();
        // colour allows several picks; the version group stays without one
        server.find("goodsDetails", "goodsId", "1").getAsJsonArray("singleAttribute")
                .get(0).getAsJsonObject().addProperty("attrType", 2);
        // The stub's data is changed before the page loads, so the page receives attrType 2 for
        // the first attribute group.
        GoodsActivity a = openGoods("1");
        a.findViewById(R.id.add_cart).performClick();
        GoodsDetailsActivity dialog = next(a, GoodsDetailsActivity.class);
        pick(dialog, "曜石黑");
        pick(dialog, "冰川蓝");
        // With two colours picked there is no single combination, so the stock label is hidden as
        // INVISIBLE and confirming still asks for an attribute.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.stock).getVisibility());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择商品属性", ShadowToast.getTextOfLatestToast());

        GoodsActivity again = openGoods("1");
        again.findViewById(R.id.goods_params_price).performClick();
        // The copy dialog is checked the same way and must refuse in the same case.
        CopyGoodsDetailsActivity copy = next(again, CopyGoodsDetailsActivity.class);
        pick(copy, "曜石黑");
        pick(copy, "冰川蓝");
        ShadowToast.reset();
        copy.findViewById(R.id.tv_addCart).performClick();
        assertEquals("请选择商品属性", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void goodsWithoutAnAttributeListOpensBothDialogs() throws Exception {
        // the detail comes with no attribute list at all (null, not empty)
        Field routes = ShopServer.class.getDeclaredField("routes");
        // The stub keeps its handlers in a private routes map. The existing goods-detail handler
        // is fetched by reflection so the replacement can call it and then drop singleAttribute
        // from companyEntity.
        routes.setAccessible(true);
        String path = "/api/v1/goods/goodsDetail.json";
        ShopServer.Handler detail = ((Map<String, ShopServer.Handler>) routes.get(server)).get(path);
        server.on(path, req -> {
            JsonObject o = detail.handle(req);
            o.getAsJsonObject("companyEntity").remove("singleAttribute");
            return o;
        });
        GoodsActivity a = openGoods("2");
        a.findViewById(R.id.add_cart).performClick();
        GoodsDetailsActivity dialog = next(a, GoodsDetailsActivity.class);
        // With no attribute list, the dialog shows the goods' total stock and keeps the label
        // visible. The copy dialog shows the same stock.
        assertEquals("库存150件", text(dialog, R.id.stock));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.stock).getVisibility());

        GoodsActivity again = openGoods("2");
        again.findViewById(R.id.goods_params_price).performClick();
        CopyGoodsDetailsActivity copy = next(again, CopyGoodsDetailsActivity.class);
        assertEquals("库存150件", text(copy, R.id.stock));
    }

    @Test
    public void buyNowOpensConfirmOrderForThatItem() {
        login();
        GoodsActivity a = openGoods("1");
        a.findViewById(R.id.buy_btn).performClick();
        GoodsDetailsActivity dialog = next(a, GoodsDetailsActivity.class);
        assertEquals("立即购买", text(dialog, R.id.btn_confirm));
        pick(dialog, "冰川蓝");
        pick(dialog, "8GB+256GB");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The order screen is started only after some wait, so the test peeks without removing
        // until an intent is there, then takes it.
        waitFor(() -> shadowOf(dialog).peekNextStartedActivity() != null);
        Intent intent = shadowOf(dialog).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), intent.getComponent().getClassName());
        // The order screen receives a BeStore with a single goods line carrying the chosen
        // attribute ids, plus the store's send price.
        BeStore store = (BeStore) intent.getSerializableExtra("_object");
        assertEquals(1, store.getGoodsList().size());
        assertEquals("102,201", store.getGoodsList().get(0).getGoodsAttrId());
        assertEquals(10.0, store.getSendPrice(), 0.001);
    }
}
