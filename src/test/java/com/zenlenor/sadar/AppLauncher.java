/*
 * Finds the launcher activity by querying the package for ACTION_MAIN with CATEGORY_LAUNCHER and
 * starts it under Robolectric. It then polls the main looper until that activity starts another,
 * failing on a showing alert or after 60 seconds. The recorded intent is used to build the next
 * activity. Its visible texts are printed by a depth-first walk, and its window is drawn into a
 * bitmap.
 */
package com.zenlenor.sadar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as its host does, not part of the test set: the manifest's launcher activity,
 * which downloads the catalogue from -Dcatalog.url, then the activity it opens. It prints the texts
 * on screen and saves target/main-screen.png. See the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; with no launcher activity declared, get(0) throws.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().visible().get();
        System.out.println("Started " + launcher.activityInfo.name + ", catalogue at " + System.getProperty("catalog.url"));

        Intent next = null;
        long end = System.currentTimeMillis() + 60000;
        while (next == null) {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            // A showing alert ends the run with its message instead of waiting out the timeout.
            if (alert != null && alert.isShowing())
                fail("The app shows: " + shadowOf(alert).getMessage());
            if (System.currentTimeMillis() > end)
                fail("Nothing opened after the splash");
            // Advances the main looper by 10 ms and runs what is due, so results posted from
            // worker threads get delivered; the sleep gives those threads real time to progress.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            next = shadowOf(splash).getNextStartedActivity();
        }

        // Robolectric only records the started intent and does not launch it, so the activity is
        // built here from the intent's class name, with its extras.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View screen = main.getWindow().getDecorView();
        System.out.println("On screen (" + main.getClass().getSimpleName() + "):");
        printTexts(screen);

        // Uses the laid-out size of the decor view; the NATIVE graphics mode makes the draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    private static void printTexts(View view) {
        // Hidden or gone views are skipped together with their whole subtrees, and empty texts are
        // skipped too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
