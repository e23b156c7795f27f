/*
 * Asks for one line of text in a dialog whose title and starting text come from the constructor.
 * OK passes the edited text and the caller's identify value to the listener and then closes.
 * Cancel closes without any callback, so one listener can tell several of these dialogs apart by
 * identify.
 */
package com.cyriria.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.melnevik.tsvalarmnew.R;

public class MyTextEntryDialog extends Dialog implements OnClickListener {
	private EditText et_content = null;
	private TextView title_prompt_textview = null, tv_cancel, tv_ok;
	private IOnTextSetListener _listener = null;
	private int identify;

	/**
	 * init_content must be non-null, because its length is read to place the cursor at the end of
	 * the starting text.
	 */
	public MyTextEntryDialog(Context context, int identify, String title, String init_content) {
		super(context, R.style.pickerdialog);
		LayoutInflater mLinf = getLayoutInflater();
		this.identify = identify;
		View view = mLinf.inflate(R.layout.layout_textentry, null);
		et_content = (EditText) view.findViewById(R.id.content_edittext);
		title_prompt_textview = (TextView) view.findViewById(R.id.title_prompt_textview);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		tv_cancel.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		et_content.setText(init_content);
		et_content.setSelection(init_content.length());
		title_prompt_textview.setText(title);
		setContentView(view);
	}
	
	/**
	 * The mode goes straight to EditText.setInputType, so it takes android.text.InputType flag
	 * values.
	 */
	public void setTextMode(int mode) {
		et_content.setInputType(mode);
	}
	
	public void setOnTextSetListener(IOnTextSetListener listener) {
		_listener = listener;
	}
	
	
	public interface IOnTextSetListener {
		public void onTextSet(int identify, String text);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_cancel:
			dismiss();
			break;
		case R.id.tv_ok:
			// The text is read before dismiss and passed on exactly as typed; an empty field gives
			// an empty string.
			String text = et_content.getText().toString();
			if (this._listener != null) {
				_listener.onTextSet(identify, text);
			}
			dismiss();
			break;
		default:
			break;
		}
	}
}
