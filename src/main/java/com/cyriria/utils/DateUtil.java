/*
 * Formats a count of seconds since 1970 as a date and a time on two lines, reading it in GMT so
 * the digits match the clock that produced them.
 */
package com.cyriria.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil
{
    /**
     * The panel sends its own local time as seconds since 1970, so it is formatted in GMT to show
     * the panel's clock unchanged. Same pattern as Utils.getFormatTime.
     */
    public static String LocalToGTM(int timeSince1970)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\r\nHH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The multiplication runs in long, because 1,500,000,000 seconds times 1000 would overflow
        // an int.
        return sdf.format(new Date(timeSince1970 * 1000L));
    }
}
