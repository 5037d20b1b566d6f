/*
 * Exercises the address list and address editor against the stub shop server, checking both the
 * screens and the rows in the server's addresses table. Before each test, user 1 from the server's
 * users table is logged in. The helpers open a started intent after checking its target class,
 * draw a list row once the adapter reaches a count, and walk the province, city and district
 * pickers. They hand each picker's result back up the chain by hand. The tests edit, set a
 * default, delete, add and pick through the list; add an address with the region picker and a
 * located street; and check the toasts for missing fields.
 */
package cn.galsalia.client.activity.addr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.galsalia.client.AppTest;
import cn.galsalia.client.R;
import cn.galsalia.client.activity.login.bean.BeUser;
import cn.galsalia.client.activity.main.MainActivity;
import cn.galsalia.client.bean.adds.BeAddress;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.util.MJumpUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

/** The address list (default, delete, edit, add, pick) and the address editor. */
public class AddressTest extends AppTest {

    @Before
    public void login() {
        // The stored row is read into a BeUser with Gson, so the logged-in user carries the
        // server's own fields for user 1.
        BeUser user = new Gson().fromJson(server.find("users", "userId", "1"), BeUser.class);
        UserInfo.getInstance(RuntimeEnvironment.getApplication()).loginUser(user, true);
    }

