/*
 * A TextView that applies the SegoeWpLight typeface from FontsManager in all three constructors,
 * so the font is set whether the view is built in code or inflated from an XML layout, with or
 * without a default style.
 */
package com.cyriria.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melnevik.config.FontsManager;

public class TsvTextView extends TextView {

	public TsvTextView(Context context) {
		super(context);
		this.setTypeface(FontsManager.getSegoeWpLight());
	}

	public TsvTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(FontsManager.getSegoeWpLight());
	}

	public TsvTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setTypeface(FontsManager.getSegoeWpLight());
	}

}
