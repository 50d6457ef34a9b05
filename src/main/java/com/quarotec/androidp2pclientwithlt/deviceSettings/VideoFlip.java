package com.quarotec.androidp2pclientwithlt.deviceSettings;

// 视频翻转模式
public enum VideoFlip {
}
