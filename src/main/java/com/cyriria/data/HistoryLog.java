package com.cyriria.data;

/**
 * Plain public-field holder with no checks; unset fields stay zero or null.
 */
public class HistoryLog
{
	/*log ID*/
	public int id;
	/*报警对应的ID*/
	public int alarmId;
	/*报警的传感器名称*/
	public String sensorName;
	/*传感器通道 用于显示传感器的图标*/
	public int sensorType;
	/*报警时间*/
	public int timeSince1970;
	/*报警的类型 见NotifyType*/
	public int notifyType;
}
