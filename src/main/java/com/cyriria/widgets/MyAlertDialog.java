/*
 * Wraps an AlertDialog that shows a custom layout holding a list. The constructor creates and
 * shows the dialog at once. setAdapter fills the list and hooks up the item handlers. A tap or
 * long press on an item sends the item's id to the CallbackUtil singleton, and the dialog stays
 * open until the caller calls dismiss.
 */
package com.cyriria.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melnevik.tsvalarmnew.R;
import com.cyriria.utils.CallbackUtil;

public class MyAlertDialog implements OnItemClickListener, OnItemLongClickListener {
	void log(String msg) {
		Log.i("MyAlertDialog", msg);
	}
	
	private ListView listView;
	private AlertDialog dialog;
	private LinearLayout mainDlgLinearLayout, listLinearLayout;
	private CallbackUtil mBridge;
	
	public MyAlertDialog(Context context) {
		// The dialog is shown first and its window content replaced afterwards, so the custom
		// layout is set on a window that show() has already created.
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		LayoutInflater inflater = LayoutInflater.from(context);
		View dlg_view = inflater.inflate(R.layout.my_alertdialog_layout, null);
		dialog.getWindow().setContentView(dlg_view);

		listView = (ListView) dlg_view.findViewById(R.id.mylist);
		mainDlgLinearLayout = (LinearLayout) dlg_view.findViewById(R.id.mainDlgLinearLayout);
		listLinearLayout = (LinearLayout) dlg_view.findViewById(R.id.listLinearLayout);
	}

	/**
	 * Switches both wrapping layouts to WRAP_CONTENT so the dialog sizes itself to the list, then
	 * attaches the adapter and this object as click and long-click handler. It returns this so
	 * calls can be chained.
	 */
	public MyAlertDialog setAdapter(ListAdapter adapter) {
		ViewGroup.LayoutParams params_mainDlgLinearLayout = mainDlgLinearLayout.getLayoutParams();
		params_mainDlgLinearLayout.width = LayoutParams.WRAP_CONTENT;
		params_mainDlgLinearLayout.height = LayoutParams.WRAP_CONTENT;
		mainDlgLinearLayout.setLayoutParams(params_mainDlgLinearLayout);
		
		ViewGroup.LayoutParams params_listLinearLayout = listLinearLayout.getLayoutParams();
		params_listLinearLayout.width = LayoutParams.WRAP_CONTENT;
		params_listLinearLayout.height = LayoutParams.WRAP_CONTENT;
		listLinearLayout.setLayoutParams(params_listLinearLayout);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		return this;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The singleton is fetched on every click. Only the row id, cast to int, is forwarded, and
		// the position is not used.
		mBridge = CallbackUtil.getInstance();
		mBridge.invokeMethod((int)id);
	}
	
	public void dismiss() {
		dialog.dismiss();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		mBridge = CallbackUtil.getInstance();
		mBridge.invokeLongPressMethod((int)id);
		// Returning true consumes the long press, so the plain item click does not also fire for
		// the same touch.
		return true;
	}
}
