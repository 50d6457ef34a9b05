// Stand-in for the Aliyun IoT device-centre SDK bean com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigParams:
// provisioning options (this stand-in has none beyond the defaults).
package com.aliyun.alink.business.devicecenter.api.config;

public class ProvisionConfigParams {
}
