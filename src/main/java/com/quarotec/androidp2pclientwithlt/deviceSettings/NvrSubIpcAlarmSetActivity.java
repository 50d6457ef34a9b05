/*
 * Builds one row per sub-device of the NVR found by uid, each with its own CwPanelDeviceHelper for
 * that sub-device's uid. Each row first reads the sub-device's properties. Only when
 * MonitoringMode is present does the row get a switch, set from that mode and wired to send a new
 * mode. Every callback moves to the main thread through mHandle before touching views. A row whose
 * read fails keeps no switch.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONPath;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.CwPanelDeviceHelper;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.suke.widget.SwitchButton;

/**
 * One arm/disarm switch per channel of the NVR ARG_SERIAL_ID. Each switch shows the channel's
 * MonitoringMode property (0 = armed, as on the device list) and writes it back through
 * CwPanelDeviceHelper when toggled; a failed write puts the switch back.
 */
public class NvrSubIpcAlarmSetActivity extends BaseActivity {
    @BindView(R.id.toolbar_title) TextView toolbar_title;
    @BindView(R.id.id_settings_group_content) LinearLayout settings_group_content;
    /**
     * Created in a field initializer on the main thread, so its posts run on the UI thread.
     */
    Handler mHandle = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settings);
        ButterKnife.bind(this);
        initToolbar();
        toolbar_title.setText(R.string.deploy_removal);

        DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid(getIntent().getStringExtra("ARG_SERIAL_ID"));
        for (int i = 0; i < dev.subDevicesList.size(); i++) {
            // Labels follow list position: the first sub-device is channel 1.
            final SettingsItem item = new SettingsItem(this).initMine(0, getString(R.string.channel_n, i + 1), "", false, true)
                    .setRootPaddingTopBottom(12, 12).setTextContentSize(15);
            settings_group_content.addView(item);
            // The helper is final so the switch listener writes through the same helper that read
            // the row.
            final CwPanelDeviceHelper helper = new CwPanelDeviceHelper(this, dev.subDevicesList.get(i).uid);
            // The panel callbacks may come off the main thread, so the views are touched on mHandle.
            helper.getProperties(new IPanelCallback() {
                @Override
                public void onComplete(final boolean ok, final Object o) {
                    mHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            // The mode comes from data.MonitoringMode.value in the reply. A failed
                            // read or a missing path yields null and leaves the row without a
                            // switch.
                            Object mode = ok ? JSONPath.eval(o, "$.data.MonitoringMode.value") : null;
                            // Skips views of a screen that is already closing.
                            if (mode == null || isFinishing()) return;
                            final SwitchButton sw = item.setSwitchButton();
                            sw.setChecked("0".equals(mode.toString()));
                            // The listener is attached after setChecked, so showing the device's
                            // current mode does not send it back. A mode of "0", compared through
                            // toString so a string or a number both work, turns the switch on.
                            sw.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(SwitchButton view, final boolean checked) {
                                    // Checked sends 0 (armed) and unchecked sends 1.
                                    helper.setMonitoringMode(checked ? 0 : 1, new IPanelCallback() {
                                        @Override
                                        public void onComplete(final boolean done, Object r) {
                                            mHandle.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The toast reports failure, armed or disarmed
                                                    // according to done and the state that was
                                                    // requested.
                                                    Toast.makeText(NvrSubIpcAlarmSetActivity.this, !done ? R.string.operation_fail
                                                            : checked ? R.string.deploy_success : R.string.removal_success, Toast.LENGTH_SHORT).show();
                                                    if (done) return;
                                                    // Back to the device's mode without the animation, whose end would send it again.
                                                    sw.setEnableEffect(false);
                                                    sw.setChecked(!checked);
                                                    sw.setEnableEffect(true);
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        }
    }
}
