/*
 * Base for activities that send XML commands to the current device and then wait for its answer.
 * sendXmlCmd sends directly over the LAN when MyAppContext.lanIpaddr is set, and through
 * MyAppContext.DispatchText otherwise; it may also show a progress dialog. Answers from the native
 * client arrive through onDispatchTextAnswer, and LAN answers come from a worker thread. Both
 * reach onSendCmdAnswer, which subclasses override, just as they override onHandleMessage for
 * messages posted to handler.
 */
package com.melnevik.cyriria;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.melnevik.config.ConstantValue;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.widgets.MyProgressDialog;
import com.weltaria.ipc.WifiIpc;

import java.lang.ref.WeakReference;

import weltaRia.pkg.clientJNI;

public abstract class BaseActivity extends FragmentActivity implements
		clientJNI.IDispatchTextAnswerListener {

	MyAppContext appcontext;
	MyHandler handler = null;
	MyProgressDialog progressdialog;

	private boolean showFailLog = true;
	private boolean showWaitProgress = true;

	static class MyHandler extends Handler {
		WeakReference<BaseActivity> mActivity;

		MyHandler(BaseActivity activity) {
			mActivity = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseActivity theActivity = mActivity.get();
			// Every message closes the progress dialog before the subclass sees it, including the
			// 255 posted on timeout.
			if (theActivity.progressdialog != null) {
				theActivity.progressdialog.dismiss();
			}
			theActivity.onHandleMessage(msg);
		}

	}

	/**
	 * Registers for native-client answers; onDestroy removes the registration.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appcontext = MyAppContext.getInstance();
		handler = new MyHandler(this);
		clientJNI.addDispatchTextAnswerListener(this);
	}

	/**
	 * Lets a subclass turn off the failure toast, the progress dialog, or both, for later
	 * sendXmlCmd calls.
	 */
	public void setShowFailOrWaiting(boolean showfail, boolean waitProgress) {
		showFailLog = showfail;
		showWaitProgress = waitProgress;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clientJNI.removeDispatchTextAnswerListener(this);
	}

	void waitForProcess() {
		progressdialog = MyProgressDialog.createProgressDialog(this, false,
				8000, new MyProgressDialog.OnTimeOutListener() {

					@Override
					public void onTimeOut(MyProgressDialog progressDialog) {
						if (progressDialog != null) {
							MyAppContext.makeToast(R.string.fail);
							// Posts 255 so that MyHandler dismisses the dialog and onHandleMessage
							// learns of the timeout.
							handler.sendEmptyMessage(255);
						}
					}
				});
		progressdialog.setMessage("");
		progressdialog.show();
	}

	void dismissProcess() {
		progressdialog.dismiss();
	}

	/**
	 * Returns -1 without sending when no device is current or when the current device reports
	 * online as "0".
	 */
	int sendXmlCmd(int cmdId, int cmdIndex, String xmlDoc) {

		if (appcontext.getCurrentNode() == null){
			return -1;
		}
			

		if (MyAppContext.getInstance().getCurrentNode().getOnline()
				.equals("0")) {
			MyAppContext.makeToast(R.string.offline);
			return -1;
		}
		
		String dest = null;
		int result = -1;
		dest = MyAppContext.lanIpaddr;
		// on the LAN the command goes straight to the device
		if (dest==null) {
			result = MyAppContext.DispatchText(MyAppContext.getInstance()
					.getCurrentNode().getGUID(), cmdId, cmdIndex, xmlDoc);
		} else {
			result = IPC_DispatchText(dest, cmdId, cmdIndex, xmlDoc);
		}
		
		// The wait dialog opens only for a command that was sent.
		if (result != 0 && showFailLog) {
			MyAppContext.makeToast(R.string.fail);
		} else if (result == 0 && showWaitProgress) {
			waitForProcess();
		}
		return result;
	}

	@Override
	public void onDispatchTextAnswer(int ret, String devId, String xmlDoc,
			short cmdId, short cmdIndex) {
		onSendCmdAnswer(ret, devId, xmlDoc, cmdId, cmdIndex);
	}

	public void onHandleMessage(Message msg) {

	}

	public void onSendCmdAnswer(int ret, String devId, String xmlDoc,
			short cmdId, short cmdIndex) {

	}

	/**
	 * Returns 0 at once, so sendXmlCmd treats every LAN send as sent. The real outcome comes later
	 * from the worker, which reports ret 0 unless the answer is null or "fail". onSendCmdAnswer
	 * then runs on that worker thread, not the main thread.
	 */
	private int IPC_DispatchText(final String dstip, final int cmdId,
			final int cmdIndex, final String xmlDoc) {
		new Thread(new Runnable() {
			public void run() {
				int ret = -1;
				String answer = WifiIpc.TSV_C_SendXmlCommand(dstip, ConstantValue.IPC_PORT, cmdId,
						cmdIndex, xmlDoc);
				if (answer != null) {
					if (!answer.equals("fail")) {
						ret = 0;
					}
				}
				onSendCmdAnswer(ret,MyAppContext.getInstance().getCurrentNode().getGUID(), answer,
						(short) cmdId, (short) cmdIndex);
			}
		}).start();
		return 0;
	}
}
