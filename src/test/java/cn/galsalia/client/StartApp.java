/*
 * Drives the app under Robolectric from its launch activity to the main screen and prints what
 * that screen shows. The start test builds FirstActivity, then calls follow to build each activity
 * the app started next. While that activity is a WelcomeActivity, the test clicks its visible
 * start button. It stops at the first other screen, which must be MainActivity. It then waits
 * until the screen's texts include the first product name in the stub server's products table, and
 * prints them. The texts helper gathers them from the view tree that all flattens.
 */
package cn.galsalia.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galsalia.client.activity.login.FirstActivity;
import cn.galsalia.client.activity.login.WelcomeActivity;
import cn.galsalia.client.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's start as a user meets it: FirstActivity against the stub shop server, through the
 * welcome pages to MainActivity, whose home tab fills from the server; prints what the screen shows.
 * README: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        System.out.println("Stub shop server: " + server.root());
        Robolectric.buildActivity(FirstActivity.class).setup();
        Activity screen = follow();
        while (screen instanceof WelcomeActivity) {
            // findViewById returns the first match in the tree, which may sit on a hidden page.
            // The loop swaps in a visible match, and the last visible one wins. If none is
            // visible, this first match is clicked.
            View start = screen.findViewById(R.id.welcome_start);
            for (View v : all(screen.getWindow().getDecorView())) {
                if (v.getId() == R.id.welcome_start && v.getVisibility() == View.VISIBLE) {
                    start = v;
                }
            }
            start.performClick();
            screen = follow();
        }
        assertTrue(screen instanceof MainActivity);
        // The expected text comes from the stub's products table rather than a literal, so it
        // follows whatever row 0 holds.
        String product = server.db.get("products").get(0).getAsJsonObject().get("name").getAsString();
        // screen is reassigned in the loop above, so the lambda and loop below capture this
        // effectively final copy instead.
        Activity main = screen;
        waitFor(() -> texts(main).contains(product));
        System.out.println("Screen: " + main.getClass().getSimpleName());
        for (String text : texts(main)) {
            System.out.println("  " + text);
        }
    }

    /** Builds the next activity that the app started. */
    private Activity follow() {
        // The one-element array lets the lambda store the intent it polls, since a lambda can
        // capture only effectively final locals. getNextStartedActivity removes the intent it
        // returns, so this is the only copy kept.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            // The target class is resolved from the intent's component by reflection, so any
            // activity the app starts is built with the intent that started it. A name that is not
            // a class fails the test as an AssertionError.
            Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View v : all(activity.getWindow().getDecorView())) {
            // isShown also requires every ancestor to be visible, so texts on hidden pages or tabs
            // are left out. Empty texts are skipped.
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Depth first, parent before its children, with the root itself included.
     */
    private static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(all(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }
}
