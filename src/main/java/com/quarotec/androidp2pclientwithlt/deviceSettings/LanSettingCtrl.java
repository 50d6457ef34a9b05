/*
 * Sends commands to one device over a P2PCommandChannel made from its uid. The four P2P command
 * methods pass every answer to the shared mPostResult listener, which posts it to the event bus.
 * getAbilityCaps instead delivers its answer to the caller's callback on the main thread and
 * caches successful caps. After stop(), later command answers are dropped, and isAllReady holds
 * only between a successful caps read and stop.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.ResultConfigCallback.ResultCallBack;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ipc.android.sdk.impl.P2PCommandChannel;

/**
 * 通过 P2P 命令通道设置一台设备。命令的应答以 EventMsg(12289, LanSettingExchangeResult{cmd, XML})
 * 发到默认 EventBus (失败时 XML 为 "")；能力集在主线程回调。
 * SettingCtrl 的其余设置项在这个通道上没有命令: 设置返回 false, 读取返回空值。
 */
public class LanSettingCtrl extends SettingCtrl {
    private static final String TAG = "LanSettingCtrl";

    private final P2PCommandChannel mChannel;
    /**
     * Handler on the main looper, so the caps callback runs on the UI thread whichever thread the
     * channel answers on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because stop() sets it while channel callbacks, which may run on another thread,
     * read it.
     */
    private volatile boolean mStopped = false;
    /**
     * Last successful caps string. It stays null until one read succeeds, which keeps isAllReady
     * false.
     */
    private volatile String mAbilityCaps;

    public LanSettingCtrl(String uid, int channel, String user, String pwd) {
        mChannel = new P2PCommandChannel(uid);
    }

    /**
     * All four command methods share mPostResult, so subscribers tell answers apart by the cmd in
     * LanSettingExchangeResult.
     */
    public void P2PSystemControl(int cmd, String xml) {
        mChannel.systemControl(cmd, xml, mPostResult);
    }

    public void P2PGetDevConfig(int cmd, String xml) {
        mChannel.getDevConfig(cmd, xml, mPostResult);
    }

    public void P2PSetDevConfig(int cmd, String xml) {
        mChannel.setDevConfig(cmd, xml, mPostResult);
    }

    public void P2PUploadMp3File(String path) {
        mChannel.uploadMp3File(path, mPostResult);
    }

    // 成功时 obj 为能力集字符串
    public void getAbilityCaps(int channel, final ResultCallBack cb) {
        // This answer bypasses both the event bus and the mStopped check, so it still reaches cb
        // after stop().
        mChannel.getAbilityCaps(channel, new P2PCommandChannel.OnResponseListener() {
            @Override
            public void onResponse(int cmd, final int ret, final String data) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed read keeps the earlier caps, so isAllReady stays true if a
                        // previous read succeeded.
                        if (ret == 0) {
                            mAbilityCaps = data;
                        }
                        // The callback gets the raw data even on failure; for example, ret 5 gives
                        // onComplete(false, data).
                        cb.onComplete(ret == 0, data);
                    }
                });
            }
        });
    }

    /**
     * Shared listener for every command answer. After stop() it drops the answer. Otherwise it
     * logs a failure and then posts the answer, replacing the XML with "" whenever ret is
     * non-zero.
     */
    private final P2PCommandChannel.OnResponseListener mPostResult = new P2PCommandChannel.OnResponseListener() {
        @Override
        public void onResponse(int cmd, int ret, String data) {
            if (mStopped) {
                return;
            }
            // A failure is still posted, with "" as XML, so subscribers can end their wait. The
            // device's returned text survives only in this log line.
            if (ret != 0) {
                Log.w(TAG, "cmd " + cmd + " failed " + ret + ": " + data);
            }
            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LAN_SETTING_EXCHANGE_RESULT,
                    new EventMsg.LanSettingExchangeResult(cmd, ret == 0 ? data : "")));
        }
    };

    @Override
    void stop() {
        // Only the flag changes. Commands can still be sent, but their answers are no longer
        // posted.
        mStopped = true;
    }

    @Override
    boolean isAllReady() {
        // Nothing in this class resets mStopped, so once stop() runs this stays false.
        return mAbilityCaps != null && !mStopped;
    }

    @Override
    List<WifiInfo> getWifiList() {
        return new ArrayList<>();
    }

    @Override
    String getCurrWifiSSID() {
        return "";
    }

    @Override
    boolean refreshWifiListRequest() {
        return false;
    }

    @Override
    boolean setWifiConfig(String ssid, String passwd, String security) {
        return false;
    }

    @Override
    boolean setRecordMode(int mode) {
        return false;
    }

    @Override
    int getRecordMode() {
        // -1 marks a value this channel cannot read, as in the other int getters below.
        return -1;
    }

    @Override
    boolean setMotionSensitivity(int sensitivity) {
        return false;
    }

    @Override
    boolean setPDSensitivity(int sensitivity) {
        return false;
    }

    @Override
    int getMotionSensitivity() {
        return -1;
    }

    @Override
    int getPDSensitivity() {
        return -1;
    }

    @Override
    int getForctAntiflicker() {
        return -1;
    }

    @Override
    boolean setForctAntiflicker(int tag) {
        return false;
    }

    @Override
    VideoFlip getVideoFlip() {
        return null;
    }

    @Override
    boolean setVideoFlip(VideoFlip flip) {
        return false;
    }

    @Override
    boolean setStreamQuality(int streamType, int quality) {
        return false;
    }

    @Override
    int getStreamQuality(int streamType) {
        return -1;
    }

    @Override
    boolean formatStorage(String passwd) {
        return false;
    }

    @Override
    List<StorageInfo> getStorageInfo() {
        return new ArrayList<>();
    }

    @Override
    boolean restoreDevice() {
        return false;
    }

    @Override
    boolean syncTime(Locale l) {
        return false;
    }

    @Override
    boolean rebootDevice() {
        return false;
    }
}
