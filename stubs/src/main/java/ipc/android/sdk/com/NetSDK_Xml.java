// Stand-in for the XML coding of the camera vendor's IPC SDK (ipc.android.sdk): the NetSDK_* classes
// write their fields as attributes of one element and read them back with this helper.
package ipc.android.sdk.com;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

class NetSDK_Xml {
    static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /** One element with the given attribute name/value pairs, e.g. {@code <PTZ a="1"/>}. */
    static String element(String name, String... attrs) {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (int i = 0; i + 1 < attrs.length; i += 2) {
            String v = attrs[i + 1] == null ? "" : attrs[i + 1];
            sb.append(' ').append(attrs[i]).append("=\"").append(v.replace("&", "&amp;").replace("<", "&lt;")
                    .replace(">", "&gt;").replace("\"", "&quot;")).append('"');
        }
        return sb.append("/>").toString();
    }

    /** Attributes of the first element with this name, or null when the XML has none (or does not parse). */
    static Map<String, String> attributes(String xml, String name) {
        if (xml == null) return null;
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new StringReader(xml));
            for (int t = p.getEventType(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
                if (t == XmlPullParser.START_TAG && name.equals(p.getName())) {
                    Map<String, String> m = new HashMap<>();
                    for (int i = 0; i < p.getAttributeCount(); i++) m.put(p.getAttributeName(i), p.getAttributeValue(i));
                    return m;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
