/*
 * Builds the app's dialogs: a message or question dialog and a text-input dialog on MessageDialog,
 * and a bottom item menu on AlertDialog. The MessageDialog ones appear as soon as they are built.
 * They return a Dialog wrapper whose only use is to set cancelability afterwards. Both
 * showNormalInfoDialog overloads lead to showQuestionDialog with the OK text and no cancel button.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;

import java.util.ArrayList;

// 对话框工具, 基于 DialogV3 的 MessageDialog
public class TipDialogs {

    // 返回给调用者的对话框
    public static class Dialog {
        private final MessageDialog messageDialog;

        /**
         * Package-private, so wrappers come only from the show methods in this class.
         */
        Dialog(MessageDialog messageDialog) {
            this.messageDialog = messageDialog;
        }

        /**
         * Returns this so it can be chained onto a show call, as in
         * showNormalInfoDialog(...).setCanCancel(false).
         */
        public Dialog setCanCancel(boolean canCancel) {
            messageDialog.setCancelable(canCancel);
            return this;
        }
    }

    public static Dialog showNormalInfoDialog(AppCompatActivity activity, String title, String message) {
        return showNormalInfoDialog(activity, title, message, null);
    }

    public static Dialog showNormalInfoDialog(AppCompatActivity activity, String title, String message, DialogInterface.OnClickListener onOk) {
        // onOk may be null; then OK only closes the dialog.
        return showQuestionDialog(activity, title, message, activity.getString(R.string.ok), onOk, null);
    }

    // cancelText 为 null 时只有确定按钮
    public static Dialog showQuestionDialog(AppCompatActivity activity, String title, String message, String okText,
                                            final DialogInterface.OnClickListener onOk, String cancelText) {
        MessageDialog dialog = MessageDialog.show(activity, title, message, okText, cancelText);
        dialog.setOnOkButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                if (onOk != null) {
                    // MessageDialog is not a DialogInterface, so the listener receives null as its
                    // dialog argument and must not use it; only the button constant is real.
                    onOk.onClick(null, DialogInterface.BUTTON_POSITIVE);
                }
                // Returning false lets the dialog close after OK, the same rule InputDialog's
                // listener follows.
                return false;
            }
        });
        return new Dialog(dialog);
    }

    public static class InputDialog {
        public interface InputDialogOkButtonClickListener {
            // 返回 true 时对话框保持打开
            boolean onClick(String input);
        }

        public static Dialog show(AppCompatActivity activity, String title, String message, String okText,
                                  final InputDialogOkButtonClickListener listener, String cancelText) {
            final EditText input = new EditText(activity);
            // Single line, so Enter adds no newline to the text handed back.
            input.setSingleLine(true);
            MessageDialog dialog = MessageDialog.show(activity, title, message, okText, cancelText);
            dialog.setCustomView(input);
            dialog.setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    // A null listener gives false and the dialog closes. Otherwise the listener
                    // gets the typed text and its answer decides: returning true for an empty
                    // entry keeps the dialog open for another try.
                    return listener != null && listener.onClick(input.getText().toString());
                }
            });
            return new Dialog(dialog);
        }
    }

    public static class BottomMenu {
        public interface OnMenuItemClickListener {
            void onClick(String text, int index);
        }

        public static void show(AppCompatActivity activity, final ArrayList<String> items, final OnMenuItemClickListener listener) {
            // The array is built from items in order, so the index the dialog reports as which is
            // also the position in items.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // listener is called without a null check, so every caller must supply
                            // one.
                            listener.onClick(items.get(which), which);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            // getWindow can return null, so the gravity is set only when a window exists; setting
            // it before show places the menu at the bottom of the screen.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setGravity(android.view.Gravity.BOTTOM);
            }
            dialog.show();
        }
    }
}
