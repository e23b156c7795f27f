/*
 * Supplies a wheel with one centred TextView per number from min to max. getItem turns a position
 * into min plus the position, and getEmptyItem gives a blank view for places beyond the ends.
 * itemView builds every view anew and is shared with TextPickerAdapter.
 */
package com.cyriria.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyriria.wheel.widgets.WheelViewAdapter;

/**
 * The numbers min..max, both included, for a WheelView.
 */
public class DateNumericAdapter implements WheelViewAdapter {
	private final Context context;
	private final int min;
	private final int max;

	public DateNumericAdapter(Context context, int min, int max) {
		this.context = context;
		this.min = min;
		this.max = max;
	}

	@Override
	public int getItemsCount() {
		// Both ends count: min 1 and max 12 give 12 items, with position 0 showing 1 and position
		// 11 showing 12.
		return max - min + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		return itemView(String.valueOf(min + index));
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return itemView("");
	}

	TextView itemView(String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 12, 0, 12);
		tv.setText(text);
		return tv;
	}

	/**
	 * No observer is kept, so a change is never announced; the wheel redraws only when one of its
	 * own setters runs.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
