// Stand-in for kongzue DialogV3's BaseDialog: an android.app.Dialog shown on the given AppCompatActivity.
package com.kongzue.dialog.util;

import android.app.Dialog;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseDialog {
    protected AppCompatActivity context;
    protected Dialog dialog;
    protected boolean cancelable = true;

    protected BaseDialog(AppCompatActivity context) {
        this.context = context;
    }

    /** Shows the dialog, unless the activity is already going away. */
    protected void showDialog(Dialog d) {
        dialog = d;
        dialog.setCancelable(cancelable);
        if (!context.isFinishing() && !context.isDestroyed()) dialog.show();
    }

    public void doDismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    protected int dp(int v) {
        return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    protected static void applyTextInfo(TextView tv, TextInfo info) {
        if (info != null && info.getFontSize() > 0) tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, info.getFontSize());
    }
}
