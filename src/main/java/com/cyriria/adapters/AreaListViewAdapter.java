/*
 * Binds a list of alarm-center area records to rows of the areaitem layout, one row per area.
 * getView maps each record's sensor type to a detector icon, shows its index and name in the
 * shared Segoe font, and marks three state icons by choosing between two background drawables. The
 * open-alarm icon follows bit 0 of the record's switch flag. The armed and disarmed icons are
 * always opposite, and they depend on both the area's status and the host status of the app's
 * current node, read again for every row.
 */
package com.cyriria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.config.FontsManager;
import com.melnevik.cyriria.MyAppContext;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.xmlparser.AlarmCenterAreaData;

import java.util.List;

/**
 * BaseAdapter for area list.
 */
public class AreaListViewAdapter extends BaseAdapter {

	LayoutInflater mInflater = null;
	List<AlarmCenterAreaData> data = null;
	int index = 0;

	public AreaListViewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only stores the list and returns this for chaining; it does not call notifyDataSetChanged,
	 * so the caller must trigger the redraw.
	 */
	public AreaListViewAdapter setData(List<AlarmCenterAreaData> data) {
		this.data = data;
		return this;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end yields null instead of throwing.
		if (data != null && data.size() > position) {
			return data.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given; the cast requires the areaitem layout's root to
		// be a FrameLayout.
		FrameLayout layout = (FrameLayout) convertView;
		if (null == convertView) {
			layout = (FrameLayout) mInflater.inflate(R.layout.areaitem, null);
		}
		ImageView imv_sensor_type = (ImageView) layout
				.findViewById(R.id.imv_sensor_type);
		TextView tv_sensor_name = (TextView) layout
				.findViewById(R.id.tv_sensor_name);
		TextView tv_sensor_num = (TextView) layout
				.findViewById(R.id.tv_sensor_number);

		ImageView imv_openarm = (ImageView) layout
				.findViewById(R.id.imv_openarm);

		ImageView imv_inarm = (ImageView) layout.findViewById(R.id.imv_inarm);

		ImageView imv_disarm = (ImageView) layout.findViewById(R.id.imv_disarm);

		// Reads the list directly, which is only reached for rows getCount reported, so data is
		// non-null here.
		AlarmCenterAreaData item = data.get(position);
		imv_sensor_type.setImageResource(getSensorTypeResource(item.type));
		tv_sensor_num.setTypeface(FontsManager.getSegoeWp());
		tv_sensor_name.setTypeface(FontsManager.getSegoeWp());
		// Appending "" turns the int index into its decimal text, e.g. 7 becomes "7".
		tv_sensor_num.setText((item.index) + "");
		tv_sensor_name.setText(item.name);

		imv_openarm
				.setBackgroundResource((isOpenAlarm(item.switchflag)) ? R.drawable.armtype_background2
						: R.drawable.armtype_background1);
		imv_inarm
				.setBackgroundResource((isInArm(item.status)) ? R.drawable.armtype_background2
						: R.drawable.armtype_background1);
		// Uses the negation of isInArm, so exactly one of the in-arm and disarm icons gets the
		// highlighted background.
		imv_disarm
				.setBackgroundResource((!isInArm(item.status)) ? R.drawable.armtype_background2
						: R.drawable.armtype_background1);
		return layout;
	}

	/**
	 * RFID and doorbell areas reuse the door icon, and any unlisted type falls to the unknown
	 * icon, so the initial -1 is always overwritten.
	 */
	private int getSensorTypeResource(final int type) {
		int ret = -1;
		switch (type) {
		case ConstantValue.SensorType.TYPE_DOOR:
			ret = R.drawable.detector_door;
			break;
		case ConstantValue.SensorType.TYPE_GLASS:
			ret = R.drawable.detector_glass_broken;
			break;
		case ConstantValue.SensorType.TYPE_GAS:
			ret = R.drawable.detector_gas;
			break;
		case ConstantValue.SensorType.TYPE_SMOKE:
			ret = R.drawable.detector_smoke;
			break;
		case ConstantValue.SensorType.TYPE_SOS:
			ret = R.drawable.detector_sos_key;
			break;
		case ConstantValue.SensorType.TYPE_VIB:
			ret = R.drawable.detector_vibration;
			break;
		case ConstantValue.SensorType.TYPE_WATER:
			ret = R.drawable.detector_water;
			break;
		case ConstantValue.SensorType.TYPE_INFRARED:
			ret = R.drawable.detector_infrared;
			break;
		case ConstantValue.SensorType.TYPE_IN_BEAM:
			ret = R.drawable.detector_beam;
			break;
		case ConstantValue.SensorType.TYPE_REMOTE:
			ret = R.drawable.detector_remote;
			break;
		case ConstantValue.SensorType.TYPE_RFID:
			ret = R.drawable.detector_door;
			break;
		case ConstantValue.SensorType.TYPE_DOORBELL:
			ret = R.drawable.detector_door;
			break;
		default:
			ret = R.drawable.detector_unknow;
			break;
		}
		return ret;
	}

	/** Whether an area with the given status is shown as armed under the current host status. **/
	private boolean isInArm(int status) {
		// Trace of the host-status switch: 1 marks every area armed; 2 marks every area except
		// ARM_IN_1ST_LINE; 3 marks only ARM_IN_24HOUR_LINE; any other host status marks none.
		boolean flag = false;
		switch (MyAppContext.getInstance().getCurrentNode()
				.getAlarmCenterParam().getHostStatus()) {
		case 1:
			flag = true;
			break;
		case 2:
			if (status != ConstantValue.ARM_IN_1ST_LINE) {
				flag = true;
			}
			break;
		case 3:
			if (status == ConstantValue.ARM_IN_24HOUR_LINE) {
				flag = true;
			}
			break;
		default:
			break;
		}
		return flag;
	}

	/**
	 * Each helper tests one bit of the switch flag: 0x01, 0x02, 0x04, 0x08, 0x10; e.g. 0x05 gives
	 * open alarm and door/window detection true and alarm delay false.
	 */
	private boolean isOpenAlarm(int switchflag) {
		return (switchflag & 0x01) == 0x01;
	}

	boolean isAlarmDelay(int switchflag) {
		return (switchflag & 0x02) == 0x02;
	}

	boolean isDetectDoorWin(int switchflag) {
		return (switchflag & 0x04) == 0x04;
	}

	boolean isDoorChrime(int switchflag) {
		return (switchflag & 0x08) == 0x08;
	}

	boolean isDependentArea(int switchflag) {
		return (switchflag & 0x10) == 0x10;
	}
}
