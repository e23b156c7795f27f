/*
 * Shows the current device's GUID as a QR code with its name as caption, and lets the user unbind
 * that device. onCreate closes the screen with a toast when there is no current device or its GUID
 * is null or empty, before any layout is set. The release button runs the native unbind on a
 * worker thread, which posts message 0 with the result code to MyHandler; the handler dismisses
 * the progress dialog, removes the device from the shared list on success or 0xE112, shows a toast
 * and always finishes the activity.
 */
package com.melnevik.cyriria;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.data.DeviceNode;
import com.cyriria.widgets.MyProgressDialog;
import com.zxing.encoding.EncodingHandler;

import java.lang.ref.WeakReference;

import weltaRia.pkg.clientJNI;

public class ShowQrCodeActivity extends Activity implements View.OnClickListener {
	Context context = null;
	MyHandler handler = null;
	ImageView qrcode_show_imageview = null;
	TextView qrcode_show_contents_textview = null;
	Button release_binding_button = null;
	ImageView qrcode_show_back_imageview = null;
	MyProgressDialog progressDialog;
	MyAppContext appcontext;
	LayoutInflater mInflater;
	private void log(String message) {
		Log.i("ShowQrCodeFragment", message);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The same application object is reached later through MyAppContext.getInstance().
		appcontext = (MyAppContext) getApplication();
		handler = new MyHandler(this);
		DeviceNode node = appcontext.getCurrentNode();		
		// Returns before setContentView, so no view field is set on this path.
		if(node == null) {
			Toast.makeText(this, getString(R.string.no_device), Toast.LENGTH_SHORT).show();
			finish();
			return ;
		}
		
		String contentString = node.getGUID();
		// A null or empty GUID has nothing to encode; the screen finishes after the toast.
		if (null == contentString ||  contentString.equals("")) {
			log("null == contentString ||  contentString.equals ");
			Toast.makeText(this, getString(R.string.toast_device_id_empty), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			context = this;
			setContentView(R.layout.qrcode_show_layout);
			qrcode_show_imageview = (ImageView) findViewById(R.id.qrcode_show_imageview);
			qrcode_show_contents_textview = (TextView) findViewById(R.id.qrcode_show_contents_textview);
			qrcode_show_back_imageview = (ImageView) findViewById(R.id.backtolast);
			qrcode_show_back_imageview.setOnClickListener(this);
			release_binding_button =(Button)findViewById(R.id.release_binding_button);
			release_binding_button.setOnClickListener(this);
			try {
				qrcode_show_contents_textview.setText(MyAppContext.getInstance().getCurrentNode().getDeviceName());
				// 350 is the size passed to the encoder; on WriterException the image stays empty
				// while the name is still shown.
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 350);
				qrcode_show_imageview.setImageBitmap(qrCodeBitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			}	
			log("onCreate");
		}
	}

	/**
	 * Static with a WeakReference so pending messages do not keep the activity itself reachable.
	 */
	private static class MyHandler extends Handler {
		WeakReference<ShowQrCodeActivity> mActivity;
		MyHandler(ShowQrCodeActivity activity) {
			mActivity = new WeakReference<ShowQrCodeActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ShowQrCodeActivity activity = mActivity.get();
			// what 0 is the only code, posted by the unbind thread in onClick.
			if (msg.what == 0) {					
				activity.progressDialog.dismiss();
				// 0xE112 gets the "not bound" toast but, like success, removes the current device
				// from the list.
				if (msg.arg1 == 0xE112) {
					Toast.makeText(activity.context, activity.getString(R.string.toast_device_not_bind), Toast.LENGTH_SHORT).show();
					activity.appcontext.removeDevNodeFromList(activity.appcontext.getCurrentNode().getGUID());
				}
				else if (msg.arg1 == 0) {
					Toast.makeText(activity.context, activity.getString(R.string.complete), Toast.LENGTH_SHORT).show();
					activity.appcontext.removeDevNodeFromList(activity.appcontext.getCurrentNode().getGUID());
				}else {
					Toast.makeText(activity.context, activity.getString(R.string.fail), Toast.LENGTH_SHORT).show();
				}
				// Every result, including failure, closes the screen.
				activity.finish();
			}
			super.handleMessage(msg);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast:
			finish();
			break;
		case R.id.release_binding_button:
			this.progressDialog = MyProgressDialog.createProgressDialog(this,
					false, 5000,
					new MyProgressDialog.OnTimeOutListener() {
						public void onTimeOut(MyProgressDialog dialog) {
							if (dialog != null) {
								Toast.makeText(MyAppContext.getInstance(),
										getString(R.string.timeout),
										Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
						}
					});
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (appcontext.getCurrentNode() == null) {
						// Toasts are posted to the UI thread because this check runs on the worker
						// thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context, getString(R.string.no_device), Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}

					// Blocking native unbind: login handle, current GUID, user id, 1 if the user
					// is admin of the device else 0, and a 5000 ms timeout.
					int iresult =	clientJNI.TSV_C_UnBindDeviceFromUser(		
							appcontext.hLoginId,	
							appcontext.getCurrentNode().getGUID(), 
							appcontext.getCurrentUserId(),	
							appcontext.isAdminOfCurrentDev() ? 1 : 0,	
							5000);
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = iresult;
					Bundle data = new Bundle();
					data.putString("deviceId", appcontext.getCurrentNode().getGUID());						
					msg.setData(data);
					handler.sendMessage(msg);
					
				}
			}).start();
			break;
		}
	}
}
