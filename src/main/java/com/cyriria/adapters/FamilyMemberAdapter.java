/*
 * Lists the members of the current device's family group and lets the user edit or remove them
 * through native clientJNI calls. The button on each row depends on the viewer: the current user's
 * own row offers a relationship edit, and other rows offer unbind only when the current user is
 * admin of the device. Each action runs a blocking call with a 5000 ms timeout on a new thread and
 * posts the result code to MyHandler. MyHandler runs on the thread that built the adapter; it
 * shows a toast, updates the local list and the app-wide group data, and redraws. The progress
 * dialog shown for unbind dismisses itself with a timeout toast after 5000L ms.
 */
package com.cyriria.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnevik.cyriria.MyAppContext;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.data.FamilyMemberNode;
import com.cyriria.widgets.MyProgressDialog;
import com.cyriria.widgets.MyTextEntryDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import weltaRia.pkg.clientJNI;

/**
 * Adapter of Family member.
 */
public class FamilyMemberAdapter extends BaseAdapter implements
		MyTextEntryDialog.IOnTextSetListener {

	/** Layout inflater **/
	LayoutInflater mInflater;

	/** Family member list **/
	List<FamilyMemberNode> data;

	/** Identifier of the relationship edit dialog **/
	final int IDENTIFY_EDIT_RELATION = 1;

	/** Handler for results of worker threads **/
	MyHandler handler;

	/** Current unBindUser **/
	String unBindUser = null;

	/** currnet new relationship. **/
	String newRelation = null;

	/** Activity context **/
	Context fcontext = null;

	/** ProgressDialog */
	MyProgressDialog progressDialog = null;

	/**
	 * Must be built on a thread with a Looper, since MyHandler binds to the constructing thread's
	 * looper.
	 */
	public FamilyMemberAdapter(Context context) {
		super();
		progressDialog = null;
		mInflater = LayoutInflater.from(context);
		fcontext = context;
		handler = new MyHandler(FamilyMemberAdapter.this);
		// The timeout listener gives up on the wait after 5000L ms with a timeout toast; a late
		// result still reaches the handler.
		progressDialog = MyProgressDialog.createProgressDialog(fcontext,
				false, 5000L,
				new MyProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(MyProgressDialog pd) {
						if (pd != null) {
							MyAppContext.makeToast(R.string.timeout);
							pd.dismiss();
						}
					}
				});
	}

	/**
	 * Update data.
	 * 
	 * @param data
	 *            Data.
	 * @return This class.
	 */
	public FamilyMemberAdapter setData(List<FamilyMemberNode> data) {
		this.data = data;
		return this;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		if (null != data && data.size() > position) {
			return data.get(position);
		}
		return null;
	}

	/**
	 * Remove item by number.
	 * 
	 * @param num
	 *            Number of item to be removed.
	 * @return <b>True</b> if remove successfully. <b>False</b> otherwise.
	 */
	public boolean removeItemByNum(String num) {
		// Returns right after the removal so the for-each loop never steps over the modified list;
		// only the first member with that number is removed.
		for (FamilyMemberNode node : data) {
			if (node.getCellphone().equals(num)) {
				data.remove(node);
				notifyDataSetChanged();
				return true;
			}
		}
		return false;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout convertViewLayout = (RelativeLayout) convertView;
		if (convertViewLayout == null) {
			convertViewLayout = (RelativeLayout) mInflater.inflate(
					R.layout.family_member_item, null);
		}
		ImageView iv_role = (ImageView) convertViewLayout
				.findViewById(R.id.family_member_role_imageview);
		TextView tv_relation = (TextView) convertViewLayout
				.findViewById(R.id.family_member_name_textview);
		TextView tv_userID = (TextView) convertViewLayout
				.findViewById(R.id.family_member_phone_textview);

		Button but = (Button) convertViewLayout
				.findViewById(R.id.family_member_power_button);

		// A member is shown as admin only when its admin value is exactly "1".
		iv_role.setImageResource(data.get(position).getIsAdmin()
				.equals("1") ? R.drawable.ic_admin
				: R.drawable.ic_user);
		tv_relation.setText(data.get(position).getRelation());
		tv_userID.setText(data.get(position).getCellphone());

		// A recycled row may have been bound in another branch, so each branch sets the button's
		// visibility itself.
		if (data.get(position).getCellphone()
				.equals(MyAppContext.getInstance().getCurrentUserId())) {
			but.setVisibility(View.VISIBLE);
			but.setText(R.string.relationship);
			but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					editRelationship();
				}
			});
		} else if (!MyAppContext.getInstance().isAdminOfCurrentDev()) {
			but.setVisibility(View.INVISIBLE);
		} else {
			but.setClickable(true);
			but.setText(R.string.unbind);
			but.setVisibility(View.VISIBLE);
			but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the number from the row that holds the clicked button, which requires
					// the button's direct parent to be the row's RelativeLayout.
					RelativeLayout rl = (RelativeLayout) v.getParent();
					TextView tv_tem = (TextView) rl
							.findViewById(R.id.family_member_phone_textview);
					FamilyMemberAdapter.this.unBindUser = tv_tem.getText()
							.toString();
					Log.i("FamilyFragment", "unbind user="
							+ FamilyMemberAdapter.this.unBindUser);
					FamilyMemberAdapter.this.progressDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The blocking native call runs off the calling thread; its result
							// code goes in arg1 and message type 0 marks an unbind result.
							int code = clientJNI.TSV_C_UnBindDeviceFromUser(
									MyAppContext.getInstance().hLoginId,
									MyAppContext.getInstance().getCurrentNode()
											.getGUID(),
									FamilyMemberAdapter.this.unBindUser,
									0,
									5000);

							// The bundle carries this request's user, so the handler removes the
							// right member even if unBindUser changes before the message is
							// handled.
							Bundle bundle = new Bundle();
							bundle.putString("unBindUser",
									FamilyMemberAdapter.this.unBindUser);
							Message msg = new Message();
							msg.what = 0;
							msg.arg1 = code;
							msg.setData(bundle);
							FamilyMemberAdapter.this.handler.sendMessage(msg);
						}
					}).start();
				}
			});
		}
		return convertViewLayout;
	}

	/**
	 * Modify relationship.
	 */
	private void editRelationship() {
		// Opens a text dialog with empty initial text; onTextSet receives the entry.
		MyTextEntryDialog dlg = new MyTextEntryDialog(fcontext,
				IDENTIFY_EDIT_RELATION, fcontext
						.getString(R.string.relationship), "");
		dlg.setTextMode(InputType.TYPE_CLASS_TEXT);
		dlg.setOnTextSetListener(FamilyMemberAdapter.this);
		dlg.show();
	}

	private void processModifyRelation(final String info) {
		newRelation = info;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Message type 1 marks a relationship result, and the new text travels in the
				// bundle for the handler to apply.
				int code = clientJNI
						.TSV_C_ModifyDevItem(
								MyAppContext.getInstance().hLoginId,
								MyAppContext.getInstance().getCurrentNode()
										.getGUID(), clientJNI.MODIFY_DEV_RELATION, info,
								5000);
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = code;
				Bundle bundle = new Bundle();
				bundle.putString("newRelation", info);
				msg.setData(bundle);
				FamilyMemberAdapter.this.handler.sendMessage(msg);
			}
		}).start();

	}

	/** Handle sent by outer thread. **/
	static class MyHandler extends Handler {

		/** Use weak reference to aviod VM leak. **/
		WeakReference<FamilyMemberAdapter> mAdapter;

		MyHandler(FamilyMemberAdapter adapter) {
			mAdapter = new WeakReference<FamilyMemberAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference lets the adapter be collected while a worker thread still holds
			// the handler.
			FamilyMemberAdapter adapter = mAdapter.get();
			switch (msg.what) {
			case 0:
				adapter.progressDialog.dismiss();
				// 0xe112 gets a different toast but is otherwise handled like success: the member
				// is removed locally and the device's group is refreshed.
				if (msg.arg1 == 0xe112) {
					MyAppContext.makeToast(R.string.toast_device_not_bind);
					String curUnBindUser = msg.getData().getString("unBindUser");
					adapter.removeItemByNum(curUnBindUser);
					// Read the device's group again, without unBindUser.
					MyAppContext.getInstance().refreshGroup(MyAppContext.getInstance().getCurrentNode().getGUID());
				} else if (msg.arg1 == 0) {
					MyAppContext.makeToast(R.string.complete);
					String curUnBindUser = msg.getData().getString("unBindUser");
					adapter.removeItemByNum(curUnBindUser);
					MyAppContext.getInstance().refreshGroup(MyAppContext.getInstance().getCurrentNode().getGUID());
				} else if (msg.arg1 == 0xe190) {
					MyAppContext.makeToast(R.string.timeout);
				} else {
					MyAppContext.makeToast(R.string.fail);
				}
				break;
			case 1:
				adapter.progressDialog.dismiss();
				if (msg.arg1 == 0) {
					String curNewRelation = msg.getData().getString(
							"newRelation");
					MyAppContext.makeToast(R.string.complete);
					MyAppContext
							.getInstance()
							.syncUserGroupRelation(
									MyAppContext.getInstance()
											.getCurrentNode().getGUID(),
									MyAppContext.getInstance().getCurrentUserId(),
									curNewRelation);
					// Applies the new relation to every local node with the current user's number,
					// so the row updates without reloading the list.
					for (FamilyMemberNode node : adapter.data) {
						if (node.getCellphone().equals(
								MyAppContext.getInstance().getCurrentUserId())) {
							node.setRelation(curNewRelation);
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					MyAppContext.makeToast(R.string.fail);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onTextSet(int identify, String info) {
		// Only the relationship dialog uses this listener, so the identifier is not checked.
		processModifyRelation(info);
	}
}
