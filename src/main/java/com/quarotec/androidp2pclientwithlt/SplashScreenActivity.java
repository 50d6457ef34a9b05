/*
 * Shows a full-screen splash and, when it starts, decides where the app goes next. If the stored
 * app config has its announcement flag set, it opens the username login screen. Otherwise it sets
 * the account domain and area statics, either from the cached area or from the system locale.
 * StartApp then turns the stored refresh token into a new auth code, logs in to LoginBusiness with
 * it, saves the returned tokens and opens HomeActivity. A failed refresh opens the default login
 * screen, and a failed LoginBusiness login sets the announcement flag that the next onStart reads.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.utils.AppStatic;
import com.blankj.utilcode.util.ActivityUtils;

// 启动屏
public class SplashScreenActivity extends BaseActivity {

    private final static String TAG = "SplashScreenActivity";
    private static final int MOBILE_QUERY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // From API 28 the window may draw into short-edge display cutouts, so the full-screen
        // splash is not letterboxed around a notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }


    /**
     * Sets GlobalData.IS_INTERNATIONAL_OR_CHINA, AppStatic.OWNER_ACCOUNT_DOMAIN and
     * AppStatic.APP_AREA together, so all three always agree. A cached area wins over the locale.
     * Below API 24 with no cached area, none of the three is touched.
     */
    public static void getCurrentArea() {
        PreferencesStore.AreaInfoConfig cfg = PreferencesStore.getArea(P2PApplication.getInstance());

        /**先根据缓存的进行处理*/
        if (!TextUtils.isEmpty(cfg.getArea)) {
            // Only the exact cached string "中国大陆" selects the mainland domain. Any other non-empty
            // cached value, such as "其他地区", selects the international one.
            if (cfg.getArea.equals("中国大陆")) {
                GlobalData.IS_INTERNATIONAL_OR_CHINA = true;
                AppStatic.OWNER_ACCOUNT_DOMAIN = "https://account-cn.example";
                AppStatic.APP_AREA = AppStatic.APP_AREA_CN;
            } else {
                AppStatic.OWNER_ACCOUNT_DOMAIN = "https://account-intl.example";
                AppStatic.APP_AREA = AppStatic.APP_AREA_OTHER;
                GlobalData.IS_INTERNATIONAL_OR_CHINA = false;
            }
        } else {
            /**判断当前手机的地区*/

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                // Reads the system-wide configuration from Resources.getSystem(), not the app's
                // own resources, so the phone's locale settings decide the area.
                Configuration configuration = Resources.getSystem().getConfiguration();
                LocaleListCompat locales = ConfigurationCompat.getLocales(configuration);

                for (int i = 0; i < locales.size(); i++) {
                    Log.d(TAG, "onCreate:获取手机当前地区" + locales.get(0).getLanguage() + "-" + locales.get(0).getCountry());
                    // The country code decides the area and the result is written to the cache, so
                    // later calls take the cached branch above. For example zh-CN gives "CN",
                    // which selects the mainland domain, while zh-TW gives "TW", which selects
                    // international.
                    if (locales.get(0).getCountry().equals("CN")) {
                        AppStatic.OWNER_ACCOUNT_DOMAIN = "https://account-cn.example";
                        AppStatic.APP_AREA = AppStatic.APP_AREA_CN;

                        PreferencesStore.AreaInfoConfig aCfg = new PreferencesStore.AreaInfoConfig();
                        aCfg.getArea = "中国大陆";
                        PreferencesStore.setArea(P2PApplication.getInstance(), aCfg);
                        GlobalData.IS_INTERNATIONAL_OR_CHINA = true;
                    } else {
                        AppStatic.OWNER_ACCOUNT_DOMAIN = "https://account-intl.example";
                        AppStatic.APP_AREA = AppStatic.APP_AREA_OTHER;
                        PreferencesStore.AreaInfoConfig aCfg = new PreferencesStore.AreaInfoConfig();
                        aCfg.getArea = "其他地区";
                        PreferencesStore.setArea(P2PApplication.getInstance(), aCfg);
                        GlobalData.IS_INTERNATIONAL_OR_CHINA = false;
                    }
                }

                Log.d(TAG, "getCurrentArea:欢迎界面1");
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        PreferencesStore.CAppConfig cAppConfig = PreferencesStore.GetAppConfig(P2PApplication.getInstance().getApplicationContext());

        Log.d(TAG, "onStart:cfg.isAnouncementWillShow:" + cAppConfig.isAnouncementWillShow);
        // The flag is set by onLoginFailed in StartApp. While it is true the splash skips token
        // refresh, opens UsernameLoginActivity and finishes itself.
        if (cAppConfig.isAnouncementWillShow) {
            Intent intent = new Intent(this, UsernameLoginActivity.class);
            ActivityUtils.startActivity(intent);
            this.finish();
        } else {
            // getCurrentArea runs first, so the domain and area statics are already set when
            // StartApp sends the refresh request.
            getCurrentArea();
            StartApp(true, null);
        }
    }


    //启动App
    public static void StartApp(boolean startDefaultActivity, AppCompatActivity appActivity) {
        // Flow: parse the saved login JSON, refresh with its refresh token, then exchange the
        // returned auth code with LoginBusiness. If parsing the stored login or reading its
        // refresh token throws, the catch block below handles it.
        try {
            String loginInfoJson = PreferencesStoreCw.GetOwnerLoginInfo(P2PApplication.getInstance());

            final CwUserClient.CwLoginResponse loginInfo = JSON.parseObject(loginInfoJson, CwUserClient.CwLoginResponse.class);

            Log.d(TAG, "StartApp:loginInfo.data.refreshToken1");

            // Both callbacks run asynchronously, after StartApp has returned.
            CwUserClient.getInstance().RefreshTokenOnly(loginInfo.data.refreshToken, new CwUserClient.SubscriberListener() {

                @Override
                public void onSuccess(CwUserClient.CwResponse response) {

                    final CwUserClient.CwLoginResponse loginResponse = (CwUserClient.CwLoginResponse) response;

                    final String authCode = loginResponse.data.authCode;

                    Log.d(TAG, "loginAliBusiness: 调用刷新令牌成功");

                    // LoginBusiness gets the freshly issued auth code, not the stored one.
                    LoginBusiness.authCodeLogin(authCode, new ILoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            PreferencesStore.CAppConfig cAppConfig = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                            // Clearing the flag makes the next onStart take the automatic refresh
                            // path again instead of the username login screen.
                            cAppConfig.isAnouncementWillShow = false;
                            PreferencesStore.SetAppConfig(P2PApplication.getInstance(), cAppConfig);

                            Log.d(TAG, "loginAliBusiness onLoginSuccess");
                            Log.d(TAG, "StartApp:loginInfo.data.accessToken刷新");

                            //存储accessToken等信息
                            PreferencesStore.LoginConfig loginCfg = new PreferencesStore.LoginConfig();
                            loginCfg.getAuthCode = loginResponse.data.authCode;
                            loginCfg.getAccessToken = loginResponse.data.accessToken;
                            loginCfg.getRefreshToken = loginResponse.data.refreshToken;
                            loginCfg.getOpenId = loginResponse.data.openId;
                            loginCfg.getExpiresIn = loginResponse.data.expiresIn;
                            loginCfg.getExpiration = loginResponse.data.expiration;

                            // Saves the whole refreshed token set, so the next StartApp reads the
                            // new refresh token.
                            PreferencesStore.setLoginbackInfo(P2PApplication.getInstance(), loginCfg);

                            final Intent intent = new Intent(P2PApplication.getInstance(), HomeActivity.class);
                            intent.putExtra("ARG_FROM", "");
                            ActivityUtils.startActivity(intent);
                            // The splash screen is done; back on the home screen does not return to it.
                            ActivityUtils.finishActivity(SplashScreenActivity.class);
                            CwUserClient.getInstance().getToken();
                        }

                        @Override
                        public void onLoginFailed(int code, String msg) {

                            PreferencesStore.CAppConfig cAppConfig = PreferencesStore.GetAppConfig(P2PApplication.getInstance());

                            // No screen is opened here. The stored flag sends the next onStart to
                            // UsernameLoginActivity.
                            cAppConfig.isAnouncementWillShow = true;
                            PreferencesStore.SetAppConfig(P2PApplication.getInstance(), cAppConfig);

                            Log.w(TAG, "loginAliBusiness onLoginFailed code1111: " + code + ", failed: " + msg);
                        }
                    });
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    Log.d(TAG, "onFail: error：" + errorCode + "; msg:" + msg);
                    // The fallback runs only when the caller asks for it; onStart passes true.
                    // With false, a failed refresh leaves navigation to the caller.
                    if (startDefaultActivity)
                        startDefaultActivity();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (startDefaultActivity)
                startDefaultActivity();//异常
        }
    }

    private static void startDefaultActivity() {
        // new Handler() binds to the calling thread's Looper. A delay of 0 runs the launch after
        // the current message finishes instead of inside the callback or catch block.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ExtraFunction.StartDefaultLoginActivity(P2PApplication.getInstance());
            }
        }, 0);
    }

    private static void startHomeActivity() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run:进入主界面");

                final Intent intent = new Intent(P2PApplication.getInstance(), HomeActivity.class);
                intent.putExtra("ARG_FROM", "");
                ActivityUtils.startActivity(intent);
            }
        }, 0);
    }

    private static void refreshTokenAndLogin(CwUserClient.CwLoginResponse resp) {
        try {
            Log.d(TAG, "RefreshToken and login");
            CwUserClient.getInstance().RefreshToken(resp, new CwUserClient.SubscriberListener() {
                @Override
                public void onSuccess(CwUserClient.CwResponse response) {
                    Log.d(TAG, "refresh token success");
                    startHomeActivity();
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    Log.d(TAG, "refresh token fail");
                    startDefaultActivity();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            startDefaultActivity();
        }
    }

}
