/*
 * Shows and edits eight named relays and a fixed RF socket row for the current alarm-center node:
 * it reads the relay list on start, switches one relay when its checkbox is tapped, and sends all
 * eight names and states when save is pressed. When MyAppContext.lanIpaddr is set, each command
 * goes straight to the device through WifiIpc on a worker thread; otherwise it goes through
 * MyAppContext.DispatchText, and the reply arrives in onDispatchTextAnswer. Both paths post a
 * Message to MyHandler with what 0, arg1 holding the status (0 means success) and arg2 holding the
 * command code. MyHandler then shows toasts, closes the progress dialog and refreshes the views or
 * the node's cached relay list on the main thread.
 */
package com.melnevik.cyriria;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melnevik.config.ConstantValue;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.widgets.MyProgressDialog;
import com.cyriria.xmlparser.AlarmCenterRelay;
import com.cyriria.xmlparser.XmlParserRelayList;
import com.weltaria.ipc.WifiIpc;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import weltaRia.pkg.clientJNI;

public class SubRelaySettingActivity extends Activity implements
		clientJNI.IDispatchTextAnswerListener, View.OnClickListener {
	MyAppContext appcontext = null;
	MyHandler handler = null;

	/**
	 * Filled by saveParams with the values being sent; MyHandler copies it into the node's cached
	 * relay list only after the device confirms.
	 */
	List<AlarmCenterRelay> relayList = null;

	ImageView imv_backtolast = null;
	ImageView imv_save = null;
	/**
	 * Indexes 0 to 7 are the relays and index 8 is the RF socket row, so a row's EditText and
	 * CheckBox share one index in these two arrays.
	 */
	EditText[] ed_relaylist = new EditText[9];
	CheckBox[] cb_relay = new CheckBox[9];
	private MyProgressDialog progressdialog;

	void log(String str) {
		Log.i("SubRelaySettingActivity", str);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.relay_list_layout);
		appcontext = MyAppContext.getInstance();
		handler = new MyHandler(this);
		// Registered before getRelayList runs, so the answer to the first request can reach this
		// activity; onDestroy removes the registration again.
		clientJNI.addDispatchTextAnswerListener(this);

		((MyAppContext) getApplication()).setCurrentActivity(this);

		imv_backtolast = (ImageView) findViewById(R.id.backtolast);
		imv_save = (ImageView) findViewById(R.id.save);

		imv_backtolast.setOnClickListener(this);
		imv_save.setOnClickListener(this);

		ed_relaylist[0] = (EditText) findViewById(R.id.ed_relay1);
		ed_relaylist[1] = (EditText) findViewById(R.id.ed_relay2);
		ed_relaylist[2] = (EditText) findViewById(R.id.ed_relay3);
		ed_relaylist[3] = (EditText) findViewById(R.id.ed_relay4);
		ed_relaylist[4] = (EditText) findViewById(R.id.ed_relay5);
		ed_relaylist[5] = (EditText) findViewById(R.id.ed_relay6);
		ed_relaylist[6] = (EditText) findViewById(R.id.ed_relay7);
		ed_relaylist[7] = (EditText) findViewById(R.id.ed_relay8);
		ed_relaylist[8] = (EditText) findViewById(R.id.ed_socket);

		cb_relay[0] = (CheckBox) findViewById(R.id.cb_relay1);
		cb_relay[1] = (CheckBox) findViewById(R.id.cb_relay2);
		cb_relay[2] = (CheckBox) findViewById(R.id.cb_relay3);
		cb_relay[3] = (CheckBox) findViewById(R.id.cb_relay4);
		cb_relay[4] = (CheckBox) findViewById(R.id.cb_relay5);
		cb_relay[5] = (CheckBox) findViewById(R.id.cb_relay6);
		cb_relay[6] = (CheckBox) findViewById(R.id.cb_relay7);
		cb_relay[7] = (CheckBox) findViewById(R.id.cb_relay8);
		cb_relay[8] = (CheckBox) findViewById(R.id.cb_socket);

		// The socket row keeps a fixed label and can't be renamed, so saveParams leaves it out.
		ed_relaylist[8].setText(R.string.rfsocket);
		ed_relaylist[8].setEnabled(false);
		for (int i = 0; i < cb_relay.length; i++) {
			// The tag carries the row index for the shared listener. By the time onClick runs,
			// isChecked already holds the new state, and that state is sent as the wanted one.
			cb_relay[i].setTag(i);
			cb_relay[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					int relayIndex = (Integer) cb.getTag();
					sendRelayControlCmd(relayIndex, cb.isChecked());
				}
			});
		}
		// Passing true skips the cached list, so opening the screen always asks the device.
		getRelayList(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		clientJNI.removeDispatchTextAnswerListener(this);
		super.onDestroy();
	}

	/**
	 * Copies the cached list into the rows in order, so entry i fills row i. It returns without
	 * change if the node, its param object or the list is null.
	 */
	private void updateView() {
		if (appcontext == null || appcontext.getCurrentNode() == null
				|| appcontext.getCurrentNode().getAlarmCenterParam() == null)
			return;

		List<AlarmCenterRelay> list = appcontext.getCurrentNode()
				.getAlarmCenterParam().getRelayList();
		int i = 0;
		if (list == null)
			return;
		for (AlarmCenterRelay acr : list) {
			ed_relaylist[i].setText(acr.name);
			cb_relay[i].setChecked(acr.on);
			i++;
		}
	}

	/**
	 * Returns -1 when there is no node, the node is offline or the send fails, and 0 otherwise.
	 * With isRefresh false and a cached list, it posts what 0 and arg1 0 without contacting the
	 * device.
	 */
	public int getRelayList(boolean isRefresh) {
		log("getconfig enter");
		if (appcontext.getCurrentNode() == null) {
			return -1;
		}

		int ret = -1;

		if (!isRefresh
				&& appcontext.getCurrentNode().getAlarmCenterParam()
						.getRelayList() != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = 0;
			handler.sendMessage(msg);
			return 0;
		}

		if (MyAppContext.getInstance().getCurrentNode().getOnline()
				.equals("0")) {
			MyAppContext.makeToast(R.string.offline);
			return -1;
		}
		// On the LAN path this always returns 0, because the real result comes back later through
		// the handler.
		if (MyAppContext.lanIpaddr != null)
			ret = IPC_DispatchText(MyAppContext.lanIpaddr, ConstantValue.E_tsv_getrelay, ConstantValue.E_tsv_getrelay, "");
		else
			ret = MyAppContext.DispatchText(MyAppContext.getInstance()
					.getCurrentNode().getGUID(), ConstantValue.E_tsv_getrelay, ConstantValue.E_tsv_getrelay, "");

		// The progress dialog is shown only after the request was accepted; otherwise a failure
		// toast appears at once.
		if (ret != 0)
			MyAppContext.makeToast(R.string.fail);
		else
			waitForProcess();
		return ret;
	}

	/**
	 * Sends rows 0 to 7 only, leaving out the socket row, and keeps the sent list in relayList so
	 * the handler can cache it once the device confirms.
	 */
	protected void saveParams() {
		if (appcontext.getCurrentNode() == null) {
			return;
		}

		if (MyAppContext.getInstance().getCurrentNode().getOnline()
				.equals("0")) {
			MyAppContext.makeToast(R.string.offline);
			return;
		}

		relayList = new ArrayList<AlarmCenterRelay>();
		for (int i = 0; i < 8; i++) {
			AlarmCenterRelay set = new AlarmCenterRelay();
			set.name = ed_relaylist[i].getText().toString();
			set.on = cb_relay[i].isChecked();
			relayList.add(set);
		}
		String xml = XmlParserRelayList.buildRelayList(relayList);
		int ret = -1;
		Log.i("iwtac", "before IPC_DispatchText");
		if (MyAppContext.lanIpaddr != null) {
			ret = IPC_DispatchText(MyAppContext.lanIpaddr, ConstantValue.E_tsv_setrelay, ConstantValue.E_tsv_setrelay, xml);
		} else
			ret = MyAppContext.DispatchText(appcontext.getCurrentNode()
					.getGUID(), ConstantValue.E_tsv_setrelay, ConstantValue.E_tsv_setrelay, xml);
		Log.i("iwtac", "after IPC_DispatchText");
		if (ret != 0)
			MyAppContext.makeToast(R.string.fail);
		else
			waitForProcess();
	}

	/**
	 * Shows a dialog that lasts up to 5000 ms and shows a failure toast on timeout. MyHandler
	 * dismisses the current dialog if the answer arrives first, and each call replaces the field
	 * with a new dialog.
	 */
	private void waitForProcess() {
		progressdialog = MyProgressDialog.createProgressDialog(this, false,
				5000, new MyProgressDialog.OnTimeOutListener() {
					public void onTimeOut(MyProgressDialog dialog) {
						if (null != dialog) {
							MyAppContext.makeToast(R.string.fail);
						}
					}
				});

		progressdialog.setMessage("");
		progressdialog.show();
	}

	/**
	 * Every case reports to the handler as what 0, arg1 0 on success or nonzero on failure, and
	 * arg2 the command code, so UI work runs on the handler's thread.
	 */
	@Override
	public void onDispatchTextAnswer(int result, String guid, String answer,
			short cmdId, short cmdIndex) {
		Message msg;
		switch (cmdId) {
		case ConstantValue.E_tsv_getrelay:
			msg = new Message();
			msg.what = 0;
			msg.arg2 = cmdId;
			if (result != 0) {
				msg.arg1 = result;
				handler.sendMessage(msg);
				return;
			} else {
				// A parse error is caught below and reported as arg1 1, so the handler shows a
				// failure toast instead of refreshing the views.
				XmlParserRelayList xpr = new XmlParserRelayList();
				ByteArrayInputStream stream = null;
				try {
					stream = new ByteArrayInputStream(answer.getBytes());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					// The parsed list is stored on the shared node before the message is posted,
					// so updateView in the handler reads the new values.
					appcontext.getCurrentNode().getAlarmCenterParam()
							.setRelayList(xpr.getRelayList(stream));
					msg.arg1 = result;
				} catch (Exception e) {
					e.printStackTrace();
					msg.arg1 = 1;// Fail
				}
				handler.sendMessage(msg);
			}
			break;
		// A single relay switch and a full save need no parsing, so only the status is passed on.
		case ConstantValue.E_tsv_ctrldevice:
		case ConstantValue.E_tsv_setrelay:
			msg = new Message();
			msg.what = 0;
			msg.arg1 = result;
			msg.arg2 = cmdId;
			handler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	/**
	 * Blocks on the network call on a new thread and always returns 0 to the caller. A null reply
	 * or the text "fail" is reported as arg1 1, and a command code not listed below posts nothing.
	 */
	private int IPC_DispatchText(final String address, final int cmdId,
			final int cmdIndex, final String xml) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg;
				String recv = WifiIpc.TSV_C_SendXmlCommand(address, ConstantValue.IPC_PORT,
						cmdId, cmdIndex, xml);
				msg = new Message();
				msg.what = 0;
				msg.arg2 = cmdId;
				// Every branch below starts from a reply that is neither null nor "fail", so for
				// control and save commands a reply alone counts as success.
				if (recv != null && !recv.equals("fail")) {
					switch (cmdId) {
					case ConstantValue.E_tsv_getrelay:
						if (recv != null) {
							Log.i("iwtac", "TSV_C_SendXmlCommand sucess");
							msg.arg1 = 0;// Sucess
							XmlParserRelayList xpr = new XmlParserRelayList();
							ByteArrayInputStream stream = null;
							try {
								stream = new ByteArrayInputStream(recv
										.getBytes());
							} catch (Exception e) {
								e.printStackTrace();
								msg.arg1 = 1;
							}
							// As on the remote path, the node's cached list is replaced here on
							// the worker thread before the handler refreshes the views.
							try {
								appcontext.getCurrentNode()
										.getAlarmCenterParam()
										.setRelayList(xpr.getRelayList(stream));
							} catch (Exception e) {
								e.printStackTrace();
								msg.arg1 = 1;
							}
						}
						handler.sendMessage(msg);
						break;
					case ConstantValue.E_tsv_ctrldevice:
						msg.arg1 = 0;// Sucess
						handler.sendMessage(msg);
						break;
					case ConstantValue.E_tsv_setrelay:
						if (recv != null) {
							Log.i("iwtac", "TSV_C_SendXmlCommand sucess");
							msg.arg1 = 0;// Sucess
						}
						handler.sendMessage(msg);
						break;
					default:
						break;
					}

				} else {
					msg.arg1 = 1;// Fail
					handler.sendMessage(msg);
				}
			}
		}).start();
		return 0;
	}

	/**
	 * It is static and holds the activity through a WeakReference, so messages still queued do not
	 * keep a finished activity alive. It was created in onCreate, so it handles messages on the
	 * main thread.
	 */
	private static class MyHandler extends Handler {
		WeakReference<SubRelaySettingActivity> mActivity;

		MyHandler(SubRelaySettingActivity activity) {
			mActivity = new WeakReference<SubRelaySettingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SubRelaySettingActivity theActivity = mActivity.get();
			if (msg.what == 0) {
				// arg2 carries the command code, which picks how the status in arg1 is shown.
				int flag = msg.arg2;
				switch (flag) {
				case ConstantValue.E_tsv_getrelay:
					if (msg.arg1 == 0) {
						MyAppContext
								.makeToast(R.string.complete);
						theActivity.updateView();
					} else
						MyAppContext.makeToast(R.string.fail);
					if (theActivity.progressdialog != null)
						theActivity.progressdialog.dismiss();
					break;
				case ConstantValue.E_tsv_ctrldevice:
					if (msg.arg1 == 0) {
						Toast.makeText(theActivity, "Success",
								Toast.LENGTH_SHORT).show();
						theActivity.appcontext.getCurrentNode()
								.getAlarmCenterParam()
								.setRelayList(theActivity.relayList);
					} else
						MyAppContext.makeToast(R.string.fail);
					if (theActivity.progressdialog != null)
						theActivity.progressdialog.dismiss();
					break;
				case ConstantValue.E_tsv_setrelay:
					if (msg.arg1 == 0) {
						MyAppContext.makeToast(R.string.complete);
						// After a confirmed save, the cache holds the saved names and states, so a
						// later getRelayList(false) shows them without asking the device.
						theActivity.appcontext.getCurrentNode()
								.getAlarmCenterParam()
								.setRelayList(theActivity.relayList);
					} else
						MyAppContext.makeToast(R.string.fail);
					if (theActivity.progressdialog != null)
						theActivity.progressdialog.dismiss();
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast:
			this.finish();
			break;
		case R.id.save:
			saveParams();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends one relay's new state as 1 for on and 0 for off; the socket row takes part with index
	 * 8. The offline and failure checks are the same as in saveParams.
	 */
	private void sendRelayControlCmd(int relayIndex, boolean checked) {
		log("sendRelayControlCmd enter");
		if (MyAppContext.getInstance().getCurrentNode() == null) {
			return;
		}

		if (MyAppContext.getInstance().getCurrentNode().getOnline()
				.equals("0")) {
			MyAppContext.makeToast(R.string.offline);
			return;
		}
		String xml = XmlParserRelayList.buildControlRelay(relayIndex,
				checked ? 1 : 0);
		int ret = -1;
		if (MyAppContext.lanIpaddr != null) {
			ret = IPC_DispatchText(MyAppContext.lanIpaddr, ConstantValue.E_tsv_ctrldevice, ConstantValue.E_tsv_ctrldevice, xml);
		} else
			ret = MyAppContext.DispatchText(MyAppContext.getInstance()
					.getCurrentNode().getGUID(), ConstantValue.E_tsv_ctrldevice, ConstantValue.E_tsv_ctrldevice, xml);
		if (ret != 0)
			MyAppContext.makeToast(R.string.fail);
		else
			waitForProcess();
	}
}
