/*
 * Shows the family members bound to the current device and lets an admin bind another user to it,
 * either from a phone-book contact or from a typed ID. Choices made in dialogs come back through
 * onTextSet, doPressMethod and doLongPressMethod. Network calls run on worker threads and report
 * back through MyHandler, which updates the list and shows toasts on the main thread. The list
 * reloads when MyAppContext reports a user-list change; the activity registers for that in
 * onCreate and unregisters in onDestroy. The fields curNumber and toChangeDeviceId carry the
 * chosen user ID or device from a dialog to the call it triggers.
 */
package com.melnevik.cyriria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevik.tsvalarmnew.R;
import com.cyriria.adapters.FamilyMemberAdapter;
import com.cyriria.adapters.MyAlertDialogAdapter;
import com.cyriria.data.DeviceNode;
import com.cyriria.utils.CallbackUtil;
import com.cyriria.widgets.MyAlertDialog;
import com.cyriria.widgets.MyListView;
import com.cyriria.widgets.MyProgressDialog;
import com.cyriria.widgets.MyTextEntryDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import weltaRia.pkg.clientJNI;

public class AuthorizationActivity extends Activity implements
		View.OnClickListener, CallbackUtil.OnMethodCallback,
		MyAppContext.IAPPUserListChangedListener, MyListView.OnRefreshListener,
		MyTextEntryDialog.IOnTextSetListener {
	/**
	 * Message codes for MyHandler. AUTHORIZE_DEV_TO_USER is not a message code; it is the request
	 * code that onActivityResult matches for the contact picker.
	 */
	static final int ON_USER_FAMILY_CHANGED = 9;
	static final int ON_MODIFY_DEVNAME = 7;
	static final int ON_AUTHORIZE_DEV_TO_USER = 8;
	static final int AUTHORIZE_DEV_TO_USER = 105;

	/**
	 * MESSAGE_OK is posted after an unbind call returns 0; MyHandler shows a short "OK" toast for
	 * it.
	 */
	static final int MESSAGE_OK = 10;
	static final int MESSAGE_FAIL = 11;

 	/**
 	 * Created in onCreate on the main thread, so messages posted here from worker threads are
 	 * handled where views can be touched.
 	 */
 	MyHandler handler;
 	Context context;
 
 	MyListView family_menber_mylistview;
 	FamilyMemberAdapter adapter;

 	LinearLayout family_member_switch_llayout;

 	TextView family_member_nickname_textview;

 	Button family_member_authorize_button;
 	private CallbackUtil mBridge;
 	private MyAlertDialog switchDeviceDialog;

	private String toChangeDeviceId = null;

 	private ImageView imv_backtolast = null;

	private MyProgressDialog progressDialog;
	/**
	 * Phone numbers of the picked contact. curNumber is the one to bind, taken from this list or
	 * from a typed ID, and is read later by the worker thread in doAuthorizeDevFromUserID.
	 */
	String[] numberList = null;
	String curNumber = null;

	void log(String msg) {
		Log.i("Authorization", msg);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_member_layout);
		context = this;
		handler = new MyHandler(this);

		family_menber_mylistview = (MyListView) findViewById(R.id.family_menber_mylistview);
		adapter = new FamilyMemberAdapter(this);
		family_menber_mylistview.setAdapter(adapter);
		family_menber_mylistview.setLoadEnable(false);
		family_menber_mylistview.setOnRefreshListener(this);

		imv_backtolast = (ImageView) findViewById(R.id.backtolast);
		family_member_switch_llayout = (LinearLayout) findViewById(R.id.family_member_switch_llayout);
		family_member_nickname_textview = (TextView) findViewById(R.id.family_member_nickname_textview);
		family_member_authorize_button = (Button) findViewById(R.id.family_member_authorize_button);

		
		
		family_member_switch_llayout.setOnClickListener(this);
 		family_member_authorize_button.setOnClickListener(this);
 		imv_backtolast.setOnClickListener(this);
		
 		// Fills the list once at start; later changes arrive through onUserListChanged.
 		updateView();
		MyAppContext.getInstance().addUserListChangedListener(this);
	}

	/**
	 * Does nothing when no device is current, so the views keep their previous content. Otherwise
	 * it shows the current device's members and name. The authorize button is shown only to an
	 * admin of that device, and INVISIBLE keeps its space in the layout.
	 */
	private void updateView() {
		DeviceNode curNode = MyAppContext.getInstance()
				.getCurrentNode();
		if (curNode == null)
			return;
		adapter.setData(MyAppContext.getInstance()
				.getCurFamilyMemberList());
		adapter.notifyDataSetChanged();
		family_member_nickname_textview.setText(curNode.getDeviceName());
		family_member_authorize_button
				.setVisibility(MyAppContext.getInstance()
						.isAdminOfCurrentDev() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		// Unregisters so MyAppContext no longer calls back into an activity that is being
		// destroyed.
		MyAppContext.getInstance().removeUserListChangedListener(this);
		super.onDestroy();
	}

	/**
	 * Offers two unbind tools. Each opens a text dialog whose id tells onTextSet which unbind call
	 * to make; the second dialog expects input in the form "sn;user".
	 */
	void unbindAll() {
		final String items[] = { "unbind device", "unbind user-dev"};
		new AlertDialog.Builder(new ContextThemeWrapper(
				AuthorizationActivity.this, R.style.AlertDialogCustom))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyTextEntryDialog dlg;
						// context was set to this activity in onCreate, so the cast holds.
						AuthorizationActivity act = (AuthorizationActivity) context;
						switch (which) {
						case 0:
							dlg = new MyTextEntryDialog(context,
									TXP_UNBIND_ALL, "unbind dev relationship",
									"sn");
							dlg.setOnTextSetListener(act);
							dlg.show();
							break;
						case 1:
							dlg = new MyTextEntryDialog(context,
									TXP_UNBIND_DEV_USER, "unbind dev-user", "sn;user");
							dlg.setOnTextSetListener(act);
							dlg.show();
							break;
					
						}
					}
				}).create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast:
			finish();
			break;
		case R.id.family_member_switch_llayout:
			doSwitchDevice();
			break;
		case R.id.family_member_authorize_button:
			doAuthorize();
			break;
		case R.id.unbindeverything:
			unbindAll();
			break;
		}
	}

	/**
	 * Builds a device picker from MyAppContext's device list. It then registers this activity with
	 * the shared CallbackUtil, so a tap on a row reaches doPressMethod and a long press reaches
	 * doLongPressMethod.
	 */
	protected void doSwitchDevice() {
		List<String> ds = MyAppContext.getInstance().getDeviceList();
		MyAlertDialogAdapter mAdapter = new MyAlertDialogAdapter(this, ds);
		switchDeviceDialog = new MyAlertDialog(this);
		switchDeviceDialog.setAdapter(mAdapter);
		mBridge = CallbackUtil.getInstance();
		mBridge.setOnMethodCallback(this);
	}

	@Override
	public void doPressMethod(int position) {
		// If no node exists at the tapped position, the current device stays unchanged, but the
		// view is still refreshed and the picker closed.
		DeviceNode node = MyAppContext.getInstance().getNodeByIndex(position);
		if (node != null) {
			MyAppContext.getInstance().setCurrentNode(node.getGUID());
		}
		updateView();
		switchDeviceDialog.dismiss();
	}

	@Override
	public void doLongPressMethod(int position) {
		DeviceNode dn = MyAppContext.getInstance().getNodeByIndex(position);
		// Kept so onTextSet renames this device and not the current one.
		toChangeDeviceId = dn.getGUID();
		MyTextEntryDialog dlg = new MyTextEntryDialog(this,
				TXP_CHANGE_DEV_NAME,
				getString(R.string.title_changedevname), dn.getDeviceName());
		dlg.setOnTextSetListener(this);
		dlg.show();
	}

	/**
	 * Row 0 opens the contact picker and continues in onActivityResult. Row 1 asks for a user ID,
	 * which arrives in onTextSet as TXP_AUTHORIZETION_ID. Both paths end in
	 * doAuthorizeDevFromUserID.
	 */
	private void doAuthorize() {
		final String[] items = {
				getString(R.string.phone_addr_book),
				getString(R.string.input_user_id) };
		new AlertDialog.Builder(new ContextThemeWrapper(
				AuthorizationActivity.this, R.style.AlertDialogCustom))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							doAuthorizeDevFromContacts();
							break;
						case 1:
							AuthorizationActivity act = (AuthorizationActivity) context;
							MyTextEntryDialog dlg = new MyTextEntryDialog(
									context, TXP_AUTHORIZETION_ID,
									getString(R.string.title_enter_userid), "");
							dlg.setOnTextSetListener(act);
							dlg.show();
							break;
						}
					}
				}).create().show();
	}

	protected void doAuthorizeDevFromContacts() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, AUTHORIZE_DEV_TO_USER);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == AUTHORIZE_DEV_TO_USER) {
			if (resultCode == RESULT_OK) {
				if (data == null)
					return;
				ContentResolver contentResolver = getContentResolver();
				Uri contactData = data.getData();

				// Reads the picked contact's _ID, then uses it to query that contact's phone
				// numbers.
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(contactData, null, null, null,
						null);
				cursor.moveToFirst();
				String contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor phone = contentResolver.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[] { contactId }, null);

				// A contact with no number does nothing. With one number, binding starts at once.
				// With several, say three, numberList gets three entries and a chooser appears;
				// only the number tapped is bound.
				if (phone.getCount() > 0) {
					numberList = new String[phone.getCount()];
					int count = 0;
					// The cursor starts before the first row, so the loop reads every row and
					// count ends equal to the number of rows.
					while (phone.moveToNext()) {
						numberList[count] = phone
								.getString(phone
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						log(numberList[count]);
						count++;
					}
					phone.close();
					if (count > 1) {
						new AlertDialog.Builder(AuthorizationActivity.this)
								.setItems(numberList,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog, int which) {
												curNumber = numberList[which];
												log(curNumber);
												doAuthorizeDevFromUserID();
											}
										}).create().show();
					} else {
						curNumber = numberList[0];
						doAuthorizeDevFromUserID();
					}
				}
			}
		}
	}

	/**
	 * Shows a progress dialog with an 8000 ms timeout, then binds curNumber to the current device
	 * on a worker thread. The result goes to MyHandler as ON_AUTHORIZE_DEV_TO_USER, with the
	 * server's return string and the number in the bundle.
	 */
	protected void doAuthorizeDevFromUserID() {
		progressDialog = MyProgressDialog
				.createProgressDialog(
						this,
						false,
						8000,
						new MyProgressDialog.OnTimeOutListener() {
							@Override
							public void onTimeOut(
									MyProgressDialog progressDialog) {
								if (progressDialog != null) {
									Toast.makeText(
											context,
											getString(R.string.toast_operation_timeout),
											Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
								}
							}
						});
		progressDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// On these early returns nothing is posted. The progress dialog then stays open
				// until its timeout listener shows the timeout toast and dismisses it.
				if (!MyAppContext.isConnectedToServer(true)) {
					return;
				}
				if (MyAppContext.getInstance().getCurrentNode() == null)
					return;
				int result = clientJNI.TSV_C_BindDeviceToUser(
						MyAppContext.getInstance().hLoginId, MyAppContext
								.getInstance().getCurrentNode().getGUID(), curNumber
								, 0, 5000);
				String returnStr = clientJNI.TSV_C_GetBindReturnStr();
				Message msg = new Message();
				msg.what = ON_AUTHORIZE_DEV_TO_USER;
				msg.arg1 = result;
				Bundle bundle = new Bundle();
				bundle.putString("returnstr", returnStr);
				bundle.putString("curNumber", curNumber);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Only posts a message, so it works from any thread. The deviceId is put in the bundle, but
	 * the handler reloads the current device's list whichever device changed.
	 */
	@Override
	public void onUserListChanged(String deviceId) {
		Message msg = new Message();
		msg.what = ON_USER_FAMILY_CHANGED;
		Bundle bundle = new Bundle();
		bundle.putString("groupname", deviceId);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Pull-to-refresh asks MyAppContext to reload the current device's group. The list view's
	 * refresh indicator ends only when ON_USER_FAMILY_CHANGED is handled.
	 */
	@Override
	public void onRefresh() {
		DeviceNode curNode = MyAppContext.getInstance().getCurrentNode();
		if (curNode != null)
			MyAppContext.getInstance().refreshGroup(curNode.getGUID());
	}

	/**
	 * Holds the activity through a weak reference so queued messages do not keep a finished
	 * activity alive. Messages that arrive after the activity has been collected are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<AuthorizationActivity> mActivity;

		MyHandler(AuthorizationActivity activity) {
			mActivity = new WeakReference<AuthorizationActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AuthorizationActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case ON_USER_FAMILY_CHANGED:
				theActivity.adapter.setData(MyAppContext.getInstance()
						.getCurFamilyMemberList());
				theActivity.adapter.notifyDataSetChanged();
				theActivity.family_menber_mylistview.onRefreshComplete();
				break;
			// Rebuilds the picker's adapter so a renamed device shows its new name.
			// switchDeviceDialog is set only by doSwitchDevice.
			case ON_MODIFY_DEVNAME: {
				List<String> ds = MyAppContext.getInstance().getDeviceList();
				MyAlertDialogAdapter mAdapter = new MyAlertDialogAdapter(
						theActivity, ds);
				theActivity.switchDeviceDialog.setAdapter(mAdapter);
			}
				break;
			case ON_AUTHORIZE_DEV_TO_USER: {
				if (theActivity.progressDialog != null) {
					theActivity.progressDialog.dismiss();
				}
				String toast;
				// Both 0 and 0xe113 count as a successful bind and trigger a reload of the current
				// device's group; any other result shows the failure toast.
				if (0xe113 == msg.arg1) {
					toast = theActivity.getString(R.string.toast_bind_ok);
					MyAppContext.getInstance().refreshGroup(
							MyAppContext.getInstance().getCurrentNode()
									.getGUID());
				} else if (msg.arg1 == 0) {
					toast = theActivity.getString(R.string.toast_bind_ok);
					MyAppContext.getInstance().refreshGroup(
							MyAppContext.getInstance().getCurrentNode()
									.getGUID());
				} else {
					toast = theActivity.getString(R.string.toast_bind_ng);
				}
				Toast.makeText(theActivity.context, toast, Toast.LENGTH_SHORT)
						.show();
			}
				break;
			case MESSAGE_OK: {
				Toast.makeText(theActivity.context, "OK", Toast.LENGTH_SHORT).show();
				
			}
				break;
			case MESSAGE_FAIL: {
				Toast.makeText(theActivity.context, "FAIL", Toast.LENGTH_SHORT).show();
				
			}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Passed to MyTextEntryDialog and returned as onTextSet's dialog id.
	 */
	static final int TXP_CHANGE_DEV_NAME = 1;
	static final int TXP_AUTHORIZETION_ID = 2;
	static final int TXP_UNBIND_ALL = 3;
	static final int TXP_UNBIND_DEV_USER = 4;

	/**
	 * Dispatches on the id given when each text dialog was built. The unbind cases call the native
	 * client directly and post MESSAGE_OK only when it returns 0; any other result shows nothing.
	 */
	@Override
	public void onTextSet(int dialogId, String text) {
		switch (dialogId) {
		case TXP_CHANGE_DEV_NAME:
			MyAppContext.getInstance().ModifyDeviceName(toChangeDeviceId,
					text, this.handler, ON_MODIFY_DEVNAME);
			break;
		case TXP_AUTHORIZETION_ID:
			curNumber = text;
			doAuthorizeDevFromUserID();
			break;
		case TXP_UNBIND_ALL:
			if (0 == clientJNI.TSV_C_UnBindDeviceFromUser(
					MyAppContext.getInstance().hLoginId, text, "unbindall_admin", 1, 2000)) {
				handler.sendEmptyMessage(MESSAGE_OK);
			}
			break;
		case TXP_UNBIND_DEV_USER:
			// input is "sn;user"
			String[] splits = text.split(";");
			// "A1;bob" gives splits[0]="A1" and splits[1]="bob". Input without ';' sends nothing.
			if (splits.length > 1 && 0 == clientJNI.TSV_C_UnBindDeviceFromUser(
					MyAppContext.getInstance().hLoginId, splits[0], splits[1], 1, 2000)) {
				handler.sendEmptyMessage(MESSAGE_OK);
			}
			break;
		default:
			break;
		}

	}
}
