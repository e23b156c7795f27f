// Stand-in for the cloud relay server (a server that can't be had here) and the alarm panels
// behind it: accounts, logins, which user is bound to which panel (the first binder is the
// admin), and the delivery of the app's commands to the panels. It answers on a thread of its own
// through the clientJNI.JNICB_* callbacks, as the native client library would.
package relay;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import weltaRia.pkg.clientJNI;

public class RelayServer {
    public static final int WRONG_NAME_OR_PASSWORD = 57352;
    public static final int NAME_TAKEN = 57600;
    public static final int NO_SUCH_USER = 57621;
    public static final int HAS_ADMIN = 0xE110;
    public static final int UNKNOWN_DEVICE = 0xE111;
    public static final int NOT_BOUND = 0xE112;
    public static final int ALREADY_BOUND = 0xE113;
    /** A command to a panel that is off line. */
    public static final int DEVICE_OFFLINE = 0x70001001;

    static class Account {
        String password, mail, resetCode, token;
    }

    static class Member {
        String user, relation = "";
        boolean admin;
    }

    private static RelayServer instance;

    final Map<String, Account> accounts = new HashMap<String, Account>();
    final Map<Long, String> logins = new HashMap<Long, String>();
    final Map<String, Panel> panels = new LinkedHashMap<String, Panel>();
    final Map<String, List<Member>> groups = new HashMap<String, List<Member>>();
    private final AtomicInteger nextLogin = new AtomicInteger(1000);
    private final Random random = new Random();
    private final ExecutorService thread = Executors.newSingleThreadExecutor();
    private final List<Runnable> queue = new ArrayList<Runnable>();
    String bindReturn;

    public static synchronized RelayServer get() {
        if (instance == null) {
            instance = new RelayServer();
        }
        return instance;
    }

    /** A new, empty world: the panels of panels.txt, no accounts. */
    public static synchronized void reset() {
        instance = new RelayServer();
    }

