/*
 * Walks the cart tab and checkout against the stub server. cartTab logs the seed user in and opens
 * the cart. Tests then select lines, change quantities, delete in edit mode and go on to
 * ConfirmOrderActivity. From there they either place a cash-on-delivery order or go to
 * SettleActivity for the online channels. The main and cart fields are set by cartTab and read by
 * line and total, so cartTab must run first. Results are checked on screen through totals, dialog
 * messages and toasts, and in the stub's cart, orders, coupons and addresses tables. The payment
 * SDK classes have static result fields, which one test sets and restores.
 */
package cn.galsalia.client.activity.shopcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.galsalia.client.AppTest;
import cn.galsalia.client.R;
import cn.galsalia.client.activity.login.bean.BeUser;
import cn.galsalia.client.activity.main.MainActivity;
import cn.galsalia.client.activity.order.OrderListAactivity;
import cn.galsalia.client.activity.pay.SettleActivity;
import cn.galsalia.client.activity.setting.OpinionActivity;
import cn.galsalia.client.bean.BeStore;
import cn.galsalia.client.bean.coupons.BeCoupons;
import cn.galsalia.client.bean.order.BeOrderList;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valbevik.framework.http.OkHttpClientManager;
import com.unionpay.StandInPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

import java.util.ArrayList;
import java.util.List;

/** The cart tab, confirm order, pay online or cash on delivery. */
public class CartCheckoutTest extends AppTest {

    /**
     * Set by cartTab, and null until it runs.
     */
    private MainActivity main;
    /**
     * The cart tab's expandable list, where groups are stores and children are goods lines.
     */
    private ExpandableListView cart;

