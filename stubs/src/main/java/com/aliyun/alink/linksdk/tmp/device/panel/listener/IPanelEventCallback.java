// Stand-in for the Aliyun IoT thing-model SDK event callback
// com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback.
package com.aliyun.alink.linksdk.tmp.device.panel.listener;

public interface IPanelEventCallback {
    void onNotify(String iotId, String topic, Object data);
}
