/*
 * Holds the process-wide state of the alarm client: the native client libraries, the login handle,
 * the in-memory device list, and a current-device choice saved under "current_dev" in the
 * "DevInfo" preferences. It also keeps member lists per device group. Setup runs only in the
 * process named after the package; it sets the static instance, builds the handler and device
 * list, starts the native client, registers this object for native callbacks and starts
 * Alarmservice. Native callbacks wrap their data in Messages posted to MyHandler, which parses
 * member lists, updates the group map, notifies listeners, shows toasts, or logs out and opens
 * LoginActivity. The static helpers reach state through getInstance, so they need that setup to
 * have run first.
 */
package com.melnevik.cyriria;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Toast;

import com.melnevik.config.ConstantValue;
import com.melnevik.handler.CrashHandler;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.data.DeviceNode;
import com.cyriria.data.FamilyMemberNode;
import com.cyriria.xmlparser.XmlParserBySax;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import weltaRia.pkg.clientJNI;

//在android上下文中使用的一些场景保存
public class MyAppContext extends Application implements clientJNI.IUserListListener, clientJNI.IDeviceOnOffLineListener, clientJNI.IAnotherLoginListener {

    /**
     * Assigned only in initAppContext, so it stays null in any process whose name differs from the
     * package; getInstance, makeToast, DispatchText and isConnectedToServer all dereference it.
     */
    private static MyAppContext mInstance;

    //屏幕的宽和高
    public static int screen_width, screen_height;
    /**
     * A single Toast shared by both makeToast overloads, so a new message replaces the text of the
     * one already shown instead of queuing another.
     */
    private static Toast toast;

    /**
     * Reset to null by setCurrentNode whenever it selects a device.
     */
    public static String lanIpaddr;

    /**
     * Set to true by setCurrentNode when the id is null or matches a device; the fallback to the
     * first device leaves it unchanged.
     */
    public static boolean needStopProbe;

    /**
     * hLoginId is the handle passed to every native call; zero means not logged in, which
     * DispatchText and isConnectedToServer test, and stop sets both values back to zero.
     */
    public long hLoginId, hLogType;

    public boolean m_bKeyRight = true;

    /**
     * Checked together with hLoginId before any server request is sent.
     */
    private boolean isLogin = false;

    public boolean isExit = true;

    public String getuiClientID = null;

    public boolean isStartFromUser = false;

    /**
     * Created in initAppContext from onCreate, so its messages are handled on the main thread;
     * native callbacks post here instead of touching UI or state on their own thread.
     */
    MyHandler handler = null;

    //local datas
    private String userId = null;

    /**
     * Null until initAppContext runs. Some methods check for null first, while stop, clearDevList,
     * initCurrentDev, resetAllDeviceConfig and onDeviceOnOffLine use it directly.
     */
    private List<DeviceNode> mDevList = null;

    /**
     * Its GUID is what syncCurrentDev writes under "current_dev", and it is the key used to find
     * the current member list.
     */
    private DeviceNode mCurrentDevNode = null;

    //邀请和被邀请在同一组
    private Map<String, List<FamilyMemberNode>> mGroupUsersMap = new HashMap<String, List<FamilyMemberNode>>();

    /**
     * Told through onUserListChanged after each member list is parsed; adding rejects null and
     * entries already present.
     */
    private List<IAPPUserListChangedListener> userListChangeListenerList = new ArrayList<IAPPUserListChangedListener>();

    //布局
    public LayoutInflater mInflater = null;

    private NotificationManager notificationManager;

    public Activity currentActivity = null;

    public boolean isSmartConfigMode = false;

    HashMap<String, String> mHashMap;

    /**
     * Filled by addActivity; exit and stop finish each entry, and only stop empties it.
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    boolean isIMLoginSucess = false;

    //关于Activity
    public void addActivity(Activity activity) {
        // No duplicate check, so an activity added twice gets finish called twice.
        activityList.add(activity);
    }

    /**
     * Finishes the registered activities, shuts down the native client, then ends the process with
     * System.exit(0), so nothing after this call runs.
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }

        clientJNI.TSV_C_Uninitialize();
        System.exit(0);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so classes held in secondary dex files can be loaded
        // later.
        MultiDex.install(this);
    }

    /**
     * Logs out with hLoginId before it is zeroed, so these steps must stay in this order.
     * Listeners and activities are cleared too, so screens must register again after the next
     * login. The native client stays initialized and the process keeps running.
     */
    public void stop() {
        for (Activity activity : activityList) {
            activity.finish();
        }

        clientJNI.TSV_C_LogOut(hLoginId);

        hLoginId = 0;
        hLogType = 0;
        m_bKeyRight = true;

        mCurrentDevNode = null;

        mDevList.clear();

        mGroupUsersMap.clear();

        userListChangeListenerList.clear();

        activityList.clear();
    }

