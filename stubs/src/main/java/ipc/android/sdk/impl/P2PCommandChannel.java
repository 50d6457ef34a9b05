// Stand-in for the camera vendor's IPC SDK P2P command channel (ipc.android.sdk): talks to the simulated camera
// of one uid (SimCameras), which keeps the XML each set-command wrote and returns it to the matching get-command.
package ipc.android.sdk.impl;

import java.util.concurrent.Callable;

import ipc.android.sdk.com.NetSDK_Media_Video_Config;
import ipc.android.sdk.com.NetSDK_Ptz_Direction;
import stubsupport.StubIO;

public class P2PCommandChannel {
    public static final int CMD_GET_VIDEO_CONFIG = 501, CMD_SET_CAPTURE_CONFIG = 524, CMD_SET_PTZ_DIRECTION = 1103,
            CMD_GET_PTZ_DIRECTION = 1106, CMD_SET_APP_TYPE = 1125, CMD_ABILITY_CAPS = 65536, CMD_UPLOAD_MP3 = 65537;

    /** ret: 0 ok, -1 camera offline, -2 unsupported command or unreadable XML, -3 file error. */
    public interface OnResponseListener {
        void onResponse(int cmd, int ret, String data);
    }

    private final SimCameras.Camera cam;

    public P2PCommandChannel(String uid) {
        cam = SimCameras.get(uid);
    }

    public void systemControl(int cmd, String xml, OnResponseListener l) {
        exec(cmd, l, () -> {
            switch (cmd) {
                case CMD_GET_PTZ_DIRECTION:
                    return cam.xml.get("ptz");
                case CMD_SET_PTZ_DIRECTION:
                    NetSDK_Ptz_Direction d = (NetSDK_Ptz_Direction) new NetSDK_Ptz_Direction().fromXML(xml);
                    return d.level_direction == null || d.vert_direction == null ? null : store("ptz", xml);
                case CMD_SET_APP_TYPE:
                    return xml != null && xml.contains("<APP_TYPE") ? store("appType", xml) : null;
                default:
                    return null;
            }
        });
    }

    public void getDevConfig(int cmd, String xml, OnResponseListener l) {
        exec(cmd, l, () -> cmd == CMD_GET_VIDEO_CONFIG ? NetSDK_Media_Video_Config.wrapCapture(cam.xml.get("capture")) : null);
    }

    public void setDevConfig(int cmd, String xml, OnResponseListener l) {
        exec(cmd, l, () -> {
            if (cmd != CMD_SET_CAPTURE_CONFIG) return null;
            NetSDK_Media_Video_Config c = (NetSDK_Media_Video_Config) new NetSDK_Media_Video_Config().fromXML(xml);
            if (c.capture.ForctAntiflicker == null || c.capture.ispadvmode == null) return null;
            c.addHead(false);
            return store("capture", c.getCaptureXMLString());
        });
    }

    public void getAbilityCaps(int channel, OnResponseListener l) {
        exec(CMD_ABILITY_CAPS, l, () -> cam.caps);
    }

    /** The camera takes in the file as its custom voice; data = the byte count. */
    public void uploadMp3File(String path, OnResponseListener l) {
        exec(CMD_UPLOAD_MP3, l, () -> {
            try (java.io.InputStream in = new java.io.FileInputStream(String.valueOf(path))) {
                return String.valueOf(StubIO.readAll(in).length);
            }
        });
    }

    private String store(String section, String xml) {
        cam.xml.put(section, xml);
        return xml;
    }

    private void exec(int cmd, OnResponseListener l, Callable<String> work) {
        if (cam == null) {
            new Thread(() -> l.onResponse(cmd, -1, "camera offline")).start();
            return;
        }
        // Each command runs on the simulated camera's single worker thread and reads or writes its
        // in-memory XML, where the vendor's channel sends it to a device over P2P; the reply comes
        // on that worker thread.
        cam.worker.execute(() -> {
            String data;
            int ret;
            try {
                data = work.call();
                ret = data == null ? -2 : 0;
            } catch (java.io.IOException e) {
                data = null;
                ret = -3;
            } catch (Exception e) {
                data = null;
                ret = -2;
            }
            l.onResponse(cmd, ret, data != null ? data : ret == -3 ? "file error" : "unsupported command or bad XML");
        });
    }
}
