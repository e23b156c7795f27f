/*
 * Holds one device's data as received in text form: name, GUID, online state, speed, offline
 * coordinates, six safe areas and an enable flag. It also holds live integer position, battery,
 * locate type and address, and owns the device's AlarmCenterParams. The string setters copy the
 * value, and a null value throws a NullPointerException. Safe areas can be read by index through
 * getSafeArea or through the numbered methods, and both use the same six fields.
 */
package com.cyriria.data;

import android.util.Log;

public class DeviceNode
{
	private String DeviceName;      //名称
	private String GUID;            //GUID
	private String Online;          //在线状态
	private String MaxSpeed;        //最大速度
	private String SafeAreaEnableFlag;
	private String Longitude;       //离线经度
	private String Latitude;        //离线纬度
	
	private String curAddrInfo;

	private String EncoderNumber;
	private String Mobile;          //手机号
	private String DeviceType;
	
	private String OffLineTime;     //离线时间
	
	private String SafeArea1;
	private String SafeArea2;
	private String SafeArea3;
	private String SafeArea4;
	private String SafeArea5;
	private String SafeArea6;
	
	/**
	 * Same scale as the text coordinates times 1E6, as getLastLongitude and getLastLatitude
	 * compare them.
	 */
	private int mnCurLongitude;
	private int mnCurLatitude;
	private int mnCurBatteryValue;
	private int mnCurLocateType;
	//add for alarm center
	private AlarmCenterParams alarmParams = new AlarmCenterParams();
	/**
	 *  begin   get and set DeviceNode
	 */
	 
	public boolean SafeAreaIsEnable(int index) {
		
		boolean isEnable;
		// The flag is read as a decimal bitmask, so a null or non-numeric flag throws.
		int result = Integer.parseInt(SafeAreaEnableFlag);
		
		// Area n uses bit n-1. For example, flag "5" is binary 101, so areas 1 and 3 are on and
		// area 2 is off.
		isEnable = ((result & (1 << (index - 1))) != 0);
		Log.i("safearea", "index " + index + " isEnable=" + isEnable);
		return isEnable;
	}
	
	public AlarmCenterParams getAlarmCenterParam() {
		return alarmParams;
	}

	public void setAlarmCenterParam(AlarmCenterParams alarmParams) {
		this.alarmParams = alarmParams;
	}
	
	public int getCurLongitude() {
		return mnCurLongitude;
	}
	
	public void setCurLongitude(int longitude) {
		mnCurLongitude = longitude;
	}
	
	public int getCurLatitude() {
		return mnCurLatitude;
	}
	
	public int getLastLatitude() {
		// A live value of 0 counts as not known, so the text latitude is used instead, in degrees
		// times 1E6 and cut to an int: "22.543210" gives 22543210.
		return mnCurLatitude == 0 ? (int)(Double.parseDouble(Latitude) * 1E6) : mnCurLatitude;
	}
	public int getLastLongitude() {
		// Same fallback as getLastLatitude, using the text longitude.
		return mnCurLongitude == 0 ? (int)(Double.parseDouble(Longitude) * 1E6) : mnCurLongitude;
	}
	
	public void setCurLatitude(int latitude) {
		mnCurLatitude = latitude;
	}
	
	public int getCurBatteryValue() {
		return mnCurBatteryValue;
	}
	public void setCurBatteryValue(int batteryValue) {
		mnCurBatteryValue = batteryValue;
	}
	
	public int getCurLocateType() {
		return mnCurLocateType;
	}
	
	public void setCurLocateType(int locateType) {
		mnCurLocateType = locateType;
	}
	
	public String getCurAddrInfo() {
		return curAddrInfo;
	}
	
	public void setCurAddrInfo(String addrInfo) {
		curAddrInfo = addrInfo;
	}
	
