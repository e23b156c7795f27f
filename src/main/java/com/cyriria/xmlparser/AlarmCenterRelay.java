package com.cyriria.xmlparser;

/**
 * Plain holder for a relay's name and on/off state.
 */
public class AlarmCenterRelay {
	public String name;
	public boolean on; // true 打开， false 关闭
}
