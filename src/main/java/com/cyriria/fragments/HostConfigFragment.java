/*
 * Shows and edits the alarm host's settings, such as ring time, arm and alarm delays, call-in ring
 * time, volume and key lock, and sends them to the device. The device config is read over a LAN
 * socket when MyAppContext.lanIpaddr is set, and otherwise through MyAppContext.DispatchText by
 * device GUID. Both paths post the same message shapes to MyHandler, which updates the node's
 * cached config and the views on the handler's thread. Picker and checkbox callbacks change only
 * tmpConfig, a clone of configalm. On save, tmpConfig is sent, and on success it becomes
 * configalm.
 */
package com.cyriria.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnevik.config.ConstantValue;
import com.melnevik.cyriria.ConfigActivity;
import com.melnevik.cyriria.MyAppContext;
import com.melnevik.cyriria.SubAutoArmSettingActivity;
import com.melnevik.cyriria.SubPhoneSettingActivity;
import com.melnevik.cyriria.SubSmsSettingActivity;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.data.AlarmCenterParams;
import com.cyriria.data.DeviceNode;
import com.cyriria.utils.Utils;
import com.cyriria.wheel.widgets.NumberPickerDialog;
import com.cyriria.wheel.widgets.TextPickerDialog;
import com.cyriria.widgets.MyProgressDialog;
import com.cyriria.widgets.TsvTextView;
import com.cyriria.xmlparser.AlarmCenterConfig;
import com.cyriria.xmlparser.XmlParserCenterConfig;
import com.weltaria.ipc.WifiIpc;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import weltaRia.pkg.clientJNI;

public class HostConfigFragment extends Fragment implements View.OnClickListener, clientJNI.IDispatchTextAnswerListener, CompoundButton.OnCheckedChangeListener, NumberPickerDialog.INumberPickerListener, TextPickerDialog.ITextSetListener  
{
	/**
	 * Ids passed to the picker dialogs and handed back to onNumberSet and onTextSet, so one
	 * callback can tell which setting was picked.
	 */
	private final int PICKER_ID_RINGTIME = 1;
	private final int PICKER_ID_ARMDELAY = 2;
	private final int PICKER_ID_ALARMDELAY = 3;
	private final int PICKER_ID_CALLIN = 4;
	private final int PICKER_ID_VOLUME = 5;
	
	/**
	 * The last config read from or accepted by the device. It drives updateConfigView and is null
	 * until a config is known.
	 */
	AlarmCenterConfig configalm;
	ConfigActivity fcontext = null;
	MyHandler handler = null;
    View hostConfig_layout;
	LinearLayout ll_phonenumber=null,ll_ringTime=null,ll_armDelay=null,
		ll_alarmDelay=null,ll_callInSetting=null,ll_autoArm=null,ll_smsalarm=null,ll_volume=null;  
	RelativeLayout ll_keylock = null;
	TsvTextView tv_ringtime = null,tv_armdelay = null,tv_alarmdelay = null,tv_callin = null,tv_volume = null;
	ImageView imv_backtolast = null,imv_save = null;
	CheckBox cb_keylock = null;
	LayoutInflater mInflater;
	MyProgressDialog progressdialog;
	/**
	 * The editable copy that is sent on save. It starts as an empty config so the pickers can open
	 * before any read, and it is replaced by a clone of configalm after each successful read or
	 * save.
	 */
	AlarmCenterConfig tmpConfig = new AlarmCenterConfig();
	
