/*
 * Shows the text of a push notification taken from the "message" extra of the launching intent.
 * The back icon closes the screen; the home button opens SplashActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and then closes this one. getSensorName maps sensor type constants to
 * localized names.
 */
package com.melnevik.cyriria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevik.config.ConstantValue;
import com.melnevik.tsvalarmnew.R;

public class ShowNotificationActivity extends Activity implements View.OnClickListener {
	ImageView backtolast = null;
	TextView tv_pushcontent = null;
	Button bt_enterhomepage = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_show_notification);
		
		backtolast = (ImageView)findViewById(R.id.backtolast);
		tv_pushcontent = (TextView)findViewById(R.id.tv_pushcontent);
		bt_enterhomepage = (Button)findViewById(R.id.bt_enterhomepage);
		
		backtolast.setOnClickListener(this);
		bt_enterhomepage.setOnClickListener(this);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		Log.i("gcm",intent.getAction());
		// Extras may be absent; the text view is filled only when a bundle exists.
		if (bundle != null)
			Log.i("gcm",bundle.getString("message"));
		if (bundle != null)
			Log.i("gcm",bundle.getString("sound"));
		if (bundle != null) {
			tv_pushcontent.setText(bundle.getString("message"));
		}	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtolast:
			finish();
			break;
		case R.id.bt_enterhomepage:
			Intent i = new Intent(this, SplashActivity.class);
			// With CLEAR_TOP, if SplashActivity is already in the task, the activities above it
			// are cleared instead of a new copy stacking up.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;			
		}
	}
	
	/**
	 * Any type not listed returns an empty string.
	 */
	private String getSensorName(int type){
		switch(type){
			case ConstantValue.SensorType.TYPE_INFRARED:
				return getString(R.string.detector_infrared);
			case ConstantValue.SensorType.TYPE_DOOR:
				return getString(R.string.detector_door);
			case ConstantValue.SensorType.TYPE_GAS:
				return getString(R.string.detector_gas);
			case ConstantValue.SensorType.TYPE_SMOKE:
				return getString(R.string.detector_smoke);
			case ConstantValue.SensorType.TYPE_SOS:
				return getString(R.string.detector_sos);
			case ConstantValue.SensorType.TYPE_GLASS:
				return getString(R.string.detector_glass);
			case ConstantValue.SensorType.TYPE_WATER:
				return getString(R.string.detector_water);
			case ConstantValue.SensorType.TYPE_VIB:	
				return getString(R.string.detector_vib);
			default:
				return "";
		}
	}
}
