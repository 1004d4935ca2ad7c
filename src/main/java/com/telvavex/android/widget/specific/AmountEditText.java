/*
 * Amount input that reformats its text after every edit. A Watcher strips commas and a leading
 * zero, regroups the integer part with a comma every three digits, and cuts the fraction to the
 * default fraction digits of the currency's ISO code. setCurrency stores the currency and shows
 * its description or code as the label. getNumber and getAmount parse the text back after removing
 * commas. onFinishInflate sets a phone keypad and left alignment, and pads the field on the side
 * where the label is drawn.
 */
package com.telvavex.android.widget.specific;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.telvavex.android.widget.FloatingLabelEditText;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.StringTokenizer;

import net.gartavex.objectmodel.Amount;
import net.gartavex.objectmodel.Currency;

public final class AmountEditText extends FloatingLabelEditText
{
	private class Watcher implements TextWatcher
	{
		private FloatingLabelEditText _textEdit;
		private boolean _backSpace;

		public Watcher(FloatingLabelEditText textEdit)
		{
			this._textEdit = textEdit;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			// True only when the span about to be replaced is exactly one comma, for example a
			// backspace over a grouping separator.
			_backSpace = ",".equals(s.subSequence(start, start + count).toString());
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			int initPosition = this._textEdit.getSelectionStart();
			// Detached while the text is rewritten so that setText does not re-enter this method;
			// it is attached again at the end on every path.
			this._textEdit.removeTextChangedListener(this);

			if (this._textEdit.getValue() != null && this._textEdit.getValue().length() != 0)
			{
				String text = this.purify(this._textEdit.getValue());
				if (text.length() > 0)
				{
					text = this.format(text);
					this._textEdit.setText(text);
					AmountEditText.this.applyReshape();
					// Shifts the caret by the change in length. Typing the fourth digit of "1234"
					// with the caret at 4 gives "1,234", so pos = 5 - 4 + 4 = 5, the end.
					int pos = text.length() - s.length() + initPosition;
					if (pos >= 0)
						this._textEdit.setSelection(pos);
					else
						this._textEdit.setSelection(0);

					// The formatter puts a deleted comma back, so the caret moves one more place
					// left. For "1,234" with the comma removed, pos is 2 and becomes 1, after the
					// "1".
					if (_backSpace)
					{
						this._textEdit.setSelection(this._textEdit.getSelectionStart() - 1);
						_backSpace = false;
					}
				}
				else
				{
					// Text that purifies to nothing, such as a lone "0" or ",", is cleared.
					this._textEdit.setText("");
				}
			}

			this._textEdit.addTextChangedListener(this);
		}

		public String purify(String text)
		{
			String tokenizedText = text;
			// ".5" becomes "0.5" and "05" becomes "5", while "0.5" is kept; only one leading zero
			// is removed.
			if (text.startsWith("."))
				tokenizedText = "0" + tokenizedText;
			if (text.startsWith("0") && !text.startsWith("0."))
				tokenizedText = tokenizedText.substring(1);
			tokenizedText = tokenizedText.replaceAll(",", "");
			return tokenizedText;
		}

		private String format(String text)
		{
			int fractionDigits = 0;
			if (_currency != null && _currency.getCode() != null)
			{
				try
				{
					// An unknown code throws and leaves 0 fraction digits; a negative result, as
					// for pseudo-currencies, also drops the fraction.
					fractionDigits = java.util.Currency.getInstance(_currency.getCode()).getDefaultFractionDigits();
				}
				catch (IllegalArgumentException e)
				{
					// Not an ISO 4217 code, so no decimal part is kept.
				}
			}
			// With two fraction digits, "1234567.891" splits into "1234567" and "891" and comes
			// out as "1,234,567.89".
			StringTokenizer st = new StringTokenizer(text, ".");
			String integerPart = text, fractionPart = "", formattedValue = "";
			if (st.countTokens() > 1)
			{
				integerPart = st.nextToken();
				fractionPart = st.nextToken();
			}

			// add commas to formated value using integer part
			int counter = 0, i = integerPart.length() - 1;
			// "12." gives only one token, so integerPart keeps its trailing point. The loop skips
			// it, and the point is added back below when the currency has fraction digits, giving
			// "12.".
			if (integerPart.charAt(integerPart.length() - 1) == '.')
				--i;
			while (i >= 0)
			{
				if (counter == 3)
				{
					formattedValue = "," + formattedValue;
					counter = 0;
				}
				if (Character.isDigit(integerPart.charAt(i)))
					formattedValue = integerPart.charAt(i) + formattedValue;
				i--;
				counter++;
			}

			// append decimal point according to currency decimal precision
			if ((integerPart.charAt(integerPart.length() - 1) == '.' || fractionPart.length() > 0) && fractionDigits > 0)
				formattedValue += ".";

			// append fraction digits up to the currency decimal precision
			for (i = 0; i < fractionPart.length() && i < fractionDigits; i++)
				if (Character.isDigit(fractionPart.charAt(i)))
					formattedValue += fractionPart.charAt(i);

			return formattedValue;
		}
	}

	private Currency _currency;

	public AmountEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@SuppressLint("RtlHardcoded")
	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();

		setInputType(InputType.TYPE_CLASS_PHONE);
		addTextChangedListener(new Watcher(this));
		// Left gravity and, on SDK above 16, left-to-right text direction are set regardless of
		// locale.
		setGravity(Gravity.LEFT);

		// This will force EditText text to be aligned to left, even for Farsi.
		if (Build.VERSION.SDK_INT > 16)
		{
			setTextDirection(View.TEXT_DIRECTION_LTR);
		}

		// The listener runs on each layout pass and is not removed, so the padding follows the
		// label's current width plus 15 pixels.
		ViewTreeObserver vto = _labelText.getViewTreeObserver();
		final Locale locale = this.getContext().getResources().getConfiguration().locale;
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Leave room for the label on the side it is drawn on
				if (locale.equals(new Locale("fa")))
				{
					if (Build.VERSION.SDK_INT > 16)
					{
						setPadding(_labelText.getWidth() + 15, 0, 0, 0);
					}
					else
					{
						setPadding(0, 0, _labelText.getWidth() + 15, 0);
					}
				}
				else
				{
					if (Build.VERSION.SDK_INT > 16)
					{
						setPadding(0, 0, _labelText.getWidth() + 15, 0);
					}
					else
					{
						setPadding(_labelText.getWidth() + 15, 0, 0, 0);
					}
				}
			}
		});
	}

	public Currency getCurrency()
	{
		return _currency;
	}

	public void setCurrency(Currency _currency)
	{
		this._currency = _currency;

		Configuration config = this.getResources().getConfiguration();
		Locale currentLocale = config.locale;
		String currencyLabel = "";
		if (currentLocale.equals(new Locale("fa")))
		{
			// The "fa" locale shows the description and other locales the code; a null value gives
			// an empty label.
			currencyLabel = this._currency.getDescription() == null ? "" : this._currency.getDescription();
		}
		else
		{
			currencyLabel = this._currency.getCode() == null ? "" : this._currency.getCode();
		}
		setLabel(currencyLabel);
	}

	public Amount getAmount()
	{
		return new Amount(getNumber(), getCurrency());
	}

	public BigDecimal getNumber()
	{
		// An empty field yields -1 rather than 0. Otherwise commas are removed, so "1,234.5"
		// parses as 1234.5 and "12." as 12.
		return (getValue() == null || getValue().length() == 0) ? new BigDecimal(-1) : new BigDecimal(getValue().replace(",", ""));
	}
}
