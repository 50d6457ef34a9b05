/*
 * On open, builds a LanSettingCtrl from the intent's uid, channel and credentials and publishes it
 * through CurrentCtrl. It then adds rows according to the flags of the device record found by uid.
 * Each clickable row carries a ROW_ tag, and onRootClick reads that tag back to choose the next
 * screen, passing the serial id on. The ICCID row only displays a value.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ActivityUtils;
import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.RecordAudioActivity;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;

/**
 * Settings hub of the camera ARG_SERIAL_ID. It makes the camera's LanSettingCtrl the current one
 * (RecordAudioActivity uploads through it) and lists the settings the camera's abilities allow:
 * PTZ direction (PTZ support), video capture, custom voice (audio upload support), and the SIM
 * card's ICCID for ARG_IS_QUECTELSIMCARD devices.
 */
public class DeviceSettingsActivity extends BaseActivity implements SettingsItem.OnRootClickListener {
    /**
     * Tags stored on each clickable SettingsItem and compared in onRootClick.
     */
    private static final int ROW_PTZ = 1, ROW_VIDEO = 2, ROW_VOICE = 3;
    @BindView(R.id.toolbar_title) TextView toolbar_title;
    @BindView(R.id.id_settings_group_content) LinearLayout settings_group_content;
    String mUid;
    /**
     * Connection mode from ARG_LAN_OR_P2P, 0 when absent, passed on only to the PTZ screen.
     */
    int mLanOrP2p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settings);
        ButterKnife.bind(this);
        initToolbar();

        Intent intent = getIntent();
        mUid = intent.getStringExtra("ARG_SERIAL_ID");
        mLanOrP2p = intent.getIntExtra("ARG_LAN_OR_P2P", 0);
        toolbar_title.setText(intent.getStringExtra("ARG_PLAY_TITLE"));
        // The controller is set before any row exists, so every screen opened from here finds this
        // device's controller in CurrentCtrl.
        CurrentCtrl.getInstance().setCurrentCtrl(new LanSettingCtrl(mUid, intent.getIntExtra("ARG_PLAY_CHANNEL", 0),
                intent.getStringExtra("ARG_PLAY_USERNAME"), intent.getStringExtra("ARG_PLAY_PASSWORD")));

        // The device record is looked up by the same uid. Its suppotPtz count and suppotAudUpload
        // flag decide which optional rows are added.
        DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid(mUid);
        // Rows always appear in this order: PTZ, video capture, custom voice, then ICCID.
        if (dev.suppotPtz > 0) addRow(R.string.ptz_direction, ROW_PTZ);
        addRow(R.string.video_acquisition, ROW_VIDEO);
        if (dev.suppotAudUpload) addRow(R.string.custom_voice, ROW_VOICE);
        if (intent.getBooleanExtra("ARG_IS_QUECTELSIMCARD", false)) {
            // This row gets no click listener or tag, so it only shows dev.iccid.
            settings_group_content.addView(new SettingsItem(this).initMine(0, getString(R.string.sim_iccid), dev.iccid, false)
                    .setRootPaddingTopBottom(12, 12).setTextContentSize(15));
        }
    }

    private void addRow(int title, int tag) {
        settings_group_content.addView(new SettingsItem(this).initMine(0, getString(title), "", true)
                .setRootPaddingTopBottom(12, 12).setTextContentSize(15).setOnRootClickListener(this, tag));
    }

    @Override
    public void onRootClick(View v) {
        Intent intent;
        // The tag is the int given to addRow, unboxed back from the view.
        switch ((int) v.getTag()) {
            case ROW_PTZ:
                intent = new Intent(this, PtzDirectionActivity.class).putExtra(PtzDirectionActivity.ARG_LAN_OR_P2P, mLanOrP2p);
                break;
            case ROW_VIDEO:
                intent = new Intent(this, VideoAcquisitionActivity.class);
                break;
            // Any other tag is ROW_VOICE. RecordAudioActivity starts without extras and uploads
            // through the controller already set in CurrentCtrl.
            default:
                ActivityUtils.startActivity(RecordAudioActivity.class);
                return;
        }
        // The PTZ and video screens both receive the serial id under ARG_SERIAL_ID.
        ActivityUtils.startActivity(intent.putExtra("ARG_SERIAL_ID", mUid));
    }
}
