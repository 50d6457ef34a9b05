/*
 * Control-panel view whose one helper deletes a preset's image file by path.
 */
package com.quarotec.androidp2pclientwithlt.components;

import android.content.Context;
import android.view.View;

import java.io.File;

// 云台控制面板; 预置位图片存在 <缩略图目录>/<iotId>_preset<n>.jpg
public class PTZNewCtrlView extends View {

    public PTZNewCtrlView(Context context) {
        super(context);
    }

    // 删除一个预置位的图片
    public boolean clearPreset(String presetImagePath) {
        File f = new File(presetImagePath);
        // Returns true when the file is absent or was deleted, and false only when it exists and
        // delete fails.
        return !f.exists() || f.delete();
    }
}
