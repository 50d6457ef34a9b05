/*
 * Static helpers: one opens the login screen from any Context, the other builds the QR scanner's
 * configuration from its texts and the manual-input switch.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.bertsir.zbar.QrConfig;

public class ExtraFunction {

    // 打开默认登录界面, 可从任意 Context 调用
    public static void StartDefaultLoginActivity(Context ctx) {
        Intent intent = new Intent(ctx, UsernameLoginActivity.class);
        // Android requires a new task when an activity is started from a Context that is not an
        // Activity, such as the application.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * @param showInput 扫码界面显示"手动输入"按钮
     * @param b2        调用者给出的另一个扫码选项, 本扫码界面没有对应设置
     */
    public static QrConfig buildQrScanConfig(String title, String scanTip, String selectImageTip, boolean showInput, boolean b2) {
        return new QrConfig.Builder()
                .setTitleText(title)
                .setDesText(scanTip)
                .setOpenAlbumText(selectImageTip)
                .setShowInput(showInput)
                .create();
    }
}
