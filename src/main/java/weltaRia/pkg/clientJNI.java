/*
 * Connects Java code to a native client library: static native methods send requests such as
 * login, device control, file transfer and data sending, and the static JNICB_ methods take
 * incoming events and pass them to registered Java listeners. Most event kinds have their own
 * static ArrayList of listeners. That list's add, remove and dispatch code all synchronize on the
 * list object, so registration and delivery never overlap. The another-login and message-notify
 * events instead use one replaceable listener each, guarded by the clientJNI.class monitor. Every
 * JNICB_ method returns 0 whether or not any listener was present, and all state is static, so a
 * listener sees every event until it is removed.
 */
package weltaRia.pkg;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; all listener storage is static, so an instance is needed only to call
 * JNI_SetEnv.
 */
public class clientJNI {
	
	/**
	 * In this class only JNICB_LoginDisconnect_proc calls onLoginSate, always with iSuccess false
	 * and the disconnect's param as loginId.
	 */
	static public interface ILoginStateListener {
		public void onLoginSate(long loginId, boolean iSuccess);
	}
	/**
	 * Kept in a single replaceable field rather than a list, so at most one listener receives
	 * another-login events.
	 */
	static public interface IAnotherLoginListener {
		public void onAnotherLogin();
	}
	static public interface IUserListListener {
		public void onUsrListListener(String content);
	}
	static public interface IDeviceListListener {
		public void onDeviceListGeted(String content);
	}
	/**
	 * zoneID is 0 when the event comes through the two-argument JNICB_Alarm_proc; the zone name
	 * given to the four-argument form is logged but never delivered.
	 */
	static public interface IAlarmListener {
		public void onAlarmListener(String deviceID, int alarmType, int zoneID);
	}
	/**
	 * Four separate callbacks feed its four methods: file-name results, download success or
	 * failure (success true or false), find failure and link disconnect; each int result is the
	 * callback's second argument.
	 */
	static public interface IGpsTrackFileListener {
		public void onGpsTrackFile(ArrayList<String> fileName);
		public void onGpsFileDownAnswer(boolean success,int result);
		public void onGpsFileFindFail(int result);
		public void onGpsFileDisConnect(int result);
	}
	/**
	 * isOnline is true from JNICB_deviceOnline_proc and false from JNICB_deviceOffline_proc, so
	 * one listener sees both transitions.
	 */
	static public interface IDeviceOnOffLineListener {
		public void onDeviceOnOffLine(String deviceId,boolean isOnline);
	}
	/**
	 * success is true only when the callback's status argument equals 1; status 0 or 2, for
	 * example, both arrive as false.
	 */
	static public interface IImageFileUploadListener {
		public void onImageFileUploadFinish(boolean success,int resultId);
	}
	static public interface IImageFileDownloadListener {
		public void onImageFileDownloadFinish(boolean success,int resultId);
	}
	static public interface IIMDataReceiveListener {
		public void onIMdataReceived(int nTransType, int nServerTransaction, int nTotalTimeOrSize,
			int nCurCount,int nCurPosition, int nCurDataLen, String deviceIDOrFileName,String from,String target, byte[] pData);
	}
	/**
	 * Fed by JNICB_TransData_Exception_proc, whose receiver arrives here as targetString and whose
	 * sender arrives as from.
	 */
	static public interface IIMDataSendListener {
		public void onExceptionReceived(int nTransType, int nServerTransaction, int nTotalTimeOrSize,int nError,String targetString, String from);
	}
	static public interface IDispatchTextAnswerListener {
		public void onDispatchTextAnswer(int result,String from,String content,short cmdId,short ackId);
	} 
	/**
	 * Held in one field, not a list, so registering a second message listener replaces the first.
	 */
	static public interface IGetMessageNotifyListener {
		public void onGetMessage(int msgType,String Sender,String Receiver,String szContent,int nTime,int nlen);
	}
	static public interface IDeviceNotifyListener {
		public void onDeviceNotify(String sender, String szContent);
	}
	public static final int LOGIN_TIMEOUT = 5000;
	/**
	 * The only non-static native method, so a clientJNI instance is needed to call it.
	 */
	public native int JNI_SetEnv();
	public final static int MODIFY_DEV_NICKNAME = 1;
	public final static int MODIFY_DEV_RELATION = 2;
	public final static int MODIFY_DEV_SIMNO    = 3;
	public final static int MODIFY_DEV_SETAREAFLAG = 4;
	public final static int MODIFY_DEV_CLRAREAFLAG = 5;
	
