package cn.galsalia.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.function.BooleanSupplier;

import shopstub.ShopServer;

/**
 * Base of the app's tests: a fresh stub shop server on a free port for each test, the app pointed
 * at it through the "shop.host" setting, and the app's singletons cleared between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("shop.host", server.root());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        for (String name : new String[]{"cn.galsalia.client.constant.UserInfo",
                "cn.galsalia.client.constant.ShopCartInfo", "com.valbevik.framework.util.ActivityUtil"}) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // FileProvider keeps each authority's roots, which point into this test's own data dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Idles the main looper until the condition holds: OkHttp answers arrive from its own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Whether a refresh layout still shows its refresh or load-more spinner. */
    protected static boolean spinning(ViewGroup refresh) {
        for (int i = 0; i < refresh.getChildCount(); i++) {
            View child = refresh.getChildAt(i);
            if (child instanceof ProgressBar && child.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }
}
