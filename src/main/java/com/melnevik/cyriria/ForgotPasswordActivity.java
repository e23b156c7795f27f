/*
 * A password-reset screen that talks to the alarm server through the native client. The user
 * enters an account id and taps resend to ask the server for a reset code. After that, the code
 * and a new password are checked locally and sent to reset the password. Each native call runs on
 * its own thread with a 5000 ms limit while a 10000 ms progress dialog is shown. The result code
 * goes back to MyHandler, as message 1 for the code request and 0 for the reset, where the dialog
 * is closed and a toast shows the outcome. A third message counts down m_sendEmailDelay on the
 * resend label.
 */
package com.melnevik.cyriria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevik.config.FontsManager;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.widgets.MyProgressDialog;

import java.lang.ref.WeakReference;
import java.util.Timer;

import weltaRia.pkg.clientJNI;

public class ForgotPasswordActivity extends Activity implements View.OnClickListener {
	public LayoutInflater mInflater;
	MyHandler handler = null;
	LinearLayout forgot_password_layout;
	Button reset_password_button;
	Button reset_password_cancel_button;
	EditText new_account_tel_num_edittext;
	EditText sms_verify_code_edittext;
	TextView resend_sms_code_textview;
	EditText new_password_edittext;
	public static final String USER_INFOS = "Userinfo";
	public static final String ACCOUNTOK = "ACCOUNTOK";
	public static final String NAME = "NAME";
	public static final String DEVICENAME = "DEVICENAME";
	public static final String PASSWORD = "PASSWORD";
	/**
	 * Set to 2 so it does not clash with result messages 0 and 1.
	 */
	private static final int MSG_ONE_SECOND_PASS = 2; 

	/**
	 * Cancelled in onDestroy, and in the handler when the countdown reaches zero.
	 */
	private Timer m_timerRequestEmail = null;
	/**
	 * Seconds left in the resend countdown; only values above zero are counted down.
	 */
	private int m_sendEmailDelay = 0;
	private ImageView imv_backtolast = null;
	private MyProgressDialog progressDialog = null;
	
	void log(String str){
		Log.i("LoginActivity", str);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		handler = new MyHandler(this);
		((MyAppContext) getApplication()).setCurrentActivity(this);
		MyAppContext.getInstance().addActivity(this);

		// Inflated with no parent and then set as the content view.
		forgot_password_layout = (LinearLayout) mInflater.inflate(R.layout.forgot_password_layout, null);
		setContentView(forgot_password_layout);
		new_account_tel_num_edittext = (EditText) findViewById(R.id.new_account_tel_num_edittext);
		sms_verify_code_edittext = (EditText) findViewById(R.id.sms_verify_code_edittext);
		resend_sms_code_textview = (TextView) findViewById(R.id.resend_sms_code_textview);
		new_password_edittext = (EditText) findViewById(R.id.new_password_edittext);
		reset_password_button = (Button) findViewById(R.id.reset_password_button);
		reset_password_cancel_button = (Button) findViewById(R.id.reset_password_cancel_button);
		imv_backtolast = (ImageView) findViewById(R.id.backtolast);

		resend_sms_code_textview.setOnClickListener(this);
		reset_password_button.setOnClickListener(this);
		reset_password_cancel_button.setOnClickListener(this);
		imv_backtolast.setOnClickListener(this);

		new_account_tel_num_edittext.setTypeface(FontsManager.getSegoeWpLight());
		sms_verify_code_edittext.setTypeface(FontsManager.getSegoeWpLight());
		new_password_edittext.setTypeface(FontsManager.getSegoeWpLight());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so no ticks arrive after the activity is destroyed.
		if(m_timerRequestEmail != null){
			m_timerRequestEmail.cancel();
		}
	}

