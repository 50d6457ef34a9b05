// Stand-in for the cameras themselves (devices, not rebuilt): the simulated cameras behind the camera vendor's SDK
// stand-ins (P2PCommandChannel, SearchIPCEngine, SJPlayController, CwSoundwaveCtrl), loaded from
// camerasim/cameras.json. Each keeps the settings XML written to it for the whole process.
package ipc.android.sdk.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ipc.android.sdk.com.NetSDK_AppType;
import ipc.android.sdk.com.NetSDK_IPC_ENTRY;
import ipc.android.sdk.com.NetSDK_Media_Video_Config;
import ipc.android.sdk.com.NetSDK_Ptz_Direction;
import stubsupport.StubIO;

public final class SimCameras {
    public static final class Camera {
        public final String uid, sn;
        /** ARGB colour of the camera's picture. */
        public final int color;
        public volatile boolean onLan;
        final boolean setup;
        volatile String cfgCode;
        final String caps;
        /** Settings XML by section: "ptz", "capture" (without head), "appType". */
        final Map<String, String> xml = new ConcurrentHashMap<>();
        final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "camera-sim");
            t.setDaemon(true);
            return t;
        });

        Camera(String uid, JSONObject d) {
            this.uid = uid;
            sn = d.getString("sn");
            color = 0xFF000000 | Integer.parseInt(d.getString("color").substring(1), 16);
            onLan = d.getBooleanValue("onLan");
            setup = d.getBooleanValue("setup");
            cfgCode = d.getString("cfgCode");
            caps = d.getString("caps");
            JSONObject p = d.getJSONObject("ptz"), c = d.getJSONObject("capture");
            NetSDK_Ptz_Direction ptz = new NetSDK_Ptz_Direction();
            ptz.level_direction = p.getString("level_direction");
            ptz.vert_direction = p.getString("vert_direction");
            xml.put("ptz", ptz.toXmlString());
            NetSDK_Media_Video_Config vc = new NetSDK_Media_Video_Config();
            vc.capture.ForctAntiflicker = c.getString("ForctAntiflicker");
            vc.capture.ispadvmode = c.getString("ispadvmode");
            vc.addHead(false);
            xml.put("capture", vc.getCaptureXMLString());
            xml.put("appType", new NetSDK_AppType(d.getIntValue("appType")).toXmlString());
        }

        /** The camera's answer to a LAN search. */
        String searchReply() {
            return new NetSDK_IPC_ENTRY(sn, uid, cfgCode).toXmlString();
        }
    }

    private static Map<String, Camera> cameras;
    private static JSONObject defaults;

    private static synchronized Map<String, Camera> all() {
        if (cameras == null) {
            try (InputStream in = SimCameras.class.getResourceAsStream("/camerasim/cameras.json")) {
                JSONObject root = JSON.parseObject(new String(StubIO.readAll(in), StandardCharsets.UTF_8));
                defaults = root.getJSONObject("defaults");
                cameras = new LinkedHashMap<>();
                for (Object o : root.getJSONArray("cameras")) {
                    JSONObject d = defaults.clone();
                    d.putAll((JSONObject) o);
                    cameras.put(d.getString("uid"), new Camera(d.getString("uid"), d));
                }
            } catch (Exception e) {
                throw new IllegalStateException("camerasim/cameras.json", e);
            }
        }
        return cameras;
    }

    /** The camera with this P2P uid; an unlisted uid gets a camera with the default settings; null/"" is none. */
    public static synchronized Camera get(String uid) {
        if (uid == null || uid.isEmpty()) return null;
        Camera c = all().get(uid);
        if (c == null) {
            JSONObject d = defaults.clone();
            d.put("sn", uid);
            cameras.put(uid, c = new Camera(uid, d));
        }
        return c;
    }

    public static synchronized List<Camera> onLan() {
        List<Camera> l = new ArrayList<>();
        for (Camera c : all().values()) if (c.onLan) l.add(c);
        return l;
    }

    /**
     * A sound wave carrying {@code S:ssid;P:password;C:code;U:account;I:area;} (zero-terminated) was heard: every
     * camera waiting for Wi-Fi setup takes the code and joins the LAN.
     */
    public static synchronized void hearSoundWave(byte[] payload) {
        int len = 0;
        while (len < payload.length && payload[len] != 0) len++;
        Map<String, String> f = new LinkedHashMap<>();
        for (String part : new String(payload, 0, len, StandardCharsets.UTF_8).split(";")) {
            int i = part.indexOf(':');
            if (i > 0) f.put(part.substring(0, i), part.substring(i + 1));
        }
        String ssid = f.get("S"), code = f.get("C");
        if (ssid == null || ssid.isEmpty() || code == null || code.isEmpty()) return;
        for (Camera c : all().values()) {
            if (c.setup) {
                c.cfgCode = code;
                c.onLan = true;
            }
        }
    }
}
