/*
 * Lets the user hand a Wi-Fi network name and password to an alarm center device, either by SMS or
 * over Wi-Fi. On creation it fills in the SSID from the phone's current connection, restores a
 * saved password for that SSID, and asks for automatic or manual mode, which it records in
 * cb_setwifi_byhand. The OK button saves the entries, then either sends an SMS or classifies the
 * current network and starts doSmartConfig on a worker thread. That thread joins the "IWTAC"
 * network, sends the credentials through WifiIpc, then rejoins the router. It reports progress
 * through numbered messages to MyHandler, which updates tv_notice on the main thread and stops the
 * progress timer.
 */
package com.melnevik.cyriria;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.sms.SendSMS;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.utils.Utils;
import com.cyriria.utils.WifiAdmin;
import com.cyriria.widgets.InstructionDialog;
import com.cyriria.widgets.MyNoticeDialog;
import com.cyriria.widgets.MyProgressBar;
import com.weltaria.ipc.WifiIpc;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SetUpWifiActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String USER_INFOS = "Userinfo";// user info file
    public static final String NAME = "NAME";
    public static final String PASSWORD = "PASSWORD";
    public static final String DEVICENAME = "DEVICENAME";
    public static final String ACCOUNTOK = "ACCOUNTOK";

    /**
     * Network classes chosen in onClick: NETWORK_IWTAC when the phone reports no SSID or "IWTAC",
     * NETWORK_UNKOWN when another SSID is reported but isWifiConnected is false, and
     * NETWORK_ROUTER otherwise. The choice is passed on to doSmartConfig.
     */
    public static final int NETWORK_IWTAC = 0;
    public static final int NETWORK_UNKOWN = 1;
    public static final int NETWORK_ROUTER = 2;

    void log(String msg) {
        Log.i("SetupServerActivity", msg);
    }

    public LayoutInflater mInflater;
    private Context context;

    EditText ed_wifi_ssid;
    EditText ed_wifi_pwd;
    ImageView setup_server_cancel_button;
    Button setup_server_ok_button;
    Button bt_instruction;
    WifiAdmin wifiAdminIWTAC;
    WifiAdmin wifiAdminPHONE;
    CheckBox cb_plaintext;
    CheckBox cb_sms_setwifi;
    CheckBox cb_setwifi_byhand;
    WifiManager manager;
    TextView tv_notice;
    MyProgressBar progressbar;

    LinearLayout server_setup_layout;
    MyAppContext appContext;

    /**
     * Started by showProgress to post a what=0 tick every 500 ms; MyHandler cancels it when a run
     * finishes with message 2, 3, 4 or 5.
     */
    Timer updateProgress;
    InetAddress mInetAddress;
    /**
     * Destination port for the UDP broadcast in send(); the credential exchange in
     * setSSIDToAlarmCenter uses ConstantValue.IPC_PORT instead.
     */
    private static final Integer port = 12800;
    /**
     * Incremented once at the start of each doSmartConfig run, before setSSIDToAlarmCenter turns
     * it into the seq string, so the first run sends "1" and every retry within one run sends the
     * same value.
     */
    private int AckSeq = 0;

    /**
     * Written by doSmartConfig from whether the password is empty, then passed to CreateWifiInfo
     * for the router network in connectAlarmCenter and connectRouter; it stays 0 until the first
     * run.
     */
    private int routerEncType;

    LinearLayout ll_sms_set_wifi_number;
    LinearLayout ll_sms_set_wifi_password;

    EditText ed_host_number;
    EditText ed_host_password;

    MyHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routerEncType = 0;
        ll_sms_set_wifi_number = null;
        ll_sms_set_wifi_password = null;
        appContext = null;

        /* init current widget [start] */
        mInflater = LayoutInflater.from(this);

        // Created before any background work, so showPromptStr and the worker thread always have a
        // target for their messages.
        handler = new MyHandler(this);

        appContext = (MyAppContext) getApplication();
        appContext.setCurrentActivity(this);
        context = this;
        // Cleared again in onDestroy, so the flag is true only while this screen exists.
        appContext.isSmartConfigMode = true;

        MyAppContext.getInstance().addActivity(this);

        server_setup_layout = (LinearLayout) mInflater.inflate(R.layout.server_setup_layout, null);
        setContentView(server_setup_layout);

        ed_wifi_ssid = (EditText) findViewById(R.id.wifi_ssid);
        ed_wifi_pwd = (EditText) findViewById(R.id.wifi_pwd);
        setup_server_cancel_button = (ImageView) findViewById(R.id.backtolast);
        setup_server_ok_button = (Button) findViewById(R.id.setup_server_ok_button);
        cb_plaintext = (CheckBox) findViewById(R.id.cb_plaintext);
        cb_sms_setwifi = (CheckBox) findViewById(R.id.cb_sms_setwifi);
        cb_setwifi_byhand = (CheckBox) findViewById(R.id.cb_setwifi_byhand);
        bt_instruction = (Button) findViewById(R.id.bt_instruction);
        progressbar = (MyProgressBar) findViewById(R.id.progressBar1);
        tv_notice = (TextView) findViewById(R.id.configWifiNotice);

        ed_host_number = (EditText) findViewById(R.id.ed_host_number);
        ed_host_password = (EditText) findViewById(R.id.ed_host_password);
        ll_sms_set_wifi_number = (LinearLayout) findViewById(R.id.ll_sms_set_wifi_number);
        ll_sms_set_wifi_password = (LinearLayout) findViewById(R.id.ll_sms_set_wifi_password);

        setup_server_cancel_button.setOnClickListener(this);
        setup_server_ok_button.setOnClickListener(this);
        bt_instruction.setOnClickListener(this);
        cb_plaintext.setOnCheckedChangeListener(this);
        cb_sms_setwifi.setOnCheckedChangeListener(this);
        cb_setwifi_byhand.setOnCheckedChangeListener(this);
        // Unchecking a box that is already unchecked may not reach onCheckedChanged, so the masked
        // transformation is set explicitly on the next line.
        cb_plaintext.setChecked(false);
        ed_wifi_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Two WifiAdmin instances are kept: wifiAdminIWTAC handles the device's "IWTAC" network
        // and wifiAdminPHONE handles the user's router network.
        wifiAdminIWTAC = new WifiAdmin(context);
        wifiAdminIWTAC.openWifi();
        wifiAdminPHONE = new WifiAdmin(context);
        wifiAdminPHONE.openWifi();
        manager = (WifiManager) getSystemService(WIFI_SERVICE);

        /* init current widget [end] */
        refreshLocalView();

        showModeChoice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateProgress != null) {
            updateProgress.cancel();
        }
        appContext.isSmartConfigMode = false;
        Log.i("iwtac", "SetupServerActivity onDestroy");
    }

    /**
     * The positive button means automatic mode and unchecks the manual box; the negative button
     * means manual mode and checks it. Either way showInstruction then runs, and it reads that
     * checkbox to pick which steps to show.
     */
    private void showModeChoice() {
        MyNoticeDialog noticeDialog = new MyNoticeDialog(this);
        noticeDialog.setTitle(getString(R.string.modechoice));
        noticeDialog.setCancelable(true);
        noticeDialog.setContent(getString(R.string.notice_choose_setupwifi_mode));
        noticeDialog.setButtonText(getString(R.string.setupwifi_auto), getString(R.string.setupwifi_byhand));
        noticeDialog.setOnResultGet(new MyNoticeDialog.IOnResultListener() {
            public void onOkClicked() {
                cb_setwifi_byhand.setChecked(false);
                showInstruction();
            }

            public void onCancelClicked() {
                cb_setwifi_byhand.setChecked(true);
                showInstruction();
            }
        });
        noticeDialog.show();
    }

    /**
     * Prefills the form from the current connection. Without a connection or SSID it shows a
     * message and leaves the fields empty.
     */
    private void refreshLocalView() {
        WifiManager wifimanager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifimanager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null) {
            Utils.showMessage(SetUpWifiActivity.this,
                    getString(R.string.not_connect_wifi));
            return;
        }

        Log.d("iwtac", wifiInfo.toString());
        Log.d("iwtac", wifiInfo.getSSID());

        String ssidstr = wifiInfo.getSSID();
        if (ssidstr != null) {
            // getSSID returns the name wrapped in quotes, so "\"Home\"" becomes Home before it is
            // compared or shown.
            ssidstr = ssidstr.replace("\"", "");
        }

        // The device's own network "IWTAC" and the placeholder "0x" are never offered as the
        // router name.
        if (ssidstr == null || ssidstr.equals("IWTAC") || ssidstr.equals("0x")) {
            ed_wifi_ssid.setText("");
        } else {
            ed_wifi_ssid.setText(ssidstr);

            SharedPreferences wifipass = getSharedPreferences("WIFI_PASS",
                    MODE_PRIVATE);
            // WIFI_PASS holds only one SSID/PASS pair, written in onClick, so the password is
            // restored only when the current network is the one last submitted.
            String old_ssid = wifipass.getString("SSID", "");
            String old_pass = wifipass.getString("PASS", "");
            if (old_ssid.equals(ssidstr))
            {

                ed_wifi_pwd.setText(old_pass);

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backtolast: {
                finish();
                break;
            }
            case R.id.bt_instruction: {
                showInstruction();
                break;
            }
            case R.id.setup_server_ok_button: {
                int networkType = 0;
                // Entries are saved before either path runs, so even a failed attempt prefills the
                // form next time; commit writes synchronously.
                final SharedPreferences wifipass = getSharedPreferences("WIFI_PASS", MODE_PRIVATE);
                wifipass.edit().putString("SSID", ed_wifi_ssid.getText().toString())
                        .putString("PASS", ed_wifi_pwd.getText().toString())
                        .commit();
                if (cb_sms_setwifi.isChecked()) {
                    String number = ed_host_number.getText().toString();
                    String pass = ed_host_password.getText().toString();
                    // The body is "W1", then the SSID, a comma and the password, then "#". For
                    // SSID Home and password abc123 it is W1Home,abc123#; a comma inside the SSID
                    // is not escaped.
                    String message = "W1" + ed_wifi_ssid.getText().toString() + ","
                            + ed_wifi_pwd.getText().toString() + "#";
                    SendSMS sendSMS = new SendSMS(this, "", number, pass);
                    sendSMS.send(message);
                } else {
                    WifiManager wifimanager = (WifiManager) getSystemService(WIFI_SERVICE);
                    WifiInfo wifiInfo = wifimanager.getConnectionInfo();
                    Log.d("iwtac", wifiInfo.toString());
                    Log.d("iwtac", wifiInfo.getSSID());
                    String ssidstr = wifiInfo.getSSID();

                    String oldWifiSSID = null;
                    if (ssidstr != null) {
                        oldWifiSSID = ssidstr.replace("\"", "");
                    }
                    // Example: a phone showing "\"IWTAC\"" gives NETWORK_IWTAC, while "\"Home\""
                    // gives NETWORK_ROUTER if isWifiConnected is true and NETWORK_UNKOWN if it is
                    // false.
                    if (oldWifiSSID == null || oldWifiSSID.equals("IWTAC")) {
                        networkType = NETWORK_IWTAC;
                    } else {
                        if (!wifiAdminPHONE.isWifiConnected(context)) {
                            networkType = NETWORK_UNKOWN;
                        } else {
                            networkType = NETWORK_ROUTER;
                        }
                    }
                    Log.i("iwtac", "networktype is :" + networkType + "[IWTAC,no wifi,wifi]");

                    // In manual mode, unless the phone is already on IWTAC, no configuration runs;
                    // the manual steps are shown opened at page index 3 instead. When already on
                    // IWTAC, manual mode proceeds exactly like automatic mode.
                    if (cb_setwifi_byhand.isChecked()) {
                        if (networkType != NETWORK_IWTAC) {
                            InstructionDialog instructionDialog = new InstructionDialog(this);
                            List<String> contents = new ArrayList<String>();
                            contents.add(getString(R.string.notice_setup_wifi_hand_step1));
                            contents.add(getString(R.string.notice_setup_wifi_hand_step2));
                            contents.add(getString(R.string.notice_setup_wifi_hand_step3));
                            contents.add(getString(R.string.notice_setup_wifi_hand_step4));
                            contents.add(getString(R.string.notice_setup_wifi_hand_step5));
                            contents.add(getString(R.string.notice_setup_wifi_hand_step6));
                            instructionDialog.setContent(contents);
                            instructionDialog.setCurrentPage(3);
                            instructionDialog.show();
                        } else {
                            // The OK button is disabled and the timer started before the worker
                            // thread begins; only MyHandler, on messages 2 to 5, re-enables the
                            // button.
                            setScreenLock(true);
                            showProgress();
                            doSmartConfig(networkType);
                        }
                    } else {
                        setScreenLock(true);
                        showProgress();
                        doSmartConfig(networkType);
                    }
                    Log.i("iwtac", "test thread");
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds six manual steps or five automatic steps, depending on cb_setwifi_byhand at the time
     * of the call.
     */
    private void showInstruction() {
        InstructionDialog instructionDialog = new InstructionDialog(this);
        List<String> contents = new ArrayList<String>();
        if (cb_setwifi_byhand.isChecked()) {
            instructionDialog.setTitle(getString(R.string.setupwifi_byhand));
            contents.add(getString(R.string.notice_setup_wifi_hand_step1));
            contents.add(getString(R.string.notice_setup_wifi_hand_step2));
            contents.add(getString(R.string.notice_setup_wifi_hand_step3));
            contents.add(getString(R.string.notice_setup_wifi_hand_step4));
            contents.add(getString(R.string.notice_setup_wifi_hand_step5));
            contents.add(getString(R.string.notice_setup_wifi_hand_step6));
        } else {
            instructionDialog.setTitle(getString(R.string.setupwifi_auto));
            contents.add(getString(R.string.notice_setup_wifi_auto_step1));
            contents.add(getString(R.string.notice_setup_wifi_auto_step2));
            contents.add(getString(R.string.notice_setup_wifi_auto_step3));
            contents.add(getString(R.string.notice_setup_wifi_auto_step4));
            contents.add(getString(R.string.notice_setup_wifi_auto_step5));
        }
        instructionDialog.setCancelable(true);
        instructionDialog.setContent(contents);
        instructionDialog.show();
    }

    /**
     * Only the OK button's clickability changes; the fields and checkboxes stay editable while a
     * run is in progress.
     */
    private void setScreenLock(boolean lock) {
        setup_server_ok_button.setClickable(!lock);
    }

    /**
     * Any earlier timer is cancelled first, so only one timer posts ticks at a time. Ticks start
     * at once and repeat every 500 ms as what=0, which MyHandler ignores.
     */
    private void showProgress() {
        tv_notice.setVisibility(View.VISIBLE);
        tv_notice.setText(getResources().getString(R.string.configuring));
        if (updateProgress != null) {
            updateProgress.cancel();
            updateProgress = null;
        }
        updateProgress = new Timer();
        updateProgress.schedule(new TimerTask() {

            @SuppressWarnings("deprecation")
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 0, 500);
    }

    /**
     * Safe to call from the worker thread because it only posts a what=1 message. The text travels
     * under the key "onekeystatus", which must match the key MyHandler reads.
     */
    private void showPromptStr(String str) {
        Bundle b = new Bundle();
        Message msg = new Message();
        b.putString("onekeystatus", str);
        msg.what = 1;
        msg.setData(b);
        handler.sendMessage(msg);
    }

    /**
     * Passes the entered SSID to syncRelayServer; an empty SSID does nothing.
     */
    void onSetupServerButton() {
        String ssid = ed_wifi_ssid.getText().toString();
        MyAppContext myapp = (MyAppContext) getApplication();
        if (ssid == null || ssid.equals("")) {

        } else {
            myapp.syncRelayServer(ssid);
        }
    }

    /**
     * Broadcasts the bytes of s as one UDP packet to port, using the platform default charset from
     * getBytes. Null is replaced by a fixed greeting. The socket is opened and closed per call,
     * and the network I/O runs on the caller's thread.
     */
    public static void send(String s) {
        if (s == null) {
            s = "Hello IdeasAndroid!";
        }
        DatagramSocket ds = null;
        try {
            ds = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        InetAddress local = null;

        try {
            local = InetAddress.getByName("255.255.255.255");
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        byte[] message = s.getBytes();
        int msg_length = message.length;

        DatagramPacket p = new DatagramPacket(message, msg_length, local, port);
        try {
            ds.send(p);
            Log.d("iwtac", "after send broadcast packet");
        } catch (IOException e) {
            e.printStackTrace();
        }
        ds.close();

    }

    // 连接无线网(返回0成功,返回-1失败)
    private int connectAlarmCenter() {
        String name = ed_wifi_ssid.getText().toString();
        String pwd = ed_wifi_pwd.getText().toString();

        // Both networks are registered, then the router is disconnected before IWTAC is joined, so
        // the phone moves over to the device's network.
        int alarmNetId = wifiAdminIWTAC.addNetwork(wifiAdminIWTAC.CreateWifiInfo("IWTAC", "", 1));
        int routerNetId = wifiAdminPHONE.addNetwork(wifiAdminPHONE.CreateWifiInfo(name, pwd, routerEncType));
        Log.i("iwtac", "wait to connect IWTAC");
        wifiAdminPHONE.disconnectWifi(routerNetId);
        wifiAdminIWTAC.connectWifi(alarmNetId);
        // Polls once per second and re-issues connectWifi each time. The prompt gets count % 6
        // dots, cycling from zero to five. The break fires when count++ sees 21, on the 22nd pass,
        // so the wait is about 22 seconds; the final isWifiConnected check alone decides 0 or -1.
        int count = 0;
        while (!wifiAdminIWTAC.isWifiConnected(context)) {
            try {
                Thread.sleep(1000);
                String point = "";
                for (int i = 0; i < count % 6; i++) {
                    point += ".";
                }
                showPromptStr(getString(R.string.connecting_alarm_center) + point);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (count++ > 20) break;
            Log.i("iwtac", ">");
            wifiAdminIWTAC.connectWifi(alarmNetId);
        }
        if (true == wifiAdminIWTAC.isWifiConnected(context)) {
            Log.i("iwtac", "connect IWTAC sucess");
            showPromptStr(getString(R.string.connect_alarm_center_succeed));
        } else {
            Log.i("iwtac", "connect Alarm Center  failure");
            return -1;
        }
        return 0;
    }

    /**
     * Returns 0 only when TSV_C_BindWifi answers exactly "1". A null or any other answer counts as
     * a failure. The check count++ > 10 first passes at count 11, so the twelfth failed attempt
     * shows the timeout text and returns -1. No delay is added between attempts here.
     */
    private int setSSIDToAlarmCenter() {
        String name = ed_wifi_ssid.getText().toString();
        String pwd = ed_wifi_pwd.getText().toString();

        int count = 0;
        String seq = "" + AckSeq;
        String answer;
        String point;
        while (true) {
            answer = WifiIpc.TSV_C_BindWifi("10.10.10.250", ConstantValue.IPC_PORT, name, pwd, seq);
            if (null == answer || !answer.equals("1")) {
                if (count++ > 10) {
                    showPromptStr(getString(R.string.send_password_timeout));
                    return -1;
                }
                Log.i("iwtac", ">");
                point = "";
                for (int i = 0; i < count % 6; i++) {
                    point += ".";
                }
                showPromptStr(getString(R.string.sending_password) + point);
            } else {
                Log.i("iwtac", "send ssid and pw to  IWTAC sucess");
                showPromptStr(getString(R.string.set_password_ok));
                return 0;
            }
        }
    }

    /**
     * Mirrors connectAlarmCenter: IWTAC is dropped and the router is joined, polling with the same
     * 22-pass limit. On timeout it posts what=3 and returns early.
     */
    private void connectRouter(int type) {
        String name = ed_wifi_ssid.getText().toString();
        String pwd = ed_wifi_pwd.getText().toString();

        int alarmNetId = wifiAdminIWTAC.addNetwork(wifiAdminIWTAC.CreateWifiInfo("IWTAC", "", 1));
        int routerNetId = wifiAdminPHONE.addNetwork(wifiAdminPHONE.CreateWifiInfo(name, pwd, routerEncType));
        wifiAdminIWTAC.disconnectWifi(alarmNetId);
        wifiAdminPHONE.connectWifi(routerNetId);
        int count = 0;
        while (!wifiAdminPHONE.isWifiConnected(context)) {
            try {
                Thread.sleep(1000);
                String point = "";
                for (int i = 0; i < count % 6; i++) {
                    point += ".";
                }
                showPromptStr(getString(R.string.connect_to_router) + point);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (count++ > 20) {
                Message ms = new Message();
                ms.what = 3;
                handler.sendMessage(ms);
                return;
            }
            Log.i("iwtac", ">");
            wifiAdminPHONE.connectWifi(routerNetId);

        }
        if (true == wifiAdminPHONE.isWifiConnected(context)) {
            showPromptStr(getString(R.string.connect_router_succeed));
        } else {
            showPromptStr(getString(R.string.connect_router_timeout));
        }
        // type 0 is used only on the path where joining IWTAC failed, so it ends with message 3
        // and the timeout text. Runs that did reach the device end with message 5, which keeps the
        // last prompt on screen.
        if (type == 0) {
            Message ms = new Message();
            ms.what = 3;
            handler.sendMessage(ms);
        } else {
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Holds the activity through a WeakReference so that queued messages do not keep a finished
     * screen alive. Codes 2 to 5 all end a run by cancelling updateProgress and re-enabling the OK
     * button. They differ only in what tv_notice shows: a given string, the timeout string, the
     * success string, or the text already there.
     */
    static class MyHandler extends Handler {

        WeakReference<SetUpWifiActivity> mActivity;

        MyHandler(SetUpWifiActivity activity) {
            mActivity = new WeakReference<SetUpWifiActivity>(activity);
        }

        public void handleMessage(Message msg) {
            final SetUpWifiActivity theActivity = mActivity.get();

            String statusText;
            switch (msg.what) {
                case 4://set password OK
                    theActivity.tv_notice.setText(R.string.set_password_ok);//succeed
                    theActivity.updateProgress.cancel();
                    theActivity.setScreenLock(false);
                    break;
                case 3://timeout
                    theActivity.tv_notice.setText(R.string.smart_config_error_timeout);//failed
                    theActivity.updateProgress.cancel();
                    theActivity.setScreenLock(false);
                    break;
                case 1://show status text
                    Bundle b = msg.getData();

                    statusText = b.getString("onekeystatus");
                    theActivity.tv_notice.setText(statusText);
                    break;
                case 2://show status text and stop the progress
                    b = msg.getData();
                    statusText = b.getString("onekeystatus");
                    theActivity.tv_notice.setText(statusText);
                    theActivity.updateProgress.cancel();
                    theActivity.setScreenLock(false);
                    break;
                case 5://stop the progress, keeping the status text
                    theActivity.updateProgress.cancel();
                    theActivity.setScreenLock(false);
                    break;
                case 0:
                default:
                    break;
            }
        }
    }

    /**
     * The SMS number and password rows appear only while SMS mode is checked; onClick reads them
     * only in that mode.
     */
    private void setSmsConfig(boolean visible) {
        ll_sms_set_wifi_number.setVisibility(visible ? View.VISIBLE : View.GONE);
        ll_sms_set_wifi_password.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the form on the worker thread, then runs three blocking steps in order: join IWTAC,
     * send the credentials, rejoin the router. Example: from a router with password abc123,
     * routerEncType becomes 3 and AckSeq 1, both networks are added, and the run ends through
     * connectRouter with message 5. Started while already on IWTAC, both IDs stay -1, so after the
     * credentials are sent it posts 4 and the phone stays on IWTAC.
     */
    private void doSmartConfig(final int networkType) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                int AlarmNetID = -1;
                int RouterNetID = -1;

                String name = ed_wifi_ssid.getText().toString();
                String pwd = ed_wifi_pwd.getText().toString();

                // encryption type for the router network: 1 without password, 3 with one
                if (pwd.equals("")) {
                    routerEncType = 1;
                } else {
                    routerEncType = 3;
                }
                AckSeq += 1;

                // not on the alarm center's network yet: join it first
                if (networkType != NETWORK_IWTAC) {
                    AlarmNetID = wifiAdminIWTAC.addNetwork(wifiAdminIWTAC.CreateWifiInfo("IWTAC", "", 1));
                    RouterNetID = wifiAdminPHONE.addNetwork(wifiAdminPHONE.CreateWifiInfo(name, pwd, routerEncType));
                    // If IWTAC cannot be joined, the phone is sent back to the router with type
                    // NETWORK_IWTAC, so that run ends with the timeout message.
                    if (connectAlarmCenter() != 0) {
                        connectRouter(NETWORK_IWTAC);
                        return;
                    }
                }
                // setSSIDToAlarmCenter has already shown its timeout text, so message 5 stops the
                // progress without replacing it; the phone remains on the device's network.
                if (setSSIDToAlarmCenter() != 0) {
                    handler.sendEmptyMessage(5);
                    return;
                }
                if (AlarmNetID != -1 && RouterNetID != -1) {
                    connectRouter(networkType);
                } else {
                    handler.sendEmptyMessage(4);
                }
            }
        }).start();
    }

    /**
     * cb_setwifi_byhand is registered here but has no case, so its state matters only when onClick
     * and showInstruction read it. HideReturnsTransformationMethod shows the password as typed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_plaintext: {
                if (isChecked) {
                    ed_wifi_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ed_wifi_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            }
            case R.id.cb_sms_setwifi: {
                setSmsConfig(isChecked);
                break;
            }
            default:
                break;
        }
    }
}
