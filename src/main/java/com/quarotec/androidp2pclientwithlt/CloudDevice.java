package com.quarotec.androidp2pclientwithlt;

// 云存储设备 (DeviceManager.cloudList 的元素类型; 代码里只用到这个类型)
public class CloudDevice {
}
