// Stand-in for an alarm panel (a device that can't be had here): it keeps its state and answers
// the app's XML commands from it, in the formats the app's parsers read. The relay server
// (RelayServer) and the LAN port (ShadowWifiIpc) both hand commands to it.
package relay;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Panel {
    public static class Zone {
        public int type, number, status, flags;
        public String name;
    }

    static class Event {
        int id, time, alarmId, sensorType, notifyType;
        String sensorName;
    }

    public final String guid;
    public String name;
    public final String simNumber;
    public boolean online = true;
    public int armState = 3;
    public int ringTime = 180, backlight = 30, armDelay = 30, alarmDelay = 20, callInRing = 15, volume = 2, keyLock = 0;
    public final List<Zone> zones = new ArrayList<Zone>();
    public final String[] relayNames = new String[9];
    public final boolean[] relayOn = new boolean[9];
    public final String[] phones = {"", "", "", "", "", "", ""};
    public final List<int[]> timers = new ArrayList<int[]>();
    public String sirenName = "Siren";
    public int sirenAlarmTime = 60;
    public boolean sirenLinkage = true;
    public int noticeFlags = 0;
    public final List<Event> events = new ArrayList<Event>();
    public String wifiSsid, wifiPassword;
    private final Map<String, ByteArrayOutputStream> uploads = new HashMap<String, ByteArrayOutputStream>();

    Panel(String line) {
        String[] f = line.split(";", -1);
        guid = f[0];
        name = f[1];
        simNumber = f[2];
        phones[6] = simNumber;
        for (String z : f[3].split(",")) {
            if (z.isEmpty()) {
                continue;
            }
            Zone zone = new Zone();
            zone.type = Integer.parseInt(z.substring(0, z.indexOf(':')));
            zone.name = z.substring(z.indexOf(':') + 1);
            zone.number = zones.size() + 1;
            zones.add(zone);
        }
        for (int i = 0; i < 9; i++) {
            relayNames[i] = i < 8 ? "Relay " + (i + 1) : "Socket";
        }
        for (int i = 0; i < 4; i++) {
            timers.add(new int[] {0x3E, 0, 22 * 60, 7 * 60, 0});
        }
    }

    /** The reply to one command, or null when the panel does not know the command. */
    public synchronized String handle(int cmd, String xml) {
        String head = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
        Element req = parse(xml);
        switch (cmd) {
            case 101:
                setArmState(Integer.parseInt(text(req, "status")));
                // fall through: the reply is the new state
            case 100:
                return head + "<hoststatus><status>" + armState + "</status><hostnum>" + simNumber + "</hostnum></hoststatus>";
            case 102: {
                int start = Integer.parseInt(text(req, "start"));
                int end = Math.min(Integer.parseInt(text(req, "end")), zones.size());
                StringBuilder s = new StringBuilder(head).append("<arealist sum=\"").append(zones.size())
                        .append("\" start=\"").append(start).append("\" count=\"").append(Math.max(0, end - start + 1)).append("\">");
                for (int i = start; i <= end; i++) {
                    Zone z = zones.get(i - 1);
                    s.append("<area type=\"").append(z.type).append("\" NO=\"").append(z.number).append("\" name=\"")
                            .append(z.name).append("\" stat=\"").append(z.status).append("\" sw=\"").append(z.flags).append("\"/>");
                }
                return s.append("</arealist>").toString();
            }
            case 103:
                for (Zone z : zones) {
                    if (z.number == Integer.parseInt(req.getAttribute("NO"))) {
                        z.type = Integer.parseInt(req.getAttribute("type"));
                        z.name = req.getAttribute("name");
                        z.status = Integer.parseInt(req.getAttribute("stat"));
                        z.flags = Integer.parseInt(req.getAttribute("sw"));
                    }
                }
                return head + "<result>0</result>";
            case 131: {
                int number = Integer.parseInt(text(req, "index"));
                for (int i = 0; i < zones.size(); i++) {
                    if (zones.get(i).number == number) {
                        zones.remove(i);
                        break;
                    }
                }
                return head + "<result>0</result>";
            }
            case 105: {
                NodeList relays = req.getElementsByTagName("relay");
                for (int i = 0; i < relays.getLength() && i < 9; i++) {
                    relayNames[i] = ((Element) relays.item(i)).getAttribute("name");
                }
            }
                // fall through
            case 104: {
                StringBuilder s = new StringBuilder(head).append("<relaylist>");
                for (int i = 0; i < 9; i++) {
                    s.append("<relay name=\"").append(android.text.TextUtils.htmlEncode(relayNames[i])).append("\" on=\"").append(relayOn[i] ? 1 : 0).append("\"/>");
                }
                return s.append("</relaylist>").toString();
            }
            case 113:
                relayOn[Integer.parseInt(req.getAttribute("index"))] = "1".equals(req.getAttribute("onoff"));
                return head + "<result>0</result>";
            case 107:
                ringTime = Integer.parseInt(text(req, "ringtime"));
                backlight = Integer.parseInt(text(req, "bkltime"));
                armDelay = Integer.parseInt(text(req, "bfdelay"));
                alarmDelay = Integer.parseInt(text(req, "almdelay"));
                callInRing = Integer.parseInt(text(req, "telringtime"));
                volume = Integer.parseInt(text(req, "volume"));
                keyLock = Integer.parseInt(text(req, "pwdkey"));
                // fall through
            case 106:
                return head + "<config><ringtime>" + ringTime + "</ringtime><bkltime>" + backlight + "</bkltime><bfdelay>"
                        + armDelay + "</bfdelay><almdelay>" + alarmDelay + "</almdelay><telringtime>" + callInRing
                        + "</telringtime><volume>" + volume + "</volume><pwdkey>" + keyLock + "</pwdkey></config>";
            case 108:
                for (int i = 0; i < 7; i++) {
                    phones[i] = req.getAttribute("no" + (i + 1));
                }
                // fall through
            case 114: {
                StringBuilder s = new StringBuilder(head).append("<almphone");
                for (int i = 0; i < 7; i++) {
                    s.append(" no").append(i + 1).append("=\"").append(phones[i]).append('"');
                }
                return s.append("/>").toString();
            }
            case 109: {
                timers.clear();
                NodeList list = req.getElementsByTagName("timer");
                for (int i = 0; i < list.getLength(); i++) {
                    Element t = (Element) list.item(i);
                    timers.add(new int[] {Integer.parseInt(t.getAttribute("flag")), Integer.parseInt(t.getAttribute("enable")),
                            Integer.parseInt(t.getAttribute("time1")), Integer.parseInt(t.getAttribute("time2")),
                            Integer.parseInt(t.getAttribute("during"))});
                }
            }
                // fall through
            case 115: {
                StringBuilder s = new StringBuilder(head).append("<timers>");
                for (int[] t : timers) {
                    s.append("<timer flag=\"").append(t[0]).append("\" enable=\"").append(t[1]).append("\" time1=\"").append(t[2])
                            .append("\" time2=\"").append(t[3]).append("\" during=\"").append(t[4]).append("\"/>");
                }
                return s.append("</timers>").toString();
            }
            case 111:
                sirenName = text(req, "name");
                sirenAlarmTime = Integer.parseInt(text(req, "alarmtime"));
                sirenLinkage = "1".equals(text(req, "linkage"));
                // fall through
            case 110:
                return head + "<siren><name>" + sirenName + "</name><alarmtime>" + sirenAlarmTime + "</alarmtime><linkage>"
                        + (sirenLinkage ? 1 : 0) + "</linkage></siren>";
            case 116:
                noticeFlags = Integer.parseInt(req.getTextContent().trim());
                // fall through
            case 117:
                return head + "<notice>" + noticeFlags + "</notice>";
            case 200: {
                int start = Integer.parseInt(text(req, "start"));
                int end = Math.min(Integer.parseInt(text(req, "end")), events.size());
                StringBuilder s = new StringBuilder(head).append("<loglist sum=\"").append(events.size()).append("\" start=\"")
                        .append(start).append("\" count=\"").append(Math.max(0, end - start + 1)).append("\" local=\"1\">");
                for (int i = start; i <= end; i++) {
                    Event e = events.get(events.size() - i);
                    s.append("<log id=\"").append(e.id).append("\" t=\"").append(e.time).append("\" d=\"").append(e.alarmId)
                            .append("\" nm=\"").append(e.sensorName).append("\" tp=\"").append(e.sensorType).append("\" p=\"")
                            .append(e.notifyType).append("\"/>");
                }
                return s.append("</loglist>").toString();
            }
            default:
                return null;
        }
    }

    /** Event codes of the panel's log: 4 away armed, 9 stay armed, 3 disarmed. */
    synchronized void setArmState(int state) {
        if (state != armState) {
            armState = state;
            logEvent(state == 1 ? 4 : state == 2 ? 9 : 3, 0, "", 0);
        }
    }

    synchronized void logEvent(int alarmId, int sensorType, String sensorName, int notifyType) {
        Event e = new Event();
        e.id = events.size() + 1;
        e.time = (int) (System.currentTimeMillis() / 1000);
        e.alarmId = alarmId;
        e.sensorType = sensorType;
        e.sensorName = sensorName;
        e.notifyType = notifyType;
        events.add(e);
    }

    /** One frame of a voice message; true once the whole file is here. */
    synchronized boolean receiveFrame(String file, byte[] data, int size, int position, int total) {
        ByteArrayOutputStream buffer = uploads.get(file);
        if (buffer == null || position == 0) {
            buffer = new ByteArrayOutputStream();
            uploads.put(file, buffer);
        }
        if (position == buffer.size()) {
            buffer.write(data, 0, size);
        }
        return buffer.size() == total;
    }

    public synchronized int voiceMessageSize(String file) {
        ByteArrayOutputStream buffer = uploads.get(file);
        return buffer == null ? -1 : buffer.size();
    }


    public synchronized String zoneName(int number) {
        for (Zone z : zones) {
            if (z.number == number) {
                return z.name;
            }
        }
        return null;
    }

    private static Element parse(String xml) {
        if (xml == null || xml.trim().isEmpty()) {
            return null;
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("not a panel command: " + xml, e);
        }
    }

    private static String text(Element e, String tag) {
        return e.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
