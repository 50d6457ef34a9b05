// Stand-in for the Aliyun IoT thing-model SDK callback com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback.
package com.aliyun.alink.linksdk.tmp.device.panel.listener;

public interface IPanelCallback {
    void onComplete(boolean ok, Object data);
}
