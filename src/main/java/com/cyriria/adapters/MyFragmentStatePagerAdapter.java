/*
 * Feeds a ViewPager from a fragment list given by the caller, with each page position used
 * directly as a list index.
 */
package com.cyriria.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import java.util.ArrayList;

public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter{  
	  
    ArrayList<Fragment> FList=new ArrayList<Fragment>();  
  
    public MyFragmentStatePagerAdapter(FragmentManager fm,ArrayList<Fragment> a) {  
        super(fm);  
        // The caller's list is kept by reference, so adding to it changes getCount.
        this.FList=a; //fragment集合  
    }  
    @Override  
    public int getCount() {  
        return FList.size();  
    }  
    @Override  
    public Fragment getItem(int pos) {  
    	Log.i("trace","===============================" + pos);
        return FList.get(pos);  
    }  
	@Override
	public int getItemPosition(Object object) {
		// Keeps the default answer, which tells the pager that existing pages never move, so
		// notifyDataSetChanged does not recreate them.
		return super.getItemPosition(object);
	}      
  
}
