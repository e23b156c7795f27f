/*
 * Receives device notifications from clientJNI as JSON text, reads the command id out of each
 * message and passes the decoded fields to the listener registered for that kind. One shared
 * instance comes from GetInstance, and creating it registers it with clientJNI. Host status
 * changes go to a locked list of listeners. Relay, register, learn and test-zone results each go
 * to a single replaceable listener. Malformed messages are logged and dropped without reaching any
 * listener.
 */
package com.melnevik.device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import weltaRia.pkg.clientJNI;

public class NotifyParser implements clientJNI.IDeviceNotifyListener {
    /**
     * Created lazily by GetInstance and not assigned anywhere else.
     */
    static NotifyParser m_notify = null;
    /**
     * The list object doubles as the lock for add, remove and dispatch.
     */
    List<IOnHostStatusChanged> hostStatusChangeListener = new ArrayList<>();
    /**
     * Each of these slots holds one listener at a time, and a setter call replaces the previous
     * one.
     */
    private IOnRelayStatusChanged relayChangeListener = null;
    private IOnRegisterResult registerResultListener = null;
    private IOnLearnResult learnResultListener = null;
    private IOnTestZone testZoneListener = null;

    /**
     * Registration happens in the constructor, so every instance built starts receiving
     * notifications, not only the singleton.
     */
    public NotifyParser() {
        clientJNI.addDeviceNotifyListener(this);

    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static NotifyParser GetInstance() {
        if (null == m_notify) {
            m_notify = new NotifyParser();
        }
        return m_notify;
    }

    /**
     * Expects a message like [x, [cmdid, [params]]]. Element 0 is ignored, and element 1 holds the
     * command id and its parameter array. For example, [0,[2,[3,1,1]]] gives cmdid 2 and routes
     * relay 3, state 1, valid 1 to the relay listener. Unknown ids are ignored.
     */
    @Override
    public void onDeviceNotify(String Hostid, String message) {
        JSONArray outPackage = null;
        try {
            outPackage = new JSONArray(message);
            JSONArray cmd = outPackage.getJSONArray(1);
            int cmdid = cmd.getInt(0);
            JSONArray para = cmd.getJSONArray(1);
            switch (cmdid) {
                case 1: {
                    handle_armdisarm_json(Hostid, para);
                }
                break;
                case 2: {
                    handle_relay_status_json(Hostid, para);
                }
                break;
                case 3:
                    handle_register_result_json(Hostid, para);
                    break;
                case 4:
                    handle_learn_result_json(Hostid, para);
                    break;
                case 5:
                {
                    handle_testzone_json(Hostid, para);
                }
                default:
                    break;
            }

        } catch (JSONException e) {

            // Bad JSON, or a missing or wrongly typed element, lands here. The message is dropped
            // after the stack trace is printed.
            e.printStackTrace();
        }
        if (null == outPackage) {
            return;
        }
    }

    private void handle_armdisarm_json(String Hostid, JSONArray para) {
        try {
            int m_status = para.getInt(0);
            // Only 1, 2 and 3 pass. For example, 0 or 4 is dropped without notifying anyone.
            if (m_status <= 0 || m_status > 3)
                return;
            doHostStatusChange(Hostid, m_status);
        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    private void handle_relay_status_json(String Hostid, JSONArray para) {
        try {
            // Parameter order is relay id, state, then valid flag.
            int m_relayid = para.getInt(0);
            int m_relaystat = para.getInt(1);
            int m_relayvalid = para.getInt(2);
            doRelayStatusChange(Hostid, m_relayid, m_relaystat, m_relayvalid);

        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    private void handle_register_result_json(String Hostid, JSONArray para) {
        try {

            // Register results read result, device type, then name.
            int m_result = para.getInt(0);
            int m_devicetype = para.getInt(1);
            String m_devicename = para.getString(2);
            doRegisterResult(Hostid, m_result, m_devicetype, m_devicename);

        } catch (JSONException e) {

            e.printStackTrace();
        }


    }

    private void handle_learn_result_json(String Hostid, JSONArray para) {
        try {
            // Learn results put the name at index 1 and the type at index 2, the reverse of the
            // register message. The type is passed on as the listener's extId.
            int m_result = para.getInt(0);
            String m_name = para.getString(1);
            int m_devicetype = para.getInt(2);
            doLearnResult(Hostid, m_result, m_devicetype, m_name);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void handle_testzone_json(String Hostid, JSONArray para) {
        try {
            // Zone status arrives as a string, not a number, and is passed through unchanged.
            int zoneid = para.getInt(0);
            String streStatus = para.getString(1);
            doTestZone(Hostid, zoneid, streStatus );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface IOnHostStatusChanged {
        void onHostStatusChanged(String hostId, int newStatus);
    }

    /**
     * Duplicates are not checked, so adding the same listener twice makes it fire twice per
     * change.
     */
    public void addHostStatusChangeListener(IOnHostStatusChanged newListener) {
        synchronized (hostStatusChangeListener) {
            hostStatusChangeListener.add(newListener);
        }
    }

    /**
     * List.remove drops only the first match, so a listener added twice needs two removals.
     */
    public void removeHostStatusChangeListener(IOnHostStatusChanged oldListener) {
        synchronized (hostStatusChangeListener) {
            hostStatusChangeListener.remove(oldListener);
        }
    }


    /**
     * Callbacks run on the thread that called onDeviceNotify, while the list lock is held. A
     * listener must not add or remove listeners from inside its callback, because changing the
     * ArrayList during this loop can throw ConcurrentModificationException.
     */
    private void doHostStatusChange(String hostId, int newStatus) {
        synchronized (hostStatusChangeListener) {
            for (IOnHostStatusChanged onHostStatusChanged : hostStatusChangeListener) {
                onHostStatusChanged.onHostStatusChanged(hostId, newStatus);
            }
        }
    }


    public interface IOnRelayStatusChanged {
        void onRelayStatusChanged(String hostId, int relayId, int relayState, int relayValid);
    }

    /**
     * Passing null clears the slot, and doRelayStatusChange then does nothing.
     */
    public void setOnRelayStatusChangedListener(IOnRelayStatusChanged listener) {
        relayChangeListener = listener;
    }

    /**
     * With no listener set, the notification is lost, not queued.
     */
    private void doRelayStatusChange(String hostId, int relayId, int relayState, int relayValid) {
        if (null != relayChangeListener) {
            relayChangeListener.onRelayStatusChanged(hostId, relayId, relayState, relayValid);
        }
    }

    public interface IOnRegisterResult {
        void onRegisterResult(String hostId, int result, int devType, String devName);
    }

    public void setOnRegisterResultListener(IOnRegisterResult listener) {
        registerResultListener = listener;
    }

    private void doRegisterResult(String hostId, int result, int devType, String devName) {
        if (null != registerResultListener) {
            registerResultListener.onRegisterResult(hostId, result, devType, devName);
        }

    }

    public interface IOnLearnResult{
        void onLearnResult(String hostId,int result,int extId,String learnName);
    }

    public void setOnLearnResultListener(IOnLearnResult listener){
        learnResultListener = listener ;
    }

    private void doLearnResult(String hostId,int result,int externId,String extName){
        if(null != learnResultListener){
            learnResultListener.onLearnResult(hostId,result,externId,extName);
        }
    }

    public interface IOnTestZone{
        void onTestZone(String hostId,int zoneId,String status);
    }
    public void setOnTestZoneListener(IOnTestZone listener){
        testZoneListener = listener;
    }

    private void doTestZone(String hostId,int zoneId,String status){
        if(null != testZoneListener){
            testZoneListener.onTestZone(hostId,zoneId,status);
        }
    }

}
