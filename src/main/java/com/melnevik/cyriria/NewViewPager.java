/*
 * A ViewPager that adds nothing; its one constructor lets layouts inflate it.
 */
package com.melnevik.cyriria;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class NewViewPager extends ViewPager {
    public NewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
