package com.telvavex.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The toolkit's TextView under the name the receipt and label layouts give their values.
 */
public class AutoResizeTextView extends TextView
{
	public AutoResizeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
