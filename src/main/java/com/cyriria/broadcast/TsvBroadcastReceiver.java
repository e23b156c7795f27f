/*
 * Reacts to two kinds of broadcasts. Connectivity changes are passed to the registered listener as
 * true or false, and SMS send results are shown as a short toast. Any other action is only logged.
 */
package com.cyriria.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.melnevik.sms.SendSMS;

public class TsvBroadcastReceiver extends BroadcastReceiver {
	
	private IonNetworkChangeListener listener;

	// 自定义接口拟定网络改变时回调的方法
	public interface IonNetworkChangeListener {
		public void onNetWorkChange(boolean isNetOk);
	}
	
	public void setNetListener(IonNetworkChangeListener listener){
		this.listener =listener;
	}
	private long lastReportTime = 0;
	private NetworkInfo info;
	private ConnectivityManager connectivityManager;
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		Bundle bundle = intent.getExtras();

		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = connectivityManager.getActiveNetworkInfo();

			// A null active network counts as no network, so the listener gets false.
			if (info != null && info.isAvailable()) {
				// 网络可用
				if (listener != null) {
					listener.onNetWorkChange(true);
				}

			} else {// 没有网络
				if (listener != null) {
					listener.onNetWorkChange(false);
				}
			}
		} else if(action.equals(SendSMS.ACTION_SMS_SEND)) {
			
			 String text = "";
			Log.i("receiver", "SMSFeedbackReceiver");
			// Result codes other than OK and CANCELED leave the text empty, but the toast is still
			// shown.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				text += "OK";
				break;
			case Activity.RESULT_CANCELED:
				text += "Fail";
				break;
			}
			
			Toast.makeText(context.getApplicationContext(),
					text, Toast.LENGTH_SHORT).show();
		} else {

			Log.i("broadcast", action);
			if (bundle == null) {
				return;
			}
		}
	}
}
