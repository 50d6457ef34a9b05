// Stand-in for the Aliyun IoT device-centre SDK class com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus:
// a named step of provisioning.
package com.aliyun.alink.business.devicecenter.api.add;

public class ProvisionStatus {
    public final String name;

    public ProvisionStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
