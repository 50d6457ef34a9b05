// Stand-in for the camera vendor's IPC SDK class ipc.android.sdk.com.NetSDK_AppType: the app type told to a camera.
package ipc.android.sdk.com;

public class NetSDK_AppType {
    public String type;

    public NetSDK_AppType(int appType) {
        type = String.valueOf(appType);
    }

    public String toXmlString() {
        return NetSDK_Xml.HEAD + NetSDK_Xml.element("APP_TYPE", "type", type);
    }
}
