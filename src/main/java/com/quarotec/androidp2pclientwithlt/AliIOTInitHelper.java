/*
 * Keeps the last applied region in a static Boolean shared by every instance; null means none has
 * been applied in this process yet. onCreate compares it with GlobalData.initIotCountry under a
 * class-wide lock.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Application;
import android.util.Log;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;

/**
 * 按当前地区 (GlobalData.initIotCountry: true 为中国大陆) 设置阿里 IoT 平台。可重复调用:
 * 地区没有变化时什么也不做; 地区变化时丢掉旧地区的 IoT 登录凭证, 需要在新地区重新登录。
 */
public class AliIOTInitHelper {
    private static final String TAG = "AliIOTInitHelper";
    private static Boolean sInitChina = null;

    public void onCreate(Application app) {
        boolean china = GlobalData.initIotCountry;
        synchronized (AliIOTInitHelper.class) {
            if (sInitChina != null && sInitChina == china) {
                return;
            }
            // The first call only records the region; a later switch, such as true to false,
            // clears the stored credential first.
            if (sInitChina != null) {
                IoTCredentialManageImpl.getInstance(app).setIoTCredential(null);
            }
            sInitChina = china;
        }
        Log.i(TAG, "IoT region: " + (china ? "China" : "international"));
    }
}