	 private void  log(final String log){  
	        Log.i("HostConfigFragment", log);  
   }
	    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		 // The cast ties this fragment to ConfigActivity, and fcontext is used later for
		 // gotoPager.
		 fcontext = (ConfigActivity) getActivity();
		 handler = new MyHandler(this);
		 DeviceNode node = MyAppContext.getInstance().getCurrentNode();
		 log("SettingFragment  onCreate,fcontext="+fcontext);
		 if(node == null)
		 	return;
		 // Reuses the node's cached config when an earlier read succeeded, so reopening the screen
		 // does not query the device again. Otherwise getConfig(false) sends a read, and the
		 // handler fills the views when the answer arrives.
		 if( node.getAlarmCenterParam().isGetConfigSuc() && node.getAlarmCenterParam().getHostConfig() != null)
		 {
			 configalm = MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().getHostConfig();
			 tmpConfig = configalm.clone();
		 }
		 else
		 	getConfig(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		 log("SettingFragment  onCreateView");
		 mInflater = inflater;
		 hostConfig_layout = mInflater.inflate(R.layout.hostconfig_layout,null);
	
		 ll_phonenumber  = (LinearLayout) hostConfig_layout.findViewById(R.id.ll_phonenumber);
		 ll_ringTime  = (LinearLayout) hostConfig_layout.findViewById(R.id.ll_ringtime);
		 ll_armDelay  = (LinearLayout) hostConfig_layout.findViewById(R.id.ll_armdelay);
		 ll_alarmDelay = (LinearLayout) hostConfig_layout.findViewById(R.id.ll_alarmdelay);
		 ll_callInSetting  = (LinearLayout) hostConfig_layout.findViewById(R.id.ll_callinsetting);
		 ll_autoArm  = (LinearLayout) hostConfig_layout.findViewById(R.id.ll_autoarm);
		 ll_smsalarm  = (LinearLayout) hostConfig_layout.findViewById(R.id.ll_smsarm);
		 ll_volume  = (LinearLayout) hostConfig_layout.findViewById(R.id.ll_volume);		
		ll_keylock  = (RelativeLayout) hostConfig_layout.findViewById(R.id.rl_pwdkeyboard);
		 
		 tv_ringtime  =  (TsvTextView) hostConfig_layout.findViewById(R.id.tv_ringtime);
		 tv_armdelay  =  (TsvTextView) hostConfig_layout.findViewById(R.id.tv_armdelay);
		 tv_alarmdelay  =  (TsvTextView) hostConfig_layout.findViewById(R.id.tv_alarmdelay);
		 tv_callin  =  (TsvTextView) hostConfig_layout.findViewById(R.id.tv_callin); 
		 tv_volume  =  (TsvTextView) hostConfig_layout.findViewById(R.id.tv_volume);
		 cb_keylock = (CheckBox)hostConfig_layout.findViewById(R.id.cb_keylock);
		 imv_backtolast = (ImageView) hostConfig_layout.findViewById(R.id.backtolast);
		 imv_save = (ImageView) hostConfig_layout.findViewById(R.id.save);
		 
		 ll_phonenumber.setOnClickListener(this);
		 ll_ringTime.setOnClickListener(this);
		 ll_armDelay.setOnClickListener(this);
		 ll_alarmDelay.setOnClickListener(this);
		 ll_callInSetting.setOnClickListener(this);
		 ll_autoArm.setOnClickListener(this);
		 ll_smsalarm.setOnClickListener(this);
		 ll_volume.setOnClickListener(this);
		 ll_keylock.setOnClickListener(this);
		 imv_backtolast.setOnClickListener(this);
		 imv_save.setOnClickListener(this);
		 
		 cb_keylock.setOnCheckedChangeListener(this);
		 
		 // The listener is added here and removed in onDestroyView, so device answers reach this
		 // fragment only while its views exist.
		 clientJNI.addDispatchTextAnswerListener(this);
		 // When no config is cached yet, the labels stay as laid out until the handler calls
		 // updateConfigView.
		 if(configalm != null)
		 	updateConfigView();
		return hostConfig_layout;
	}
	
