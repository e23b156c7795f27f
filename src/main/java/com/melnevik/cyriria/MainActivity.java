/*
 * Main screen of an alarm-host client. It shows the host's arm state (away, stay or disarmed) by
 * highlighting one of three buttons, and it sends state changes either straight to a LAN address
 * over IPC or remotely through the app context's dispatch. Replies come back through clientJNI
 * text answers, Alarmservice pull and status callbacks, a worker thread and the IM file sender.
 * Each is turned into a Message for MyHandler, which updates views and toasts. The setHostStatus
 * field carries the requested state from the tap to the later reply, and progressdialog is shared
 * by the get and set flows.
 */
package com.melnevik.cyriria;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.melnevik.config.ConstantValue;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.messages.IMDataSender;
import com.cyriria.utils.AppAuthorityCheck;
import com.cyriria.utils.Utils;
import com.cyriria.widgets.MyNoticeDialog;
import com.cyriria.widgets.MyProgressDialog;
import com.cyriria.widgets.RecordButton;
import com.cyriria.xmlparser.XmlParserHostStatus;
import com.weltaria.ipc.WifiIpc;

import gcm.play.android.samples.com.gcmquickstart.MyFcmMessagingService;

import java.lang.ref.WeakReference;

import weltaRia.pkg.clientJNI;

/**
 * Implements six callback interfaces so that clicks, command replies, pull results, finished
 * recordings, file-send events and pushed status changes all arrive at this one activity.
 */
public class MainActivity extends Activity
                          implements View.OnClickListener,
                                     clientJNI.IDispatchTextAnswerListener,
                                     Alarmservice.IPullMessageFromDeviceDone,
                                     RecordButton.OnFinishedRecordListener,
                                     IMDataSender.IIMMessageSendListener,
		                             Alarmservice.IOnHostStatusChanged
{ 
	 /**
	     * Check the device to make sure it has the Google Play Services APK. If
	     * it doesn't, display a dialog that allows users to download the APK from
	     * the Google Play Store or enable it in the device's system settings.
	     */
	    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	    /**
	     * Returns true only when Play Services report SUCCESS. A user-resolvable error shows the
	     * library's fix dialog tagged with PLAY_SERVICES_RESOLUTION_REQUEST. Any other error also
	     * closes this activity through finish(). Both error paths return false.
	     */
	    private boolean checkPlayServices() {
	        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
	        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
	        if (resultCode != ConnectionResult.SUCCESS) {
	            if (apiAvailability.isUserResolvableError(resultCode)) {
	                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
	                        .show();
	            } else {
	                Log.i("MainActivity", "This device is not supported.");
	                finish();
	            }
	            return false;
	        }
	        return true;
	    }
	//////////////////////////////////////////////////////////End of PLAY SERVICES 
	    private void reportFCMToken(){   
	    	// Asks Firebase for the instance ID asynchronously. The listener runs later and, only
	    	// on success, hands the token to MyFcmMessagingService.sendRegistrationToServer. A
	    	// failure is only logged, and no retry is made here.
	    	FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        Log.w("MainAct", "getInstanceId failed", task.getException());
                        return;
                    }

                    // Get new Instance ID token
                    String token = task.getResult().getToken();
                    // Log without exposing the token
                    Log.d("MainAct", "instance id token received");
                    MyFcmMessagingService.sendRegistrationToServer(token);
                    
                }
                });
	    }
