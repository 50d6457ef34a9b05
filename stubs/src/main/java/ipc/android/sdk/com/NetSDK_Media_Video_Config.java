// Stand-in for the camera vendor's IPC SDK class ipc.android.sdk.com.NetSDK_Media_Video_Config: a camera's video
// configuration as XML; its capture section carries the anti-flicker and night "see face" settings.
package ipc.android.sdk.com;

import java.util.Map;

public class NetSDK_Media_Video_Config {
    public static class Capture {
        public String ForctAntiflicker;
        public String ispadvmode;
    }

    public Capture capture = new Capture();
    private boolean head = true;

    /** Whether getCaptureXMLString starts with the XML declaration. */
    public void addHead(boolean head) {
        this.head = head;
    }

    public String getCaptureXMLString() {
        return (head ? NetSDK_Xml.HEAD : "") + NetSDK_Xml.element("capture", "ForctAntiflicker",
                capture.ForctAntiflicker, "ispadvmode", capture.ispadvmode);
    }

    /** The whole configuration around a capture section given as XML (as a camera answers it). */
    public static String wrapCapture(String captureXml) {
        return NetSDK_Xml.HEAD + "<VIDEO_CONFIG>" + captureXml.replace(NetSDK_Xml.HEAD, "") + "</VIDEO_CONFIG>";
    }

    /** Parses the capture section of the XML (whole configuration or capture alone) into a new instance. */
    public Object fromXML(String xml) {
        NetSDK_Media_Video_Config c = new NetSDK_Media_Video_Config();
        Map<String, String> a = NetSDK_Xml.attributes(xml, "capture");
        if (a != null) {
            c.capture.ForctAntiflicker = a.get("ForctAntiflicker");
            c.capture.ispadvmode = a.get("ispadvmode");
        }
        return c;
    }
}
