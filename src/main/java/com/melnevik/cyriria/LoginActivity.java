/*
 * Shows a login form, runs the native login call on a background thread and hands results back to
 * the UI thread through a handler that holds the activity weakly. A tap on the login button is
 * posted as a message, and the handler then calls onLogonButton. That method checks the fields,
 * swaps in the splash layout, shows a timed progress dialog and starts a thread that logs out the
 * previous session, calls doLogin, and then either opens MainActivity or posts the failure code
 * back. Credentials and the remember-me flag live in the private LOGIN_SET preferences, which
 * initLoginData reads to prefill the form.
 */
package com.melnevik.cyriria;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevik.config.FontsManager;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.widgets.MyProgressDialog;

import java.lang.ref.WeakReference;

import weltaRia.pkg.clientJNI;

public class LoginActivity extends Activity implements View.OnClickListener {
	MyAppContext appContext = null;
	private TextView registernew_tv;
	private CheckBox rememberpwd;
	private TextView maintitle;
	private LayoutInflater mInflater;
	private String userName;
	private String password;
	private Button login_bt;
	private EditText userId;
	private EditText passwd;
	Activity fContext;
	private Button forget_passwd_button;
	private Button setup_wifi_button;
	private LinearLayout new_account_button;
	/**
	 * Time of the last back press in milliseconds; it starts at 0, so the first press is always
	 * more than 2000 ms later and only shows the toast.
	 */
	private long mExitTime;
	
	/**
	 * Both layouts are inflated once and swapped with setContentView; all widget fields are looked
	 * up in login_layout, so they stay valid after switching back from the splash screen.
	 */
	private RelativeLayout splash_layout;
	private LinearLayout login_layout;
	MyHandler handler = null;
	MyProgressDialog progressDialog = null;
	

	/**
	 * In seconds. The dialog takes milliseconds, so 10 becomes 10000 ms in onCreate.
	 */
	int LOGIN_TIMEOUT = 10;
	
