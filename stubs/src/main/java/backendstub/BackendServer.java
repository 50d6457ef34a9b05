// Stand-in for the vendor's cloud backend (accounts, captchas, tokens, device binding, sharing, cloud storage, alarms,
// thing-model properties, app version), which cannot be had. A small HTTP server (JDK com.sun.net.httpserver, JSON with
// fastjson), state in memory seeded from backendstub/data.json. Every call is POST <url>/<path> with a JSON body; the
// reply is {"success":"true"|"false","code":<int>,"msg":"...","data":...}. Cloud storage is unpaid (status 0) unless a
// test calls setCloudStatus; the 4G licence (g4/licenseQuery) and the SIM contract check always refuse.
package backendstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

import stubsupport.StubIO;

import javax.imageio.ImageIO;

public class BackendServer {
    static final long TOKEN_SECONDS = 7200, CAPTCHA_MS = 5 * 60 * 1000, CAPTCHA_GAP_MS = 60 * 1000;
    static final int CAPTCHA_PER_DAY = 5;

    /** A server-side failure answered as {"success":"false","code":code,"msg":msg}. */
    static class Fail extends Exception {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final long startTime = System.currentTimeMillis();
    private final JSONObject latestVersion;
    private final JSONArray products, alarms, cloudRecords;
    private final Map<String, JSONObject> accounts = new HashMap<>();     // account -> {account,password,openId}
    private final Map<String, JSONObject> devices = new HashMap<>();      // iotId -> device
    private final List<JSONObject> shares = new ArrayList<>();            // {iotId,to,status,batchId}
    private final Map<String, JSONObject> privileges = new HashMap<>();   // iotId|account -> {key: status}
    private final Map<String, Integer> cloudStatus = new HashMap<>();
    private final Map<String, Long> propTimes = new HashMap<>();          // iotId|prop -> ms
    private final Map<String, String[]> tokens = new HashMap<>();         // access token -> {account, refresh, expiry}
    private final Map<String, String> refreshTokens = new HashMap<>();    // refresh token -> account
    private final Map<String, String> wechatUsers = new HashMap<>();      // wechat code -> account
    private final Map<String, String[]> captchas = new HashMap<>();       // account -> {code, purpose, issued ms}
    private final Map<String, List<Long>> captchaLog = new HashMap<>();
    private int batchSeq = 1;

    private BackendServer(int port) throws Exception {
        JSONObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backendstub/data.json")) {
            seed = JSON.parseObject(new String(StubIO.readAll(in), StandardCharsets.UTF_8));
        }
        latestVersion = seed.getJSONObject("latestVersion");
        products = seed.getJSONArray("products");
        alarms = seed.getJSONArray("alarms");
        cloudRecords = seed.getJSONArray("cloudRecords");
        for (Object o : seed.getJSONArray("accounts")) accounts.put(((JSONObject) o).getString("account"), (JSONObject) o);
        for (Object o : seed.getJSONArray("devices")) {
            JSONObject d = (JSONObject) o;
            d.put("gmtModified", startTime - 86400000L); // bound a day before: not "new" on the QR screen
            devices.put(d.getString("iotId"), d);
        }
        for (Object o : seed.getJSONArray("shares")) {
            JSONObject s = (JSONObject) o;
            shares.add(s);
            privileges.put(s.getString("iotId") + "|" + s.getString("to"), defaultPrivileges(s.getString("iotId")));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("backend stand-in at " + s.url());
    }

    // ---- test hooks ----
    public synchronized void setCloudStatus(String iotId, int status) {
        cloudStatus.put(iotId, status);
    }

    /** A camera that binds itself to an account after its Wi-Fi setup. */
    public synchronized void bindDevice(String account, String deviceName, String productKey) {
        try {
            bind(account, deviceName + "@" + productKey, "");
        } catch (Fail f) {
            throw new IllegalStateException(f.getMessage());
        }
    }

