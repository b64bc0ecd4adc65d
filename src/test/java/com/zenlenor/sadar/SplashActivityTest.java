/*
 * Robolectric tests of the splash screen's catalogue download and update check, with the app's
 * preferences and database checked after launches. A test launches SplashActivity, takes the
 * activity it starts next, and answers its alerts. To make each step fail, the tests cut the
 * network, stop and restart the catalogue server, or point the server at other folders. Serving
 * the empty temporary folder makes each authorized catalogue request answer 404, because a missing
 * file gives 404 and a folder without files has no last-change date.
 */
package com.zenlenor.sadar;

import static com.zenlenor.sadar.CatalogTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.zenlenor.lip.entities.Line;
import com.zenlenor.lip.managers.ConnectionsDBCorven;
import com.zenlenor.lip.managers.DBAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule public TemporaryFolder emptyCatalog = new TemporaryFolder();
    private Context context;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        CatalogTestSupport.setUp();
        context = RuntimeEnvironment.getApplication();
        // The preferences file the assertions read; the app_first_time and last_update_date keys
        // show what a launch stored.
        preferences = context.getSharedPreferences("shared_preferences_corven", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws Exception {
        // A null stub means the test left the server stopped. Restarting it here keeps a test that
        // fails between stubDown and stubUp from leaving the server down.
        if (stub == null) stubUp();
    }

    @Test
    public void firstLaunchDownloadsTheCatalogueAndOpensMain() throws Exception {
        SplashActivity splash = launch().get();
        Intent next = nextActivity(splash);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A successful first download clears the first-time flag and stores a positive last update
        // date.
        assertFalse(preferences.getBoolean("app_first_time", true));
        assertTrue(preferences.getLong("last_update_date", 0) > 0);
        ConnectionsDBCorven db = ConnectionsDBCorven.getInstace(context);
        assertEquals(4, db.getBrands().size());
        assertEquals(3, db.getModels(1L).size());
        // Products come in pages: 20 on page 0 and the remaining 10 on page 1.
        assertEquals(20, db.getProducts("", 0).size());
        assertEquals(10, db.getProducts("", 1).size());
        assertEquals(3, db.getProductDetails("AM-1001").size());
        List<Line> lines = db.getLines(11L);   // through Application and ApplicationModel
        assertEquals(3, lines.size());

        // Reads the Brand table with raw SQL, so the check covers the stored row itself rather
        // than what ConnectionsDBCorven maps it to.
        DBAdapter adapter = DBAdapter.getDBAdapterInstance(context, "DBCorven.sqlite");
        adapter.openDataBase();
        Cursor brand = adapter.selectRecordsFromDB("SELECT description FROM Brand WHERE id = ?", new String[]{"3"});
        assertTrue(brand.moveToFirst());
        assertEquals("NISSAN", brand.getString(0));
        brand.close();
        adapter.close();
    }

    /** The second launch with data: a newer server date downloads again, an older one goes straight on. */
    @Test
    public void laterLaunchChecksForUpdates() throws Exception {
        nextActivity(launch().get());

        // A stored date one day (86,400,000 ms) ahead of now is newer than the file times the
        // server reports. So no update runs, and the loading bar stays hidden.
        preferences.edit().putLong("last_update_date", System.currentTimeMillis() + 86400000L).commit();
        SplashActivity current = launch().get();
        assertEquals(MainActivity.class.getName(), nextActivity(current).getComponent().getClassName());
        assertEquals(View.INVISIBLE, current.findViewById(R.id.loadingBar).getVisibility());

        // A stored date of 1 ms is older than the server's date, so this launch updates and shows
        // Actualizando... before it moves on.
        preferences.edit().putLong("last_update_date", 1).commit();
        SplashActivity outdated = launch().get();
        waitFor("the update", () -> ((TextView) outdated.findViewById(R.id.tvInitializing)).getText().toString().equals("Actualizando..."));
        assertEquals(MainActivity.class.getName(), nextActivity(outdated).getComponent().getClassName());
        assertTrue(preferences.getLong("last_update_date", 0) > 1);
        // There are still 4 brands after the second download, so the update does not add the
        // brands a second time.
        assertEquals(4, ConnectionsDBCorven.getInstace(context).getBrands().size());
    }

    /** No connection, a stopped server or a server error on the update check: continue with the old data. */
    @Test
    public void failedUpdateCheckOffersTheOldData() throws Exception {
        nextActivity(launch().get());
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the update check can't run.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        acceptOldData();
        shadowOf(connectivity).setActiveNetworkInfo(network);

        stubDown();
        acceptOldData();
        stubUp();

        stub.setCatalog(emptyCatalog.getRoot());   // 404 for the date
        acceptOldData();
        // After all three failed checks the old data is still in place.
        assertEquals(4, ConnectionsDBCorven.getInstace(context).getBrands().size());
    }

    /** An update that fails after the old data was emptied: the retry alert, and Accept completes it. */
    @Test
    public void failedUpdateDownloadRetries() throws Exception {
        nextActivity(launch().get());
        preferences.edit().putLong("last_update_date", 1).commit();
        // Copied files get the current time as their last-modified date, which is newer than the
        // stored 1, so this launch starts an update. Without articulos.jsonl, the product download
        // then answers 404.
        for (String name : new String[]{"marca.json", "modelo.json", "linea.json"})   // no products
            Files.copy(new File(SAMPLE, name).toPath(), emptyCatalog.getRoot().toPath().resolve(name));
        stub.setCatalog(emptyCatalog.getRoot());

        SplashActivity splash = launch().get();
        AlertDialog alert = dialog("the server error alert");
        assertEquals(context.getString(R.string.server_error), message(alert));
        // Switches back to the full catalogue before Accept so that the retried download succeeds.
        stub.setCatalog(SAMPLE);
        click(alert, AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
        // Page 1 holding 10 products shows that the whole catalogue arrived after the retry.
        assertEquals(10, ConnectionsDBCorven.getInstace(context).getProducts("", 1).size());
    }

    /**
     * Launches once more, expects the continue-with-old-data alert and accepts it; Accept must
     * still lead to MainActivity.
     */
    private void acceptOldData() throws Exception {
        SplashActivity splash = launch().get();
        AlertDialog alert = dialog("the old data alert");
        assertEquals(context.getString(R.string.continue_with_old_data), message(alert));
        click(alert, AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
    }

    @Test
    public void firstLaunchWithoutInternetAsksAndCancelCloses() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = launch().get();

        AlertDialog alert = dialog("the no internet alert");
        assertEquals(context.getString(R.string.no_internet_connection), message(alert));
        click(alert, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        // The default true also passes if the flag was never written. Either way, nothing marks
        // the first launch as done.
        assertTrue(preferences.getBoolean("app_first_time", true));
    }

    /** A server error, then a stopped server: Accept retries the step that failed and the download goes on. */
    @Test
    public void firstLaunchServerErrorRetriesTheFailedStep() throws Exception {
        stub.setCatalog(emptyCatalog.getRoot());
        SplashActivity splash = launch().get();
        AlertDialog alert = dialog("the server error alert");
        assertEquals(context.getString(R.string.server_error), message(alert));

        stubDown();
        // Accept retries while the server is stopped; the retry fails again and brings the alert
        // back.
        click(alert, AlertDialog.BUTTON_POSITIVE);
        AlertDialog again = dialog("the alert again");
        stubUp();
        assertEquals(context.getString(R.string.server_error), message(again));
        // With the server running again, this retry goes on and the download completes.
        click(again, AlertDialog.BUTTON_POSITIVE);

        assertEquals(MainActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
        assertEquals(4, ConnectionsDBCorven.getInstace(context).getBrands().size());
    }
}
