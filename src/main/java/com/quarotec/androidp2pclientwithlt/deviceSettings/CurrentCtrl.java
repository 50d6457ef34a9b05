/*
 * Singleton holding the LanSettingCtrl of the device whose settings are open.
 * DeviceSettingsActivity replaces it on every open, and screens started from there read it.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

// 当前打开的设备的设置控制器, 由设备设置界面设置
public class CurrentCtrl {
    private static final CurrentCtrl instance = new CurrentCtrl();
    private LanSettingCtrl currentCtrl;

    public static CurrentCtrl getInstance() {
        return instance;
    }

    /**
     * null until a settings screen has set a controller.
     */
    public LanSettingCtrl getCurrentCtrl() {
        return currentCtrl;
    }

    public void setCurrentCtrl(LanSettingCtrl ctrl) {
        currentCtrl = ctrl;
    }
}
