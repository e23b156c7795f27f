/*
 * Shows and edits the current node's wireless siren settings: an alarm time in seconds, a linkage
 * flag and a name. A read or write goes over the LAN when MyAppContext.lanIpaddr is set, using
 * WifiIpc on a new thread. Otherwise it goes through MyAppContext.DispatchText, and the answer
 * arrives in onDispatchTextAnswer. Both paths parse a read into loadingData and post a message
 * with what 0, arg2 the command id and arg1 0 on success. MyHandler then caches the data,
 * refreshes the views and dismisses the progress dialog that waitForProcess opened when the
 * request was sent.
 */
package com.cyriria.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevik.config.ConstantValue;
import com.melnevik.config.FontsManager;
import com.melnevik.cyriria.MyAppContext;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.utils.Utils;
import com.cyriria.wheel.widgets.NumberPickerDialog;
import com.cyriria.widgets.MyProgressDialog;
import com.cyriria.xmlparser.AlarmCenterWirelessSiren;
import com.cyriria.xmlparser.XmlParserWirelessSiren;
import com.weltaria.ipc.WifiIpc;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

import weltaRia.pkg.clientJNI;

public class WirelessSirenFragment extends Fragment implements clientJNI.IDispatchTextAnswerListener,View.OnClickListener,NumberPickerDialog.INumberPickerListener {
	private FrameLayout fl_wirelessSiren = null;
	private ImageView imv_backtolast,imv_save;
	private LinearLayout ll_alarmtime;
	private TextView tv_alarmtime;
	private CheckBox cb_linkage;
	private EditText ed_sirenname;
	
	private MyProgressDialog progressdialog;
	/**
	 * Cached siren read from the node when the view is built; loadingData is what updateView shows
	 * and also receives each newly parsed answer, written off the UI thread and read by MyHandler.
	 */
	private AlarmCenterWirelessSiren sirenData = null;
	private AlarmCenterWirelessSiren loadingData;