///////////////////////////OnCreate ///////////////////////////////
	private MyAppContext appcontext = null;
	
    @Override 
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);  
        // appcontext caches the singleton that checkHostStatus and setHostStatus read. The
        // activity is registered with it and marked as current, and isExit is cleared while this
        // screen is alive.
        appcontext = MyAppContext.getInstance();
        appcontext.addActivity(this);
        ((MyAppContext)getApplication()).setCurrentActivity(this);
        MyAppContext.getInstance().isExit = false;
        
        imv_backtolast = (ImageView)findViewById(R.id.backtolast);
        imv_menu = (ImageView)findViewById(R.id.menu);
             
        imv_awayarm = (ImageView)findViewById(R.id.imv_awayarm);
        imv_stayarm = (ImageView)findViewById(R.id.imv_stayarm);
        imv_disarm  = (ImageView)findViewById(R.id.imv_disarm);
         
        bt_message = (RecordButton)findViewById(R.id.imv_message);

        ibt_monitor = (ImageButton)findViewById(R.id.ibt_monitor);
        ibt_automation = (ImageButton)findViewById(R.id.ibt_automation);
        ibt_call = (ImageButton)findViewById(R.id.ibt_call);
        ibt_history = (ImageButton)findViewById(R.id.ibt_history);
        ibt_setting = (ImageButton)findViewById(R.id.ibt_setting);
        
        tv_network = (TextView)findViewById(R.id.tv_showNotice);   
        
        imv_backtolast.setOnClickListener(this);
        imv_menu.setOnClickListener(this);
        
        imv_awayarm.setOnClickListener(this);
        imv_stayarm.setOnClickListener(this);
        imv_disarm.setOnClickListener(this);
        
        ibt_monitor.setOnClickListener(this);
        ibt_automation.setOnClickListener(this);
        ibt_call.setOnClickListener(this);
        ibt_history.setOnClickListener(this);
        ibt_setting.setOnClickListener(this);
           
        // Recordings are saved under the device list file path, and the finished file is delivered
        // to onFinishedRecord on this activity.
        bt_message.setSavePath(Constant.DEVICELIST_FILEPATH);
        bt_message.setOnFinishedRecordListener(this);
        
        
        //read push setting (the value is not used here), then check google play service
        SharedPreferences settings = getSharedPreferences(Constant.PUSH_PROVIDER, Context.MODE_PRIVATE);
    	settings.getInt(Constant.PUSH_PROVIDER, Constant.PUSH_DEFAULT);
        
        // The token is reported only when Play Services are usable. On the failure path,
        // checkPlayServices may already have called finish() on this activity.
        if (checkPlayServices()) 
        {
        	Log.i("iwtac", "checkPlayServices ok");
        	reportFCMToken();
        }
        else
        {
        	Log.i("iwtac", "checkPlayServices failed");
        }
        
        // The handler must exist before the listeners below are registered, because every one of
        // their callbacks posts straight to it.
        handler   = new MyHandler(this);
        //add pull message done listener,listener would be removed in destroy stage
        if (Alarmservice.getInstance() != null)
 	       Alarmservice.getInstance().addIPullMessageDoneListener(this);
        // Registration is skipped when the service singleton is null, so in that case no pull or
        // status callbacks reach this activity.
        if (Alarmservice.getInstance() != null) {
     	    Alarmservice.getInstance().addHostStatusChangeListener(this);
        }
        
    }

	/**
	 * Marks the app as exiting and unregisters both Alarmservice listeners, so later callbacks no
	 * longer reach this instance. After super.onDestroy, the app context's exit() runs.
	 */
	protected void onDestroy() 
    {
    	Log.i("iwtrace","main activity destory");
    	MyAppContext.getInstance().isExit = true;
    	 //remove pull message done listener
        if (Alarmservice.getInstance() != null)
  	       Alarmservice.getInstance().removeIPullMessageDoneListener(this);
    	//remove OnHostStatusChanged listener
        if (Alarmservice.getInstance() != null)
     	       Alarmservice.getInstance().removeHostStatusChangeListener(this);
    	super.onDestroy();
    	MyAppContext.getInstance().exit();
    }

    
	/**
	 * The text-answer listener is attached only between onResume and onPause. Answers to a set
	 * command that arrive while the activity is paused are not delivered to this activity.
	 */
	@Override
	protected void onPause() 
	{
		clientJNI.removeDispatchTextAnswerListener(this);
		super.onPause();  
	}
	@Override
	protected void onResume() 
	{
		clientJNI.addDispatchTextAnswerListener(this);
		Log.i("iwtrace","MainActivity onResume");
		// A login id of zero counts as not logged in, and the service is told so through
		// onLoginSate(0, false) before the status request.
		if(0==MyAppContext.getInstance().hLoginId && Alarmservice.getInstance()!=null)
		{
			Alarmservice.getInstance().onLoginSate(0, false);
		}
		if (Alarmservice.getInstance() != null) {
			// Each resume asks the service for the host status again.
			Alarmservice.getInstance().getHostStatus();
		}
		super.onResume();
	}
	
	/**
	 * Shared by waitForGetHostStatus and setHostStatus. MyHandler dismisses whichever dialog was
	 * created last when a get or set reply arrives.
	 */
	MyProgressDialog progressdialog;
	/**
	 * Has three outcomes. An offline device shows the offline message. A status already fetched
	 * successfully is drawn at once. Otherwise, including when there is no current node, a wait
	 * dialog of 8 * 1000 = 8000 ms is shown until the pull result arrives.
	 */
	void checkHostStatus()
	{
		if (appcontext.getCurrentNode() != null) {
			if (!appcontext.isCurDevOnline()) {
				Utils.showOffLineMessage(MainActivity.this);
			} else if(appcontext.getCurrentNode().getAlarmCenterParam().isGetHostStatusSuc()){
				updateHostStatusView(appcontext.getCurrentNode().getAlarmCenterParam().getHostStatus());
			} else {
				log("current dev is not null,waiting for pull message done");
				waitForGetHostStatus(8*1000);
			}
		} else {
			log("current dev is null,waiting for pull message done");
			waitForGetHostStatus(8*1000);
		}
	}
	/**
	 * On timeout, the listener asks the service for the host status again instead of reporting an
	 * error. MyHandler closes the dialog when it processes a get reply.
	 */
	private void waitForGetHostStatus(int milliSeconds) {
		progressdialog = MyProgressDialog.createProgressDialog(MainActivity.this,
				false, milliSeconds, new MyProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(MyProgressDialog dialog) {
						if (dialog != null && Alarmservice.getInstance()!=null) {							
							Alarmservice.getInstance().getHostStatus();//resend get hostStatus
						}
					}
				});
		progressdialog.setMessage("");
		progressdialog.show();
	}
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) 
    {
        return super.onCreateView(name, context, attrs);
    }

    private ImageView imv_backtolast = null;

    private ImageView imv_menu = null;
        
    private ImageView imv_awayarm = null;
    private ImageView imv_stayarm = null;
    private ImageView imv_disarm = null;
    
    private RecordButton bt_message = null;
    
    private ImageButton ibt_monitor = null;
    private ImageButton ibt_automation = null;
    private ImageButton ibt_call = null;
    private ImageButton ibt_history = null;
    private ImageButton ibt_setting = null;
    
    private TextView tv_network = null;
        
    /**
     * Created in onCreate. Every background callback in this class posts to it, so none of them
     * may run before onCreate has run.
     */
    MyHandler handler = null;  

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity alive.
     * what 0 is a command reply with the result in arg1 and the command id in arg2. what 1 is a
     * pushed status in arg1. 3 and 4 mean the file send succeeded or failed.
     */
    private static class MyHandler extends Handler
    {
    	WeakReference<MainActivity> mActivity;     	
    	MyHandler(MainActivity activity)
    	{
    		mActivity = new WeakReference<MainActivity>(activity);
    	}
    	@Override
    	public void handleMessage(Message msg) 
    	{
    		MainActivity act = mActivity.get();
    		switch (msg.what) 
    		{					
				case 0:
					switch(msg.arg2)
					{
					case ConstantValue.E_tsv_gethoststatus:
						// Without a current node there is nowhere to store the status, so the
						// whole branch is skipped, including the dialog dismissal below.
						if(act.appcontext.getCurrentNode()==null) break;
						// Both 0 and PULL_STATUS_DONE count as success. DEV_OFFLINE shows the
						// offline toast, DEV_LIST_NULL shows nothing, and any other code shows the
						// failure toast.
						if(0==msg.arg1||ConstantValue.PULL_STATUS_DONE==msg.arg1)
						{
							// Setting the success flag lets a later checkHostStatus draw the
							// stored status immediately instead of opening the wait dialog.
							act.appcontext.getCurrentNode().getAlarmCenterParam().setGetHostStatusSuc(true);
						    act.updateHostStatusView(act.appcontext.getCurrentNode().getAlarmCenterParam().getHostStatus());
						    act.log("get host status success");
						    Toast.makeText(act, R.string.complete, Toast.LENGTH_SHORT).show();
						}
						else if(ConstantValue.DEV_OFFLINE==msg.arg1)
						{
							Toast.makeText(act, R.string.offline, Toast.LENGTH_SHORT).show();
						}
						else if(ConstantValue.DEV_LIST_NULL==msg.arg1)
						{
							
						}
						else
						{
							Toast.makeText(act, R.string.fail, Toast.LENGTH_SHORT).show();
						}
						// Runs after every outcome, including the silent DEV_LIST_NULL case, so
						// the wait dialog closes on any pull result.
						if (act.progressdialog != null) {
							act.progressdialog.dismiss();
						}
						break;
					case ConstantValue.E_tsv_sethoststatus:
						// Unlike the get branch, the dialog is dismissed before the null-node
						// check, so it closes even when there is no node.
						if(act.progressdialog!=null)
							act.progressdialog.dismiss();
						if(act.appcontext.getCurrentNode()==null) break;
						if(0==msg.arg1)
						{
							// Applies the state saved by the last setHostStatus call, not a value
							// from the reply. Example: tapping stay arm stores 2; a reply with
							// arg1 0 then highlights the stay button and writes 2 into the node.
							act.updateHostStatusView(act.setHostStatus);
							act.appcontext.getCurrentNode().getAlarmCenterParam().setHostStatus(act.setHostStatus);
						}
			    		
			    		MyAppContext.makeToast(0==msg.arg1?R.string.complete:R.string.fail);
					    break;
					default:
						break;
					}
					break;
				case 1:
					// A pushed change is drawn directly and is not written into the node's stored
					// status.
					act.updateHostStatusView(msg.arg1);
					break;
				case 3://file send success
					MyAppContext.makeToast(R.string.complete);
					break;
				case 4://file send failed
					MyAppContext.makeToast(R.string.fail);
					break;
				default:
					break;
    		}
    	}
    }

		@Override
		public void onClick(View v) {
		// The three arm buttons send states 1 (away), 2 (stay) and 3 (disarm), the same values
		// that updateHostStatusView highlights.
		switch(v.getId())
		{
		case R.id.backtolast:
			
			// The back arrow behaves like the hardware back key in onKeyDown: it finishes the
			// activity and stops the app context.
			finish(); 
			MyAppContext.getInstance().stop();
			break;
		case R.id.menu://设置菜单
			startActivity(new Intent(MainActivity.this,SettingActivity.class));
			break;
		case R.id.imv_awayarm:
			  setHostStatus(1);			 
			  break;

		case R.id.imv_stayarm:
			  setHostStatus(2);	
			  break;

		case R.id.imv_disarm:
			setHostStatus(3);
			break;

		case R.id.ibt_monitor:
			  // Opens an external camera app by its explicit component name. If that app is not
			  // installed, startActivity throws and the catch shows the install-camera toast.
			  try {
				    Intent intent = new Intent();
				    intent.setComponent(new ComponentName("com.yoosee",
				    "com.jwkj.activity.LoginActivity"));
				    startActivity(intent);
				   } catch (Exception e) {
				    Toast.makeText(MainActivity.this, getString(R.string.toast_install_camera), Toast.LENGTH_SHORT).show();
				   }
			break;
		case R.id.ibt_automation://自动控制
			startActivity(new Intent(MainActivity.this,SubRelaySettingActivity.class));
			break;
		case R.id.ibt_call:
			if (MyAppContext.getInstance().getCurrentNode() != null)
			{
				if (!AppAuthorityCheck.HasCallPhonePermission(this))//验证拨号权限
				{
					// onRequestPermissionsResult only forwards to super, so after a grant the user
					// must tap call again to dial.
					ActivityCompat.requestPermissions(this,
		                     new String[] {Manifest.permission.CALL_PHONE},
		                     MY_PERMISSIONS_REQUEST_CALL_PHONE);										    
				}
				else
				{
					// A null host number shows the invalid-number toast instead of dialing.
					String phonenum =MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().getHostNum();
					if (phonenum != null)
					{					  
						gotoSystemCallActivity(phonenum);						
					}
					else
					{
						MyAppContext.makeToast(R.string.toast_invalid_phone_number);						
					}
				}												
			}	
			else
				MyAppContext.makeToast(R.string.offline);					    						
			break;
		
		case R.id.ibt_history://历史消息
			if (MyAppContext.getInstance().getCurrentNode() != null)
			{			
				Intent intenthistory =  new Intent(MainActivity.this,HistoryActivity.class);
				// The history screen receives the current device name under the extra key
				// "devName".
				intenthistory.putExtra("devName",MyAppContext.getInstance().getCurrentNode().getDeviceName());
				startActivity(intenthistory);								
			}	
			else
				MyAppContext.makeToast(R.string.no_device);	
			break;
		case R.id.ibt_setting:
			gotoConfigActivity();
			break;
		}
	}
	
	/**
	 * Highlights at most one arm button with button_2: 1 away, 2 stay, 3 disarm. A value of 0
	 * resets all three to button_1, and any other value leaves the views unchanged.
	 */
	private void updateHostStatusView(int hostStatus)
	{
		switch(hostStatus)
		{
		case 0:
			imv_awayarm.setBackgroundResource(R.drawable.button_1);
			imv_stayarm.setBackgroundResource(R.drawable.button_1);
			imv_disarm.setBackgroundResource(R.drawable.button_1);
			break;
		case 1:
			imv_awayarm.setBackgroundResource(R.drawable.button_2);
			imv_stayarm.setBackgroundResource(R.drawable.button_1);
			imv_disarm.setBackgroundResource(R.drawable.button_1);
			break;
		case 2:
			imv_awayarm.setBackgroundResource(R.drawable.button_1);
			imv_stayarm.setBackgroundResource(R.drawable.button_2);
			imv_disarm.setBackgroundResource(R.drawable.button_1);
			break;
		case 3:
			imv_awayarm.setBackgroundResource(R.drawable.button_1);
			imv_stayarm.setBackgroundResource(R.drawable.button_1);
			imv_disarm.setBackgroundResource(R.drawable.button_2);
			break;
		}
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so the hidden notice takes no layout space.
	 */
	public void showNetworkNotice(boolean show)
	{
		if(show)
		{
			tv_network.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_network.setVisibility(View.GONE);
		}
	}
	
	/**
	 * ACTION_CALL dials at once without the dialer confirmation, which is why onClick checks the
	 * CALL_PHONE permission first. Example: the number 123 becomes the URI "tel:123".
	 */
	private void gotoSystemCallActivity(final String phoneNumber)
	{
	    Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_CALL);
	    Uri uri = Uri.parse("tel:" + phoneNumber);
	    intent.setData(uri);
	    startActivity(intent);
	}
	
	 void gotoConfigActivity()
     {
		 Intent nextIntent = new Intent(MainActivity.this,ConfigActivity.class);
		 startActivity(nextIntent);
     }
	 
	private void log(String log)
	{
		Log.i("MainActivity", log);
	}
	int setHostStatus = 0;
    /**
     * Returns -1 without sending when there is no node or the node's online flag is "0". Otherwise
     * it returns the send result. A LAN address in MyAppContext.lanIpaddr takes precedence over
     * remote dispatch by GUID. Both paths send command E_tsv_sethoststatus with index 1002 and the
     * same XML.
     */
    private int setHostStatus(int hostStatus)
    {
    	log("setHostStatus enter");
    	// The requested status is kept in this field so the asynchronous set reply can apply it to
    	// the view and the node once arg1 is 0.
    	setHostStatus = hostStatus;
    	int ret = -1;
    	if(appcontext.getCurrentNode() ==null) return ret;
    	 
	     if (MyAppContext.getInstance().getCurrentNode().getOnline().equals("0"))
	     {
	      MyAppContext.makeToast(R.string.offline);
	      return ret ;
	     }
	     else
	     {
	      String lanIpaddr = MyAppContext.lanIpaddr;
	      int cmdId = ConstantValue.E_tsv_sethoststatus;
	      int cmdIndex = 1002;
	      if (lanIpaddr != null)
	      {
	    	Log.i("iwtac","MyAppContext.lanIpaddr != null, ipc directly dispatch text");
	        ret = IPC_DispatchText(lanIpaddr, cmdId, cmdIndex, XmlParserHostStatus.buildHostStatusXml(hostStatus)); //lan  
	      }
	      else
	      {
	    	Log.i("iwtac","MyAppContext.lanIpaddr == null,remote dispatch text");
	        ret = MyAppContext.DispatchText(MyAppContext.getInstance().getCurrentNode().getGUID(), cmdId, cmdIndex,XmlParserHostStatus.buildHostStatusXml(hostStatus)); //remote
	      }
	      // A nonzero send result shows the failure toast at once and opens no dialog. The LAN
	      // path always returns 0 here, because its real outcome arrives later from the worker
	      // thread.
	      if(ret!=0)
	       MyAppContext.makeToast(R.string.fail);
	      else
	      {
	    	  // The 8000 ms timeout only shows the failure toast. A late success reply can still
	    	  // update the view through the set branch.
	    	  progressdialog = MyProgressDialog.createProgressDialog(MainActivity.this, false, 8000L, new MyProgressDialog.OnTimeOutListener() {		  
		            @Override
		            public void onTimeOut(MyProgressDialog dialog) {		               
		                // 在这里处理超时的逻辑
		                if(dialog!=null)
		                	MyAppContext.makeToast(R.string.fail);		               
		            }
		        });
		      progressdialog.setMessage("");
			  progressdialog.show();
		  }
	     }
	     return ret;
	}
     /**
      * Consumes the back key by returning true, after finishing the activity and stopping the app
      * context.
      */
     @Override
 	public boolean onKeyDown(int keyCode, KeyEvent event)
 	{
	  //monitor the return key event
 		if(keyCode == KeyEvent.KEYCODE_BACK)
 		{ 			
 			finish();
 			MyAppContext.getInstance().stop();
 			return true;
 		}
 		return super.onKeyDown(keyCode, event);
 	}
     /**
      * Results are only forwarded as Messages, and MyHandler touches the views. Command ids other
      * than the two handled here are logged and ignored.
      */
     @Override
 	public void onDispatchTextAnswer(int result, String guid,
 			String answer, short cmdId, short cmdIndex)  
 	{  
 		Log.i("MainActivity","dispatch text answer deviceId:"+guid+" errorCode:"+result+" cmdId:"+cmdId+" extraData"+answer);
 		switch(cmdId)
		{
		// The command id is copied into arg2. The handler then runs its "send hoststatus" branch,
		// which applies or rejects the status saved in setHostStatus.
		case ConstantValue.E_tsv_sethoststatus:
			Message message = new Message();
 			message.what = 0;
 			message.arg1 = result;
 			message.arg2 = cmdId;
 			handler.sendMessage(message);
 			break;
		// A file-message reply maps result 0 to what 3 and any other result to what 4.
		case ConstantValue.E_tsv_sendMessageReturn:
			if(0 == result)
				handler.sendEmptyMessage(3);
 			else
 			{
 				handler.sendEmptyMessage(4);
 			}
 			break;
		}
 	}
  
      /**
       * Result codes other than the three listed below post nothing.
       */
      @Override
 	public void onPullMessageDone(int result) 
 	{
 		Log.i("alarmservice", "onPullMessageDone type="+result);
 		// Pull results PULL_STATUS_DONE, DEV_OFFLINE and DEV_LIST_NULL are wrapped as what 0 with the
 		// get command in arg2, so they share the "get hoststatus" branch with its per-code toasts.
 		switch(result)
 		{
 		case ConstantValue.PULL_STATUS_DONE:
 		case ConstantValue.DEV_OFFLINE:
 		case ConstantValue.DEV_LIST_NULL:
 			Message message = new Message();
 			message.what = 0;
 			message.arg1 = result;
 			message.arg2 = ConstantValue.E_tsv_gethoststatus;
 			handler.sendMessage(message);
 			break;
 		}
 	}
 
      
