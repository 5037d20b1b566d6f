/*
 * Checks that switching the main screen's bottom tabs swaps the visible fragment and reconfigures
 * the shared toolbar: search box, title, navigation icon and menu items. The main field holds the
 * activity each test builds and is read by the helpers. shown finds the one added, unhidden
 * fragment; tab clicks a tab and drains the main looper; titleWidth forces a layout so view widths
 * become real. A second test drives Back through the exit dialog, first cancelling and then
 * confirming.
 */
package cn.galsalia.client.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import cn.galsalia.client.AppTest;
import cn.galsalia.client.R;
import cn.galsalia.client.activity.main.fr.FrCart;
import cn.galsalia.client.activity.main.fr.FrIndex;
import cn.galsalia.client.activity.main.fr.FrMine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main tabs switch fragment and title bar; Back asks before leaving. */
public class MainTabsTest extends AppTest {

    /**
     * Set at the start of each test, before any helper reads it.
     */
    private MainActivity main;

    private Fragment shown() {
        Fragment visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Fragments that are null, not added or hidden are skipped; a second visible one fails
            // the assertion, so every call also checks that the other tabs are hidden.
            if (f != null && f.isAdded() && !f.isHidden()) {
                assertNull("one tab shown", visible);
                visible = f;
            }
        }
        return visible;
    }

    private void tab(int id) {
        main.findViewById(id).performClick();
        // Idling runs the work posted by the click, such as fragment transactions, so the checks
        // see the new tab.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the window out on a 720 x 1280 screen and gives the bar's drawn title width. */
    private int titleWidth(Toolbar bar) {
        View decor = main.getWindow().getDecorView();
        // Measuring and laying out the decor view at a fixed 720 x 1280 gives views real widths
        // before they are read.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            // The title view is found as the TextView child whose text equals the toolbar's title;
            // 0 is returned when no child matches.
            if (child instanceof TextView && bar.getTitle().equals(((TextView) child).getText())) {
                return child.getWidth();
            }
        }
        return 0;
    }

    @Test
    public void tabsSwitchFragmentAndTitleBar() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = main.getToolBar();
        View search = main.findViewById(R.id.inputSearchText);
        assertTrue(shown() instanceof FrIndex);
        assertEquals(View.VISIBLE, search.getVisibility());
        assertSame("the search box stands in the title bar", bar, search.getParent().getParent());
        assertTrue(TextUtils.isEmpty(bar.getTitle()));
        // Called only for its layout side effect, so the search box width can be read.
        titleWidth(bar);
        assertTrue("the search box has room", search.getWidth() > 0);
        assertNotNull(bar.getNavigationIcon());
        assertTrue(bar.getMenu().findItem(R.id.message).isVisible());
        assertFalse(bar.getMenu().findItem(R.id.edit).isVisible());
        // a menu prepared again keeps its one set of items
        int items = bar.getMenu().size();
        // Preparing the menu again must not add a second set of items.
        main.onPrepareOptionsMenu(bar.getMenu());
        assertEquals(items, bar.getMenu().size());

        tab(R.id.rediobtn_cart);
        assertTrue(shown() instanceof FrCart);
        assertEquals("购物车", bar.getTitle().toString());
        assertTrue("the cart title is drawn", titleWidth(bar) > 0);
        assertEquals(View.GONE, search.getVisibility());
        // The cart tab drops the navigation icon and shows the edit item instead.
        assertNull(bar.getNavigationIcon());
        assertTrue(bar.getMenu().findItem(R.id.edit).isVisible());

        tab(R.id.rediobtn_mine);
        assertTrue(shown() instanceof FrMine);
        assertEquals("我的", bar.getTitle().toString());
        assertTrue("the mine title is drawn", titleWidth(bar) > 0);
        main.onOptionsItemSelected(bar.getMenu().findItem(R.id.message));
        // The message item works from the mine tab too and toasts the toast_msg text.
        assertEquals(main.getString(R.string.toast_msg), ShadowToast.getTextOfLatestToast());

        tab(R.id.rediobtn_index);
        assertTrue(shown() instanceof FrIndex);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Coming back from a titled tab must clear the title so the search box gets its room.
        assertTrue("no stale title: " + bar.getTitle(), TextUtils.isEmpty(bar.getTitle()));
        titleWidth(bar);
        assertTrue("the search box has room again", search.getWidth() > 0);

        // Going from cart to category checks the same clearing when the target is not the index
        // tab.
        tab(R.id.rediobtn_cart);
        tab(R.id.rediobtn_category);
        assertEquals(View.VISIBLE, search.getVisibility());
        assertTrue("no stale title: " + bar.getTitle(), TextUtils.isEmpty(bar.getTitle()));
    }

    @Test
    public void backAsksAndConfirmingLeaves() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onKeyDown returns true for Back, consuming the key and showing the exit dialog instead
        // of finishing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dia_exit_app),
                ((TextView) ask.findViewById(R.id.fx_dialog_title)).getText().toString());
        // The left button only closes the dialog; the right one, used below, finishes the
        // activity.
        ask.findViewById(R.id.fx_dialog_left).performClick();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.fx_dialog_right).performClick();
        assertTrue(main.isFinishing());
    }
}
