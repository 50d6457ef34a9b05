// Stand-in for the LinkVisual media SDK listener
// com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener (states: LivePlayer.STATE_*).
package com.aliyun.iotx.linkvisual.media.video.listener;

public interface OnPlayerStateChangedListener {
    void onPlayerStateChange(int newState);
}