	/**
	 * Guarded by the clientJNI.class monitor: the setter is static synchronized and the dispatcher
	 * locks clientJNI.class, so a replacement waits until a running delivery finishes.
	 */
	private static IGetMessageNotifyListener getMessageListener = null;
	/**
	 * Each list is its own lock: add, remove and dispatch all synchronize on the list object,
	 * which keeps the ArrayList (not thread-safe by itself) consistent. A listener runs while that
	 * lock is held, so it must not add to or remove from the same list during the call, because
	 * the for-each iterator would then throw ConcurrentModificationException. Slow listeners also
	 * delay registration on other threads.
	 */
	private static List<clientJNI.IDeviceListListener> devicelistener = new ArrayList<clientJNI.IDeviceListListener>();
	private static List<clientJNI.IAlarmListener> alarmListener = new ArrayList<clientJNI.IAlarmListener>();
	private static List<clientJNI.IGpsTrackFileListener> gpstrackListener = new ArrayList<clientJNI.IGpsTrackFileListener>();
	private static List<clientJNI.ILoginStateListener> loginListener = new ArrayList<clientJNI.ILoginStateListener>();
	private static List<clientJNI.IUserListListener> userListListener = new ArrayList<clientJNI.IUserListListener>();
	private static List<clientJNI.IDeviceOnOffLineListener> deviceOnOffLineListener = new ArrayList<clientJNI.IDeviceOnOffLineListener>();
	
	private static List<clientJNI.IImageFileDownloadListener> imageFileDownloadListener = new ArrayList<clientJNI.IImageFileDownloadListener>();
	private static List<clientJNI.IImageFileUploadListener>  imageFileUploadListener = new ArrayList<clientJNI.IImageFileUploadListener>();
	