    private RelayServer() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                RelayServer.class.getResourceAsStream("/relay/panels.txt"), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    Panel p = new Panel(line);
                    panels.put(p.guid, p);
                    groups.put(p.guid, new ArrayList<Member>());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("panels.txt", e);
        }
    }

    public Panel panel(String guid) {
        return panels.get(guid);
    }

    /**
     * Queues an answer. Answers travel while the phone lets the network run (deliver), never in
     * the middle of the app's own work on its main thread, as a real round trip takes longer.
     */
    synchronized void later(Runnable r) {
        queue.add(r);
    }

    /** Sends every queued answer on the server's own thread and waits until they are all sent. */
    public void deliver() {
        while (true) {
            final List<Runnable> batch;
            synchronized (this) {
                if (queue.isEmpty()) {
                    return;
                }
                batch = new ArrayList<Runnable>(queue);
                queue.clear();
            }
            try {
                thread.submit(() -> batch.forEach(Runnable::run)).get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    synchronized int applyNewUser(String name, String mail, String password, long[] loginId) {
        if (accounts.containsKey(name)) {
            return NAME_TAKEN;
        }
        Account a = new Account();
        a.password = password;
        a.mail = mail;
        accounts.put(name, a);
        return 0;
    }

    synchronized int login(String name, String password, long[] loginId) {
        Account a = accounts.get(name);
        if (a == null || !a.password.equals(password)) {
            return WRONG_NAME_OR_PASSWORD;
        }
        long id = nextLogin.incrementAndGet();
        logins.put(id, name);
        loginId[0] = id;
        return 0;
    }

    public synchronized String user(long loginId) {
        return logins.get(loginId);
    }

    synchronized boolean logout(long loginId) {
        return logins.remove(loginId) != null;
    }

    synchronized int resetRequire(String name) {
        Account a = accounts.get(name);
        if (a == null) {
            return NO_SUCH_USER;
        }
        // The code is a random six-digit number kept only in memory and printed to standard
        // output; nothing is mailed or texted, so a test reads it back through resetCodeMailedTo.
        a.resetCode = String.format("%06d", random.nextInt(1000000));
        // stands for the mail or SMS the server sends
        System.out.println("[relay server] password reset code for " + name + ": " + a.resetCode);
        return 0;
    }

    /** The code the last reset mail to this user held, as the user reads it. */
    public synchronized String resetCodeMailedTo(String name) {
        return accounts.get(name).resetCode;
    }

    /** Whether this login is still a session on the server. */
    public synchronized boolean loggedIn(long loginId) {
        return logins.containsKey(loginId);
    }

    synchronized int resetPassword(String name, String password, int code) {
        Account a = accounts.get(name);
        if (a == null) {
            return NO_SUCH_USER;
        }
        if (a.resetCode == null || Integer.parseInt(a.resetCode) != code) {
            return WRONG_NAME_OR_PASSWORD;
        }
        a.password = password;
        a.resetCode = null;
        return 0;
    }

    synchronized void reportToken(long loginId, String token) {
        Account a = accounts.get(user(loginId));
        if (a != null) {
            a.token = token;
        }
    }

    private Member member(String guid, String user) {
        for (Member m : groups.get(guid)) {
            if (m.user.equals(user)) {
                return m;
            }
        }
        return null;
    }

    /** The device list format of XmlParserBySax. */
    private static String deviceXml(Panel p) {
        return "<device><GUID>" + p.guid + "</GUID><DeviceName>" + p.name + "</DeviceName><Online>"
                + (p.online ? 1 : 0) + "</Online></device>";
    }

    /**
     * The permit argument is never read, so every permit value gets the same answer, and a
     * logged-in caller who is not in the panel's group may still bind any user while the group is
     * empty.
     */
    synchronized int bind(long loginId, String guid, String user, int permit) {
        Panel p = panels.get(guid);
        if (p == null || user(loginId) == null) {
            return UNKNOWN_DEVICE;
        }
        if (!accounts.containsKey(user)) {
            return NO_SUCH_USER;
        }
        List<Member> group = groups.get(guid);
        if (member(guid, user) != null) {
            bindReturn = deviceXml(p);
            return ALREADY_BOUND;
        }
        String caller = user(loginId);
        boolean callerIsAdmin = member(guid, caller) != null && member(guid, caller).admin;
        if (!group.isEmpty() && !callerIsAdmin) {
            for (Member m : group) {
                if (m.admin) {
                    bindReturn = m.user;
                }
            }
            return HAS_ADMIN;
        }
        Member m = new Member();
        m.user = user;
        m.admin = group.isEmpty();
        group.add(m);
        bindReturn = deviceXml(p);
        return 0;
    }

    synchronized int unbind(long loginId, String guid, String user) {
        if (!panels.containsKey(guid) || member(guid, user) == null || user(loginId) == null) {
            return NOT_BOUND;
        }
        groups.get(guid).remove(member(guid, user));
        return 0;
    }

    synchronized int modifyDevItem(long loginId, String guid, int item, String value) {
        String user = user(loginId);
        Member m = panels.containsKey(guid) ? member(guid, user) : null;
        if (m == null) {
            return NOT_BOUND;
        }
        if (item == clientJNI.MODIFY_DEV_NICKNAME) {
            panels.get(guid).name = value;
        } else if (item == clientJNI.MODIFY_DEV_RELATION) {
            m.relation = value;
        }
        return 0;
    }

    synchronized String deviceList(long loginId) {
        String user = user(loginId);
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?><devices>");
        for (Panel p : panels.values()) {
            if (user != null && member(p.guid, user) != null) {
                s.append(deviceXml(p));
            }
        }
        return s.append("</devices>").toString();
    }

    /** The group format of XmlParserBySax. */
    public synchronized String userList(String guid) {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?><users>");
        if (groups.containsKey(guid)) {
            for (Member m : groups.get(guid)) {
                s.append("<user><GroupName>").append(guid).append("</GroupName><UserName>").append(m.user)
                        .append("</UserName><Cellphone>").append(m.user).append("</Cellphone><IsAdmin>")
                        .append(m.admin ? 1 : 0).append("</IsAdmin><Relation>").append(m.relation)
                        .append("</Relation></user>");
            }
        }
        return s.append("</users>").toString();
    }

    /** Sends a command to a panel; the answer comes back later through the callback. */
    synchronized int dispatch(long loginId, final String guid, final int cmd, final int ack, final String xml) {
        if (user(loginId) == null) {
            return -1;
        }
        final Panel p = panels.get(guid);
        later(new Runnable() {
            public void run() {
                String reply = "";
                int result = RelayServer.DEVICE_OFFLINE;
                if (p != null && p.online) {
                    reply = p.handle(cmd, xml);
                    result = reply == null ? -1 : 0;
                }
                clientJNI.JNICB_DispatchText_Answer_proc(guid, reply == null ? "" : reply, result, (short) cmd, (short) ack);
            }
        });
        return 0;
    }

    /** One frame of a voice message to a panel; 1 when taken. */
    synchronized int receiveFrame(long loginId, String file, int index, int size, int total, final String guid, byte[] data, int position) {
        final Panel p = panels.get(guid);
        if (user(loginId) == null || p == null || !p.online) {
            return 0;
        }
        if (p.receiveFrame(file, data, size, position, total)) {
            later(new Runnable() {
                public void run() {
                    clientJNI.JNICB_DispatchText_Answer_proc(guid, "", 0, (short) 211, (short) 0);
                }
            });
        }
        return 1;
    }

    /** The physical world: a panel goes on or off line. */
    public void setOnline(final String guid, final boolean online) {
        panels.get(guid).online = online;
        later(new Runnable() {
            public void run() {
                if (online) {
                    clientJNI.JNICB_deviceOnline_proc(guid);
                } else {
                    clientJNI.JNICB_deviceOffline_proc(guid);
                }
            }
        });
    }

    /**
     * The physical world: a panel reports an alarm or an event. type 99 is SOS, 100 and up a zone
     * (100 is zone 1) with qualifier 0-3 an alarm; below 99 an event of the panel's log codes.
     */
    public void alarm(final String guid, final int type, final int qualifier) {
        Panel p = panels.get(guid);
        final String zoneName = type >= 100 ? String.valueOf(p.zoneName(type - 99)) : "";
        p.logEvent(type, 0, zoneName, qualifier);
        later(new Runnable() {
            public void run() {
                clientJNI.JNICB_Alarm_proc(guid, type, qualifier, zoneName);
            }
        });
    }
}
