/*
 * Wraps a private SharedPreferences file named app_first_login that holds boolean flags.
 * getInstance builds a new wrapper on every call over the application context. saveData writes
 * asynchronously with apply(), and getData returns the stored boolean boxed as an Object, or
 * defValue when the key is absent.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.content.Context;
import android.content.SharedPreferences;

// app首次运行相关的存储
public class MyAppFirstLoginPreferences {

    public static class SharedPreferencesUtil {
        private final SharedPreferences sp;

        private SharedPreferencesUtil(Context ctx) {
            sp = ctx.getApplicationContext().getSharedPreferences("app_first_login", Context.MODE_PRIVATE);
        }

        public static SharedPreferencesUtil getInstance(Context ctx) {
            return new SharedPreferencesUtil(ctx);
        }

        // 只存开关 (boolean)
        public void saveData(String key, boolean value) {
            sp.edit().putBoolean(key, value).apply();
        }

        public Object getData(String key, boolean defValue) {
            return sp.getBoolean(key, defValue);
        }
    }
}
