/*
 * Plays a two-step pulse on a view: it scales to the given factor over half the duration, then
 * back to 1 over the other half, and then calls the callback with the view.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

// 点击时的小缩放动画: 放大到 scale 再还原, 结束后回调
public class LittleScaleAnimation {

    public interface LittleScaleInterface {
        void onAnimationEnd(View view);
    }

    public static void animate(final View view, long durationMs, float scale, final LittleScaleInterface callback) {
        // Integer halving drops an odd millisecond: 301 ms gives two steps of 150 ms.
        view.animate().scaleX(scale).scaleY(scale).setDuration(durationMs / 2).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().scaleX(1f).scaleY(1f).setDuration(durationMs / 2).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's animator keeps its listener for later animations, so it is
                        // cleared here so that it does not fire again on the view's next
                        // animation.
                        view.animate().setListener(null);
                        if (callback != null) {
                            callback.onAnimationEnd(view);
                        }
                    }
                });
            }
        });
    }
}