    /** Logs the seed user in and opens the cart tab, filled from the server's cart and with no request left open. */
    private void cartTab(int stores) {
        // The same seed user as the order tests, so the stub's cart, addresses and coupons belong
        // to this login.
        BeUser user = new Gson().fromJson(server.find("users", "userId", "1"), BeUser.class);
        UserInfo.getInstance(RuntimeEnvironment.getApplication()).loginUser(user, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.tab_group)).check(R.id.rediobtn_cart);
        cart = (ExpandableListView) main.findViewById(R.id.expandableListView);
        // MainActivity and the cart tab each load the cart: both answers are applied before any tap
        allAnswered();
        // The seed cart has two store groups. Tests that change the data first pass their own
        // expected count.
        assertEquals(stores, cart.getExpandableListAdapter().getGroupCount());
    }

    /** Idles until every request sent so far has been answered and its answer applied on the main looper. */
    private static void allAnswered() {
        // When the OkHttp dispatcher reports no running calls, every request sent so far has been
        // answered. Idling the main looper then runs the callbacks those answers posted.
        waitFor(() -> OkHttpClientManager.getInstance().getOkHttpClient().getDispatcher().getRunningCallCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A cart line's row, bound by the cart's own adapter. */
    private View line(int store, int goods) {
        // A null convertView binds a new row for this store group and goods index. Clicks on it
        // reach the listeners the cart adapter attached.
        ExpandableListAdapter a = cart.getExpandableListAdapter();
        return a.getChildView(store, goods, false, null, cart);
    }

    private String total() {
        // The cart footer's total text, compared as a whole string including its prefix.
        return ((TextView) main.findViewById(R.id.tv_allprice)).getText().toString();
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Unlike OrderTest's helper, this waits for a start, because here some activities are
        // started only after a server answer.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Selects the whole cart and settles: the confirm screen with the default address. */
    private ConfirmOrderActivity confirmFromCart() {
        // Selecting everything from the empty state brings the total to 2476.00 across both
        // stores. Settling then opens the confirm screen.
        cartTab(2);
        main.findViewById(R.id.tv_radio).performClick();
        waitFor(() -> total().equals("合计：¥2476.00"));
        main.findViewById(R.id.tv_btn_ok).performClick();
        return next(main, ConfirmOrderActivity.class);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Every stored order with this orderSn. One checkout creates one order per store under a
     * shared sn, so the tests here expect 2.
     */
    private List<JsonObject> orders(String sn) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : server.table("orders")) {
            if (e.getAsJsonObject().get("orderSn").getAsString().equals(sn)) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    private String newestSn() {
        // The orderSn of the last row in the orders table, which the latest submit appended.
        JsonElement last = server.table("orders").get(server.table("orders").size() - 1);
        return last.getAsJsonObject().get("orderSn").getAsString();
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog is showing, so a wait on a message keeps polling
        // instead of failing on a null dialog.
        return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.fx_dialog_message)).getText().toString() : "";
    }

    /** Waits for the pay screen's result dialog with this message, then closes it. */
    private static void expectDialog(String message) {
        waitFor(() -> message.equals(dialogMessage()));
        // Clicking the right button closes the dialog, so the next expected dialog can be told
        // apart from this one.
        ShadowDialog.getLatestDialog().findViewById(R.id.fx_dialog_right).performClick();
    }

    @Test
    public void cartSelectionQuantityAndDeleteChangeTotal() {
        cartTab(2);
        // Nothing is selected at first, so the total is 0.00.
        assertEquals("合计：¥0.00", total());
        main.findViewById(R.id.tv_radio).performClick();
        waitFor(() -> total().equals("合计：¥2476.00"));

        // The plus button on store 0's second line adds one unit. The total goes from 2476.00 to
        // 4275.00, so that item costs 1799.00, and the stub's cart row 2 now holds 2.
        line(0, 1).findViewById(R.id.im_jia).performClick();
        waitFor(() -> total().equals("合计：¥4275.00"));
        assertEquals(2, server.find("cart", "id", "2").get("goodsNum").getAsInt());

        // Deselecting store 1's only line removes 4275.00 - 4156.00 = 119.00, and the settle
        // button now counts 2.
        line(1, 0).findViewById(R.id.im_radio).performClick();
        waitFor(() -> total().equals("合计：¥4156.00"));
        assertEquals("结算(2)", text(main, R.id.tv_btn_ok));

        // a store with only part of its goods selected keeps its name on the confirm screen
        line(0, 0).findViewById(R.id.im_radio).performClick();
        // Settling here opens a confirm screen whose first store still shows its name, even though
        // that store is only partly selected.
        main.findViewById(R.id.tv_btn_ok).performClick();
        ConfirmOrderActivity confirm = next(main, ConfirmOrderActivity.class);
        View store = ((ViewGroup) confirm.findViewById(R.id.store_group)).getChildAt(0);
        assertEquals("数码优选旗舰店", ((TextView) store.findViewById(R.id.store_name)).getText().toString());

        // The edit menu item turns the footer button into a delete count that starts at 0.
        shadowOf(main).clickMenuItem(R.id.edit);
        waitFor(() -> "删除(0)".equals(text(main, R.id.tv_btn_ok)));
        line(1, 0).findViewById(R.id.im_radio).performClick();
        waitFor(() -> "删除(1)".equals(text(main, R.id.tv_btn_ok)));
        // Confirming the delete dialog must drop store 1's group and remove cart row 3 from the
        // stub.
        main.findViewById(R.id.tv_btn_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fx_dialog_right).performClick();
        waitFor(() -> cart.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(null, server.find("cart", "id", "3"));

        // Leaving edit mode and selecting all gives 4156.00, which is store 0 alone with the
        // doubled item.
        shadowOf(main).clickMenuItem(R.id.edit);
        main.findViewById(R.id.tv_radio).performClick();
        waitFor(() -> total().equals("合计：¥4156.00"));

        // deleting all in edit mode leaves it, and the menu item reads 编辑 again
        shadowOf(main).clickMenuItem(R.id.edit);
        main.findViewById(R.id.tv_radio).performClick();
        main.findViewById(R.id.tv_btn_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fx_dialog_right).performClick();
        // isEditCart and edit are MainActivity fields read directly to check the mode and the menu
        // title after everything is deleted.
        waitFor(() -> !main.isEditCart);
        assertEquals("编辑", main.edit.getTitle().toString());
    }

    @Test
    public void refusedDeleteClosesTheProgressDialog() {
        // The delete endpoint is set to refuse before the cart opens, so the delete below fails.
        server.on("/api/v1/cart/clearCart.json", req -> ShopServer.fail("删除失败"));
        cartTab(2);
        shadowOf(main).clickMenuItem(R.id.edit);
        waitFor(() -> "删除(0)".equals(text(main, R.id.tv_btn_ok)));
        line(1, 0).findViewById(R.id.im_radio).performClick();
        waitFor(() -> "删除(1)".equals(text(main, R.id.tv_btn_ok)));
        main.findViewById(R.id.tv_btn_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fx_dialog_right).performClick();
        // Right after the confirm click, the latest dialog is the progress dialog. The refusal
        // must close it and leave cart row 3 in the stub.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertNotNull(server.find("cart", "id", "3"));
    }

    @Test
    public void cashOnDeliveryOrderShowsInOrderList() {
        ConfirmOrderActivity confirm = confirmFromCart();
        // The default address's person name marks the confirm screen as loaded.
        waitFor(() -> text(confirm, R.id.person).equals("张三"));
        // Each selected store gets its own block on the confirm screen.
        assertEquals(2, ((ViewGroup) confirm.findViewById(R.id.store_group)).getChildCount());
        // Send prices from the server: store 1 pays 10.00, store 3 pays 6.00 (under their free-shipping amounts).
        assertEquals("共4件 合计：¥2492.00", text(confirm, R.id.shopCartSumMoney));

        View store = ((ViewGroup) confirm.findViewById(R.id.store_group)).getChildAt(0);
        // Store 0's message button starts OpinionActivity for a result. That activity is built
        // from the same intent, and receiveResult hands its result code and intent back to the
        // confirm screen.
        store.findViewById(R.id.message).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(confirm).getNextStartedActivityForResult();
        OpinionActivity note = Robolectric.buildActivity(OpinionActivity.class, ask.intent).setup().get();
        ((EditText) note.findViewById(R.id.et_opinion)).setText("请下午送货");
        shadowOf(note).clickMenuItem(R.id.sendContent);
        shadowOf(confirm).receiveResult(ask.intent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        // The send-time popup picks holiday_word and confirms. Each new order must then hold the
        // btn_send_time2 string as bestTime.
        confirm.findViewById(R.id.send_time).performClick();
        popup().getContentView().findViewById(R.id.holiday_word).performClick();
        popup().getContentView().findViewById(R.id.sure).performClick();

        ((RadioGroup) confirm.findViewById(R.id.radioGroup)).check(R.id.unline_pay);
        // Clearing earlier starts makes next return the activity this submit opens and not one
        // started before it.
        shadowOf(confirm).clearNextStartedActivities();
        confirm.findViewById(R.id.shopCartContinue).performClick();
        OrderListAactivity list = next(confirm, OrderListAactivity.class);
        String sn = newestSn();
        // A cash-on-delivery submit gives two orders under one sn, both with orderStatus 0 and
        // payId 1. The note goes only to the first store's order, and the cart table is emptied.
        assertEquals(2, orders(sn).size());
        for (JsonObject o : orders(sn)) {
            assertEquals(0, o.get("orderStatus").getAsInt());
            assertEquals(1, o.get("payId").getAsInt());
            assertEquals(confirm.getString(R.string.btn_send_time2), o.get("bestTime").getAsString());
        }
        assertEquals("请下午送货", orders(sn).get(0).get("message").getAsString());
        assertEquals(0, server.table("cart").size());

        ListView rows = (ListView) list.findViewById(R.id.store_group);
        // The order list fills asynchronously. A non-null adapter with rows marks its first answer
        // as applied.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        ListAdapter a = rows.getAdapter();
        int found = 0;
        for (int i = 0; i < a.getCount(); i++) {
            // The instanceof check skips adapter items of other types, and both orders of the new
            // sn must be listed.
            if (a.getItem(i) instanceof BeOrderList && sn.equals(((BeOrderList) a.getItem(i)).getOrderSn())) {
                found++;
            }
        }
        assertEquals(2, found);
    }

    @Test
    public void exclusiveCouponReplacesOthersAndLowersTheOrder() {
        ConfirmOrderActivity confirm = confirmFromCart();
        waitFor(() -> text(confirm, R.id.person).equals("张三"));
        ViewGroup stores = (ViewGroup) confirm.findViewById(R.id.store_group);
        // Store 0's coupon button opens a popup that lists its two coupons.
        stores.getChildAt(0).findViewById(R.id.use_vouchers).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        ListView list = (ListView) popup().getContentView().findViewById(R.id.listView);
        ListAdapter a = list.getAdapter();
        assertEquals(2, a.getCount());
        // Clicking coupon 0 and then coupon 1 leaves coupon 0 unselected, so choosing coupon 1
        // deselects the others.
        a.getView(0, null, list).performClick();
        a.getView(1, null, list).performClick();
        assertFalse(((BeCoupons) a.getItem(0)).isSelect());
        // Confirming lowers the order total by 10, from 2492.00 to 2482.0, now shown with one
        // decimal.
        popup().getContentView().findViewById(R.id.sure).performClick();
        assertEquals("共4件 合计：¥2482.0", text(confirm, R.id.shopCartSumMoney));

        ((RadioGroup) confirm.findViewById(R.id.radioGroup)).check(R.id.unline_pay);
        confirm.findViewById(R.id.shopCartContinue).performClick();
        next(confirm, OrderListAactivity.class);
        JsonObject order = orders(newestSn()).get(0);
        // Store 0's order is 2367.00 with its shipping. Less the 10.00 discount, 2357.00 is
        // stored.
        assertEquals("10.00", order.get("discount").getAsString());
        assertEquals("2357.00", order.get("orderAmount").getAsString());
        // The stub marks the chosen coupon, couponsUserId 12, as used.
        assertEquals(1, server.find("coupons", "couponsUserId", "12").get("used").getAsInt());
    }

    @Test
    public void couponResetUndoesOnlyItsOwnStoresDiscount() {
        // Raising coupon 12's amount to 5000 puts it above store 0's 2367.00.
        server.find("coupons", "couponsUserId", "12").addProperty("amount", "5000");
        ConfirmOrderActivity confirm = confirmFromCart();
        waitFor(() -> text(confirm, R.id.person).equals("张三"));
        ViewGroup stores = (ViewGroup) confirm.findViewById(R.id.store_group);
        TextView storeTotal = stores.getChildAt(0).findViewById(R.id.total_price);
        // The store's text before any coupon, kept to compare against after the reset.
        String full = storeTotal.getText().toString();
        stores.getChildAt(0).findViewById(R.id.use_vouchers).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        ListView list = (ListView) popup().getContentView().findViewById(R.id.listView);
        // Picks coupon 1 alone.
        list.getAdapter().getView(1, null, list).performClick();
        popup().getContentView().findViewById(R.id.sure).performClick();
        // a coupon above the store's 2367.00 brings it to 0, shown as such
        assertEquals("共2件商品 合计：¥0.00", storeTotal.getText().toString());
        // Only store 1 is left to pay: 119 for goods plus 6 shipping is 125.0.
        assertEquals("共4件 合计：¥125.0", text(confirm, R.id.shopCartSumMoney));

        // the other store has no coupon for its amount; the first store keeps its discount
        ShadowToast.reset();
        stores.getChildAt(1).findViewById(R.id.use_vouchers).performClick();
        waitFor(() -> confirm.getString(R.string.toast_coupons_null).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("共4件 合计：¥125.0", text(confirm, R.id.shopCartSumMoney));

        // reopening the first store's coupons and cancelling gives it back its goods and shipping
        PopupWindow used = popup();
        stores.getChildAt(0).findViewById(R.id.use_vouchers).performClick();
        waitFor(() -> popup() != used && popup().isShowing());
        // Cancelling in the new popup drops store 0's coupon. The store's text returns to its
        // first value, and the order returns to 2492.0.
        popup().getContentView().findViewById(R.id.cancle).performClick();
        assertEquals(full, storeTotal.getText().toString());
        assertEquals("共4件 合计：¥2492.0", text(confirm, R.id.shopCartSumMoney));
    }

    @Test
    public void storeWithoutGoodsListTotalsZero() {
        // A BeStore with no goods list set must total 0 for both its current and its initial goods
        // amount, even when selected.
        BeStore store = new BeStore();
        store.setSelect(true, true);
        assertEquals(0, store.getGoodsAmount(), 0);
        assertEquals(0, store.getInitGoodsAmount(), 0);
    }

    private static PopupWindow popup() {
        // The latest popup window the application has shown, which may be null before any has been
        // shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void submittingWithoutAddressShowsToast() {
        // Setting every address's defaultFlag to "0" leaves no default address for the confirm
        // screen to load.
        server.table("addresses").forEach(e -> e.getAsJsonObject().addProperty("defaultFlag", "0"));
        ConfirmOrderActivity confirm = confirmFromCart();
        // once every answer has come, the add-address prompt shows in place of the address block
        allAnswered();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.ll_adds).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.ic_adds).getVisibility());
        // The order count taken before the submit must stay the same, showing that no order was
        // sent without an address.
        int before = server.table("orders").size();
        ShadowToast.reset();
        confirm.findViewById(R.id.shopCartContinue).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.table("orders").size());
    }

    /** Places an online order from the cart: the pay screen for it. */
    private SettleActivity payScreen() {
        ConfirmOrderActivity confirm = confirmFromCart();
        waitFor(() -> text(confirm, R.id.person).equals("张三"));
        // The pay option is left as the screen sets it, and with that option continue leads to
        // SettleActivity.
        confirm.findViewById(R.id.shopCartContinue).performClick();
        return next(confirm, SettleActivity.class);
    }

    @Test
    public void eachOnlineChannelEndsUnpaid() {
        SettleActivity settle = payScreen();
        String sn = newestSn();
        // The amount due includes shipping: 2476.00 for goods plus 10.00 and 6.00, which is
        // 2492.00.
        assertEquals("需支付：¥2492.00", text(settle, R.id.tv_SumMoney));

        // The first pay uses the screen's initial channel. With the SDK result fields at the
        // values the other test restores, it ends in the failure dialog.
        settle.findViewById(R.id.btn_order).performClick();
        expectDialog("订单支付失败");

        settle.findViewById(R.id.item_wx).performClick();
        settle.findViewById(R.id.btn_order).performClick();
        next(settle, WXPayEntryActivity.class);
        expectDialog("支付失败，请稍后重试");

        settle.findViewById(R.id.item_yl).performClick();
        settle.findViewById(R.id.btn_order).performClick();
        // The item_yl channel starts an activity for a result. StandInPayActivity is built from
        // that intent, and its result is handed back to the pay screen.
        waitFor(() -> shadowOf(settle).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(settle).getNextStartedActivityForResult();
        StandInPayActivity plugin = Robolectric.buildActivity(StandInPayActivity.class, pay.intent).setup().get();
        shadowOf(settle).receiveResult(pay.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        expectDialog("订单支付失败");

        // After the three failed tries, every order of the sn holds orderStatus 6.
        for (JsonObject o : orders(sn)) {
            assertEquals(6, o.get("orderStatus").getAsInt());
        }
    }

    @Test
    public void cancelledPaymentToastsAndPaidOneOffersOrderList() {
        SettleActivity settle = payScreen();
        // The static result fields are changed for this test only. The finally block puts back the
        // values that the other tests rely on.
        WXAPIFactory.PAY_ERR_CODE = -2;
        PayTask.RESULT_STATUS = "9000";
        try {
            ShadowToast.reset();
            settle.findViewById(R.id.item_wx).performClick();
            settle.findViewById(R.id.btn_order).performClick();
            next(settle, WXPayEntryActivity.class);
            // A PAY_ERR_CODE of -2 ends in a toast, not a dialog.
            waitFor(() -> "已取消支付".equals(ShadowToast.getTextOfLatestToast()));

            settle.findViewById(R.id.item_zfb).performClick();
            settle.findViewById(R.id.btn_order).performClick();
            // A RESULT_STATUS of "9000" gives the success dialog, and its right button starts
            // OrderListAactivity.
            expectDialog("支付成功！是否查询订单列表？");
            Intent list = shadowOf(settle).getNextStartedActivity();
            assertNotNull(list);
            assertEquals(OrderListAactivity.class.getName(), list.getComponent().getClassName());
        } finally {
            WXAPIFactory.PAY_ERR_CODE = -1;
            PayTask.RESULT_STATUS = "4000";
        }
    }
}
