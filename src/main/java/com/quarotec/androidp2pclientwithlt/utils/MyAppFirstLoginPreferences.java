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

        // Boolean 按 boolean 保存, 其它按字符串
        public void saveData(String key, Object value) {
            if (value instanceof Boolean) {
                sp.edit().putBoolean(key, (Boolean) value).apply();
            } else {
                sp.edit().putString(key, String.valueOf(value)).apply();
            }
        }

        public Object getData(String key, Object defValue) {
            if (defValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defValue);
            }
            return sp.getString(key, defValue == null ? null : String.valueOf(defValue));
        }
    }
}
