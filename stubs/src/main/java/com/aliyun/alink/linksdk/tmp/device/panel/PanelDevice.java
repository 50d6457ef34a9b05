// Stand-in for the Aliyun IoT thing-model SDK class com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice (the IoT
// platform is not rebuilt): one device's properties, read from and written to the backend stand-in
// (POST <cw.server.url>/panel/getProperties and /panel/setProperties). Callbacks come on a worker thread.
package com.aliyun.alink.linksdk.tmp.device.panel;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;

import java.nio.charset.StandardCharsets;

import stubsupport.StubIO;

public class PanelDevice {
    private final String iotId;

    public PanelDevice(String iotId) {
        this.iotId = iotId;
    }

    /** Ready at once for a device with an iotId. */
    public void init(Context context, IPanelCallback cb) {
        boolean ok = iotId != null && !iotId.isEmpty();
        new Thread(() -> cb.onComplete(ok, ok ? null : "no iotId")).start();
    }

    /** Answers {@code {"data":{"<Prop>":{"value":..,"time":..},..}}} as a JSON String. */
    public void getProperties(IPanelCallback cb, Object extra) {
        call("panel/getProperties", new JSONObject().fluentPut("iotId", iotId).toJSONString(), cb, true);
    }

    /** paramsJson: {@code {"iotId":"..","items":{"<Prop>":value,..}}}; answers the backend's reply as a JSON String. */
    public void setProperties(String paramsJson, IPanelCallback cb, Object extra) {
        call("panel/setProperties", paramsJson, cb, false);
    }

    /** The backend stand-in pushes no events: only the subscription is confirmed. */
    public void subAllEvents(IPanelEventCallback eventCb, IPanelCallback done) {
        new Thread(() -> done.onComplete(true, null)).start();
    }

    private static void call(String path, String body, IPanelCallback cb, boolean wrapData) {
        new Thread(() -> {
            JSONObject reply;
            try {
                reply = JSON.parseObject(new String(StubIO.postToBackend(path, body), StandardCharsets.UTF_8));
            } catch (Exception e) {
                cb.onComplete(false, String.valueOf(e.getMessage()));
                return;
            }
            if (!"true".equals(reply.getString("success"))) cb.onComplete(false, reply.getString("msg"));
            else cb.onComplete(true, wrapData ? new JSONObject().fluentPut("data", reply.get("data")).toJSONString() : reply.toJSONString());
        }, "panel-device").start();
    }
}
