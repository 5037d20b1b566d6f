/*
 * Drives the order screens through Robolectric against the shop server stub that AppTest provides.
 * Before each test the seed user is logged in. An order list is then opened from the mine tab of
 * MainActivity, and its rows are read back through the list's own adapter. The helpers build on
 * each other: rows and ids read the adapter, row binds one order's view once its id is present,
 * press clicks a labelled button in that row, and confirm taps the dialog's right button and waits
 * for a toast. The tests compare what the screens show with the stub's orders table, which the
 * order actions change.
 */
package cn.galsalia.client.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.galsalia.client.AppTest;
import cn.galsalia.client.R;
import cn.galsalia.client.activity.login.bean.BeUser;
import cn.galsalia.client.activity.main.MainActivity;
import cn.galsalia.client.activity.pay.SettleActivity;
import cn.galsalia.client.activity.pay.bean.BePay;
import cn.galsalia.client.activity.store.StoreActivity;
import cn.galsalia.client.bean.order.BeOrderList;
import cn.galsalia.client.constant.UserInfo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valbevik.framework.widgets.OrderItemView;
import com.valbevik.framework.widgets.refresh.MaterialRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

import java.util.ArrayList;
import java.util.List;

/** The order list by status or all (paging, search), order actions, order detail. */
public class OrderTest extends AppTest {

    @Before
    public void login() {
        // Reads the users row whose userId is 1 from the stub and maps it to BeUser with Gson, so
        // the logged-in user owns the seeded orders that every count below relies on.
        BeUser user = new Gson().fromJson(server.find("users", "userId", "1"), BeUser.class);
        // This runs before any activity is built, so each screen a test creates starts already
        // logged in.
        UserInfo.getInstance(RuntimeEnvironment.getApplication()).loginUser(user, true);
    }

    /**
     * Takes the intent that the source activity started, checks that it targets cls, and builds
     * the activity from that same intent so it gets the app's extras. It does not wait, so the
     * click must already have started the activity. getNextStartedActivity removes the intent it
     * returns, so a second call sees the next start.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The order list opened from the mine tab's view id. */
    private static OrderListAactivity fromMine(int id) {
        // Each call builds a fresh MainActivity, so two calls in one test give two independent
        // list screens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.tab_group)).check(R.id.rediobtn_mine);
        // Checking rediobtn_mine on tab_group first switches to the mine tab, so the entry view
        // with this id is the one being clicked.
        main.findViewById(id).performClick();
        return next(main, OrderListAactivity.class);
    }

