/*
 * Server record of a bound device, with public fields matched by name when JSON is parsed into the
 * class. The getters return the fields unchanged, except isOnline.
 */
package com.quarotec.androidp2pclientwithlt.CW;

// 账号绑定的设备 (服务器设备记录)
public class AliDeviceInfo {
    public String iotId;
    /**
     * BindDevFinalActivity joins deviceName and productKey with '@' to name the device it just
     * bound.
     */
    public String deviceName;
    public String productKey;
    public String nickName;
    public int owned;           // 0 = 别人分享给我的
    public int status;          // 1 在线, 3 离线
    public String nodeType;     // "GATEWAY" = NVR, 其他 "DEVICE"
    public boolean subDevice;   // NVR 的通道
    public long gmtModified;    // 绑定/修改时间 ms

    public String getIotId() {
        return iotId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getOwned() {
        return owned;
    }

    public boolean isOnline() {
        // Only status 1 is online; 3, 0 and any other value count as offline.
        return status == 1;
    }

    public String getNodeType() {
        return nodeType;
    }

    public boolean isSubDevice() {
        return subDevice;
    }

    public long getGmtModified() {
        return gmtModified;
    }
}
