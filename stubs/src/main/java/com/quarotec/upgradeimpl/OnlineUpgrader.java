// Stand-in for the maker's app-upgrade module (com.quarotec.upgradeimpl.OnlineUpgrader): compares the app's
// versionCode with the newest one the backend reports (POST <cw.server.url>/app/latestVersion).
package com.quarotec.upgradeimpl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class OnlineUpgrader {
    public interface OnlineUpgraderListener {
        void OnUpgradeStatus(int status);

        void OnDownloadCompleted(File apk);

        void OnDownloadFail();
    }

    private static final OnlineUpgrader instance = new OnlineUpgrader();
    private volatile OnlineUpgraderListener listener;
    private volatile Context context;
    private volatile JSONObject latest;
    /** -1 up to date, 0 not checked, 1 a newer version exists. */
    private volatile int status = 0;

    public static OnlineUpgrader getInstance() {
        return instance;
    }

    public void initLib(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setListener(OnlineUpgraderListener listener) {
        this.listener = listener;
    }

    public int getStatus() {
        return status;
    }

    /** Asks the backend on a worker thread; the listener hears of a changed status only. Needs initLib first. */
    public void checkUpdate() {
        Context ctx = context;
        if (ctx == null) return;
        new Thread(() -> {
            try {
                int mine = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                JSONObject reply = JSON.parseObject(new String(request("app/latestVersion", "{}"), StandardCharsets.UTF_8));
                if (!"true".equals(reply.getString("success"))) return;
                latest = reply.getJSONObject("data");
                int s = latest.getIntValue("versionCode") > mine ? 1 : -1;
                OnlineUpgraderListener l = listener;
                if (s != status) {
                    status = s;
                    if (l != null) l.OnUpgradeStatus(s);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "upgrade-check").start();
    }

    /** Downloads the newer APK from the "url" the backend gave with it (a path under cw.server.url). */
    public void startUpgrade() {
        new Thread(() -> {
            OnlineUpgraderListener l = listener;
            JSONObject info = latest;
            try {
                if (status != 1 || info == null || info.getString("url") == null) throw new IllegalStateException("no newer APK");
                File apk = new File(context.getCacheDir(), "upgrade.apk");
                try (OutputStream out = new FileOutputStream(apk)) {
                    out.write(request(info.getString("url"), "{}"));
                }
                if (l != null) l.OnDownloadCompleted(apk);
            } catch (Exception e) {
                e.printStackTrace();
                if (l != null) l.OnDownloadFail();
            }
        }, "upgrade-download").start();
    }

    private static byte[] request(String path, String body) throws Exception {
        String base = System.getProperty("cw.server.url");
        if (base == null) throw new IllegalStateException("cw.server.url not set");
        HttpURLConnection c = (HttpURLConnection) new URL(base.replaceAll("/+$", "") + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            c.disconnect();
        }
    }
}
