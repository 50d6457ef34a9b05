/*
 * Message object for EventBus: NewMsg pairs one of the type constants here with a body whose class
 * depends on the type. The nested classes are those bodies; for example, CwUserClient posts
 * DEVICE_LIST_UPDATED with a SuccessOrNot.
 */
package com.quarotec.androidp2pclientwithlt;

// EventBus 消息
public class EventMsg {
    public static final int NETWORK_STATE_CHANGED = 257;
    public static final int LAN_SETTING_EXCHANGE_RESULT = 12289;
    public static final int WECHAT_AUTH_RESULT = 12292;
    public static final int DEVICE_LIST_UPDATED = 66048;
    public static final int ALI_PUSH_MESSAGE = 66306;
    public static final int LOG_OUT_RIGHT_NOW = 66307;

    public int _msg_type;
    /**
     * Receivers cast this to the class that goes with _msg_type.
     */
    public Object _msg_body;

    public static EventMsg NewMsg(int type, Object body) {
        EventMsg msg = new EventMsg();
        msg._msg_type = type;
        msg._msg_body = body;
        return msg;
    }

    public static class SuccessOrNot {
        public boolean result;
        /**
         * 0 on success; for a failed device list it is 401 or -1.
         */
        public int reason;

        public SuccessOrNot(boolean result, int reason) {
            this.result = result;
            this.reason = reason;
        }
    }

    public static class MultiArgument {
        public Object arg0, arg1, arg2;

        public MultiArgument(Object arg0, Object arg1, Object arg2) {
            this.arg0 = arg0;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }
    }

    public static class AliPushMessage {
        public int aliAlarmType;
        public String nickName;
        /**
         * Stays -1 unless the sender sets a channel.
         */
        public int channel = -1;
    }

    public static class LanSettingExchangeResult {
        public int cmd;
        public String response;

        public LanSettingExchangeResult(int cmd, String response) {
            this.cmd = cmd;
            this.response = response;
        }
    }
}
