/*
 * Process-wide mutable state held in static fields: login, region and mode flags, storage and
 * device-list marks, and Wi-Fi provisioning inputs. All of it is read and written without
 * synchronization.
 */
package com.quarotec.androidp2pclientwithlt;

import java.util.ArrayList;

// 全局状态
public class GlobalData {
    public static boolean IS_INTERNATIONAL_OR_CHINA = true;   // true = 中国大陆
    public static boolean initIotCountry = false;
    public static boolean isAgreementOk = false;
    public static boolean isPasswordWeak = false;
    public static boolean isNetSDKInit = false;
    public static boolean isUDPRelayModeOpen = false;
    public static boolean developMode = false;
    /**
     * Asset URL of the help pages; HelpPageWebViewActivity appends index.html to it.
     */
    public static String announceHtmlDir = "file:///android_asset/HelpHtml/ac18pro";
    public static String loginUserPhone = "";
    public static int last_login_type = 0;                     // 0 = 云账号登录

    public static String storage_dir0 = null;
    public static boolean refresh_device_list_mark = false;
    public static boolean reload_device_list_mark = false;
    public static String lastBindDevice = "";
    public static boolean lastShareDevice = false;
    public static int max_in_area_index = 0;
    public static int max_in_frequently_index = 0;

    /**
     * A single final lock object, so every block that synchronizes on it excludes all the others.
     */
    public static final Object ltApiLocker = new Object();

    // 配网
    public static boolean judge_frequency = false;
    public static int wifi_config_type = 0;
    public static int P2P_LAN_SEARCH_FILTER_TYPE = 0;
    public static String wificfg_wifi_ssid = "";
    public static String wificfg_wifi_password = "";
    public static String wificfg_wifi_code = "";
    public static ArrayList<String> except_devices = new ArrayList<>();
}
