/*
 * Runs as a long-lived background service that connects the native clientJNI client to the app. It
 * registers for login, device-list, alarm and text-answer callbacks, logs in again automatically
 * when the network returns, and turns device alarms and notices into history records,
 * notifications, sound, vibration and an overlay dialog. Native callbacks arrive on other threads,
 * so they are posted as Message codes to MyHandler, which does the main-thread work. A probe
 * thread keeps broadcasting over UDP; when the current device answers, MyAppContext.lanIpaddr is
 * set and host-status queries go straight to the device over Wi-Fi instead of through the server.
 */
package com.melnevik.cyriria;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.melnevik.config.ConstantValue;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.broadcast.TsvBroadcastReceiver;
import com.cyriria.data.DeviceNode;
import com.cyriria.data.HistoryRecord;
import com.cyriria.sql.SqlOp;
import com.cyriria.widgets.MyNoticeDialog;
import com.cyriria.xmlparser.XmlParserBySax;
import com.cyriria.xmlparser.XmlParserHostStatus;
import com.weltaria.ipc.WifiIpc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import weltaRia.pkg.clientJNI;

/**
 * The service itself is the listener for the native callbacks and for the connectivity receiver.
 * It is reached as a singleton through getInstance, so most shared state lives in its fields and
 * in static fields of MyAppContext.
 */