	@Override
	public void onDestroyView() 
	{
		clientJNI.removeDispatchTextAnswerListener(this);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v)
	{
		NumberPickerDialog npd=null;
		TextPickerDialog txd = null;
		List<String> volumeList;
		int cur = 0;
		switch (v.getId()) 
		{
			case R.id.ll_phonenumber:
				if(MyAppContext.getInstance().isCurDevOnline())
					startActivity( new Intent(getActivity(), SubPhoneSettingActivity.class));
				else
					MyAppContext.makeToast(R.string.offline);
				break;	
			case R.id.ll_smsarm:
				if(MyAppContext.getInstance().isCurDevOnline())
					startActivity( new Intent(getActivity(), SubSmsSettingActivity.class));
				else
					MyAppContext.makeToast(R.string.offline);
				break;	
			case R.id.ll_autoarm:
				if(MyAppContext.getInstance().isCurDevOnline())
					startActivity( new Intent(getActivity(), SubAutoArmSettingActivity.class));
				else
					MyAppContext.makeToast(R.string.offline);
				break;	
				
			case R.id.ll_ringtime:
 				// The dialog picks whole minutes in 0 to 15, while the config stores seconds. For
 				// example, a stored 300 gives 5, and a stored 960 gives 16 % 16 = 0.
 				npd = new NumberPickerDialog(getActivity(), this.getString(R.string.minutes), PICKER_ID_RINGTIME, 0, 15,tmpConfig.getringTime()/60%16);
				npd.setNumberPickerListener(this);
				npd.show();
				break;
			case R.id.ll_armdelay:
				npd = new NumberPickerDialog(getActivity(), this.getString(R.string.seconds), PICKER_ID_ARMDELAY, 0, 90,tmpConfig.getArmDelay());
				npd.setNumberPickerListener(this);
				npd.show();
				break;
			case R.id.ll_alarmdelay:
				npd = new NumberPickerDialog(getActivity(), this.getString(R.string.seconds), PICKER_ID_ALARMDELAY, 0, 90,tmpConfig.getAlarmDelay());
				npd.setNumberPickerListener(this);
				npd.show();
				break;

			case R.id.ll_callinsetting:
				npd = new NumberPickerDialog(getActivity(), this.getString(R.string.seconds), PICKER_ID_CALLIN, 0, 90,tmpConfig.getCallInRingTime());
				npd.setNumberPickerListener(this);
				npd.show();
				break;
			case R.id.ll_volume:
				volumeList = new ArrayList<String>();
				volumeList.add(this.getString(R.string.mute));
				volumeList.add(this.getString(R.string.low));
				volumeList.add(this.getString(R.string.loud));
				// Clamps the stored volume to the three list entries (mute, low, loud). For
				// example, a stored 3 selects index 2.
				cur = (tmpConfig.getvolume() <= 2?tmpConfig.getvolume():2); 
				txd = new TextPickerDialog(getActivity(),PICKER_ID_VOLUME, volumeList,cur);
				txd.setTextSetListener(this);
				txd.show();
				break;
			case R.id.backtolast:
				getActivity().finish();
				break;
			case R.id.save:
				setConfig();
				break;
			// These three ids switch the ConfigActivity pager to pages 1, 2 and 0.
			case R.id.ll_zoneattr:
				if(fcontext != null)
				 fcontext.gotoPager(1);
				break;
			case R.id.ll_siren:
				if(fcontext != null)
				 fcontext.gotoPager(2);
				break;
			case R.id.ll_hostsetting:
				if(fcontext != null)
				 fcontext.gotoPager(0);
				break;
		}
	}
	/**
	 * Fills the labels from configalm, not tmpConfig. It returns early when the fragment is
	 * detached, since the handler may call it after the user has left.
	 */
	private void updateConfigView()
	{
		if(getActivity() == null || !isAdded())
			return;
		tv_ringtime.setText(Utils.formatTime(configalm.getringTime()));
		tv_armdelay.setText( Utils.formatTime(configalm.getArmDelay()));
		tv_alarmdelay.setText( Utils.formatTime(configalm.getAlarmDelay()));
		tv_callin.setText( Utils.formatTime(configalm.getCallInRingTime()));
		tv_volume.setText( configalm.getVolumeText());
		// Setting the checkbox here also fires onCheckedChanged, which writes the value into the
		// current tmpConfig.
		cb_keylock.setChecked(configalm.getpwdKey() != 0);
	}
	
	 private void waitForProcess()
	 {
		if(this.getActivity()==null)
			return;
	    // Shows a progress dialog with a timeout value of 8000. If the dialog times out before the
	    // handler dismisses it, a failure toast is shown.
	    progressdialog = MyProgressDialog.createProgressDialog(getActivity(), false, 8000, new MyProgressDialog.OnTimeOutListener() 
	    {
		   	 @Override
		   	 public void onTimeOut(MyProgressDialog dialog) 
		        {  
		            if (dialog != null) 
		            {  
		            	 MyAppContext.makeToast(R.string.fail);
		            }  
		         }  
	         });  
	         progressdialog.setMessage("");  
	         progressdialog.show();  
	 }

