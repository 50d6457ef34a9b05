/*
 * Plays the live stream of one camera chosen from a list passed in the intent, over P2P, using the
 * username and password extras. Play starts in onCreate and stops in onDestroy.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.adapters.HomeDeviceListAdapter2;
import com.quarotec.androidp2pclientwithlt.deviceSettings.RealStreamPlayerFragment;

import java.util.List;

/**
 * Live view of the camera at ARG_POSITION of ARG_DEVICE_LIST, played over P2P by
 * RealStreamPlayerFragment.
 */
public class P2pIPCRealplayActivity extends BaseActivity {
    @BindView(R.id.toolbar_title) TextView toolbar_title;
    RealStreamPlayerFragment mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2p_realplay);
        ButterKnife.bind(this);
        initToolbar();

        Intent intent = getIntent();
        // The list must be present and ARG_POSITION (default 0) must be inside it; otherwise
        // list.get throws during onCreate.
        List<HomeDeviceListAdapter2.DeviceInfo> list = (List<HomeDeviceListAdapter2.DeviceInfo>) intent.getSerializableExtra("ARG_DEVICE_LIST");
        HomeDeviceListAdapter2.DeviceInfo info = list.get(intent.getIntExtra("ARG_POSITION", 0));
        toolbar_title.setText(info.title);
        mPlayer = (RealStreamPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_player);
        // Always plays channel 0 of the chosen camera's uid.
        mPlayer.startPlayP2p(info.uid, 0, intent.getStringExtra("ARG_PLAY_USERNAME"), intent.getStringExtra("ARG_PLAY_PASSWORD"));
    }

    @Override
    protected void onDestroy() {
        mPlayer.stopPlay();
        super.onDestroy();
    }
}
