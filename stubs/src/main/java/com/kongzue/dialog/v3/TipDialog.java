// Stand-in for kongzue DialogV3's TipDialog: a small icon + text dialog that closes itself after the tip time.
// As in the library, tip and wait dialogs share one place: showing a new one closes the one before.
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class TipDialog extends BaseDialog {
    /**
     * Only two types exist here; the library's TYPE also has WARNING and OTHER.
     */
    public enum TYPE { SUCCESS, ERROR }

    private static TipDialog current;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoDismiss = this::doDismiss;
    private ImageView icon;

    protected TipDialog(AppCompatActivity context) {
        super(context);
    }

    public static TipDialog show(AppCompatActivity context, int messageResId, TYPE type) {
        return show(context, context.getString(messageResId), type);
    }

    public static TipDialog show(AppCompatActivity context, CharSequence message, TYPE type) {
        TipDialog d = new TipDialog(context);
        d.icon = new ImageView(context);
        d.icon.setImageResource(type == TYPE.SUCCESS ? android.R.drawable.checkbox_on_background : android.R.drawable.ic_delete);
        d.build(message, d.icon);
        return d.setTipTime(1500);
    }

    protected void build(CharSequence message, View iconView) {
        if (current != null && current.context == context) current.doDismiss(); // a tip belongs to its screen
        current = this;
        boolean dark = DialogSettings.tipTheme != DialogSettings.THEME.LIGHT;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(dp(24), dp(20), dp(24), dp(20));
        box.setMinimumWidth(dp(120));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(dark ? 0xE6333333 : 0xF2FFFFFF);
        bg.setCornerRadius(dp(12));
        box.setBackground(bg);
        box.addView(iconView, new LinearLayout.LayoutParams(dp(40), dp(40)));
        TextView tv = new TextView(context);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(dark ? Color.WHITE : 0xFF333333);
        tv.setPadding(0, dp(12), 0, 0);
        applyTextInfo(tv, DialogSettings.contentTextInfo);
        box.addView(tv);
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(box);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        showDialog(d);
    }

    /** Closes the tip after the given milliseconds. */
    public TipDialog setTipTime(int ms) {
        handler.removeCallbacks(autoDismiss);
        handler.postDelayed(autoDismiss, ms);
        return this;
    }

    /** Shows the given drawable as the tip's icon. */
    public TipDialog setTip(int drawableResId) {
        if (icon != null) icon.setImageResource(drawableResId);
        return this;
    }

    @Override
    public void doDismiss() {
        handler.removeCallbacks(autoDismiss);
        if (current == this) current = null;
        super.doDismiss();
    }
}
