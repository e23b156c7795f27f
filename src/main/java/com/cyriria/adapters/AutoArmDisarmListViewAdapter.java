/*
 * Shows a list of timed arm/disarm entries and lets the user edit them in place. Each entry holds
 * two times as hour*60+minute, a day-of-week flag and an enable value. Each row view carries its
 * position as a tag. A click on either time or on the row stores that position in curModifyIndex
 * and opens a number picker or week picker, whose callback writes the chosen value into the entry
 * at that index and refreshes the list. One index field is shared by all pickers and the check
 * box, so each callback edits the row touched last. Edits change the entry objects in the list
 * that getData returns.
 */
package com.cyriria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnevik.tsvalarmnew.R;
import com.cyriria.utils.Utils;
import com.cyriria.wheel.widgets.DoubleNumberPicker;
import com.cyriria.widgets.MyWeekPicker;
import com.cyriria.xmlparser.AlarmCenterConfig;

import java.util.List;

public class AutoArmDisarmListViewAdapter extends BaseAdapter implements
		View.OnClickListener, DoubleNumberPicker.IDoubleNumberPickerListener,
		MyWeekPicker.OnWeekDaySetListener,
		CompoundButton.OnCheckedChangeListener {

	LayoutInflater mInflater = null;
	List<AlarmCenterConfig.Timeralm> timerAlarms = null;
	Context context = null;

	/**
	 * Identifiers passed to each picker and echoed back in its callback, so one listener method
	 * can tell which field the result belongs to.
	 */
	private final int IDENTIFY_ID_TIME1 = 0;
	private final int IDENTIFY_ID_TIME2 = 1;
	private final int IDENTIFY_ID_DATE = 3;
	/**
	 * Position of the entry that the next picker callback will modify; set on every click or check
	 * change.
	 */
	private int curModifyIndex;

	public AutoArmDisarmListViewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setData(List<AlarmCenterConfig.Timeralm> timerAlarms) {
		this.timerAlarms = timerAlarms;
	}

	public List<AlarmCenterConfig.Timeralm> getData() {
		return timerAlarms;
	}

	@Override
	public int getCount() {
		return timerAlarms == null ? 0 : timerAlarms.size();
	}

	@Override
	public Object getItem(int position) {
		return timerAlarms == null ? null : timerAlarms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout = (RelativeLayout) convertView;
		if (null == convertView) {
			layout = (RelativeLayout) mInflater.inflate(R.layout.autoarm_item,
					null);
		}
		TextView _time1 = (TextView) layout.findViewById(R.id.tv_time1);
		TextView _time2 = (TextView) layout.findViewById(R.id.tv_time2);
		TextView _dateInWeek = (TextView) layout
				.findViewById(R.id.tv_dateinweek);
		CheckBox _checkBox = (CheckBox) layout.findViewById(R.id.cb_autoarm);

		// Set tags and listeners for views.
		_time1.setTag(position);
		_time2.setTag(position);
		_checkBox.setTag(position);
		// The row itself is tagged too, because a click on the whole row reaches onClick through
		// the rl_autoarm case and reads the position from it.
		layout.setTag(position);

		_time1.setOnClickListener(this);
		_time2.setOnClickListener(this);
		layout.setOnClickListener(this);

		// Set data for view.
		int time1Hour = timerAlarms.get(position).time1 / 60;
		// Splits the stored minute count, e.g. 605 gives hour 10 and minute 5, displayed as
		// "10:05".
		int time1Min = timerAlarms.get(position).time1 % 60;

		int time2Hour = timerAlarms.get(position).time2 / 60;
		int time2Min = timerAlarms.get(position).time2 % 60;

		// Values of 9 or less get a leading "0", so 9 minutes past midnight shows "00:09".
		_time1.setText(""
				+ (time1Hour > 9 ? (time1Hour % 24) : "0" + time1Hour) + ":"
				+ (time1Min > 9 ? (time1Min % 60) : "0" + time1Min));
		_time2.setText(""
				+ (time2Hour > 9 ? (time2Hour % 24) : "0" + time2Hour) + ":"
				+ (time2Min > 9 ? (time2Min % 60) : "0" + time2Min));
		_dateInWeek.setText(Utils.getStringFromDateFlag(timerAlarms
				.get(position).flag));
		_checkBox.setChecked(timerAlarms.get(position).enable != 0);

		// Registered after setChecked, so a freshly inflated row does not report its initial state
		// as a user change.
		_checkBox.setOnCheckedChangeListener(this);

		return layout;
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		case R.id.tv_time1:
			// Parses the time back from the displayed "HH:MM" text, relying on the format built in
			// getView; "09" parses to 9.
			String[] time1 = ((TextView) v).getText().toString().split(":");
			int hour1 = Integer.parseInt(time1[0]);
			int min1 = Integer.parseInt(time1[1]);

			curModifyIndex = (Integer) v.getTag();
			// Picker ranges are 0 to 23 and 0 to 59, seeded with the current value so the dialog
			// opens on it.
			DoubleNumberPicker doublePicker1 = new DoubleNumberPicker(context,
					IDENTIFY_ID_TIME1, 0, 23, hour1, 0, 59, min1);// Create a
																	// time
																	// picker.
			doublePicker1.setNumberPickerListener(this);// Set Listener for
														// time
			// picker.
			doublePicker1.show();// After setting, show the dialog.
			break;
		case R.id.tv_time2:
			String[] time2 = ((TextView) v).getText().toString().split(":");
			int hour2 = Integer.parseInt(time2[0]);
			int min2 = Integer.parseInt(time2[1]);

			curModifyIndex = (Integer) v.getTag();
			DoubleNumberPicker doublePicker2 = new DoubleNumberPicker(context,
					IDENTIFY_ID_TIME2, 0, 23, hour2, 0, 59, min2);
			doublePicker2.setNumberPickerListener(this);
			doublePicker2.show();
			break;
		case R.id.rl_autoarm:
			curModifyIndex = (Integer) v.getTag();
			// The week picker opens on the entry's current day flag.
			MyWeekPicker weekPicker = new MyWeekPicker(context,
					IDENTIFY_ID_DATE, timerAlarms.get(curModifyIndex).flag);
			weekPicker.setWeekDaySetListener(this);
			weekPicker.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDoubleNumberSet(int identifier, int param1, int param2) {
		switch (identifier) {
		case IDENTIFY_ID_TIME1:
			// Stores hour*60+minute, e.g. 7 and 30 give 450; the refresh then redraws the row with
			// the new text.
			timerAlarms.get(curModifyIndex).time1 = param1 * 60 + param2;
			this.notifyDataSetChanged();
			break;
		case IDENTIFY_ID_TIME2:
			timerAlarms.get(curModifyIndex).time2 = param1 * 60 + param2;
			this.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onDateSet(int identifier, int dateFlag) {
		if (identifier == IDENTIFY_ID_DATE) {
			timerAlarms.get(curModifyIndex).flag = dateFlag;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// No refresh is needed because the check box already shows the new state.
		curModifyIndex = (Integer) buttonView.getTag();
		timerAlarms.get(curModifyIndex).enable = isChecked ? 1 : 0;
	}
}
