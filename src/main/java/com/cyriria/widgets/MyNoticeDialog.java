/*
 * Shows a notice with a title, a message and OK and cancel buttons. The caller can change the
 * button texts or hide cancel. Because the dialog is not cancelable, back and outside touches do
 * nothing, and only the two buttons close it, each calling the matching listener method first when
 * one is set.
 */
package com.cyriria.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.melnevik.tsvalarmnew.R;

public class MyNoticeDialog extends Dialog implements OnClickListener {
	private TextView tv_cancel, tv_ok, tv_title, tv_content;
	private IOnResultListener _Listener = null;
	
	public void setTitle(String title) {
		this.tv_title.setText(title);
	}
	
	public void setContent(String content) {
		this.tv_content.setText(content);
	}
	
	public void setButtonText(String ok_text, String cancel_text) {
		this.tv_ok.setText(ok_text);
		this.tv_cancel.setText(cancel_text);
	}
	
	public void setOnResultGet(IOnResultListener listener) {
		this._Listener = listener;
	}
	
	/**
	 * Hides the cancel button only; with it gone, OK is the only way to close the dialog.
	 */
	public void setOnlyOkButton() {
		this.tv_cancel.setVisibility(View.GONE);
	}

	public MyNoticeDialog(Context context) {
		super(context, R.style.pickerdialog);
		LayoutInflater mLinf = getLayoutInflater();
		View view = mLinf.inflate(R.layout.notice_dialog, null);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		tv_title = (TextView) view.findViewById(R.id.noticedlg_title);
		tv_content = (TextView) view.findViewById(R.id.noticedlg_content);
		tv_cancel.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		setContentView(view);
		// Turning cancelable off means onCancelClicked is the only cancel path.
		setCancelable(false);
	}
	
	public interface IOnResultListener {
		public void onCancelClicked();
		public void onOkClicked();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_cancel:
			// With no listener set, both buttons just dismiss.
			if (this._Listener != null) {
				_Listener.onCancelClicked();
			}
			dismiss();
			break;
		case R.id.tv_ok:
			if (this._Listener != null) {
				_Listener.onOkClicked();
			}
			dismiss();
			break;
		default:
			break;
		}
	}
}
