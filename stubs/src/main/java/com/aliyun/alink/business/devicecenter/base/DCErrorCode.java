// Stand-in for the Aliyun IoT device-centre SDK class com.aliyun.alink.business.devicecenter.base.DCErrorCode.
package com.aliyun.alink.business.devicecenter.base;

public class DCErrorCode {
    public final String code;
    public final String msg;

    public DCErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return code + ": " + msg;
    }
}
