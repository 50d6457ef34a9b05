// Stand-in for com.jaeger.library.StatusBarUtil (jaeger StatusBarUtil): colours the activity window's status bar.
package com.jaeger.library;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {
    /** Status bar in the colour darkened by statusBarAlpha (0..255), as the library does. */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        Window w = activity.getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        float a = 1 - statusBarAlpha / 255f;
        int r = (int) (((color >> 16) & 0xff) * a + 0.5), g = (int) (((color >> 8) & 0xff) * a + 0.5), b = (int) ((color & 0xff) * a + 0.5);
        w.setStatusBarColor(0xff000000 | r << 16 | g << 8 | b);
    }

    /** Dark status bar icons on a light bar. */
    public static void setLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** No fake (translucent) bar over the content: the window draws the status bar itself. */
    public static void hideFakeStatusBarView(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
