// Stand-in for the Aliyun IoT device-centre SDK callback com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener.
package com.aliyun.alink.business.devicecenter.api.add;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

public interface IAddDeviceListener {
    void onPreCheck(boolean ok, DCErrorCode error);

    void onProvisionPrepare(int prepareType);

    void onProvisioning();

    void onProvisionStatus(ProvisionStatus status);

    void onProvisionedResult(boolean ok, DeviceInfo device, DCErrorCode error);
}
