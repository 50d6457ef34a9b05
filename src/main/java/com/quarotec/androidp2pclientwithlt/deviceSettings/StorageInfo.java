package com.quarotec.androidp2pclientwithlt.deviceSettings;

// 设备存储(SD卡)信息
public class StorageInfo {
}