	private static List<clientJNI.IDispatchTextAnswerListener>dispatchTextAnswerListener = new ArrayList<clientJNI.IDispatchTextAnswerListener>();
	private static List<clientJNI.IIMDataReceiveListener>imDataListener = new ArrayList<clientJNI.IIMDataReceiveListener>();
	private static List<clientJNI.IIMDataSendListener>imDataSendListener = new ArrayList<clientJNI.IIMDataSendListener>();
	private static List<clientJNI.IDeviceNotifyListener>deviceNotifyListener = new ArrayList<clientJNI.IDeviceNotifyListener>();
	/**
	 * Same locking as getMessageListener; while it is null, another-login events are only logged.
	 */
	private static IAnotherLoginListener anotherLoginListener = null;
	/**
	 * Delivers (deviceId, true) to each registered on/off-line listener in registration order;
	 * with an empty list nothing is called and 0 is still returned.
	 */
	public static int JNICB_deviceOnline_proc(String deviceId) {
		Log.i("JNI_CB","online:"+deviceId);
		synchronized (deviceOnOffLineListener) {
			if (deviceOnOffLineListener.size() != 0) {
				for (clientJNI.IDeviceOnOffLineListener item : deviceOnOffLineListener) {
					item.onDeviceOnOffLine(deviceId, true);
				}
			}
			return 0;
		}
	}
	
	
	/**
	 * Mirror of the online callback with isOnline false; both share one list, so a listener cannot
	 * subscribe to only one direction.
	 */
	public static int JNICB_deviceOffline_proc(String deviceId) {
		Log.i("JNI_CB","offline:"+deviceId);
		synchronized (deviceOnOffLineListener) {
			if (deviceOnOffLineListener.size() != 0) {
				for (clientJNI.IDeviceOnOffLineListener item : deviceOnOffLineListener) {
					item.onDeviceOnOffLine(deviceId, false);
				}
			}
			return 0;
		}
	}
	
	
	
	
	//GPS数据
	public static int JNICB_real_gps_data_proc(String deviceID, String gpsContent) {
		// Only logs the data; no listener list exists for it, so deviceID and gpsContent reach no
		// Java code through this class.
		Log.i("JNI_CB","JNICB_real_gps_data_proc" +gpsContent);
		return 0;
	}
	//文本指令应答
	public static int JNICB_DispatchText_Answer_proc(String deviceId,String sender,int res,short nCmdID,short nAckID) {
		// The arguments are reordered for listeners: res becomes result, deviceId becomes from,
		// sender becomes content, nCmdID becomes cmdId and nAckID becomes ackId.
		Log.i("JNI_CB","deviceId:" +deviceId+"; errorcode:"+res+"; cmdid=" +nCmdID+"; extra data:"+sender);
		// Listeners run in registration order under the list lock, so answers arriving on several
		// threads are delivered one at a time.
		synchronized (dispatchTextAnswerListener) {
			if (dispatchTextAnswerListener.size() != 0) {
				for (clientJNI.IDispatchTextAnswerListener item : dispatchTextAnswerListener) {
					item.onDispatchTextAnswer(res, deviceId, sender, nCmdID, nAckID);
				}
			}
			return 0;
		}
	}
	
	
	
	
	//数据通道关闭
	public static int JNICB_TransData_Exception_proc(int nTransType, int nServerTransaction,int nTotalTimeOrSize, int nError, String receiver,String sender) {
		Log.i("JNI_CB","JNICB_TransData_Exception_proc");
		// receiver and sender become the listener's targetString and from, and nError passes
		// unchanged; the notify log line appears only when at least one listener exists.
		synchronized (imDataSendListener) {
			if (imDataSendListener.size() != 0) {
				Log.i("JNICB","notify Exception received!");
				for (clientJNI.IIMDataSendListener item : imDataSendListener) {
					item.onExceptionReceived(nTransType, nServerTransaction, nTotalTimeOrSize, nError, receiver, sender);
				}
			}
			return 0;
		}
	}
	
	
	//收到数据请求处理
	public static int JNICB_TransData_proc(int nTransType, int nServerTransaction,
	int nTotalTimeOrSize, int nCurCount, int nCurPosition,int nCurDataLen, String deviceIDOrFileName, String fromName,String target, byte[] pData) {
		// pData is read for the log before any check, so a null array throws NullPointerException
		// here and no listener is notified; callers must pass an array, which may be empty.
		Log.i("JNI_CB","TransData proc:file:"+deviceIDOrFileName+ "nType;"+nTransType+";from:"+fromName+";arrayLen:"+pData.length+";nCurPosition:"+nCurPosition);
		
		// Each listener receives the same pData array object, so a listener that modifies it
		// changes what later listeners see.
		synchronized (imDataListener) {
			if (imDataListener.size() != 0) {
				Log.i("JNI_CB","notify data received!");
				for (clientJNI.IIMDataReceiveListener item : imDataListener) {
					// target and fromName arrive in the listener's target and from; the counters
					// pass through unchanged.
					item.onIMdataReceived(nTransType, nServerTransaction, nTotalTimeOrSize, nCurCount, nCurPosition, nCurDataLen,
									deviceIDOrFileName, fromName,target, pData);
				}
			}
			return 0;
		}
	}
	
	
	//获取设备列表数据
	public static int JNICB_get_devlist_proc(String devList) {
		// devList is forwarded as the raw string without parsing; each listener does its own
		// decoding.
		Log.i("JNI_CB",devList);
		synchronized (devicelistener) {
			if (devicelistener.size() != 0) {
				for (clientJNI.IDeviceListListener item : devicelistener) {
					item.onDeviceListGeted(devList);
				}
			}
			return 0;
		}
	}
	
	
	
	
	/**
	 * userList is forwarded unparsed, exactly as logged, to each user-list listener in
	 * registration order.
	 */
	public static int JNICB_get_userlist_proc(String userList) {
		Log.i("JNI_CB","get usrlist:"+userList);
		synchronized (userListListener) {
			if (userListListener.size() != 0) {
				for (clientJNI.IUserListListener item : userListListener) {
					item.onUsrListListener(userList);
				}
			}
			return 0;
		}
	}
	
	
	
	
	/**
	 * Reports the session as ended by sending (param, false); param is a long, matching the
	 * loginId type of ILoginStateListener.
	 */
	public static int JNICB_LoginDisconnect_proc(long param) {
		Log.i("JNI_CB","Login disconnected");
		synchronized (loginListener) {
			if (loginListener.size() != 0) {
				for (clientJNI.ILoginStateListener item : loginListener) {
					item.onLoginSate(param, false);
				}
			}
			return 0;
		}
	}
	
	
	/**
	 * param is accepted but never read; the listener's method takes no arguments.
	 */
	public static int JNICB_AnotherLogin_proc(int param) {
		Log.i("JNI_CB","Another login,  disconnect with server");
		synchronized (clientJNI.class) {
			if (anotherLoginListener!=null) {
				anotherLoginListener.onAnotherLogin();
			}
			return 0;
		}
	}
	
	
	//消息通知回调
	public static int JNICB_GetMessageNotify_proc(int msgType,String Sender,String Receiver,String szContent,int nTime,int nlen) {
		Log.i("JNI_CB","JNICB_GetMessageNotify:url:"+szContent);
		// Delivery runs under the class monitor, and the return sits outside the block, unlike the
		// list-based callbacks; the result is 0 either way.
		synchronized (clientJNI.class) {
			if (getMessageListener != null) {
				getMessageListener.onGetMessage(msgType, Sender, Receiver, szContent, nTime, nlen);
			}
		}
		return 0;
	}
	//GPS录像查询数据处理
	public static int JNICB_FindGps_filename_proc(ArrayList<String> arrayList) {
		// Every listener receives the same ArrayList instance, so changes one listener makes are
		// seen by the next and by the size logged afterwards.
		synchronized (gpstrackListener) {
			if (gpstrackListener.size() != 0) {
				for (clientJNI.IGpsTrackFileListener item : gpstrackListener) {
					item.onGpsTrackFile(arrayList);
				}
			}
		}
		// Logged after dispatch and outside the lock; a null arrayList is handed to the listeners
		// first and only then throws here.
		Log.i("xw", "JNICB_FindGps_filename_proc size"+arrayList.size());
		return 0;
	}
	//GPS录像下载成功回调
	public static int JNICB_GPS_TrackFile_download_suc_proc(long param1,int param2) {
		// param1 is only logged; listeners get success true and param2 as result, so param2 7
		// arrives as onGpsFileDownAnswer(true, 7).
		Log.i("JNI_CB","GPS trackfile download suc:"+param1+" taskid:"+param2);
		synchronized (gpstrackListener) {
			if (gpstrackListener.size() != 0) {
				for (clientJNI.IGpsTrackFileListener item : gpstrackListener) {
					item.onGpsFileDownAnswer(true,param2);
				}
			}
			return 0;
		}
	}
	//GPS录像下载失败回调
	public static int JNICB_GPS_TrackFile_download_fail_proc(long param1,int param2) {
		// Same shape as the success callback but with success false, so listeners tell the two
		// apart only by that flag.
		Log.i("JNI_CB","GPS trackfile download fail:"+param1+" taskid:"+param2);
		synchronized (gpstrackListener) {
			if (gpstrackListener.size() != 0) {
				for (clientJNI.IGpsTrackFileListener item: gpstrackListener) {
					item.onGpsFileDownAnswer(false,param2);
				}
			}
			return 0;
		}
	}
	/**
	 * zoneName appears only in the log line; listeners receive deviceID, alarmType and zoneID.
	 */
	public static int JNICB_Alarm_proc(String deviceID, int alarmType, int zoneID, String zoneName) {
		Log.i("alarm",deviceID+":alarm:"+alarmType+"value:"+zoneID+" zoneName:"+zoneName);
		synchronized (alarmListener) {
			if (alarmListener.size() != 0) {
				for (clientJNI.IAlarmListener item : alarmListener) {
					item.onAlarmListener(deviceID, alarmType, zoneID);
				}
			}
			return 0;
		}
	}
	/**
	 * Overload without zone data: listeners receive zoneID 0, which looks the same as a real zone
	 * numbered 0. Unlike the four-argument form, it logs after dispatching.
	 */
	public static int JNICB_Alarm_proc(String deviceID, int alarmType) {
		synchronized (alarmListener) {
			if (alarmListener.size() != 0) {
				for (clientJNI.IAlarmListener item : alarmListener) {
					item.onAlarmListener(deviceID, alarmType, 0);
				}
			}
			
		}
		Log.i("alarm",deviceID+":alarm:"+alarmType);
		return 0;
	}
	
