/*
 * Asks for external storage read and write permission. It requests only when hasPermissions and
 * isPermissionsRequestBefore both report false for the read_storage token, and it sets that token
 * just before requesting.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.Manifest;
import android.app.Activity;

// 动态权限申请, 通过 PermissionsUtil
public class PermissionUtils {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // 没有存储读写权限且之前没有申请过时申请一次
    public static void dynamicReadPermission(Activity activity) {
        PermissionsUtil util = new PermissionsUtil(activity);
        if (!util.hasPermissions(STORAGE) && !util.isPermissionsRequestBefore("read_storage", STORAGE)) {
            util.setPermissionsRequestToken("read_storage", STORAGE);
            util.requestPermissions(null, STORAGE);
        }
    }
}
