/*
 * Drives the login, registration and forgotten-password screens against the stub shop server
 * inherited from AppTest, reaching login from the main screen's mine tab. Helpers build each
 * screen with Robolectric and follow the intent a click starts. Others type into fields and click
 * a button while checking the toast it produces. Tests then check the user state held by UserInfo
 * and ShopCartInfo, the push alias, and rows in the server's users, cart and smsCodes tables. SMS
 * codes are read back from the server's smsCodes table, so no real phone is involved.
 */
package cn.galsalia.client.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.galsalia.client.AppTest;
import cn.galsalia.client.R;
import cn.galsalia.client.activity.main.MainActivity;
import cn.galsalia.client.constant.ShopCartInfo;
import cn.galsalia.client.constant.UserInfo;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

import java.util.HashSet;
import java.util.Set;

/** Log in, register and forgotten password, reached from the mine tab. */
public class LoginRegisterTest extends AppTest {

    /**
     * Runs Robolectric's full setup (create, start, resume, visible) so the screen is ready for
     * clicks; any extras come from the intent a previous screen started.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen a tap on view id of from opens, checked to be cls. */
    private static <T extends Activity> T tap(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        // getNextStartedActivity takes the recorded intent off Robolectric's queue and gives null
        // when nothing was started, so a click that opens no screen fails on getComponent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return open(cls, next);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void expectToast(Activity a, int button, String text) {
        // Resetting first means an older toast with the same text cannot satisfy the wait; the
        // toast may appear only after a server reply, so waitFor is given the condition rather
        // than checking at once.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Resolves a string resource, so toast checks follow the app's own text instead of a copy held
     * in the test.
     */
    private static String str(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private LoginActivity loginFromMine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.tab_group)).check(R.id.rediobtn_mine);
        // Checking the mine radio button switches the main screen to that tab before the person
        // view is tapped; with no user logged in, the test expects that tap to start
        // LoginActivity.
        return tap(main, R.id.person, LoginActivity.class);
    }

    private String smsCode(Activity a, String phone) {
        type(a, R.id.ed_phone, phone);
        // The tap on tv_code asks the server to send a code for this phone; waitFor is given a
        // check for the matching smsCodes row, and that row's code field is then returned.
        a.findViewById(R.id.tv_code).performClick();
        waitFor(() -> server.find("smsCodes", "phone", phone) != null);
        // find is called again because the waitFor lambda yields only a boolean, not the row.
        return server.find("smsCodes", "phone", phone).get("code").getAsString();
    }

    @Test
    public void loginRemembersUserAndLoadsServerCart() {
        LoginActivity login = loginFromMine();
        type(login, R.id.ed_phone, "test");
        type(login, R.id.ed_checkcode, "123456");
        login.findViewById(R.id.btn_login).performClick();
        // The checks below run only once the login screen is finishing.
        waitFor(login::isFinishing);

        UserInfo info = UserInfo.getInstance(login);
        assertTrue(info.isUser());
        assertEquals("1", info.getUserId());
        assertEquals("1", JPushInterface.getAlias());
        // Collects the distinct companyId values of user 1's cart rows on the server; the seed
        // data gives two stores, and the local cart must hold the same number, showing it was
        // filled from the server.
        Set<String> stores = new HashSet<>();
        server.table("cart").forEach(e -> {
            if ("1".equals(e.getAsJsonObject().get("userId").getAsString())) {
                stores.add(e.getAsJsonObject().get("companyId").getAsString());
            }
        });
        assertEquals(2, stores.size());
        assertEquals(stores.size(), ShopCartInfo.getInstance(login).getStores().size());
        // Remembered: the next login screen is filled in.
        LoginActivity again = open(LoginActivity.class, new Intent());
        // new Intent() carries no extras, so the phone and code here can only come from what the
        // login above saved.
        assertEquals("test", ((EditText) again.findViewById(R.id.ed_phone)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.ed_checkcode)).getText().toString());
    }

    @Test
    public void loginClosesWhenItsCartFailsToLoad() {
        // Overrides the cart endpoint to answer with a failure message, so the login request
        // succeeds but the cart load after it fails and that message is toasted.
        server.on("/api/v1/cart/list.json", req -> ShopServer.fail("购物车加载失败"));
        LoginActivity login = loginFromMine();
        type(login, R.id.ed_phone, "test");
        type(login, R.id.ed_checkcode, "123456");
        expectToast(login, R.id.btn_login, "购物车加载失败");
        waitFor(login::isFinishing);
        // The latest dialog must not be left showing after the cart failure, and the user stays
        // logged in though the cart did not load.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(UserInfo.getInstance(login).isUser());

        server.on("/api/v1/cart/list.json", req -> {
            throw new IllegalStateException("down");  // answered as HTTP 500: the request fails
        });
        LoginActivity again = open(LoginActivity.class, new Intent());
        // No fields are typed here; the click relies on them being prefilled from the login
        // earlier in this test.
        again.findViewById(R.id.btn_login).performClick();
        waitFor(again::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = loginFromMine();
        type(login, R.id.ed_phone, "test");
        type(login, R.id.ed_checkcode, "654321");
        // 654321 differs from the password 123456 that logs test in elsewhere, so the server's
        // error text is toasted, the screen stays open and no user is stored.
        expectToast(login, R.id.btn_login, "用户名或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(UserInfo.getInstance(login).isUser());
    }

    @Test
    public void registerWithSmsCode() {
        LoginActivity login = loginFromMine();
        // Registration is reached through a menu item of the login screen, not a view, so the
        // shadow's clickMenuItem is used.
        shadowOf(login).clickMenuItem(R.id.sendContent);
        RegisterAactivity reg = open(RegisterAactivity.class, shadowOf(login).getNextStartedActivity());
        String code = smsCode(reg, "13911112222");
        assertEquals(6, code.length());
        type(reg, R.id.user_name, "newbie");
        type(reg, R.id.password, "abc123");
        type(reg, R.id.password1, "abc123");
        // Picks a six-digit code sure to differ from the real one: 000000, unless the real code is
        // 000000, in which case 111111.
        type(reg, R.id.ed_checkcode, code.equals("000000") ? "111111" : "000000");
        expectToast(reg, R.id.btn_register, "验证码错误");
        assertFalse(reg.isFinishing());

        type(reg, R.id.ed_checkcode, code);
        reg.findViewById(R.id.btn_register).performClick();
        waitFor(reg::isFinishing);
        // A successful registration also finishes the login screen that opened it and leaves the
        // new user logged in.
        assertTrue(login.isFinishing());
        UserInfo info = UserInfo.getInstance(reg);
        assertTrue(info.isUser());
        assertEquals("newbie", info.getUser().getUserName());
        // The new server row must carry the phone the code was sent to and the same userId the app
        // stored.
        JsonObject row = server.find("users", "userName", "newbie");
        assertEquals("13911112222", row.get("mobile").getAsString());
        assertEquals(row.get("userId").getAsString(), info.getUserId());
    }

    @Test
    public void forgottenPasswordWithSmsCode() {
        LoginActivity login = loginFromMine();
        ForgetActivity forget = tap(login, R.id.forget_pwd, ForgetActivity.class);
        String code = smsCode(forget, "13800000000");
        type(forget, R.id.user_name, "test");
        type(forget, R.id.password1, "newpass1");
        type(forget, R.id.ed_checkcode, code);
        expectToast(forget, R.id.btn_register, "修改成功");
        assertTrue(forget.isFinishing());
        // The users row holds the password as typed, so the change is checked by direct
        // comparison; user 1 is the account named test.
        assertEquals("newpass1", server.find("users", "userId", "1").get("password").getAsString());
    }

    @Test
    public void emptyFieldsShowTheirToasts() {
        LoginActivity login = loginFromMine();
        // Each click is made with one more field filled, so the toasts trace the validation order:
        // login asks for the phone, then the code.
        expectToast(login, R.id.btn_login, str(R.string.hind_phone));
        type(login, R.id.ed_phone, "test");
        expectToast(login, R.id.btn_login, str(R.string.hint_checkcode));

        RegisterAactivity reg = open(RegisterAactivity.class, new Intent());
        // Tapping the send-code link with no phone shows the phone prompt.
        expectToast(reg, R.id.tv_code, str(R.string.input_phone));
        expectToast(reg, R.id.btn_register, str(R.string.input_username));
        type(reg, R.id.user_name, "newbie");
        expectToast(reg, R.id.btn_register, str(R.string.input_pwd));
        type(reg, R.id.password, "abc");
        // abc is too short and gets the length toast; abc123 then passes that check.
        expectToast(reg, R.id.btn_register, str(R.string.hint_password_long));
        type(reg, R.id.password, "abc123");
        expectToast(reg, R.id.btn_register, str(R.string.input_pwd1));
        type(reg, R.id.password1, "abc124");
        // abc124 in the confirm field differs from abc123, giving the mismatch toast.
        expectToast(reg, R.id.btn_register, str(R.string.input_pwd2));
        type(reg, R.id.password1, "abc123");
        expectToast(reg, R.id.btn_register, str(R.string.input_phone));
        type(reg, R.id.ed_phone, "13911112222");
        expectToast(reg, R.id.btn_register, str(R.string.input_code));

        ForgetActivity forget = open(ForgetActivity.class, new Intent());
        type(forget, R.id.user_name, "test");
        expectToast(forget, R.id.btn_register, str(R.string.input_pwd));
        type(forget, R.id.password1, "newpass1");
        expectToast(forget, R.id.btn_register, str(R.string.input_phone));
        type(forget, R.id.ed_phone, "13800000000");
        expectToast(forget, R.id.btn_register, str(R.string.input_code));
        // None of the checks above got as far as sending a code, so the smsCodes table is still
        // empty.
        assertTrue(server.table("smsCodes").isEmpty());
    }
}
