// Stand-in for kongzue DialogV3's MessageDialog: an android.app.AlertDialog with title, message, an optional
// custom view and OK/cancel buttons whose listeners return true to keep the dialog open.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class MessageDialog extends BaseDialog {
    private final FrameLayout customLayout;
    private OnDialogButtonClickListener onOk, onCancel;

    private MessageDialog(AppCompatActivity context) {
        super(context);
        customLayout = new FrameLayout(context);
    }

    /** cancelButton null: no cancel button. */
    public static MessageDialog show(AppCompatActivity context, String title, String message, String okButton, String cancelButton) {
        MessageDialog m = new MessageDialog(context);
        AlertDialog d = new AlertDialog.Builder(context, DialogSettings.theme == DialogSettings.THEME.DARK
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setTitle(title).setMessage(message).setView(m.customLayout)
                .setPositiveButton(okButton, null).setNegativeButton(cancelButton, null).create();
        m.showDialog(d);
        if (d.isShowing()) {
            m.button(d.getButton(DialogInterface.BUTTON_POSITIVE), true);
            m.button(d.getButton(DialogInterface.BUTTON_NEGATIVE), false);
            TextView msg = d.findViewById(android.R.id.message);
            if (msg != null) applyTextInfo(msg, DialogSettings.contentTextInfo);
        }
        return m;
    }

    private void button(Button b, boolean ok) {
        if (b == null) return;
        applyTextInfo(b, DialogSettings.buttonTextInfo);
        b.setOnClickListener(v -> {
            OnDialogButtonClickListener l = ok ? onOk : onCancel;
            if (l == null || !l.onClick(this, v)) doDismiss();
        });
    }

    /** Puts the view below the message. */
    public MessageDialog setCustomView(View view) {
        customLayout.removeAllViews();
        customLayout.addView(view);
        return this;
    }

    public MessageDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) dialog.setCancelable(cancelable);
        return this;
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        onOk = listener;
        return this;
    }

    public MessageDialog setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        onCancel = listener;
        return this;
    }
}