    /**
     * Returns null until initAppContext has run in this process.
     */
    public static MyAppContext getInstance() {
        return mInstance;
    }

    public MyAppContext() {
    }

    private void log(String msg) {
        Log.i("MyAppContext", msg);
    }


    @Override
    public void onCreate() {
        Log.i("iwtrace", "MyAppContext onCreate enter");
        super.onCreate();

        //只在主进程中初始化
        String processName = getProcessName(this, android.os.Process.myPid());
        Log.i("iwtac", "processName=" + processName);
        // Android creates the Application object in every process of the app; only the process
        // whose name equals the package gets native setup and starts the service, so none of this
        // runs twice.
        if (processName != null && processName.equals("com.melnevik.tsvalarmnew")) {
            initAppContext();
        }
    }

    /**
     * Looks up the running process with the given pid. It returns null when the system gives no
     * list or no entry matches, and onCreate then skips setup.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i("iwtrace", "MyAppContext onLowMemory");
        // The process is ended only when Alarmservice reports being in the background; in the
        // foreground a low-memory signal is just logged.
        if (Alarmservice.isBackground(this)) {
            Log.i("iwtrace", "MyAppContext exit");
            exit();
        }
    }

    private void initAppContext() {

        // The instance is set first so static helpers work. The handler and device list exist
        // before native listeners are registered, because callbacks post to the handler and lock
        // mDevList.
        mInstance = this;
        handler = new MyHandler(this);
        mDevList = new ArrayList<DeviceNode>();
        CrashHandler catchHandler = CrashHandler.getInstance();
        catchHandler.init(getApplicationContext());
        initScreenParams();

        //检查本地目录是否存在
        checkPathExist();
        // The JNI environment is set before TSV_C_Initialize, and both run before any listener is
        // added.
        new clientJNI().JNI_SetEnv();
        clientJNI.TSV_C_Initialize(1);

        clientJNI.addUserListListener(this);
        clientJNI.addDeviceOnOffLineListener(this);
        clientJNI.setIAnotherLoginListener(this);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        log("myAppContext onCreate");

        Intent intent = new Intent(this, Alarmservice.class);
        // From API 26, a service started while the app may be in the background must go through
        // startForegroundService, and that service must then promote itself to the foreground.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        Log.i("iwtrace", "MyAppContext onCreate leave");
    }

    public void setCurrentActivity(Activity activity) {
        Log.i("iwtac", "setCurrentActivity:" + (activity != null ? activity.toString() : ""));
        this.currentActivity = activity;
    }

    //初始化屏幕宽高
    void initScreenParams() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Stored in statics so other classes can read the size without a context.
        screen_width = width;
        screen_height = height;
        log("initScreenParams:" + width + "  " + height);
    }

    public void resetAllDeviceConfig() {
        // Needs mDevList to exist, which means initAppContext must have run.
        for (DeviceNode node : mDevList) {
            node.getAlarmCenterParam().resetData();
        }
    }

    public int getScreenWidth() {
        return screen_width;
    }

    public int getScreenHeight() {
        return screen_height;
    }

    public boolean isFirstTimeInApp() {
        SharedPreferences tSp = getSharedPreferences("DevInfo", Activity.MODE_PRIVATE);
        // "0" is the default that marks a missing entry. Otherwise the saved address is loaded
        // into Constant.SERVER_ADDR as a side effect, so this call also restores the relay server.
        String result = tSp.getString("relay_server", "0");
        if (result.equals("0")) {
            return true;
        } else {
            Constant.SERVER_ADDR = result;
            return false;
        }
    }

    private void checkPathExist() {
        File fFile = new File(Constant.DEVICELIST_FILEPATH);
        if (!fFile.exists()) {
            // Creates any missing parent directories as well.
            fFile.mkdirs();
        }
    }

    /**
     * Returns null, not an empty list, when there are no devices, so callers must check for null.
     * GUIDs come back in list order.
     */
    public List<String> getDeviceList() {
        List<String> result = null;
        if (mDevList == null || mDevList.size() == 0) {
            log("getNodeListStr param null");
            return result;
        }
        result = new ArrayList<String>();
        for (DeviceNode node : mDevList) {
            result.add(node.getGUID());
        }
        return result;
    }

