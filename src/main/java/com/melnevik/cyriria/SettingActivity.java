/*
 * Settings screen for the current account: each row either opens another screen or starts a device
 * action, and results that finish on worker threads come back to the UI thread through MyHandler.
 * Adding a device runs a QR scan, strips spaces from the result, binds it through the native
 * client on a background thread, then parses the returned XML into a DeviceNode and adds it to the
 * shared device list. Renaming goes from a long-press callback to a text dialog to onTextSet, with
 * the target GUID kept in toChangeDeviceId in between. switchDeviceDialog is assigned only in
 * doSwitchDevice, and doPressMethod and the ON_MODIFY_NICKNAME message both use it.
 */
package com.melnevik.cyriria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.melnevik.config.ConstantValue;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.adapters.MyAlertDialogAdapter;
import com.cyriria.data.DeviceNode;
import com.cyriria.utils.CallbackUtil;
import com.cyriria.utils.TsvUtil;
import com.cyriria.utils.Utils;
import com.cyriria.widgets.MyAlertDialog;
import com.cyriria.widgets.MyProgressDialog;
import com.cyriria.widgets.MyTextEntryDialog;
import com.cyriria.xmlparser.XmlParserBySax;
import com.weltaria.ipc.WifiIpc;
import com.zxing.activity.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import weltaRia.pkg.clientJNI;

