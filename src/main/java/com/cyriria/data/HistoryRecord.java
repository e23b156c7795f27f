/*
 * Holds one history record's text, its seconds-since-1970 time, and local-time and read flags.
 */
package com.cyriria.data;

import com.cyriria.utils.DateUtil;
import com.cyriria.utils.Utils;

public class HistoryRecord {
	/** 记录 */
	public String record;
	/** 从1970年1月1号到现在的秒数 */
	public int timeSince1970;
	/** 是否为本地时间 */
	public boolean isLocalTime;
	/** 本记录是否已读 */
	public boolean isRead;

	/**
	 * 获取格式化后的 时间 字符串
	 */
	public String getTimeStr() {
		if (isLocalTime)
			return DateUtil.LocalToGTM(timeSince1970);
		else
			return Utils.getFormatTime(timeSince1970);
	}
}
