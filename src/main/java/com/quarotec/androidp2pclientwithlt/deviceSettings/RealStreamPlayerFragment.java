/*
 * Plays one live stream into render_view0, either through a LivePlayer over p2p or through
 * LanDeviceManager on LAN, and uses tv_wait_stream to show wait and timeout text. Each start arms
 * a 10-second DialogTimeoutChecker. Its timeout posts 65552 on a bus private to this fragment,
 * which stops playback and turns the text into a retry button. The first LAN YUV frame, or p2p
 * player state 3, posts 65553 to end the wait and 65554 on the default bus. The start methods use
 * views found in onCreateView, so they must be called after it.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.player.LivePlayer;
import com.quarotec.androidp2pclientwithlt.DialogTimeoutChecker;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.LanDeviceManager;
import com.quarotec.androidp2pclientwithlt.LanDeviceRealplayerActivity;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.R;
import com.sjplaycontroller.SJPlayController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.polohalo.zoomabletextureview.ZoomableTextureView;

public class RealStreamPlayerFragment extends Fragment implements
        SJPlayController.DataCBListener, View.OnClickListener {

    public RealStreamPlayerFragment() {
        // Required empty public constructor
    }

    View mView = null;
    /*************局域网播放***********************/
    long lUser;
    /*************P2P播放***********************/
    boolean isP2p = false;
    /**
     * Created on the first p2p start and reused on every retry. It is released and set to null in
     * onDestroyView.
     */
    LivePlayer player = null;

    public static final String TAG = "RealStreamPlayer";

    ZoomableTextureView render_view0;
    TextView tv_wait_stream;

    String mGid,mUsername,mPassword;
    int mChannel = 0;
    /**
     * Set by startPlayLan and cleared by stopPlay. OnYuvDataCB renders only frames whose decode
     * channel matches this one.
     */
    LanDeviceRealplayerActivity.LanPlayChannel mLanChn;

    /**
     * Null when no wait is pending. It is replaced on every start.
     */
    DialogTimeoutChecker timeoutChecker = null;

    /*****设备事件相关******************/
    EventBus mEvBus;
    /**
     * Set on every start and cleared by the first YUV frame, so on the LAN path 65553 and 65554
     * are posted once per start.
     */
    boolean mIsWaitingStream = false;


    /*****以下为设备事件回调******************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg event) {
        switch (event._msg_type)
        {
            // timeoutChecker can already be null here, for example when p2p reaches state 3 a
            // second time. The exception is caught and the text is still cleared.
            case 65553:

                Log.i(TAG,"stream come");
                try {
                    timeoutChecker.stop();
                    timeoutChecker = null;
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                tv_wait_stream.setText("");
                tv_wait_stream.setOnClickListener(null);
                break;
            // Posted by the timeout listener, and handled on the main thread as the ThreadMode
            // says.
            case 65552:
                stopPlay();
                tv_wait_stream.setText(R.string.tip_get_stream_timeout);
                tv_wait_stream.setOnClickListener(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_real_stream_player, container, false);

        render_view0 = mView.findViewById(R.id.render_view0);
        tv_wait_stream = mView.findViewById(R.id.tv_wait_stream);
        // A bus built here instead of the default one, so posts to mEvBus reach only what
        // registers on it, which here is this fragment.
        mEvBus = EventBus.builder().build();
        mEvBus.register(this);
        render_view0.setViewMode(1);

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mEvBus.unregister(this);
        // A wait still running ends with the view.
        if(timeoutChecker!=null)
            timeoutChecker.stop();

        if(player!=null){
            player.clearTextureView();
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mEvBus.unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The data callback is installed on every resume and cleared in onPause.
        SJPlayController.getInstance().SetDataCbListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SJPlayController.getInstance().SetDataCbListener(null);
    }

    /***************
     * external apis.
     * *********************/
    public int startPlayP2p(String gid, int chn,String username,String password){
        isP2p = true;
        this.mGid = gid;
        this.mChannel = (chn<0?0:chn);
        this.mUsername = username;
        this.mPassword = password;
        startPlayTimeCheck();
        // An existing player is reused on retry. Its listeners are bound only when it is created;
        // the texture view, which stopPlay clears, on every start.
        if(player==null){
            player = new LivePlayer(P2PApplication.getInstance());

            // One object serves as state, error and prepared listener.
            MyPlayerStateListener stateListener = new MyPlayerStateListener(player);
            player.setVideoScalingMode(1);
            player.setOnPlayerStateChangedListener(stateListener);
            player.setOnErrorListener(stateListener);
            player.setBufferedFrameCount(2);
            player.setOnPreparedListener(stateListener);
        }
        player.setTextureView(render_view0);

        // Playback does not begin here. The player calls onPrepared, which starts it and mutes it.
        synchronized (GlobalData.ltApiLocker){
            player.setIPCLiveDataSource(mGid,1,true,0,true,1000);
            player.prepare();
        }

        Log.d(TAG, "p2p stream start");
        return 0;
    }

    public int startPlayLan(String gid, long user){
        isP2p = false;
        this.mGid = gid;
        this.lUser = user;
        startPlayTimeCheck();
        // A new channel bound to render_view0 is made on every start. onClick calls stopPlay
        // first, so the previous channel is released before this one.
        mLanChn = new LanDeviceRealplayerActivity.LanPlayChannel(render_view0,null);
        LanDeviceManager.getInstance().startPlay(mGid,1,mLanChn);
        Log.d(TAG, "Lan stream start" + " lUser:" + user);
        return 0;
    }

    /**
     * The text is not clickable while waiting, and becomes clickable only from the 65552 handler.
     */
    void startPlayTimeCheck(){
        mIsWaitingStream = true;
        tv_wait_stream.setOnClickListener(null);
        tv_wait_stream.setText(R.string.pd_wait_stream);
        timeoutChecker = DialogTimeoutChecker.createChecker(getActivity(),tv_wait_stream, new DialogTimeoutChecker.OnTimeOutListener() {
            @Override
            public void onTimeOut(Object yourDialog) {
                mEvBus.post(EventMsg.NewMsg(65552,""));
            }
        });

        // 10*1000 ms, which is 10 seconds, before onTimeOut posts 65552.
        timeoutChecker.start(10*1000);
    }

    public boolean stopPlay(){
        Log.i(TAG,"Stop play");

        try {
            if(timeoutChecker!=null)
                timeoutChecker.stop();
            timeoutChecker = null;
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // On p2p the player is stopped but kept for reuse, and only its texture view is detached.
        // On LAN the channel is released and cleared, so OnYuvDataCB renders nothing more for it.
        if(isP2p) {
            if(player!=null) {
                player.stop();
                player.clearTextureView();
            }
        }else{
            if(mLanChn!=null) {
                LanDeviceManager.getInstance().stopPlay(mLanChn);
                mLanChn = null;
            }
        }
        // Always returns true, whichever branch ran.
        return true;
    }

    @Override
    public void OnYuvDataCB(int decodeChn, int type, long timestamp, int w, int reserve, int h, int bufSize) {
        Log.d(TAG, "OnYuvDataCB");

        // Any frame counts as the stream's arrival, even one that fails the channel check below,
        // because the flag is tested first.
        if(mIsWaitingStream){
            mIsWaitingStream = false;
            mEvBus.post(EventMsg.NewMsg(65553,""));
            EventBus.getDefault().post(EventMsg.NewMsg(65554,""));
        }
        // 2*8 = 16 bytes. putLong fills bytes 0 to 7 with the timestamp in native byte order, and
        // bytes 8 to 15 stay zero.
        ByteBuffer buf = ByteBuffer.allocate(2*8);
        buf.order(ByteOrder.nativeOrder());
        buf.putLong(timestamp);
        try {
            // On p2p mLanChn is null, so frames from this callback are never rendered there.
            if(mLanChn!=null && mLanChn.mDecodeChn == decodeChn)
                render_view0.Render(buf.array(), 1,w, h,bufSize);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void OnPcmDataCB(int decodeChn, int type, byte[] data, int size, int samplebit, int samplerate, int reserve) {

    }

    @Override
    public void OnAudioEncDataCB(int peerChn, byte[] data, int size) {

    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // tv_wait_stream is the only view given this listener, and only after a timeout. A tap
        // stops whatever is left of the last attempt and starts again the same way.
        if(vid == R.id.tv_wait_stream){
            stopPlay();
            if(isP2p) {
                startPlayP2p(mGid, this.mChannel,mUsername,mPassword);
            }else{
                startPlayLan(mGid, lUser);
            }
        }
    }

    /**
     * One instance per created player. It holds the player so onPrepared can start it.
     */
    class MyPlayerStateListener implements OnPlayerStateChangedListener,OnErrorListener, OnPreparedListener {

        LivePlayer mPlayer;

        public MyPlayerStateListener(LivePlayer player){
            mPlayer = player;
        }

        @Override
        public void onPlayerStateChange(int newState) {
            Log.d(TAG, "play state= " + newState);

            // state 3: playing
            if (newState == 3) {
                mEvBus.post(EventMsg.NewMsg(65553,""));
                EventBus.getDefault().post(EventMsg.NewMsg(65554,""));
            }
        }

        @Override
        public void onError(PlayerException exception) {
            // Errors are only logged. The wait text stays until the 10-second timeout fires.
            Log.e(TAG, " play onError = " + exception.getMessage());
        }

        @Override
        public void onPrepared() {
            Log.d(TAG, "OnPreparedListener onPrepared");
            // Starting happens only once preparing is done, and the volume is set to 0 right
            // after, so the stream plays muted.
            mPlayer.start();
            mPlayer.setVolume(0);
        }
    }
}
