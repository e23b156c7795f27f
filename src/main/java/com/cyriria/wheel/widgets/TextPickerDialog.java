/*
 * Bottom-anchored dialog that lets the user pick one string from a list on a non-cyclic wheel,
 * reusing the number picker layout. The constructor stores the list and starting index, and
 * onCreate hands them to a TextPickerAdapter. On OK the listener gets identifyId, the string at
 * the selected index and that index; both buttons dismiss the dialog.
 */
package com.cyriria.wheel.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnevik.tsvalarmnew.R;
import com.cyriria.adapters.TextPickerAdapter;

import java.util.List;

public class TextPickerDialog extends AlertDialog implements View.OnClickListener
{

    private TextView   tv_ok;
    private TextView   tv_cancel;

    private WheelView picker;

    /**
     * Index into strlist shown when the dialog opens.
     */
    private int current;
    /**
     * The field holds the caller's list reference, and OK reads the chosen text from it.
     */
    List<String> strlist;

    private int identifyId;

    public interface ITextSetListener
    {
        void onTextSet(int identifyId, String text, int number);
    }

    ITextSetListener listener = null;

    /**
     * Leaves strlist null and current at 0.
     */
    protected TextPickerDialog(Context context) {
        super(context, R.style.pickerdialog);
        strlist = null;
    }

    public TextPickerDialog(Context context, int identifyId,List<String> strlist, int current)
    {
        super(context, R.style.pickerdialog);
        this.identifyId = identifyId;
        this.strlist = strlist;
        this.current = current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.numberpicker_dialog);
        Window dlgWindow = getWindow();
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dlgWindow.setAttributes(lp);
        tv_ok = (TextView) findViewById(R.id.bt_ok);
        tv_cancel = (TextView) findViewById(R.id.bt_cancel);
        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        picker = (WheelView) findViewById(R.id.numberPicker);
        TextPickerAdapter adapter = new TextPickerAdapter(getContext());
        adapter.setData(strlist);
        picker.setViewAdapter(adapter);
        picker.setCurrentItem(current);
        // Not cyclic, so the wheel stops at the first and last strings.
        picker.setCyclic(false);
    }

    public void setTextSetListener(ITextSetListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.bt_cancel:
            {
                this.dismiss();
            }
                break;
            case R.id.bt_ok:
            {
                int current = picker.getCurrentItem();
                if (listener != null)
                {
                    // The text comes from the same list the adapter was given, so index and text
                    // stay in step; for example, index 2 of [a, b, c] reports c and 2.
                    listener.onTextSet(identifyId, strlist.get(current), current);
                }
                this.dismiss();
            }
                break;
        }

    }

}
