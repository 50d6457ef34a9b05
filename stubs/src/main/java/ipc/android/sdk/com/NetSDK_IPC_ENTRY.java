// Stand-in for the camera vendor's IPC SDK class ipc.android.sdk.com.NetSDK_IPC_ENTRY: one camera's answer to a
// LAN search, as XML.
package ipc.android.sdk.com;

import java.util.Map;

public class NetSDK_IPC_ENTRY {
    private String ipc_sn, p2pId, p2pNetCfgCode;

    public NetSDK_IPC_ENTRY() {
    }

    public NetSDK_IPC_ENTRY(String ipcSn, String p2pId, String p2pNetCfgCode) {
        this.ipc_sn = ipcSn;
        this.p2pId = p2pId;
        this.p2pNetCfgCode = p2pNetCfgCode;
    }

    public String getIpc_sn() {
        return ipc_sn;
    }

    public String getP2PID() {
        return p2pId;
    }

    public String getP2PNETCFGCODE() {
        return p2pNetCfgCode;
    }

    public String toXmlString() {
        return NetSDK_Xml.HEAD + NetSDK_Xml.element("IPC_ENTRY", "ipc_sn", ipc_sn, "P2PID", p2pId,
                "P2PNETCFGCODE", p2pNetCfgCode);
    }

    public Object fromXML(String xml) {
        Map<String, String> a = NetSDK_Xml.attributes(xml, "IPC_ENTRY");
        return a == null ? new NetSDK_IPC_ENTRY() : new NetSDK_IPC_ENTRY(a.get("ipc_sn"), a.get("P2PID"), a.get("P2PNETCFGCODE"));
    }
}
