/*
 * Asks for the network the camera should join, with the name prefilled from the phone's current
 * SSID. The check link opens NetWorkSpeedActivity with the typed name. The next button needs both
 * a name and a password, stores them in GlobalData, and opens DeviceScanQrCodeActivity with the
 * incoming wifi_type passed on as camera_type.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.utils.XWifiManager;
import com.quarotec.androidp2pclientwithlt.Tools.NetWorkSpeedActivity;

/**
 * Wi-Fi name and password for the camera. They go to GlobalData for the QR/sound-wave screen,
 * which gets the tile's "wifi_type" as its "camera_type".
 */
public class WifiInfoInputActivity extends BaseActivity {

    EditText et_wifi_ssid;
    EditText et_wifi_password;
    /**
     * Kept only to forward it; it is null if the caller gave no wifi_type, and it is forwarded as
     * null.
     */
    String wifi_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_info_input);
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.wifi_info_input);

        wifi_type = getIntent().getStringExtra("wifi_type");
        et_wifi_ssid = findViewById(R.id.et_wifi_ssid);
        et_wifi_password = findViewById(R.id.et_wifi_password);
        // The phone's current network is offered first.
        et_wifi_ssid.setText(XWifiManager.getInstance().getCurrentSSID());

        findViewById(R.id.tv_wifi_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WifiInfoInputActivity.this, NetWorkSpeedActivity.class);
                // The check uses the trimmed name as typed, even if the password is still empty.
                intent.putExtra("wifiName", et_wifi_ssid.getText().toString().trim());
                ActivityUtils.startActivity(intent);
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_wifi_ssid.getText().toString().trim();
                // The name is trimmed but the password is not, so leading or trailing spaces in
                // the password are kept.
                String pwd = et_wifi_password.getText().toString();
                // The QR payload carries the network only when both are given.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
                    ToastUtils.showShort(R.string.tip_input_wifi_info);
                    return;
                }
                // The values travel through static GlobalData fields rather than extras, and every
                // tap overwrites the previous values.
                GlobalData.wificfg_wifi_ssid = name;
                GlobalData.wificfg_wifi_password = pwd;
                Intent intent = new Intent(WifiInfoInputActivity.this, DeviceScanQrCodeActivity.class);
                intent.putExtra("camera_type", wifi_type);
                // This screen is not finished, so going back returns to it with the fields still
                // filled in.
                ActivityUtils.startActivity(intent);
            }
        });
    }
}
