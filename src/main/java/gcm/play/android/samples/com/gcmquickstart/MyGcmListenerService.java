package gcm.play.android.samples.com.gcmquickstart;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.gcm.GcmListenerService;
import com.melnevik.cyriria.Alarmservice;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.widgets.MyNoticeDialog;

import java.lang.ref.WeakReference;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    private MyNoticeDialog notice = null;
    
    MyHandler handler = null;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Created in onCreate, which runs on the main thread, so the handler posts to the main
		// looper where the dialog is shown.
		if (this.handler == null)
			this.handler = new MyHandler(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        String sound = data.getString("sound");
        Log.i(TAG, "From: " + from);
        Log.i(TAG, "Message: " + message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } 

        // Hand the message over to the main thread to show the dialog there.
        Message msg = new Message();
        Bundle messageData = new Bundle();
        messageData.putString("message", message);
        messageData.putString("sound", sound);
        msg.setData(messageData);
        // Zero is the only code handleMessage acts on; other codes are ignored.
        msg.what = 0;
        this.handler.sendMessage(msg);
    }

	private static class MyHandler extends Handler {

		/**
		 * Held weakly so queued messages do not keep the service object alive.
		 */
		WeakReference<MyGcmListenerService> mService;


		MyHandler(MyGcmListenerService service) {			
			mService = new WeakReference<MyGcmListenerService>(service);			
		}		

		@Override
		public void handleMessage(Message msg) {
			MyGcmListenerService theService = mService.get();
			if (theService == null) {
				return;
			}

			switch (msg.what) {
			case 0:
				String message = msg.getData().getString("message");
				String sound = msg.getData().getString("sound");
				theService.showNotification(message, sound);
				break;
			}
		}

	}
	
	private void showNotification(String msg, String sound) {
		// One dialog is reused across messages; each call replaces its content and listener.
		if (notice == null) {
			notice = new MyNoticeDialog(getApplicationContext());
		}
        
		notice.setContent(msg);
		notice.setOnlyOkButton();
		notice.setOnResultGet(new MyNoticeDialog.IOnResultListener() {

			@Override
			public void onOkClicked() {
				if (Alarmservice.getInstance() != null) {
					Alarmservice.getInstance().stopVoicePrompt();
				}
			}

			@Override
			public void onCancelClicked() {
				if (Alarmservice.getInstance() != null) {
					Alarmservice.getInstance().stopVoicePrompt();
				}
			}
		});
		
		// The title follows the message in every ringer mode: only "alarm.mp3" gets the alarm
		// title; any other value, including null, gets the notice title.
		notice.setTitle(this.getString("alarm.mp3".equals(sound) ? R.string.alarm : R.string.notice));
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		// In vibrate or silent mode no sound plays; the phone vibrates for 5000 ms instead.
		if (ringerMode != AudioManager.RINGER_MODE_VIBRATE && ringerMode != AudioManager.RINGER_MODE_SILENT) {
			if (Alarmservice.getInstance() != null) {
				// Only "alarm.mp3" gets the alarm sound.
				if ("alarm.mp3".equals(sound)) {
					Alarmservice.getInstance().voicePrompt(R.raw.alarm);
				}
			}
		} else {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(5000);
		}
		
		Log.i(TAG, "SHOW TOAST WINDOW");
		// A dialog on the application context has no activity window, so it is shown as a
		// toast-type window.
		notice.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
		
		notice.show();
    }
}
