// Stand-in for the native library libtsvipc (the alarm panel's LAN port): a Robolectric shadow of
// com.weltaria.ipc.WifiIpc. A command sent to the panel's address is answered at once by the
// panel of the in-memory world (the one the LAN probe found), and TSV_C_BindWifi stores the
// router's name and password on the panel that is in access-point mode.
package relay;

import com.weltaria.ipc.WifiIpc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WifiIpc.class)
public class ShadowWifiIpc {
    /** The panel that answers on the LAN, and the one in access-point mode. */
    public static volatile String lanPanel = "IWT00000001";

    /**
     * The address, port and id2 are ignored; whatever host is asked, the panel named by lanPanel
     * answers.
     */
    @Implementation
    protected static String TSV_C_SendXmlCommand(String strDomain, int serverPort, int id1, int id2, String xmlRequest,
            String clientVersion) {
        Panel p = RelayServer.get().panel(lanPanel);
        if (p == null || !p.online) {
            return "fail";
        }
        String reply = p.handle(id1, xmlRequest);
        return reply == null ? "fail" : reply;
    }

    /** As SetUpWifiActivity calls it: the panel's address, its port, the router's SSID and password, a sequence. */
    @Implementation
    protected static String TSV_C_BindWifi(String host, int port, String ssid, String password, String seq) {
        Panel p = RelayServer.get().panel(lanPanel);
        if (p == null || !p.online) {
            return null; // a panel without power does not answer
        }
        p.wifiSsid = ssid;
        p.wifiPassword = password;
        return "1";
    }
}
