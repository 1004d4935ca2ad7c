/*
 * An AppCompatEditText whose setString applies the Persian step and moves the cursor, and whose
 * getValue trims the text.
 */
package com.telvavex.android.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;

import com.telvavex.ui.persia.Persianizer;

import java.util.Locale;

/**
 * A plain edit field, without the hint overlay and border of TextEdit.
 */
public class SimpleEditText extends AppCompatEditText
{
	public SimpleEditText(Context context)
	{
		super(context);
	}

	public SimpleEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Sets the text, in its Persian form under the plain "fa" locale, and puts the cursor at its
	 * end.
	 */
	public void setString(String text)
	{
		super.setText(text);
		if (getResources().getConfiguration().locale.equals(new Locale("fa")))
			Persianizer.persianize(getContext(), this);

		// Read after the Persian step, so the cursor goes to the end of the text as it is shown.
		Editable txt = getText();
		if (txt != null)
			setSelection(txt.length());
	}

	/**
	 * The text without leading and trailing spaces, as TextEdit.getValue gives it.
	 */
	public String getValue()
	{
		// Never null; for example, "  12 " gives "12" and a null text gives "".
		return getText() == null ? "" : getText().toString().trim();
	}
}
