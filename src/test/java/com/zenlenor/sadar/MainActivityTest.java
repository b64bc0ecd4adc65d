/*
 * Robolectric tests of the main screen's navigation, run against a catalogue that setUp downloads
 * and opens before each test. The tests drive tiles, drawer rows and back presses on the one
 * MainActivity. They read the fragment left in R.id.container through page(), which first runs
 * pending main-looper work so that fragment transactions are committed.
 */
package com.zenlenor.sadar;

import static com.zenlenor.sadar.CatalogTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenor.lip.fragments.CategoriesFragment;
import com.zenlenor.lip.fragments.HomeFragment;
import com.zenlenor.lip.fragments.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        CatalogTestSupport.setUp();
        activity = downloadAndOpenMain();
    }

    private Fragment page() {
        // Fragment transactions are posted to the main looper, so without idling it the container
        // could still hold the previous fragment.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void homeTilesOpenAboutSearchAndCategories() {
        assertTrue(page() instanceof HomeFragment);

        activity.findViewById(R.id.corvenAutopartesContainer).performClick();
        // The tile only starts AboutActivity. Robolectric records the intent instead of launching
        // it, so the test reads the class name from that intent.
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.containerSearch).performClick();
        assertTrue(page() instanceof SearchFragment);

        // Returns to the home page, index 0, the same index as the first menu row, so that the
        // category tile inside HomeFragment's own view can be clicked.
        activity.changePage(0);
        page().getView().findViewById(R.id.containerCategorySearch).performClick();
        assertTrue(page() instanceof CategoriesFragment);
    }

    @Test
    public void menuRowsSwitchPages() {
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        ListView menu = activity.findViewById(R.id.menuList);
        assertEquals(3, menu.getCount());

        // Opened without animation so the drawer is open at once. Row positions map 0 to home, 1
        // to categories and 2 to search.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(menu).performItemClick(1);
        assertTrue(page() instanceof CategoriesFragment);
        assertEquals("Categorías", activity.getTitle().toString());

        shadowOf(menu).performItemClick(2);
        assertTrue(page() instanceof SearchFragment);
        shadowOf(menu).performItemClick(0);
        assertTrue(page() instanceof HomeFragment);
    }

    @Test
    public void backOnHomeAsksBeforeClosing() throws Exception {
        activity.onBackPressed();
        AlertDialog alert = dialog("the exit alert");
        assertEquals(activity.getString(R.string.exit_app), message(alert));

        // Cancel, the negative button, only dismisses the alert and the activity keeps running.
        click(alert, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(!activity.isFinishing());

        activity.onBackPressed();
        click(dialog("the exit alert again"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutScreenTellsWhatTheAppIs() {
        activity.findViewById(R.id.corvenAutopartesContainer).performClick();
        // Built from the recorded intent so that AboutActivity starts the way the tile would have
        // started it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.about_text), text.getText().toString());
    }
}
