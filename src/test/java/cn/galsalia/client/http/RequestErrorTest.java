/*
 * With the shop server stopped, launching MainActivity must show the network-failure toast. The
 * test waits for any toast, then checks its text.
 */
package cn.galsalia.client.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.galsalia.client.AppTest;
import cn.galsalia.client.activity.main.MainActivity;

/** How RequestUtill's callers report a failed call (a flag other than 1: LoginRegisterTest). */
public class RequestErrorTest extends AppTest {

    @Test
    public void serverDownShowsErrorCodeMessage() {
        // The server is stopped before the activity is built, so MainActivity's first request
        // fails.
        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
