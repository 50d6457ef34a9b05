/*
 * Holds the result of an add-friend request: a result code string and a payload. The constructor
 * takes the payload as a Data object carrying the friend's open id.
 */
package com.quarotec.androidp2pclientwithlt.model;

// 添加好友的结果: code "100104003" = 好友账号不存在
public class AddFriendResponse {
    private final String code;
    private final Object data;

    public AddFriendResponse(String code, Data data) {
        this.code = code;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public static class Data {
        public String friendOpenId;
    }
}