	/**
	 * Opens the login screen and closes this one, so pressing back does not return here.
	 */
	public void startLoginAgain() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_password_cancel_button:
			finish();
			break;
		case R.id.backtolast:
			finish();
			break;
		case R.id.reset_password_button:
			onResetPwButton();
			break;
		case R.id.resend_sms_code_textview:
			doSendMailVerifyCode();
			break;
		}
	}
	
	private void doSendMailVerifyCode(){
		// An empty account id gets a toast and no request; whitespace still counts as input.
		if (new_account_tel_num_edittext.getText().toString().equals("")) {
			MyAppContext.makeToast(getString(R.string.toast_input_phone_number));
			return;
		}
		requestResetPasswordByMail(new_account_tel_num_edittext.getText().toString());
	}


	/**
	 * The code must be exactly 6 characters and the password at least 6; for example, code "12345"
	 * is rejected before any password check.
	 */
	private void onResetPwButton(){
		String strSmsCode = sms_verify_code_edittext.getText().toString();
		String strNewPW = new_password_edittext.getText().toString();
		
		if (strSmsCode.length() != 6) {
			MyAppContext.makeToast(getString(R.string.toast_verification_code_6));
			return;
		} else if (strNewPW.length() < 6) {
			MyAppContext.makeToast(getString(R.string.toast_input_password_6_16));
			return ;
		}
		changePasswordOnServer();
		
	}
	/**
	 * Replaces progressDialog on each call. If it times out, the listener shows a failure toast
	 * and dismisses it; the result message dismisses it otherwise.
	 */
	private void waitForProcess(int timeout){
		progressDialog = MyProgressDialog.createProgressDialog(this,
				false, timeout, new MyProgressDialog.OnTimeOutListener() {
					@SuppressWarnings("deprecation")
					public void onTimeOut(MyProgressDialog dialog) {
						if (dialog != null) {
							Toast.makeText(MyAppContext.getInstance(),getString(R.string.fail), Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}
				});
		progressDialog.setMessage("");
		progressDialog.show();

	}
	
	private void requestResetPasswordByMail(final String userId) {
		
		// The dialog lasts 10000 ms against the native call's 5000 ms, so the result normally
		// arrives before the dialog times out.
		waitForProcess(10000);
		// The native call blocks, so it runs on a new thread and hands its result to the main
		// thread through the handler.
		new Thread( new Runnable() {
			public void run() {
				int error = clientJNI.TSV_C_ResetUserPasswordRequire(Constant.SERVER_ADDR, Constant.SERVER_PORT, userId,5000);
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = error;
				handler.sendMessage(msg);
			}
		}).start();
		
	}
	private void changePasswordOnServer() {
		
		// As for the mail request, the dialog outwaits the 5000 ms native call.
		waitForProcess(10000);	
		new Thread( new Runnable() {
			public void run() {
				// The verification code is sent as an int, so leading zeros are lost: "012345"
				// becomes 12345.
				int result = clientJNI.TSV_C_ResetUserPassword(Constant.SERVER_ADDR, Constant.SERVER_PORT,
						new_account_tel_num_edittext.getText().toString(), 
						new_password_edittext.getText().toString(),
						Integer.parseInt(sms_verify_code_edittext.getText().toString()),
						5000);
				
				// what 0 marks a reset result; arg1 holds the native return code, and 0 means
				// success.
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private static class MyHandler extends Handler {
		WeakReference<ForgotPasswordActivity> mActivity;

		MyHandler(ForgotPasswordActivity activity) {
			mActivity = new WeakReference<ForgotPasswordActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ForgotPasswordActivity activity = mActivity.get();
			// arg1 is the native result code for messages 0 and 1.
			int error = msg.arg1;
			switch (msg.what) {
			// Success gives a short toast, 57621 gets its own message, and every other code gives
			// a long failure toast.
			case 0: // reset password
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				if ( error== 0) {
					Toast.makeText(activity,
							activity.getString(R.string.complete),
							Toast.LENGTH_SHORT).show();
				} else if(57621 == error){ // no such user id
					Toast.makeText(activity,
							activity.getResources().getString(R.string.toast_no_usrid),
							Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(activity,
							activity.getString(R.string.fail),
							Toast.LENGTH_LONG).show();
				}
				break;
			// Only 0 and anything else are told apart here.
			case 1: // request reset by email
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				if (error== 0) {
					Toast.makeText(activity,
							activity.getString(R.string.complete),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity,
							activity.getString(R.string.fail),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Each tick lowers the delay by one and shows it on the label. When it reaches 0, the
			// timer is cancelled and the label returns to its normal text; starting from 3, the
			// label shows "2", then "1", then the normal text.
			case MSG_ONE_SECOND_PASS: {
				if(activity.m_sendEmailDelay > 0){
					activity.m_sendEmailDelay--;
					if(activity.m_sendEmailDelay == 0){
						activity.m_timerRequestEmail.cancel();
						activity.resend_sms_code_textview.setText(R.string.get);
					}else{
						activity.resend_sms_code_textview.setText(""+activity.m_sendEmailDelay);
						activity.resend_sms_code_textview.invalidate();
					}
				}
				break;
			}
			}
			super.handleMessage(msg);
		}
	}
	
}