/**
 * Sends the XML command to ipAddr on IPC_PORT on a new thread and returns 0 at once; the outcome
 * is posted later as a Message. A null answer or the string "fail" clears MyAppContext.lanIpaddr,
 * so the next setHostStatus uses remote dispatch, and it sets arg1 to 1.
 */
private int IPC_DispatchText(final String ipAddr, final int cmdId,
				 final int cmdIndex, final String xml)
	{
	  new Thread(new Runnable()
	  {
	    public void run()
	    {
				      String answer = WifiIpc.TSV_C_SendXmlCommand(ipAddr, ConstantValue.IPC_PORT, cmdId, cmdIndex, xml);
				      Message message = new Message();
				      message.what = 0;
				      // arg2 carries the command id, so the handler treats a LAN reply the same as a
				      // remote reply to that command: it goes to the "send hoststatus" branch.
				      message.arg2 = cmdId;
				      if (answer == null || answer.equals("fail"))
				      {
				        // log() belongs to the outer activity and only writes to Log, so this
				        // thread can call it.
				        log("TSV_C_SendXmlCommand failure");			        
				        MyAppContext.lanIpaddr = null;
				        message.arg1 = 1;
				      }else
				      {
				        log("TSV_C_SendXmlCommand sucess");
				        message.arg1 = 0;
				      }				      
				      MainActivity.this.handler.sendMessage(message);
				    } 
	  	}).start();
		return 0;
	}
   
  
  /**
   * Stops only when a current node exists and is offline. With no node, the confirm dialog still
   * appears and onOkClicked then reports no device. The recording is sent with type 3 to the
   * node's GUID.
   */
  @Override
  public void onFinishedRecord(final String file,int seconds) 
  {
  	if (MyAppContext.getInstance().getCurrentNode() != null && 
  			MyAppContext.getInstance().getCurrentNode().getOnline().equals("0"))
      {
       MyAppContext.makeToast(R.string.offline);
       return;
      }
  	MyNoticeDialog dlg = new MyNoticeDialog(MainActivity.this);
  	dlg.setTitle(getString(R.string.confirm));
  	dlg.setContent(getString(R.string.confirm_to_leave_message));
  	dlg.setOnResultGet(new MyNoticeDialog.IOnResultListener()
    {
		@Override
		public void onOkClicked() 
		{
			if (MyAppContext.getInstance().getCurrentNode() == null)
			{
				MyAppContext.makeToast(R.string.no_device);		
				return;
			}
			MainActivity.this.leaveMessage(file,3,MyAppContext.getInstance().getCurrentNode().getGUID());			
		}
		
		@Override
		public void onCancelClicked() 
		{						
		}
    });
  	dlg.show();		
   }
  /**
   * The request code passed with the CALL_PHONE request in onClick.
   */
  private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
  @Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) 
	{
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    
	}
    
