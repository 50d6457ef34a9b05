// Stand-in for the Aliyun IoT device-centre SDK class com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigCenter:
// holds the provisioning configuration.
package com.aliyun.alink.business.devicecenter.api.config;

public class ProvisionConfigCenter {
    private static final ProvisionConfigCenter instance = new ProvisionConfigCenter();
    private volatile ProvisionConfigParams params = new ProvisionConfigParams();

    public static ProvisionConfigCenter getInstance() {
        return instance;
    }

    public void setProvisionConfiguration(ProvisionConfigParams params) {
        this.params = params;
    }
}
