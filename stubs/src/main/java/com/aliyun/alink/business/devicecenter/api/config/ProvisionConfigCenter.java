// Stand-in for the Aliyun IoT device-centre SDK class com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigCenter:
// the provisioning configuration. The stand-in's provisioning has no options (see ProvisionConfigParams), so the
// configuration set is not used.
package com.aliyun.alink.business.devicecenter.api.config;

public class ProvisionConfigCenter {
    private static final ProvisionConfigCenter instance = new ProvisionConfigCenter();

    public static ProvisionConfigCenter getInstance() {
        return instance;
    }

    public void setProvisionConfiguration(ProvisionConfigParams params) {
    }
}
