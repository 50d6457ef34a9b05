/*
 * Keeps one process-wide search engine and the list of cameras it reports, and wraps the play
 * controller for LAN streams. Nothing is found until init has run. Each search result goes through
 * onDeviceFound, which appends only new P2P IDs to lanDeviceList. That list is copy-on-write, so
 * screens can read and index it while results are added. startPlay and stopPlay keep the decode
 * channel in the caller's LanPlayChannel.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;

import com.sjplaycontroller.SJPlayController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ipc.android.sdk.com.NetSDK_IPC_ENTRY;
import ipc.android.sdk.impl.SearchIPCEngine;

// 局域网设备: init 后在局域网中搜索摄像机, 搜到的放入 lanDeviceList; 局域网视频的播放和停止
public class LanDeviceManager {
    private static final LanDeviceManager instance = new LanDeviceManager();

    public final List<DeviceManager.Device> lanDeviceList = new CopyOnWriteArrayList<>();
    private SearchIPCEngine mSearchEngine;

    public static LanDeviceManager getInstance() {
        return instance;
    }

    /**
     * The lock and the early return make repeated calls harmless: only the first call creates the
     * engine, sets its listener and starts the search.
     */
    public synchronized void init(Context ctx) {
        if (mSearchEngine != null) {
            return;
        }
        mSearchEngine = SearchIPCEngine.newInstance(ctx);
        mSearchEngine.setListener(new SearchIPCEngine.OnIPCSearchedListener() {
            @Override
            public void OnIPCSearched(NetSDK_IPC_ENTRY entry) {
                onDeviceFound(entry);
            }
        });
        mSearchEngine.startSearch();
    }

    /**
     * Shares the instance lock with init; scanning and adding under one lock keeps two results
     * with the same ID from both being added.
     */
    private synchronized void onDeviceFound(NetSDK_IPC_ENTRY entry) {
        for (DeviceManager.Device d : lanDeviceList) {
            if (d.uid.equals(entry.getP2PID())) {
                return;
            }
        }
        // The P2P ID becomes uid, the key used for play and for deduplication, and the serial
        // number serves as both SerialID and the shown title.
        DeviceManager.Device dev = new DeviceManager.Device(true);
        dev.uid = entry.getP2PID();
        dev.SerialID = entry.getIpc_sn();
        dev.titleName = entry.getIpc_sn();
        lanDeviceList.add(dev);
    }

    // 开始播放, 返回解码通道 (失败为 -1), 画面按 chn.mDecodeChn 送到 SJPlayController 的数据回调
    public int startPlay(String gid, int stream, LanDeviceRealplayerActivity.LanPlayChannel chn) {
        chn.mDecodeChn = SJPlayController.getInstance().StartPlay(gid, stream);
        return chn.mDecodeChn;
    }

    /**
     * Writing -1 back returns chn to the state it had before startPlay.
     */
    public void stopPlay(LanDeviceRealplayerActivity.LanPlayChannel chn) {
        SJPlayController.getInstance().StopPlay(chn.mDecodeChn);
        chn.mDecodeChn = -1;
    }
}
