/*
 * Loads and saves the alarm phone list of the current node: six dial-out numbers plus a host
 * number. onCreate sends a load request at once, and Save collects the seven fields into a list,
 * builds XML and sends it. Each request goes through the LAN worker thread when
 * MyAppContext.lanIpaddr is set, and through the remote DispatchText by node GUID otherwise.
 * Answers from both paths end as what 0 messages to MyHandler, with arg1 the result and arg2 the
 * command number. A load answer is first parsed into the phones field, which updateView then
 * copies into the form.
 */
package com.melnevik.cyriria;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melnevik.config.ConstantValue;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.widgets.MyProgressDialog;
import com.cyriria.xmlparser.XmlParserCenterConfig;
import com.weltaria.ipc.WifiIpc;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import weltaRia.pkg.clientJNI;

public class SubPhoneSettingActivity extends Activity implements
		View.OnClickListener, clientJNI.IDispatchTextAnswerListener {
	MyAppContext appcontext = null;
	Context context = null;
	/**
	 * Set by parsing a load answer on either path. updateView uses it only when it holds exactly
	 * seven entries.
	 */
	List<String> phones = null;
	MyHandler handler = null;
	private ImageView imv_backtolast = null;
	private ImageView imv_save = null;
	private EditText ed_phone1 = null;
	private EditText ed_phone2 = null;
	private EditText ed_phone3 = null;
	private EditText ed_phone4 = null;
	private EditText ed_phone5 = null;
	private EditText ed_phone6 = null;
	private EditText ed_hostnum = null;
	/**
	 * Replaced by each request that starts without an immediate error. The handler dismisses the
	 * current one when the answer arrives.
	 */
	MyProgressDialog progressdialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {// 启动时调用
		appcontext = MyAppContext.getInstance();
		context = this;
		setContentView(R.layout.phone_setting_layout);
		((MyAppContext) getApplication()).setCurrentActivity(this);
		imv_backtolast = (ImageView) this.findViewById(R.id.backtolast);
		imv_save = (ImageView) this.findViewById(R.id.save);
		ed_phone1 = (EditText) this.findViewById(R.id.ed_phone1);
		ed_phone2 = (EditText) this.findViewById(R.id.ed_phone2);
		ed_phone3 = (EditText) this.findViewById(R.id.ed_phone3);
		ed_phone4 = (EditText) this.findViewById(R.id.ed_phone4);
		ed_phone5 = (EditText) this.findViewById(R.id.ed_phone5);
		ed_phone6 = (EditText) this.findViewById(R.id.ed_phone6);
		ed_hostnum = (EditText) this.findViewById(R.id.ed_hostnum);

		imv_backtolast.setOnClickListener(this);
		imv_save.setOnClickListener(this);
		// Remote answers arrive through this listener until onDestroy removes it.
		clientJNI.addDispatchTextAnswerListener(this);
		handler = new MyHandler(this);
		// Sends the load request during creation. The fields stay empty until the answer fills
		// them.
		getPhones();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		clientJNI.removeDispatchTextAnswerListener(this);
		super.onDestroy();
	}

	private static class MyHandler extends Handler {

		WeakReference<SubPhoneSettingActivity> mActivity;

		MyHandler(SubPhoneSettingActivity activity) {
			mActivity = new WeakReference<SubPhoneSettingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final SubPhoneSettingActivity activity = mActivity.get();
			// Messages that arrive after the screen is gone or destroyed are dropped.
			if (activity == null || activity.isDestroyed()) {
				return;
			}
			
			switch (msg.what) {
			case 0:
				// arg2 tells the load apart from the save. Only a successful load refreshes the
				// fields.
				switch (msg.arg2) {
				case ConstantValue.E_tsv_getalmphone:
					if (msg.arg1 == 0) {
						activity.updateView();
						Toast.makeText(activity,
								activity.getString(R.string.complete),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity,
								activity.getString(R.string.fail),
								Toast.LENGTH_SHORT).show();
					}
					// The load's dialog is dismissed on success and failure alike.
					activity.progressdialog.dismiss();
					break;
				// A successful save leaves the fields as typed; nothing is reloaded.
				case ConstantValue.E_tsv_setalmphone:{
					if (msg.arg1 == 0) {
						Toast.makeText(activity,
								activity.getString(R.string.complete),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity,
								activity.getString(R.string.fail),
								Toast.LENGTH_SHORT).show();
					}
					activity.progressdialog.dismiss();
				
				}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}

			// The base Handler's handleMessage does nothing, so this call adds no behavior.
			super.handleMessage(msg);
		}

	}

	private void updateView() {
		// Entries 0 to 5 go to phone fields 1 to 6 and entry 6 to the host number, the order
		// saveParams builds. Any other size, for example a reply with six numbers, leaves the
		// fields unchanged.
		if (phones != null && phones.size() == 7) {
			ed_phone1.setText(phones.get(0));
			ed_phone2.setText(phones.get(1));
			ed_phone3.setText(phones.get(2));
			ed_phone4.setText(phones.get(3));
			ed_phone5.setText(phones.get(4));
			ed_phone6.setText(phones.get(5));
			ed_hostnum.setText(phones.get(6));
		}
	}

	/**
	 * Stops silently when no node is selected. Unlike saveParams, it does not check the online
	 * flag.
	 */
	private void getPhones() {
		int ret = 0;
		String lanIpaddr = MyAppContext.lanIpaddr;
		if(appcontext.getCurrentNode()==null){
			return;
		}
		// The load request carries no payload.
		String xmlData = "";
		if (lanIpaddr != null) {
			ret = IPC_DispatchText(lanIpaddr, ConstantValue.E_tsv_getalmphone, ConstantValue.E_tsv_getalmphone, xmlData);
		} else {
			ret = MyAppContext.DispatchText(appcontext.getCurrentNode().getGUID(), ConstantValue.E_tsv_getalmphone, ConstantValue.E_tsv_getalmphone,
					xmlData);
		}
		// Only the remote send can return non-zero here, so the immediate failure toast comes from
		// that path. The LAN path reports through the handler.
		if (ret != 0) {
			Toast.makeText(MyAppContext.getInstance(),
					getString(R.string.fail), Toast.LENGTH_SHORT).show();
		} else {
				// The dialog's 8000 ms timeout callback shows a failure toast.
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

	private void saveParams() {
		String xmlData = "";
		int ret = 0;
		if(appcontext.getCurrentNode()==null){
			return;
		}
		if(appcontext.getCurrentNode().getOnline().equals("0")){
			MyAppContext.makeToast(getString(R.string.offline)); 
			return;
		}
		// The order must match updateView: six phones, then the host number. Empty fields are kept
		// as empty strings, so the list always has seven entries.
		List<String> tempPhones = new ArrayList<String>();
		tempPhones.add(ed_phone1.getText().toString());
		tempPhones.add(ed_phone2.getText().toString());
		tempPhones.add(ed_phone3.getText().toString());
		tempPhones.add(ed_phone4.getText().toString());
		tempPhones.add(ed_phone5.getText().toString());
		tempPhones.add(ed_phone6.getText().toString());
		tempPhones.add(ed_hostnum.getText().toString());
		xmlData = XmlParserCenterConfig.buildPhoneXml(tempPhones);
		String lanIpaddr = MyAppContext.lanIpaddr;
		if (lanIpaddr != null) {
			// Same routing as getPhones: the LAN worker when an address is known, the remote GUID
			// send otherwise.
			ret = IPC_DispatchText(lanIpaddr, ConstantValue.E_tsv_setalmphone, ConstantValue.E_tsv_setalmphone, xmlData);
		} else {
			ret = MyAppContext.DispatchText(appcontext.getCurrentNode().getGUID(), ConstantValue.E_tsv_setalmphone, ConstantValue.E_tsv_setalmphone,
					xmlData);
		}
		if (ret != 0) {
			Toast.makeText(MyAppContext.getInstance(),
					getString(R.string.fail), Toast.LENGTH_SHORT).show();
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast:
			finish();
			break;
		case R.id.save:
			saveParams();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDispatchTextAnswer(int result, String guid, String answer,
			short cmdId, short cmdIndex) {
		switch (cmdId) {
		// Save answers only pass the result through; the payload is not read.
		case ConstantValue.E_tsv_setalmphone: {
			Message m = new Message();
			m.what = 0;
			m.arg1 = result;
			m.arg2 = cmdId;
			handler.sendMessage(m);
			break;
		}
		case ConstantValue.E_tsv_getalmphone:
			Message m = new Message();
			m.what = 0;
			m.arg1 = result;
			m.arg2 = cmdId;
			XmlParserCenterConfig xmlParserCenterConfig = new XmlParserCenterConfig();
			// The answer carries the reply XML. A parse error turns the result into failure, so
			// the handler shows the fail toast.
			ByteArrayInputStream ms = new ByteArrayInputStream(answer.getBytes());
			try {
				// phones is replaced before the message is sent, so updateView in the handler
				// reads the new list.
				phones = xmlParserCenterConfig.getPhones(ms);
			} catch (Exception e) {
				e.printStackTrace();
				m.arg1 = 1;
			}
			handler.sendMessage(m);
			break;
		default:
			break;
		}
	}

	/**
	 * Starts a worker thread and returns 0 at once. The outcome reaches handler with what 0, arg2
	 * the command number and arg1 0 or 1.
	 */
	private int IPC_DispatchText(final String lanIpaddr, final int dispatchcmdid,
			final int cmdIndex, final String pSend) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ret = WifiIpc.TSV_C_SendXmlCommand(lanIpaddr,ConstantValue.IPC_PORT, dispatchcmdid,cmdIndex, pSend);
				final Message msg = new Message();
				msg.what = 0;
				msg.arg2 = dispatchcmdid;
				if (ret != null && !(ret.equals("fail"))) {
					// Only the load parses the reply. For the save, any reply other than null or
					// "fail" counts as success.
					switch (dispatchcmdid) {

					case ConstantValue.E_tsv_getalmphone:
								msg.arg1 = 0;
								XmlParserCenterConfig xmlParserCenterConfig = new XmlParserCenterConfig();
								// On this path the reply string itself is the phone XML, parsed
								// the same way as the remote answer.
								ByteArrayInputStream ms = new ByteArrayInputStream(ret.getBytes());
								try {
									phones = xmlParserCenterConfig.getPhones(ms);
								} catch (Exception e) {
									e.printStackTrace();
									msg.arg1 = 1;
								}
						break;
					default:
						msg.arg1 = 0;
						break;
					}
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