	/**
	 * param1 is only logged; param2 is passed to onGpsFileFindFail as its result.
	 */
	public static int JNICB_Find_GpsFile_Fail_proc(long param1,int param2) {
		Log.i("JNI_CB","JNICB_Find_GpsFile_Fail_proc:"+param1+" taskid:"+param2);
		synchronized (gpstrackListener) {
			if (gpstrackListener.size() != 0) {
				for (clientJNI.IGpsTrackFileListener item : gpstrackListener) {
					item.onGpsFileFindFail(param2);
				}
			}
			return 0;
		}
	}
	
	/**
	 * param1 is only logged; param2 goes to onGpsFileDisConnect, the fourth IGpsTrackFileListener
	 * method, under the same gpstrackListener lock.
	 */
	public static int JNICB_Download_Link_disconnect_proc(long param1,int param2) {
		Log.i("JNI_CB","JNICB_Download_Link_disconnect_proc:"+param1+" taskid:"+param2);
		synchronized (gpstrackListener) {
			if (gpstrackListener.size() != 0) {
				for (clientJNI.IGpsTrackFileListener item : gpstrackListener) {
					item.onGpsFileDisConnect(param2);
				}
			}
			return 0;
		}
	}
	
	/**
	 * param2 is compared with 1 to give success, and param3 becomes resultId: (x, 1, 12) yields
	 * onImageFileUploadFinish(true, 12) and (x, 0, 12) yields (false, 12). param1 is only logged.
	 */
	public static int JNICB_File_Upload_suc_proc(long param1,int param2,int param3) {
		Log.i("JNI_CB","JNICB_File_Upload_suc_proc:suc="+param2+" taskid:"+param3);
		synchronized (imageFileUploadListener) {
			if (imageFileUploadListener.size() != 0) {
				for (clientJNI.IImageFileUploadListener item: imageFileUploadListener) {
					item.onImageFileUploadFinish(param2 ==1,param3);
				}
			}
			return 0;
		}
	}
	/**
	 * Same mapping as the upload callback: param2 == 1 gives success, param3 becomes resultId, and
	 * param1 is only logged.
	 */
	public static int JNICB_ImageFile_Download_suc_proc(long param1,int param2,int param3) {
		Log.i("JNI_CB","JNICB_ImageFile_Download_suc_proc:suc="+param2+" taskid:"+param3);
		synchronized (imageFileDownloadListener) {
			if (imageFileDownloadListener.size() != 0) {
				for (clientJNI.IImageFileDownloadListener item: imageFileDownloadListener) {
					item.onImageFileDownloadFinish(param2 ==1,param3);
				}
			}
			return 0;
		}
	}
	
