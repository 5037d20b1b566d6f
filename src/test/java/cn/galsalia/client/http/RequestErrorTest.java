package cn.galsalia.client.http;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.galsalia.client.AppTest;
import cn.galsalia.client.R;
import cn.galsalia.client.activity.login.LoginActivity;
import cn.galsalia.client.activity.main.MainActivity;

/** How RequestUtill's callers report a failed call: a network error, or a flag other than 1. */
public class RequestErrorTest extends AppTest {

    @Test
    public void serverDownShowsErrorCodeMessage() {
        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoginShowsServerMessage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ed_phone)).setText("test");
        ((EditText) activity.findViewById(R.id.ed_checkcode)).setText("wrongpw");
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
