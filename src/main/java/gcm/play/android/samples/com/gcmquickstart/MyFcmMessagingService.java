/*
 * Receives push messages and push tokens for the app. onMessageReceived takes the message and
 * sound entries from the data payload and posts them as a what-0 Message to MyHandler. MyHandler
 * is created in onCreate on the main thread and calls showNotification there. showNotification
 * reuses a single MyNoticeDialog, vibrates or plays the alarm sound, then shows the dialog as a
 * system overlay once overlay permission is granted. onNewToken reports each new token through the
 * static sendRegistrationToServer and stores in default shared preferences whether that succeeded.
 */
package gcm.play.android.samples.com.gcmquickstart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melnevik.config.ConstantValue;
import com.melnevik.cyriria.Alarmservice;
import com.melnevik.cyriria.Constant;
import com.melnevik.cyriria.MyAppContext;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.widgets.MyNoticeDialog;

import java.lang.ref.WeakReference;
import java.util.Map;

import weltaRia.pkg.clientJNI;

public class MyFcmMessagingService extends FirebaseMessagingService {

	private static final String TAG = "MyFcmMessagingService";
	private MyNoticeDialog notice = null;
	/**
	 * Set to the most recent instance in onCreate; getInstance returns null until a service has
	 * been created.
	 */
	static MyFcmMessagingService THIS;
	
	public static MyFcmMessagingService getInstance() {
		return THIS;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		if(handler == null) {
			handler = new MyHandler(this);
		}
	
		THIS = this;
	}
	
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the received message.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    	super.onMessageReceived(remoteMessage);

    	// The handler is built in onCreate, so this only guards against a message that arrives
    	// before then; such a message is dropped.
    	if(handler == null) return;
    	
    	
		Map<String, String> data = remoteMessage.getData();
    	String from = remoteMessage.getFrom();

	    m_message = data.get("message");
	    String sound = data.get("sound");
	    
	    Log.d(TAG, "From: " + from);
	    Log.d(TAG, "Message: " + m_message);
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }
        
        // The dialog is shown on the handler's thread.
        Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("message", m_message);
		b.putString("sound", sound);
		msg.setData(b);
		msg.what = 0;
		// sendMessage queues the message on the handler's looper, so showNotification runs later
		// and not during this call.
		handler.sendMessage(msg);
    }
    
    @Override
    public void onNewToken(String token) {
    	super.onNewToken(token);

    	SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        Log.i("iwtac", "RegistrationIntentService onHandleIntent");
        try {
            Log.i("iwtac", "RegistrationIntentService instanceID.getToken+" + token);
            Log.i(TAG, "GCM Registration Token: " + token);

            sendRegistrationToServer(token);

            // Records whether the token has been sent to the server.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
        	Log.i("iwtac", "RegistrationIntentService Exception=" + e);
            Log.d(TAG, "Failed to complete token refresh", e);
            // Any exception thrown while reporting, including one from the native call, ends up
            // here and marks the token as not sent.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
    }

    /**
     * Reports the push token to the alarm center while logged in,
     * except for the simplified Chinese language code.
     *
     * @param token The new token.
     */
    public static void sendRegistrationToServer(String token) {
    	Log.i(TAG, "Report GCM TOKEN=" + token);

    	// Returns without reporting when not logged in (hLoginId 0) or when the language code is
    	// simplified Chinese. No exception is thrown, so onNewToken still records the token as sent.
    	if(MyAppContext.getInstance().hLoginId == 0 || MyAppContext.getInstance().getLanguageCode() == ConstantValue.language.e_language_zh_Hans) return;
    	
		clientJNI.TSV_C_ReportToken(
				MyAppContext.getInstance().hLoginId,
		        Constant.PHONE_TYPE_ANDROID_FCM,
		        MyAppContext.getInstance().getLanguageCode(),
		        7,
		        token,
		        0
		        );
    }
    

        
    /**
     * Holds the service only weakly, so queued messages do not keep a destroyed service reachable;
     * if the service has been collected, the message is ignored. Only what 0 is handled, and other
     * codes are dropped.
     */
    private static class MyHandler extends Handler {
   	 
        WeakReference<MyFcmMessagingService> mService;
     
        MyHandler(MyFcmMessagingService service) {
            mService = new WeakReference<MyFcmMessagingService>(service);
        }
 
        @Override
        public void handleMessage(Message msg) {
            MyFcmMessagingService service = mService.get();
            if (service == null) {
                return;
            }
         
            if (msg.what == 0) {
            	service.showNotification(msg.getData().getString("message"), msg.getData().getString("sound"));
            }
        }
    }
    
    MyHandler handler = null;
    
    int m_specialpush = 0;
    String m_message = null;
    
    /**
     * Runs on the main thread, called by MyHandler. The dialog is created once from the
     * application context and then reused, so each call replaces its content, title and OK
     * listener; pressing OK stops any voice prompt that Alarmservice is playing.
     */
    private void showNotification(final String message, String sound){
    	
    	if(notice == null) {
	    	notice = new MyNoticeDialog(getApplicationContext());
    	}
    	
    	notice.setContent(message);
    	
    	notice.setOnlyOkButton();
		notice.setOnResultGet(new MyNoticeDialog.IOnResultListener() {
			
			@Override
			public void onOkClicked() {
				if(Alarmservice.getInstance() != null)
					Alarmservice.getInstance().stopVoicePrompt();
			}
			
			@Override
			public void onCancelClicked() {
			}
		});
		
		
        // The title follows the message in every ringer mode: only "alarm.mp3" gets the alarm title.
        notice.setTitle(getString("alarm.mp3".equals(sound) ? R.string.alarm : R.string.notice));
        // Vibration or sound starts before the overlay permission check below, so the alert still
        // sounds when the dialog cannot be shown.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // In silent or vibrate mode the phone only vibrates for 5000 ms.
        if(ringerMode == AudioManager.RINGER_MODE_SILENT ||
            ringerMode == AudioManager.RINGER_MODE_VIBRATE){
			Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(5000);
        } else if(Alarmservice.getInstance() != null) {
			// Only the exact value "alarm.mp3" plays the alarm sound.
			if("alarm.mp3".equals(sound)) {
				Alarmservice.getInstance().voicePrompt(R.raw.alarm);
	        }
        }

        // From Android 8.0 the dialog needs TYPE_APPLICATION_OVERLAY; without overlay permission
        // the settings screen is opened instead, and this message is not shown, either now or
        // after permission is later granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			if(!Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try{
					startActivity(intent);
				}catch(Exception e){}
				return;
			}
            notice.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }else{
    		// On 6.0 to 7.1 the same permission is checked and the settings screen opens for this
    		// package; below 6.0 no check is made and TYPE_PHONE is used directly.
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
    			
             	Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
             	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			try{
    				startActivity(intent);
    			}catch(Exception e){}
    			return;
    		}
            notice.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }
        
        try{
        	// Any exception from show is printed and otherwise ignored, so the service keeps
        	// running.
        	notice.show();
        }catch( Exception e ){ e.printStackTrace();}
        
    }
 
}
