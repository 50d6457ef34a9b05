/*
 * Posts to device/list with an empty JSON body and parses the reply's data array into
 * AliDeviceInfo objects. The list or the error goes to the Callback, posted to the main thread or
 * run directly as the callback chooses. A failure with code -1 is retried by calling request again
 * with one retry fewer, so retryTimes 2 allows up to three attempts.
 */
package com.quarotec.androidp2pclientwithlt.CW;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quarotec.androidp2pclientwithlt.CwUserClient;

import java.util.List;

// 获取账号绑定的设备列表
public class ListBindingDeviceRequest {
    public interface Callback {
        /** true: the answer comes on the main thread, false: on the network thread. */
        boolean isPointToMainThread();

        void onSuccess(List<AliDeviceInfo> list);

        void onFailed(int error, String msg);
    }

    /** retryTimes: how many more times to ask after a network failure. */
    public void request(final int retryTimes, final Callback cb) {
        CwUserClient.getInstance().call("device/list", new JSONObject(), true, new CwUserClient.RawCallback() {
            @Override
            public void onReply(String json) {
                // The whole list is parsed before delivery, so the callback gets a complete list.
                List<AliDeviceInfo> list = JSON.parseObject(json).getJSONArray("data").toJavaList(AliDeviceInfo.class);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        cb.onSuccess(list);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                // Only code -1 is retried; any other code, or -1 with no retries left, is
                // delivered at once.
                if (code == -1 && retryTimes > 0) request(retryTimes - 1, cb);
                else deliver(new Runnable() {
                    @Override
                    public void run() {
                        cb.onFailed(code, msg);
                    }
                });
            }

            private void deliver(Runnable r) {
                // isPointToMainThread is asked at delivery time; when it is false the callback
                // runs on the thread that got the reply.
                if (cb.isPointToMainThread()) new Handler(Looper.getMainLooper()).post(r);
                else r.run();
            }
        });
    }
}