    /**
     * Reads items from the adapter, not from the visible children, so orders scrolled out of view
     * are counted too. Each item is cast to BeOrderList.
     */
    private static List<BeOrderList> rows(Activity list) {
        ListView lv = list.findViewById(R.id.store_group);
        List<BeOrderList> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            rows.add((BeOrderList) lv.getAdapter().getItem(i));
        }
        return rows;
    }

    /**
     * Order ids in adapter order. They are used to find an order's position and to check which
     * orders a filter kept.
     */
    private static List<String> ids(Activity list) {
        List<String> ids = new ArrayList<>();
        rows(list).forEach(o -> ids.add(o.getId()));
        return ids;
    }

    /** The drawn row of an order; waits until the list holds it. */
    private static View row(Activity list, String id) {
        // Waiting first keeps a row asked for before the list loads, or while an action reloads
        // it, from being looked up at indexOf's -1.
        waitFor(() -> ids(list).contains(id));
        ListView lv = list.findViewById(R.id.store_group);
        // Passing a null convertView makes the adapter inflate and bind a new row. The view is not
        // attached to the ListView, but it shows the adapter's current data.
        return lv.getAdapter().getView(ids(list).indexOf(id), null, lv);
    }

    /**
     * Looks through the row's btn_status children for the first one whose text equals the label
     * and clicks it. If no button matches, the AssertionError names the missing label.
     */
    private static void press(Activity list, String id, String button) {
        LinearLayout buttons = row(list, id).findViewById(R.id.btn_status);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView b = (TextView) buttons.getChildAt(i);
            if (button.equals(b.getText().toString())) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + button);
    }

    private static void confirm(String toast) {
        // The reset clears any earlier toast with the same text, so only a toast raised after this
        // confirm can end the wait.
        ShadowToast.reset();
        // The latest dialog is the one the preceding press opened, and its right button confirms
        // the action.
        ShadowDialog.getLatestDialog().findViewById(com.valbevik.framework.R.id.fx_dialog_right).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Binds the row again on each call, so the waits that poll this text see the status change
     * after the list reloads.
     */
    private static String status(Activity list, String id) {
        return ((TextView) row(list, id).findViewById(R.id.order_status)).getText().toString();
    }

    private JsonObject order(String id) {
        // The stub's stored row for an order. Reading it shows whether an action reached the
        // server and not only the screen.
        return server.find("orders", "id", id);
    }

    @Test
    public void listsByStatusFromMineAndAllWithPagingAndSearch() {
        // The stay_send entry lists orders of one status only. The seed data has two of them, and
        // this list hides the search box.
        OrderListAactivity toSend = fromMine(R.id.stay_send);
        waitFor(() -> rows(toSend).size() == 2);
        rows(toSend).forEach(o -> assertEquals("待发货", o.getStatusName()));
        assertEquals(View.GONE, toSend.findViewById(R.id.serach_edit).getVisibility());

        // The all-orders entry shows the search box. Its first page holds 10 rows starting with
        // order 1, and load more appends 2 more, for 12.
        OrderListAactivity all = fromMine(R.id.order_all);
        waitFor(() -> rows(all).size() == 10);
        assertEquals("1", ids(all).get(0));
        assertEquals(View.VISIBLE, all.findViewById(R.id.serach_edit).getVisibility());
        ((MaterialRefreshLayout) all.findViewById(R.id.refresh)).autoRefreshLoadMore();
        waitFor(() -> rows(all).size() == 12);

        AutoCompleteTextView search = all.findViewById(R.id.inputSearchText);
        // Setting the text filters the list with no submit. The first term keeps orders 3 and 8 in
        // that order. The second keeps six orders, all from one company, so the search also
        // matches company names.
        search.setText("T恤");
        waitFor(() -> ids(all).equals(List.of("3", "8")));
        search.setText("悦美");
        waitFor(() -> rows(all).size() == 6);
        rows(all).forEach(o -> assertEquals("悦美服饰旗舰店", o.getCompanyName()));
        // Emptying the box brings back the unfiltered first page of 10.
        search.setText("");
        waitFor(() -> rows(all).size() == 10);
        // that reload of page 1 turned load-more on again
        ((MaterialRefreshLayout) all.findViewById(R.id.refresh)).autoRefreshLoadMore();
        waitFor(() -> rows(all).size() == 12);
    }

    @Test
    public void cancelConfirmDeleteAndPayAgain() {
        OrderListAactivity list = fromMine(R.id.order_all);
        // Order 1 starts in the status that offers the cancel button. After confirming, the row's
        // label changes once the list reloads.
        assertEquals("待支付", status(list, "1"));
        press(list, "1", "取消订单");
        confirm("订单修改成功");
        waitFor(() -> "已取消".equals(status(list, "1")));
        // A non-empty cancelTime shows that the cancel was stored in the stub.
        assertTrue(order("1").get("cancelTime").getAsString().length() > 0);

        // Confirming receipt of order 3 moves it to the next status and stamps finishTime in the
        // stub.
        press(list, "3", "确认收货");
        confirm("订单修改成功");
        waitFor(() -> "待评价".equals(status(list, "3")));
        assertTrue(order("3").get("finishTime").getAsString().length() > 0);

        // Deleting order 5 removes it, and the list still holds 10 rows, so the reload pulled in a
        // further order instead of leaving 9.
        press(list, "5", "删除订单");
        confirm("订单删除成功");
        waitFor(() -> !ids(list).contains("5") && rows(list).size() == 10);

        // The pay button toasts and starts SettleActivity directly, with no dialog, so the intent
        // can be read at once.
        press(list, "8", "付款");
        assertEquals("支付", ShadowToast.getTextOfLatestToast());
        Intent pay = shadowOf(list).getNextStartedActivity();
        assertEquals(SettleActivity.class.getName(), pay.getComponent().getClassName());
        // The BePay in the _object extra must carry order 8's sn, and its amount must match the
        // stub's orderAmount within 0.001.
        BePay bePay = (BePay) pay.getSerializableExtra("_object");
        assertEquals(order("8").get("orderSn").getAsString(), bePay.getSn());
        assertEquals(order("8").get("orderAmount").getAsDouble(), bePay.getSumMoney(), 0.001);
    }

    @Test
    public void detailShowsOrderCopiesCodeCallsAndOpensStore() {
        OrderListAactivity list = fromMine(R.id.stay_send);
        ListView lv = list.findViewById(R.id.store_group);
        // performItemClick needs a view, a position and an id. A freshly bound row at the order's
        // position is passed as the tapped child, and the position doubles as the id.
        waitFor(() -> ids(list).contains("2"));
        int pos = ids(list).indexOf("2");
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        OrderDetailActivity detail = next(list, OrderDetailActivity.class);
        TextView status = detail.findViewById(R.id.order_status);
        // The detail screen fills in asynchronously. Non-empty status text marks that its answer
        // has been applied, so the reads below see loaded data.
        waitFor(() -> status.getText().length() > 0);

        JsonObject o = order("2");
        // The status text puts the order's status and its pay method on two lines.
        assertEquals("买家已付款\n支付宝支付", status.getText().toString());
        assertEquals("张三", ((TextView) detail.findViewById(R.id.person)).getText().toString());
        assertEquals("广东省广州市天河区天河路385号", ((TextView) detail.findViewById(R.id.location)).getText().toString());
        assertEquals(2, ((ListView) detail.findViewById(R.id.goods_list)).getAdapter().getCount());
        assertTrue(((TextView) detail.findViewById(R.id.send_price)).getText().toString().contains(o.get("shippingFee").getAsString()));
        // Only the part of orderAmount before the decimal point must appear in pay_money. For a
        // stored 123.50, the check looks for 123.
        assertTrue(((TextView) detail.findViewById(R.id.pay_money)).getText().toString().contains(o.get("orderAmount").getAsString().split("\\.")[0]));
        // Each child of order_time_layout is an OrderItemView. getText1 holds the row's label, and
        // the labels are collected in display order.
        ViewGroup rows = detail.findViewById(R.id.order_time_layout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            labels.add(((OrderItemView) rows.getChildAt(i)).getText1().getText().toString());
        }
        // an online payment's time is "支付时间" (cash on delivery: "付款时间"), from payNameStr
        assertEquals(List.of("订单编号", "消费码", "创建时间", "支付时间"), labels);
        // The pay-time value must be a full timestamp: a four-digit year, two-digit month and day,
        // then hours, minutes and seconds.
        assertTrue(((OrderItemView) rows.getChildAt(3)).getText2().getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Child 1 is the consume-code row. Its copy button must put exactly the stored consumeCode
        // on the clipboard.
        rows.getChildAt(1).findViewById(com.valbevik.framework.R.id.copy_code).performClick();
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(o.get("consumeCode").getAsString(), clip.getText().toString());

        // The call button asks for confirmation first. Only the dialog's right button starts the
        // dial intent, whose data is tel: followed by the company's phone.
        detail.findViewById(R.id.callPerson).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.valbevik.framework.R.id.fx_dialog_right).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals("tel:" + o.getAsJsonObject("company").get("phone").getAsString(), call.getDataString());

        // Tapping the store name opens StoreActivity with the order's companyId in the _ids extra.
        detail.findViewById(R.id.store_name).performClick();
        Intent store = shadowOf(detail).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(o.get("companyId").getAsString(), store.getStringExtra("_ids"));
    }

    @Test
    public void detailThatFailedToLoadIgnoresStoreAndCallTaps() {
        // For this test only, the detail endpoint refuses with a message, so the screen never gets
        // an order.
        server.on("/api/v1/orderInfo/orderInfo.json", req -> ShopServer.fail("订单不存在"));
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("_ids", "2")).setup().get();
        // The server's refusal message is shown as the toast.
        waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.store_name).performClick();
        detail.findViewById(R.id.callPerson).performClick();
        // null means neither the store tap nor the call tap started an activity.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void orderRowFromALayoutKeepsItsAttributeText() {
        // Builds the row from an AttributeSet, as layout inflation would, so the two texts must
        // come from the baseText and baseRightText attributes.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(com.valbevik.framework.R.attr.baseText, "订单编号")
                .addAttribute(com.valbevik.framework.R.attr.baseRightText, "202612180001").build();
        OrderItemView row = new OrderItemView(RuntimeEnvironment.getApplication(), attrs);
        assertEquals("订单编号", row.getText1().getText().toString());
        assertEquals("202612180001", row.getText2().getText().toString());
    }
}
