/*
 * Wraps RxPermissions for one activity to check and request runtime permissions. It also keeps a
 * SharedPreferences record of which permission sets were requested for a given purpose token:
 * setPermissionsRequestToken writes that record and isPermissionsRequestBefore reads it.
 * requestPermissions reports the outcome through PermissionsGrantedListener.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tbruyelle.rxpermissions2.RxPermissions;

public class PermissionsUtil {
    private static final String TAG = "PermissionsUtil";

    RxPermissions rxPermissions;
    Context mCtx;
    private static final String SP_NAME = "PermissionsUtilSP";

    public PermissionsUtil(Activity activity) {
        rxPermissions = new RxPermissions(activity);
        mCtx = activity.getBaseContext();
    }

    /**
     * 查看是否有对应权限
     */
    public boolean hasPermissions(String... permissions) {
        // Starts true, so an empty list counts as granted; the loop stops at the first missing
        // permission and logs it.
        boolean bGot = true;

        for(String p : permissions) {
            bGot = rxPermissions.isGranted(p);
            if(!bGot) {
                Log.w(TAG, "No permission for:" + p);
                break;
            }
        }

        return bGot;
    }

    /**
     * 判断某一组权限是否已被请求过一次（无论权限授予结果）
     */
    public boolean isPermissionsRequestBefore(String purposeToken, String... permissions) {
        SharedPreferences sp = mCtx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The stored value is the permissions joined as |p1|p2. Each requested name is matched by
        // substring containment against it, and an empty list returns true even when nothing is
        // stored.
        String storedPermissions = sp.getString(purposeToken, "");

        for(String p : permissions) {
            if(!storedPermissions.contains(p)) {
                Log.w(TAG, "No permission for:" + p);
                return false;
            }
        }

        return true;
    }

    /**
     * 设置对应权限请求token（请求对象）
     * @param purposeToken 请求对象
     * @param permissions 请求的权限组合
     */
    public void setPermissionsRequestToken(String purposeToken, String... permissions) {

        SharedPreferences.Editor editor = mCtx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        StringBuilder sb = new StringBuilder();

        for(String p : permissions) {
            sb.append("|").append(p);
        }

        // Overwrites any set stored earlier under the same token; apply updates memory at once and
        // writes to disk in the background.
        editor.putString(purposeToken, sb.toString());
        editor.apply();
    }

    /**
     * 请求一组权限
     * @param permissionsGrantedListener 监听用户授权结果
     * @param permissions 请求的权限组合
     * @see PermissionsGrantedListener
     */
    public void requestPermissions(PermissionsGrantedListener permissionsGrantedListener, String... permissions) {
        // requestEachCombined emits one combined result for the whole set, granted only when all
        // are granted; hasPermissions then rechecks before onPermissionsAllGranted. Both denial
        // branches call onPermissionsRefused, whether or not never ask again was chosen, and a
        // null listener is skipped.
        rxPermissions.requestEachCombined(permissions)
                .subscribe(permission -> {
                    if (permission.granted) {
                        // `permission.name` is granted !
                        Log.d(TAG, permission.name + " granted.");

                        if(hasPermissions(permissions)) {
                            if(permissionsGrantedListener != null) {
                                permissionsGrantedListener.onPermissionsAllGranted();
                            }
                        }
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // Denied permission without ask never again
                        Log.d(TAG, permission.name + " refused!!");
                        if(permissionsGrantedListener != null) {
                            permissionsGrantedListener.onPermissionsRefused();
                        }
                    } else {
                        // Denied permission with ask never again
                        Log.d(TAG, permission.name + " refused!!");
                        if(permissionsGrantedListener != null) {
                            permissionsGrantedListener.onPermissionsRefused();
                        }
                    }
                });
    }

    /**
     * 权限申请结果监听器
     */
    public interface PermissionsGrantedListener {
        void onPermissionsAllGranted();
        void onPermissionsRefused();
    }
}
