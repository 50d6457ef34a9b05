/*
 * Singleton over CwUserClient for cloud-storage calls. GetCloudInfo fetches a device's status and
 * stores the parsed response by iotId before passing it on, so GetCloudInfoFromHistory can answer
 * later without the network. GetCloudRecords fetches recordings and caches nothing.
 */
package com.quarotec.androidp2pclientwithlt;

import com.quarotec.androidp2pclientwithlt.adapters.PlaybackAlarmListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// 云存储客户端: 设备的云存储状态 (缓存) 和云录像
public class CwCloudClient {
    private static CwCloudClient instance;
    /**
     * Keyed by iotId, holding the last successful answer. A newer fetch replaces an entry, and
     * nothing here removes one.
     */
    private final Map<String, DeviceCloudInfo> history = new ConcurrentHashMap<>();

    /**
     * Created lazily on first use; synchronized, so concurrent first calls still produce a single
     * instance.
     */
    public static synchronized CwCloudClient getInstance() {
        if (instance == null) instance = new CwCloudClient();
        return instance;
    }

    public static class DeviceCloudInfo extends CwUserClient.CwResponse {
        public Data data;

        public static class Data {
            public String iotId;
            public int cloudStatus;     // 1 = 已开通
        }

        /**
         * Reads the parsed data; by the field's comment, 1 means cloud storage is active.
         */
        public int getCloudStatus() {
            return data.cloudStatus;
        }

        public String getIotId() {
            return data.iotId;
        }
    }

    public static class CloudRecord extends PlaybackAlarmListAdapter.AlarmItem {
        public String fileUrl;
    }

    public static class CloudRecordListResponse extends CwUserClient.CwResponse {
        public List<CloudRecord> data = new ArrayList<>();
    }

    /** The cloud status from the server; kept for GetCloudInfoFromHistory. */
    public void GetCloudInfo(String iotId, CwUserClient.SubscriberListener l) {
        CwUserClient.getInstance().request("cloud/info", CwUserClient.body("iotId", iotId), true, DeviceCloudInfo.class, l, new CwUserClient.Then<DeviceCloudInfo>() {
            @Override
            public void run(DeviceCloudInfo info, CwUserClient.SubscriberListener ll) {
                // The entry is stored before the listener runs, so code reacting to success
                // already finds it in history.
                history.put(iotId, info);
                ll.onSuccess(info);
            }
        });
    }

    /** The last cloud status fetched for the device, or null. */
    public DeviceCloudInfo GetCloudInfoFromHistory(String iotId) {
        // Returns null for a device that was never fetched or whose fetches all failed.
        return history.get(iotId);
    }

    /** Cloud recordings of the device; fails with 100105001 while its cloud storage is not active. */
    public void GetCloudRecords(String iotId, CwUserClient.SubscriberListener l) {
        CwUserClient.getInstance().request("cloud/records", CwUserClient.body("iotId", iotId), true, CloudRecordListResponse.class, l, null);
    }
}
