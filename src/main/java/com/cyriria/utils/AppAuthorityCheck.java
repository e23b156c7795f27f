/*
 * Static checks of whether the app currently holds one runtime permission each: write external
 * storage, camera, overlay window, record audio, read contacts, send SMS and call phone. Every
 * method asks ContextCompat.checkSelfPermission about its single permission and returns true only
 * when the answer is PERMISSION_GRANTED. None of them requests a permission, so when false comes
 * back the caller still has to ask the user.
 */
package com.cyriria.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class AppAuthorityCheck {
    public static boolean HasStoragePemission(Context context) {
        int permission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Any result other than granted counts as missing.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public static boolean HasCameraPemission(Context context)
    {
        int permission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        return true;
    }

    public static boolean HasFloatWinPemission(Context context) {
        int permission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.SYSTEM_ALERT_WINDOW);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public static boolean HasMicPemission(Context context) {
        int permission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public static boolean HasContactPermission(Context context) {
        // Only read access to contacts is checked here.
        int permission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public static boolean HasSendSMSPermission(Context context) {
        int permission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.SEND_SMS);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public static boolean HasCallPhonePermission(Context context) {
        int permission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }
}
