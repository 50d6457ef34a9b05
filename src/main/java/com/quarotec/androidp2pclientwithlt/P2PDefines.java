/*
 * Holds the build switches and the folder names the app uses under its storage.
 */
package com.quarotec.androidp2pclientwithlt;

// 编译常量, 值为2的是当前编译的app类型
public class P2PDefines {
    /**
     * These fields are not final, so they are not compile-time constants. Every read sees any
     * value assigned at run time, including the record folder HistoryFileFragment builds its path
     * from.
     */
    public static int APP_CUSTOM_TYPE_AC18PRO = 2;
    public static int APP_CUSTOM_TYPE_FN = 0;
    public static int APP_CUSTOM_TYPE_GW = 0;

    public static boolean CwWeChatLoginEnable = true;
    public static boolean CloudStorageEnable = true;
    public static boolean isShareDeviceEnable = true;

    public static String ALIBABA_ICON_FONT_PATH = "fonts/iconfont.ttf";

    // P2PApplication.initBuglyUpdate 按app类型重新赋值
    public static String RECORD_DIR = "/ac18Record";
    public static String APP_DIR = "/ac18pro";
    public static String APP_THUMB_TMP_DIR = "/ac18pro/thumb";
    public static String RECORD_THUMBNAIL_DIR = "/ac18Record/thumbnail";
    public static String RECORD_LT_TMP_DIR = "/ac18Record/lttmp";
    public static String APP_TTS_TMP_DIR = "/ac18pro/tts";
}
