/*
 * Declares what a device settings controller provides: public capability flags with fixed starting
 * values, and abstract operations that each concrete controller implements to read and change
 * device options. Of the boolean flags, only audioSupport, wifiSupport and mdSupport start true,
 * and ioOutputNum starts at 0. The class is package-private, so only types in this package can
 * extend it or refer to it.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import java.util.List;
import java.util.Locale;

abstract class SettingCtrl {

    public boolean audioSupport = true;

    public boolean wifiSupport = true;
    public boolean apSupport = false;

    public boolean pdSuppport = false;
    public boolean pdPolygonSupport = false;
    public boolean pd2RectCfgSupport = false;
    public boolean pdTrackHumanSupport = false;
    public boolean pdChangeTimeTrackSupport = false;

    public boolean mdSupport = true;

    public boolean ftpEmailSupport = false;
    public boolean emailSSLSupport = false;

    public boolean tempHumilitySupport = false;
    public boolean ioOutputSupport = false;
    /**
     * Starts at 0 next to ioOutputSupport set to false. Nothing here ties the two together, so a
     * subclass that sets one must set the other itself.
     */
    public int ioOutputNum = 0;
    public boolean isLedTypeSetSupport = false;
    public boolean isLedDelaySetSupport = false;

    public boolean isOtaSupport = false;
    public boolean isRtmpSupport = false;
    public boolean isAudioUploadSupport = false;

    public boolean isMobleNetSupport = false;
    public boolean isStorageSupport = false;

    //智能交通
    public boolean carSupport = false;
    public boolean motoSupport = false;
    public boolean scooterSupport = false;
    public boolean bycycleSupport = false;
    public boolean brLightSupport = false;

    public boolean position3DSupport = false;

    public boolean isAecSupport = false;

    public boolean isTpsDevice = false;
    public boolean isTpsLightTwoPwmSupport = false;

    /***********abstract functions******************************/
    //获取设备所有可用Wifi信息。
    abstract List<WifiInfo> getWifiList();
    abstract String getCurrWifiSSID();
    //刷新wifi列表请求
    abstract boolean refreshWifiListRequest();
    //设置Wifi配置
    abstract boolean setWifiConfig(String ssid,String passwd,String security);

    //设置录像模式
    abstract boolean setRecordMode(int mode);
    //获取录像模式
    abstract int getRecordMode();
    //设置运动检测灵敏度
    abstract boolean setMotionSensitivity(int sensitivity);
    //设置人体检测灵敏度
    abstract boolean setPDSensitivity(int sensitivity);
    //获取运动检测灵敏度
    abstract int getMotionSensitivity();

    /**
     * The getter for setPDSensitivity, just as getMotionSensitivity pairs with
     * setMotionSensitivity. Like the other int getters, it defines no error value here.
     */
    abstract int getPDSensitivity();


    //获取是否强制抗闪烁
    abstract int getForctAntiflicker();
    //设置是否强制抗闪烁
    abstract boolean setForctAntiflicker(int tag);
    //获取视频翻转模式。
    abstract VideoFlip getVideoFlip();
    //设置视频翻转模式。
    abstract boolean setVideoFlip(VideoFlip flip);
    //设置码流质量
    abstract boolean setStreamQuality(int streamType,int quality);
    //获取码流质量
    abstract int getStreamQuality(int streamType);

    //格式化磁盘
    abstract boolean formatStorage(String passwd);
    //获取存储信息
    abstract List<StorageInfo> getStorageInfo();

    //恢复出厂设置。
    abstract boolean restoreDevice();
    //同步时区设置
    abstract boolean syncTime(Locale l);
    //重启设备。
    abstract boolean rebootDevice();

    /**
     * stop and isAllReady take no arguments. What stop releases and how readiness is tracked are
     * left to each subclass.
     */
    abstract void stop();

    abstract boolean isAllReady();
}
