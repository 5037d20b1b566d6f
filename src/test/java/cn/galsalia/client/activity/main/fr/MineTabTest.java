/*
 * Exercises the mine tab and the screens behind it: profile with avatar upload from album or
 * camera, settings with about page, service call, update check and logout, password change, and
 * feedback. The main field holds the MainActivity opened by mineTab, which can first log the
 * server's user 1 in through UserInfo with remembering on. tap follows a click to the started
 * screen and builds it; expectToast runs any action and checks the toast it produces. Results are
 * checked in app state (UserInfo, SpUtil, the push alias) and in the stub server's tables.
 */
package cn.galsalia.client.activity.main.fr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.galsalia.client.AppTest;
import cn.galsalia.client.R;
import cn.galsalia.client.activity.login.AlertPwdActivity;
import cn.galsalia.client.activity.login.LoginActivity;
import cn.galsalia.client.activity.login.bean.BeUser;
import cn.galsalia.client.activity.main.MainActivity;
import cn.galsalia.client.activity.person.UserInfoActivity;
import cn.galsalia.client.activity.setting.OpinionActivity;
import cn.galsalia.client.activity.setting.SettingActivity;
import cn.galsalia.client.activity.setting.WebActivity;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.util.SpUtil;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valbevik.framework.widgets.dialog.PhotoDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The mine tab, profile and avatar, settings, password change and feedback. */
public class MineTabTest extends AppTest {

    /**
     * Assigned by mineTab and read by badge, so mineTab must run first in each test.
     */
    private MainActivity main;