    /**
     * Robolectric only records started intents. This checks that the intent targets cls, then
     * builds and sets up that activity with the intent so it sees the same extras.
     */
    private static <T extends Activity> T open(Intent intent, Class<T> cls) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Reaches the list the way a user does: main screen, the mine tab, then the address entry.
     * AddsActivity is then built from the intent that click started.
     */
    private static AddsActivity fromMine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.tab_group)).check(R.id.rediobtn_mine);
        main.findViewById(R.id._mine_shdz).performClick();
        return open(shadowOf(main).getNextStartedActivity(), AddsActivity.class);
    }

    /** Waits for count rows, then draws row i. */
    private static View row(Activity a, int id, int count, int i) {
        // The wait makes sure index i exists before getView is asked to build that row with a null
        // convertView.
        ListView lv = a.findViewById(id);
        waitFor(() -> lv.getAdapter().getCount() == count);
        return lv.getAdapter().getView(i, null, lv);
    }

    private static void pick(Activity a, String name) {
        ListView lv = a.findViewById(R.id.listview);
        waitFor(() -> lv.getAdapter().getCount() > 0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (name.equals(((TextView) v.findViewById(R.id.tv_title)).getText().toString())) {
                // The drawn row, its position and the position again as id are passed, firing the
                // list's item-click listener as a tap would.
                lv.performItemClick(v, i, i);
                return;
            }
        }
        // Reached only when no row's tv_title equals name exactly.
        throw new AssertionError("no region " + name);
    }

    /** Picks a region through the province, city and district screens; no district: the city has none. */
    private static void region(EditAddsActivity edit, String provinceName, String cityName, String... districtName) {
        // Each picker starts the next one. Every intent is kept so that the results can be fed
        // back in reverse order at the end.
        edit.findViewById(R.id.add_city).performClick();
        Intent toProvince = shadowOf(edit).getNextStartedActivity();
        ProvinceActivity province = open(toProvince, ProvinceActivity.class);
        pick(province, provinceName);
        Intent toCity = shadowOf(province).getNextStartedActivity();
        CityActivity city = open(toCity, CityActivity.class);
        pick(city, cityName);
        Intent toDistrict = shadowOf(city).getNextStartedActivity();
        DistrictaActivity district = open(toDistrict, DistrictaActivity.class);
        // With no district names given, nothing is picked here, yet the wait below still needs the
        // district screen to finish by itself.
        for (String name : districtName) {
            pick(district, name);
        }
        waitFor(district::isFinishing);
        // Results are not delivered between built activities, so each finished screen's result
        // intent is handed to its parent by hand, innermost first: district to city, city to
        // province, province to the editor.
        shadowOf(city).receiveResult(toDistrict, Activity.RESULT_OK, shadowOf(district).getResultIntent());
        shadowOf(province).receiveResult(toCity, Activity.RESULT_OK, shadowOf(city).getResultIntent());
        shadowOf(edit).receiveResult(toProvince, Activity.RESULT_OK, shadowOf(province).getResultIntent());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void save(Activity a) {
        // Clearing toasts first means a later toast check sees only what this save produced.
        ShadowToast.reset();
        // Saving is a menu item, not a button, so it is clicked through the shadow.
        shadowOf(a).clickMenuItem(R.id.sendContent);
    }

    private String field(String addrId, String key) {
        // Reads one column of the server's address row with that id. A missing row or key ends in
        // a NullPointerException.
        return server.find("addresses", "id", addrId).get(key).getAsString();
    }

    @Test
    public void listSetsDefaultDeletesEditsAddsAndPicks() {
        // The list must hold two rows. Row 1 is the one whose change lands on the server as
        // address id 2.
        AddsActivity adds = fromMine();
        row(adds, R.id.xlistview, 2, 1).findViewById(R.id.edit_addr).performClick();
        Intent editIntent = shadowOf(adds).getNextStartedActivity();
        EditAddsActivity edit = open(editIntent, EditAddsActivity.class);
        assertEquals("浙江省杭州市西湖区", ((TextView) edit.findViewById(R.id.add_city)).getText().toString());
        type(edit, R.id.add_phone, "13700000000");
        save(edit);
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("13700000000", field("2", "mobile"));
        // an edited address keeps its own flag
        assertEquals("0", field("2", "defaultFlag"));
        // Handing the editor's intent back with RESULT_OK is what the list reacts to. The wait
        // after it relies on the list reloading so row 1 shows the new phone.
        shadowOf(adds).receiveResult(editIntent, Activity.RESULT_OK, null);
        waitFor(() -> "13700000000".equals(((TextView) row(adds, R.id.xlistview, 2, 1).findViewById(R.id.contact_person)).getText().toString()));

        // Defaulting row 1 moves the flag on the server, to 1 for id 2 and 0 for id 1, after which
        // row 0 hides its default badge.
        row(adds, R.id.xlistview, 2, 1).findViewById(R.id.rb_def).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", field("2", "defaultFlag"));
        assertEquals("0", field("1", "defaultFlag"));
        waitFor(() -> row(adds, R.id.xlistview, 2, 0).findViewById(R.id.tv_default).getVisibility() == View.GONE);

        // Delete asks in a dialog, and its right-hand button confirms. Afterwards the row with id
        // 1 is gone from the server.
        row(adds, R.id.xlistview, 2, 0).findViewById(R.id.detele_addr).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.valbevik.framework.R.id.fx_dialog_right).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.find("addresses", "id", "1"));

        // In the list, the same menu id opens the editor for a new address, carrying no _object
        // extra or a null one.
        shadowOf(adds).clickMenuItem(R.id.sendContent);
        Intent add = shadowOf(adds).getNextStartedActivity();
        assertEquals(EditAddsActivity.class.getName(), add.getComponent().getClassName());
        assertFalse(add.hasExtra("_object") && add.getSerializableExtra("_object") != null);

        // A plain Activity asks for an address with request code 1001. In this mode, tapping a row
        // returns the address as the result rather than opening it for editing.
        Activity order = Robolectric.buildActivity(Activity.class).setup().get();
        MJumpUtil.getInstance().startAddressActivity(order, 1001);
        AddsActivity select = open(shadowOf(order).getNextStartedActivity(), AddsActivity.class);
        ListView lv = select.findViewById(R.id.xlistview);
        // After the deletion one row remains; tapping it puts that address in the result's _object
        // extra.
        lv.performItemClick(row(select, R.id.xlistview, 1, 0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        BeAddress picked = (BeAddress) shadowOf(select).getResultIntent().getSerializableExtra("_object");
        assertEquals("李四", picked.getConsignee());
    }

    @Test
    public void addWithRegionPickerAndLocatedStreet() {
        // Built with no intent, so the editor has no address to load and is in add mode.
        EditAddsActivity edit = Robolectric.buildActivity(EditAddsActivity.class).setup().get();
        // a new address starts as the default, its box ticked
        assertTrue(((CheckBox) edit.findViewById(R.id.cb_select)).isChecked());
        type(edit, R.id.add_name, "王五");
        type(edit, R.id.add_phone, "13600000000");

        region(edit, "广东省", "广州市", "天河区");
        assertEquals("广东省广州市天河区", ((TextView) edit.findViewById(R.id.add_city)).getText().toString());
        // a city with no districts drops the earlier district, its id too
        region(edit, "广东省", "东莞市");
        assertEquals("广东省东莞市", ((TextView) edit.findViewById(R.id.add_city)).getText().toString());

        // The fix becomes the network provider's last known location. The editor's geocoder, read
        // by reflection from its mLocationClient, answers with one address. The locate button then
        // fills the detail field with thoroughfare plus sub-thoroughfare, 天河路 and 385号 giving
        // 天河路385号.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(23.13);
        fix.setLongitude(113.33);
        fix.setTime(System.currentTimeMillis());
        shadowOf(edit.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address place = new Address(Locale.CHINA);
        place.setThoroughfare("天河路");
        place.setSubThoroughfare("385号");
        Geocoder geocoder = ReflectionHelpers.getField(edit.mLocationClient, "geocoder");
        ((ShadowGeocoder) Shadow.extract(geocoder)).setFromLocation(List.of(place));
        edit.findViewById(R.id.add_location).performClick();
        EditText detail = edit.findViewById(R.id.detaila_adds);
        waitFor(() -> "天河路385号".equals(detail.getText().toString()));

        save(edit);
        waitFor(edit::isFinishing);
        JsonObject row = server.find("addresses", "consignee", "王五");
        // An empty districtId shows that the second region pick also cleared the district id set
        // by the first.
        assertEquals("", row.get("districtId").getAsString());
        assertEquals("天河路385号", row.get("address").getAsString());
        // The new address is saved as the default, and the earlier default, id 1, is reset to 0.
        assertEquals("1", row.get("defaultFlag").getAsString());
        assertEquals("0", field("1", "defaultFlag"));
    }

    @Test
    public void savingWithAnEmptyFieldShowsItsToast() {
        EditAddsActivity edit = Robolectric.buildActivity(EditAddsActivity.class).setup().get();
        type(edit, R.id.add_name, "王五");
        // With only the name filled, the phone is the first missing field reported. Once phone and
        // detail are filled, the missing region is reported next.
        save(edit);
        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.add_phone, "13600000000");
        type(edit, R.id.detaila_adds, "天河路385号");
        save(edit);
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // Neither save reached the server: the table still has its two starting rows.
        assertEquals(2, server.table("addresses").size());
    }
}