    /**
     * Returns false only when no device is saved and the list is empty, leaving no current
     * device. A saved id that is no longer listed falls back to the first device, and that choice
     * is persisted. With a saved id and an empty list it returns true with no current device.
     */
    public boolean initCurrentDev() {
        SharedPreferences tSp = getSharedPreferences("DevInfo", Activity.MODE_PRIVATE);

        String currentDevice = tSp.getString("current_dev", "0");

        log("currentDevice = " + currentDevice);

        // "0" is the default meaning no device was ever saved.
        if (currentDevice.equals("0")) {
            if (mDevList.size() > 0) {
                log("currentDevice not exits ,set the first dev as current dev");
                mCurrentDevNode = mDevList.get(0);
                // Saving the first device means the next launch reads its GUID instead of "0".
                syncCurrentDev();
                return true;
            } else {
                // a device no longer listed is current no more
                mCurrentDevNode = null;
                return false;
            }
        }

        // For a saved id, getNodeByDeviceID returns null when the list is empty or has no such
        // GUID, which drives the fallback below.
        mCurrentDevNode = getNodeByDeviceID(currentDevice);

        if (null == mCurrentDevNode) {
            if (mDevList.size() > 0) {
                log("set the first dev as current dev");
                mCurrentDevNode = mDevList.get(0);
                syncCurrentDev();
            }
        }
        return true;
    }

    /**
     * Falls back to the first device without saving that choice, unlike initCurrentDev. It returns
     * null when the list is empty or not yet created.
     */
    public DeviceNode getCurrentNode() {
        if (mCurrentDevNode == null && mDevList != null && mDevList.size() > 0) {
            mCurrentDevNode = mDevList.get(0);
        }
        return mCurrentDevNode;
    }

    /**
     * @return true:online false:offline
     */
    public boolean isCurDevOnline() {
        if (mCurrentDevNode == null) {
            return false;
        } else {
            // onDeviceOnOffLine stores "1" or "0"; any value other than "0" counts as online.
            return !mCurrentDevNode.getOnline().equals("0");
        }
    }

    /**
     * Writes the current GUID under "current_dev" with commit, which writes synchronously. With no
     * current device nothing is written and the result is false.
     */
    private boolean syncCurrentDev() {
        SharedPreferences sp = getSharedPreferences("DevInfo", Activity.MODE_PRIVATE);

        SharedPreferences.Editor editor;

        if (null == mCurrentDevNode) {
            log("null == mShowDevNameList");
            return false;
        }

        editor = sp.edit();

        editor.putString("current_dev", mCurrentDevNode.getGUID()).commit();

        return true;
    }

    /**
     * Nothing is removed while there is no current device, yet the result is still true. Removing
     * the current device moves the selection to another remaining device, or to none.
     */
    public boolean removeDevNodeFromList(String deviceId) {
        // Example with list [A,B,C] and current B: removing A gives [B,C] and B stays current,
        // while removing B gives [A,C] and A becomes current.
        if (deviceId == null) {
            return false;
        }

        if (mCurrentDevNode != null) {
            if (mCurrentDevNode.getGUID().equals(deviceId) == false) {
                for (DeviceNode node : mDevList) {
                    if (node.getGUID().equals(deviceId)) {
                        mDevList.remove(node);
                        // Returning right after the remove keeps the for-each loop from advancing
                        // over the changed list.
                        return true;
                    }
                }
            } else {
                mDevList.remove(mCurrentDevNode);
                if (switchCurDevToNext() == null) {
                    mCurrentDevNode = null;
                }
            }
        }
        return true;
    }

    /**
     * Picks the first listed node other than the current one, compared by identity, and does not
     * save it. Example: with [B] and current B there is no other node, so the result is null and B
     * stays current.
     */
    public String switchCurDevToNext() {
        if (mCurrentDevNode != null && mDevList != null && mDevList.size() > 0) {
            for (DeviceNode node : mDevList) {
                if (node != mCurrentDevNode) {
                    mCurrentDevNode = node;
                    return node.getGUID();
                }
            }
        }
        return null;
    }

