package com.quarotec.androidp2pclientwithlt.deviceSettings;

// 设备搜索到的一个WIFI热点
public class WifiInfo {
}
