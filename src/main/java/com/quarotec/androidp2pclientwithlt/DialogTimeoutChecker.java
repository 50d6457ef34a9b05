/*
 * Schedules a one-shot timeout on the main looper. start posts a delayed task that passes the
 * stored dialog object to the listener, and stop cancels it. Calling start again restarts the
 * countdown.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// 等待超时检查: start 后到时间仍未 stop 则回调一次
public class DialogTimeoutChecker {

    public interface OnTimeOutListener {
        void onTimeOut(Object yourDialog);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object dialog;
    private final OnTimeOutListener listener;
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // A null listener turns the timeout into a no-op.
            if (listener != null) {
                listener.onTimeOut(dialog);
            }
        }
    };

    private DialogTimeoutChecker(Object dialog, OnTimeOutListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    public static DialogTimeoutChecker createChecker(Context ctx, Object yourDialog, OnTimeOutListener listener) {
        return new DialogTimeoutChecker(yourDialog, listener);
    }

    public void start(int timeoutMs) {
        // Removing the task first keeps at most one pending, so start(5000) followed by
        // start(8000) fires once, 8 s after the second call.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, timeoutMs);
    }

    public void stop() {
        handler.removeCallbacks(timeoutTask);
    }
}