	/**
	 * Passes deviceId and szContent unchanged to each listener under the list lock.
	 */
	public static int JNICB_DeviceNotify_proc(String deviceId, String szContent) {
		Log.i("JNI_CB","deviceId:"+deviceId+" content:"+szContent);
		synchronized (deviceNotifyListener) {
			if (deviceNotifyListener.size() != 0) {
				for (clientJNI.IDeviceNotifyListener item: deviceNotifyListener) {
					item.onDeviceNotify(deviceId, szContent);
				}
			}
			return 0;
		}
	}
	
	
	/**
	 * ArrayList.add accepts duplicates and null: a listener added twice is called twice per event,
	 * and a null entry makes each later dispatch throw NullPointerException when it is reached.
	 */
	public static void addIMDataListener(clientJNI.IIMDataReceiveListener listener) {
		synchronized (imDataListener) {
			imDataListener.add(listener);
		}
	}
	
	/**
	 * ArrayList.remove(Object) drops only the first equal entry and ignores a listener that is
	 * absent, so a listener added twice needs two removals.
	 */
	public static void removeIMDataListener(clientJNI.IIMDataReceiveListener listener) {
		synchronized (imDataListener) {
			imDataListener.remove(listener);
		}
	}
	
	/**
	 * Same duplicate and null rules as addIMDataListener, applied to the exception-event list.
	 */
	public static void addIIMDataSendListener(clientJNI.IIMDataSendListener listener) {
		synchronized (imDataSendListener) {
			imDataSendListener.add(listener);
		}
	}
	
	/**
	 * Removes only the first matching entry; an absent listener is ignored.
	 */
	public static void removeIIMDataSendListener(clientJNI.IIMDataSendListener listener) {
		synchronized (imDataSendListener) {
			imDataSendListener.remove(listener);
		}
	}
	
	/**
	 * Waits if an answer is being dispatched on another thread, since both lock
	 * dispatchTextAnswerListener.
	 */
	public static void addDispatchTextAnswerListener(clientJNI.IDispatchTextAnswerListener listener) {
		synchronized (dispatchTextAnswerListener) {
			dispatchTextAnswerListener.add(listener);
		}
	}
	