	private void log(String text)
	{
		Log.i("LoginActivity", text);	
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		
		fContext = this;
		appContext = MyAppContext.getInstance();
		// The handler is created before any listener is set, because a login click sends to it.
		handler = new MyHandler(LoginActivity.this);
		appContext.addActivity(this);
		((MyAppContext) getApplication()).setCurrentActivity(this);
		login_layout = (LinearLayout) mInflater.inflate(
				R.layout.login_layout, null);
		splash_layout = (RelativeLayout) mInflater.inflate(R.layout.splash_layout,
				null);
		setContentView(login_layout);
		Typeface typefaceNor = FontsManager.getSegoeWp();
		Typeface typefaceLight = FontsManager.getSegoeWpLight();
		userId = (EditText) login_layout.findViewById(R.id.login_edit_account);
		passwd = (EditText) login_layout.findViewById(R.id.login_edit_password);
		login_bt = (Button) login_layout.findViewById(R.id.bt_login);
		registernew_tv = (TextView) login_layout
				.findViewById(R.id.registernew_tv);
		rememberpwd = (CheckBox) login_layout.findViewById(R.id.rememberme);
		maintitle = (TextView) login_layout.findViewById(R.id.maintitle);
		rememberpwd.setOnClickListener(this);
		forget_passwd_button = (Button) login_layout
				.findViewById(R.id.forget_passwd_button);
		setup_wifi_button = (Button) login_layout
				.findViewById(R.id.setup_wifi_button);
		forget_passwd_button.setOnClickListener(this);
		setup_wifi_button.setOnClickListener(this);
		new_account_button = (LinearLayout) login_layout
				.findViewById(R.id.ll_new_account);
		new_account_button.setOnClickListener(this);

		login_bt.setOnClickListener(this);
		// LOGIN_TIMEOUT of 10 becomes a 10000 ms dialog timeout; on timeout the listener only
		// shows a toast.
		progressDialog = MyProgressDialog.createProgressDialog(fContext,
				false, LOGIN_TIMEOUT * 1000, new MyProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(MyProgressDialog dialog) {
						if (dialog != null) {
							Toast.makeText(
									fContext,
									getString(R.string.toast_connect_timeout), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		progressDialog.setMessage("");
		maintitle.setTypeface(typefaceLight);
		userId.setTypeface(typefaceLight);
		passwd.setTypeface(typefaceLight);
		forget_passwd_button.setTypeface(typefaceNor);
		registernew_tv.setTypeface(typefaceNor);
		login_bt.setTypeface(typefaceNor);
		rememberpwd.setTypeface(typefaceNor);
		// Runs last because it writes into the userId, passwd and rememberpwd views found above.
		initLoginData();
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Fills the form only when AUTOLOGIN is true; with nothing saved the defaults are "" and
	 * false, so the fields stay empty.
	 */
	void initLoginData()
	{
		SharedPreferences preferences = getSharedPreferences(Constant.LOGIN_SET, Activity.MODE_PRIVATE);
		String name = preferences.getString(Constant.USERNAME, "");
		String pwd = preferences.getString(Constant.PASSWORD, "");
		boolean autologin = preferences.getBoolean(Constant.AUTOLOGIN, false);
		
		if (autologin) {
			userId.setText(name);
			passwd.setText(pwd);
			rememberpwd.setChecked(autologin);
		} 
	}

	/**
	 * finish removes this activity, so Back from MainActivity does not return to the login form.
	 */
	public void startMain() {
		Intent intent = new Intent(this, MainActivity.class);
		this.startActivity(intent);
		this.finish();
	}

	/**
	 * Request codes 100, 101 and 102 tell these screens apart, but onActivityResult is empty, so
	 * their results are not acted on.
	 */
	public void startForgotPw() {
		Intent intent = new Intent(this, ForgotPasswordActivity.class);
		this.startActivityForResult(intent, 100);
	}

	public void startNewAccount() {
		Intent intent = new Intent(this, NewAccountActivity.class);
		this.startActivityForResult(intent, 101);
	}

	public void setupServer() {
		Intent intent = new Intent(this, SetUpWifiActivity.class);
		this.startActivityForResult(intent, 102);
	}

	/**
	 * These share the switch in MyHandler with ON_LOGIN_RESULT (0), so all three values must stay
	 * distinct.
	 */
	static final int ON_CLICK_LOGIN_BUTTON = 1;
	static final int HIDE_PROCESS_DIALOG = 2;
	
	/**
	 * Called from the login thread; posting the message makes dismiss run on the UI thread.
	 */
	private void sendHideProcessMsg()
	{
		Message msg = new Message();
		msg.what = HIDE_PROCESS_DIALOG;
		handler.sendMessage(msg);
	}

	/**
	 * Text is not trimmed, so a field holding only spaces passes the check. Both paths return
	 * false; the outcome of the login arrives later through the handler.
	 */
	private boolean onLogonButton() {
		final String userId=this.userId.getText().toString();
		final String passwd=this.passwd.getText().toString();
		
		if (userId.equals("")||passwd.equals("")){
        	MyAppContext.makeToast(R.string.toast_login_wrong_info);
        	setContentView(login_layout);
            return false;
        }
		
		setContentView(splash_layout);
		progressDialog.show();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				MyAppContext application = (MyAppContext) getApplication();
				// The worker reads the fields again from the views instead of using the locals
				// checked above.
				final String userId=LoginActivity.this.userId.getText().toString();
				final String passwd=LoginActivity.this.passwd.getText().toString();
				
				
				log("login out");
				// Ends the session stored in hLoginId before logging in again, so a repeated login
				// replaces the earlier handle.
				clientJNI.TSV_C_LogOut(application.hLoginId);
				int iRet =doLogin(userId, passwd);
				// The dialog is hidden before branching, so it closes on success and on failure.
				sendHideProcessMsg();
				if(iRet==0){
					MyAppContext.getInstance().setLogin(true);
					// Uses the handle just stored by doLogin and writes the list to devicelist.xml
					// under DEVICELIST_FILEPATH.
					clientJNI.TSV_C_Request_DeviceList(application.hLoginId, 0 , Constant.DEVICELIST_FILEPATH +"devicelist.xml");
					startMain();
				}	
				else {
					MyAppContext.getInstance().setLogin(false);
					Message msg = new Message();
					msg.what = ON_LOGIN_RESULT;
					// The raw return code travels in arg1, and handleMessage chooses the toast
					// text from it.
					msg.arg1 = iRet;
					handler.sendMessage(msg); 
					log("login failed");
					return;
				}
				
			}
		});
		thread.start();
		return false;
	}
	
	/**
	 * Blocking call, run on the worker thread. The one-element arrays act as output parameters for
	 * the native login. On 0 the handle, login type and user id go into the application object and
	 * the credentials are saved.
	 */
	public int doLogin(String userId, String passwd){
		long[] arrayhLoginId = new long[1];
		long[] arrayhLogType = new long[1];
		userName = userId;
		password = passwd;
		MyAppContext application = (MyAppContext) getApplication();
		
		Log.i("iwtac", "login addr="+Constant.SERVER_ADDR+" port="+Constant.SERVER_PORT + " NAME="+userName); 
		int iRet = clientJNI.TSV_C_Login(Constant.SERVER_ADDR, Constant.SERVER_PORT,
				userName, password, arrayhLoginId, clientJNI.LOGIN_TIMEOUT, arrayhLogType);

		if (0 == iRet) {
			application.hLoginId = arrayhLoginId[0];
			// The native output is a long and is narrowed to int here.
			application.hLogType = (int) arrayhLogType[0];
			application.setUserId(userName);
			
			getSharedPreferences(Constant.LOGIN_SET, Activity.MODE_PRIVATE).edit().putString(Constant.USERNAME, userName).
				putString(Constant.PASSWORD, password).commit();	
		} else {
			if(iRet == 57352){ //wrong psw
				getSharedPreferences(Constant.LOGIN_SET, Activity.MODE_PRIVATE).edit().putString(Constant.USERNAME, userName).
				putString(Constant.PASSWORD, password).commit();	
			}
		}

		return iRet;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 5000 ms stores 5000; a second press at 6500 ms gives 1500, which
			// is not above 2000, so the app exits. Back is always consumed by returning true.
			if ((System.currentTimeMillis() - mExitTime) > 2000)  
	        {  
				MyAppContext.makeToast("Press again to exit");
	            mExitTime = System.currentTimeMillis();  
	        } else {  
	        	MyAppContext.getInstance().exit();
	        }  
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private  final static int ON_LOGIN_RESULT = 0;
	/**
	 * Static with a WeakReference so queued messages do not keep the activity reachable.
	 */
	private static class MyHandler extends Handler {
		WeakReference<LoginActivity> mActivity;

		MyHandler(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginActivity theActivity = mActivity.get();
			String toastText = "";
			switch (msg.what) {
			case ON_LOGIN_RESULT:
				// Three specific codes pick their own strings; any other nonzero code falls
				// through to toast_login_fail.
				if (57351 == msg.arg1) {
					toastText = theActivity
							.getString(R.string.toast_login_already);
				} else if (61958 == msg.arg1) {
					toastText = theActivity
							.getString(R.string.toast_network_unreachable);
				} else if (57352 == msg.arg1) {
					toastText = theActivity
							.getString(R.string.toast_login_wrong_info);
				} else {
					toastText = theActivity
							.getString(R.string.toast_login_fail);
				}
				// Restores the form so the user can try again after a failed login.
				theActivity.login_bt.setClickable(true);
				theActivity.setContentView(theActivity.login_layout);
				MyAppContext.makeToast(toastText);
				break;
				
			case ON_CLICK_LOGIN_BUTTON:
				theActivity.onLogonButton();
				break;
			case HIDE_PROCESS_DIALOG:
				if( theActivity.progressDialog != null)
					theActivity.progressDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		// The login tap is queued on the handler rather than called directly, so onLogonButton
		// runs in a later message on the UI thread.
		switch (v.getId()) {
		case R.id.bt_login:
			Message msg = new Message();
			msg.what = ON_CLICK_LOGIN_BUTTON;
			handler.sendMessage(msg);			
			
			break;
			
		case R.id.forget_passwd_button:
			startForgotPw();
			break;
		case R.id.ll_new_account:
			startNewAccount();
			break;
		case R.id.setup_wifi_button:
			// Opens the Wi-Fi setup screen without a request code, unlike setupServer.
			Intent intent = new Intent(this, SetUpWifiActivity.class);
			startActivity(intent);
			break;
		case R.id.rememberme:
			SharedPreferences preferences = getSharedPreferences(
					Constant.LOGIN_SET, Activity.MODE_PRIVATE);
			// The checkbox state is saved on every click and read back by initLoginData the next
			// time the activity is created.
			boolean ch = rememberpwd.isChecked();
			preferences.edit().putBoolean(Constant.AUTOLOGIN, ch).commit();
			break;
		}
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
	}

}
