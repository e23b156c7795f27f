/*
 * Installs one shared handler for uncaught exceptions through init, which must run before a crash
 * so the context is set. On a crash it appends the time and stack trace to crash.log in the app's
 * files folder. It then passes the exception to whatever handler was installed before it.
 */
package com.melnevik.handler;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The default handler of uncaught exceptions: writes the time and the stack trace to crash.log
 * under the app's files folder, then hands the exception on to the handler it replaced (a later
 * init keeps that one, so the handler never hands on to itself).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String CRASH_FILE = "crash.log";

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // Without this check, a second init would record this handler as its own predecessor and
        // loop.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Append mode keeps earlier crashes in the file.
            PrintWriter out = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), CRASH_FILE), true));
            // Locale.US keeps the digits in ASCII whatever the phone's language.
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            ex.printStackTrace(out);
            out.close();
        } catch (Exception e) {
            // A failed write is only logged, and the exception is still handed on.
            Log.e("CrashHandler", "writing the crash log failed", e);
        }
        // With no earlier handler, nothing more happens here after the log is written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
