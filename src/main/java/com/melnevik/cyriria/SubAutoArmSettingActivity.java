/*
 * Lets the user view and save a device's automatic arm/disarm timers. On creation it registers for
 * text answers from clientJNI and requests the current timer list. The request goes over the LAN
 * through WifiIpc when MyAppContext.lanIpaddr is set, and otherwise through
 * MyAppContext.DispatchText with the current node's GUID. Answers arrive either in
 * onDispatchTextAnswer or on the IPC thread; both parse get results into the shared timer field
 * and post a message whose arg2 is the command and whose arg1 is 0 on success or 1 on failure.
 * MyHandler then refreshes the list, shows a toast and dismisses the progress dialog on the main
 * thread.
 */
package com.melnevik.cyriria;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melnevik.config.ConstantValue;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.adapters.AutoArmDisarmListViewAdapter;
import com.cyriria.widgets.MyListView;
import com.cyriria.widgets.MyProgressDialog;
import com.cyriria.xmlparser.AlarmCenterConfig;
import com.cyriria.xmlparser.XmlParserCenterConfig;
import com.weltaria.ipc.WifiIpc;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import weltaRia.pkg.clientJNI;

public class SubAutoArmSettingActivity extends Activity implements
        View.OnClickListener, clientJNI.IDispatchTextAnswerListener {
    MyAppContext appcontext = null;
    Context context = null;
    MyHandler handler = null;
    private ImageView imv_backtolast = null;
    private ImageView imv_save = null;
    private MyListView lv_timers = null;
    private AutoArmDisarmListViewAdapter adapter = null;
    /**
     * Last timer list parsed from a get answer; written on whichever thread delivered the answer
     * and read by updateView on the main thread. Stays null until a get succeeds.
     */
    private List<AlarmCenterConfig.Timeralm> timer = null;
    /**
     * Created only when a command is sent successfully; the handler dismisses the most recent one
     * when an answer arrives.
     */
    MyProgressDialog               progressdialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appcontext = MyAppContext.getInstance();
        context = this;
        setContentView(R.layout.auto_arm_disarm_layout);
        imv_backtolast = (ImageView) findViewById(R.id.backtolast);
        imv_save = (ImageView) findViewById(R.id.save);

        lv_timers = (MyListView) findViewById(R.id.lv_autoarm);
        // Pull-to-refresh and load-more are turned off; the list is filled only from device
        // answers.
        lv_timers.setRefreshEnable(false);
        lv_timers.setLoadEnable(false);

        imv_backtolast.setOnClickListener(this);
        imv_save.setOnClickListener(this);

        // Registered before the first request is sent so the answer to getAutoArm is not missed;
        // removed again in onDestroy.
        clientJNI.addDispatchTextAnswerListener(this);
        // Must exist before getAutoArm, because both its IPC thread and the answer callback post
        // to it.
        handler = new MyHandler(this);

        adapter = new AutoArmDisarmListViewAdapter(this);
        lv_timers.setAdapter(adapter);

        getAutoArm();
    }

    /**
     * Does nothing until a get has produced a list, so a failed parse leaves the adapter as it
     * was.
     */
    private void updateView() {
        if (timer != null) {
            adapter.setData(timer);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clientJNI.removeDispatchTextAnswerListener(this);
    }

    private void getAutoArm() {
        // A current node is required; without one nothing is sent and no dialog appears. A node
        // whose online value is "0" only gets a toast.
        if (appcontext.getCurrentNode() == null) {
            return;
        }
        if (appcontext.getCurrentNode().getOnline().equals("0")) {
            MyAppContext.makeToast("Device offline");
            return;
        }
        String lanIpaddr = MyAppContext.lanIpaddr;
        int ret;
        // A known LAN address takes priority over the server route.
        if (lanIpaddr != null) {
            ret = IPC_DispatchText(lanIpaddr, ConstantValue.E_tsv_getautoarm, ConstantValue.E_tsv_getautoarm, "");
        } else {
            ret = MyAppContext
                    .DispatchText(appcontext.getCurrentNode().getGUID(), ConstantValue.E_tsv_getautoarm,
                            ConstantValue.E_tsv_getautoarm, "");
        }

        // IPC_DispatchText always returns 0, so this failure toast can only come from
        // DispatchText; LAN failures are reported later through the handler.
        if (ret != 0) {
            Toast.makeText(MyAppContext.getInstance(),
                    getString(R.string.fail), Toast.LENGTH_SHORT).show();
        } else {
            // Non-cancellable dialog with an 8000 ms timeout; when a get times out it shows the
            // complete message rather than the failure message.
            progressdialog = MyProgressDialog.createProgressDialog(SubAutoArmSettingActivity.this, false,
                    8000L, new MyProgressDialog.OnTimeOutListener() {

                        @Override
                        public void onTimeOut(MyProgressDialog dialog) {
                            if (dialog != null) {
                                Toast.makeText(MyAppContext.getInstance(),
                                        getString(R.string.complete), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            progressdialog.setMessage("");
            progressdialog.show();
        }
    }

    private void saveParams() {
        if (appcontext.getCurrentNode() == null) {
            return;
        }
        if (appcontext.getCurrentNode().getOnline().equals("0")) {
            MyAppContext.makeToast(getString(R.string.offline));
            return;
        }
        // Serialises the adapter's current rows, including any edits made in the list, into the
        // XML for the set command.
        String xmlData = XmlParserCenterConfig.buildAutoArm(adapter.getData());
        int ret = 0;
        String lanIpaddr = MyAppContext.lanIpaddr;
        if (lanIpaddr != null) {
            ret = IPC_DispatchText(lanIpaddr, ConstantValue.E_tsv_setautoarm, ConstantValue.E_tsv_setautoarm, xmlData);
        } else {
            ret = MyAppContext
                    .DispatchText(appcontext.getCurrentNode().getGUID(), ConstantValue.E_tsv_setautoarm,
                            ConstantValue.E_tsv_setautoarm, xmlData);
        }

        if (ret != 0) {
            Toast.makeText(MyAppContext.getInstance(),
                    getString(R.string.fail), Toast.LENGTH_SHORT).show();
        } else {
            // Same 8000 ms dialog as for a get, but a timeout here reports failure.
            progressdialog = MyProgressDialog.createProgressDialog(SubAutoArmSettingActivity.this, false,
                    8000L, new MyProgressDialog.OnTimeOutListener() {

                        @Override
                        public void onTimeOut(MyProgressDialog dialog) {
                            if (dialog != null) {
                                Toast.makeText(MyAppContext.getInstance(),
                                        getString(R.string.fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            progressdialog.setMessage("");
            progressdialog.show();
        }
    }

    /**
     * Weak reference so queued answers don't keep a closed screen alive; messages for a destroyed
     * or collected activity are dropped. Only what 0 is handled, and it is switched on arg2 for
     * the command.
     */
    private static class MyHandler extends Handler {
        WeakReference<SubAutoArmSettingActivity> mActivity;

        MyHandler(SubAutoArmSettingActivity activity) {
            mActivity = new WeakReference<SubAutoArmSettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SubAutoArmSettingActivity activity = mActivity.get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    switch (msg.arg2) {
                        case ConstantValue.E_tsv_getautoarm:

                            // Both outcomes show the same message; only a successful parse
                            // refreshes the list.
                            if (msg.arg1 == 0) {
                                activity.updateView();
                                Toast.makeText(activity,
                                        activity.getString(R.string.complete),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity,
                                        activity.getString(R.string.complete),
                                        Toast.LENGTH_SHORT).show();
                            }
                            // progressdialog is the one created when the command was sent.
                            activity.progressdialog.dismiss();
                            break;
                        case ConstantValue.E_tsv_setautoarm:
                            if (msg.arg1 == 0) {
                                Toast.makeText(activity,
                                        activity.getString(R.string.ok),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity,
                                        activity.getString(R.string.fail),
                                        Toast.LENGTH_SHORT).show();
                            }
                            activity.progressdialog.dismiss();
                            // Re-binds the adapter to timer, the list from the last successful
                            // get.
                            activity.updateView();
                            break;
                        default:
                            break;
                    }
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backtolast:
                this.finish();
                break;
            case R.id.save:
                saveParams();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDispatchTextAnswer(int result, String guid, String answer,
                                     short cmdID, short cmdIdx) {
        // Answers for other commands are ignored. For a save the device's result code is passed
        // through as arg1.
        switch (cmdID) {
            case ConstantValue.E_tsv_setautoarm:
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = result;
                msg.arg2 = cmdID;
                handler.sendMessage(msg);
                break;
            // A get answer is parsed here, on the thread that delivered the callback, into timer.
            // arg1 becomes 0 when parsing succeeds and 1 when it throws; result is not consulted
            // for this command.
            case ConstantValue.E_tsv_getautoarm:
                Message fmsg = new Message();
                fmsg.what = 0;
                fmsg.arg2 = cmdID;
                XmlParserCenterConfig parser = new XmlParserCenterConfig();
                // getBytes uses the platform default charset to turn the answer back into bytes
                // for the parser.
                ByteArrayInputStream inStream = new ByteArrayInputStream(
                        answer.getBytes());
                try {
                    timer = parser.getAutoArm(inStream);
                    fmsg.arg1 = 0;
                    Log.i("xml", "config:" + timer.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    fmsg.arg1 = 1;
                }
                handler.sendMessage(fmsg);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a command directly to the device over the LAN on a new thread and returns 0 at once.
     * The real outcome is posted to handler in the same message shape that onDispatchTextAnswer
     * produces, so MyHandler treats both routes alike.
     */
    private int IPC_DispatchText(final String ipAddr, final int cmdID,
                                 final int cmdIdx, final String xmlData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = WifiIpc.TSV_C_SendXmlCommand(ipAddr, ConstantValue.IPC_PORT,
                        cmdID, cmdIdx, xmlData);
                Message msg = new Message();
                msg.what = 0;
                msg.arg2 = cmdID;
                // A null answer or the literal "fail" counts as failure; any other text counts as
                // success, and only a get answer is parsed further.
                if (answer != null && !answer.equals("fail")) {
                    msg.arg1 = 0;
                    if (cmdID == ConstantValue.E_tsv_getautoarm) {
                        XmlParserCenterConfig parser = new XmlParserCenterConfig();
                        ByteArrayInputStream inStream = new ByteArrayInputStream(
                                answer.getBytes());
                        try {
                            timer = parser.getAutoArm(inStream);
                            msg.arg1 = 0;
                            Log.i("xml", "config:" + timer.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg.arg1 = 1;
                        }
                    }
                } else {
                    Log.i("iwtac", "TSV_C_SendXmlCommand failure");
                    // Clearing the LAN address makes later gets and saves fall back to the server
                    // route through DispatchText.
                    MyAppContext.lanIpaddr = null;
                    msg.arg1 = 1;
                }
                handler.sendMessage(msg);
            }
        }).start();
        return 0;
    }
}
