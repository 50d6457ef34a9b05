/*
 * Declares only the callback through which an operation reports success and an optional result
 * object.
 */
package com.quarotec.androidp2pclientwithlt;

// 设备配置结果回调
public class ResultConfigCallback {
    public interface ResultCallBack {
        void onComplete(boolean ret, Object obj);
    }
}