	public static void removeDispatchTextAnswerListener(clientJNI.IDispatchTextAnswerListener listener) {
		synchronized (dispatchTextAnswerListener) {
			dispatchTextAnswerListener.remove(listener);
		}
	}
	public static void addDeviceNotifyListener(clientJNI.IDeviceNotifyListener listener) {
		synchronized (deviceNotifyListener) {
			deviceNotifyListener.add(listener);
		}
	}
	public static void removeDeviceNotifyListener(clientJNI.IDeviceNotifyListener listener) {
		synchronized (deviceNotifyListener) {
			deviceNotifyListener.remove(listener);
		}
	}
	
	public static void addImageFileUploadListener(clientJNI.IImageFileUploadListener listener) {
		synchronized (imageFileUploadListener) {
			imageFileUploadListener.add(listener);
		}
	}
	
	public static void removeImageFileUploadListener(clientJNI.IImageFileUploadListener listener) {
		synchronized (imageFileUploadListener) {
			imageFileUploadListener.remove(listener);
		}
	}
	
	public static void addImageFileDownloadListener(clientJNI.IImageFileDownloadListener listener) {
		synchronized (imageFileDownloadListener) {
			imageFileDownloadListener.add(listener);
		}
	}
	
	/**
	 * The only remover for image download listeners, paired with addImageFileDownloadListener
	 * despite its spelling.
	 */
	public static void reomveImageFileDownloadListener(clientJNI.IImageFileDownloadListener listener) {
		synchronized (imageFileDownloadListener) {
			imageFileDownloadListener.remove(listener);
		}
	}
	
	/**
	 * A listener registered here receives both online and offline events.
	 */
	public static void addDeviceOnOffLineListener(clientJNI.IDeviceOnOffLineListener listener) {
		synchronized (deviceOnOffLineListener) {
			deviceOnOffLineListener.add(listener);
		}
	}
	public static void removeDeviceOnOffLineListener(clientJNI.IDeviceOnOffLineListener listener) {
		synchronized (deviceOnOffLineListener) {
			deviceOnOffLineListener.remove(listener);
		}
	}
	
	public static void addDeviceListListener(clientJNI.IDeviceListListener listener) {
		synchronized (devicelistener) {
			devicelistener.add(listener);
		}
	}
	
	public static void removeDeviceListListener(clientJNI.IDeviceListListener listener) {
		synchronized (devicelistener) {
			devicelistener.remove(listener);
		}
	}
	/**
	 * Listeners added here receive both JNICB_Alarm_proc overloads.
	 */
	public static void addAlarmListener(clientJNI.IAlarmListener listener) {
		synchronized (alarmListener) {
			alarmListener.add(listener);
		}
	}
	public static void removeAlarmListener(clientJNI.IAlarmListener listener) {
		synchronized (alarmListener) {
			alarmListener.remove(listener);
		}
	}
	/**
	 * One registration covers all four GPS track-file callbacks.
	 */
	public static void addGpsTrackFileListener(clientJNI.IGpsTrackFileListener listener) {
		synchronized (gpstrackListener) {
			gpstrackListener.add(listener);
		}
	}
	public static void removeGpsTrackFileListener(clientJNI.IGpsTrackFileListener listener) {
		synchronized (gpstrackListener) {
			gpstrackListener.remove(listener);
		}
	}
	/**
	 * Listeners added here are told about disconnects through JNICB_LoginDisconnect_proc.
	 */
	public static void addLoginListener(clientJNI.ILoginStateListener listener) {
		synchronized (loginListener) {
			loginListener.add(listener);
		}
	}
	public static void removeLoginListener(clientJNI.ILoginStateListener listener) {
		synchronized (loginListener) {
			loginListener.remove(listener);
		}
	}
	public static void addUserListListener(clientJNI.IUserListListener listener) {
		synchronized (userListListener) {
			userListListener.add(listener);
		}
	}
	public static void removeUserListListener(clientJNI.IUserListListener listener) {
		synchronized (userListListener) {
			userListListener.remove(listener);
		}
	}
	/**
	 * Replaces any earlier listener rather than adding one; passing null stops delivery of
	 * another-login events.
	 */
	public static synchronized void setIAnotherLoginListener(IAnotherLoginListener iListener) {
		anotherLoginListener = iListener;
	}
	/**
	 * Replaces the single message listener; null leaves JNICB_GetMessageNotify_proc only logging.
	 */
	public static synchronized void setGetMessageListener(IGetMessageNotifyListener nListener) {
		getMessageListener = nListener;
	}
	
