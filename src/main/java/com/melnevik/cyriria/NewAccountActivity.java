/*
 * Registration screen for a new account. onCreate inflates the form and routes the confirm, cancel
 * and back controls to onClick. Confirm runs local checks on the phone number, password and mail
 * fields, then calls the native TSV_C_ApplyNewUser on a worker thread while a progress dialog is
 * shown. The error code returns to the UI thread through MyHandler, which shows a result toast
 * and, on code 0, opens SplashActivity. The worker thread saves the credentials before posting its
 * message.
 */
package com.melnevik.cyriria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevik.config.FontsManager;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.utils.TsvUtil;
import com.cyriria.widgets.MyProgressDialog;

import java.lang.ref.WeakReference;

import weltaRia.pkg.clientJNI;

/**
 * One instance acts as the click listener for all four clickable views, and onClick tells them
 * apart by view id.
 */
public class NewAccountActivity extends Activity implements View.OnClickListener {

	void log(String str) {
		Log.i("NewAccountActivity", str);
	}

	EditText new_account_email_edittext;
	EditText new_account_tel_num_edittext;

	EditText new_account_password_edittext;
	EditText new_account_password_edittext2;
	TextView new_account_ok_button;
	TextView new_account_cancel_button;
	LinearLayout new_account_layout;
	TextView resend_new_account_code_textview;
	public static final String USER_INFOS = "Userinfo";
	public static final String ACCOUNTOK = "ACCOUNTOK";
	public static final String NAME = "NAME";
	public static final String PASSWORD = "PASSWORD";
	public static final String DEVICENAME = "DEVICENAME";
	ImageView backtolast;

	/**
	 * Inflates activity_register in onCreate; no parent is given, so setContentView supplies the
	 * root layout.
	 */
	public LayoutInflater mInflater;
	/**
	 * Built in onCreate on the UI thread, so the default Handler constructor binds it to the main
	 * looper and its messages run there.
	 */
	MyHandler handler = null;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		handler = new MyHandler(this);
		context = this;
		// Registers with the application's activity list and marks this as the current activity
		// before any views exist.
		MyAppContext.getInstance().addActivity(this);
		((MyAppContext) getApplication()).setCurrentActivity(this);

		new_account_layout = (LinearLayout) mInflater.inflate(R.layout.activity_register, null);
		setContentView(new_account_layout);

		new_account_tel_num_edittext = (EditText) findViewById(R.id.ed_phone);
		new_account_email_edittext = (EditText) findViewById(R.id.ed_mailaddr);
		resend_new_account_code_textview = (TextView) findViewById(R.id.tv_getverifycode);
		new_account_password_edittext = (EditText) findViewById(R.id.ed_password);
		new_account_password_edittext2 = (EditText) findViewById(R.id.ed_password2);
		backtolast = (ImageView) findViewById(R.id.backtolast);

		// Only the four text inputs get the light typeface; the buttons keep their layout font.
		new_account_tel_num_edittext.setTypeface(FontsManager.getSegoeWpLight());
		new_account_email_edittext.setTypeface(FontsManager.getSegoeWpLight());
		new_account_password_edittext.setTypeface(FontsManager.getSegoeWpLight());
		new_account_password_edittext2.setTypeface(FontsManager.getSegoeWpLight());

		new_account_ok_button = (TextView) findViewById(R.id.tv_confirm);
		new_account_cancel_button = (TextView) findViewById(R.id.tv_cancel);

