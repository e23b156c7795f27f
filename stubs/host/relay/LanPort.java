// Stand-in for the alarm panels' LAN side: the UDP port 12900 on which a panel answers the app's
// probe "IWTAC_PROBE_DEVICE,<GUID>" with "IWTAC_PROBE_DEVICE_ACK,0,0,1.0". It listens on
// 127.0.0.1 only, and points the app's probe address (Constant.PROBE_ADDR) there, so that no
// probe leaves this machine.
package relay;

import com.melnevik.cyriria.Constant;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class LanPort {
    private static Thread listener;

    public static synchronized void start() {
        Constant.PROBE_ADDR = "127.0.0.1";
        if (listener != null) {
            return;
        }
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 12900));
        } catch (Exception e) {
            System.out.println("[panel] LAN port 12900 is taken: " + e);
            return;
        }
        listener = new Thread(new Runnable() {
            public void run() {
                byte[] buf = new byte[256];
                while (true) {
                    try {
                        DatagramPacket in = new DatagramPacket(buf, buf.length);
                        socket.receive(in);
                        String[] probe = new String(in.getData(), 0, in.getLength(), "UTF-8").split(",");
                        Panel p = probe.length > 1 && probe[0].equals("IWTAC_PROBE_DEVICE") ? RelayServer.get().panel(probe[1]) : null;
                        if (p != null && p.online) {
                            ShadowWifiIpc.lanPanel = p.guid;
                            byte[] ack = "IWTAC_PROBE_DEVICE_ACK,0,0,1.0".getBytes("UTF-8");
                            socket.send(new DatagramPacket(ack, ack.length, in.getSocketAddress()));
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }, "panel-lan-port");
        listener.setDaemon(true);
        listener.start();
    }
}
