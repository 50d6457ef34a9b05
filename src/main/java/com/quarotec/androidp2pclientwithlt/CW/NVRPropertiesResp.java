/*
 * Data holders for the NVR's ChannelList property. Each item ties a channel number and state to
 * the name and product key of the device on that channel.
 */
package com.quarotec.androidp2pclientwithlt.CW;

import java.util.List;

// NVR 物模型属性
public class NVRPropertiesResp {
    /** The ChannelList property: {"value":[{DeviceName,ProductKey,ChannelNumber,ChannelState}],"time":..}. */
    public static class NVRChannelList {
        public List<NVRChannelListItem> value;

        public static class NVRChannelListItem {
            public String DeviceName;
            public String ProductKey;
            public int ChannelNumber;
            public int ChannelState;    // 0 无设备, 1 在线, 2 离线
        }
    }
}