    /**
     * Matches on display name, and the first match wins when names repeat; returns null when
     * nothing matches.
     */
    String getGUIDFromDevName(String devName) {
        String result = null;
        if (mDevList != null && mDevList.size() > 0) {
            for (DeviceNode node : mDevList) {
                if (node.getDeviceName().equals(devName)) {
                    return node.getGUID();
                }
            }
        }
        return result;
    }

    public String getRelayServer() {
        return Constant.SERVER_ADDR;
    }

    /**
     * Null or empty input is ignored and the old address is kept. Otherwise the address is set in
     * Constant and saved, so isFirstTimeInApp returns false on later starts.
     */
    public void syncRelayServer(String address) {
        SharedPreferences sp = getSharedPreferences("DevInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        if (address == null || address.equals("")) {
            return;
        }
        Constant.SERVER_ADDR = address;
        editor = sp.edit();
        editor.putString("relay_server", address).commit();
    }

    public String getCurrentUserId() {
        return userId;
    }

    public void setUserId(String id) {
        // id must not be null, since the String copy constructor dereferences it.
        userId = new String(id);
    }

    public List<DeviceNode> getDevList() {
        // Returns the field itself, so changes a caller makes to this list change the app's device
        // state.
        return mDevList;
    }

    /**
     * Returns null for a null id, an empty or missing list, or no match; each comparison is
     * logged.
     */
    public DeviceNode getNodeByDeviceID(String deviceId) {
        if (mDevList == null || mDevList.size() == 0 || deviceId == null) {
            log("getNodeByDeviceID param is null");
            return null;
        }
        for (DeviceNode node : mDevList) {
            log("getNodeByDeviceID:" + deviceId + " " + node.getGUID());
            if (node.getGUID().equals(deviceId)) {
                return node;
            }
        }
        log("getNodeByDeviceID not found node");
        return null;
    }

    public void clearDevList() {
        mDevList.clear();
    }

    public boolean addNodeToDevList(DeviceNode node) {
        if (mDevList != null && node != null) {
            // Duplicates are allowed, and order of addition decides which device counts as first.
            mDevList.add(node);
            return true;
        } else {
            log("addNodeToDevList param is null");
            return false;
        }
    }

    /**
     * Empties the map, then asks the native side for each device's group. Replies arrive later
     * through onUsrListListener and refill the map through GET_USER_LIST, so the map is briefly
     * empty.
     */
    public void refreshGroupList() {
        if (mDevList == null) {
            log("refreshGroupList param is null");
            return;
        }
        mGroupUsersMap.clear();
        for (DeviceNode node : mDevList) {
            clientJNI.TSV_C_GetGroupUserList(hLoginId, node.getGUID());
        }
    }

    protected void notifyUserChanged(String deviceId) {
        // Called from MyHandler, so listeners run on the handler's thread.
        for (IAPPUserListChangedListener l : userListChangeListenerList) {
            l.onUserListChanged(deviceId);
        }
    }


    /**
     * Adding and removing lock this list, so registration from several threads does not corrupt
     * it.
     */
    List<OnDeviceListParsedListener> listenerList = new ArrayList<OnDeviceListParsedListener>();

    public interface OnDeviceListParsedListener {
        public void onDeviceListParsed();
    }

    public void addDeviceListParsedListener(OnDeviceListParsedListener l) {
        synchronized (listenerList) {
            listenerList.add(l);
        }
    }

    public void removeDeviceListParsedListener(OnDeviceListParsedListener l) {
        synchronized (listenerList) {
            listenerList.remove(l);
        }
    }


    public interface IAPPUserListChangedListener {
        public void onUserListChanged(String deviceId);
    }

    /**
     * 添加设备用户列表改变的监听器
     */
    public boolean addUserListChangedListener(IAPPUserListChangedListener l) {
        // The duplicate test uses equals, so each listener gets at most one notification per
        // change.
        if (l == null || userListChangeListenerList.contains(l)) {
            return false;
        }
        return userListChangeListenerList.add(l);
    }

    /**
     * 移除设备用户列表改变的监听器
     */
    public boolean removeUserListChangedListener(IAPPUserListChangedListener l) {
        if (l == null) {
            return false;
        }
        return userListChangeListenerList.remove(l);
    }

