// Stand-in for the Aliyun IoT device-centre SDK bean com.aliyun.alink.business.devicecenter.api.add.DeviceInfo.
package com.aliyun.alink.business.devicecenter.api.add;

public class DeviceInfo {
    public String productKey;
    public String deviceName;
    public String productId;
    public String id;
    public String linkType;
}
