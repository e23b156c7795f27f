/*
 * Reads and edits a device's SMS notice settings, shown as seven checkboxes that each mirror one
 * bit of an integer flag. onCreate wires the views, registers for clientJNI answers and sends a
 * get request. Each checkbox change sends a set request carrying the flipped flag. Requests go
 * straight to the device over the LAN when MyAppContext.lanIpaddr is set, otherwise through
 * MyAppContext.DispatchText. Replies from both routes come back as what=0 messages to MyHandler,
 * which updates smsNoticeFlag or the checkboxes and dismisses the progress dialog. The same screen
 * also lets the user pick a push provider, stored in shared preferences.
 */
package com.melnevik.cyriria;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnevik.config.ConstantValue;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.data.DeviceNode;
import com.cyriria.utils.Utils;
import com.cyriria.wheel.widgets.TextPickerDialog;
import com.cyriria.widgets.MyNoticeDialog;
import com.cyriria.widgets.MyProgressDialog;
import com.cyriria.xmlparser.XmlParserCenterConfig;
import com.weltaria.ipc.WifiIpc;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import weltaRia.pkg.clientJNI;

public class SubSmsSettingActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,clientJNI.IDispatchTextAnswerListener, TextPickerDialog.ITextSetListener{
	  
	ImageView imv_backtolast = null;
	MyAppContext appcontext;
	/**
	 * Last flag value confirmed by the device; bit n is the checkbox that onCheckedChanged maps to
	 * index n, from bit 0 for power failure up to bit 6 for WIFI disconnect.
	 */
	private int smsNoticeFlag;
	/**
	 * Candidate flag built by saveParam and sent in a set request; it becomes smsNoticeFlag only
	 * when the reply reports success.
	 */
	private int curFlagByView;
	private MyHandler handler;
	private MyProgressDialog progressdialog;
	Context mContext;
	
	private CheckBox cb_sms_pwrfail;//断电通知
	private CheckBox cb_sms_pwrrecover;//恢复供电通知
	private CheckBox cb_sms_armdisarm;//布防撤防通知
	private CheckBox cb_sms_hostlowvolt;//主机电池电量低通知
	private CheckBox cb_sms_sensorlowvolt;//无线防区电池电量低通知
	private CheckBox cb_sms_wifiget;//WIFI连接通知
	private CheckBox cb_sms_wifidiscon;//WIFI断开通知
	
	private RelativeLayout rl_sms_choosePushService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		appcontext = MyAppContext.getInstance();
		setContentView(R.layout.sms_alarm_setting_layout);
		handler = new MyHandler(this);
		imv_backtolast = (ImageView)findViewById(R.id.backtolast);

		cb_sms_pwrfail = (CheckBox)findViewById(R.id.cb_sms_pwrfail);
		cb_sms_pwrrecover = (CheckBox)findViewById(R.id.cb_sms_pwrrecover);
		cb_sms_armdisarm = (CheckBox)findViewById(R.id.cb_sms_armdisarm);
		cb_sms_hostlowvolt = (CheckBox)findViewById(R.id.cb_sms_hostlowvolt);
		cb_sms_sensorlowvolt = (CheckBox)findViewById(R.id.cb_sms_sensorlowvolt);
		cb_sms_wifiget = (CheckBox)findViewById(R.id.cb_sms_wifiget);
		cb_sms_wifidiscon = (CheckBox)findViewById(R.id.cb_sms_wifidiscon);
		
		rl_sms_choosePushService = (RelativeLayout)findViewById(R.id.rl_sms_choosePushService);

		imv_backtolast.setOnClickListener(this);
		rl_sms_choosePushService.setOnClickListener(this);
		cb_sms_pwrfail.setOnCheckedChangeListener(this);
		cb_sms_pwrrecover.setOnCheckedChangeListener(this);
		cb_sms_armdisarm.setOnCheckedChangeListener(this);
		cb_sms_hostlowvolt.setOnCheckedChangeListener(this);
		cb_sms_sensorlowvolt.setOnCheckedChangeListener(this);
		cb_sms_wifiget.setOnCheckedChangeListener(this);
		cb_sms_wifidiscon.setOnCheckedChangeListener(this);		
		// Must stay paired with the removal in onDestroy so that answers are not delivered to a
		// finished activity.
		clientJNI.addDispatchTextAnswerListener(this);
		
