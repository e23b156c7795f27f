/*
 * A modal wait dialog with a spinner and a message, created through createProgressDialog because
 * the constructor is private. show posts a timeout task on the main thread's handler and dismiss
 * removes it, so the task can only fire while the dialog is up.
 */
package com.cyriria.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnevik.tsvalarmnew.R;

/**
 * A wait dialog with a time limit. Each show() starts the limit again; when it runs out while the
 * dialog shows, the listener runs on the main thread and the dialog closes.
 */
public class MyProgressDialog extends Dialog
{
    public interface OnTimeOutListener
    {
        void onTimeOut(MyProgressDialog dialog);
    }

    /**
     * Bound to the main looper, so the timeout task and its listener run on the main thread
     * whatever thread calls show.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView tv_message;
    private long timeout;
    private OnTimeOutListener listener;

    private final Runnable timeoutTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (isShowing())
            {
                // Called before dismiss, so the listener still finds the dialog showing.
                if (listener != null)
                {
                    listener.onTimeOut(MyProgressDialog.this);
                }
                dismiss();
            }
        }
    };

    private MyProgressDialog(Context context)
    {
        super(context, R.style.pickerdialog);
        LinearLayout layout = new LinearLayout(context);
        layout.addView(new ProgressBar(context));
        tv_message = new TextView(context);
        layout.addView(tv_message);
        setContentView(layout);
    }

    public static MyProgressDialog createProgressDialog(Context context, boolean cancelable, long timeout, OnTimeOutListener listener)
    {
        MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setCancelable(cancelable);
        // Milliseconds, as handed to postDelayed.
        dialog.timeout = timeout;
        dialog.listener = listener;
        return dialog;
    }

    public void setMessage(String message)
    {
        tv_message.setText(message);
    }

    @Override
    public void show()
    {
        super.show();
        // Removing first means a second show restarts the limit: with a 5000 limit, a dialog shown
        // at 0 and again at 3000 fires at 8000, not 5000.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, timeout);
    }

    @Override
    public void dismiss()
    {
        // Removing the task first means a dialog closed early never fires its timeout later.
        handler.removeCallbacks(timeoutTask);
        // A second dismiss only clears the task and skips Dialog.dismiss.
        if (isShowing())
        {
            super.dismiss();
        }
    }
}