    private static <T extends Activity> T tap(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Fails unless the click started cls, then builds that screen from the started intent so
        // its extras arrive.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Takes a Runnable so the trigger can be a click, a menu item or a delivered activity result.
     */
    private static void expectToast(Runnable action, String text) {
        ShadowToast.reset();
        action.run();
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs the seed user in (remembered) and opens the mine tab. */
    private void mineTab(boolean login) {
        if (login) {
            // Converts user 1's server row to BeUser with Gson and logs it in with remembering on
            // before MainActivity is built, so the tab opens already logged in.
            BeUser user = new Gson().fromJson(server.find("users", "userId", "1"), BeUser.class);
            UserInfo.getInstance(RuntimeEnvironment.getApplication()).loginUser(user, true);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.tab_group)).check(R.id.rediobtn_mine);
    }

    private String badge(int id) {
        ViewGroup box = (ViewGroup) main.findViewById(id).getParent();
        // Each count badge is the second child of the shortcut's parent layout.
        return ((TextView) box.getChildAt(1)).getText().toString();
    }

    @Test
    public void mineTabShowsUserAndOrderCounts() {
        JsonObject extra = new JsonObject();
        // Adds an order for user 1 with status 6 so the to-pay count is not zero.
        extra.addProperty("id", "9001");
        extra.addProperty("userId", "1");
        extra.addProperty("orderStatus", 6);
        server.table("orders").add(extra);
        int[] counts = new int[7];
        // Counts user 1's orders by status, skipping rows that have any delFlag; the array is
        // indexed by status, so statuses must lie in 0 to 6.
        server.table("orders").forEach(e -> {
            JsonObject o = e.getAsJsonObject();
            if ("1".equals(o.get("userId").getAsString()) && !o.has("delFlag")) {
                counts[o.get("orderStatus").getAsInt()]++;
            }
        });
        mineTab(true);
        assertEquals("test", ((TextView) main.findViewById(R.id.textView)).getText().toString());
        // The badges are read only once the pay and send shortcuts no longer share a parent.
        waitFor(() -> main.findViewById(R.id.stay_pay).getParent() != main.findViewById(R.id.stay_send).getParent());
        // Status 6 feeds to-pay, 1 to-send, 2 to-receive and 3 to-comment.
        assertEquals(String.valueOf(counts[6]), badge(R.id.stay_pay));
        assertEquals(String.valueOf(counts[1]), badge(R.id.stay_send));
        assertEquals(String.valueOf(counts[2]), badge(R.id.stay_receive));
        assertEquals(String.valueOf(counts[3]), badge(R.id.stay_comment));
    }

    @Test
    public void loggedOutMineTabSendsShortcutsToLogin() {
        mineTab(false);
        assertEquals("未登录", ((TextView) main.findViewById(R.id.textView)).getText().toString());
        // Each shortcut, with no user, must start LoginActivity; the intent queue is read once per
        // click, so each pass checks its own intent.
        for (int id : new int[]{R.id.stay_pay, R.id.order_all, R.id._mine_sc, R.id._mine_shdz}) {
            main.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void profileShowsUserAndUploadsAvatar() throws Exception {
        mineTab(true);
        UserInfoActivity info = tap(main, R.id.person, UserInfoActivity.class);
        assertEquals("test", ((TextView) info.findViewById(R.id.user_name)).getText().toString());
        assertEquals("13800000000", ((TextView) info.findViewById(R.id.mine_phone)).getText().toString());

        info.findViewById(R.id.ico_person).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_photo).performClick();
        // The album button starts a pick for result; the result is delivered by hand below.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File picture = new File(info.getCacheDir(), "album.jpg");
        // Writes an 8 x 8 JPEG into the cache directory and returns its file Uri as the picked
        // image.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        expectToast(() -> shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture))), "修改成功");
        // The server row's img must be a URL under the server's files path, and both UserInfo and
        // SpUtil must hold that same URL.
        String img = server.find("users", "userId", "1").get("img").getAsString();
        assertTrue(img, img.startsWith(server.root() + "/files/"));
        assertEquals(img, UserInfo.getInstance(info).getUser().getAvator());
        assertEquals(img, new SpUtil(info).getUser().getImg());
    }

    @Test
    public void cameraShotIsUploadedAsAvatar() throws Exception {
        mineTab(true);
        UserInfoActivity info = tap(main, R.id.person, UserInfoActivity.class);
        // The camera permission is granted first so the camera button starts the capture intent.
        shadowOf(info.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        info.findViewById(R.id.ico_person).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content Uri; the picture is written to the file under the cache
        // directory's photo folder named by the Uri's last path segment.
        assertEquals("content", out.getScheme());
        // The camera writes the picture where the granted Uri points.
        try (OutputStream o = new FileOutputStream(new File(info.getCacheDir(), "photo/" + out.getLastPathSegment()))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The result carries no data intent, so the avatar has to come from the output location.
        expectToast(() -> shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, null), "修改成功");
        assertTrue(server.find("users", "userId", "1").get("img").getAsString().startsWith(server.root() + "/files/"));
    }

    @Test
    public void settingsAboutCallUpdateAndLogOut() {
        mineTab(true);
        SettingActivity set = tap(main, R.id._mine_setting, SettingActivity.class);
        TextView tel = (TextView) set.findViewById(R.id.set_service).findViewById(R.id.base_rightText);
        // The service number is loaded from the server into the row's right-hand text.
        waitFor(() -> "400-800-8888".equals(tel.getText().toString()));

        WebActivity web = tap(set, R.id.set_about, WebActivity.class);
        // The about page loads the server's about.html into the WebView and takes its title from
        // the toolbar.
        assertEquals(server.root() + "/about.html", shadowOf((WebView) web.findViewById(R.id.wb)).getLastLoadedUrl());
        assertEquals("关于我们", web.getToolBar().getTitle().toString());

        set.findViewById(R.id.set_service).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fx_dialog_right).performClick();
        // Confirming the call dialog starts an intent whose data is a tel: Uri of the loaded
        // number.
        assertEquals(Uri.parse("tel:400-800-8888"), shadowOf(set).getNextStartedActivity().getData());

        expectToast(() -> set.findViewById(R.id.set_updata).performClick(),
                set.getString(R.string.toast_new_version));

        assertEquals(View.VISIBLE, set.findViewById(R.id.btn_exitapp).getVisibility());
        set.findViewById(R.id.btn_exitapp).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fx_dialog_right).performClick();
        assertTrue(set.isFinishing());
        // Logout clears UserInfo, sets the push alias to null and leaves the saved user with an
        // empty id.
        assertFalse(UserInfo.getInstance(set).isUser());
        assertNull(JPushInterface.getAlias());
        assertEquals("", new SpUtil(set).getUser().getUserId());
    }

    @Test
    public void changePasswordLogsOut() {
        mineTab(true);
        SettingActivity set = tap(main, R.id._mine_setting, SettingActivity.class);
        AlertPwdActivity alert = tap(set, R.id.alert_pwd, AlertPwdActivity.class);
        // An empty form gets the old-password prompt first.
        expectToast(() -> alert.findViewById(R.id.btn_register).performClick(), set.getString(R.string.toast_old));
        ((EditText) alert.findViewById(R.id.old_pwd)).setText("000000");
        ((EditText) alert.findViewById(R.id.new_pwd)).setText("abcdef");
        ((EditText) alert.findViewById(R.id.new_pwd1)).setText("abcdef");
        // A wrong old password, 000000, gets the server's error and the user stays logged in.
        expectToast(() -> alert.findViewById(R.id.btn_register).performClick(), "原密码错误");
        assertTrue(UserInfo.getInstance(alert).isUser());

        ((EditText) alert.findViewById(R.id.old_pwd)).setText("123456");
        // With the right old password the change succeeds, the screen finishes and the user is
        // logged out.
        expectToast(() -> alert.findViewById(R.id.btn_register).performClick(), "密码修改成功！");
        assertTrue(alert.isFinishing());
        assertFalse(UserInfo.getInstance(alert).isUser());
        assertEquals("abcdef", server.find("users", "userId", "1").get("password").getAsString());
    }

    @Test
    public void feedbackIsSentToTheServer() {
        mineTab(true);
        SettingActivity set = tap(main, R.id._mine_setting, SettingActivity.class);
        OpinionActivity opinion = tap(set, R.id.set_opinion, OpinionActivity.class);
        // Sending with an empty box is refused with a prompt to enter content.
        expectToast(() -> shadowOf(opinion).clickMenuItem(R.id.sendContent), "请输入反馈内容");

        ((EditText) opinion.findViewById(R.id.et_opinion)).setText("希望增加夜间配送");
        // The counter shows characters typed out of 200; the message has 8 characters.
        assertEquals("8/200", ((TextView) opinion.findViewById(R.id.tv_opinion_num)).getText().toString());
        expectToast(() -> shadowOf(opinion).clickMenuItem(R.id.sendContent), "意见反馈成功！");
        assertTrue(opinion.isFinishing());
        // Row 0 is read, so the new feedback is expected to be the first suggestion stored.
        JsonObject row = server.table("suggestions").get(0).getAsJsonObject();
        assertEquals("1", row.get("addUserId").getAsString());
        assertEquals("希望增加夜间配送", row.get("content").getAsString());
    }

    @Test
    public void photoDialogWithoutAListenerJustCloses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Built directly with no listener set; the camera button must still close the dialog.
        PhotoDialog dialog = new PhotoDialog(host, com.valbevik.framework.R.style.transparentDialog);
        dialog.show();
        dialog.findViewById(com.valbevik.framework.R.id.btn_camera).performClick();
        assertFalse(dialog.isShowing());
    }
}
