/*
 * A three-page configuration screen: a pager shows the host settings, zone attribute and wireless
 * siren fragments, and a row of three tab layouts sits above it. The fragments list and tablist
 * share one index order (0 host, 1 zone, 2 siren), and refreshParams follows the same order. A tab
 * click goes through gotoPager and MyHandler, which switch the page and highlight the tab. A page
 * selection, by swipe or by code, highlights the matching tab and asks that page's fragment to
 * reload its parameters. Before the pages are built, onCreate clears the current node's
 * alarm-center parameter data.
 */
package com.melnevik.cyriria;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.melnevik.tsvalarmnew.R;
import com.cyriria.adapters.MyFragmentStatePagerAdapter;
import com.cyriria.fragments.HostConfigFragment;
import com.cyriria.fragments.WirelessSirenFragment;
import com.cyriria.fragments.ZoneAttrFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfigActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Index in this list is the page number, so it must stay in step with tablist and the cases in
	 * refreshParams.
	 */
	public ArrayList<Fragment> fragments = new ArrayList<Fragment>() ;
	MyHandler handler = null;
	private NewViewPager main_content_viewpager; 
	FragmentManager fragManager =null;
	MyFragmentStatePagerAdapter pagerAdapter;
	private HostConfigFragment hostConfigFragment = null;
	private ZoneAttrFragment zoneAttrFragment = null;
	private WirelessSirenFragment wirelessSirenFragment = null;
	
	LinearLayout ll_siren = null ;
	LinearLayout ll_zoneattr = null;
	LinearLayout ll_hostsetting = null;
	/**
	 * Holds the tab layouts at the same indexes as their pages; updateTabBarBackground walks it by
	 * index.
	 */
	List<LinearLayout> tablist = new ArrayList<LinearLayout>();
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		int lastPage = 0;

		/**
		 * Fires for swipes and for the setCurrentItem calls made by MyHandler, so the tab
		 * highlight and the parameter reload follow both.
		 */
		public void onPageSelected(int page) {
			
			log("onPageSelected+page="+page);
			
			updateTabBarBackground(page);
			// Passes false as withCheckFail for every page change.
			refreshParams(page, false);
	
		}

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	}
	
	void log(String str){
		Log.i("ConfigActivity", str);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("iwtrace", "TSVActivity onCreate enter ");
		
		setContentView(R.layout.configactivity_layout);
		hostConfigFragment = new HostConfigFragment();
		zoneAttrFragment = new ZoneAttrFragment();
		wirelessSirenFragment = new WirelessSirenFragment();
		
		fragManager = this.getSupportFragmentManager();
		handler = new MyHandler(this); 
		// Only the zone fragment is given a reference to this activity.
		zoneAttrFragment.setActivity(this);
		// Clears the node's alarm-center parameter data before the pages load; skipped when no
		// node is current.
		if (MyAppContext.getInstance().getCurrentNode() != null) {
			MyAppContext.getInstance().getCurrentNode().getAlarmCenterParam().resetData();
		}
		
		main_content_viewpager = (NewViewPager)findViewById(R.id.main_content_viewpager);
		main_content_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		ll_hostsetting = (LinearLayout)findViewById(R.id.ll_hostsetting);
		ll_zoneattr = (LinearLayout)findViewById(R.id.ll_zoneattr);
		ll_siren = (LinearLayout)findViewById(R.id.ll_siren);
		
		// Clearing first keeps exactly three entries at indexes 0 to 2.
		tablist.clear();
		tablist.add(ll_hostsetting);
		tablist.add(ll_zoneattr);
		tablist.add(ll_siren);
		
		ll_hostsetting.setOnClickListener(this);
		ll_zoneattr.setOnClickListener(this);
		ll_siren.setOnClickListener(this);
			
		fragments.add(hostConfigFragment);
		fragments.add(zoneAttrFragment);
		fragments.add(wirelessSirenFragment);
		
		// The adapter gets the same fragments list, so page indexes here match tablist.
		pagerAdapter = new MyFragmentStatePagerAdapter(fragManager,fragments);
		main_content_viewpager.setAdapter(pagerAdapter);
		main_content_viewpager.setCurrentItem(0);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		Log.i("iwtrace", "ConfigActivity onResume");
		// With no login handle (hLoginId is 0), the service is told the login state is 0/false;
		// nothing happens if the service instance does not exist.
		if(MyAppContext.getInstance().hLoginId == 0 ){
			if (Alarmservice.getInstance() != null) {
				Alarmservice.getInstance().onLoginSate(0, false);
			}
		}
		super.onResume();
	}

	/**
	 * Static, with a weak reference, so queued messages do not hold the activity in memory.
	 */
	private static class MyHandler extends Handler {
		WeakReference<ConfigActivity> mActivity;

		MyHandler(ConfigActivity activity) {
			mActivity = new WeakReference<ConfigActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ConfigActivity activity = mActivity.get();
			// Message 0 carries the target page in arg1; no other message kind is handled.
			if(msg.what ==0){ //router to the tabbar and page.
				activity.main_content_viewpager.setCurrentItem(msg.arg1);
				activity.updateTabBarBackground(msg.arg1);
			}
		}
	}
	
	/**
	 * The tab at index selector gets the pressed drawable and every other tab has its background
	 * cleared with resource 0. For example, 1 highlights ll_zoneattr only; an index outside 0 to 2
	 * clears all three.
	 */
	private void updateTabBarBackground(int selector){
		
		for(int i = 0 ;  i < tablist.size(); i++){
			if(i == selector){
				tablist.get(i).setBackgroundResource(R.drawable.config_pressed);
			}else{
				tablist.get(i).setBackgroundResource(0);
			}
		}
		
	}
	/**
	 * Page 0 loads the host config, 1 the zone list with the fixed arguments 1 and 5, and 2 the
	 * siren config; any other page does nothing.
	 */
	private void refreshParams(int page, boolean withCheckFail){
		switch(page){
		case 0:
			hostConfigFragment.getConfig(withCheckFail);
			break;
		case 1: 
			zoneAttrFragment.getAreaList(1,5, withCheckFail);
			break;
		case 2:
			wirelessSirenFragment.getSirenConfig(withCheckFail);
			break;
		}
	}
	/**
	 * Routes the switch through the handler, which was created on the main thread in onCreate, so
	 * callers on other threads can use it too.
	 */
	public void gotoPager(int page){
		Message msg = new Message();
		msg.what =0;
		msg.arg1 = page;
		handler.sendMessage(msg);
	}
	
	/**
	 * Maps each tab's view id to its page index.
	 */
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.ll_hostsetting:
			gotoPager(0);
			break;
		case R.id.ll_zoneattr:
			gotoPager(1);
			break;

		case R.id.ll_siren:
			gotoPager(2);
			break;
		}
	
	}

	

}