 	/**
 	 * Returns -1 when there is no current node or the device is offline, and 0 when a config is
 	 * already cached and forceget is false. In those cases no request is sent.
 	 */
 	public int  getConfig(boolean forceget)
 	{
 		log("getconfig enter");
	 	int result =-1;   
	 	if(MyAppContext.getInstance().getCurrentNode() == null)
	 		return -1;
    	if(!forceget && MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().isGetConfigSuc())
    		return 0;
    	if(MyAppContext.getInstance().getCurrentNode().getOnline().equals("0"))
    	{
    		MyAppContext.makeToast(R.string.offline);
    	 	return -1;
    	}    			
    	// A forced read first clears the cached flag and config, so other code does not see stale
    	// data while the new answer is pending.
    	if(forceget)
    	 	{
    	 		MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().setGetConfigSuc(false);		
   		 		MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().setHostConfig(null);			
    	 	}
        // The LAN path runs on its own thread and always returns 0, so a progress dialog is shown
        // even if the socket call later fails. Failures then arrive through the handler.
        if(MyAppContext.lanIpaddr != null)
        	result =IPC_DispatchText(MyAppContext.lanIpaddr,ConstantValue.E_tsv_gethostconfig,ConstantValue.E_tsv_gethostconfig, "");
        else      
        	result = MyAppContext.DispatchText(MyAppContext.getInstance().getCurrentNode().getGUID(),ConstantValue.E_tsv_gethostconfig,ConstantValue.E_tsv_gethostconfig, "");
        
        if(result !=0)
        	MyAppContext.makeToast(R.string.fail);
        else
        {
        	waitForProcess();
        }
        return result;
 	}
 	private void setConfig()
	{
	 	int result =-1; 	 
	 	if(MyAppContext.getInstance().getCurrentNode() == null)
	 		return;
	 	if(!MyAppContext.getInstance().isCurDevOnline())
    	{
    		MyAppContext.makeToast(R.string.offline);
    		return;
    	}    		
    	// Saving needs a config that was read successfully. This keeps a default, never-loaded
    	// tmpConfig from being written to the device.
    	if(!MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().isGetConfigSuc()||tmpConfig == null)
    	{
    		MyAppContext.makeToast(R.string.no_device);
    		return ;
    	}
    	else
    	{
    		// The whole of tmpConfig is turned into XML and sent as one command, so every field is
    		// written, including those the user did not change.
    		String xmlstring = XmlParserCenterConfig.buildConfigXml(tmpConfig);
    		if(MyAppContext.lanIpaddr != null)
            	result =IPC_DispatchText(MyAppContext.lanIpaddr, ConstantValue.E_tsv_sethostconfig, ConstantValue.E_tsv_sethostconfig, xmlstring );
            else      
            	result = MyAppContext.DispatchText(MyAppContext.getInstance().getCurrentNode().getGUID(),ConstantValue.E_tsv_sethostconfig,ConstantValue.E_tsv_sethostconfig, xmlstring);    
            // The progress dialog appears only when sending succeeded. It is dismissed by the
            // handler when the set answer comes in.
            if(result == 0)
            	waitForProcess();
    	}		
 	}	
 	@Override
 	public void onDispatchTextAnswer(int result,String guid,String cmdAnswer, short cmdId,short cmdIndex)
 	{
		// Answers are matched to requests by the command code in cmdId: 106 is get, 107 is
		// set. Other codes are ignored. Results go through the handler so view updates run on its
		// thread.
		switch (cmdId)
		{
			case ConstantValue.E_tsv_gethostconfig:
			{
				// Fields are set as follows: what 0 marks a read, arg1 is the result, and arg2
				// echoes the command code. The LAN thread in IPC_DispatchText builds the same
				// shape.
				Message msg = new Message();  
				msg.what = 0; 
				msg.arg2 = cmdId; 
				XmlParserCenterConfig parser = new XmlParserCenterConfig();
		 		final ByteArrayInputStream info = new ByteArrayInputStream(cmdAnswer.getBytes());
		 		try
		 		{
		 			// configalm is replaced on this callback's thread before the handler runs. The
		 			// handler then checks that it is not null.
		 			configalm = parser.getConfig(info);
		 			
		 			Log.i("xml","config:"+configalm.toString());  
		 			// A result of 0 is treated as success by the handler. A parse failure forces
		 			// arg1 to 1 whatever result was.
		 			msg.arg1 = result;
		 		} 
		 		catch (Exception e)
		 		{
		 			e.printStackTrace();
		 			msg.arg1 = 1;
			    }
		 		handler.sendMessage(msg);
			}
			break;
			case ConstantValue.E_tsv_sethostconfig:
				// A set answer carries no config, only the result code in arg1.
				Message msg = new Message();  
				msg.what = 1; 
				msg.arg1 = result;  
				msg.arg2 = cmdId; 
				handler.sendMessage(msg);
				break;
		}
	}
	/**
	 * Holds the fragment through a WeakReference, so queued messages do not keep a detached
	 * fragment in memory.
	 */
	private static class MyHandler extends Handler
	{  
		WeakReference<HostConfigFragment> mFragment;

