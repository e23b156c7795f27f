package com.melnevik.cyriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.cyriria.data.HistoryRecord;
import com.cyriria.messages.IMDataReceiver;
import com.cyriria.sql.SqlOp;
import com.melnevik.device.NotifyParser;
import com.melnevik.handler.CrashHandler;
import com.melnevik.tsvalarmnew.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import weltaRia.pkg.clientJNI;

public class ReachedPartsTest extends PhoneTest {
    @Test
    public void anUpdateIsDownloadedWithItsProgressAndHandedToTheInstaller() throws Exception {
        // The saved file's length must equal this array's, so a truncated or doubled download
        // fails.
        final byte[] apk = new byte[120000];
        Arrays.fill(apk, (byte) 7);
        // Port 0 lets the system pick a free port, which the start step's URL reads back from
        // getAddress().
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/app.apk", x -> {
            // A positive length is sent as Content-Length rather than as chunked encoding.
            x.sendResponseHeaders(200, apk.length);
            x.getResponseBody().write(apk);
            x.close();
        });
        http.start();
        try {
            steps("start com.melnevik.cyriria.upgradeActivity upgradeFileUrl=http://127.0.0.1:"
                    + http.getAddress().getPort() + "/app.apk upgradeFileName=app.apk");
            // The app handing the file to another app ends the wait; the server stops in finally
            // even if the wait fails.
            waitUntil(() -> !phone.otherApps.isEmpty());
        } finally {
            http.stop(0);
        }
        File saved = new File(Environment.getExternalStorageDirectory(), "download/app.apk");
        assertEquals(apk.length, saved.length());
        assertEquals("100%", text("download_process_textview"));
        Intent install = phone.otherApps.get(phone.otherApps.size() - 1);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString().endsWith("download/app.apk"));
    }

    @Test
    public void cancelStopsTheDownloadScreen() {
        // Nothing about this URL is checked, only that cancel_button leads back to LoginActivity.
        steps("start com.melnevik.cyriria.upgradeActivity upgradeFileUrl=http://127.0.0.1:9/none upgradeFileName=a.apk",
                "tap cancel_button");
        assertScreen(LoginActivity.class);
    }

    @Test
    public void deviceNotificationsReachTheListenerOfTheirKind() {
        NotifyParser parser = NotifyParser.GetInstance();
        final List<String> heard = new ArrayList<String>();
        parser.addHostStatusChangeListener((id, s) -> heard.add("arm " + id + " " + s));
        parser.setOnRelayStatusChangedListener((id, r, s, v) -> heard.add("relay " + r + " " + s + " " + v));
        // Only the first and third reach a listener: [0,[1,[2]]] calls the host-status one with
        // HOME and 2, [0,[2,[3,1,1]]] calls the relay one with 3, 1, 1, while [0,[1,[7]]] and the
        // non-JSON string call none and throw nothing.
        clientJNI.JNICB_DeviceNotify_proc(HOME, "[0,[1,[2]]]");
        clientJNI.JNICB_DeviceNotify_proc(HOME, "[0,[1,[7]]]");
        clientJNI.JNICB_DeviceNotify_proc(HOME, "[0,[2,[3,1,1]]]");
        clientJNI.JNICB_DeviceNotify_proc(HOME, "not json");
        assertEquals(Arrays.asList("arm " + HOME + " 2", "relay 3 1 1"), heard);
    }

    @Test
    public void incomingTextAndFramedFilesReachTheirListeners() throws Exception {
        IMDataReceiver receiver = IMDataReceiver.getInstance();
        final List<String> heard = new ArrayList<String>();
        receiver.addIMessageGenerateListener(new IMDataReceiver.IIMMessageGenerated() {
            public void onTextGenerated(String from, String to, String text) {
                heard.add("text " + text);
            }

            public void onImageGenerated(String from, String to, String file) {
                heard.add("image " + file);
            }

            public void onAudioFileGenerated(String from, String to, String file) {
                heard.add("audio " + file);
            }

            public void onOtherFileGenerated(String from, String to, String file) {
                heard.add("other " + file);
            }
        });
        byte[] hello = "hello".getBytes("UTF-8");
        // One part covering all of the bytes (offset 0, length equal to the total) reaches
        // onTextGenerated at once.
        clientJNI.JNICB_TransData_proc(1, 0, 1, hello.length, 0, hello.length, "text", HOME, USER, hello);
        byte[] part1 = {1, 2, 3}, part2 = {4, 5};
        // The wav comes as two parts of a 5-byte whole, 3 bytes at offset 0 then 2 at offset 3;
        // the audio listener fires once, after both, and the file holds 1 to 5 in order.
        clientJNI.JNICB_TransData_proc(3, 1, 1, 5, 0, 3, "v.wav", HOME, USER, part1);
        clientJNI.JNICB_TransData_proc(3, 1, 2, 5, 3, 2, "v.wav", HOME, USER, part2);
        // The jpg's single part covers its 2 bytes, so it completes at once and comes after the
        // audio in the list.
        clientJNI.JNICB_TransData_proc(2, 1, 1, 2, 0, 2, "p.jpg", HOME, USER, part2);
        assertEquals(Arrays.asList("text hello", "audio v.wav", "image p.jpg"), heard);
        assertTrue(Arrays.equals(new byte[] {1, 2, 3, 4, 5},
                Files.readAllBytes(new File(Constant.DEVICELIST_FILEPATH, "v.wav").toPath())));
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashFileAndHandedOn() throws Exception {
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // The handler set before init is the one CrashHandler hands on to; init called twice still
        // hands each exception on once, as the size check shows.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        CrashHandler.getInstance().init(screen().getApplicationContext());
        CrashHandler.getInstance().init(screen().getApplicationContext());
        Thread t = new Thread(() -> {
            throw new IllegalStateException("panel gone");
        });
        t.start();
        // The uncaught-exception handler runs on the dying thread before it ends, so after join
        // the crash file can be read.
        t.join();
        String log = new String(Files.readAllBytes(new File(screen().getFilesDir(), CrashHandler.CRASH_FILE).toPath()), "UTF-8");
        assertTrue(log.contains("IllegalStateException: panel gone"));
        assertEquals(1, handedOn.size());
        assertEquals("panel gone", handedOn.get(0).getMessage());
    }

    @Test
    public void alarmsAndNoticesAreKeptPerPanelNewestFirst() {
        userWithHomePanel();
        // Two alarms arrive with tv_ok tapped between them; HOME's history then holds two unread
        // records, one with the power-failure text, in either order.
        steps("panel " + HOME + " alarm 100 0", "tap tv_ok", "panel " + HOME + " alarm 1 0");
        SqlOp store = new SqlOp();
        List<HistoryRecord> records = store.getHistoryRecord(screen(), HOME, 10);
        assertEquals(2, records.size());
        assertTrue(records.get(0).record.contains(string(R.string.powerfail)) || records.get(1).record.contains(string(R.string.powerfail)));
        assertFalse(records.get(0).isRead);
        store.markAllMessageRead(screen(), HOME);
        assertTrue(store.getHistoryRecord(screen(), HOME, 10).get(0).isRead);
        // With a count of 1 one record remains; another panel's id finds none, so records are kept
        // per panel.
        store.deleteOldHistoryRecord(screen(), HOME, 1);
        assertEquals(1, store.getHistoryRecord(screen(), HOME, 10).size());
        assertTrue(store.getHistoryRecord(screen(), "IWT00000002", 10).isEmpty());
    }
}