public class SettingActivity extends Activity implements View.OnClickListener, CallbackUtil.OnMethodCallback,
		View.OnLongClickListener, MyTextEntryDialog.IOnTextSetListener {
	/**
	 * Message codes for MyHandler; of these, only ON_BIND_DEVICE and ON_MODIFY_NICKNAME are
	 * handled there.
	 */
	static final int ON_DEVICELIST=0;
	static final int USER_MAP_CHANGED = 1;
	static final int ON_FRAGMENT_SHOW = 2;
	static final int IDENTIFY_INPUT_SIMNO = 2;
	static final int ON_BIND_DEVICE = 3;
	static final int ON_MODIFY_NICKNAME = 4;
	static final int ON_HEAD_IMAGE_MSG = 5;
	static final int ON_AUTHORIZE_DEV_TO_USER = 8;
	static final int ON_DOWNLOAD_HEAD_IMAGE_MSG = 6;
	static final int ON_SWITCH_DEVICE = 7;
	static final int ON_SEND_CTRL_CMD_TO_DEVICE = 9;
	static final int ON_SET_SIMNO = 10;
	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on
	 * SCAN_QR_ACTIVITY_RESULT.
	 */
	static final int SCAN_QR_ACTIVITY_RESULT = 100;
	static final int SHOW_QR_ACTIVITY_RESULT = 101;
	static final int CAMERA_ACTIVITY_RESULT = 102;
	static final int ALBUM_ACTIVITY_RESULT = 103;
	static final int PIC_ZOOM_ACTIVITY_RESULT = 104;
	static final int AUTHORIZE_DEV_TO_USER = 105;
	
	/**
	 * Dialog ids given to MyTextEntryDialog; they come back as dialogId in onTextSet to tell which
	 * dialog was confirmed.
	 */
	private static final int TXP_CHANGE_DEV_NAME = 11;
	private static final int TXP_SETUPSERVER = 12;
	/**
	 * Created in onCreate; worker threads post their results to it so UI work runs on the main
	 * thread.
	 */
	MyHandler handler;
	Context context;
	MyAppContext appcontext;
	/**
	 * Raw scanned text with spaces kept; the space-free copy is what gets bound.
	 */
	private String scanResult;
	/**
	 * Read inside the timeout listener, so it is loaded on the UI thread before the dialog is
	 * created.
	 */
	private String timeoutMessage;
	private MyProgressDialog progressDialog;
	private MyAlertDialog switchDeviceDialog;
	private CallbackUtil mBridge;
	/**
	 * Set by doLongPressMethod and read by onTextSet when the rename dialog is confirmed.
	 */
	private String toChangeDeviceId = null;
	private ImageView imv_backtolast = null;
	
	private FrameLayout fl_wifisetup = null;         
	private FrameLayout fl_addequipment = null;  
	private FrameLayout fl_delequipment = null;      
	private FrameLayout fl_switchequipment = null;   
	private FrameLayout fl_authorization = null;   
	private FrameLayout fl_logout = null;          
	private FrameLayout fl_about = null;           

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting_info_layout);
		context = this;
		appcontext = MyAppContext.getInstance();
		handler = new MyHandler(this);
		((MyAppContext)getApplication()).setCurrentActivity(this);		
		
		imv_backtolast = (ImageView)findViewById(R.id.backtolast);
		fl_wifisetup = (FrameLayout)findViewById(R.id.fl_wifisetup);
		fl_addequipment = (FrameLayout)findViewById(R.id.fl_addEquipment);
		fl_delequipment = (FrameLayout)findViewById(R.id.fl_qrcode);
		fl_switchequipment = (FrameLayout)findViewById(R.id.fl_switchEquipment);
		fl_authorization = (FrameLayout)findViewById(R.id.fl_authorization);
		fl_logout = (FrameLayout)findViewById(R.id.fl_logout);
		fl_about = (FrameLayout)findViewById(R.id.fl_about);
		
		imv_backtolast.setOnClickListener(this);
		fl_wifisetup.setOnClickListener(this);
		fl_addequipment.setOnClickListener(this);
		fl_delequipment.setOnClickListener(this);
		fl_switchequipment.setOnClickListener(this);
		fl_authorization.setOnClickListener(this);
		fl_logout.setOnClickListener(this);
		fl_about.setOnClickListener(this);
		
		// The about row is GONE, so its server-setup click cannot fire while it stays hidden.
		fl_about.setVisibility(View.GONE);
		super.onCreate(savedInstanceState);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		Log.i("iwtac", "SettingActivity onDestroy");
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backtolast:
			finish();
			break;
		case R.id.fl_wifisetup:
			startActivity(new Intent(this,SetUpWifiActivity.class));
			break;
		case R.id.fl_addEquipment:
			doAddDeviceByQR();
			break;
		case R.id.fl_qrcode:			
			startActivity(new Intent(this, ShowQrCodeActivity.class));
			break;
		case R.id.fl_switchEquipment:
			doSwitchDevice();
			break;
		case R.id.fl_authorization:
			Intent authorizationIntent = new Intent(this, AuthorizationActivity.class);
			startActivity(authorizationIntent);
			break;
		case R.id.fl_logout:
			// The app context is stopped before the login screen opens; finish() then takes this
			// screen off the back stack.
			MyAppContext.getInstance().stop();
			Intent loginIntent = new Intent(this, LoginActivity.class);					
			startActivity(loginIntent);
			finish();
			break;		
		case R.id.fl_about:
			// Prefilled with Constant.SERVER_ADDR; the confirmed text reaches onTextSet as
			// TXP_SETUPSERVER and also shows the app version as a toast.
			MyTextEntryDialog mtd = new MyTextEntryDialog(this, TXP_SETUPSERVER,
					"Server Setup", Constant.SERVER_ADDR);
			mtd.setOnTextSetListener(this);
			mtd.show();
			MyAppContext.makeToast(Utils.getVersion());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		Log.i("iwtrace", "SettingActivity onResume");
		// On every resume, if hLoginId is 0, the login state (0, false) is passed to the running
		// Alarmservice, when one exists.
		if(MyAppContext.getInstance().hLoginId == 0 && 
		   Alarmservice.getInstance() != null) {
			Alarmservice.getInstance().onLoginSate(0, false);
		}
		super.onResume();
	}
	
	/**
	 * Builds the device-name dialog from the shared list and registers this activity as the
	 * callback of the shared CallbackUtil, whose interface methods doPressMethod and
	 * doLongPressMethod are implemented below.
	 */
	protected void doSwitchDevice() {		
		List<String> list = MyAppContext.getInstance().getDeviceList();									
		MyAlertDialogAdapter adapter = new MyAlertDialogAdapter(this,list);	
		switchDeviceDialog = new MyAlertDialog(this);
		switchDeviceDialog.setAdapter(adapter);		
		mBridge = CallbackUtil.getInstance();
		mBridge.setOnMethodCallback(this);
	}

	protected void doAddDeviceByQR() {
		Intent i = new Intent(this, CaptureActivity.class);
		startActivityForResult(i, SCAN_QR_ACTIVITY_RESULT);
	}
	
	@Override
	public void doPressMethod(int index) {
		// A null node (index with no device) leaves the current node unchanged, but the dialog is
		// still dismissed.
		DeviceNode node = appcontext.getNodeByIndex(index);
		if(node != null) {
			appcontext.setCurrentNode(node.getGUID());
		}

		switchDeviceDialog.dismiss();
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data) {
		// Cancelled scans and other request codes are ignored. A result "AB 12 CD" is bound as
		// "AB12CD".
		if (requestCode == SCAN_QR_ACTIVITY_RESULT && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			Log.i("SettingActivity", "get qrcode:" + bundle.getString("result"));
			super.onActivityResult(requestCode, resultCode, data);
			scanResult = data.getExtras().getString("result");
			onBindDev( scanResult.replaceAll(" ", "") );
		}
	}

	private void onBindDev(final String scanResult) {
		timeoutMessage = getString(R.string.timeout);
		// The dialog times out after 5000 ms, the same timeout handed to the native bind call.
		progressDialog = MyProgressDialog.createProgressDialog(this, false, 5000,
			new MyProgressDialog.OnTimeOutListener() {
				public void onTimeOut(MyProgressDialog dialog) {
					if (dialog != null) {
						Toast.makeText(SettingActivity.this.context, timeoutMessage, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				}	
		});
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without a server connection the thread returns without posting a message or
				// dismissing the dialog here.
				if (MyAppContext.isConnectedToServer(true) == false) {
					return;
				}
				
				String returnStr = null;
				// Blocking native bind: login handle, space-free scanned id, current user id, 1,
				// and a 5000 ms timeout; the int result is passed on as arg1.
				int result = clientJNI.TSV_C_BindDeviceToUser(appcontext.hLoginId, scanResult,appcontext.getCurrentUserId(),1, 5000);
				// the server also returns details when the device is already bound
				if(result == 0 || result == 0xE110 || result == 0xE113) {
					returnStr = clientJNI.TSV_C_GetBindReturnStr();
				}
				// Dismissed here on the worker thread and again in the handler, so either path
				// closes it.
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = ON_BIND_DEVICE;
				msg.arg1 = result;
				Bundle data = new Bundle();
				Log.i("BINDDEV","RETURN STR="+returnStr);
				data.putString("returnStr", returnStr);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Static with a WeakReference so queued messages do not keep the activity itself reachable.
	 */
	private static class MyHandler extends Handler {
		WeakReference<SettingActivity> mActivity;
		MyHandler(SettingActivity activity) {
			mActivity = new WeakReference<SettingActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			SettingActivity activity = mActivity.get();
			int iRet = -1;
			Bundle data;
			switch (msg.what) {
			
			case ON_BIND_DEVICE:
				if(activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				data = msg.getData();
				String returnStr = data.getString("returnStr");
				iRet = msg.arg1;
				String binddevstr = "";
				// Only result 0 parses the XML. For 0xE110 the toast is the admin-failure text, a
				// full-width colon, then the server's return string.
				if (iRet == 0) {
					ByteArrayInputStream inStream = new ByteArrayInputStream(returnStr.getBytes());
					XmlParserBySax xmlParserBySax = new XmlParserBySax();
					DeviceNode node = xmlParserBySax.parseOneDeviceXml(inStream);
					// Unparseable XML ends the case with no toast and no change to the device
					// list.
					if(node == null) {
						break;
					}
					activity.appcontext.addNodeToDevList(node);
					activity.appcontext.refreshGroup(node.getGUID());
					// The newly bound device becomes current only when no device was current
					// before.
					if(activity.appcontext.getCurrentNode() == null) {
						activity.appcontext.setCurrentNode(node.getGUID());
					}
					binddevstr = activity.getString(R.string.toast_bindok_admin);
				}
				else {
					if (0xE110 == iRet) {
						binddevstr = activity.getString(R.string.toast_bind_fail_with_admin) + "：" + returnStr;
					} else if (0xE111 == iRet) {
						binddevstr = activity.getString(R.string.toast_sorry_wrong_device);
					} else {
						binddevstr = activity.getString(R.string.toast_bind_ng);
					}
				}
				Utils.showMessage(activity, binddevstr);
				break;
			case ON_MODIFY_NICKNAME:
				// Rebuilds the adapter after a rename so the switch dialog shows the new name.
				List<String> list = MyAppContext.getInstance().getDeviceList();									
				MyAlertDialogAdapter adapter = new MyAlertDialogAdapter(activity,list);	
				activity.switchDeviceDialog.setAdapter(adapter);
				break;
			}
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// Only the about row triggers the reset; returning false leaves the long click unconsumed.
		if(view.getId() == R.id.fl_about) {
			resetParamForCurrentDev();
		}
		return false;
	}

	/**
	 * Sends the factory reset command, index 1005, with an empty body to the current device. It goes over
	 * the LAN when an address is known, otherwise by GUID through the server.
	 */
	void resetParamForCurrentDev() {
		int result = -1;
		// send over the LAN when a local address is known, otherwise through the server
		if(MyAppContext.lanIpaddr != null) {
			result = IPC_DispatchText(MyAppContext.lanIpaddr, 
								   ConstantValue.E_tsv_setFactory, 
								   1005, "");
		} else {
			result = MyAppContext.DispatchText(appcontext.getCurrentNode().getGUID(), 
										ConstantValue.E_tsv_setFactory, 
										1005, "");
		}
		// IPC_DispatchText returns 0, so on the LAN path this toast never appears.
		if(result != 0) {
			Toast.makeText(this, getString(R.string.fail), 
				Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends on a new thread and returns 0 at once, whatever the outcome. A null response clears
	 * lanIpaddr, so the next reset goes through the server.
	 */
	private int IPC_DispatchText(final String ipaddr, 
								 final int cmdId, 
								 final int cmdIndex, 
								 final String xmlsrc) {
		new Thread(new Runnable() {
			public void run() {
				String responseStr = WifiIpc.TSV_C_SendXmlCommand(ipaddr, ConstantValue.IPC_PORT, 
																  cmdId, cmdIndex, xmlsrc);
				if(responseStr == null) {
					MyAppContext.lanIpaddr = null;
				}
			}
		}).start();
		return 0;
	}
	
	@Override
	public void onTextSet(int dialogId, String text) {
		switch(dialogId) {
		case TXP_CHANGE_DEV_NAME:
			// Any change made by the filter means the name had disallowed characters; then no
			// rename is sent.
			String temp = TsvUtil.StringFilter(text);
			if (temp.equals(text)) {
				// The result comes back to handler as ON_MODIFY_NICKNAME, which refreshes the
				// switch dialog.
				MyAppContext.getInstance().ModifyDeviceName(toChangeDeviceId, 
					                                        text, 
					                                        handler, 
					                                        ON_MODIFY_NICKNAME);
			} else {
				MyAppContext.makeToast(R.string.Illegal_character);
			}
			break;
		case TXP_SETUPSERVER:
			// The entered text is passed on as is, with no filtering.
			MyAppContext.getInstance().syncRelayServer(text);
			break;
		default:
			break;
		}
	}
	
	/* customed list view */
	@Override
	public void doLongPressMethod(int index) {
		DeviceNode node = appcontext.getNodeByIndex(index);
		// Saved so onTextSet knows which device to rename; the dialog opens with the current name.
		toChangeDeviceId = node.getGUID();
		MyTextEntryDialog mtd = new MyTextEntryDialog(this, TXP_CHANGE_DEV_NAME,
				getString(R.string.name_device), node.getDeviceName());
		mtd.setOnTextSetListener(this);
		mtd.show();
	}
}
