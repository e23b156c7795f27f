/*
 * A ProgressBar that adds nothing; its one constructor lets layouts inflate it.
 */
package com.cyriria.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar
{
    public MyProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
