/*
 * Works out which ID to play, titles the screen with the channel number and starts P2P play;
 * onDestroy stops it.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.deviceSettings.RealStreamPlayerFragment;

/**
 * Live view of channel ARG_PLAY_CHANNEL of the NVR ARG_SERIAL_ID. The channel's own iotId (its
 * sub-device) is played over P2P by RealStreamPlayerFragment.
 */
public class P2pRealplayActivity extends BaseActivity {
    @BindView(R.id.toolbar_title) TextView toolbar_title;
    RealStreamPlayerFragment mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2p_realplay);
        ButterKnife.bind(this);
        initToolbar();

        Intent intent = getIntent();
        String uid = intent.getStringExtra("ARG_SERIAL_ID");
        int chn = intent.getIntExtra("ARG_PLAY_CHANNEL", 0);
        // gid stays the NVR's own uid unless every check below holds.
        String gid = uid;
        DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid(uid);
        // gid switches only for a device flagged by ARG_IS_NVR, known to DeviceManager, with a
        // sub-device at index chn. With four sub-devices, chn 2 plays sub-device 2's uid, while
        // chn 5 keeps the NVR uid.
        if (intent.getBooleanExtra("ARG_IS_NVR", false) && dev != null && dev.subDevicesList != null
                && chn < dev.subDevicesList.size()) {
            gid = dev.subDevicesList.get(chn).uid;
        }
        // Channels are counted from 0 in the code and shown from 1, so chn 0 is titled "CH1".
        toolbar_title.setText(intent.getStringExtra("ARG_PLAY_TITLE") + " CH" + (chn + 1));
        mPlayer = (RealStreamPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_player);
        mPlayer.startPlayP2p(gid, chn, intent.getStringExtra("ARG_PLAY_USERNAME"), intent.getStringExtra("ARG_PLAY_PASSWORD"));
    }

    @Override
    protected void onDestroy() {
        mPlayer.stopPlay();
        super.onDestroy();
    }
}
