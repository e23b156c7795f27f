/*
 * Lets the user choose a set of weekdays as a bit mask, with two shortcut boxes that select a
 * group of days. The constructor ticks the day boxes from the initial mask, and onClick keeps the
 * shortcut boxes in step with the day boxes and the day boxes in step with the shortcuts. OK
 * rebuilds the mask from the seven day boxes and passes it, with the caller's identify value, to
 * the listener.
 */
package com.cyriria.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.melnevik.tsvalarmnew.R;

public class MyWeekPicker extends Dialog implements
        OnCheckedChangeListener, OnClickListener {

    OnWeekDaySetListener _listener = null;

    public interface OnWeekDaySetListener {
        public void onDateSet(int identify, int date);
    }

    public void setWeekDaySetListener(OnWeekDaySetListener listener) {
        _listener = listener;
    }

    // Bit i of the day mask corresponds to cb_dateList[i]; index 0 holds week_7
    CheckBox[] cb_dateList = new CheckBox[7];
    /**
     * cb_workDay covers cb_dateList[1] to [5] and cb_weekend covers [0] and [6] in onClick;
     * neither is stored in the mask.
     */
    CheckBox cb_workDay = null, cb_weekend = null;
    private TextView tv_ok = null, tv_cancel = null;
    private int identify;

    public MyWeekPicker(Context context, int identify, int init_days) {
        super(context, R.style.pickerdialog);
        this.identify = identify;
        LayoutInflater mLinf = getLayoutInflater();
        View view = mLinf.inflate(R.layout.layout_validity, null);
        cb_dateList[1] = (CheckBox) view.findViewById(R.id.zone_validity_week_1);
        cb_dateList[2] = (CheckBox) view.findViewById(R.id.zone_validity_week_2);
        cb_dateList[3] = (CheckBox) view.findViewById(R.id.zone_validity_week_3);
        cb_dateList[4] = (CheckBox) view.findViewById(R.id.zone_validity_week_4);
        cb_dateList[5] = (CheckBox) view.findViewById(R.id.zone_validity_week_5);
        cb_dateList[6] = (CheckBox) view.findViewById(R.id.zone_validity_week_6);
        cb_dateList[0] = (CheckBox) view.findViewById(R.id.zone_validity_week_7);
        cb_workDay = (CheckBox) view.findViewById(R.id.zone_validity_work);
        cb_weekend = (CheckBox) view.findViewById(R.id.zone_validity_weekend);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        
        // Reads bit i into box i, so init_days 0x3E (bits 1 to 5) ticks week_1 to week_5, and 0x41
        // ticks week_7 and week_6.
        for (int i = 0; i < 7; i++) {
        	cb_dateList[i].setChecked((((init_days >> i) & 0x01)) == 1);
            cb_dateList[i].setOnClickListener(this);
        }
        cb_workDay.setOnClickListener(this);
        cb_weekend.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        // Both calls reach the weekend case of onClick, setting cb_weekend from the initial days
        // before the dialog is shown; cb_workDay keeps its layout state here.
        onClick(cb_dateList[0]);
        onClick(cb_dateList[6]);
        setContentView(view);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.zone_validity_week_1:
            case R.id.zone_validity_week_6:
                if (cb_dateList[0].isChecked() && cb_dateList[6].isChecked())
                    cb_workDay.setChecked(true);
                else
                    cb_workDay.setChecked(false);
                break;
            case R.id.zone_validity_week_2:
            case R.id.zone_validity_week_3:
            case R.id.zone_validity_week_4:
            case R.id.zone_validity_week_5:
            case R.id.zone_validity_week_7:
                if (cb_workDay.isChecked()) {
                    if (!isChecked) {
                        cb_workDay.setChecked(false);
                    }
                } else {
                    int count = 0;
                    for (int i = 1; i < 6; i++) {
                        if (cb_dateList[i].isChecked()) {
                            count++;
                        }
                    }
                    if (count == 5) {
                        cb_workDay.setChecked(true);
                    }
                }
                break;
            case R.id.zone_validity_weekend:
                for (int i = 5; i < 7; i++) {
                    cb_dateList[i].setChecked(isChecked);
                }
                break;
            case R.id.zone_validity_work:
                for (int i = 0; i < 5; i++) {
                    cb_dateList[i].setChecked(isChecked);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The weekend box is ticked only when both cb_dateList[0] and [6] are ticked,
            // whichever of the two was clicked.
            case R.id.zone_validity_week_6:
            case R.id.zone_validity_week_7:
                if (cb_dateList[0].isChecked() && cb_dateList[6].isChecked())
                    cb_weekend.setChecked(true);
                else
                    cb_weekend.setChecked(false);
                break;
            case R.id.zone_validity_week_1:
            case R.id.zone_validity_week_2:
            case R.id.zone_validity_week_3:
            case R.id.zone_validity_week_4:
            case R.id.zone_validity_week_5:
                // Relies on the R.id values for week_1 to week_5 being consecutive, so week_3
                // gives index 3.
                int index = v.getId() - R.id.zone_validity_week_1 + 1;
                // Unticking any work day clears cb_workDay. If it is not ticked, it becomes ticked
                // once all five of indices 1 to 5 are ticked.
                if (cb_workDay.isChecked()) {
                    if (!cb_dateList[index].isChecked()) {
                        cb_workDay.setChecked(false);
                    }
                } else {
                    int count = 0;
                    for (int i = 1; i < 6; i++) {
                        if (cb_dateList[i].isChecked()) {
                            count++;
                        }
                    }
                    if (count == 5) {
                        cb_workDay.setChecked(true);
                    }
                }
                break;
            // The box's new state is copied to the five work days, so ticking it selects all of
            // them and unticking clears all of them.
            case R.id.zone_validity_work:
                for (int i = 1; i < 6; i++) {
                    cb_dateList[i].setChecked(cb_workDay.isChecked());
                }
                break;
            case R.id.zone_validity_weekend:
                // Copies the weekend box's new state to both of its days.
                cb_dateList[0].setChecked(cb_weekend.isChecked());
                cb_dateList[6].setChecked(cb_weekend.isChecked());
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                // Builds the mask from box index to bit, the reverse of the constructor: week_1
                // and week_7 ticked give 0x02 | 0x01 = 3.
                int date = 0;
                for (int i = 0; i < 7; i++) {
                	date |= (cb_dateList[i].isChecked()) ? (1 << i) : 0;
                }
                if (this._listener != null) {
                    _listener.onDateSet(identify, date);
                }
                dismiss();
                break;
            default:
                break;
        }

    }

}