	/**
	 * Identify id given to NumberPickerDialog and matched again in onNumberSet.
	 */
	private final int IDENTIFY_ID_ALARMTIME = 0;
	private MyHandler handler = null;
	private MyAppContext appcontext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appcontext = MyAppContext.getInstance();
		handler = new MyHandler(this);
	}
	
	/**
	 * Holds the fragment weakly so queued messages do not keep it alive; once it is collected,
	 * messages are dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<WirelessSirenFragment>mFragment;
		MyHandler(WirelessSirenFragment fragment){
			mFragment = new WeakReference<WirelessSirenFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			WirelessSirenFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			if (msg.what == 0) {
				switch (msg.arg2) {
				case ConstantValue.E_tsv_getSiren:{
					if(msg.arg1 == 0){
						// Only a successful read is cached on the node, so after a refresh cleared
						// the cache a failed read leaves it null.
						fragment.appcontext.getCurrentNode().getAlarmCenterParam().setWirelessSiren(fragment.loadingData);
						MyAppContext.makeToast(R.string.complete);
						fragment.updateView();
					}else{
						MyAppContext.makeToast(R.string.fail);
					}
					// The dialog was created by waitForProcess when the request went out.
					fragment.progressdialog.dismiss();
					break;}
				case ConstantValue.E_tsv_setSiren:{
					fragment.progressdialog.dismiss();
					MyAppContext.makeToast(msg.arg1==0?R.string.complete:R.string.fail);
					break;}
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater _inflater = LayoutInflater.from(getActivity());
		fl_wirelessSiren = (FrameLayout) _inflater.inflate(R.layout.wireless_siren_layout, null);
		imv_backtolast = (ImageView) fl_wirelessSiren.findViewById(R.id.backtolast);
		imv_save = (ImageView) fl_wirelessSiren.findViewById(R.id.save);
		ll_alarmtime = (LinearLayout) fl_wirelessSiren.findViewById(R.id.ll_alarmtime);
		tv_alarmtime = (TextView) fl_wirelessSiren.findViewById(R.id.tv_alarmtime);
		ed_sirenname = (EditText) fl_wirelessSiren.findViewById(R.id.ed_sirenname);
		cb_linkage = (CheckBox) fl_wirelessSiren.findViewById(R.id.cb_joinlinkage);
		imv_backtolast.setOnClickListener(this);
		imv_save.setOnClickListener(this);
		ll_alarmtime.setOnClickListener(this);
		ed_sirenname.setTypeface(FontsManager.getSegoeWpLight());
		
		// Without a node or a cached siren the views keep their layout defaults until a read
		// succeeds.
		if(appcontext.getCurrentNode() != null)
			sirenData = appcontext.getCurrentNode().getAlarmCenterParam().getWirelessSiren();
		if(sirenData != null){
			loadingData = sirenData;
			updateView();
		}
		
		// Registered here and removed in onDestroyView, so dispatch answers only reach the
		// fragment while its view exists.
		clientJNI.addDispatchTextAnswerListener(this);
		return fl_wirelessSiren;
	}
	
	@Override
	public void onDestroyView() {
		clientJNI.removeDispatchTextAnswerListener(this);
		super.onDestroyView();
	}

	/**
	 * The alarm time is shown as the number plus " s"; setSirenConfig and onClick read it back by
	 * splitting on the space, e.g. "30 s" gives 30.
	 */
	private void updateView(){
		tv_alarmtime.setText(loadingData.alarmTime + " s");
		cb_linkage.setChecked(loadingData.linkage);
		ed_sirenname.setText(loadingData.name);
	}



	private void waitForProcess(){
		// On the 5000 ms timeout only a failure toast is shown; a late answer still reaches
		// MyHandler.
		progressdialog = MyProgressDialog.createProgressDialog(getActivity(), false, 5000L, new MyProgressDialog.OnTimeOutListener() {
			@Override
			public void onTimeOut(MyProgressDialog dialog) {
				if(dialog != null){
					Toast.makeText(MyAppContext.getInstance(), R.string.fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
		progressdialog.setMessage("");
		progressdialog.show();
	}

	/**
	 * Returns without sending when there is no node, when a cached siren exists and
	 * ignoreLocalData is false, or when the node's online flag is "0". A refresh clears the cache
	 * before sending an empty parameter.
	 */
	public void getSirenConfig(boolean ignoreLocalData){

		if(appcontext.getCurrentNode() == null)
			return;
		/* 如果已经下载过数据，并且不是刷新，则不再下载 */
		if(!ignoreLocalData && appcontext.getCurrentNode().getAlarmCenterParam().getWirelessSiren() != null)
			return;

		int ret = 0;
		if(MyAppContext.getInstance().getCurrentNode().getOnline().equals("0")){
			MyAppContext.makeToast(R.string.offline);
			return;
		}
		/* 刷新时清空之前保存的数据 */
		if(ignoreLocalData)
			appcontext.getCurrentNode().getAlarmCenterParam().setWirelessSiren(null);
		String strParam = "";
		String lanIpaddr = MyAppContext.lanIpaddr;
		if(lanIpaddr != null)
			ret = IPC_DispatchText(lanIpaddr, ConstantValue.E_tsv_getSiren, ConstantValue.E_tsv_getSiren, strParam);
		else
			ret = MyAppContext.DispatchText(MyAppContext.getInstance().getCurrentNode().getGUID(), 
					ConstantValue.E_tsv_getSiren, ConstantValue.E_tsv_getSiren, strParam);
		// IPC_DispatchText always returns 0, so the LAN path always shows the dialog and reports
		// failure later through MyHandler.
		if(ret == 0){
			waitForProcess();
		}else
			MyAppContext.makeToast(R.string.fail);
	}
	
	/**
	 * Sends nothing unless a siren is cached on the node, so a successful read must come first.
	 */
	public void setSirenConfig(){
		if(appcontext.getCurrentNode() == null)
			return;
		int ret = 0;
		if(MyAppContext.getInstance().getCurrentNode().getOnline().equals("0")){
			MyAppContext.makeToast(R.string.offline);
			return;
		}
			
		if(MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().getWirelessSiren() == null)
			return;
		
		String name = ed_sirenname.getText().toString();
		boolean join = cb_linkage.isChecked();
		// Parses the label, e.g. "45 s" gives 45.
		int alarmtime = Integer.parseInt(tv_alarmtime.getText().toString().split(" ")[0]);
		// Names with characters not allowed in XML are rejected before buildWirelessXml runs.
		if(Utils.stringHasInvalidXmlChar(name)){
			Toast.makeText(MyAppContext.getInstance(), getString(R.string.Illegal_character), Toast.LENGTH_SHORT).show();
			return;
		}
		String strParam = XmlParserWirelessSiren.buildWirelessXml(name, join, alarmtime);
		String lanIpaddr = MyAppContext.lanIpaddr;
		if(lanIpaddr != null)
			ret = IPC_DispatchText(lanIpaddr, ConstantValue.E_tsv_setSiren, ConstantValue.E_tsv_setSiren, strParam);
		else
			ret = MyAppContext.DispatchText(MyAppContext.getInstance().getCurrentNode().getGUID(), 
					ConstantValue.E_tsv_setSiren, ConstantValue.E_tsv_setSiren, strParam);
		if(ret == 0){
			waitForProcess();
		}else
			MyAppContext.makeToast(R.string.fail);
	}
	@Override
	public void onDispatchTextAnswer(int ret, String strGUID, String strParam, short identifyID, short subIndex) {
		Message msg = new Message();
		msg.what = 0;
		// arg2 tells MyHandler which command this answer belongs to.
		msg.arg2 = identifyID;
		switch (identifyID) {
		case ConstantValue.E_tsv_getSiren:{
			XmlParserWirelessSiren parser = new XmlParserWirelessSiren();
			ByteArrayInputStream inputStream = null;
			try {
				inputStream = new ByteArrayInputStream(strParam.getBytes());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				// A null parse result or a parse exception sets arg1 to 1 even when ret is 0.
				loadingData = parser.getWirelessSiren(inputStream);
				if(loadingData == null)
					msg.arg1 = 1;
				else
					msg.arg1 = ret;
			} catch (Exception e) {
				e.printStackTrace();
				msg.arg1 = 1;
			}
			handler.sendMessage(msg);
			break;}
		case ConstantValue.E_tsv_setSiren:{
			msg.arg1 = ret;
			handler.sendMessage(msg);
			break;}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast:
			getActivity().finish();
			break;
		case R.id.save:
			setSirenConfig();
			break;
		case R.id.ll_alarmtime:
			// The picker offers 0 to 90 seconds, starting at the current label value.
			int alarmtime = Integer.parseInt(tv_alarmtime.getText().toString().split(" ")[0]);
			NumberPickerDialog numberPicker;
			numberPicker = new NumberPickerDialog(getActivity() ,
					getString(R.string.seconds), IDENTIFY_ID_ALARMTIME ,0, 90, alarmtime);
			numberPicker.setNumberPickerListener(this);
			numberPicker.show();
		default:
			break;
		}
	}
	@Override
	public void onNumberSet(int identifyid, int number) {
		switch (identifyid) {
		case IDENTIFY_ID_ALARMTIME:
			// Only the label changes; the value is sent when save is clicked.
			tv_alarmtime.setText(number+" s");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns 0 at once and posts the result later in the same message shape as
	 * onDispatchTextAnswer. A null or "fail" answer clears MyAppContext.lanIpaddr, so the next
	 * request goes through DispatchText instead.
	 */
	private int IPC_DispatchText(final String ipaddr, final int cmdID, final int subIndex, final String param){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String answer = WifiIpc.TSV_C_SendXmlCommand(ipaddr, ConstantValue.IPC_PORT, cmdID, subIndex, param);
				Message msg = new Message();						
				msg.what = 0;
				msg.arg2 = cmdID;
				if(answer == null || answer.equals("fail")){
					Log.i("iwtac", "TSV_C_SendXmlCommand failure");
					MyAppContext.lanIpaddr = null;/* 可能已经断开，清空局域网地址 */
					msg.arg1 = 1;
				}
				else{
					Log.i("iwtac", "TSV_C_SendXmlCommand sucess");
					msg.arg1 = 0;
					// Any answer other than "fail" counts as success for a write; a read also
					// needs a non-null parse result.
					if(cmdID == ConstantValue.E_tsv_getSiren){
						XmlParserWirelessSiren parser = new XmlParserWirelessSiren();
						ByteArrayInputStream in = null;
						try {
							in = new ByteArrayInputStream(answer.getBytes());
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							loadingData = parser.getWirelessSiren(in);
							if(loadingData == null)
								msg.arg1 = 1;
						} catch (Exception e) {
							e.printStackTrace();
							msg.arg1 = 1;
						}
					}else if(cmdID == ConstantValue.E_tsv_setSiren){
						msg.arg1 = 0;
					}
				}
				handler.sendMessage(msg);
			}
		}).start();
		return 0;
	}
}
