/*
 * Launches the app from SplashScreenActivity and follows up to ten screen hops, each after two
 * seconds of main-looper time. It then prints the texts of whichever screen remains and of any
 * dialog showing over it, and draws both into a PNG. When cw.server.url is unset, a BackendServer
 * is started on port 0 for the run, the property is pointed at it, and the server is stopped at
 * the end.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backendstub.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: P2PApplication and the launcher SplashScreenActivity under Robolectric, against the backend
 * stand-in (the one at -Dcw.server.url, else one started here). It follows the screens the app opens, prints the
 * showing activity and its visible texts, and saves a PNG of that screen as target/start/screen.png.
 * Not part of the test run: `mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        BackendServer server = null;
        if (System.getProperty("cw.server.url") == null) {
            server = BackendServer.start(0);
            System.setProperty("cw.server.url", server.url());
        }
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Each hop builds the activity from the next intent started in the application; the loop
        // ends when two idle seconds start nothing, or after ten hops.
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (next == null) break;
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Showing: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is still showing.
        View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogRoot != null) {
            System.out.println("Dialog:");
            printTexts(dialogRoot);
        }
        // Width and height are at least 1, because createBitmap rejects zero for a window that was
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialogRoot != null) {
            // The screen is dimmed with translucent black, and the dialog window is centred over
            // it, since it is drawn separately from the activity's decor view.
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        File out = new File("target/start/screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screen saved: " + out.getAbsolutePath());
        if (server != null) server.stop();
    }

    private static void printTexts(View v) {
        // Invisible views are skipped together with all of their children, and empty texts are not
        // printed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
