/*
 * An AppCompatCheckBox whose setString sets the caption and then applies the same Persian step as
 * Button.
 */
package com.telvavex.android.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.telvavex.ui.persia.Persianizer;

import java.util.Locale;

public class CheckBox extends AppCompatCheckBox
{
	public CheckBox(Context context)
	{
		super(context);
	}

	public CheckBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Sets the caption; under the plain "fa" locale it is put into its Persian form.
	 */
	public void setString(String text)
	{
		super.setText(text);
		// Persianizer is given the view after the caption is in place, so it works on the new
		// text.
		if (getResources().getConfiguration().locale.equals(new Locale("fa")))
			Persianizer.persianize(getContext(), this);
	}
}
