package com.zenlenor.sadar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.zenlenor.lip.managers.ConnectionsDBCorven;
import com.zenlenor.lip.managers.DBAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import catalog.CatalogApiStub;

/** Starts the catalogue API stub on loopback with the sample data and drives the app as a user would. */
class CatalogTestSupport {
    static final File SAMPLE = new File("stubs/sample");
    static CatalogApiStub stub;
    private static int port;

    /** A fresh app: the stub serving the sample, the settings pointed at it, no database open yet. */
    static void setUp() throws Exception {
        if (stub == null) {
            stub = new CatalogApiStub(0, SAMPLE);
            port = stub.port();
            System.setProperty("catalog.url", "http://127.0.0.1:" + port + "/");
        }
        stub.setCatalog(SAMPLE);
        // The database singletons outlive Robolectric's per-test app and its data folder.
        clearStatic(ConnectionsDBCorven.class, "INSTANCE");
        clearStatic(DBAdapter.class, "mDBConnection");
    }

    static void stubDown() {
        stub.stop();
        stub = null;
    }

    /** Brings the stub back on the port the app was pointed at. */
    static void stubUp() throws Exception {
        stub = new CatalogApiStub(port, SAMPLE);
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    static ActivityController<SplashActivity> launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** Waits until the activity starts the next one and returns its intent. */
    static Intent nextActivity(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor("the next activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static AlertDialog dialog(String what) throws InterruptedException {
        waitFor(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a dialog button and lets the dialog handle it. */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The first launch's download, then MainActivity as SplashActivity starts it. */
    static MainActivity downloadAndOpenMain() throws Exception {
        SplashActivity splash = launch().get();
        Intent main = nextActivity(splash);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The download, then MainActivity showing the given page. */
    static MainActivity downloadAndOpenPage(int page) throws Exception {
        MainActivity activity = downloadAndOpenMain();
        activity.changePage(page);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** On the search page: taps "tap to search", types the code and submits, as a user does. */
    static void searchCode(MainActivity activity, String code) {
        activity.findViewById(R.id.containerSearch).performClick();
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery(code, true);
        ShadowLooper.idleMainLooper();
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
