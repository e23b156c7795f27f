/*
 * Shows a list of device ids as dialog rows. Each id is looked up in MyAppContext, and the row
 * shows the device's online icon, name and GUID, plus a marker when its GUID matches the current
 * node's.
 */
package com.cyriria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.cyriria.MyAppContext;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.data.DeviceNode;

import java.util.List;

/**
 * 自定义ListView 用于Alertdialog
 * 
 */
public class MyAlertDialogAdapter extends BaseAdapter{
	
	private Context context;
	private List<String> items;
	private LayoutInflater inflater;
	
	public MyAlertDialogAdapter(Context context,List<String>items){
		this.context=context;
		this.items=items;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Unlike getCount, this has no null or range check.
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		DeviceNode item = MyAppContext.getInstance().getNodeByDeviceID(items.get(position));
		DeviceNode curNode = MyAppContext.getInstance().getCurrentNode();
		
		// A new row is inflated on every call and convertView is never reused.
		View view = inflater.inflate(R.layout.my_alertdialog_item, null);
		ImageView headIconImvw = (ImageView) view.findViewById(R.id.myad_headicon_imageview);
		TextView nicknameTxtw = (TextView) view.findViewById(R.id.myad_nickname_textview);
		TextView guidTxtw = (TextView) view.findViewById(R.id.myad_guid_textview);
		ImageView betrackImvw = (ImageView) view.findViewById(R.id.myad_betrack_imageview);

		// If the id matches no device or there is no current node, the row keeps the layout's
		// defaults.
		if (item != null && curNode != null) {
			String guid = item.getGUID();
			// getOnline only returns "0" or "1", so any value other than "0" counts as online.
			if (item.getOnline().equals("0"))
				headIconImvw.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_offline));
			else
				headIconImvw.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_online));

			nicknameTxtw.setText(item.getDeviceName());
			if (curNode.getGUID().equals(item.getGUID()))
				betrackImvw.setVisibility(View.VISIBLE);
			else {
				betrackImvw.setVisibility(View.GONE);
			}
			guidTxtw.setText(guid);
		}
		return view;
	}

}