/**
 * Registers this activity as the sender's listener before processUpload, so the finish and
 * exception callbacks come back here. The caller passes the device GUID as directory.
 */
protected void leaveMessage(final String srcpath,int type,String directory)
{
	IMDataSender sender = IMDataSender.getInstance();
 	log("sendFile:"+srcpath);
 	sender.setIMessageSendListener(this);
 	sender.processUpload(srcpath, type, 1, MyAppContext.getInstance().getCurrentUserId(),directory);
}
@Override
public void onFileSendFinish(int type, int mode, String fromUserId,String toGroupName, String fileName) 
{
	Log.i("MainActivity", "file send finish, waiting for device to receive");
}
@Override
public void onExceptionGenerated(int type, int mode, int index,int code, String toGroupName, String fileName) 
{
	Log.i("MainActivity","trans exception errcode="+code+"fileName"+fileName);
	// According to the log, this code means the device is offline. It posts an empty what-0
	// message instead of what 4, so the generic failure toast of case 4 is not shown.
	if(code==0x70001001)
	{
		Log.i("MainActivity","trans exception because of device offline");
		handler.sendEmptyMessage(0);
	}
	else
		handler.sendEmptyMessage(4);
}

//Host Status Changed Event
@Override
public void onHostStatusChanged(int hostStatus) {
	 // Forwarded as what 1, so the view update runs through MyHandler.
	 Message message = new Message();
	 message.what = 1;
	 message.arg1 = hostStatus;
	 handler.sendMessage(message);
}
}
