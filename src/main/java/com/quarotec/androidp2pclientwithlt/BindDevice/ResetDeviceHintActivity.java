/*
 * Reset instructions with a single done button that finishes the activity, as the toolbar back
 * button does, and returns nothing.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.R;

/**
 * How to reset the camera. Done goes back to the screen that opened it (its "ARG_FROM", the QR
 * screen, is still below), which starts its QR frames and sound wave again.
 */
public class ResetDeviceHintActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_device_hint);
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.reset_device);
        findViewById(R.id.btn_reset_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
