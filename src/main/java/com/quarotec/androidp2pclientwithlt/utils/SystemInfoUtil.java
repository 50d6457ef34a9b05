/*
 * Reads and changes the media stream volume through AudioManager, which is looked up from the
 * given context on every call.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.content.Context;
import android.media.AudioManager;

// 媒体音量 (STREAM_MUSIC)
public class SystemInfoUtil {

    private static AudioManager audio(Context ctx) {
        return (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    public static int getMediaVolumeValue(Context ctx) {
        return audio(ctx).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getMediaMaxVolumeValue(Context ctx) {
        return audio(ctx).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setMediaVolume(Context ctx, int volume) {
        // Flags 0 means no volume panel is shown. The volume is counted in the stream's own steps,
        // from 0 to getMediaMaxVolumeValue.
        audio(ctx).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    // 显示当前媒体音量
    public static void adjustMediaVolume(Context ctx) {
        // ADJUST_SAME leaves the level unchanged and only brings up the system volume panel.
        audio(ctx).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
    }

    public static void adjustMediaVolumeValue(Context ctx, boolean up) {
        // Moves one step up or down and shows the volume panel.
        audio(ctx).adjustStreamVolume(AudioManager.STREAM_MUSIC,
                up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }
}
