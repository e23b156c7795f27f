// The start: stands in for the phone (a device that can't be had here). Under Robolectric it boots
// the app from its manifest (MyAppContext, then SplashActivity), grants the permissions the app
// asks for, starts the services and activities the app starts, connects to the Wi-Fi networks the
// app asks for, answers the app's contact pick from its address book, and runs a script of user
// actions, printing what the user would see. The relay server and the panels are the stand-ins of
// the relay package.
//
//   mvn -q test -Dtest=Phone -Dphone.script=FILE      (or ./phone FILE)
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melnevik.cyriria.SplashActivity;

import gcm.play.android.samples.com.gcmquickstart.MyFcmMessagingService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import relay.RelayServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    /** Thrown in place of the app's System.exit: the phone sees the app's process end. */
    public static class AppEnded extends SecurityException {
        AppEnded() {
            super("the app ended");
        }
    }

    static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        final Intent intent;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** The router the phone is on when it starts, and the panel's access point. */
    public static final String HOME_WIFI = "HomeNet";
    public static final String PANEL_AP = "IWTAC";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<Screen>();
    public final List<Intent> otherApps = new ArrayList<Intent>();
    private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    private int toastsSeen = 0;
    private final List<String> toasts = new ArrayList<String>();
    private Pair<Integer, Boolean> wifiRequest;
    private AddressBook addressBook;
    private Intent pendingPick;
    public boolean appEnded = false;

    // ---- the start ----

    @Test
    public void run() throws Exception {
        String script = System.getProperty("phone.script");
        if (script == null) {
            throw new IllegalArgumentException("give the script: -Dphone.script=FILE");
        }
        boot();
        print("[phone] booted: " + describe(top()));
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            step(line);
        }
    }

    // ---- the phone ----

    public Phone() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // A real System.exit ends the process; here it throws AppEnded when any frame on
                // the calling stack is the app's, and guard then empties the screen stack, while
                // an exit with no app frame passes the check.
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    if (e.getClassName().startsWith("com.melnevik.cyriria.")) {
                        throw new AppEnded();
                    }
                }
            }
        });
    }

    /** Switches the phone on: a fresh relay world, the app's services, then its launcher screen. */
    public void boot() {
        RelayServer.reset();
        dropListenersOfOtherRuns();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int phase;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean block) {
                // the microphone hears a 440 Hz tone, at 8000 16-bit samples a second
                try {
                    // A real microphone delivers sound as captured; here a read waits as long as
                    // its bytes last at 8000 two-byte samples a second, size / 16 ms (3200 bytes
                    // wait 200 ms), then fills them with the tone, low byte first.
                    Thread.sleep(Math.max(1, size / 16));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    short sample = (short) (8000 * Math.sin(phase++ * 2 * Math.PI * 440 / 8000));
                    data[i] = (byte) sample;
                    data[i + 1] = (byte) (sample >> 8);
                }
                return size;
            }
        });
        // the phone's speaker plays any sound, one second long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the phone already knows its home network and is on it
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"" + HOME_WIFI + "\"";
        connectWifi(HOME_WIFI, ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).addNetwork(home));
        addressBook = Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        start(new Intent(app, SplashActivity.class));
    }

    /** A new process has no listeners left from an earlier run in this JVM. */
    private void dropListenersOfOtherRuns() {
        try {
            for (Field f : Class.forName("weltaRia.pkg.clientJNI").getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
                    continue;
                }
                f.setAccessible(true);
                Object v = f.get(null);
                if (v instanceof List) {
                    synchronized (v) {
                        ((List<?>) v).removeIf(l -> l instanceof Context && ((Context) l).getApplicationContext() != app);
                    }
                } else if (v instanceof Context && ((Context) v).getApplicationContext() != app) {
                    f.set(null, null);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Opens an activity as a notification or another app would. */
    public void start(Intent intent) {
        open(intent, -1);
        settle();
    }

    private void open(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(new Screen(c, intent, requestCode));
        c.setup();
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.stop();
        }
    }

    /** Lets the app, its threads and the relay server run until nothing more happens. */
    public void settle() {
        int quiet = 0;
        // A real phone runs its looper by the clock; here it is driven in rounds, at most 400,
        // ending after 6 rounds in a row with no change, no pending main-thread work and no busy
        // app thread.
        for (int round = 0; round < 400 && quiet < 6; round++) {
            guard(() -> {
                RelayServer.get().deliver();
                shadowOf(Looper.getMainLooper()).idle();
            });
            boolean changed = guardedPhoneWork();
            if (changed || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
            } else {
                // the screen's own short timers (animations, scrolling) run on; longer ones wait
                Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
                long now = SystemClock.uptimeMillis();
                // Only tasks due within 20 ms run by moving the looper's clock; a 5-second timer
                // does not fire in settle and needs a wait step, where on a real phone it fires on
                // time.
                if (next.toMillis() > 0 && next.toMillis() - now <= 20) {
                    guard(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)));
                    quiet = 0;
                    continue;
                }
                quiet = appThreadBusy() ? 0 : quiet + 1;
                frame();
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** An app thread at work, not waiting, sleeping or on a socket: a LAN command's, say. */
    private static boolean appThreadBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            boolean app = false;
            for (StackTraceElement f : t.getValue()) {
                if (f.getClassName().startsWith("java.net.") || f.getClassName().startsWith("sun.nio.")) {
                    app = false;
                    break;
                }
                app |= f.getClassName().startsWith("com.melnevik.") || f.getClassName().startsWith("com.cyriria.");
            }
            if (app && t.getKey().getState() == Thread.State.RUNNABLE && t.getKey() != Thread.currentThread()) {
                return true;
            }
        }
        return false;
    }

    private Bitmap display;

    /** The phone's display draws a frame, which moves the screen's scrolling on. */
    private void frame() {
        View root = top() == null ? null : top().getWindow().getDecorView();
        if (root != null && root.getWidth() > 0) {
            if (display == null || display.getWidth() != root.getWidth() || display.getHeight() != root.getHeight()) {
                display = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            guard(() -> root.draw(new Canvas(display)));
        }
    }

    private boolean guardedPhoneWork() {
        final boolean[] changed = new boolean[1];
        guard(() -> changed[0] = phoneWork());
        return changed[0];
    }

    /** Runs app code, catching the app's end as the phone would see its process end. */
    private void guard(Runnable r) {
        try {
            r.run();
        } catch (AppEnded e) {
            if (!appEnded) {
                print("[phone] the app ended");
            }
            appEnded = true;
            stack.clear();
        }
    }

    /** The phone's answers to what the app asked of it; true when anything changed. */
    private boolean phoneWork() {
        boolean changed = false;
        // every toast shown since the last look, not only the newest
        for (List<Toast> shown = shadowOf(app).getShownToasts(); toastsSeen < shown.size(); toastsSeen++) {
            toasts.add(ReflectionHelpers.<String>getField(Shadow.extract(shown.get(toastsSeen)), "text"));
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            startService(i);
            changed = true;
        }
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            changed = true;
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
                int requestCode = -1;
                for (Screen s : new ArrayList<Screen>(stack)) {
                    ShadowActivity.IntentForResult r = shadowOf(s.controller.get()).getNextStartedActivityForResult();
                    if (r != null && r.intent.filterEquals(i)) {
                        requestCode = r.requestCode;
                    }
                }
                open(i, requestCode);
            } else if (i.getAction() != null && i.getAction().equals(PackageManager.ACTION_REQUEST_PERMISSIONS)) {
                grant(i);
            } else {
                if (Intent.ACTION_PICK.equals(i.getAction())) {
                    pendingPick = i;
                }
                otherApps.add(i);
                print("[phone] intent to another app: " + i);
            }
        }
        for (int k = stack.size() - 1; k >= 0; k--) {
            Screen s = stack.get(k);
            Activity a = s.controller.get();
            if (!a.isFinishing()) {
                continue;
            }
            changed = true;
            boolean wasTop = k == stack.size() - 1;
            stack.remove(k);
            if (wasTop) {
                s.controller.pause();
            }
            if (s.requestCode >= 0 && k > 0) {
                shadowOf(stack.get(k - 1).controller.get()).receiveResult(s.intent,
                        shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                Activity under = top();
                if (!under.isFinishing()) {
                    stack.get(stack.size() - 1).controller.restart().start().resume();
                }
            }
            s.controller.stop().destroy();
        }
        return wifiWork() || changed;
    }

    /** The phone's permission prompt: the user grants what the app asks for. */
    private void grant(Intent request) {
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(app).grantPermissions(asked);
        for (String p : asked) {
            // On a real phone SYSTEM_ALERT_WINDOW is granted in a settings screen, not by the
            // runtime prompt; here asking for it also turns overlays on.
            if (p.equals(android.Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                ShadowSettings.setCanDrawOverlays(true);
            }
        }
        print("[phone] granted " + String.join(", ", asked));
        // The user never refuses: a zeroed int array means PERMISSION_GRANTED for every name,
        // where on a real phone any of them may be denied.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.length]);
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, answer);
    }

    private void startService(Intent i) {
        try {
            Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
            // A second start of a running service class is dropped, while Android calls
            // onStartCommand again on each start, so later start Intents never reach the service.
            if (!services.containsKey(cls)) {
                services.put(cls, Robolectric.buildService(cls, i).create().startCommand(0, 1).get());
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- Wi-Fi ----

    private boolean wifiWork() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        Pair<Integer, Boolean> asked = shadowOf(wifi).getLastEnabledNetwork();
        if (asked == null || asked.equals(wifiRequest)) {
            return false;
        }
        wifiRequest = asked;
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if (c.networkId == asked.first) {
                // Any configured network the app enables is joined after half a second, with no
                // check of password or range, where a real join can fail; the same last request is
                // acted on once.
                SystemClock.sleep(500);
                connectWifi(c.SSID.replace("\"", ""), c.networkId);
                print("[phone] Wi-Fi connected to " + c.SSID);
                return true;
            }
        }
        return false;
    }

    /**
     * Switching networks here sends no connectivity broadcast, only network() does, where a real
     * phone tells its apps of each change.
     */
    private void connectWifi(String ssid, int networkId) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        // The Wi-Fi address is the loopback address, not one on the joined network.
        shadowOf(info).setInetAddress(java.net.InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        shadowOf(cm).setActiveNetworkInfo(ni);
    }

    /** The user joins a network in the phone's own Wi-Fi settings (an open one new to the phone is added). */
    private void joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration network = new WifiConfiguration();
        network.SSID = "\"" + ssid + "\"";
        network.networkId = -1;
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if (c.SSID.equals(network.SSID)) {
                network = c;
            }
        }
        connectWifi(ssid, network.networkId >= 0 ? network.networkId : wifi.addNetwork(network));
        print("[phone] Wi-Fi connected to " + network.SSID);
    }

    /** The phone loses its network, or is on its Wi-Fi again, and tells its apps. */
    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (on) {
            WifiInfo current = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            connectWifi(current.getSSID().replace("\"", ""), current.getNetworkId());
        } else {
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    // ---- the user's steps ----

    public void step(String line) {
        final String[] w = line.trim().split("\\s+", 3);
        guard(() -> doStep(w, line.trim()));
        settle();
    }

    private void doStep(String[] w, String line) {
        switch (w[0]) {
            case "tap": {
                // as a finger's tap: a view that is not clickable, or disabled, takes none
                View v = w.length > 2 ? views(w[1]).get(Integer.parseInt(w[2])) : view(w[1]);
                // performClick runs the click listener without touch events, so touch listeners
                // see a finger only through a hold step.
                if (v.isClickable() && v.isEnabled()) {
                    v.performClick();
                } else {
                    print("[phone] " + w[1] + " takes no tap");
                }
                break;
            }
            case "longtap":
                view(w[1]).performLongClick();
                break;
            case "hold": {
                View v = view(w[1]);
                touch(v, MotionEvent.ACTION_DOWN);
                waitFor(Long.parseLong(w[2]));
                touch(v, MotionEvent.ACTION_UP);
                break;
            }
            // setText replaces the whole text at once, where a keyboard changes it a key at a
            // time, so text watchers see one change.
            case "type":
                ((EditText) view(w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "item":
                item(w[1], Integer.parseInt(w[2]), false);
                break;
            case "longitem":
                item(w[1], Integer.parseInt(w[2]), true);
                break;
            case "choose":
                shadowOf((AlertDialog) topDialog()).clickOnItem(Integer.parseInt(w[1]));
                break;
            case "back":
                back();
                break;
            case "wait":
                waitFor(Long.parseLong(w[1]));
                break;
            case "screen":
                printScreen();
                break;
            case "shot":
                shot(w[1]);
                break;
            case "start": {
                Intent i = new Intent();
                i.setClassName(app, w[1]);
                extras(i, line.split("\\s+"), 2);
                appEnded = false;
                open(i, -1);
                break;
            }
            case "push":
                push(line.split("\\s+"));
                break;
            case "scan":
                scan(line.substring(line.indexOf(' ') + 1));
                break;
            case "panel":
                if (w[2].startsWith("alarm")) {
                    String[] a = w[2].split("\\s+");
                    RelayServer.get().alarm(w[1], Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                } else {
                    RelayServer.get().setOnline(w[1], w[2].equals("online"));
                }
                break;
            case "wifi":
                joinWifi(w[1]);
                break;
            case "network":
                network(w[1].equals("on"));
                break;
            case "contact":
                addressBook.add(w[1], w[2].split(","));
                break;
            case "pick":
                // in the contacts app the user picks the contact, answering the app's pending pick
                shadowOf(top()).receiveResult(pendingPick, Activity.RESULT_OK, new Intent().setData(addressBook.uriOf(w[1])));
                pendingPick = null;
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    private static void extras(Intent i, String[] words, int from) {
        for (int k = from; k < words.length; k++) {
            int eq = words[k].indexOf('=');
            i.putExtra(words[k].substring(0, eq), words[k].substring(eq + 1));
        }
    }

    private void push(String[] words) {
        Map<String, String> data = new HashMap<String, String>();
        for (int k = 1; k < words.length; k++) {
            int eq = words[k].indexOf('=');
            // Underscores in values become spaces, as script words can't hold spaces; the sender
            // is always push-server and the message goes straight to MyFcmMessagingService, with
            // no Firebase delivery.
            data.put(words[k].substring(0, eq), words[k].substring(eq + 1).replace('_', ' '));
        }
        Service s = services.get(MyFcmMessagingService.class);
        if (s == null) {
            s = Robolectric.buildService(MyFcmMessagingService.class).create().get();
            services.put(MyFcmMessagingService.class, s);
        }
        ((MyFcmMessagingService) s).onMessageReceived(new RemoteMessage("push-server", data));
    }

    /** The camera of the scanning screen sees a QR code holding text. */
    private void scan(String text) {
        Activity a = top();
        try {
            Field f = a.getClass().getDeclaredField("camera");
            f.setAccessible(true);
            Camera camera = (Camera) f.get(a);
            Camera.Size size = camera.getParameters().getPreviewSize();
            int w = size.width, h = size.height, side = Math.min(w, h);
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            // A real camera shows what is before it; here the frame is w*h white luminance bytes
            // then neutral chroma at 128, with the code drawn side by side in the top-left, so
            // 640x480 gives a 480-pixel code in 460800 bytes.
            byte[] frame = new byte[w * h * 3 / 2];
            java.util.Arrays.fill(frame, (byte) 255);
            java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    frame[y * w + x] = m.get(x, y) ? 0 : (byte) 255;
                }
            }
            shadowOf(camera).invokePreviewCallback(frame);
        } catch (Exception e) {
            throw new IllegalStateException("no camera is open on " + a, e);
        }
    }

    private void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Lets the app's clock and its threads run for ms. */
    public void waitFor(long ms) {
        // Time moves in 50 ms steps of real sleep and looper clock, so a wait rounds up: wait 120
        // runs three steps, 150 ms.
        for (long done = 0; done < ms; done += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            guard(() -> {
                RelayServer.get().deliver();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            });
            guardedPhoneWork();
        }
    }

    private void item(String id, int n, boolean longClick) {
        View v = view(id);
        if (!(v instanceof AdapterView)) {
            ((ViewGroup) v).getChildAt(n).performClick();
            return;
        }
        AdapterView<?> list = (AdapterView<?>) v;
        if (list instanceof ListView) {
            ((ListView) list).setSelection(n);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        View child = list.getChildAt(n - list.getFirstVisiblePosition());
        if (longClick) {
            list.getOnItemLongClickListener().onItemLongClick(list, child, n, list.getItemIdAtPosition(n));
        } else {
            list.performItemClick(child, n, list.getItemIdAtPosition(n));
        }
    }

    private void back() {
        Dialog d = topDialog();
        if (d != null) {
            // The dialog's onBackPressed is called directly, not through a back key to its window,
            // so a key listener set on the dialog is not consulted.
            d.onBackPressed();
            return;
        }
        Activity a = top();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The newest dialog showing over the current screen (or over everything, from a service). */
    public Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int k = shown.size() - 1; k >= 0; k--) {
            Dialog d = shown.get(k);
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && (!(c instanceof Activity) || c == top())) {
                return d;
            }
        }
        return null;
    }

    /** A view by its R.id name, in the top dialog if one shows, else in the current screen. */
    public View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no such id: " + idName);
        }
        Dialog d = topDialog();
        View v = d != null ? d.getWindow().getDecorView().findViewById(id) : null;
        if (v == null && top() != null) {
            v = top().getWindow().getDecorView().findViewById(id);
        }
        if (v == null) {
            throw new IllegalArgumentException(idName + " is not on the screen of " + describe(top()));
        }
        return v;
    }

    /** Every view with this id on the screen (or the top dialog), in order: the rows of a list. */
    public List<View> views(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog d = topDialog();
        List<View> found = new ArrayList<View>();
        collect(d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                collect(((ViewGroup) v).getChildAt(k), id, found);
            }
        }
    }

    // ---- what the user sees ----

    /** The toasts shown since the last call. */
    public List<String> newToasts() {
        List<String> out = new ArrayList<String>(toasts);
        toasts.clear();
        return out;
    }

    private static String describe(Activity a) {
        return a == null ? "no screen" : a.getClass().getSimpleName();
    }

    public void printScreen() {
        StringBuilder s = new StringBuilder("[screen] " + describe(top()) + "\n");
        if (top() != null) {
            viewTree(top().getWindow().getDecorView(), s);
        }
        Dialog d = topDialog();
        if (d != null) {
            s.append("[dialog]").append(d instanceof AlertDialog && shadowOf((AlertDialog) d).getTitle() != null
                    ? " " + shadowOf((AlertDialog) d).getTitle() : "").append('\n');
            if (d instanceof AlertDialog && ((AlertDialog) d).getListView() != null) {
                int k = 0;
                for (CharSequence item : shadowOf((AlertDialog) d).getItems()) {
                    s.append("  choose ").append(k++).append(": ").append(item).append('\n');
                }
            }
            viewTree(d.getWindow().getDecorView(), s);
        }
        for (String t : newToasts()) {
            s.append("[toast] ").append(t).append('\n');
        }
        for (Intent i : otherApps) {
            s.append("[other app] ").append(i).append(i.getExtras() != null ? " " + i.getExtras() : "").append('\n');
        }
        otherApps.clear();
        print(s.toString().trim());
    }

    private void viewTree(View v, StringBuilder s) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        if (v.getVisibility() != View.VISIBLE || at[0] >= v.getRootView().getWidth() || at[0] + v.getWidth() <= 0) {
            return; // hidden, or on a page scrolled off to the side
        }
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? app.getResources().getResourceEntryName(v.getId()) : null;
        String text = v instanceof TextView ? ((TextView) v).getText().toString().replace("\r\n", " ").replace('\n', ' ') : null;
        if (id != null || (text != null && !text.isEmpty())) {
            s.append("  ").append(id == null ? "-" : id).append(" (").append(v.getClass().getSimpleName()).append(')');
            if (text != null) {
                s.append(" \"").append(text).append('"');
            }
            if (v instanceof Checkable) {
                s.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
            }
            if (id != null && v.getBackground() != null && v.getBackground().getConstantState() != null) {
                String bg = backgroundName(v);
                if (bg != null) {
                    s.append(" bg=").append(bg);
                }
            }
            s.append('\n');
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView && ((AdapterView<?>) v).getCount() == 0)) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                viewTree(((ViewGroup) v).getChildAt(k), s);
            }
        }
    }

    private String backgroundName(View v) {
        int res = shadowOf(v.getBackground()).getCreatedFromResId();
        return res > 0 && (res >>> 24) == 0x7f ? app.getResources().getResourceEntryName(res) : null;
    }

    private void shot(String file) {
        View root = topDialog() != null ? topDialog().getWindow().getDecorView() : top().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File(file))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        print("[phone] saved " + file);
    }

    static void print(String s) {
        System.out.println(s);
    }
}
