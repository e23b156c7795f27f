/*
 * Loads two typefaces from the app's assets on the first request, then returns the cached object
 * on every later call.
 */
package com.melnevik.config;

import android.graphics.Typeface;

import com.melnevik.cyriria.MyAppContext;

public class FontsManager {
    static Typeface segoe_wp_light= null;
    static Typeface segoe_wp = null;
    public static Typeface getSegoeWpLight(){
        // MyAppContext.getInstance() must be usable at the first call. The asset path must match
        // the file name exactly.
        if(null == segoe_wp_light){
            segoe_wp_light = Typeface.createFromAsset(MyAppContext.getInstance().getAssets() ,"fonts/segoe_wp_light.TTF");
        }
        return segoe_wp_light;
    }
    public static Typeface getSegoeWp(){
        if(null == segoe_wp){
            segoe_wp = Typeface.createFromAsset(MyAppContext.getInstance().getAssets() ,"fonts/segoe_wp.ttf");
        }
        return segoe_wp;
    }
}