		getSmsSetting();
	}

	
	@Override
	protected void onDestroy() {
		clientJNI.removeDispatchTextAnswerListener(this);
		super.onDestroy();
	}


	/**
	 * Redraws every checkbox from smsNoticeFlag, e.g. 5 (binary 101) checks power failure and
	 * arm/disarm and clears the rest; each setChecked fires onCheckedChanged, and saveParam then
	 * returns without sending because the bit already matches.
	 */
	private void updateView(){
		DeviceNode node = appcontext.getCurrentNode();
		if(node == null) return;
		if(node.getAlarmCenterParam().getHostConfig() != null)
		{	
			cb_sms_pwrfail.setChecked(((smsNoticeFlag>>0)&1)!=0);
			cb_sms_pwrrecover.setChecked(((smsNoticeFlag>>1)&1)!=0);
			cb_sms_armdisarm.setChecked(((smsNoticeFlag>>2)&1)!=0);
			cb_sms_hostlowvolt.setChecked(((smsNoticeFlag>>3)&1)!=0);
			cb_sms_sensorlowvolt.setChecked(((smsNoticeFlag>>4)&1)!=0);
			cb_sms_wifiget.setChecked(((smsNoticeFlag>>5)&1)!=0);
			cb_sms_wifidiscon.setChecked(((smsNoticeFlag>>6)&1)!=0);
		}
	}
	
	
	
	/**
	 * Runs on the thread that created it in onCreate, so network replies from other threads update
	 * views here; the weak reference lets the activity be collected while messages are queued.
	 */
	private static class MyHandler extends Handler{
		WeakReference<SubSmsSettingActivity> mActivity;

		MyHandler(SubSmsSettingActivity activity) {
	        mActivity = new WeakReference<SubSmsSettingActivity>(activity);
	    }
		
		@Override
		public void handleMessage(Message msg) {
			SubSmsSettingActivity activity = mActivity.get();
	    	switch(msg.what)
	    	{
			case 0:
	    		switch(msg.arg2){
		    		case ConstantValue.E_tsv_setNoticeFlag:
		    			// arg1 is 0 on success: the sent flag is adopted; on failure the
		    			// checkboxes are redrawn from the old flag, which undoes the user's tick.
		    			if(msg.arg1 == 0){
		    				activity.smsNoticeFlag = activity.curFlagByView;
		    				MyAppContext.makeToast(R.string.complete);
		    			}else{
		    				activity.updateView();
		    				MyAppContext.makeToast(R.string.fail);
		    			}
		    			activity.progressdialog.dismiss();
		    			break;
		    		case ConstantValue.E_tsv_getNoticeFlag:
		    			if(msg.arg1 == 0){
		    				// smsNoticeFlag was already parsed from the answer before this message
		    				// was sent, so this only redraws.
		    				activity.updateView();
		    				MyAppContext.makeToast(R.string.complete);
		    			}else{
		    				MyAppContext.makeToast(R.string.fail);
		    			}
		    			activity.progressdialog.dismiss();
		    			break;
	    		}
	    		
	    		break;	
	    	}
	    	super.handleMessage(msg);
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backtolast:
			this.finish();
			break;
		case R.id.rl_sms_choosePushService:
			MyNoticeDialog nd = new MyNoticeDialog(this);
			nd.setTitle(getString(R.string.confirm));
			nd.setContent(getString(R.string.confirm_to_change_push_service));
			nd.setOnResultGet(new MyNoticeDialog.IOnResultListener() {
				@Override
				public void onOkClicked() {
					// The stored index preselects the picker row; its order matches the three list
					// entries, and onTextSet stores the chosen index back.
					int defaultProvider = getSharedPreferences(Constant.PUSH_PROVIDER, Context.MODE_PRIVATE).getInt(Constant.PUSH_PROVIDER, Constant.PUSH_DEFAULT);
					List<String> list = new ArrayList<String>();
					list.add("Default");
					list.add("Google GCM");
					list.add("Getui");
					TextPickerDialog tpd = new TextPickerDialog(mContext, 0, list, defaultProvider);
					// mContext is this activity, so the picker reports its choice to onTextSet.
					tpd.setTextSetListener((SubSmsSettingActivity)mContext);
					tpd.show();
				}
				
				@Override
				public void onCancelClicked() { }
			});
			nd.show();
			break;
		}
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// An id not listed below leaves i at 0, so it would act on bit 0.
		int i = 0;
		switch(buttonView.getId()){
		case R.id.cb_sms_pwrfail : 
			i = 0; break;
		case R.id.cb_sms_pwrrecover: 
			i = 1; break;
		case R.id.cb_sms_armdisarm: 
			i = 2; break;
		case R.id.cb_sms_hostlowvolt: 
			i = 3; break;
		case R.id.cb_sms_sensorlowvolt: 
			i = 4; break;
		case R.id.cb_sms_wifiget: 
			i = 5; break;
		case R.id.cb_sms_wifidiscon: 
			i = 6; break;
		}
		
		saveParam(i, isChecked);
	}

	/**
	 * Sends a get request; the flag itself arrives later through onDispatchTextAnswer or the LAN
	 * thread. Nothing is sent if there is no current node or it reports "0" for online.
	 */
	private void getSmsSetting(){
		String lanIpaddr = null;
		int result = -1;
		String xmlData = "";
		DeviceNode node = appcontext.getCurrentNode();
		if(node == null) return;
		
		if(node.getOnline().equals("0"))
		{
			MyAppContext.makeToast(R.string.offline);
			return;
		}
		
		lanIpaddr = MyAppContext.lanIpaddr;
		if(lanIpaddr!=null)
		{
			result = IPC_DispatchText(lanIpaddr, ConstantValue.E_tsv_getNoticeFlag, ConstantValue.E_tsv_getNoticeFlag, xmlData);
		}
		else
		{
			result = MyAppContext.DispatchText(appcontext.getCurrentNode().getGUID(), ConstantValue.E_tsv_getNoticeFlag, ConstantValue.E_tsv_getNoticeFlag, xmlData);
		}
		
		if(result != 0)
			MyAppContext.makeToast(R.string.fail);
		else{
			// Dismissed by MyHandler when the reply arrives; if no reply comes within the timeout
			// of 8000 only a failure toast is shown.
			progressdialog = MyProgressDialog.createProgressDialog(this, false, 8000, new MyProgressDialog.OnTimeOutListener() {
    		
				@Override
				public void onTimeOut(MyProgressDialog mpd) {
					if(mpd!=null){
						MyAppContext.makeToast(R.string.fail);
					}			
				}
			});
			progressdialog.setMessage("");
			progressdialog.show();
		}
	}
	
	private void saveParam(int position, boolean isCheck){
		String lanIpaddr = null;
		int result = -1;
		String xmlData = "";
		DeviceNode node = appcontext.getCurrentNode();
		if(node == null) return;
		
		if(node.getOnline().equals("0"))
		{
			MyAppContext.makeToast("Device offline");
			return;
		}
		
		// Starts from the confirmed value, not from an earlier pending one, so only one bit
		// differs from the device's state.
		curFlagByView = smsNoticeFlag;
		// Returns when the bit already has the wanted value; this is what stops updateView's
		// setChecked calls from sending requests.
		if(((curFlagByView>>position)&1) == (isCheck?1:0))
			return;
		
		if(isCheck){
			// Example: flag 5 with position 1 checked becomes 5 | 2 = 7; unchecking position 0
			// gives 5 & ~1 = 4.
			curFlagByView = (curFlagByView|(1<<position));
		}else{
			curFlagByView = (curFlagByView&(~(1<<position)));
		}
		
		xmlData = XmlParserCenterConfig.buildNoticeFlagXml(curFlagByView);
		
		lanIpaddr = MyAppContext.lanIpaddr;
		if(lanIpaddr!=null)
		{
			result = IPC_DispatchText(lanIpaddr, ConstantValue.E_tsv_setNoticeFlag, ConstantValue.E_tsv_setNoticeFlag, xmlData);
		}
		else
		{
			result = MyAppContext.DispatchText(appcontext.getCurrentNode().getGUID(), ConstantValue.E_tsv_setNoticeFlag, ConstantValue.E_tsv_setNoticeFlag, xmlData);
		}
		
		if(result != 0)
			MyAppContext.makeToast(R.string.fail);
		else{
			progressdialog = MyProgressDialog.createProgressDialog(this, false, 8000, new MyProgressDialog.OnTimeOutListener() {
    		
				@Override
				public void onTimeOut(MyProgressDialog mpd) {
					if(mpd!=null){
						MyAppContext.makeToast(R.string.fail);
						// On timeout the checkboxes return to the last confirmed flag, since
						// curFlagByView was never adopted.
						updateView();
					}			
				}
			});
			progressdialog.setMessage("");
			progressdialog.show();				
		}
	}


	/**
	 * Only the two notice commands are handled; any other cmdID is ignored.
	 */
	@Override
	public void onDispatchTextAnswer(final int result, String devId, String answer, short cmdID, short cmdIndex) {
		Message msg;
		switch(cmdID){
		case ConstantValue.E_tsv_setNoticeFlag:
			msg = new Message();
			msg.what = 0;
			msg.arg1 = result;
			msg.arg2 = cmdID;
			handler.sendMessage(msg);
			break;
		case ConstantValue.E_tsv_getNoticeFlag:
			msg = new Message();
			msg.what = 0;
			msg.arg1 = result;
			msg.arg2 = cmdID;
			// Takes the text between the second and third '>' up to the next '<', e.g.
			// "<a><b>12</b></a>" yields pString[2] = "12</b" and the flag 12; shorter answers
			// leave smsNoticeFlag unchanged.
			String pString[] = (answer.split(">"));
			if(pString.length>2){
				String ret = pString[2];
				smsNoticeFlag = Integer.parseInt(ret.split("<")[0]);
			}
			handler.sendMessage(msg);
			break;
		}
	}
	
	/**
	 * Always returns 0 at once; the real outcome is posted later from a new thread as a what=0
	 * message with arg1 0 for success or 1 for failure, matching the shape that
	 * onDispatchTextAnswer sends.
	 */
	private int IPC_DispatchText(final String ipaddr, final int cmdId, final int cmdIndex, final String xmlData){
		new Thread(new Runnable() { 
		    @Override 
		    public void run() {
		    	String ret = WifiIpc.TSV_C_SendXmlCommand(ipaddr, ConstantValue.IPC_PORT, cmdId, cmdIndex, xmlData);
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = 0;
				msg.arg2 = cmdId;
				if(ret == null || ret.equals("fail")){
					Log.i("iwtac", "TSV_C_SendXmlCommand failure");
					// Clearing the LAN address makes later requests use MyAppContext.DispatchText
					// instead.
					MyAppContext.lanIpaddr = null;
					msg.arg1 = 1;
				}
				else{
					Log.i("iwtac", "TSV_C_SendXmlCommand sucess");
					switch(cmdId){
			    		case ConstantValue.E_tsv_getNoticeFlag:
			    			String pString[] = (ret.split(">"));
			    			if(pString.length>2){
			    				String ipcRet = pString[2];
			    				smsNoticeFlag = Integer.parseInt(ipcRet.split("<")[0]);
			    			}
			    			break;
					}
				}
				handler.sendMessage(msg);
		    	Log.i("iwtac", "TSV_C_SendXmlCommand handle message");
		    }
		}).start();
		return 0;
	}


	@Override
	public void onTextSet(int which, String text, int constantIndex) {
		// Only the three indexes offered by the picker are stored.
		if(constantIndex>=0 && constantIndex<3)
		{
			getSharedPreferences(Constant.PUSH_PROVIDER, Context.MODE_PRIVATE).edit().putInt(Constant.PUSH_PROVIDER, constantIndex).commit();
			Utils.showMessage(mContext, getString(R.string.pleaseExitAppTakeEffect));
		}
		
	}
}
