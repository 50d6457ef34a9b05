/*
 * Assigns RecordAudioActivity's view fields from a root view and routes touches on btRecord and
 * btStop to onViewClicked. The one-argument constructor uses the window's decor view as the root.
 * Each lookup throws if the id is missing or the view has the wrong type, and the message names
 * the field. unbind clears the fields and both touch listeners, and it can succeed only once.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.ext.LineWaveVoiceView;

public class RecordAudioActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; that null check is what makes a second unbind throw.
     */
    private RecordAudioActivity target;

    /**
     * Kept only so unbind can remove the touch listeners, because the target's fields are already
     * null by then.
     */
    private View view7f090104;
    private View view7f090105;

    public RecordAudioActivity_ViewBinding(RecordAudioActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public RecordAudioActivity_ViewBinding(final RecordAudioActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btRecord, "field 'btRecord' and method 'onViewClicked'");
        target.btRecord = Utils.castView(view, R.id.btRecord, "field 'btRecord'", Button.class);
        view7f090104 = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                target.onViewClicked(p0);
                // Returning true consumes every touch, so the button's own click and press
                // handling never runs.
                return true;
            }
        });
        view = Utils.findRequiredView(source, R.id.btStop, "field 'btStop' and method 'onViewClicked'");
        target.btStop = Utils.castView(view, R.id.btStop, "field 'btStop'", Button.class);
        view7f090105 = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                target.onViewClicked(p0);
                return true;
            }
        });
        // The remaining views get no listener, so they are only looked up and cast.
        target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
        target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
        target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
        target.ivMic = Utils.findRequiredViewAsType(source, R.id.ivMic, "field 'ivMic'", Button.class);
        target.line_wave_animation = Utils.findRequiredViewAsType(source, R.id.line_wave_animation, "field 'line_wave_animation'", LineWaveVoiceView.class);
    }

    @Override
    public void unbind() {
        RecordAudioActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a repeated call fails at the check above.
        this.target = null;

        target.btRecord = null;
        target.btStop = null;
        target.toolbar_normal = null;
        target.main_toolbar_iv_left = null;
        target.toolbar_title = null;
        target.ivMic = null;
        target.line_wave_animation = null;

        // Uses the stored view references, because the target's button fields were nulled just
        // above.
        view7f090104.setOnTouchListener(null);
        view7f090104 = null;
        view7f090105.setOnTouchListener(null);
        view7f090105 = null;
    }
}
