/*
 * Opens the live view of one LAN camera. onCreate titles the toolbar from the intent, finds the
 * player fragment declared in the layout and starts stream 0 of the given P2P ID; onDestroy stops
 * it. LanPlayChannel is the record that LanDeviceManager fills with the decode channel for a view.
 */
package com.quarotec.androidp2pclientwithlt;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.deviceSettings.RealStreamPlayerFragment;

import ua.polohalo.zoomabletextureview.ZoomableTextureView;

/**
 * Live view of the LAN camera ARG_SERIAL_ID (titled ARG_PLAY_TITLE), played through
 * RealStreamPlayerFragment.startPlayLan and LanDeviceManager.
 */
public class LanDeviceRealplayerActivity extends BaseActivity {
    public static final String ARG_SERIAL_ID = "ARG_SERIAL_ID";
    public static final String ARG_PLAY_TITLE = "ARG_PLAY_TITLE";

    /**
     * One LAN stream: the view it is drawn in and the decode channel LanDeviceManager opened for
     * it (-1 until then). Frames of other decode channels are not drawn in this view.
     */
    public static class LanPlayChannel {
        public ZoomableTextureView mView;
        public Object mTag;
        /**
         * -1 means not playing; startPlay overwrites it with the controller's result and stopPlay
         * writes -1 back.
         */
        public int mDecodeChn = -1;

        public LanPlayChannel(ZoomableTextureView view, Object tag) {
            mView = view;
            mTag = tag;
        }
    }

    @BindView(R.id.toolbar_title) TextView toolbar_title;
    RealStreamPlayerFragment mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2p_realplay);
        ButterKnife.bind(this);
        initToolbar();

        toolbar_title.setText(getIntent().getStringExtra(ARG_PLAY_TITLE));
        // The fragment is declared in the layout, so it exists once setContentView has run and can
        // be started right away.
        mPlayer = (RealStreamPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_player);
        mPlayer.startPlayLan(getIntent().getStringExtra(ARG_SERIAL_ID), 0);
    }

    @Override
    protected void onDestroy() {
        // Stopped here so the stream does not outlive the screen.
        mPlayer.stopPlay();
        super.onDestroy();
    }
}
