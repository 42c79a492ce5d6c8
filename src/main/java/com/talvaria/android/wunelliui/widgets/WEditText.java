package com.talvaria.android.wunelliui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The edit text the wunelliui dialog layouts inflate. */
public class WEditText extends EditText
{
	/**
	 * Only this constructor exists, so the view is built by layout inflation.
	 */
	public WEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
