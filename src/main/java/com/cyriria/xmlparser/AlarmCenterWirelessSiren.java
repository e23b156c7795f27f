/*
 * Holds a wireless siren's name, alarm time and linkage flag.
 */
package com.cyriria.xmlparser;

public class AlarmCenterWirelessSiren {
	public String name; // 名字 
	public int alarmTime;
	public boolean linkage;
}