	public String getDeviceName()
	{
		return DeviceName;
	}
	public void setDeviceName(String value)
	{
		 DeviceName = new String(value);
	}
	public String getGUID()
	{
		
		return GUID;
	}
	public void setGUID(String value)
	{
		
		 GUID = new String(value);
	}
	public String getMobile()
	{
		return Mobile;
	}
	public void setMobile(String value)
	{
		Mobile = new String(value);
		
	}
	public String getOnline()
	{
		// Turns every state other than "0" into "1"; a null Online throws.
		if (!Online.equals("0"))
			return "1";
		else
			return "0";
	}
	public void setOnline(String value)
	{
		 Online = new String(value);
	}
	public String getMaxSpeed()
	{
		return MaxSpeed;
	}
	public void setMaxSpeed(String value)
	{
		 MaxSpeed = new String(value);
	}
	public String getSafeAreaEnableFlag()
	{
		return SafeAreaEnableFlag;
	}
	public void setSafeAreaEnableFlag(String value)
	{
		Log.i("safearea", "before SafeAreaEnableFlag:" + SafeAreaEnableFlag);
		SafeAreaEnableFlag =  new String(value);
		Log.i("safearea", "after SafeAreaEnableFlag:" + SafeAreaEnableFlag);
	}
	public String getLongitude()
	{
		return Longitude;
	}
	public void setLongitude(String value)
	{
		 Longitude = new String(value);
	}
	public String getLatitude()
	{
		return Latitude;
	}
	public void setLatitude(String value)
	{
		 Latitude = new String(value);
	}
	public String getEncoderNumber()
	{
		return EncoderNumber;
	}
	public void setEncoderNumber(String value)
	{
		 EncoderNumber = new String(value);
	}
	
	public String getDeviceType()
	{
		return DeviceType;
	}
	public void setDeviceType(String value)
	{
		 DeviceType = new String(value);
	}
	public String getOffLineTime()
	{
		
		return OffLineTime;
	}
	public void setOffLineTime(String value)
	{
		 OffLineTime = new String(value);           
	}
	
	//get and set safearea
	public String getSafeArea(int index) {
		
		// Indexes outside 1 to 6 give null here, and setSafeArea ignores them.
		switch (index) {
		case 1:
			return SafeArea1;
		case 2:
			return SafeArea2;
		case 3:
			return SafeArea3;
		case 4:
			return SafeArea4;
		case 5:
			return SafeArea5;
		case 6:
			return SafeArea6;
		}
		
		return null;
	}
	public void setSafeArea(int index, String value)
	{
		switch (index) {
		case 1:
			SafeArea1 =  new String(value);
			break;
		case 2:
			SafeArea2 = new String(value);
			break;
		case 3:
			SafeArea3 = new String(value);
			break;
		case 4:
			SafeArea4 = new String(value);
			break;
		case 5:
			SafeArea5 = new String(value);
			break;
		case 6:
			SafeArea6 = new String(value);
			break;
		}
	
	}
	public String getSafeArea1()
	{
		return SafeArea1;
	}
	public void setSafeArea1(String value)
	{
		Log.i("SAFEAREA", "Set safearea1");
		SafeArea1 = new String(value);
	}
	public String getSafeArea2()
	{
		return SafeArea2;
	}
	public void setSafeArea2(String value)
	{
		Log.i("SAFEAREA", "Set safearea2");
		SafeArea2 = new String(value);
	}
	public String getSafeArea3()
	{
		return SafeArea3;
	}
	public void setSafeArea3(String value)
	{
		Log.i("SAFEAREA", "Set safearea3");
		SafeArea3 = new String(value);
	}
	public String getSafeArea4()
	{
		return SafeArea4;
	}
	public void setSafeArea4(String value)
	{
		Log.i("SAFEAREA", "Set safearea4");
		SafeArea4 = new String(value);
	}
	public String getSafeArea5()
	{
		return SafeArea5;
	}
	public void setSafeArea5(String value)
	{
		Log.i("SAFEAREA", "Set safearea5");
		SafeArea5 = new String(value);
	}
	public String getSafeArea6()
	{
		return SafeArea6;
	}
	public void setSafeArea6(String value)
	{
		Log.i("SAFEAREA", "Set safearea6");
		SafeArea6 = new String(value);
	}
	

	
	
	/**
	 *  end   get and set DeviceNode
	 */
	
	

	
	/*转换设备参数为字符串*/
	@Override
	public String toString()
	{
		// Leaves out mobile, offline time, the live values and the address.
		return "DeviceName: " + DeviceName + " ; GUID: " + GUID + " ; Online: " + Online + " ; MaxSpeed: " +
				MaxSpeed + " ; SafeAreaEnableFlag: " + SafeAreaEnableFlag + " ; Longitude: " +
				Longitude + " ; Latitude: " + Latitude + " ; EncoderNumber: " +
				EncoderNumber + " ; DeviceType: " + DeviceType + " ; SafeArea1:" + SafeArea1
				+ " ; SafeArea2:" + SafeArea2 + " ; SafeArea3:" + SafeArea3  + " ; SafeArea4:" + SafeArea4
				+ " ; SafeArea5:" + SafeArea5 + " ; SafeArea6:" + SafeArea6 ;
	}
}
