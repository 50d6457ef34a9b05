// Stand-in for the Aliyun IoT sign-in service (com.aliyun.iot.aep.sdk.login.LoginBusiness; sign-in is not rebuilt):
// a non-empty auth code signs in and stores an IoT credential; logout clears it. Callbacks come on the main thread.
package com.aliyun.iot.aep.sdk.login;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

public class LoginBusiness {
    static final long IOT_TOKEN_LIFE = 72L * 3600 * 1000, REFRESH_TOKEN_LIFE = 30L * 24 * 3600 * 1000;

    public static void authCodeLogin(String authCode, ILoginCallback cb) {
        if (authCode == null || authCode.isEmpty()) {
            post(() -> cb.onLoginFailed(401, "empty auth code"));
            return;
        }
        IoTCredentialData d = new IoTCredentialData();
        d.iotTokenCreateTime = d.refreshTokenCreateTime = System.currentTimeMillis();
        d.iotTokenExpireTime = IOT_TOKEN_LIFE;
        d.refreshTokenExpireTime = REFRESH_TOKEN_LIFE;
        IoTCredentialManageImpl.getInstance(null).setIoTCredential(d);
        post(cb::onLoginSuccess);
    }

    public static void logout(ILogoutCallback cb) {
        IoTCredentialManageImpl.getInstance(null).setIoTCredential(null);
        post(cb::onLogoutSuccess);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