	//初始化
	public native static int TSV_C_Initialize(int nNum);
	
	//初始化连接
	public native static int TSV_C_InitializeEx(int nNum,int nKeepAliveTime,boolean bNeedLoginMap,long nLoginMapTimeout,boolean bNeedConvertCharset,long clientID);
	/**
	 * Like every native declaration here, calling it before its implementing library is loaded
	 * throws UnsatisfiedLinkError.
	 */
	public native static int TSV_C_Login(String szSrvAddr, short userType,
						String szUserName, String szPasswd,
						long[] pLoginID,int nTimeoutSec,long[] errorCode);
	/**
	 * Differs from TSV_C_Login only by the bOnline argument placed before pLoginID; the other
	 * arguments keep the same order.
	 */
	public native static int TSV_C_LoginEx(String szSrvAddr, short userType,
						String szUserName, String szPasswd, boolean bOnline,
						long[] pLoginID,int nTimeoutSec,long[] errorCode);
	public native static int TSV_C_LoginIsValid(long loginId);
	/**
	 * Returns boolean, unlike TSV_C_Login, which returns int.
	 */
	public native static boolean TSV_C_LogOut(long nLoginID);
	public native static int TSV_C_ApplyNewUser(String szSrvAddr, short userType,
							String szUserName, String szMail, String szPasswd,long[] pLoginID,
							int nTimeoutSec);
	public native static int TSV_C_ApplyNewUserEx(String szSrvAddr, short userType,
							String szPhoneNum, String szMail, String szPasswd,String szPOI,
							String szDeviceID, String szVCode,long[] pLoginID,
							int nTimeoutSec);
	/**
	 * Same as TSV_C_ApplyNewUserEx with szOrgID added after szVCode; arguments are positional, so
	 * swapping two strings still compiles but sends the wrong values.
	 */
	public native static int TSV_C_ApplyNewUserEx1(String szSrvAddr, short userType,
			String szPhoneNum, String szMail, String szPasswd,String szPOI,
			String szDeviceID, String szVCode,String szOrgID,long[] pLoginID,
			int nTimeoutSec);
	public native static int TSV_C_ResetUserPasswordRequire(String szSrvAddr,short userType,String szUserName,int nTimeoutSec);
    public native static int TSV_C_ResetUserPassword(String szSrvAddr,short userType,String szUserName,String szNewPasswd,int nCheckCode,int nTimeoutSec);
	public native static int TSV_C_ModifyUserInfo(long nLoginID, int nItem, String szContent, int nTimeoutSec);
	public native static int TSV_C_ModifyUserPassword(long nLoginID, String szUserName, String szNewPassword, int nTimeoutSec);
	public native static int TSV_C_Request_DeviceList(long nLoginID, int nCount, String szCurDev);
	public native static int TSV_C_GetDeviceParam(long nLoginID, String szDeviceID,
										int nFlag, int nChannel, String szUser, int nParamWPT, int nTimeoutSec);
	public native static int TSV_C_SetDeviceParam(long nLoginID, String szDeviceID,
										int nFlag, int nChannel, String szParam, int nParamWPT, int nTimeoutSec);
	public native static int TSV_C_TransPTZ(long nLoginID, String szDeviceID,
										int nChannelNo, String szCmd, int nTimeoutSec);
	public native static int TSV_C_PTZPreset(long nLoginID, String szDeviceID,
										int nChannel, long ptzCtrlValue, int nTimeoutSec);
	public native static int TSV_C_PTZTrack(long nLoginID, String szDeviceID,
										int iChannel, long ptzCtrlValue);
	public native static int TSV_C_RestartDevice(long nLoginID, String szDeviceID);
	public native static int TSV_C_DevicePowerControl(long nLoginID, String szDeviceID, int cmdCode);
	public native static int TSV_C_GetFlowRateCounter(long nLoginID, long[] pBuf);
	public native static int TSV_C_Uninitialize();
	/**
	 * timeout is a short, so int values must be cast and cannot exceed 32767.
	 */
	public native static int TSV_C_PTZCruise(long nLoginID,String szDeviceID,int iChannel,long ptzCruiseValue,int switchPort,int switchExStatus,short timeout);
	public native static int TSV_C_DeviceUpdate(long nLoginID,String szDeviceID,String szFileName,int TimeoutSec);
    public native static int TSV_C_CancelUploadFile(long nLoginID, int nTaskID);
    public native static int TSV_C_CancelDownloadGpsTrackFile(long nLoginID, int nTaskID);
    /**
     * Takes the task id as a long and returns boolean, while TSV_C_CancelDownloadGpsTrackFile
     * takes an int and returns int.
     */
    public native static boolean TSV_C_CancelFindGpsTrackFile(long nLoginID, long nTaskID);
    public native static String TSV_C_GetBindReturnStr();
    public native static int TSV_C_ReportToken(long nLoginID,int nType,int appType1,int huaweiPnsType,String token,int nTime);
    public native static int TSV_C_GetGroupUserList(long nLoginID, String szGroupID);
    public native static int TSV_C_DownloadImageHead(long nLoginID,String szDeviceID,int nImgID,String szFileName,int nTimeout,String szTempDir,long[] nTaskId);
	public native static int TSV_C_BindDeviceToUser(long nLoginID,String szDeviceIDs,String szUserName,int nPermitAdd,int timeout);
	public native static int TSV_C_UnBindDeviceFromUser(long nLoginID,String szDeviceIDs,String szUserName,int nPermitAdd,int timeout);
	public native static int TSV_C_DownloadGpsTrackFile(long nLoginID, String szStartTime, String szDeviceID, int nTimeoutSec, String szRecordPath, long[] nTaskID);
	public native static String TSV_C_Query_OrganizeContent(String szUserName,short userType,int socketID,String szDate);
	public native static boolean TSV_C_GetLastOffLinePosition(long nLoginID,String szDeviceID);
	public native static boolean TSV_C_EnterTraceMode(long nLoginID, String szDeviceID, boolean bXmlOrJson);
	/**
	 * Returns void, so this call gives the caller no result to check.
	 */
	public native static void TSV_C_SetProtocolType(int nProtocolType);
	public native static boolean TSV_C_SubscribeAFrame(long nLoginID,String szDeviceID,boolean bXmlOrJson);
	public native static boolean TSV_C_SubscribeBFrame(long nLoginID,String szDeviceID,boolean bXmlOrJson);
	public native static void TSV_C_SetRecordQueryMode(int nRecordQueryMode);
	public native static boolean TSV_C_FindGpsTrackFile(long nLoginID, String szStartTime,String szEndTime, String szDeviceID,int nTimeOutSec, long[] pTaskID);
	public native static int TSV_C_OpenTransDataChannel(long nLoginID, String[] pDeviceIDList,int nHandleCount);
	public native static int TSV_C_UploadFile(long nLoginID, String szFileName, long[] pTaskID);
	public native static int TSV_C_UploadImageHead(long nLoginID, String szDeviceID, String szFileName, long[] pTaskID);
	public native static int TSV_C_SendData2CommonPort_Transparent(long nLoginID, int nHandleID, String szSend, int nWriteMinSize);
	public native static int TSV_C_CloseCommonPort_Transparent(long nLoginID, int nHandle);
	public native static int TSV_C_SendDataToServer(long nLoginID,int nTransType,int nTotalTimeOrSize, String szReceiver,int errorAdd1,int errorAdd2,int errorAdd3, String szContent, String szExtraFields, byte[] pData, int nDataLen);
	public native static int TSV_C_DispatchText(long nLoginID,String szReceiver,int nCmdID,int nAckID,int nFlag,String szContent);
	public native static int TSV_C_OperationDatabase(long nLoginID,String szUserName,byte cDBOpType,String filePath,long fileSize);
	public native static int TSV_C_OperationDatabaseByCallBack(long nLoginID,String szUserName,byte cDBOpType);
	public native static int TSV_C_ModifyDevItem(long nLoginID,String szDeviceID,int itemID,String szItemValue,int nTimeout);
	public native static int TSV_C_OpenCommonPort_Transparent(long nLoginID,String szSerialFlag,int nChannel,int nBaudIndex,int nCheckBit,int nStopBit,long nTimeoutSec,long[] pHandleID);
	public native static int TSV_C_GetUpgradeFileList(long nLoginID);
	public native static int TSV_C_ModifySafeArea(long nLoginID,String szDeviceID,
			int cFlags,double dLatitude,double dLongitude,int nAreaRadius,int cFormatAndAlarm,int nsAreaWH,int nsReserved,String szAreaName,int nTimeoutSec);
	
}
