/*
 * Static helpers that format durations, the current time and epoch-second timestamps, turn a
 * weekday bit mask into day names, show notice dialogs, test text against TsvUtil.StringFilter and
 * read the app version name. getStringFromDateFlag and getVersion take their strings from
 * MyAppContext.getInstance() rather than from a Context passed in.
 */
package com.cyriria.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melnevik.cyriria.MyAppContext;
import com.melnevik.tsvalarmnew.R;
import com.cyriria.widgets.MyNoticeDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils
{
    public static String formatTime(int value)
    {
        // Whole minutes print as minutes and other values as seconds: 120 gives "2 min", 90 gives
        // "90 s", and 0 gives "0 min".
        if (value % 60 == 0)
        {
            return (value / 60) + " min";
        }
        else
        {
            return value + " s";
        }
    }

    public static String getCurrentTime(String strFormat)
    {
        Date date = new Date();
        // Uses the default locale and time zone; the no-argument overload passes a pattern with
        // two spaces between date and time.
        SimpleDateFormat formatter = new SimpleDateFormat(strFormat, Locale.getDefault());

        return formatter.format(date);
    }

    public static String getCurrentTime()
    {
        return getCurrentTime("yyyy-MM-dd  HH:mm:ss");
    }

    public static String getFormatTime(int timeSince1970)
    {
        // A CR LF line break splits date from time so the result shows on two lines.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\r\nHH:mm:ss", Locale.getDefault());
        // Multiplying by 1000L does the arithmetic in long; int arithmetic would overflow for any
        // value above about 2,147,483 seconds once it became milliseconds.
        String result = sdf.format(new Date(timeSince1970 * 1000L));
        return result;
    }

    public static void showMessage(Context ctx, String content)
    {
        MyNoticeDialog dialog = new MyNoticeDialog(ctx);
        dialog.setCancelable(true);
        // Builds a cancelable notice with only an OK button; showOffLineMessage below builds the
        // same dialog with fixed text.
        dialog.setTitle(ctx.getString(R.string.notice));
        dialog.setOnlyOkButton();
        dialog.setContent(content);
        dialog.show();
    }

    public static void clearOfflineDialog()
    {
    }
    
    public static void showOffLineMessage(Context context)
    {
    	MyNoticeDialog dialog = new MyNoticeDialog(context);
        dialog.setCancelable(true);
        dialog.setTitle(context.getString(R.string.notice));
        dialog.setOnlyOkButton();
        dialog.setContent("Device is offline");
        dialog.show();
    }

    public static String getStringFromDateFlag(int dateflag)
    {
        Context ctx = MyAppContext.getInstance();
        String[] strings = new String[7];
        strings[0] = ctx.getString(R.string.sun);
        strings[1] = ctx.getString(R.string.mon);
        strings[2] = ctx.getString(R.string.tue);
        strings[3] = ctx.getString(R.string.wed);
        strings[4] = ctx.getString(R.string.thu);
        strings[5] = ctx.getString(R.string.fri);
        strings[6] = ctx.getString(R.string.sat);
        String result = "";
        for (int i = 0; i < 7; i++)
        {
            // Bit i selects day i, starting at Sunday. dateflag 3 (bits 0 and 1) gives the sun and
            // mon strings, each followed by a space, and 0 gives an empty string.
            if (((dateflag >> i) & 1) == 1)
            {
                result += strings[i];
                result += ' ';
            }
        }
        return result;
    }

    public static boolean stringHasInvalidXmlChar(String source)
    {
        String s1 = TsvUtil.StringFilter(source);
        // Returns true when filtering changed the text in any way.
        return !s1.equals(source);
    }

    public static String getVersion() {
        try {
            PackageManager manager = MyAppContext.getInstance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(MyAppContext.getInstance().getPackageName(), 0);
            String version = info.versionName;
            // Returns the version_name string followed by versionName; if the package lookup
            // throws, the can_not_find_version_name string is returned instead.
            return MyAppContext.getInstance().getString(R.string.version_name) + version;
        } catch (Exception e) {
            e.printStackTrace();
            return MyAppContext.getInstance().getString(R.string.can_not_find_version_name);
        }
    }
}
