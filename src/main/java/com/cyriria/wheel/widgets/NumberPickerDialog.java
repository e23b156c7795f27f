/*
 * Bottom-anchored single-wheel number picker with a unit label, styled by R.style.pickerdialog. A
 * DateNumericAdapter supplies the range from start to end, and the wheel wraps around. On OK the
 * selected index plus start is sent with identifyId to the listener, if one is set; both buttons
 * dismiss the dialog.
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
import com.cyriria.adapters.DateNumericAdapter;

public class NumberPickerDialog extends AlertDialog implements View.OnClickListener
{

    private TextView   tv_ok;
    private TextView   tv_cancel;

    private WheelView picker;

    private int start;
    private int end;
    /**
     * Starting item index, counted from start, because OK reports index plus start.
     */
    private int current;
    /**
     * Label passed to the wheel through setUnit.
     */
    private String unitText;

    private int identifyId;

    public interface INumberPickerListener
    {
        void onNumberSet(int identifyId, int number);
    }

    /**
     * Stays null until setNumberPickerListener is called; until then OK only dismisses.
     */
    INumberPickerListener listener = null;

    public NumberPickerDialog(Context context, String unitText, int identifyId, int start, int end, int current)
    {
        super(context, R.style.pickerdialog);
        this.start = start;
        this.end = end;
        this.current = current;

        this.identifyId = identifyId;
        this.unitText = unitText;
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
        DateNumericAdapter numericAdapter = new DateNumericAdapter(getContext(), start, end);

        picker.setViewAdapter(numericAdapter);
        picker.setCurrentItem(current);
        picker.setUnit(unitText);
        picker.setCyclic(true);
    }

    public void setNumberPickerListener(INumberPickerListener listener)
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
                int currentNumber = picker.getCurrentItem();
                if (listener != null)
                {
                    // With start 0 the index itself is reported; with start 10 and index 5 the
                    // listener gets 15.
                    listener.onNumberSet(identifyId, currentNumber + start);
                }
                this.dismiss();
            }
                break;
        }

    }

}
