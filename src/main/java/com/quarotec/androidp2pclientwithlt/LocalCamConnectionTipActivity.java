/*
 * Shows a hint screen whose Next button opens LanDeviceListActivity.
 */
package com.quarotec.androidp2pclientwithlt;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ActivityUtils;

import deadline.statebutton.StateButton;

/**
 * Hint before a local (LAN) connection without an account; Next opens the LAN device list.
 */
public class LocalCamConnectionTipActivity extends BaseActivity {
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.btn_next)
    StateButton btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_cam_connection_tip);
        // bind must follow setContentView so that the @BindView fields find their views.
        ButterKnife.bind(this);
        initToolbar();
        toolbar_title.setText(R.string.local_connection);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started by class with no extras, because the list screen takes its devices from
                // LanDeviceManager.
                ActivityUtils.startActivity(LanDeviceListActivity.class);
            }
        });
    }
}
