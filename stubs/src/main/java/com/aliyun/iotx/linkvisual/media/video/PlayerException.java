// Stand-in for the LinkVisual media SDK class com.aliyun.iotx.linkvisual.media.video.PlayerException.
package com.aliyun.iotx.linkvisual.media.video;

public class PlayerException extends Exception {
    public PlayerException(String message) {
        super(message);
    }
}
