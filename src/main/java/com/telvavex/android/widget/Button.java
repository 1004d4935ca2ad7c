/*
 * An AppCompatButton whose setString overloads set the text and then, under the plain "fa" locale,
 * hand the button to Persianizer. A plain setText call skips that step.
 */
package com.telvavex.android.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.telvavex.ui.persia.Persianizer;

import java.util.Locale;

public class Button extends AppCompatButton
{
	public Button(Context context)
	{
		super(context);
	}

	public Button(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setString(int resourceId)
	{
		super.setText(resourceId);
		applyReshape();
	}

	public void setString(String text)
	{
		super.setText(text);
		applyReshape();
	}

	/**
	 * Like TextView.setString: the text is put into its Persian form only under the plain "fa"
	 * locale.
	 */
	private void applyReshape()
	{
		// Locale equality also compares country and variant, so "fa_IR" does not match and its
		// text is left as set.
		if (getResources().getConfiguration().locale.equals(new Locale("fa")))
			Persianizer.persianize(getContext(), this);
	}
}