    /**
     * Values of msg.what that MyHandler switches on.
     */
    private static final int GET_USER_LIST = 0;
    private static final int FORCE_OFF_LINE = 1;
    private static final int DEV_ON_OFF_LINE = 2;
    private static final int ON_MODIFY_NICKNAME = 4;
    private static final int NETWORK_UNAVAILABLE = 5;

    private static class MyHandler extends Handler {
        /**
         * A weak reference, so the handler does not keep the application object alive.
         */
        WeakReference<MyAppContext> mContext;

        MyHandler(MyAppContext context) {
            mContext = new WeakReference<MyAppContext>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            MyAppContext ctx = mContext.get();
            switch (msg.what) {
                case GET_USER_LIST://成员列表中取出来的
                    String familyMemberList = msg.getData().getString("family_member_list");
                    ctx.log(familyMemberList);
                    // getBytes uses the platform default charset to turn the native XML into the
                    // stream the SAX parser reads.
                    ByteArrayInputStream byteInput = new ByteArrayInputStream(familyMemberList.getBytes());
                    XmlParserBySax xpbs = new XmlParserBySax();
                    List<FamilyMemberNode> fmList = xpbs.parseFamilyList(byteInput);

                    if (fmList == null) {
                        break;
                    }

                    // The first member's group name becomes the map key and is passed to listeners
                    // as a device id. getCurFamilyMemberList and syncUserGroupRelation look lists
                    // up by device GUID, so group names act as device ids.
                    String groupName = fmList.get(0).getGroupName();

                    // Either branch leaves the new list stored under the group name, replacing any
                    // earlier one.
                    if (ctx.mGroupUsersMap.containsKey(groupName)) {
                        ctx.mGroupUsersMap.remove(groupName);
                        ctx.mGroupUsersMap.put(groupName, fmList);
                    } else {
                        ctx.mGroupUsersMap.put(groupName, fmList);
                    }

                    /**
                     * 当该组成员变化，广播该组的设备ID，以便各界面接收、判断并做修改
                     * 收到结果后，调用此方法
                     */
                    ctx.notifyUserChanged(groupName);

                    break;

                case DEV_ON_OFF_LINE:
                    String deviceName = msg.getData().getString("deviceName");
                    boolean online = msg.getData().getBoolean("online");
                    // A host-status request is made only when the current device comes back
                    // online; the toast is shown for any device.
                    if (ctx.getCurrentNode().getGUID().equals(msg.getData().getString("deviceId"))) {
                        if (online && Alarmservice.getInstance() != null) {
                            Alarmservice.getInstance().getHostStatus();
                        }
                    }
                    makeToast(deviceName + " " + (online ? ctx.getString(R.string.online) : ctx.getString(R.string.offline)));
                    break;

                case ON_MODIFY_NICKNAME:
                    // arg1 holds the native result from ModifyDeviceName; zero means success.
                    if (msg.arg1 == 0) {
                        makeToast(R.string.complete);
                    } else {
                        makeToast(R.string.fail);
                    }
                    break;

                case NETWORK_UNAVAILABLE:
                    makeToast(R.string.network_unavailable);
                    break;

                case FORCE_OFF_LINE:
                    makeToast(R.string.toast_another_login);
                    // stop logs out and clears state before the login screen opens. NEW_TASK is
                    // needed because this start comes from the application context, not from an
                    // activity.
                    ctx.stop();
                    ctx.startActivity(new Intent(ctx, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onAnotherLogin() {
        // Native callbacks may run off the main thread, so the forced logout is posted to the
        // handler.
        handler.sendEmptyMessage(FORCE_OFF_LINE);
    }

    @Override
    public void onDeviceOnOffLine(String deviceId, boolean isOnline) {
        // Locks the list while flags change. A message is posted for each node with a matching
        // GUID, so duplicate GUIDs produce one toast each.
        synchronized (mDevList) {
            for (DeviceNode node : mDevList) {
                if (node.getGUID().equals(deviceId)) {
                    node.setOnline(isOnline ? "1" : "0");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("deviceName", node.getDeviceName());
                    data.putString("deviceId", deviceId);
                    data.putBoolean("online", isOnline);
                    msg.what = DEV_ON_OFF_LINE;
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void onUsrListListener(String result) {
        // The raw result is handed on unparsed; parsing happens in MyHandler.
        Message msg = new Message();
        msg.what = GET_USER_LIST;
        Bundle data = new Bundle();
        data.putString("family_member_list", result);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * The first call creates the toast from the application instance; later calls reuse it with
     * new text and show it again.
     */
    public static void makeToast(String info) {
        if (toast == null) {
            toast = Toast.makeText(getInstance(), info, Toast.LENGTH_SHORT);
        } else {
            toast.setText(info);
        }
        toast.show();
    }

    public static void makeToast(int resid) {
        if (toast == null) {
            // Same reuse as the String overload, with the text resolved from the resource id.
            toast = Toast.makeText(getInstance(), getInstance().getString(resid), Toast.LENGTH_SHORT);
        } else {
            toast.setText(getInstance().getString(resid));
        }
        toast.show();
    }

    /**
     * Requests one device's group; the reply comes back through onUsrListListener like
     * refreshGroupList. The mDevList check only makes sure setup has run.
     */
    public void refreshGroup(String deviceId) {
        if (mDevList == null) {
            log("refreshGroupList param is null");
            return;
        }
        clientJNI.TSV_C_GetGroupUserList(hLoginId, deviceId);
    }

    //判断wifi是否开启
    public static boolean isWiFiActive(Context inContext) {
        // Uses the application context for WifiManager. It reports whether Wi-Fi is switched on,
        // not whether a network is connected.
        return ((WifiManager) inContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    /**
     * index must not be negative; only indexes past the end return null.
     */
    public DeviceNode getNodeByIndex(int index) {
        if (mDevList == null) {
            return null;
        }
        if (index >= mDevList.size()) {
            return null;
        }
        return mDevList.get(index);
    }

    /**
     * Example with [A,B]: null selects A, "B" selects B, and an unknown "X" falls back to A
     * without setting needStopProbe. Each case saves the choice and returns true. False comes from
     * an empty or missing list.
     */
    public boolean setCurrentNode(String devicedId) {
        if (mDevList == null || mDevList.size() == 0) {
            log("setCurrentNode: null");
            return false;
        }

        if (devicedId == null) {
            mCurrentDevNode = mDevList.get(0);
            lanIpaddr = null;
            needStopProbe = true;
            syncCurrentDev();
            return true;
        }

        for (DeviceNode node : mDevList) {
            if (node.getGUID().equals(devicedId)) {
                mCurrentDevNode = node;
                lanIpaddr = null;
                needStopProbe = true;
                syncCurrentDev();
                return true;
            }
        }

        if (mDevList.size() != 0) {
            mCurrentDevNode = mDevList.get(0);
            lanIpaddr = null;
            syncCurrentDev();
            return true;
        }

        log("not found dev name:" + devicedId);
        return false;
    }

    /**
     * Every member of the device's group whose user name matches gets the new relation. Without a
     * group list for the device there is nothing to change.
     */
    public void syncUserGroupRelation(String deviceId, String userId, String relation) {
        // The parameter userId hides the field of the same name; the map is keyed by device GUID
        // because group names serve as device ids.
        List<FamilyMemberNode> fmnList = mGroupUsersMap.get(deviceId);
        FamilyMemberNode fmn;
        if (fmnList == null) {
            return;
        }
        Iterator<FamilyMemberNode> ite = fmnList.iterator();
        while (ite.hasNext()) {
            fmn = ite.next();
            if (fmn.getUserName().equals(userId)) {
                log("sync user group relation");
                fmn.setRelation(relation);
            }
        }
    }

    /**
     * Looks for the logged-in user by user name in the current device's member list; only an admin
     * flag of "1" counts. The first matching entry decides the result.
     */
    public boolean isAdminOfCurrentDev() {
        List<FamilyMemberNode> fmnList = null;
        FamilyMemberNode fmn;
        Iterator<FamilyMemberNode> ite;
        fmnList = getCurFamilyMemberList();
        if (null == fmnList) {
            log("fmn is null");
            return false;
        }
        ite = fmnList.iterator();
        while (ite.hasNext()) {
            fmn = ite.next();
            if (fmn.getUserName().equals(userId)) {
                if (fmn.getIsAdmin().equals("1")) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * The list appears only after a member list for the current device has been received, so null
     * is also returned before that.
     */
    public List<FamilyMemberNode> getCurFamilyMemberList() {
        List<FamilyMemberNode> fmnList = null;
        String key;
        if (null == mCurrentDevNode || null == mGroupUsersMap) {
            log("null == mCurrentDevNode || null ==  mGroupUsersMap");
            return fmnList;
        }
        key = mCurrentDevNode.getGUID();
        fmnList = mGroupUsersMap.get(key);
        return fmnList;
    }

    /**
     * The work runs on a new thread, so the native call does not block the caller. If not
     * connected, only the network toast is posted and the caller's handler gets nothing. Otherwise
     * the local name changes only on success, the result toast is posted, then _messageNo is sent
     * whether or not the change succeeded.
     */
    public void ModifyDeviceName(final String toChangeNameDeviceId, final String newNickName, final Handler _notifyhandler, final int _messageNo) {
        new Thread(new Runnable() {

            public void run() {

                if (!isConnectedToServer(true)) {
                    return;
                }

                int result = clientJNI.TSV_C_ModifyDevItem(getInstance().hLoginId, toChangeNameDeviceId, clientJNI.MODIFY_DEV_NICKNAME, newNickName, 5000);

                DeviceNode node = getInstance().getNodeByDeviceID(toChangeNameDeviceId);
                if (result == 0 && node != null) {
                    node.setDeviceName(newNickName);
                }

                Message msg = new Message();
                msg.what = ON_MODIFY_NICKNAME;
                msg.arg1 = result;
                Bundle data = new Bundle();
                data.putString("deviceId", toChangeNameDeviceId);
                msg.setData(data);
                handler.sendMessage(msg);

                _notifyhandler.sendEmptyMessage(_messageNo);
            }
        }).start();
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * 消息发送，未连接服务器时提示网络不可用并返回-1
     */
    public static int DispatchText(String toUser, int type, int contentType, String content_JSON) {

        int returnResult;

        // Uses the same test as isConnectedToServer(true), written out here so the -1 result can
        // be returned.
        if (getInstance().hLoginId != 0 && getInstance().isLogin()) {

            returnResult = clientJNI.TSV_C_DispatchText(getInstance().hLoginId, toUser, type, contentType, 5, content_JSON);

        } else {

            getInstance().handler.sendEmptyMessage(NETWORK_UNAVAILABLE);

            returnResult = -1;
        }

        return returnResult;
    }


    /**
     * 判断网络状态，是否连接上
     */
    public static boolean isConnectedToServer(boolean debugMode) {

        // debugMode only decides whether the network-unavailable toast is posted; the result is
        // the same either way.
        if (getInstance().hLoginId == 0 || getInstance().isLogin() == false) {

            if (debugMode) {
                getInstance().handler.sendEmptyMessage(NETWORK_UNAVAILABLE);
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Maps the UI locale language to a numeric code. Afrikaans and Dutch share the Dutch code, and
     * any unlisted language gives 0.
     */
    public int getLanguageCode() {
        java.util.Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Checks run in order and the first match wins; for example "de" gives e_language_de and
        // "ja" gives 0.
        if (language.equals("af") || language.equals("af-ZA") || language.endsWith("nl")) {
            return ConstantValue.language.e_language_nl;
        } else if (language.endsWith("zh")) {//中文
            return ConstantValue.language.e_language_zh_Hans;
        } else if (language.endsWith("en")) {//英文
            return ConstantValue.language.e_language_en;
        } else if (language.endsWith("fr")) {//法文
            return ConstantValue.language.e_language_fr;
        } else if (language.endsWith("de")) {//德文
            return ConstantValue.language.e_language_de;
        } else if (language.endsWith("pl")) {//波兰文
            return ConstantValue.language.e_language_pl;
        } else if (language.endsWith("ru")) {//俄文
            return ConstantValue.language.e_language_ru;
        } else if (language.endsWith("es")) {//西班牙
            return ConstantValue.language.e_language_es;
        } else if (language.endsWith("tr")) {//土耳其
            return ConstantValue.language.e_language_tr;
        } else if (language.endsWith("it")) {//意大利
            return ConstantValue.language.e_language_it;
        }
        return 0;
    }

    static {
        Log.i("iwtrace", "MyAppContext System.loadLibraryclient-jni,tsvipc");
        Log.i("MyAppContext", "System.loadLibraryclient-jni,tsvipc");
        // Runs when the class loads, before onCreate, so the native methods of clientJNI are
        // linked before setup calls them. A missing library throws UnsatisfiedLinkError and stops
        // the app from starting.
        System.loadLibrary("client-jni");
        System.loadLibrary("tsvipc");
    }

}
