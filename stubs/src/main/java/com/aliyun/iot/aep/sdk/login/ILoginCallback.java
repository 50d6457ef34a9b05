// Stand-in for the Aliyun IoT login SDK callback com.aliyun.iot.aep.sdk.login.ILoginCallback.
package com.aliyun.iot.aep.sdk.login;

public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int code, String msg);
}
