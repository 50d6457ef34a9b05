/*
 * Turns a matching broadcast into an EventBus post. Extras are copied into an AliPushMessage, the
 * phone vibrates and plays the default notification sound if the static switches allow it, and
 * then the message is posted. The switches are static and read on every broadcast, so changing
 * them affects the next alarm without re-registering the receiver.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Vibrator;

import org.greenrobot.eventbus.EventBus;

/**
 * 推送的设备报警 (action ACTION_ALARM, extras alarmType/nickName/channel), 按报警设置处理后
 * 发出 EventMsg(66306, AliPushMessage)。报警设置由 P2PApplication 从 CAlarmConfig 读入。
 */
public class AliPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_ALARM = "com.quarotec.androidp2pclientwithlt.ALI_PUSH_ALARM";

    public static boolean isAlarmEnable = true;
    public static boolean isAlarmSound = true;
    public static boolean isAlarmVibrator = true;
    public static boolean isAlarmPopup = true;
    public static boolean isAuxChnEnable = false;
    public static int alarmDuration = 5;   // 秒

    @Override
    public void onReceive(Context context, Intent intent) {
        // When alarms are disabled, or the action is not ACTION_ALARM, the receiver returns before
        // any vibration, sound or event.
        if (!isAlarmEnable || !ACTION_ALARM.equals(intent.getAction())) {
            return;
        }
        EventMsg.AliPushMessage msg = new EventMsg.AliPushMessage();
        msg.aliAlarmType = intent.getIntExtra("alarmType", 0);
        msg.nickName = intent.getStringExtra("nickName");
        // Missing extras fall back to alarmType 0, channel -1 and a null nickName.
        msg.channel = intent.getIntExtra("channel", -1);

        if (isAlarmVibrator) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // The duration is in seconds and is converted to milliseconds; the default 5
                // vibrates for 5000 ms.
                vibrator.vibrate(alarmDuration * 1000L);
            }
        }
        if (isAlarmSound) {
            android.media.Ringtone ringtone = RingtoneManager.getRingtone(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        }
        // The event is posted whether or not sound or vibration ran, and only the switch checked
        // above can suppress it.
        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.ALI_PUSH_MESSAGE, msg));
    }
}
