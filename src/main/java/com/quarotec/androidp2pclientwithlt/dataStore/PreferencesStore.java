/*
 * Static store for the app, alarm, area and login settings in one private SharedPreferences file.
 * Each settings object is turned into JSON by Gson and kept under its own key. A read that finds
 * no JSON returns a fresh object holding the field defaults, so the getters never return null. NVR
 * channel status is the exception: it is kept as a plain string per device uid.
 */
package com.quarotec.androidp2pclientwithlt.dataStore;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

// app设置, 每项配置以JSON存在 SharedPreferences 中
public class PreferencesStore {
    private static final String PREF_NAME = "app_config";
    private static final Gson gson = new Gson();

    public static class CAppConfig {
        public boolean isAnouncementWillShow = true;   // 显示声明/登录界面
        public int homePageIconMode = 0;               // 0 大图标, 1 小图标
        public boolean isFirstUsage = true;
        public boolean isUdpRelayMode = false;
    }

    public static class CAlarmConfig {
        public boolean enable = true;
        public boolean sound = true;
        public boolean vibrator = true;
        public boolean popup = true;
        public boolean auxChnEnable = false;
        public int alarmDuration = 5;
    }

    public static class AreaInfoConfig {
        public String getArea = "";
    }

    public static class LoginConfig {
        public String getAuthCode = "";
        public String getAccessToken = "";
        public String getRefreshToken = "";
        public String getOpenId = "";
        public long getExpiresIn;
        public long getExpiration;
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gson returns null for an absent (null) string, and that falls back to the class's
     * no-argument constructor. A newInstance failure is rethrown unchecked. Fields missing from
     * stored JSON keep their initializer values, because Gson builds these classes through that
     * same constructor.
     */
    private static <T> T load(Context ctx, String key, Class<T> cls) {
        T v = gson.fromJson(prefs(ctx).getString(key, null), cls);
        if (v == null) {
            try {
                v = cls.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return v;
    }

    private static void save(Context ctx, String key, Object value) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a get in the same process right after sees the new value.
        prefs(ctx).edit().putString(key, gson.toJson(value)).apply();
    }

    public static CAppConfig GetAppConfig(Context ctx) {
        return load(ctx, "app_cfg", CAppConfig.class);
    }

    public static void SetAppConfig(Context ctx, CAppConfig cfg) {
        save(ctx, "app_cfg", cfg);
    }

    public static CAlarmConfig GetAlarmConfig(Context ctx) {
        return load(ctx, "alarm_cfg", CAlarmConfig.class);
    }

    public static AreaInfoConfig getArea(Context ctx) {
        return load(ctx, "area_cfg", AreaInfoConfig.class);
    }

    public static void setArea(Context ctx, AreaInfoConfig cfg) {
        save(ctx, "area_cfg", cfg);
    }

    public static LoginConfig getLoginbackInfo(Context ctx) {
        return load(ctx, "login_cfg", LoginConfig.class);
    }

    public static void setLoginbackInfo(Context ctx, LoginConfig cfg) {
        save(ctx, "login_cfg", cfg);
    }

    public static void setNvrStatus(Context ctx, String uid, String chStatus) {
        // Stored raw rather than as JSON, under "nvr_status_" followed by the uid, so each device
        // has its own key.
        prefs(ctx).edit().putString("nvr_status_" + uid, chStatus).apply();
    }
}
