// Stand-in for the camera vendor's IPC SDK class ipc.android.sdk.com.NetSDK_Ptz_Direction: PTZ reversal ("1"/"0")
// of the horizontal and vertical axes, as XML.
package ipc.android.sdk.com;

import java.util.Map;

public class NetSDK_Ptz_Direction {
    public String level_direction;
    public String vert_direction;

    public NetSDK_Ptz_Direction() {
    }

    public NetSDK_Ptz_Direction(int level, int vert) {
        level_direction = String.valueOf(level);
        vert_direction = String.valueOf(vert);
    }

    /** Parses the XML into a new instance; fields the XML lacks stay null. */
    public Object fromXML(String xml) {
        NetSDK_Ptz_Direction d = new NetSDK_Ptz_Direction();
        Map<String, String> a = NetSDK_Xml.attributes(xml, "PTZ_DIRECTION");
        if (a != null) {
            d.level_direction = a.get("level_direction");
            d.vert_direction = a.get("vert_direction");
        }
        return d;
    }

    public String toXmlString() {
        return NetSDK_Xml.HEAD + NetSDK_Xml.element("PTZ_DIRECTION", "level_direction", level_direction,
                "vert_direction", vert_direction);
    }
}
