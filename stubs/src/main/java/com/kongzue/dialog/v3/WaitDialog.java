// Stand-in for kongzue DialogV3's WaitDialog: a spinner + text that stays until dismissed or replaced by a tip.
package com.kongzue.dialog.v3;

import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class WaitDialog extends TipDialog {
    private WaitDialog(AppCompatActivity context) {
        super(context);
        cancelable = false;
    }

    public static TipDialog show(AppCompatActivity context, String message) {
        WaitDialog d = new WaitDialog(context);
        d.build(message, new ProgressBar(context));
        return d;
    }
}
