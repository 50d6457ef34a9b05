/*
 * Turns each connectivity broadcast into one EventBus message that says whether the active network
 * is connected.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

// 网络状态变化, 发出 EventMsg(257, 是否已连接)
public class NetworkMonitorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both count as disconnected, so the posted
        // value is false instead of an exception.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.NETWORK_STATE_CHANGED, connected));
    }
}
