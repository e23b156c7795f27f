/*
 * Bottom-anchored dialog holding two cyclic number wheels, each backed by a DateNumericAdapter
 * over its own start-to-end range. The constructor only stores ranges and starting positions, and
 * onCreate builds the views, so the wheels exist only once the dialog is shown. Pressing OK turns
 * each wheel's item index back into a number by adding its start, then passes both numbers with
 * identifyId to the listener if one is set, and dismisses. Cancel only dismisses.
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

public class DoubleNumberPicker extends AlertDialog implements View.OnClickListener
{

    private TextView   tv_ok;
    private TextView   tv_cancel;

    private WheelView picker1;
    private WheelView picker2;

    /**
     * Range and starting position of the first wheel. current1 goes to setCurrentItem, so it is an
     * item index counted from start1, not a value.
     */
    private int start1;
    private int end1;
    private int current1;
    private int start2;
    private int end2;
    private int current2;

    /**
     * Handed back unchanged to the listener, so one listener can tell several dialogs apart.
     */
    private int identifyId;

    public interface IDoubleNumberPickerListener
    {
        void onDoubleNumberSet(int identifyId, int currentNumber1, int currentNumber2);
    }

    IDoubleNumberPickerListener listener;

    public DoubleNumberPicker(Context context, int identifyId, int start1, int end1, int current1, int start2, int end2, int current2)
    {
        super(context);
        this.start1 = start1;
        this.end1 = end1;
        this.current1 = current1;

        this.start2 = start2;
        this.end2 = end2;
        this.current2 = current2;

        this.identifyId = identifyId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.double_picker_layout);
        Window dlgWindow = getWindow();
        // Makes the window full width, only as tall as its content, and pinned to the bottom of
        // the screen.
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dlgWindow.setAttributes(lp);
        tv_ok = (TextView) findViewById(R.id.bt_ok);
        tv_cancel = (TextView) findViewById(R.id.bt_cancel);
        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        picker1 = (WheelView) findViewById(R.id.numberPicker1);
        DateNumericAdapter numericAdapter1 = new DateNumericAdapter(getContext(), start1, end1);
        picker1.setViewAdapter(numericAdapter1);
        picker1.setCurrentItem(current1);
        // Cyclic lets scrolling wrap from the last number back to the first.
        picker1.setCyclic(true);

        picker2 = (WheelView) findViewById(R.id.numberPicker2);

        DateNumericAdapter numericAdapter2 = new DateNumericAdapter(getContext(), start2, end2);
        picker2.setViewAdapter(numericAdapter2);
        picker2.setCurrentItem(current2);
        picker2.setCyclic(true);
    }

    public void setNumberPickerListener(IDoubleNumberPickerListener listener)
    {
        // May be set before or after show(), because it is read only when OK is pressed.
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
                int currentNumber1 = picker1.getCurrentItem();
                int currentNumber2 = picker2.getCurrentItem();
                if (listener != null)
                {
                    // Index plus start gives the number shown: with start1 = 1 and the fourth item
                    // (index 3) selected, 4 is reported.
                    listener.onDoubleNumberSet(identifyId, currentNumber1 + start1, currentNumber2 + start2);
                }
                this.dismiss();
            }
                break;
        }

    }

}
