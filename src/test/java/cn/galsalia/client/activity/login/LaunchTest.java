/*
 * Checks the launch path from FirstActivity against the stub server's version table. On first
 * launch it goes on to the welcome pages and then MainActivity. When a welcome count and a user
 * are saved, it goes straight to MainActivity with that user restored. A higher versionCode on the
 * server brings up an FxDialog: accepting downloads the package file and starts the installer, and
 * declining lets the launch go on. next waits for and takes the app's next started intent, and
 * updateDialog waits for the dialog.
 */
package cn.galsalia.client.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.galsalia.client.AppTest;
import cn.galsalia.client.R;
import cn.galsalia.client.activity.FxApplication;
import cn.galsalia.client.activity.login.bean.BeUser;
import cn.galsalia.client.activity.main.MainActivity;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.util.SpUtil;

import com.google.gson.JsonObject;
import com.valbevik.framework.widgets.dialog.FxDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Launch through FirstActivity, the welcome pages, the saved login and the update check. */
public class LaunchTest extends AppTest {

    /**
     * Started activities are recorded on this application's shadow, which next reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Waits for the next activity the app starts. */
    private Intent next() {
        Intent[] started = new Intent[1];
        // The array holds the polled intent for the lambda. getNextStartedActivity removes what it
        // returns, so every call consumes one intent.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private Intent next(Class<?> cls) {
        Intent intent = next();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private FxDialog updateDialog() {
        // Waits until the latest dialog is an FxDialog, so an earlier dialog of another type does
        // not satisfy it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FxDialog);
        return (FxDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstLaunchShowsWelcomePagesThenMain() {
        // The server is on the app's own version, so the launch goes straight on.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Intent welcome = next(WelcomeActivity.class);
        assertTrue(first.isFinishing());
        // After the first launch the welcome count is 1, the value laterLaunchRestoresSavedLogin
        // sets to skip the pages.
        assertEquals(1, new SpUtil(app).getWelcomeNum());

        WelcomeActivity pages = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        ViewPager pager = pages.findViewById(R.id.welcome_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps without animation to the last of three pages. Among the pages the pager has
        // created, the loop keeps the welcome_start button that is visible.
        pager.setCurrentItem(2, false);
        View start = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.welcome_start);
            if (button.getVisibility() == View.VISIBLE) {
                start = button;
            }
        }
        start.performClick();
        next(MainActivity.class);
        assertTrue(pages.isFinishing());
    }

    @Test
    public void laterLaunchRestoresSavedLogin() {
        SpUtil sp = new SpUtil(app);
        // A welcome count of 1 plus a saved user makes FirstActivity go straight to MainActivity
        // and fill UserInfo from the saved user.
        sp.setWelcomeNum(1);
        BeUser user = new BeUser();
        user.setUserId("1");
        user.setCompanyId("1");
        user.setUserName("test");
        sp.setUser(user);

        Robolectric.buildActivity(FirstActivity.class).setup();
        next(MainActivity.class);
        assertTrue(UserInfo.getInstance(app).isUser());
        assertEquals("1", UserInfo.getInstance(app).getUserId());
    }

    @Test
    public void newerVersionOffersDialogAndDownloadsForInstaller() throws Exception {
        JsonObject row = server.db.get("version").get(0).getAsJsonObject();
        // A versionCode of 2 on the server brings up the update dialog, and the versionName is
        // shown in its title.
        row.addProperty("versionCode", 2);
        row.addProperty("versionName", "1.1");

        Robolectric.buildActivity(FirstActivity.class).setup();
        Dialog dialog = updateDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.fx_dialog_title)).getText().toString().contains("1.1"));
        // The right-hand button accepts the update.
        dialog.findViewById(R.id.fx_dialog_right).performClick();

        // Once the file is handed to the installer the update step has ended and the launch goes on
        // (started activities pop newest first).
        next(WelcomeActivity.class);
        // The installer intent is ACTION_VIEW with the Android package MIME type. The downloaded
        // file in the app's directory holds exactly the stub's content.
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(FxApplication.getInstance().getDirPath(), "galsalia.apk");
        assertEquals("placeholder app file", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void declinedUpdateLetsLaunchGoOn() {
        server.db.get("version").get(0).getAsJsonObject().addProperty("versionCode", 2);
        Robolectric.buildActivity(FirstActivity.class).setup();
        // The left-hand button declines, and the launch still reaches the welcome pages.
        updateDialog().findViewById(R.id.fx_dialog_left).performClick();
        next(WelcomeActivity.class);
    }
}