    /** The captcha last "sent by SMS" to the account, or null. */
    public synchronized String captchaOf(String account) {
        String[] c = captchas.get(account);
        return c == null ? null : c[0];
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("pic/")) {
                send(ex, "image/png", picture(path));
                return;
            }
            JSONObject reply = new JSONObject(true);
            try {
                byte[] in = StubIO.readAll(ex.getRequestBody());
                JSONObject body = in.length == 0 ? new JSONObject() : JSON.parseObject(new String(in, StandardCharsets.UTF_8));
                Object data;
                synchronized (this) {
                    data = dispatch(path, body == null ? new JSONObject() : body);
                }
                reply.put("success", "true");
                reply.put("code", 200);
                reply.put("msg", "操作成功");
                if (data != null) reply.put("data", data);
            } catch (Fail f) {
                reply.put("success", "false");
                reply.put("code", f.code);
                reply.put("msg", f.getMessage());
            }
            send(ex, "application/json; charset=utf-8",
                    JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] out) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }


    /** A plain snapshot picture: one solid colour taken from the name. */
    private static byte[] picture(String name) throws Exception {
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x406080 + (name.hashCode() & 0x3f3f3f);
        for (int y = 0; y < 180; y++) for (int x = 0; x < 320; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }

    private Object dispatch(String path, JSONObject b) throws Fail {
        switch (path) {
            case "app/latestVersion": return latestVersion;
            case "panel/getProperties": return getProperties(device(b.getString("iotId")));
            case "panel/setProperties": setProperties(device(b.getString("iotId")), b.getJSONObject("items")); return null;
            case "account/login": return login(b.getString("account"), b.getString("password"));
            case "account/refreshToken": {
                String account = refreshTokens.get(b.getString("refreshToken"));
                if (account == null || !accounts.containsKey(account)) throw new Fail(401, "refresh token refused");
                return issueTokens(account, b.getString("refreshToken"));
            }
            case "account/captcha": issueCaptcha(b.getString("account"), b.getString("purpose")); return null;
            case "account/register": return register(b);
            case "account/modifyPwd": return modifyPwd(b);
            case "account/wechatLogin": {
                String account = wechatUsers.get(b.getString("code"));
                if (account == null || !accounts.containsKey(account)) throw new Fail(100102005, "wechat user has no phone bound");
                return issueTokens(account, null);
            }
            case "account/wechatBind": return wechatBind(b);
            case "g4/licenseQuery": {
                JSONObject lic = new JSONObject();
                lic.put("allow", false);
                JSONArray arr = new JSONArray();
                arr.add(lic);
                return arr;
            }
        }
        String account = session(b.getString("token"));
        switch (path) {
            case "account/logout": {
                String[] t = tokens.remove(b.getString("token"));
                refreshTokens.remove(t[1]);
                return null;
            }
            case "account/unregister": unregister(account, b); return null;
            case "device/list": return deviceList(account);
            case "device/rename": {
                JSONObject d = device(b.getString("iotId"));
                if (!visible(account, d.getString("iotId"))) throw new Fail(100103003, "device not bound to this account");
                d.put("nickName", b.getString("nickName"));
                return null;
            }
            case "device/unbind": unbind(account, device(b.getString("iotId"))); return null;
            case "device/bind": return bind(account, b.getString("gid"), b.getString("nickName"));
            case "device/users": return deviceUsers(account, ownedDevice(account, b.getString("iotId")));
            case "product/list": return products;
            case "share/addFriend": {
                JSONObject friend = accounts.get(b.getString("account"));
                if (friend == null) throw new Fail(100104003, "friend account does not exist");
                JSONObject data = new JSONObject();
                data.put("friendOpenId", friend.getString("openId"));
                return data;
            }
            case "share/setPrivilege": return setPrivilege(account, b);
            case "share/shareTo": shareTo(account, b); return null;
            case "share/unshare": {
                String to = byOpenId(b.getString("identityId")).getString("account");
                for (Object id : b.getJSONArray("iotIds")) {
                    ownedDevice(account, (String) id);
                    shares.removeIf(s -> s.getString("iotId").equals(id) && s.getString("to").equals(to));
                }
                return null;
            }
            case "share/notices": return notices(account);
            case "share/confirm": confirm(account, b.getString("batchId"), b.getBooleanValue("accept")); return null;
            case "cloud/info": {
                JSONObject info = new JSONObject();
                info.put("iotId", b.getString("iotId"));
                info.put("cloudStatus", cloudStatus(b.getString("iotId")));
                return info;
            }
            case "cloud/records": return cloudRecords(account, b.getString("iotId"));
            case "alarm/list": return alarmList(account, b.getString("iotId"));
            case "nvr/tmpPassword": return nvrTmpPassword(b.getString("serialNum"));
            case "sim/bind": return null;
            case "sim/check": {
                JSONObject r = new JSONObject();
                r.put("check", true);
                r.put("contract", false);
                return r;
            }
        }
        throw new Fail(404, "no such call: " + path);
    }

    // ---- accounts, captchas, tokens ----
    private JSONObject login(String account, String password) throws Fail {
        JSONObject a = accounts.get(account);
        if (a == null) throw new Fail(100102003, "account does not exist");
        if (password == null || !password.equals(a.getString("password"))) throw new Fail(100102002, "wrong account or password");
        return issueTokens(account, null);
    }

    private JSONObject issueTokens(String account, String refresh) {
        if (refresh == null) {
            refresh = randomId();
            refreshTokens.put(refresh, account);
        }
        String access = randomId();
        long expiration = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
        tokens.put(access, new String[]{account, refresh, String.valueOf(expiration)});
        JSONObject data = new JSONObject(true);
        data.put("account", account);
        data.put("accessToken", access);
        data.put("refreshToken", refresh);
        data.put("authCode", randomId());
        data.put("openId", accounts.get(account).getString("openId"));
        data.put("expiresIn", TOKEN_SECONDS);
        data.put("expiration", expiration);
        return data;
    }

    private String session(String token) throws Fail {
        String[] t = token == null ? null : tokens.get(token);
        if (t == null) throw new Fail(401, "token refused");
        if (Long.parseLong(t[2]) < System.currentTimeMillis()) {
            tokens.remove(token);
            throw new Fail(401, "token expired");
        }
        return t[0];
    }

    private void dropSessions(String account) {
        tokens.values().removeIf(t -> t[0].equals(account));
        refreshTokens.values().removeIf(account::equals);
    }

    private void issueCaptcha(String account, String purpose) throws Fail {
        if (account == null || account.isEmpty()) throw new Fail(100101002, "no account given");
        boolean exists = accounts.containsKey(account);
        if ("register".equals(purpose) && exists) throw new Fail(100102001, "account already exists");
        if (("modify".equals(purpose) || "unregister".equals(purpose)) && !exists) throw new Fail(100102003, "account does not exist");
        long now = System.currentTimeMillis();
        List<Long> log = captchaLog.computeIfAbsent(account, k -> new ArrayList<>());
        log.removeIf(t -> t < now - 24L * 3600 * 1000);
        if (!log.isEmpty() && now - log.get(log.size() - 1) < CAPTCHA_GAP_MS) throw new Fail(100101004, "requested too often");
        if (log.size() >= CAPTCHA_PER_DAY) throw new Fail(100101003, "daily message limit reached");
        log.add(now);
        captchas.put(account, new String[]{String.format("%06d", random.nextInt(1000000)), purpose, String.valueOf(now)});
    }

    private void checkCaptcha(String account, String purpose, String code, int failCode) throws Fail {
        String[] c = captchas.get(account);
        if (c == null || !c[0].equals(code) || !c[1].equals(purpose)
                || System.currentTimeMillis() - Long.parseLong(c[2]) > CAPTCHA_MS) throw new Fail(failCode, "wrong captcha");
        captchas.remove(account);
    }

    private Object register(JSONObject b) throws Fail {
        String account = b.getString("account");
        if (accounts.containsKey(account)) throw new Fail(100102001, "account already exists");
        checkCaptcha(account, "register", b.getString("captcha"), 11119);
        newAccount(account, b.getString("password"));
        return null;
    }

    private JSONObject newAccount(String account, String password) {
        JSONObject a = new JSONObject();
        a.put("account", account);
        a.put("password", password);
        a.put("openId", "u-" + randomId().substring(0, 8));
        accounts.put(account, a);
        return a;
    }

    private Object modifyPwd(JSONObject b) throws Fail {
        String account = b.getString("account");
        if (!accounts.containsKey(account)) throw new Fail(100102003, "account does not exist");
        checkCaptcha(account, "modify", b.getString("captcha"), 11119);
        accounts.get(account).put("password", b.getString("password"));
        dropSessions(account);
        return null;
    }

    private void unregister(String account, JSONObject b) throws Fail {
        if (!accounts.get(account).getString("password").equals(b.getString("password"))) throw new Fail(100102002, "wrong password");
        checkCaptcha(account, "unregister", b.getString("captcha"), 100101001);
        for (JSONObject d : new ArrayList<>(devices.values())) if (account.equals(d.getString("owner"))) release(d);
        shares.removeIf(s -> s.getString("to").equals(account));
        wechatUsers.values().removeIf(account::equals);
        accounts.remove(account);
        dropSessions(account);
    }

    private Object wechatBind(JSONObject b) throws Fail {
        String account = b.getString("account");
        checkCaptcha(account, "wechat", b.getString("captcha"), 11119);
        if (!accounts.containsKey(account)) newAccount(account, "");
        wechatUsers.put(b.getString("code"), account);
        return issueTokens(account, null);
    }

    // ---- devices ----
    private JSONObject device(String iotId) throws Fail {
        JSONObject d = iotId == null ? null : devices.get(iotId);
        if (d == null) throw new Fail(100103002, "no such device");
        return d;
    }

    private JSONObject ownedDevice(String account, String iotId) throws Fail {
        JSONObject d = device(iotId);
        if (!account.equals(d.getString("owner"))) throw new Fail(100103003, "device not owned by this account");
        return d;
    }

    private JSONObject acceptedShare(String iotId, String account) {
        for (JSONObject s : shares)
            if (s.getString("iotId").equals(iotId) && s.getString("to").equals(account) && s.getIntValue("status") == 1) return s;
        return null;
    }

    private JSONObject info(JSONObject d, int owned) {
        JSONObject i = new JSONObject(true);
        i.put("iotId", d.getString("iotId"));
        i.put("deviceName", d.getString("deviceName"));
        i.put("productKey", d.getString("productKey"));
        i.put("nickName", d.getString("nickName"));
        i.put("owned", owned);
        i.put("status", d.getBooleanValue("online") ? 1 : 3);
        i.put("nodeType", "GATEWAY".equals(d.getString("nodeType")) ? "GATEWAY" : "DEVICE");
        i.put("subDevice", d.containsKey("gateway"));
        i.put("gmtModified", d.getLongValue("gmtModified"));
        return i;
    }

    private JSONArray deviceList(String account) {
        JSONArray list = new JSONArray();
        for (JSONObject d : devices.values()) {
            if (account.equals(d.getString("owner"))) list.add(info(d, 1));
            else if (acceptedShare(d.getString("iotId"), account) != null) list.add(info(d, 0));
        }
        list.sort((x, y) -> ((JSONObject) x).getString("iotId").compareTo(((JSONObject) y).getString("iotId")));
        return list;
    }

    private JSONObject bind(String account, String gid, String nickName) throws Fail {
        if (gid == null || gid.isEmpty()) throw new Fail(100103002, "no device given");
        String name = gid.contains("@") ? gid.substring(0, gid.indexOf('@')) : gid;
        String pk = gid.contains("@") ? gid.substring(gid.indexOf('@') + 1) : null;
        JSONObject d = null;
        for (JSONObject x : devices.values())
            if (x.getString("deviceName").equals(name) && (pk == null || x.getString("productKey").equals(pk))) d = x;
        if (d == null) {
            if (pk == null) throw new Fail(100103002, "no such device");
            d = new JSONObject();
            d.put("iotId", "iot-" + name.toLowerCase() + "-" + pk.toLowerCase());
            d.put("deviceName", name);
            d.put("productKey", pk);
            d.put("nickName", "");
            d.put("online", true);
            d.put("properties", new JSONObject());
            devices.put(d.getString("iotId"), d);
        }
        String owner = d.getString("owner");
        if (owner != null && !owner.equals(account)) throw new Fail(100103001, "device is bound by another account");
        if (owner == null) {
            d.put("owner", account);
            d.put("gmtModified", System.currentTimeMillis());
        }
        if (nickName != null && !nickName.isEmpty()) d.put("nickName", nickName);
        return info(d, 1);
    }

    private void unbind(String account, JSONObject d) throws Fail {
        String iotId = d.getString("iotId");
        if (account.equals(d.getString("owner"))) {
            release(d);
            return;
        }
        if (!shares.removeIf(s -> s.getString("to").equals(account) && (s.getString("iotId").equals(iotId)
                || iotId.equals(devices.get(s.getString("iotId")).getString("gateway")))))
            throw new Fail(100103003, "device not bound to this account");
    }

    /** The owner lets the device go: its channels go with it, and every share of them ends. */
    private void release(JSONObject d) {
        for (JSONObject x : devices.values())
            if (d.getString("iotId").equals(x.getString("gateway"))) release(x);
        d.remove("owner");
        shares.removeIf(s -> s.getString("iotId").equals(d.getString("iotId")));
    }

    private JSONObject getProperties(JSONObject d) {
        JSONObject out = new JSONObject(true);
        JSONObject props = d.getJSONObject("properties");
        for (String k : props.keySet()) {
            JSONObject p = new JSONObject(true);
            p.put("value", props.get(k));
            Long t = propTimes.get(d.getString("iotId") + "|" + k);
            p.put("time", t == null ? startTime : t);
            out.put(k, p);
        }
        return out;
    }

    private void setProperties(JSONObject d, JSONObject items) throws Fail {
        if (items == null || items.isEmpty()) throw new Fail(400, "no items");
        if (!d.getBooleanValue("online")) throw new Fail(9201, "device offline");
        long now = System.currentTimeMillis();
        for (String k : items.keySet()) {
            d.getJSONObject("properties").put(k, items.get(k));
            propTimes.put(d.getString("iotId") + "|" + k, now);
        }
    }

    // ---- sharing ----
    private JSONObject byOpenId(String openId) throws Fail {
        for (JSONObject a : accounts.values()) if (a.getString("openId").equals(openId)) return a;
        throw new Fail(100104003, "friend account does not exist");
    }

    private JSONObject defaultPrivileges(String iotId) {
        JSONObject p = new JSONObject(true);
        for (String k : new String[]{"video_look_back", "device_control", "ptz_control", "talk"}) p.put(k, "enable");
        StringBuilder chs = new StringBuilder();
        for (JSONObject x : devices.values()) if (iotId.equals(x.getString("gateway"))) chs.append('1');
        p.put("share_channels", chs.toString());
        return p;
    }

    private JSONObject deviceUsers(String account, JSONObject d) {
        JSONArray items = new JSONArray();
        for (JSONObject s : shares) {
            if (!s.getString("iotId").equals(d.getString("iotId")) || s.getIntValue("status") == 2) continue;
            JSONObject friend = accounts.get(s.getString("to"));
            JSONObject u = new JSONObject(true);
            u.put("mFriendOpenId", friend.getString("openId"));
            u.put("identityId", friend.getString("openId"));
            u.put("mFriendAccountName", friend.getString("account"));
            JSONArray pl = new JSONArray();
            JSONObject p = privileges.get(s.getString("iotId") + "|" + s.getString("to"));
            if (p == null) p = defaultPrivileges(s.getString("iotId"));
            for (String k : p.keySet()) {
                JSONObject e = new JSONObject(true);
                e.put("key", k);
                e.put("status", p.getString(k));
                pl.add(e);
            }
            u.put("myPrivilegeList", pl);
            items.add(u);
        }
        JSONObject data = new JSONObject();
        data.put("data", items);
        return data;
    }

    private JSONObject setPrivilege(String account, JSONObject b) throws Fail {
        JSONObject d = ownedDevice(account, b.getString("iotId"));
        JSONObject friend = byOpenId(b.getString("friendOpenId"));
        if (friend.getString("account").equals(account)) throw new Fail(100104004, "cannot share to yourself");
        JSONObject p = new JSONObject(true);
        JSONObject given = b.getJSONObject("privileges");
        for (String k : given.keySet()) p.put(k, given.getString(k));
        p.put("share_channels", b.getString("shareChannels") == null ? "" : b.getString("shareChannels"));
        privileges.put(d.getString("iotId") + "|" + friend.getString("account"), p);
        JSONObject data = new JSONObject();
        data.put("identityId", friend.getString("openId"));
        return data;
    }

    private void shareTo(String account, JSONObject b) throws Fail {
        String to = byOpenId(b.getString("identityId")).getString("account");
        if (to.equals(account)) throw new Fail(100104004, "cannot share to yourself");
        JSONArray ids = b.getJSONArray("iotIds");
        if (ids == null || ids.isEmpty()) throw new Fail(400, "no devices");
        for (Object id : ids) {
            ownedDevice(account, (String) id);
            for (JSONObject s : shares)
                if (s.getString("iotId").equals(id) && s.getString("to").equals(to) && s.getIntValue("status") != 2)
                    throw new Fail(s.getIntValue("status") == 1 ? 2087 : 2088, "already shared");
        }
        String batch = "batch-s" + (batchSeq++);
        for (Object id : ids) {
            shares.removeIf(s -> s.getString("iotId").equals(id) && s.getString("to").equals(to));
            JSONObject s = new JSONObject(true);
            s.put("iotId", id);
            s.put("to", to);
            s.put("status", -1);
            s.put("batchId", batch);
            shares.add(s);
        }
    }

    private JSONArray notices(String account) {
        JSONArray list = new JSONArray();
        for (JSONObject s : shares) {
            JSONObject d = devices.get(s.getString("iotId"));
            if (d.containsKey("gateway")) continue;
            boolean receiver = s.getString("to").equals(account);
            if (!receiver && !account.equals(d.getString("owner"))) continue;
            JSONObject n = new JSONObject(true);
            n.put("batchId", s.getString("batchId"));
            n.put("isReceiver", receiver ? 1 : 0);
            n.put("status", s.getIntValue("status"));
            n.put("nickName", d.getString("nickName"));
            n.put("fromAccount", d.getString("owner"));
            list.add(n);
        }
        return list;
    }

    private void confirm(String account, String batchId, boolean accept) throws Fail {
        boolean found = false;
        for (JSONObject s : shares) {
            if (s.getString("batchId").equals(batchId) && s.getString("to").equals(account) && s.getIntValue("status") == -1) {
                s.put("status", accept ? 1 : 2);
                found = true;
            }
        }
        if (!found) throw new Fail(100104005, "no pending share with this batch");
    }

    // ---- cloud storage, alarms, NVR tools ----
    private int cloudStatus(String iotId) {
        Integer s = cloudStatus.get(iotId);
        return s == null ? 0 : s;
    }

    private boolean visible(String account, String iotId) {
        JSONObject d = devices.get(iotId);
        return d != null && (account.equals(d.getString("owner")) || acceptedShare(iotId, account) != null);
    }

    private JSONArray cloudRecords(String account, String iotId) throws Fail {
        if (!visible(account, iotId)) throw new Fail(100103003, "device not bound to this account");
        if (cloudStatus(iotId) != 1) throw new Fail(100105001, "cloud storage not active");
        JSONArray list = new JSONArray();
        for (Object o : cloudRecords) {
            JSONObject r = (JSONObject) o;
            if (!r.getString("iotId").equals(iotId)) continue;
            JSONObject e = new JSONObject(true);
            long ts = startTime - r.getLongValue("ago") * 1000;
            e.put("timestamp", ts);
            e.put("fileDuration", r.getLongValue("fileDuration"));
            e.put("alarmType", r.getIntValue("alarmType"));
            e.put("snapshotImg", url() + "/pic/" + r.getString("pic") + ".png");
            e.put("fileUrl", url() + "/cloud/" + iotId + "/" + ts + ".mp4");
            list.add(e);
        }
        return list;
    }

    private JSONArray alarmList(String account, String iotId) throws Fail {
        if (iotId != null && !iotId.isEmpty() && !visible(account, iotId)) throw new Fail(100103003, "device not bound to this account");
        JSONArray list = new JSONArray();
        for (Object o : alarms) {
            JSONObject a = (JSONObject) o;
            String id = a.getString("iotId");
            if (iotId != null && !iotId.isEmpty() ? !id.equals(iotId) : !visible(account, id)) continue;
            JSONObject e = new JSONObject(true);
            e.put("alarmTime", startTime - a.getLongValue("ago") * 1000);
            e.put("alarmType", a.getIntValue("alarmType"));
            e.put("title", a.getString("title"));
            e.put("ch", a.getIntValue("ch"));
            e.put("eventId", id + "-" + a.getLongValue("ago"));
            String pic = a.getString("pic");
            e.put("picUrl", pic.isEmpty() ? "" : url() + "/pic/" + pic + ".png");
            e.put("thumbUrl", e.getString("picUrl"));
            list.add(e);
        }
        list.sort((x, y) -> Long.compare(((JSONObject) y).getLongValue("alarmTime"), ((JSONObject) x).getLongValue("alarmTime")));
        return list;
    }

    private JSONObject nvrTmpPassword(String serial) throws Fail {
        for (JSONObject d : devices.values()) {
            if ("GATEWAY".equals(d.getString("nodeType")) && serial != null
                    && serial.equals(d.getJSONObject("properties").getString("SN"))) {
                JSONObject data = new JSONObject();
                data.put("password", String.format("%06d", random.nextInt(1000000)));
                data.put("expiration", System.currentTimeMillis() + 24L * 3600 * 1000);
                return data;
            }
        }
        throw new Fail(100103002, "no NVR with this serial number");
    }

    private String randomId() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }
}
