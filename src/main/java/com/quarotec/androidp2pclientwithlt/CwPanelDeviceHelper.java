/*
 * Wraps one PanelDevice made from an iotId. RegisterEvents must finish the panel's init before it
 * can subscribe, so the subscription is made inside init's callback. Each event is searched for
 * items.MonitoringMode.value, and a found mode goes out on EventBus as message 8243 with the
 * iotId. getProperties and setMonitoringMode pass through to the panel.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;

import org.greenrobot.eventbus.EventBus;

// 设备物模型 (属性读写/事件订阅) 助手; 回调可能不在主线程
public class CwPanelDeviceHelper {
    private static final String TAG = "CwPanelDeviceHelper";
    private final Context context;
    private final String iotId;
    private final PanelDevice panelDevice;

    public CwPanelDeviceHelper(Context context, String iotId) {
        this.context = context;
        this.iotId = iotId;
        this.panelDevice = new PanelDevice(iotId);
    }

    /** Subscribes to the device's events; a reported MonitoringMode is posted as 8243 like a fetched one. */
    public void RegisterEvents() {
        panelDevice.init(context, new IPanelCallback() {
            @Override
            public void onComplete(boolean ok, Object o) {
                // A failed init is only logged; no subscription is made, and no mode events will
                // arrive.
                if (!ok) {
                    Log.w(TAG, "init " + iotId + " failed: " + o);
                    return;
                }
                panelDevice.subAllEvents(new IPanelEventCallback() {
                    @Override
                    public void onNotify(String id, String topic, Object data) {
                        // The payload is turned into text and searched by JSON path; events
                        // without that path yield null and post nothing.
                        Object mode = JSONPath.eval(String.valueOf(data), "$.items.MonitoringMode.value");
                        if (mode != null) {
                            // The mode is parsed from its text form; for example, a value 2 posts
                            // a MultiArgument of the iotId, 2 and 0.
                            EventBus.getDefault().post(EventMsg.NewMsg(8243, new EventMsg.MultiArgument(iotId, Integer.parseInt(mode.toString()), 0)));
                        }
                    }
                }, new IPanelCallback() {
                    @Override
                    public void onComplete(boolean ok2, Object o2) {
                        // The subscription result is only logged; a failure here is not reported
                        // to callers.
                        Log.d(TAG, "subAllEvents " + iotId + ": " + ok2);
                    }
                });
            }
        });
    }

    /** cb gets {"data":{"<Prop>":{"value":..,"time":..}}} as a JSON String. */
    public void getProperties(IPanelCallback cb) {
        panelDevice.getProperties(cb, null);
    }

    /** Writes the MonitoringMode property. */
    public void setMonitoringMode(int mode, IPanelCallback cb) {
        // With mode 1 the request body is {"iotId":"<id>","items":{"MonitoringMode":1}}.
        JSONObject items = new JSONObject();
        items.put("MonitoringMode", mode);
        JSONObject params = new JSONObject();
        params.put("iotId", iotId);
        params.put("items", items);
        panelDevice.setProperties(params.toJSONString(), cb, null);
    }
}
