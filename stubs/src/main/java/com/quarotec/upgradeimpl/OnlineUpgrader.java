// Stand-in for the maker's app-upgrade module (com.quarotec.upgradeimpl.OnlineUpgrader): compares the app's
// versionCode with the newest one the backend reports (POST <cw.server.url>/app/latestVersion).
package com.quarotec.upgradeimpl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import stubsupport.StubIO;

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
                JSONObject reply = JSON.parseObject(new String(StubIO.postToBackend("app/latestVersion", "{}"), StandardCharsets.UTF_8));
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
                    out.write(StubIO.postToBackend(info.getString("url"), "{}"));
                }
                if (l != null) l.OnDownloadCompleted(apk);
            } catch (Exception e) {
                e.printStackTrace();
                if (l != null) l.OnDownloadFail();
            }
        }, "upgrade-download").start();
    }
}
