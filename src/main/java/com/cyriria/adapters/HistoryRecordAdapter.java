/*
 * Backs a list view of alarm history entries, held as HistoryRecord items that are either passed
 * in ready-made through setData or built from HistoryLog entries by setDataEx. setDataEx turns
 * each log into display text with buildRecordStringFromEvent and drops any entry whose text comes
 * back null. getView then draws each record as a row with a read marker, a time and that text.
 * setData calls notifyDataSetChanged but setDataEx does not, so after setDataEx the view shows the
 * new list only once something refreshes it. Strings and colors come from the MyAppContext
 * singleton.
 */
package com.cyriria.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnevik.config.ConstantValue;
import com.melnevik.cyriria.Alarmservice;
import com.melnevik.cyriria.MyAppContext;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.data.HistoryLog;
import com.cyriria.data.HistoryRecord;
import com.cyriria.widgets.TsvTextView;

import java.util.ArrayList;
import java.util.List;

//ListView acdapter for load history list 历史
// data
public class HistoryRecordAdapter extends BaseAdapter{

    LayoutInflater mInflater;
    /**
     * Stays null until setData or setDataEx runs; getCount and getItem treat null as an empty
     * list.
     */
    List<HistoryRecord> data = null;
    public HistoryRecordAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}
	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null instead of throwing.
		if (data == null || data.size() <= position)
			return null;
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is just the position, so the same id can name a different record after the list
		// changes.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Resources res;
		res = MyAppContext.getInstance().getResources();
		// getView uses h without a null check, so it relies on the list view asking only for
		// positions below getCount.
		HistoryRecord h = (HistoryRecord)getItem(position);
		
        // A recycled row is reused as is; the cast relies on every row coming from
        // history_listitem, whose root must be a LinearLayout.
        LinearLayout linearLayout = (LinearLayout) convertView;
        
        if (convertView == null) {
            // 生成自定义样式的列表项
        	linearLayout = (LinearLayout)mInflater.inflate(R.layout.history_listitem, null);
        }
        
        ImageView imv_isread = (ImageView) linearLayout.findViewById(R.id.imv_isread);
        TsvTextView tv_historytime = (TsvTextView) linearLayout.findViewById(R.id.tv_historytime);
        TsvTextView tv_eventdesc = (TsvTextView) linearLayout.findViewById(R.id.tv_eventdesc);
		
        // Read entries get the dark marker and black text, and unread ones get the light marker
        // and white text, so both marker and colors are set on every call and nothing is carried
        // over from a recycled row.
        if (h.isRead)
        	imv_isread.setImageResource(R.drawable.black_circle_with_dot);
        else
        	imv_isread.setImageResource(R.drawable.white_circle_with_dot);
        
        
        tv_historytime.setText(h.getTimeStr());
        tv_historytime.setTextColor(h.isRead ? res.getColor(R.color.black):res.getColor(R.color.color_white));
        tv_eventdesc.setTextColor(h.isRead ? res.getColor(R.color.black):res.getColor(R.color.color_white));
        tv_eventdesc.setText(h.record);
		
		return linearLayout;
	}
	
	public void setData(List<HistoryRecord> data) {

		// The list is kept by reference, so later changes to the caller's list show up here.
		this.data = data;
		
		this.notifyDataSetChanged();
	}
	
	public void setDataEx(List<HistoryLog> datas, String deviceName, boolean isLocalTime) {
		
		// Each call starts a fresh list, dropping whatever setData or an earlier call put in.
		data = new ArrayList<HistoryRecord>();
		for (HistoryLog tmp : datas) {
			HistoryRecord tmpData = new HistoryRecord();
			// Every converted log counts as read, so it is drawn with the dark marker.
			tmpData.isRead = true;
			tmpData.isLocalTime = isLocalTime;
			tmpData.timeSince1970 = tmp.timeSince1970;
			tmpData.record = buildRecordStringFromEvent(deviceName, tmp.alarmId,tmp.sensorType, tmp.sensorName, tmp.notifyType);
			// A null description marks an event that is not shown, such as the Wi-Fi notices.
			if (tmpData.record != null)
				data.add(tmpData);
		}
		
	}
	
	/**
	 * Builds the text from several checks that run one after another, so one event can collect
	 * more than one piece. The text always starts with the device name and a line break. Then come
	 * the zone alarm or zone notice, the RFID or button text, tamper and SOS, and last the fixed
	 * host notices. It returns null only for the two Wi-Fi notice ids.
	 */
	public static String buildRecordStringFromEvent(String deviceName, int alarmId,int sensorType, String sensorName, int notifyType) {
		
		String desc = deviceName + ":\r\n";
		// The zone number is alarmId - 100 + 1, so 100 shows as zone 1 and 107 as zone 8. Any
		// notifyType below 4 is shown as a plain alarm.
		if (alarmId >= ConstantValue.AlarmMessage.ALARM_MSG_START_INDEX && notifyType < 4)
			desc += MyAppContext.getInstance().getString(R.string.zonedot) + (alarmId - 100 + 1) + " " + sensorName + ":" +  
					MyAppContext.getInstance().getString(R.string.alarm);
		else if (alarmId >= ConstantValue.AlarmMessage.ALARM_MSG_START_INDEX && notifyType >= 4) {
			// A notifyType of 4 or more that matches no case here adds nothing for the zone.
			switch (notifyType) {
			case ConstantValue.NotifyType.E_NOTIFY_SENSOR_LOW_POWER:
				desc += MyAppContext.getInstance().getString(R.string.zonedot) + (alarmId - 100 + 1) + "\r\n" + sensorName + ":" +
				MyAppContext.getInstance().getString(R.string.sensorlowvolt);
				break;
			case ConstantValue.NotifyType.E_NOTIFY_DOOR_CLOSE:
				desc += MyAppContext.getInstance().getString(R.string.zonedot) + (alarmId - 100 + 1) + "\r\n" + sensorName + ":" +
						MyAppContext.getInstance().getString(R.string.doorclose);
				break;
			case ConstantValue.NotifyType.E_REMOTE_ARM_PRESS:
				desc += MyAppContext.getInstance().getString(R.string.zonedot) + (alarmId - 100 + 1) + "\r\n" + sensorName + ":" +
						MyAppContext.getInstance().getString(R.string.awayarmpress);
				break;
			case ConstantValue.NotifyType.E_REMOTE_HOME_ARM_PRESS:
				desc += MyAppContext.getInstance().getString(R.string.zonedot) + (alarmId - 100 + 1) + "\r\n" + sensorName + ":" +
						MyAppContext.getInstance().getString(R.string.homearmpress);
				break;
			case ConstantValue.NotifyType.E_REMOTE_DISARM_PRESS:
				desc += MyAppContext.getInstance().getString(R.string.zonedot) + (alarmId - 100 + 1) + "\r\n" + sensorName + ":" +
						MyAppContext.getInstance().getString(R.string.disarmpress);
				break;
			case ConstantValue.NotifyType.E_REMOTE_SOS_PRESS:
				desc += MyAppContext.getInstance().getString(R.string.zonedot) + (alarmId - 100 + 1) + "\r\n" + sensorName + ":" +
				MyAppContext.getInstance().getString(R.string.sospress);
				break;
			case ConstantValue.NotifyType.E_NOTIFY_DOOR_ERROR:
				desc += MyAppContext.getInstance().getString(R.string.zonedot) + (alarmId - 100 + 1) + "\r\n" + sensorName + ":" +
				MyAppContext.getInstance().getString(R.string.needclose);
				break;
			}
		}			
		
		// For RFID the key number is notifyType - 100 + 1, so 102 shows as 3. For buttons the
		// label comes from Alarmservice.getButtonId.
		if (notifyType >= ConstantValue.NotifyType.E_SENSOR_NOTIFY_ID_START) {
			switch (sensorType) {
			case ConstantValue.SensorType.TYPE_RFID:
				desc += " " + (notifyType - 100 + 1) +" " + MyAppContext.getInstance().getString(R.string.processrfidkey);
				break;
			case ConstantValue.SensorType.TYPE_BUTTONID:
				desc += Alarmservice.getButtonId(notifyType) + MyAppContext.getInstance().getString(R.string.pressed);
				break;
			default:
				break;
			}
		}
			
			
		// The tamper zone is notifyType + 1, so notifyType 0 shows as zone 1.
		if (alarmId == ConstantValue.AlarmMessage.ALARM_AC_TAMPER)
			desc += MyAppContext.getInstance().getString(R.string.tamper) + " " +
					MyAppContext.getInstance().getString(R.string.alarm) + " " + MyAppContext.getInstance().getString(R.string.zonedot) + 
					(notifyType + 1);
		if (alarmId == ConstantValue.AlarmMessage.ALARM_AC_SOS)
			desc += MyAppContext.getInstance().getString(R.string.sos) + MyAppContext.getInstance().getString(R.string.alarm);
		
		switch (alarmId) {
		case ConstantValue.AlarmMessage.NOTICE_AcPowerFail:
			desc += MyAppContext.getInstance().getString(R.string.powerfail);
			break;
		case ConstantValue.AlarmMessage.NOTICE_AcPowerRecoer:
			desc += MyAppContext.getInstance().getString(R.string.powerrecover);
			break;
		case ConstantValue.AlarmMessage.NOTICE_Disarm:
			desc += MyAppContext.getInstance().getString(R.string.disarm);
			break;
		case ConstantValue.AlarmMessage.NOTICE_AwayArm:
			desc += MyAppContext.getInstance().getString(R.string.awayarm);
			break;
		case ConstantValue.AlarmMessage.NOTICE_HostLowVolt:
			desc += MyAppContext.getInstance().getString(R.string.lowvoltage);
			break;
		case ConstantValue.AlarmMessage.NOTICE_SensorLowVolt:
			desc += MyAppContext.getInstance().getString(R.string.sensorlowvoltage);
			break;
		case ConstantValue.AlarmMessage.NOTICE_WifiAvailable:
			// Returning null here makes setDataEx leave the entry out.
			return null;
		case ConstantValue.AlarmMessage.NOTICE_wifiDisconnect:
			return null;
		case ConstantValue.AlarmMessage.NOTICE_HomeArm:
			desc += MyAppContext.getInstance().getString(R.string.stayarm);
			break;
		}	
		return desc;
		
	}
}
