/*
 * Confirms that a camera with the given GID is on the network and forwards that GID to the bind
 * step. It finishes itself so that back from the bind screen does not land here.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.R;

/**
 * The camera "ARG_BIND_GID" has joined the Wi-Fi (found on the LAN with this setup's code);
 * next binds it with the factory login.
 */
public class IpcWifiConnectionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_wifi_connection);
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.device_scan);

        // The GID is shown through a format string and passed on unchanged; it is null if the
        // extra was not set.
        String gid = getIntent().getStringExtra("ARG_BIND_GID");
        ((TextView) findViewById(R.id.tv_wifi_connected)).setText(getString(R.string.tip_ipc_wifi_connected, gid));
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bindIntent adds the fixed login extras, so the bind step needs nothing more from
                // this screen.
                ActivityUtils.startActivity(BindDevFinalActivity.bindIntent(IpcWifiConnectionActivity.this, gid));
                finish();
            }
        });
    }
}
