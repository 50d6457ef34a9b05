// Stand-in for the LinkVisual media SDK listener com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener.
package com.aliyun.iotx.linkvisual.media.video.listener;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;

public interface OnErrorListener {
    void onError(PlayerException exception);
}
