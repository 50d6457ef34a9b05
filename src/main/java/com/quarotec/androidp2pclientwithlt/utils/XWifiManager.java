/*
 * Process-wide holder of the system WifiManager. init must be called with a context before
 * getCurrentSSID can return anything other than an empty string.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

// 手机 WIFI 管理
public class XWifiManager {
    private static final XWifiManager instance = new XWifiManager();
    private WifiManager wifiManager;

    public static XWifiManager getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    // 当前连接的 WIFI 名称, 未连接时为 ""
    public String getCurrentSSID() {
        if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
            return "";
        }
        String ssid = wifiManager.getConnectionInfo().getSSID();
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return "";
        }
        // The platform reports the SSID wrapped in double quotes, for example "Home"; every quote
        // character is removed.
        return ssid.replace("\"", "");
    }
}
