/*
 * Talks to the account server for login, devices and sharing. Each operation builds a JSON body,
 * and call POSTs it to the base URL plus a path, adding the app key and, when asked, the stored
 * token. It then decides success from the reply's success field alone. request sits on top of
 * call: it parses the reply into a response class and posts the result or the failure to the main
 * thread, optionally through a Then step that runs first. Login replies are saved to preferences
 * and then used to sign in to the IoT platform, while GetDevicesList uses its own request type and
 * reports through EventBus.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.quarotec.androidp2pclientwithlt.CW.AliDeviceInfo;
import com.quarotec.androidp2pclientwithlt.CW.ListBindingDeviceRequest;
import com.quarotec.androidp2pclientwithlt.adapters.AlarmListAdapter;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.model.AddFriendResponse;
import com.quarotec.androidp2pclientwithlt.utils.AppStatic;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// 账号/设备/分享的服务器客户端: POST JSON 到 <base>/<path>, 回调都在主线程
public class CwUserClient {
    private static final String TAG = "CwUserClient";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created lazily in getInstance and static, so every caller shares the one HTTP client and the
     * one app key.
     */
    private static CwUserClient instance;

    /**
     * One client for all calls, so OkHttp can reuse connections; a call that cannot connect within
     * 10 s, or waits 15 s between reads, fails through onFailure and is reported with code -1.
     */
    private final OkHttpClient http = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
    /**
     * Put into every request body by call, whatever it holds at that moment, so setAppKey has to
     * run before the first request.
     */
    private String appKey = "";
    /**
     * Receives AutoAddFriend results; it is read when the result is delivered, so the listener set
     * at that moment is the one that hears.
     */
    private OnItemAddFriendClick onItemAddFriendClick;

    /**
     * synchronized so that two threads cannot both see null and build two instances.
     */
    public static synchronized CwUserClient getInstance() {
        if (instance == null) instance = new CwUserClient();
        return instance;
    }

    /**
     * Receives the results of request on the main thread; for calls made with a response class,
     * onSuccess gets that subclass and the caller casts it down.
     */
    public interface SubscriberListener {
        void onSuccess(CwResponse response);

        void onFail(int errorCode, String msg);
    }

    public interface OnItemAddFriendClick {
        void onItemAddFriendClick(AddFriendResponse resp);
    }

    /** Reply of a call on a worker thread: the raw JSON, or the failure (-1 = network). */
    public interface RawCallback {
        /**
         * Called only when the reply parsed and its success field read "true"; json is the whole
         * reply text, which the caller parses again as it needs.
         */
        void onReply(String json);

        /**
         * code is -1 when the request could not be built, sent, read or parsed; otherwise it is
         * the server's code, with its msg.
         */
        void onError(int code, String msg);
    }

    /**
     * Common reply fields. success is kept as text because call compares it with "true"; each
     * subclass only adds its data field.
     */
    public static class CwResponse {
        public String success;
        public int code;
        public String msg;
    }

    public static class CwLoginResponse extends CwResponse {
        public Data data;

        public static class Data {
            public String account;
            public String refreshToken;
            public String authCode;
            public String accessToken;
            public String openId;
            public long expiresIn;
            public long expiration;
        }
    }

    /** A WeChat user the server knows but that still has to bind a phone. */
    public static class CwWechatBindPreResponse extends CwResponse {
    }

    public static class CwGetShareNoticeList extends CwResponse {
        /**
         * Starts as an empty list, so a parsed reply that carries no data leaves an empty list
         * rather than null.
         */
        public List<CwShareNoticeItem> data = new ArrayList<>();

        public static class CwShareNoticeItem {
            public int isReceiver;
            public int status;      // -1 待确认, 1 已接受, 2 已拒绝
            public String batchId;
            public String nickName;
            public String fromAccount;
        }
    }

    public static class CwGetFriendsPrivilegeResponse extends CwResponse {
        public static class Privilege {
            public String key;
            public String status;
        }
    }

    /**
     * Not a CwResponse itself: it is the data object of CwGetDevUsersResponse and holds one page
     * of users.
     */
    public static class CwDevUsersResp {
        public List<UserItem> data = new ArrayList<>();

        public static class UserItem {
            public String mFriendOpenId;
            public String identityId;
            public String mFriendAccountName;
            public ArrayList<CwGetFriendsPrivilegeResponse.Privilege> myPrivilegeList;
        }
    }

    public static class CwGetDevUsersResponse extends CwResponse {
        public CwDevUsersResp data;
    }

    public static class FriendPrivilegeSetResponse extends CwResponse {
        public Data data;

        public static class Data {
            public String identityId;
        }
    }

    public static class OwnerAllProductResponse extends CwResponse {
        public List<Product> data = new ArrayList<>();

        public static class Product {
            public String productKey;

            public String getProductKey() {
                return productKey;
            }
        }
    }

    public static class OwnerG4LicenseQueryResponse extends CwResponse {
        public List<License> data = new ArrayList<>();

        public static class License {
            public boolean allow;

            public boolean getAllow() {
                return allow;
            }
        }
    }

    public static class GreatWallCheckSimCardResponse extends CwResponse {
        public SimCheck data;

        public static class SimCheck {
            public boolean check;
            public boolean contract;
        }

        /**
         * Returns false when the reply had no data as well as when the flag is false, so callers
         * need no null check.
         */
        public boolean isCheck() {
            return data != null && data.check;
        }

        public boolean isContract() {
            return data != null && data.contract;
        }
    }

    public static class CwBindDeviceResponse extends CwResponse {
        public AliDeviceInfo data;
    }

    public static class CwAlarmListResponse extends CwResponse {
        public List<AlarmListAdapter.DeviceAlarm> data = new ArrayList<>();
    }

    public static class CwNvrTmpPwdResponse extends CwResponse {
        public Data data;

        public static class Data {
            public String password;
            public long expiration;
        }
    }

    // ---------------- transport ----------------

    private static String baseUrl() {
        // A cw.server.url system property overrides the built-in domain; an unset or empty
        // property falls back to that domain.
        String url = System.getProperty("cw.server.url");
        if (url == null || url.isEmpty()) url = AppStatic.OWNER_ACCOUNT_DOMAIN;
        // Trailing slashes are stripped because call adds its own, so a base of "base//" and the
        // path "a/b" give "base/a/b".
        return url.replaceAll("/+$", "");
    }

    /** POSTs the body (with the app key, and the stored token when withToken) and answers on the OkHttp thread. */
    public void call(String path, JSONObject body, boolean withToken, final RawCallback cb) {
        // These puts change the caller's JSONObject in place, so the body passed in leaves this
        // method holding appKey and, when withToken is set, token.
        body.put("appKey", appKey);
        // The token is read from preferences at send time, so a login stored just before this call
        // is the one used.
        if (withToken) body.put("token", getToken());
        Request req;
        // Building the request throws for a malformed URL. That case is reported like a network
        // error, synchronously on the calling thread, and nothing is sent.
        try {
            req = new Request.Builder().url(baseUrl() + "/" + path).post(RequestBody.create(JSON_TYPE, body.toJSONString())).build();
        } catch (Exception e) {
            cb.onError(-1, String.valueOf(e.getMessage()));
            return;
        }
        // enqueue returns at once, and both outcomes below run on an OkHttp worker thread, not on
        // the caller's thread.
        http.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onError(-1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String json;
                JSONObject reply;
                // A failure to read the body or to parse it as JSON counts as -1; the finally
                // block closes the response either way so the connection is released.
                try {
                    json = response.body().string();
                    reply = JSON.parseObject(json);
                } catch (Exception e) {
                    cb.onError(-1, String.valueOf(e.getMessage()));
                    return;
                } finally {
                    response.close();
                }
                // The HTTP status is never checked and the body alone decides: a success field
                // reading "true" goes to onReply, and anything else goes to onError with the
                // reply's code and msg.
                if ("true".equals(reply.getString("success"))) cb.onReply(json);
                else cb.onError(reply.getIntValue("code"), reply.getString("msg"));
            }
        });
    }

    /**
     * A step that replaces onSuccess for a successful reply and runs on the main thread, so state
     * can be stored before the caller is told; the step itself must call l.onSuccess or l.onFail.
     */
    interface Then<T> {
        void run(T response, SubscriberListener l);
    }

    /** Parses a success into cls; then (if given) runs on the main thread in place of onSuccess. */
    <T extends CwResponse> void request(String path, JSONObject body, boolean withToken, final Class<T> cls,
                                        final SubscriberListener l, final Then<T> then) {
        call(path, body, withToken, new RawCallback() {
            @Override
            public void onReply(String json) {
                final T r;
                // A reply that passed call but does not fit cls becomes a -1 failure through this
                // callback's own onError, so the listener still hears exactly once.
                try {
                    r = JSON.parseObject(json, cls);
                } catch (Exception e) {
                    onError(-1, String.valueOf(e.getMessage()));
                    return;
                }
                // Posted even when already on the main thread, so the listener always runs later
                // on the main looper; when a then step is given, l hears only what that step
                // reports.
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (then != null) then.run(r, l);
                        else l.onSuccess(r);
                    }
                });
            }

            @Override
            public void onError(final int code, final String msg) {
                // Logged on the worker thread before the hand-off, with the path, so failures can
                // be traced per endpoint.
                Log.w(TAG, path + " failed: " + code + " " + msg);
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        l.onFail(code, msg);
                    }
                });
            }
        });
    }

    /**
     * Shorthand for calls whose reply needs nothing beyond success, code and msg.
     */
    private void request(String path, JSONObject body, boolean withToken, SubscriberListener l) {
        request(path, body, withToken, CwResponse.class, l, null);
    }

    /**
     * Builds a body from alternating keys and values, for example body("a", 1, "b", x) gives
     * {"a":1,"b":x} and body() gives an empty object. An odd count throws
     * ArrayIndexOutOfBoundsException, and a key that is not a String throws ClassCastException.
     */
    static JSONObject body(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static void onMain(Runnable r) {
        // Creates a Handler on the main looper for each post; the runnable runs after the current
        // main-thread work, never inline.
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static Context app() {
        return P2PApplication.getInstance();
    }

    // ---------------- login ----------------

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /** The access token of the stored login ("" when logged out). */
    public String getToken() {
        // Read from preferences on every call with no cache, so it follows storeLogin and logout
        // at once.
        return PreferencesStoreCw.GetLoginToken(app());
    }

    /** Keeps a login: owner info JSON (read back at the next start), owner phone, token and LoginConfig. */
    private void storeLogin(CwLoginResponse r) {
        Context c = app();
        // Requires r.data to be present. The whole reply is saved as JSON so that it can be read
        // back at the next start.
        PreferencesStoreCw.SaveOwnerLoginInfo(c, JSON.toJSONString(r));
        // A reply without account leaves the previously stored phone number in place.
        if (r.data.account != null) PreferencesStoreCw.SaveOwnerLoginPhoneNumber(c, r.data.account);
        PreferencesStoreCw.SaveLoginToken(c, r.data.accessToken);
        // The same token fields are copied into LoginConfig as well, so both preference stores
        // hold this login.
        PreferencesStore.LoginConfig cfg = new PreferencesStore.LoginConfig();
        cfg.getAuthCode = r.data.authCode;
        cfg.getAccessToken = r.data.accessToken;
        cfg.getRefreshToken = r.data.refreshToken;
        cfg.getOpenId = r.data.openId;
        cfg.getExpiresIn = r.data.expiresIn;
        cfg.getExpiration = r.data.expiration;
        PreferencesStore.setLoginbackInfo(c, cfg);
    }

    /** Stores the login, signs in to the IoT platform with its auth code, then reports. */
    private final Then<CwLoginResponse> storeAndSignIn = new Then<CwLoginResponse>() {
        @Override
        public void run(final CwLoginResponse r, final SubscriberListener l) {
            // The login is stored before the IoT sign-in, so it stays stored even when the sign-in
            // fails and the listener gets onFail with the platform's code.
            storeLogin(r);
            // Signs in with the auth code from the server reply; the listener is told only when
            // this sign-in reports back.
            LoginBusiness.authCodeLogin(r.data.authCode, new ILoginCallback() {
                @Override
                public void onLoginSuccess() {
                    l.onSuccess(r);
                }

                @Override
                public void onLoginFailed(int code, String msg) {
                    l.onFail(code, msg);
                }
            });
        }
    };

    public void LoginWithAccount(String account, String password, SubscriberListener l) {
        // Login calls send no token. The storeAndSignIn step stores the reply and signs in before
        // l.onSuccess runs, and a reply that fails or does not parse stores nothing.
        request("account/login", body("account", account, "password", password), false, CwLoginResponse.class, l, storeAndSignIn);
    }

    /** code: the WeChat auth code. Fails with 100102005 while that WeChat user has no phone bound. */
    public void wechatLogin(String code, SubscriberListener l) {
        request("account/wechatLogin", body("code", code), false, CwLoginResponse.class, l, storeAndSignIn);
    }

    public void GetWechatBindCaptCha(String phone, SubscriberListener l) {
        // Uses the same captcha endpoint as the other flows; the calls differ only in the purpose
        // field.
        request("account/captcha", body("account", phone, "purpose", "wechat"), false, l);
    }

    /** Binds the WeChat user of wechatCode to the phone (an account is made for a new phone) and logs in. */
    public void wechatBindPhone(String wechatCode, String phone, String captcha, SubscriberListener l) {
        request("account/wechatBind", body("code", wechatCode, "account", phone, "captcha", captcha), false,
                CwLoginResponse.class, l, storeAndSignIn);
    }

    /** New tokens for the refresh token; the login is stored, no IoT sign-in. */
    public void RefreshTokenOnly(String refreshToken, SubscriberListener l) {
        // No IoT sign-in happens here, so ll hears as soon as the new login is stored.
        request("account/refreshToken", body("refreshToken", refreshToken), false, CwLoginResponse.class, l, new Then<CwLoginResponse>() {
            @Override
            public void run(CwLoginResponse r, SubscriberListener ll) {
                storeLogin(r);
                ll.onSuccess(r);
            }
        });
    }

    /** Refreshes the given login and signs in to the IoT platform again. */
    public void RefreshToken(CwLoginResponse login, SubscriberListener l) {
        // login.data must be non-null, and only its refresh token is sent.
        request("account/refreshToken", body("refreshToken", login.data.refreshToken), false, CwLoginResponse.class, l, storeAndSignIn);
    }

    public void logout(String accessToken, SubscriberListener l) {
        // withToken is false because the token to end is passed in explicitly under the key token.
        request("account/logout", body("token", accessToken), false, CwResponse.class, l, new Then<CwResponse>() {
            @Override
            public void run(CwResponse r, SubscriberListener ll) {
                // The stored token is blanked only after the server accepts the logout; a failed
                // logout leaves it stored.
                PreferencesStoreCw.SaveLoginToken(app(), "");
                ll.onSuccess(r);
            }
        });
    }

    public void GetRegisterCaptCha(String account, SubscriberListener l) {
        request("account/captcha", body("account", account, "purpose", "register"), false, l);
    }

    public void Register(String account, String password, String captcha, SubscriberListener l) {
        request("account/register", body("account", account, "password", password, "captcha", captcha), false, l);
    }

    public void GetModifyCaptCha(String phone, SubscriberListener l) {
        request("account/captcha", body("account", phone, "purpose", "modify"), false, l);
    }

    public void modifyPwd(String phone, String smsCode, String newPassword, SubscriberListener l) {
        request("account/modifyPwd", body("account", phone, "captcha", smsCode, "password", newPassword), false, l);
    }

    public void GetUnRegisterCaptCha(String account, SubscriberListener l) {
        request("account/captcha", body("account", account, "purpose", "unregister"), false, l);
    }

    public void UnRegisterAccount(String password, String smsCode, SubscriberListener l) {
        // Unlike the other account calls, this one adds the stored token to the body.
        request("account/unregister", body("password", password, "captcha", smsCode), true, l);
    }

    // ---------------- devices ----------------

    /** Loads the bound devices into DeviceManager, drops the ones gone, then posts 66048 (reason 401: token refused). */
    public void GetDevicesList() {
        new ListBindingDeviceRequest().request(0, new ListBindingDeviceRequest.Callback() {
            @Override
            public boolean isPointToMainThread() {
                return true;
            }

            @Override
            public void onSuccess(List<AliDeviceInfo> list) {
                List<AliDeviceInfo> ordered = new ArrayList<>(list);
                // NVR channels first: an NVR's channel list is matched against the devices already added
                Collections.sort(ordered, new Comparator<AliDeviceInfo>() {
                    @Override
                    public int compare(AliDeviceInfo a, AliDeviceInfo b) {
                        // Comparing b with a reverses the order of Boolean, so sub-devices (true)
                        // sort before the rest, and the stable sort keeps each group in server
                        // order. For example, [cam, ch1, nvr, ch2], where ch1 and ch2 are
                        // sub-devices, gives [ch1, ch2, cam, nvr].
                        return Boolean.compare(b.isSubDevice(), a.isSubDevice());
                    }
                });
                DeviceManager dm = DeviceManager.getInstance();
                for (AliDeviceInfo info : ordered) {
                    dm.addDevice(info.getIotId(), info.getNickName(), info.getDeviceName(), info.getProductKey(), info.getNodeType(), info);
                }
                // Pruning uses the unsorted server list; the copy was sorted only for the add loop
                // above.
                dm.checkAndRemoveNonExist(list);
                // Reason 0 on success; subscribers get DEVICE_LIST_UPDATED with a SuccessOrNot
                // body.
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.DEVICE_LIST_UPDATED, new EventMsg.SuccessOrNot(true, 0)));
            }

            @Override
            public void onFailed(int error, String msg) {
                // Any error other than 401 is folded into -1, so subscribers can tell only the 401
                // case apart; for example, error 500 posts reason -1.
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.DEVICE_LIST_UPDATED,
                        new EventMsg.SuccessOrNot(false, error == 401 ? 401 : -1)));
            }
        });
    }

    public void ChangeDeviceNickName(String iotId, String nickName, SubscriberListener l) {
        request("device/rename", body("iotId", iotId, "nickName", nickName), true, l);
    }

    /** The owner's unbind frees the device (and its channels); a shared device only leaves this account. */
    public void UnBindDevice1(String iotId, SubscriberListener l) {
        request("device/unbind", body("iotId", iotId), true, l);
    }

    /** gid: "deviceName@productKey". Binds the device, or only renames it when this account owns it already. */
    public void BindDevice(String gid, String nickName, SubscriberListener l) {
        // Passes no Then step, so l.onSuccess gets a CwBindDeviceResponse carrying the device
        // info.
        request("device/bind", body("gid", gid, "nickName", nickName), true, CwBindDeviceResponse.class, l, null);
    }

    public void getIotProduct(SubscriberListener l) {
        // Even an empty body gets appKey and token added by call.
        request("product/list", body(), true, OwnerAllProductResponse.class, l, null);
    }

    /** iotId null or "": the alarms of every device of the account. Newest first. */
    public void GetAlarmList(String iotId, SubscriberListener l) {
        request("alarm/list", body("iotId", iotId), true, CwAlarmListResponse.class, l, null);
    }

    public void GetNvrTmpPassword(String serialNum, SubscriberListener l) {
        request("nvr/tmpPassword", body("serialNum", serialNum), true, CwNvrTmpPwdResponse.class, l, null);
    }

    public void G4LicenseQuery(String deviceId, String iccid, SubscriberListener l) {
        request("g4/licenseQuery", body("deviceId", deviceId, "iccid", iccid), true, OwnerG4LicenseQueryResponse.class, l, null);
    }

    public void BindSimCard(String iccid, String deviceId, String type, SubscriberListener l) {
        request("sim/bind", body("iccid", iccid, "deviceId", deviceId, "type", type), true, l);
    }

    public void CheckSimCard(String iccid, String deviceId, String type, SubscriberListener l) {
        request("sim/check", body("iccid", iccid, "deviceId", deviceId, "type", type), true,
                GreatWallCheckSimCardResponse.class, l, null);
    }

    // ---------------- sharing ----------------

    public void GetShareNoticeList(SubscriberListener l) {
        request("share/notices", body(), true, CwGetShareNoticeList.class, l, null);
    }

    public void ConfirmShare(String batchId, boolean accept, SubscriberListener l) {
        // accept is sent as a JSON boolean, not as text.
        request("share/confirm", body("batchId", batchId, "accept", accept), true, l);
    }

    public void GetDeviceUserList(String uid, int pageNo, SubscriberListener l) {
        // uid is sent under the key iotId, together with the requested page number.
        request("device/users", body("iotId", uid, "pageNo", pageNo), true, CwGetDevUsersResponse.class, l, null);
    }

    /** p0 is the basic (live view) right; shareChannels has one '1'/'0' per NVR channel. */
    public void SetFriendPrivilege(String friendOpenId, String uid, boolean p0, boolean p1, boolean p2, boolean p3,
                                   boolean p4, String shareChannels, SubscriberListener l) {
        // Each right maps true to "enable" and false to "false"; for example, p0 true and p3 false
        // give basic "enable" and ptz_control "false".
        JSONObject privileges = body("basic", p0 ? "enable" : "false", "video_look_back", p1 ? "enable" : "false",
                "device_control", p2 ? "enable" : "false", "ptz_control", p3 ? "enable" : "false", "talk", p4 ? "enable" : "false");
        // privileges is nested as a JSON object inside the body, and shareChannels is sent
        // unchanged as the given string.
        request("share/setPrivilege", body("friendOpenId", friendOpenId, "iotId", uid, "privileges", privileges,
                "shareChannels", shareChannels), true, FriendPrivilegeSetResponse.class, l, null);
    }

    public void ShareDeviceTo(ArrayList<String> uids, String identityId, SubscriberListener l) {
        // The id list is serialized as a JSON array under the key iotIds.
        request("share/shareTo", body("iotIds", uids, "identityId", identityId), true, l);
    }

    public void UnbindShareDeviceByManager(String identityId, ArrayList<String> uids, SubscriberListener l) {
        request("share/unshare", body("identityId", identityId, "iotIds", uids), true, l);
    }

    public void setOnItemAddFriendClick(OnItemAddFriendClick l) {
        onItemAddFriendClick = l;
    }

    /** Looks the account up; the answer goes to the OnItemAddFriendClick listener on the main thread. */
    public void AutoAddFriend(String friendAccount) {
        // Uses call directly instead of request, so the reply is read as raw JSON and the result
        // goes to the stored listener rather than to a SubscriberListener.
        call("share/addFriend", body("account", friendAccount), true, new RawCallback() {
            @Override
            public void onReply(String json) {
                // Only the reply's data object is mapped into AddFriendResponse.Data, and success
                // is reported with the code "200".
                JSONObject data = JSON.parseObject(json).getJSONObject("data");
                deliver(String.valueOf(200), data.toJavaObject(AddFriendResponse.Data.class));
            }

            @Override
            public void onError(int code, String msg) {
                // A failure passes the error code on as text with an empty Data; a network
                // failure, for example, gives "-1".
                deliver(String.valueOf(code), new AddFriendResponse.Data());
            }

            private void deliver(String code, AddFriendResponse.Data data) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the runnable runs; if none is set, the result
                        // is dropped.
                        if (onItemAddFriendClick != null) onItemAddFriendClick.onItemAddFriendClick(new AddFriendResponse(code, data));
                    }
                });
            }
        });
    }

    /** Name of an IoT alarm type, "" for a type the app does not show. */
    public static String AliAlarmTypeToName(Context ctx, int type) {
        // Maps the numeric type to a string resource of ctx, so the name follows that context's
        // language.
        switch (type) {
            case 2: return ctx.getString(R.string.motion_detect);
            case 32: return ctx.getString(R.string.human_dete);
            case 150006: return ctx.getString(R.string.car_dete);
            case 150007: return ctx.getString(R.string.moto_dete);
            case 150008: return ctx.getString(R.string.bicycle_dete);
            default: return "";
        }
    }
}