		resend_new_account_code_textview.setOnClickListener(this);
		new_account_ok_button.setOnClickListener(this);
		new_account_cancel_button.setOnClickListener(this);
		backtolast.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_confirm:
				onNewAccountButton();
				break;
			// Back arrow and cancel share one path: finish() with no result and no request sent.
			case R.id.backtolast:
			case R.id.tv_cancel:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with one toast. For example, "abc
	 * 12" has length 6 and passes the length check, then fails the space check and never reaches
	 * the password checks.
	 */
	private void onNewAccountButton() {

		String username = new_account_tel_num_edittext.getText().toString();
		String mail = new_account_email_edittext.getText().toString();
		String password = new_account_password_edittext.getText().toString();
		String password2 = new_account_password_edittext2.getText().toString();

		// Both bounds are inclusive, so lengths 6 to 16 pass.
		if (username.length() < 6 || username.length() > 16) {
			MyAppContext.makeToast(R.string.toast_user_name_6_16);
			return;
		}
		if (username.contains(" ")) {
			MyAppContext.makeToast(R.string.toast_user_name_nospace);
			return;
		}
		// When TsvUtil.isCharAndNumber returns true for the name, it is rejected.
		if (TsvUtil.isCharAndNumber(username)) {
			MyAppContext.makeToast(R.string.toast_user_name_invalid);
			return;
		}
		if (password.length() <6 || password.length() > 16) {
			MyAppContext.makeToast(R.string.toast_input_password_6_16);
			return;
		}
		// Runs after the length check, so a matching second entry is also 6 to 16 characters.
		if (!password2.equals(password)) {
			MyAppContext.makeToast(R.string.toast_password_unmatch);
			return;
		}
		if (mail.contains(" ")) {
			MyAppContext.makeToast(R.string.toast_mail_no_space);
			return;
		}
		if (!TsvUtil.isValidMailAddr(mail)) {
			MyAppContext.makeToast(R.string.toast_wrong_mailaddr);
			return;
		}

		requestNewAccountOnServer();

	}

	/** 提交新用户申请 */
	private void requestNewAccountOnServer() {
		// The listener shows a timeout toast when the dialog reports a time-out. The dialog is
		// stored so MyHandler can dismiss it when the result arrives.
		progressDialog = MyProgressDialog.createProgressDialog(this, false, 8000L, new MyProgressDialog.OnTimeOutListener() {
			@Override
			public void onTimeOut(MyProgressDialog dialog) {
				if (dialog != null) {
					Toast.makeText(context, getString(R.string.timeout), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The native call blocks until the server answers or its 5000 limit passes, so it runs off
		// the UI thread.
		Thread requestThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// One-element array that the native call fills as an output value.
				long[] newUserResult = new long[1];
				int errorCode = clientJNI.TSV_C_ApplyNewUser(Constant.SERVER_ADDR, Constant.SERVER_PORT,
						new_account_tel_num_edittext.getText().toString(),
						new_account_email_edittext.getText().toString(),
						new_account_password_edittext.getText().toString(), newUserResult, 5000);
				// Credentials are stored in the login preferences only on error code 0. commit() writes
				// them before the result is posted, so they are saved by the time startMain runs.
				if (errorCode == 0) {
					context.getSharedPreferences(Constant.LOGIN_SET, Context.MODE_PRIVATE).edit()
							.putString(Constant.USERNAME, new_account_tel_num_edittext.getText().toString())
							.putString(Constant.PASSWORD, new_account_password_edittext.getText().toString()).commit();
				}
				// what 0 marks an account-request result, and arg1 carries the native error code
				// for MyHandler.
				Message resultMsg = new Message();
				resultMsg.what = 0;
				resultMsg.arg1 = errorCode;

				handler.sendMessage(resultMsg);
			}
		});
		requestThread.start();
	}

	/**
	 * finish() removes this screen from the back stack, so Back from the splash screen does not
	 * return to the filled form.
	 */
	private void startMain() {
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}

	private MyProgressDialog progressDialog = null;

	/**
	 * Static, and holds the activity only weakly, so queued messages do not keep a destroyed
	 * activity strongly reachable.
	 */
	private static class MyHandler extends Handler {

		WeakReference<NewAccountActivity> mActivity;

		MyHandler(NewAccountActivity activity) {
			mActivity = new WeakReference<NewAccountActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final NewAccountActivity activity = mActivity.get();
			switch (msg.what) {
				case 0:
					activity.progressDialog.dismiss();
					// Code 0 means success, 57600 is shown as an existing account, and any other
					// code gets the generic failure toast. The dialog is dismissed first in every
					// case.
					if (msg.arg1 == 0) {
						Toast.makeText(activity, R.string.toast_apply_account_success, Toast.LENGTH_LONG).show();
						activity.startMain();
					} else if (msg.arg1 == 57600) {
						Toast.makeText(activity, R.string.toast_account_already_existed, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(activity, R.string.toast_apply_fail, Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
			}
			// Passes the message on to the base Handler after the switch.
			super.handleMessage(msg);
		}
	}

}
