/*
 * Read-only page for one NVR. It shows the name, serial number and channel count, then one row per
 * channel, numbered from 1. Each channel's state comes from the matching character of the device's
 * channel_status string. The count is taken from the intent rather than the device record, and
 * defaults to 1.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;

/**
 * Shows the NVR ARG_SERIAL_ID (name, serial number, channel count ARG_CHANNEL_NUM) and the state of
 * each of its channels as read from the device's channel_status ('0' no device, '1' online,
 * '2' offline, else initialising).
 */
public class NvrInfoActivity extends BaseActivity {
    @BindView(R.id.toolbar_title) TextView toolbar_title;
    @BindView(R.id.id_settings_group_content) LinearLayout settings_group_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settings);
        ButterKnife.bind(this);
        initToolbar();
        toolbar_title.setText(R.string.nvr_info);

        DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid(getIntent().getStringExtra("ARG_SERIAL_ID"));
        int chNum = getIntent().getIntExtra("ARG_CHANNEL_NUM", 1);
        addRow(getString(R.string.device_name), dev.titleName);
        addRow(getString(R.string.serial_num), dev.serialNum);
        addRow(getString(R.string.channel_count), String.valueOf(chNum));
        for (int i = 0; i < chNum; i++) {
            // A status string shorter than the count gives ' ' for the missing channels, which
            // shows as initialising. For example, count 4 with status "12" shows online, offline,
            // initialising, initialising.
            char st = i < dev.channel_status.length() ? dev.channel_status.charAt(i) : ' ';
            int state = st == '0' ? R.string.no_device : st == '1' ? R.string.online : st == '2' ? R.string.offline_tip : R.string.init_tip;
            // channel_n receives the 1-based number, so index 0 is labelled channel 1.
            addRow(getString(R.string.channel_n, i + 1), getString(state));
        }
    }

    /**
     * Rows are added without a click listener, so they only display their value.
     */
    private void addRow(String title, String value) {
        settings_group_content.addView(new SettingsItem(this).initMine(0, title, value, false)
                .setRootPaddingTopBottom(12, 12).setTextContentSize(15));
    }
}
