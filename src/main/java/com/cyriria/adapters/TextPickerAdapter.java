/*
 * Shows a list of strings on a wheel, reusing the parent's view building. min 0 and max -1 give
 * the parent no numbers, and the count comes from the list instead.
 */
package com.cyriria.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The given strings, in order, for a WheelView.
 */
public class TextPickerAdapter extends DateNumericAdapter {
	private List<String> data;

	public TextPickerAdapter(Context context) {
		super(context, 0, -1);
	}

	public void setData(List<String> data) {
		this.data = data;
	}

	@Override
	public int getItemsCount() {
		// No list yet counts as zero items, so the wheel shows only empty places.
		return data == null ? 0 : data.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		return itemView(data.get(index));
	}
}
