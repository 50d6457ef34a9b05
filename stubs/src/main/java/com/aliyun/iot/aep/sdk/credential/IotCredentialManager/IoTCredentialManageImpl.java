// Stand-in for the Aliyun IoT credential SDK class
// com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl: holds the credential LoginBusiness
// stored (in memory).
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import android.app.Application;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

public class IoTCredentialManageImpl implements IoTCredentialManage {
    private static final IoTCredentialManageImpl instance = new IoTCredentialManageImpl();
    private volatile IoTCredentialData credential;

    public static IoTCredentialManageImpl getInstance(Application app) {
        return instance;
    }

    @Override
    public IoTCredentialData getIoTCredential() {
        return credential;
    }

    public void setIoTCredential(IoTCredentialData credential) {
        this.credential = credential;
    }
}
