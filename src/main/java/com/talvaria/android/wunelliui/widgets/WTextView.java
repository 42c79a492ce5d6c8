package com.talvaria.android.wunelliui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text view the wunelliui layouts inflate. */
public class WTextView extends TextView
{
	/**
	 * Only this constructor exists, so the view is built by layout inflation.
	 */
	public WTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
