// Stand-in for the Aliyun IoT credential SDK interface
// com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage.
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

public interface IoTCredentialManage {
    /** The credential of the signed-in session, or null when signed out. */
    IoTCredentialData getIoTCredential();
}
