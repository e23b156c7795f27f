/*
 * Stores the alarm centre's general settings as seven private ints with plain getters and setters,
 * plus a nested Timeralm record for timed entries. XmlParserCenterConfig fills an instance while
 * parsing and reads it back through the getters to build the config XML. clone copies every field
 * into a new object, and getVolumeText maps the volume code to a localized label through the app
 * context.
 */
package com.cyriria.xmlparser;

import com.melnevik.cyriria.MyAppContext;
import com.melnevik.tsvalarmnew.R;

public class AlarmCenterConfig implements Cloneable{
	/**
	 * One timer entry. XmlParserCenterConfig writes and reads its five fields as XML attributes in
	 * the order flag, enable, time1, time2, during.
	 */
	public static class Timeralm
	{
		public int flag;
		public int enable;
		
		public int time1;
		public int time2;
		public int during;
		
		@Override
		public Timeralm clone()
		{
			Timeralm t = new Timeralm();
			t.flag = flag;
			t.enable = enable;
			
			t.time1 = time1;
			t.time2 = time2;
			t.during = during;
			return t;
		}
	}
	
    private int ringTime;
    private int bklTime;
    private int armDelay;
    private int alarmDelay;
    private int callInRingTime;
    private int volume;
    private int keyboardLock;

    public int getringTime(){
        return ringTime;
    }
    public void setringTime(int ringTime){
        this.ringTime = ringTime;
    }
    
    // 背光时间
    public int getbklTime(){
        return bklTime;
    }
    public void setbklTime(int bklTime){
        this.bklTime = bklTime;
    }
    
    // 布防延迟时间
    public int getArmDelay(){
        return armDelay;
    }
    public void setArmDelay(int time){
        armDelay = time;
    }
    
    // 报警延迟时间
    public int getAlarmDelay(){
        return alarmDelay;
    }
    public void setAlarmDelay(int time){
        alarmDelay = time;
    }
   
    // 电话最大响铃次数
    public int getCallInRingTime()
    {
    	return callInRingTime;
    }
    public void setCallInRingTime(int n)
    {
    	this.callInRingTime = n;
    }
    
    // 音量0 1 2 静音 低 高
    public int getvolume(){
        return volume;
    }
    
    /**
     * Codes 0, 1 and 2 give the mute, low and loud strings. Any other value, for example 5, falls
     * back to the low string rather than failing.
     */
    public String getVolumeText(){
    	switch(volume){
    	case 0:
    		return MyAppContext.getInstance().getString(R.string.mute);
    	case 1:
    		return MyAppContext.getInstance().getString(R.string.low);
    	case 2:
    		return MyAppContext.getInstance().getString(R.string.loud);
    	default:
    		return MyAppContext.getInstance().getString(R.string.low);
    	}
    }
    
    public void setvolume(int volume){
        this.volume = volume;
    }
    
    // 密码键盘锁
    public int getpwdKey(){
        return keyboardLock;
    }
    public void setpwdKey(int pwdkey){
        keyboardLock = pwdkey;
    }
    
    /**
     * Every field is a primitive int, so copying them one by one gives an independent object. A
     * new field must also be copied here, or clones will carry 0 for it.
     */
    @Override
    public AlarmCenterConfig clone()
    {
    	AlarmCenterConfig t = new AlarmCenterConfig();
    	t.ringTime = ringTime;
    	t.bklTime = bklTime;
    	t.armDelay = armDelay;
    	t.alarmDelay = alarmDelay;
    	t.callInRingTime = callInRingTime;
    	t.volume = volume;
    	t.keyboardLock = keyboardLock;
    	return t;
    }
    
    @Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("ringTime:").append(ringTime).append(" bklTime:").append(bklTime)
		.append(" cutAlm:").append(" bfDelay").append(armDelay).append(" cfDelay").append(alarmDelay)
		.append(" telRingTime").append(callInRingTime)
		.append(" volume:").append(volume)
		.append(" pwdKey:").append(keyboardLock);
		return s.toString();
	}
}