public class Alarmservice extends Service implements clientJNI.ILoginStateListener,
        clientJNI.IDeviceListListener, clientJNI.IAlarmListener,
        clientJNI.IGetMessageNotifyListener,
        clientJNI.IDispatchTextAnswerListener, TsvBroadcastReceiver.IonNetworkChangeListener {
    /**
     * Only setNetConnected writes this flag, and it is driven by the connectivity receiver. The
     * autoLogin and onLoginSate threads read it and wait or skip while it is false.
     */
    private boolean isNetConnected = false;

    /**
     * Set in onCreate and again in onBind. getInstance returns null until the service has been
     * created.
     */
    private static Alarmservice mInstance;
    MyAppContext appContext;
    /**
     * Created in onCreate on the main thread, so messages posted from native and worker threads
     * are handled there.
     */
    MyHandler handler = null;
    /**
     * Holds the alarm sound player. voicePrompt releases any previous player before it creates a
     * new one, so only one alarm sound plays at a time.
     */
    private MediaPlayer mMediaPlayer;

    private MyBinder mBinder = new MyBinder();
    private TsvBroadcastReceiver mReceiver = new TsvBroadcastReceiver();


    //UDP
    WifiManager manager;
    HashMap<String, String> mHashMap;
    /**
     * Destination port of every probe packet that send broadcasts.
     */
    private final static Integer port = 12900;
    /**
     * Created in onCreate and acquired only around the wait for a probe reply. Every path after a
     * successful acquire releases it before the next pass.
     */
    private static WifiManager.MulticastLock lock;
    InetAddress mInetAddress;

    /**
     * Increases with every posted notification. Each notification therefore gets its own id and
     * its own PendingIntent request code, and a later one does not replace an earlier one.
     */
    static int mNotifyId = 1;
    /**
     * These are Message.what codes dispatched by MyHandler.handleMessage, so they only need to be
     * distinct from each other.
     */
    static final int ON_DEVLIST_GETED = 0;

    static final int ON_RELOGIN = 2;
    static final int LOGIN_FAIL = 3;
    static final int GET_HOST_STATUS = 4;
    static final int NONEEDUPGRADE = 7;
    static final int NEEDUPGRADE = 8;
    static final int ALARM_RECV = 9;

    /**
     * Holds the last list parsed from the native device-list XML. It is written on the callback
     * thread and read by MyHandler when ON_DEVLIST_GETED arrives.
     */
    List<DeviceNode> devList = null;
    /**
     * When non-zero, this value is appended as a third comma-separated field of every probe
     * message.
     */
    public int TsvPort = 0;
    /**
     * Listeners told how a host-status pull ended. Every access synchronizes on the list itself.
     */
    List<IPullMessageFromDeviceDone> pullMessageDoneListeners = new ArrayList<IPullMessageFromDeviceDone>();
    /**
     * Keeps onLoginSate from starting a second re-login pass while one is still running.
     */
    boolean isLogining = false;

    public static final String CHANNEL_ID_STRING = "TSV001";


    int latest_version = 0;
    String upgradeFileUrl = null;
    String upgradeFileName = null;

    /**
     * Counts the autoLogin threads that got past the entry guard. It changes only under the
     * Alarmservice.class lock, so at most one thread runs the login loop.
     */
    static int loginThreadCnt = 0;
    /**
     * This is the loop condition of autoLogin. Nothing in this class sets it back to true after
     * stopLogin, so later autoLogin threads exit without trying to log in.
     */
    private static boolean bNeedLogin = true;

    /**
     * One dialog shared by toastAlarm and toastAlarmPush. Each new alarm overwrites the title,
     * content and button listener of the same instance.
     */
    private static MyNoticeDialog notice = null;

    public static Alarmservice getInstance() {
        return mInstance;
    }

    private void log(String s) {
        Log.i("alarmservice", s);
    }

    /**
     * Shared by the probe thread, which receives on it, and by send. The 500 ms read timeout
     * limits how long each probe pass waits for a reply.
     */
    DatagramSocket datagramSocket = null;

    @Override
    public void onCreate() {
        // This must come first, because the notification manager below is fetched through
        // getInstance. The handler must also exist before the listeners are registered, since the
        // callbacks post to it.
        mInstance = this;
        appContext = (MyAppContext) getApplication();
        handler = new MyHandler(this);
        clientJNI.addAlarmListener(this);
        clientJNI.addDeviceListListener(this);
        clientJNI.addLoginListener(this);
        clientJNI.addDispatchTextAnswerListener(this);


        //UDP
        manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        lock = manager.createMulticastLock("UDPwifi");
        // A failure here is ignored. send creates the socket again while datagramSocket is still
        // null.
        try {
            datagramSocket = new DatagramSocket();
            datagramSocket.setReuseAddress(true);
            datagramSocket.setSoTimeout(500);
            datagramSocket.setBroadcast(true);
        } catch (SocketException e) {
        }

        // The probe thread sleeps 2 s before its first pass, so it does not touch the receiver or
        // the channel set up below during startup.
        probeDevice();

        super.onCreate();

        // The receiver calls onNetWorkChange on connectivity changes. That is the only way
        // isNetConnected changes, so autoLogin waits until the first broadcast reports a
        // connection.
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);
        mReceiver.setNetListener(this);

        NotificationManager cManager = (NotificationManager) Alarmservice.getInstance().getSystemService(NOTIFICATION_SERVICE);
        // On Android O and later, this creates the high-importance channel that sendNotify also
        // uses. It then promotes the service to the foreground with an empty notification under
        // fixed id 123. Earlier versions skip both steps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_STRING, "Thingsview", NotificationManager.IMPORTANCE_HIGH);
            cManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING);
            Notification notification = builder.build();
            startForeground(123, notification);
        }
    }

    @Override
    public void onDestroy() {
        Log.i("iwtrace", "TsvMapService onDestroy enter ");
        log("onDestroy service");

        clientJNI.removeAlarmListener(this);
        clientJNI.removeDeviceListListener(this);
        clientJNI.removeLoginListener(this);
        clientJNI.removeDispatchTextAnswerListener(this);

        unregisterReceiver(mReceiver);
        mReceiver.setNetListener(null);

        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    /**
     * Lets a bound client reach this service directly through getService. start only writes a log
     * line.
     */
    class MyBinder extends Binder {
        public void start() {
            log("startDownload() executed");
        }

        public Alarmservice getService() {
            return Alarmservice.this;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        log("onBind service");
        mInstance = this;
        return mBinder;
    }

    @Override
    public void onDeviceListGeted(String s) {
        log("onDeviceListGeted : " + s);
        XmlParserBySax parser = new XmlParserBySax();
        devList = parser.parseDeviceList(s);

        for (DeviceNode d : devList) {
            log(d.toString());
        }

        handler.sendEmptyMessage(ON_DEVLIST_GETED);
    }

    // Periodically broadcasts a probe on the LAN to find the current device's local address
    private void probeDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String strText;
                // A 128-byte receive buffer, so DatagramPacket truncates longer replies to 128
                // bytes. The packet object is reused on every pass.
                byte[] recBuf = new byte[128];
                DatagramPacket recPacket = new DatagramPacket(recBuf,
                        recBuf.length);
                while (true) {
                    try {
                        // An interrupt is only logged, so interrupting this thread does not stop
                        // the loop.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    DeviceNode node = appContext.getCurrentNode();
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // The screen-on and foreground checks keep probing from running while the user
                    // cannot see the app. Each skip simply waits for the next 2 s cycle.
                    if (node == null || node.getGUID() == null || appContext.currentActivity == null || pm == null
                            || (true == isBackground(appContext.currentActivity)) || pm.isScreenOn() == false) {
                        continue;
                    }

                    if (false == MyAppContext.isWiFiActive(appContext.currentActivity)) {
                        Log.i("iwtac", "wifi is turn off ,no need to probe device");
                        continue;
                    }

                    // With GUID "ABC" and TsvPort 5000, the message is
                    // "IWTAC_PROBE_DEVICE,ABC,5000". With TsvPort 0 it is
                    // "IWTAC_PROBE_DEVICE,ABC".
                    String message = "IWTAC_PROBE_DEVICE," + node.getGUID();

                    if (TsvPort != 0) {
                        message += "," + TsvPort;
                    }

                    send(message);
                    try {
                        // If acquiring throws, the pass is skipped without a receive and without a
                        // release.
                        lock.acquire();
                    } catch (Exception e) {
                        continue;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    try {
                        // A timeout or any other I/O error clears lanIpaddr, which makes
                        // getHostStatus fall back to the server path. The lock is released before
                        // continuing.
                        datagramSocket.receive(recPacket);
                    } catch (IOException e) {
                        Log.i("iwtac", "receive timeout,continue");
                        MyAppContext.lanIpaddr = null;
                        lock.release();
                        continue;
                    }

                    // The reply is decoded with the platform default charset over exactly the
                    // received length, then trimmed, so a trailing newline or padding spaces still
                    // match.
                    strText = new String(recPacket.getData(), 0, recPacket.getLength());
                    if (strText != null)
                        strText = strText.trim();

                    String strSrcAdd = null;
                    if (recPacket != null && recPacket.getAddress() != null
                            && recPacket.getAddress().getHostAddress() != null)
                        strSrcAdd = recPacket.getAddress().getHostAddress()
                                .toString();
                    else {
                        strSrcAdd = null;
                    }

                    // A reply that is just the bare ack marks the device as the "1.0" protocol.
                    // While needStopProbe is set, one such reply is dropped and the flag is
                    // cleared, so lanIpaddr keeps its previous value for that pass.
                    if (strText != null && strText.equals("IWTAC_PROBE_DEVICE_ACK")) {
                        //It's old devices which is V1.0
                        WifiIpc.VERSION = "1.0";

                        if (MyAppContext.needStopProbe == true) {
                            //reset needStopProbe and ignore this message
                            MyAppContext.needStopProbe = false;
                        } else
                            MyAppContext.lanIpaddr = strSrcAdd;
                    } else if (strText != null) {
                        String tmpText[];
                        tmpText = strText.split(",");
                        // Only a four-field reply whose first field is the ack is accepted. The
                        // sender address becomes lanIpaddr and the field at index 3 becomes
                        // WifiIpc.VERSION. Any other shape leaves lanIpaddr unchanged.
                        if (tmpText.length == 4) {
                            if (tmpText[0].equals("IWTAC_PROBE_DEVICE_ACK")) {
                                MyAppContext.lanIpaddr = strSrcAdd;
                                WifiIpc.VERSION = tmpText[3];
                            }
                        }
                    } else {
                        MyAppContext.lanIpaddr = null;
                    }
                    // The lock is released after every reply that was received, whatever its
                    // content.
                    lock.release();
                }
            }
        }).start();
    }

    /**
     * Broadcasts one datagram to Constant.PROBE_ADDR on port. A null text is replaced with a fixed
     * greeting, and the socket is created again if onCreate could not create it.
     */
    public void send(String strSend) {
        if (strSend == null)
            strSend = "Hello IdeasAndroid!";
        if (datagramSocket == null) {
            try {
                datagramSocket = new DatagramSocket();
                datagramSocket.setReuseAddress(true);
                datagramSocket.setSoTimeout(500);
                datagramSocket.setBroadcast(true);
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        InetAddress mInetAddress = null;
        try {
            mInetAddress = InetAddress.getByName(Constant.PROBE_ADDR);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        int len = strSend.length();
        byte[] bytes = strSend.getBytes();
        DatagramPacket sndPacket = new DatagramPacket(bytes, len, mInetAddress, port);
        try {
            // A send error is only logged. The probe loop then waits for a reply that times out,
            // which clears lanIpaddr.
            datagramSocket.send(sndPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onLoginSate(long loginId, boolean isOnline) {
        log("onLoginState, isOnline=" + isOnline);

        MyAppContext.getInstance().setLogin(isOnline);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Going online needs no further work. isLogining skips the pass when another
                // re-login pass is already running.
                if (isLogining || isOnline)
                    return;

                isLogining = true;
                if (1 == clientJNI.TSV_C_LoginIsValid(MyAppContext.getInstance().hLoginId)) {
                    clientJNI.TSV_C_LogOut(MyAppContext.getInstance().hLoginId);
                    MyAppContext.getInstance().hLoginId = 0;
                }

                try {
                    if (MyAppContext.getInstance().isExit == false)
                        if (isNetConnected == true) {
                            autoLogin(0);
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isLogining = false;
            }
        }).start();
    }

    /**
     * Returns true only when this app's process is listed with IMPORTANCE_BACKGROUND. Any other
     * importance, or no matching process, gives false.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
        return false;
    }


    /**
     * Posts an auto-cancelling notification titled R.string.notice on CHANNEL_ID_STRING, with an
     * empty Intent as its content action, then plays the default notification sound through ring.
     */
    public void sendNotify(int icon, CharSequence tickerText, CharSequence contentText, String devname) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        CharSequence contentTitle = getString(R.string.notice);

        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID_STRING);
        }
        Intent notificationIntent = new Intent();
        // FLAG_UPDATE_CURRENT together with the per-notification request code gives each
        // notification its own PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, mNotifyId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setSmallIcon(icon);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        try {
            // The post-increment means the first notification uses id 1 and the next uses 2. ring
            // runs only after the notify call succeeds, and its errors are caught here after the
            // notification is already shown.
            notificationManager.notify(mNotifyId++, notification);
            ring();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns silently when both the upgrade URL and the file name are set. If either is missing,
     * it only writes a log line.
     */
    public void sendUpgradeNotify(int icon, CharSequence tickerText, CharSequence contentText) {
        if (null != upgradeFileUrl && null != upgradeFileName) {
            return;
        }
        log("null == upgradeFileUrl || null == upgradeFileName");
    }

    /**
     * Plays the default notification sound once on the notification stream. It returns null when
     * no default sound exists. When the notification volume is 0, the player is released without
     * playing. The player releases itself when playback completes.
     */
    private MediaPlayer ring() throws Exception, IOException {
        Uri alert = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (alert == null) {
            return null;
        }

        MediaPlayer mPlayer = null;
        mPlayer = new MediaPlayer();
        mPlayer.setDataSource(this, alert);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        final AudioManager audioManager = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
            mPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mPlayer.setLooping(false);
            mPlayer.prepare();
            mPlayer.start();
        } else {
            mPlayer.release();
        }

        return mPlayer;
    }

    @Override
    public void onAlarmListener(String deviceId, int alarmType, int zoneId) {
        Message msg = new Message();
        msg.what = ALARM_RECV;
        msg.arg1 = alarmType;
        msg.arg2 = zoneId;
        msg.obj = deviceId;
        handler.sendMessage(msg);
    }

    /**
     * Stores the text as an unread history row stamped with seconds since the epoch. The row goes
     * under the account GUID that MyAppContext maps devName to.
     */
    public void recordEvents(String s, String devName) {
        String accountName = MyAppContext.getInstance().getGUIDFromDevName(devName);
        SqlOp op = new SqlOp();

        HistoryRecord record = new HistoryRecord();
        record.isRead = false;
        record.timeSince1970 = (int) (System.currentTimeMillis() / 1000);
        record.record = s;
        op.insertHistoryRecord(this, accountName, record);

    }

    /**
     * Maps button codes 100 to 103 to their labels. Any other code yields an empty string, so
     * appending the result adds nothing.
     */
    public static String getButtonId(int buttonCode) {
        String id = "";
        switch (buttonCode) {
            case 100:
                id = "MP01";
                break;
            case 101:
                id = "MP03";
                break;
            case 102:
                id = "MP02";
                break;
            case 103:
                id = "sos";
                break;
        }

        return id;
    }

    /**
     * Builds a text that starts with the device name and a line break and appends a phrase for the
     * type. It may report a host-status change, then always records and notifies. When type is at
     * least 99 and qualifier is below 4, it returns before recording anything.
     */
    public void toastNotice(int type, int cid, int qualifier, String msg, String devname) {
        String s = devname + "\r\n";
        int hostStatus = -1;

        if (type >= 99 && qualifier < 4) {
            return;
        }
        // The hostStatus codes are: stay arm 2, away arm 1, disarm 3. The value -1 means no status
        // change.
        switch (type) {
            case ConstantValue.AlarmMessage.NOTICE_HomeArm:
                s += getString(R.string.stayarm);
                hostStatus = 2;
                break;

            case ConstantValue.AlarmMessage.NOTICE_AwayArm:
                s += getString(R.string.awayarm);
                hostStatus = 1;
                break;

            case ConstantValue.AlarmMessage.NOTICE_Disarm:
                s += getString(R.string.disarm);
                hostStatus = 3;
                break;

            case ConstantValue.AlarmMessage.NOTICE_AcPowerFail:
                s += getString(R.string.powerfail);
                break;

            case ConstantValue.AlarmMessage.NOTICE_AcPowerRecoer:
                s += getString(R.string.powerrecover);
                break;

            case ConstantValue.AlarmMessage.NOTICE_HostLowVolt:
                s += getString(R.string.lowvoltage);
                break;

            case ConstantValue.AlarmMessage.NOTICE_SensorLowVolt:
                s += getString(R.string.sensorlowvoltage);
                break;

            case ConstantValue.AlarmMessage.NOTICE_WifiAvailable:
                s += getString(R.string.wificonnect);
                break;

            case ConstantValue.AlarmMessage.NOTICE_wifiDisconnect:
                s += getString(R.string.wifidisconnect);
                break;
        }
        // For RFID the qualifier is shown counted from 100 as key 1. For example, qualifier 102
        // appends " 3 " followed by the RFID key text.
        if (qualifier >= ConstantValue.NotifyType.E_SENSOR_NOTIFY_ID_START) {
            if (cid == ConstantValue.SensorType.TYPE_RFID) {
                s += " " + (qualifier - 100 + 1) + " " + getString(R.string.processrfidkey);
            } else if (cid == ConstantValue.SensorType.TYPE_BUTTONID) {
                s += getButtonId(qualifier);
            }
        }

        // A type of exactly 99 with qualifier 4 or more passes the early return but not this
        // block. For type 103 the zone is 4, and the text gains the zone label, 4, a line break,
        // msg, a colon and the notice phrase.
        if (type > 99 && qualifier >= 4) {
            int zone = type - 99;
            switch (qualifier) {
                case ConstantValue.NotifyType.E_NOTIFY_SENSOR_LOW_POWER:
                    s += getString(R.string.zonedot) + zone + "\r\n" + msg + ":" + getString(R.string.sensorlowvolt);
                    break;
                case ConstantValue.NotifyType.E_NOTIFY_DOOR_CLOSE:
                    s += getString(R.string.zonedot) + zone + "\r\n" + msg + ":" + getString(R.string.doorclose);
                    break;
                case ConstantValue.NotifyType.E_REMOTE_ARM_PRESS:
                    s += getString(R.string.zonedot) + zone + "\r\n" + msg + ":" + getString(R.string.awayarmpress);
                    hostStatus = 1;
                    break;
                case ConstantValue.NotifyType.E_REMOTE_HOME_ARM_PRESS:
                    s += getString(R.string.zonedot) + zone + "\r\n" + msg + ":" + getString(R.string.homearmpress);
                    hostStatus = 2;
                    break;
                case ConstantValue.NotifyType.E_REMOTE_DISARM_PRESS:
                    s += getString(R.string.zonedot) + zone + "\r\n" + msg + ":" + getString(R.string.disarmpress);
                    hostStatus = 3;
                    break;
                case ConstantValue.NotifyType.E_REMOTE_SOS_PRESS:
                    s += getString(R.string.zonedot) + zone + "\r\n" + msg + ":" + getString(R.string.sospress);
                    break;
                case ConstantValue.NotifyType.E_NOTIFY_DOOR_ERROR:
                    s += getString(R.string.zonedot) + zone + "\r\n" + msg + ":" + getString(R.string.needclose);
                    break;
                case ConstantValue.NotifyType.E_NOTIFY_AWAYARM:
                case ConstantValue.NotifyType.E_NOTIFY_HOMEARM:
                case ConstantValue.NotifyType.E_NOTIFY_DISARM:
                    // For plain arm and disarm notices, the qualifier itself is used as the host
                    // status.
                    hostStatus = qualifier;
                    break;
            }
        }
        // Listeners hear of the change only when the app is not exiting and devname equals the
        // current node's name. The history record and notification below happen regardless.
        if (hostStatus != -1 && false == MyAppContext.getInstance().isExit) {
            if (MyAppContext.getInstance().getCurrentNode() != null) {
                if (MyAppContext.getInstance().getCurrentNode().getDeviceName().equals(devname)) {
                    doHostStatusChange(hostStatus);
                }
            }
        }
        recordEvents(s, devname);
        sendNotify(R.drawable.ic_notify, "Notice", s, devname);

    }

    /**
     * Builds text only for a zone alarm, meaning type at or above the start index with qualifier
     * below 4 and zone = type - 99 (type 102 gives zone 3), or for the AC SOS type, which replaces
     * the zone text. Anything else returns with no record, sound or dialog.
     */
    public void toastAlarm(int type, int cid, int qualifier, String msg, String devname) {
        String s = null;
        int zone = 0;
        if (type >= ConstantValue.AlarmMessage.ALARM_MSG_START_INDEX) {
            if (qualifier < 4) {
                zone = type - 99;
                s = devname + ":" + getString(R.string.zonedot) + zone + "\r\n" + msg + ": " + getString(R.string.alarm);
            }
        }
        if (type == ConstantValue.AlarmMessage.ALARM_AC_SOS) {
            s = devname + ":" + getString(R.string.sos) + getString(R.string.alarm);
        }
        if (s == null)
            return;

        if (notice == null) {
            notice = new MyNoticeDialog(this);
        }

        notice.setTitle("Alarm");
        notice.setContent(s);

        notice.setOnlyOkButton();
        // Both buttons stop the alarm sound that voicePrompt started.
        notice.setOnResultGet(new MyNoticeDialog.IOnResultListener() {

            @Override
            public void onOkClicked() {
                stopVoicePrompt();
            }

            @Override
            public void onCancelClicked() {
                stopVoicePrompt();
            }
        });

        // The alarm is recorded before sound and display, so history keeps it even when the
        // overlay permission is missing and the dialog is never shown.
        recordEvents(s, devname);

        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        int mode = am.getRingerMode();
        // In silent or vibrate ringer mode the device vibrates for 5 s. Otherwise the raw alarm
        // sound plays once through voicePrompt.
        if (mode == AudioManager.RINGER_MODE_SILENT || mode == AudioManager.RINGER_MODE_VIBRATE) {
            Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(5000);
        } else {
            voicePrompt(R.raw.alarm);
        }

        // A window shown from a service needs an overlay type. O and later use
        // TYPE_APPLICATION_OVERLAY, while M through N and older versions use TYPE_SYSTEM_ALERT.
        // From M onward, a missing overlay permission opens its settings screen and skips the
        // dialog for this alarm, though the sound or vibration has already started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (false == Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // NEW_TASK is required because the activity is started from a service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                }

                return;
            } else
                notice.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (false == Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                    }

                    return;
                }
            }

            notice.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        try {
            notice.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the sender, receiver, URL and file name that onGetMessage extracts from an incoming
     * message.
     */
    private class downloadThread extends Thread {
        private String durl;
        private String d_from;
        private String d_to;
        private String d_filename;

        public void setSource(String from, String to, String url, String filename) {
            durl = url;
            d_from = from;
            d_to = to;
            d_filename = filename;
        }
    }

    /**
     * Keeps only a weak reference to the service, so queued messages do not keep it reachable.
     */
    private static class MyHandler extends Handler {
        WeakReference<Alarmservice> mService;

        MyHandler(Alarmservice service) {
            mService = new WeakReference<Alarmservice>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            Alarmservice service = mService.get();
            switch (msg.what) {
                // Clears and refills the app's device list. Each GUID is subscribed under the
                // current login handle. Then the current device is chosen, groups are refreshed,
                // and the host status of the new current device is queried.
                case ON_DEVLIST_GETED:
                    service.appContext.clearDevList();
                    for (DeviceNode d : service.devList) {
                        service.appContext.addNodeToDevList(d);
                        Log.i("TSVUI", "DEV subscribe ->" + d.getGUID());
                        clientJNI.TSV_C_SubscribeAFrame(service.appContext.hLoginId,
                                d.getGUID(), true);
                    }

                    service.appContext.initCurrentDev();
                    service.appContext.refreshGroupList();
                    service.getHostStatus();

                    break;

                case ON_RELOGIN:
                    Log.i("TSVUI", "LOGOUT -> re-login");
                    break;

                case GET_HOST_STATUS:
                    // arg2 of 0 means success, with the status in arg1 and "hostnum" in the
                    // bundle. The host number is stored only when present and not "0". Success is
                    // reported only when a current node exists; a failure is always reported.
                    if (msg.arg2 == 0) {
                        DeviceNode dNode = service.appContext.getCurrentNode();
                        if (dNode != null) {
                            dNode.getAlarmCenterParam().setHostStatus(msg.arg1);
                            dNode.getAlarmCenterParam().setGetHostStatusSuc(true);
                            String ro = msg.getData().getString("hostnum");
                            if (ro != null && !ro.equals("0")) {
                                service.appContext.getCurrentNode().getAlarmCenterParam().setHostNum(ro);
                            }
                            service.notifyIPullMessageDoneListener(ConstantValue.PULL_STATUS_DONE);
                        }
                    } else {
                        service.notifyIPullMessageDoneListener(ConstantValue.PULL_STATUS_FAIL);
                    }
                    break;

                case LOGIN_FAIL:
                    MyAppContext.makeToast(service.getString(R.string.toast_login_fail));
                    break;
                case ALARM_RECV:
                    // Falls back to the raw device ID as the display name when no node matches it.
                    DeviceNode alarmNode = service.appContext.getNodeByDeviceID((String) msg.obj);
                    String devname = alarmNode != null ? alarmNode.getDeviceName() : (String) msg.obj;
                    service.toastAlarm(msg.arg1, 0, msg.arg2, "", devname);
                    service.toastNotice(msg.arg1, 0, msg.arg2, "", devname);
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }

    }

    /**
     * Spawns a thread that reads the saved credentials and admits only one login thread. It drops
     * a session that is no longer valid, waits sleepTime ms, then loops while bNeedLogin. The loop
     * waits 1 s while the network is down, the screen is off or the app is in the background, and
     * otherwise retries doLogin every 10 s until it succeeds.
     */
    private void autoLogin(int sleepTime) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                MyAppContext app = (MyAppContext) getApplication();
                SharedPreferences spLogin = getSharedPreferences(Constant.LOGIN_SET, MODE_PRIVATE);
                String username = spLogin.getString(Constant.USERNAME, "");
                String password = spLogin.getString(Constant.PASSWORD, "");

                log("begin doLogin");
                // A thread rejected here returns before incrementing, so it must not, and does
                // not, reach the decrement at the end.
                synchronized (Alarmservice.class) {
                    if (Alarmservice.loginThreadCnt >= 1) {
                        return;
                    } else {
                        ++(Alarmservice.loginThreadCnt);
                    }
                }

                log("TSV_C_LoginIsValid");
                // A result of 0 means the handle is no longer valid, so the handle is logged out
                // and reset to 0 before a fresh login.
                if (0 == clientJNI.TSV_C_LoginIsValid(app.hLoginId)) {
                    log("TSV_C_LogOut");
                    MyAppContext.getInstance().setLogin(false);
                    clientJNI.TSV_C_LogOut(app.hLoginId);
                    app.hLoginId = 0;
                }

                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                log("bNeedLogin=" + bNeedLogin);
                while (bNeedLogin) {
                    if (false == isNetConnected) {
                        log("net unavailabe");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    if (pm.isScreenOn() == false || true == isBackground(Alarmservice.getInstance())) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    log("before dologin");
                    if (0 != doLogin(username, password)) {
                        log("after doLogin, again......" + username);
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // After success, the device list is requested into devicelist.xml. Its
                        // callback, onDeviceListGeted, drives the rest of the setup through
                        // MyHandler.
                        MyAppContext.getInstance().setLogin(true);

                        clientJNI.TSV_C_Request_DeviceList(app.hLoginId, 0, Constant.DEVICELIST_FILEPATH
                                + "devicelist.xml");

                        log("after dologin");
                        break;
                    }
                }
                // Reached after every exit from the loop, either by break or because bNeedLogin
                // was cleared, so the counter always drops back.
                synchronized (Alarmservice.class) {
                    --(Alarmservice.loginThreadCnt);
                }
                log("login thread exit");
            }
        }).start();
    }

    /**
     * Calls the native login with the server address and timeout. Outputs come back through
     * one-element arrays. On 0 it stores the handle, log type and user id and saves the
     * credentials. Any non-zero native code is returned unchanged, so autoLogin retries on all
     * failures.
     */
    public int doLogin(String username, String password) {
        long[] loginClientId = new long[1];
        long[] logType = new long[1];
        MyAppContext app = (MyAppContext) getApplication();

        log("TSV_C_Login");
        int ret = clientJNI.TSV_C_Login(Constant.SERVER_ADDR, Constant.SERVER_PORT,
                username, password, loginClientId, clientJNI.LOGIN_TIMEOUT, logType);

        log("ret = " + ret);
        SharedPreferences spLogin = getSharedPreferences(Constant.LOGIN_SET, MODE_PRIVATE);
        if (0 != ret) {
            // The non-zero codes are only logged with distinct reasons. The branch logged as wrong
            // username or password still saves the values that were tried.
            if (61958 == ret) {
                log("login fail, network unreachable");
            } else if (57352 == ret) {
                log("login fail, wrong username or password");

                spLogin.edit().putString(Constant.USERNAME, username)
                        .putString(Constant.PASSWORD, password).commit();
            } else {
                log("login fail, other reason,code=" + ret);
            }
        } else {
            app.hLoginId = loginClientId[0];
            app.hLogType = (int) (logType[0]);
            app.setUserId(username);

            spLogin.edit().putString(Constant.USERNAME, username)
                    .putString(Constant.PASSWORD, password).commit();

            log("login sucess");
        }

        return ret;
    }

    /**
     * Returns -1 and notifies DEV_LIST_NULL or DEV_OFFLINE when there is no current node or its
     * online flag is "0". Otherwise it queries over the LAN when lanIpaddr is known, or through
     * the server when it is not. Either answer comes back later as a GET_HOST_STATUS message.
     */
    public int getHostStatus() {
        int result = 0;
        log("getHostStatus enter");
        if (appContext.getCurrentNode() == null) {
            log("GetHostStatus device list is null");
            notifyIPullMessageDoneListener(ConstantValue.DEV_LIST_NULL);
            return -1;
        } else if (MyAppContext.getInstance().getCurrentNode().getOnline().equals("0")) {
            log("GetHostStatus device is offline");
            notifyIPullMessageDoneListener(ConstantValue.DEV_OFFLINE);
            return -1;
        }

        String s = MyAppContext.lanIpaddr;
        log("send command");
        // IPC_DispatchText always returns 0, so on the LAN path the failure toast below never
        // shows and failures come back only through the handler.
        if (s != null) {
            result = IPC_DispatchText(s, ConstantValue.E_tsv_gethoststatus, ConstantValue.E_tsv_gethoststatus, "");
        } else {
            result = MyAppContext.
                    DispatchText(MyAppContext.getInstance().getCurrentNode().getGUID(),
                            ConstantValue.E_tsv_gethoststatus, ConstantValue.E_tsv_gethoststatus, "");
        }

        if (result != 0) {
            Toast.makeText(MyAppContext.getInstance(), getString(R.string.toast_get_status_fail), Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    @Override
    public void onGetMessage(int msgType, String fromAccount, String destAccount,
                             String url, int msgId, int timeStamp) {
        String filename = null;
        log("get message url" + url);
        try {

            new URL(url);
            int index = url.lastIndexOf("/");
            filename = url.substring(index + 1);
        } catch (MalformedURLException e) {
            log("URL exception");
            e.printStackTrace();
        }
        if (url == null || filename == null)
            return;
        log("from:" + fromAccount + "to:" + destAccount + "url:"
                + url + "filename:" + filename);
        downloadThread task = new downloadThread();
        task.setSource(fromAccount, destAccount, url, filename);
        task.start();
    }

    @Override
    public void onDispatchTextAnswer(int result, final String from, final String answerXml, final short commandId, final short commandIndex) {
        if (commandId == ConstantValue.E_tsv_gethoststatus) {
            Message msg = new Message();
            Bundle b = new Bundle();
            msg.what = GET_HOST_STATUS;
            XmlParserHostStatus parser = new XmlParserHostStatus();
            ByteArrayInputStream byteIn = new ByteArrayInputStream(answerXml.getBytes());
            try {
                int status = parser.getHostStatus(byteIn);
                b.putString("hostnum", parser.getHostNumber());
                Log.i("xml", "status:" + status);
                msg.arg1 = status;
                msg.arg2 = result;
                msg.setData(b);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("xml", "Exception:");
                msg.arg2 = 1;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Sends the XML command straight to the device at IpAddr on IPC_PORT from a worker thread, and
     * always returns 0 at once. A null or "fail" response clears lanIpaddr, so the next query goes
     * through the server.
     */
    private int IPC_DispatchText(final String IpAddr, final int PackageType, final int PackageIndex, final String PackageData) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = WifiIpc.TSV_C_SendXmlCommand(IpAddr, ConstantValue.IPC_PORT, PackageType, PackageIndex, PackageData);
                Message msg = new Message();
                Bundle b = new Bundle();
                msg.what = GET_HOST_STATUS;
                if (response == null || response.equals("fail")) {
                    Log.i("iwtac", "TSV_C_SendXmlCommand failure");
                    MyAppContext.lanIpaddr = null;
                    msg.arg2 = 1;
                } else {
                    Log.i("iwtac", "TSV_C_SendXmlCommand success");
                    msg.arg2 = 0;
                    XmlParserHostStatus parser = new XmlParserHostStatus();
                    ByteArrayInputStream byteIn = new ByteArrayInputStream(response.getBytes());
                    try {
                        int status = parser.getHostStatus(byteIn);
                        b.putString("hostnum", parser.getHostNumber());
                        msg.arg1 = status;
                        msg.setData(b);
                        Log.i("xml", "status:" + status);

                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.arg2 = 1;
                    }
                }

                handler.sendMessage(msg);
            }
        }).start();

        return 0;
    }

    /**
     * Listeners must not add or remove themselves inside onPullMessageDone. The for-each in
     * notifyIPullMessageDoneListener would then throw ConcurrentModificationException.
     */
    public void addIPullMessageDoneListener(IPullMessageFromDeviceDone listener) {
        synchronized (pullMessageDoneListeners) {
            pullMessageDoneListeners.add(listener);
        }
    }

    public void removeIPullMessageDoneListener(IPullMessageFromDeviceDone listener) {
        synchronized (pullMessageDoneListeners) {
            pullMessageDoneListeners.remove(listener);
        }
    }

    private void notifyIPullMessageDoneListener(int result) {
        Log.i("xml", "notifyIPullMessageDoneListener");
        synchronized (pullMessageDoneListeners) {
            for (IPullMessageFromDeviceDone l : pullMessageDoneListeners) {
                // Only PULL_STATUS_DONE is logged as OK. DEV_LIST_NULL, DEV_OFFLINE and
                // PULL_STATUS_FAIL all log as FAIL, but listeners receive the exact code.
                log("notify pull message done result=" + (result == ConstantValue.PULL_STATUS_DONE ? "OK" : "FAIL"));
                l.onPullMessageDone(result);
            }
        }
    }

    public static interface IPullMessageFromDeviceDone {
        public void onPullMessageDone(int result);
    }

    /**
     * A running autoLogin loop exits at its next check, and later autoLogin threads do not loop at
     * all.
     */
    public void stopLogin() {
        bNeedLogin = false;
    }

    /**
     * Releases any earlier player, creates one for the raw resource and plays it once. The player
     * releases itself on completion, and stopVoicePrompt can cut it short.
     */
    public void voicePrompt(int res) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mMediaPlayer = MediaPlayer.create(this, res);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mMediaPlayer.start();
    }

    public void stopVoicePrompt() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onNetWorkChange(boolean bNetWorkChange) {
        setNetConnected(bNetWorkChange);
    }

    public boolean isNetConnected() {
        return isNetConnected;
    }

    /**
     * Losing the network marks the app as logged out. Regaining it starts autoLogin after a 2 s
     * delay when the app is neither logged in nor exiting. isStartFromUser is only logged.
     */
    public void setNetConnected(boolean isNetConnected) {
        this.isNetConnected = isNetConnected;
        if (!isNetConnected) {
            MyAppContext.getInstance().setLogin(false);
        }

        boolean isbackgrd = MyAppContext.getInstance().isStartFromUser;
        Log.i("iwtrace", "setNetConnected, isbackground=" + isBackground(this) + " isStartFromUser=" + isbackgrd);
        if (isNetConnected == true) {
            boolean logon = MyAppContext.getInstance().isLogin();
            boolean isexit = MyAppContext.getInstance().isExit;
            if (!logon && !isexit) {
                autoLogin(2000);
            }
        }
    }

    public interface IOnHostStatusChanged {
        public void onHostStatusChanged(int status);
    }

    /**
     * Listeners for host-status changes. Every access synchronizes on the list.
     */
    List<IOnHostStatusChanged> hostStatusChangeListener = new ArrayList<IOnHostStatusChanged>();

    public void addHostStatusChangeListener(IOnHostStatusChanged listener) {
        synchronized (hostStatusChangeListener) {
            hostStatusChangeListener.add(listener);
        }
    }

    public void removeHostStatusChangeListener(IOnHostStatusChanged listener) {
        synchronized (hostStatusChangeListener) {
            hostStatusChangeListener.remove(listener);
        }
    }

    /**
     * Runs the listeners on the caller's thread while holding the lock. From toastNotice that is
     * the main thread, through MyHandler.
     */
    public void doHostStatusChange(int status) {
        synchronized (hostStatusChangeListener) {
            for (IOnHostStatusChanged l : hostStatusChangeListener) {
                l.onHostStatusChanged(status);
            }
        }
    }

    /**
     * Shows the same shared dialog, sound and overlay handling as toastAlarm for text already
     * built and titled R.string.alarm. Unlike toastAlarm, it writes no history record.
     */
    public void toastAlarmPush(String s) {
        if (notice == null) {
            notice = new MyNoticeDialog(this);
        }

        notice.setTitle(getString(R.string.alarm));
        notice.setContent(s);

        notice.setOnlyOkButton();
        notice.setOnResultGet(new MyNoticeDialog.IOnResultListener() {

            @Override
            public void onOkClicked() {
                stopVoicePrompt();
            }

            @Override
            public void onCancelClicked() {
                stopVoicePrompt();
            }
        });

        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        int mode = am.getRingerMode();
        if (mode == AudioManager.RINGER_MODE_SILENT || mode == AudioManager.RINGER_MODE_VIBRATE) {
            Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(5000);
        } else {
            voicePrompt(R.raw.alarm);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (false == Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                }

                return;
            } else
                notice.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (false == Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                    }

                    return;
                }
            }

            notice.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        try {
            notice.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toastNotifyPush(String s) {
        // Shows the pushed text as a plain notification through the three-argument sendNotify.
        sendNotify(R.drawable.ic_notify, getString(R.string.notice), s);
    }

    /**
     * Works the same as the four-argument sendNotify, including the shared mNotifyId counter and
     * the sound through ring.
     */
    public void sendNotify(int icon, CharSequence tickerText, CharSequence contentText) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        CharSequence contentTitle = getString(R.string.notice);

        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID_STRING);
        }
        Intent notificationIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(this, mNotifyId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setSmallIcon(icon);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        try {
            notificationManager.notify(mNotifyId++, notification);
            ring();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
