/*
 * Edits one alarm zone of the current node. onCreate uses the "detectorDataIndex" extra to pick
 * the zone from the node's area list and fills the form; Save turns the form back into an
 * AlarmCenterAreaData, builds single-area XML and sends it. The request goes over the LAN on a
 * worker thread when MyAppContext.lanIpaddr is set, and otherwise through
 * MyAppContext.DispatchText by node GUID. Both paths end in a what 0 message to MyHandler. On
 * result 0 the values in tempZoneData are copied into the shared zone object; otherwise only a
 * failure toast shows. The five switchflag bits map one to one onto five checkboxes.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.melnevik.config.ConstantValue;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.utils.Utils;
import com.cyriria.widgets.MyProgressDialog;
import com.cyriria.xmlparser.AlarmCenterAreaData;
import com.cyriria.xmlparser.XmlParserAreaList;
import com.weltaria.ipc.WifiIpc;

import java.lang.ref.WeakReference;
import java.util.List;

import weltaRia.pkg.clientJNI;

public class SubDetectorSettingActivity extends Activity implements
		View.OnClickListener, clientJNI.IDispatchTextAnswerListener {
	Context context = null;
	private MyAppContext appcontext = null;
	MyHandler handler = null;
	/**
	 * After onCreate this points at the element inside the current node's area list, not a copy.
	 * updateGlobalLocalData therefore changes the shared list in place.
	 */
	private AlarmCenterAreaData zoneDetectorData = new AlarmCenterAreaData();
	/**
	 * Holds the values of the last save attempt. The handler copies them into zoneDetectorData
	 * only after the device reports success, so a failed save leaves the shared zone as it was.
	 */
	private AlarmCenterAreaData tempZoneData = new AlarmCenterAreaData();
	private EditText ed_detector_name = null;
	private RadioGroup rg_linetype = null;
	private RadioButton rb_24hours = null;
	private RadioButton rb_1stline = null;
	private RadioButton rb_2ndline = null;
	private CheckBox cb_alarmdelay = null;
	private CheckBox cb_joinlinkage = null;
	private CheckBox cb_detectdoor = null;
	private CheckBox cb_doorchime = null;
	private CheckBox cb_independentzone = null;
	private ImageView imv_backtolast = null;
	private ImageView imv_save = null;
	/**
	 * Created only when a send starts without an immediate error. The handler dismisses it when
	 * the answer arrives, and its 8000 ms timeout callback shows a failure toast.
	 */
	MyProgressDialog progressdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.detector_sub_layout);
		context = this;
		appcontext = MyAppContext.getInstance();
		((MyAppContext) getApplication()).setCurrentActivity(this);
		ed_detector_name = (EditText) this.findViewById(R.id.ed_detector_name);
		rg_linetype = (RadioGroup) this.findViewById(R.id.rg_linetype);
		rb_24hours = (RadioButton) this.findViewById(R.id.rb_defence_24hour);
		rb_1stline = (RadioButton) this.findViewById(R.id.rb_defence_1stline);
		rb_2ndline = (RadioButton) this.findViewById(R.id.rb_defence_2ndline);
		cb_alarmdelay = (CheckBox) this.findViewById(R.id.cb_alarmdelay);
		cb_joinlinkage = (CheckBox) this.findViewById(R.id.cb_joinlinkage);
		cb_detectdoor = (CheckBox) this.findViewById(R.id.cb_detectdoor);
		cb_doorchime = (CheckBox) this.findViewById(R.id.cb_doorchime);
		cb_independentzone = (CheckBox) this
				.findViewById(R.id.cb_independentzone);
		imv_backtolast = (ImageView) this.findViewById(R.id.backtolast);
		imv_save = (ImageView) this.findViewById(R.id.save);
		imv_backtolast.setOnClickListener(this);
		imv_save.setOnClickListener(this);
		cb_doorchime.setOnClickListener(this);
		cb_independentzone.setOnClickListener(this);
		// Answers on the remote path arrive through this listener until onDestroy removes it.
		clientJNI.addDispatchTextAnswerListener(this);
		handler = new MyHandler(this);
		Bundle b = this.getIntent().getExtras();
		// Without extras, the zone at index 0 is edited.
		int detectorIndex = 0;
		if (b != null) {
			detectorIndex = b.getInt("detectorDataIndex");
		}
		// A missing current node is handled like a missing list.
		List<AlarmCenterAreaData> areaList = MyAppContext.getInstance().getCurrentNode() == null ? null
				: MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().getAreaList();
		// With no such zone the screen closes and shows nothing.
		if (areaList == null || detectorIndex >= areaList.size()) {
			finish();
		} else {
			zoneDetectorData = areaList
					.get(detectorIndex);
		}
		if (zoneDetectorData != null) {
			updateView();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		clientJNI.removeDispatchTextAnswerListener(this);
		super.onDestroy();
	}

	private void updateView() {
		ed_detector_name.setText(zoneDetectorData.name);
		// Status 0 and any unknown status both show as the 24-hour line; getStatByRadioButtonId
		// returns 0 when no button is checked.
		switch (zoneDetectorData.status) {
		case 0:
		case ConstantValue.ARM_IN_24HOUR_LINE:
			rb_24hours.setChecked(true);
			break;
		case ConstantValue.ARM_IN_1ST_LINE:
			rb_1stline.setChecked(true);
			break;
		case ConstantValue.ARM_IN_2ND_LINE:
			rb_2ndline.setChecked(true);
			break;
		default:
			rb_24hours.setChecked(true);
			break;
		}
		// switchflag bits: 0x01 linkage, 0x02 alarm delay, 0x04 door detection, 0x08 door chime,
		// 0x10 independent zone. getDataFromView writes the same layout.
		cb_alarmdelay.setChecked((zoneDetectorData.switchflag & 0x02) != 0);
		cb_joinlinkage.setChecked((zoneDetectorData.switchflag & 0x01) != 0);
		cb_detectdoor.setChecked((zoneDetectorData.switchflag & 0x04) != 0);
		cb_doorchime.setChecked((zoneDetectorData.switchflag & 0x08) != 0);
		cb_independentzone.setChecked((zoneDetectorData.switchflag & 0x10) != 0);
	}

	/**
	 * Builds a new object from the form instead of editing zoneDetectorData, taking type and index
	 * from the loaded zone.
	 */
	private AlarmCenterAreaData getDataFromView() {
		AlarmCenterAreaData temp = new AlarmCenterAreaData();
		temp.type = zoneDetectorData.type;
		temp.status = getStatByRadioButtonId(rg_linetype
				.getCheckedRadioButtonId());
		temp.name = ed_detector_name.getText().toString();
		temp.index = zoneDetectorData.index;
		// Starting from 0 means unchecked boxes clear their bits, and bits above 0x10 in the
		// loaded value are not sent back. Example: alarm delay and door chime checked give 0x02 |
		// 0x08 = 0x0A.
		temp.switchflag = 0;
		if (cb_joinlinkage.isChecked()) {
			temp.switchflag |= 0x01;
		}
		if (cb_alarmdelay.isChecked()) {
			temp.switchflag |= 0x02;
		}
		if (cb_detectdoor.isChecked()) {
			temp.switchflag |= 0x04;
		}
		if (cb_doorchime.isChecked()) {
			temp.switchflag |= 0x08;
		}
		if (cb_independentzone.isChecked()) {
			temp.switchflag |= 0x10;
		}
		return temp;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			saveParams();
			break;
		case R.id.backtolast:
			finish();
			break;
		// Door chime and independent zone exclude each other: checking one unchecks the other,
		// while unchecking changes nothing.
		case R.id.cb_independentzone:
			if (((CheckBox) v).isChecked()) {
				cb_doorchime.setChecked(false);
			}
			break;
		case R.id.cb_doorchime:
			if (((CheckBox) v).isChecked()) {
				cb_independentzone.setChecked(false);
			}
			break;
		default:
			break;
		}
	}

	private void saveParams() {
		int ret;
		// The form is captured before the checks, so tempZoneData is overwritten even when the
		// save stops early.
		tempZoneData = getDataFromView();
		if(appcontext.getCurrentNode()==null){
			return;
		}
		// An online flag of "0" means the node is offline, and nothing is sent.
		if(appcontext.getCurrentNode().getOnline().equals("0")){
			MyAppContext.makeToast(getString(R.string.offline)); 
			return;
		}
		// Names holding characters that XML cannot carry are refused before any XML is built.
		if(Utils.stringHasInvalidXmlChar(tempZoneData.name)){
			Toast.makeText(MyAppContext.getInstance(),getString(R.string.Illegal_character),Toast.LENGTH_SHORT).show();
			return;
		}
		String xmlData =XmlParserAreaList.buildSingleArea(tempZoneData.type,tempZoneData.index,tempZoneData.name,tempZoneData.status,tempZoneData.switchflag);
		String lanIpaddr = MyAppContext.lanIpaddr;
		// A known LAN address selects the direct path. IPC_DispatchText returns 0 there, so the
		// dialog shows and the outcome arrives later through the handler.
		if (lanIpaddr != null) {
			ret =IPC_DispatchText(lanIpaddr, ConstantValue.E_tsv_setsinglearea, ConstantValue.E_tsv_setsinglearea,xmlData);
			
		} else {
			ret = MyAppContext.DispatchText(appcontext.getCurrentNode().getGUID(),ConstantValue.E_tsv_setsinglearea, ConstantValue.E_tsv_setsinglearea, xmlData);
		}
		// A non-zero return from the remote send fails at once, and no dialog is shown.
		if (ret != 0) {
			Toast.makeText(MyAppContext.getInstance(),getString(R.string.fail),Toast.LENGTH_SHORT).show();
		} else {
		
		progressdialog = MyProgressDialog.createProgressDialog(this,
						false, 8000, new MyProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(MyProgressDialog dialog) {
						if (dialog != null) {
							Toast.makeText(MyAppContext.getInstance(),getString(R.string.fail),Toast.LENGTH_SHORT).show();
						}
					}
				});
				progressdialog.setMessage("");
				progressdialog.show();
		}
	}

	@Override
	public void onDispatchTextAnswer(int result, String guid, String answer,
			short cmdId, short cmdIndex) {
		// Only answers to the zone save are forwarded; arg2 carries the command number.
		switch (cmdId) {
		case ConstantValue.E_tsv_setsinglearea:
			Message m= new Message();
			m.what = 0;
			m.arg1 = result;
			m.arg2 = cmdId;
			// The listener may run off the main thread. The handler, built in onCreate, moves the
			// result onto the main thread before any view is touched.
			handler.sendMessage(m);
			break;
		default:break;
		}
	}
	/**
	 * Writes field by field into the object shared with the node's area list, so later readers of
	 * that list see the saved values without a reload.
	 */
	private  void updateGlobalLocalData(){
		zoneDetectorData.index = tempZoneData.index;
		zoneDetectorData.type = tempZoneData.type;
		zoneDetectorData.name = tempZoneData.name;
		zoneDetectorData.switchflag = tempZoneData.switchflag;
		zoneDetectorData.status = tempZoneData.status;
	}
	/**
	 * Holds the activity through a WeakReference so queued messages do not keep a closed screen
	 * reachable.
	 */
	private static class MyHandler extends Handler {

		WeakReference<SubDetectorSettingActivity> mActivity;

		MyHandler(SubDetectorSettingActivity activity) {
			mActivity = new WeakReference<SubDetectorSettingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final SubDetectorSettingActivity activity = mActivity.get();
			
			switch (msg.what) {
			case 0:
				// arg1 0 means success on both send paths. Any other value shows the failure toast
				// and keeps the old zone data.
				if (msg.arg1 == 0) {
					activity.updateGlobalLocalData();
					Toast.makeText(activity,activity.getString(R.string.complete),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity,activity.getString(R.string.fail),
							Toast.LENGTH_SHORT).show();
				}
				activity.progressdialog.dismiss();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Maps the checked button id to a status. An id of -1 (no button checked) and any other
	 * unknown id give 0.
	 */
	private int getStatByRadioButtonId(int id) {
		switch(id)
		{
		case R.id.rb_defence_24hour:
			return ConstantValue.ARM_IN_24HOUR_LINE;
		case R.id.rb_defence_1stline:
			return ConstantValue.ARM_IN_1ST_LINE;
		case R.id.rb_defence_2ndline:
			return ConstantValue.ARM_IN_2ND_LINE;
		default:
			return 0;
		}
	
	}

	/**
	 * Starts a worker thread and returns 0 at once. The outcome reaches handler as what 0, with
	 * arg2 the command number and arg1 0 on success or 1 on failure.
	 */
	private int IPC_DispatchText(final String lanIpaddr, final int dispatchcmdid,
			final int cmdIndex, final String pSend) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null reply or the literal "fail" counts as failure; any other reply counts as
				// success.
				String ret = WifiIpc.TSV_C_SendXmlCommand(lanIpaddr,ConstantValue.IPC_PORT, dispatchcmdid,cmdIndex, pSend);
				final Message msg = new Message();
				msg.what = 0;
				msg.arg2 = dispatchcmdid;
				if (ret != null && !(ret.equals("fail"))) {
					Log.i("iwtac", "TSV_C_SendXmlCommand sucess");
					msg.arg1 = 0;
				} else {
					Log.i("iwtac", "TSV_C_SendXmlCommand failure");
					// fall back to the remote path on the next request
					MyAppContext.lanIpaddr = null;
					msg.arg1 = 1;
				}
				handler.sendMessage(msg);
			}
		}) .start();
		return 0;
	}
}
