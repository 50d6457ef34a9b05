/*
 * Account values kept as plain strings in the private cw_owner preferences: the login JSON, the
 * phone number, the login token and the bind-refresh flag. Every getter returns "" for a key that
 * was never written, so callers test for emptiness rather than for null.
 */
package com.quarotec.androidp2pclientwithlt.dataStore;

import android.content.Context;
import android.content.SharedPreferences;

// 账号相关的存储
public class PreferencesStoreCw {
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("cw_owner", Context.MODE_PRIVATE);
    }

    private static String get(Context ctx, String key) {
        return prefs(ctx).getString(key, "");
    }

    private static void put(Context ctx, String key, String value) {
        // apply persists in the background, while the in-memory value changes immediately. A later
        // write to the same key replaces the earlier one.
        prefs(ctx).edit().putString(key, value).apply();
    }

    // 登录返回的JSON (CwUserClient.CwLoginResponse)
    public static String GetOwnerLoginInfo(Context ctx) {
        return get(ctx, "owner_login_info");
    }

    public static void SaveOwnerLoginInfo(Context ctx, String json) {
        put(ctx, "owner_login_info", json);
    }

    public static String GetOwnerLoginPhoneNumber(Context ctx) {
        return get(ctx, "owner_phone");
    }

    /**
     * WechatBindPhoneActivity writes the bound number here after a successful bind.
     */
    public static void SaveOwnerLoginPhoneNumber(Context ctx, String phone) {
        put(ctx, "owner_phone", phone);
    }

    // "" 表示已退出登录
    public static String GetLoginToken(Context ctx) {
        return get(ctx, "login_token");
    }

    public static void SaveLoginToken(Context ctx, String token) {
        put(ctx, "login_token", token);
    }

    // "1" 表示绑定了新设备, 设备列表需要刷新一次
    public static String GetBindDevSucRefresh(Context ctx) {
        return get(ctx, "bind_dev_suc_refresh");
    }

    /**
     * Only "1" is given a meaning, so any other stored value leaves the device list without a
     * pending refresh.
     */
    public static void SaveBindDevSucRefresh(Context ctx, String value) {
        put(ctx, "bind_dev_suc_refresh", value);
    }
}
