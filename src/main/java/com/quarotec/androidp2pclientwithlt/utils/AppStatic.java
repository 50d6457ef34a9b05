/*
 * Holds the two area codes and the current area and account domain, which are mutable statics that
 * start at APP_AREA_CN.
 */
package com.quarotec.androidp2pclientwithlt.utils;

public class AppStatic {
    public static final String APP_AREA_CN = "A";
    public static final String APP_AREA_OTHER = "B";

    public static String APP_AREA = APP_AREA_CN;
    public static String OWNER_ACCOUNT_DOMAIN = "https://account-cn.example";
}
