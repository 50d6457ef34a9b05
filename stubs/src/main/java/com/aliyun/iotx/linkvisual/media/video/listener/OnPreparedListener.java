// Stand-in for the LinkVisual media SDK listener com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener.
package com.aliyun.iotx.linkvisual.media.video.listener;

public interface OnPreparedListener {
    void onPrepared();
}