		MyHandler(HostConfigFragment fragment) 
		{
		     mFragment = new WeakReference<HostConfigFragment>(fragment);
		}       
		@Override
	    public void handleMessage(Message msg) 
	    {  
			HostConfigFragment fragment = mFragment.get();
			switch(msg.what) 
			{  
				case 0: 
					//getconfig 
					if((msg.arg1 == 0)&&fragment.configalm != null) 
			        {  
						// On a good read, the node's cache is updated, so later onCreate calls and
						// getConfig(false) skip the device query.
						MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().setGetConfigSuc(true);
						MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().setHostConfig(fragment.configalm);
						fragment.updateConfigView();
						// The view is refreshed before tmpConfig is re-cloned. Any write from
						// onCheckedChanged during the refresh therefore goes to the old copy and
						// is dropped.
						fragment.tmpConfig = fragment.configalm.clone();
						MyAppContext.makeToast(R.string.complete);	
						if(fragment.progressdialog != null)
							fragment.progressdialog.dismiss();	
			        }
			        else
			        {
			        	if(fragment.progressdialog != null)
							fragment.progressdialog.dismiss();
			        	MyAppContext.makeToast(R.string.fail);
			        }
				break;
				case 1: //set config
					// Only the sethostconfig code is handled here, and other arg2 values in a
					// what-1 message are ignored.
					switch(msg.arg2)
					{
						case ConstantValue.E_tsv_sethostconfig:
							fragment.progressdialog.dismiss();
							if(msg.arg1 ==0)
							{
			        			// The saved tmpConfig becomes both the node's cached config and
			        			// configalm, because the device accepted exactly these values.
			        			MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().setHostConfig(fragment.tmpConfig);
			        			fragment.configalm = fragment.tmpConfig;
			        			fragment.updateConfigView();
			        			// Later edits go to a new clone, as after a read.
			        			fragment.tmpConfig = fragment.configalm.clone();
			        			MyAppContext.makeToast(R.string.complete);
			        		}
				        	else
				        		MyAppContext.makeToast(R.string.fail);
							break;
					}
				break;
			}  
	    }  
    }
  /**
   * Sends an XML command straight to the device's IPC port on a new thread and returns 0 at once.
   * The reply is passed back through handler messages shaped like those from onDispatchTextAnswer,
   * so MyHandler serves both transports.
   */
  private int IPC_DispatchText(final String ipaddr,final int cmd,final int index,final String sendmsg)
  {
	  new Thread(new Runnable() 
		{
			String getresult=null;
		    @Override  
		    public void run() 
		    { 
		   
			    // The call blocks until the device replies. A null reply or the literal "fail"
			    // counts as failure.
			    getresult = WifiIpc.TSV_C_SendXmlCommand(ipaddr, ConstantValue.IPC_PORT,cmd,index, sendmsg);   
			    switch(cmd)
			    {
			    	case ConstantValue.E_tsv_gethostconfig:
				    	Message msg = new Message();  
				    	msg.what = 0;
				    	msg.arg2 = cmd;
				    	
	            		if(getresult != null && !getresult.equals("fail"))
	            		{
	            				
					        Log.i("iwtac","TSV_C_SendXmlCommand sucess:"+sendmsg);
				        	msg.arg1 = 0;
					       	XmlParserCenterConfig parser = new XmlParserCenterConfig();
							final ByteArrayInputStream info = new ByteArrayInputStream(getresult.getBytes());
							try 
					 		{
								 // configalm is written from the worker thread, and the handler
								 // reads it after sendMessage.
								 configalm = parser.getConfig(info);
					 			 Log.i("xml","config:"+configalm.toString());   
		              		} 
			        		catch (Exception e) 
				        	{
					 			e.printStackTrace();
		              			msg.arg1 = 1;
		  				    }            				   
	            		}
	            		else
	            		{
	            			 Log.i("iwtac","TSV_C_SendXmlCommand failure");
	            			// Clearing lanIpaddr after a LAN failure makes later getConfig and
	            			// setConfig calls use the GUID path through MyAppContext.DispatchText.
	            			MyAppContext.lanIpaddr = null;
	            			msg.arg1 = 1;
	            		}	
	            		handler.sendMessage(msg); 
	            		
			    	break;
			    	case ConstantValue.E_tsv_sethostconfig:
			        	// Reuses the msg variable declared in the get case, which is in scope
			        	// across the whole switch, but assigns a new Message object to it.
			        	msg = new Message();  
			        	msg.what = 1;
			        	msg.arg2 = cmd;
			        	if(getresult != null && !getresult.equals("fail"))
			        	{
			        		Log.i("iwtac","TSV_C_SendXmlCommand sucess");
			        		msg.arg1 = 0;
			        	}
			        	else
			        	{
			        		Log.i("iwtac","TSV_C_SendXmlCommand failure");
			        		MyAppContext.lanIpaddr = null;
			        		msg.arg1 = 1;
			        	}
			        	handler.sendMessage(msg);
			    	break;
			    }
	    }}).start();
	    	return 0;
  }
	@Override
	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
	{	
		
		// Only the key-lock box is handled. The value goes into tmpConfig as 1 or 0 and reaches
		// the device only on save.
		if(buttonView.getId() == R.id.cb_keylock)
		{
			  DeviceNode node = MyAppContext.getInstance().getCurrentNode();
			  AlarmCenterParams p = null;
			  if(node == null)
			  	return;
			  p = node.getAlarmCenterParam();
			  // Changes made before a successful read are ignored, which matches the guard in
			  // setConfig.
			  if(p == null || !p.isGetConfigSuc()||tmpConfig == null)
			  {
				  return;
			  }
			  else
				  tmpConfig.setpwdKey(isChecked?1:0);
			
		}
	}
	@Override
	public void onNumberSet(int pickId, int number) 
	{
		switch(pickId)
		{
			case PICKER_ID_RINGTIME:
				// The label shows whole minutes, but the config stores seconds. For example,
				// picking 5 stores 300.
				tv_ringtime.setText(number+" min");
				tmpConfig.setringTime(number*60);
				break;
			case PICKER_ID_ARMDELAY:
				// The delay pickers already work in seconds, so the number is stored unchanged and
				// formatted with Utils.formatTime.
				tv_armdelay.setText(Utils.formatTime(number));
				tmpConfig.setArmDelay(number);
				break;
			case PICKER_ID_ALARMDELAY:
				tv_alarmdelay.setText(Utils.formatTime(number));
				tmpConfig.setAlarmDelay(number);
				break;
			case PICKER_ID_CALLIN:
				tv_callin.setText(Utils.formatTime(number));
				tmpConfig.setCallInRingTime(number);
				break;
		}
		
	}

	@Override
	public void onTextSet(int pickId, String text,int select) 
	{
		if(pickId == PICKER_ID_VOLUME)
		{
			tv_volume.setText(text);
			// The selected list index (0 mute, 1 low, 2 loud) is stored as the volume level, the
			// same mapping onClick uses when it preselects the entry.
			tmpConfig.setvolume(select);
		}
	}
}
