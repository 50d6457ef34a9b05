// Stand-in for the Aliyun IoT credential SDK bean com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData: creation
// times (ms since the epoch) and lifetimes (ms) of the IoT token and the refresh token.
package com.aliyun.iot.aep.sdk.credential.data;

public class IoTCredentialData {
    public long iotTokenCreateTime;
    public long iotTokenExpireTime;
    public long refreshTokenCreateTime;
    public long refreshTokenExpireTime;
}
