/*
 * Forces the activity window to full brightness and later restores it. onStartWindow saves the
 * window's previous brightness override in this instance, and onStopWindow writes it back, so the
 * two calls must be paired on the same instance. Before any start, the saved value is
 * BRIGHTNESS_OVERRIDE_NONE.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.app.Activity;
import android.view.WindowManager;

// 显示二维码时把窗口亮度调到最亮, 离开时还原
public class QrBrightnessControl {
    private float savedBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

    public void onStartWindow(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        savedBrightness = lp.screenBrightness;
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        activity.getWindow().setAttributes(lp);
    }

    public void onStopWindow(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = savedBrightness;
        activity.getWindow().setAttributes(lp);
    }
}
