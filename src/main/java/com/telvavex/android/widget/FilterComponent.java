/*
 * Builds its two TextViews in code instead of inflating a layout. The label takes all spare width
 * (weight 1), and the summary wraps its content at the end in the hint color. The constructor
 * reads android:text from the ui_widget_filterComponent styleable, then calls setHintText(null),
 * so a new row starts with its summary hidden.
 */
package com.telvavex.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.telvavex.R;

/**
 * A filter row: its title (android:text) and, on the other side, the summary of the filter that
 * is set; the summary is hidden while there is none.
 */
public class FilterComponent extends LinearLayout
{
	private final TextView _labelText;
	private final TextView _hintText;
	/**
	 * Kept apart from the view's text, which may be reshaped; getHintText returns this value.
	 */
	private String _hint;

	public FilterComponent(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		_labelText = new TextView(context);
		_hintText = new TextView(context);
		_hintText.setTextColor(getResources().getColor(R.color.telvavex_default_widget_hint));
		addView(_labelText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(_hintText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ui_widget_filterComponent);
		if (a.hasValue(R.styleable.ui_widget_filterComponent_android_text))
			_labelText.setString(a.getString(R.styleable.ui_widget_filterComponent_android_text));
		// The TypedArray must not be used after recycle.
		a.recycle();

		setHintText(null);
	}

	/**
	 * The summary of the filter; null or empty means no filter.
	 */
	public void setHintText(String hint)
	{
		_hint = hint;
		// null becomes the empty string before it reaches setString.
		_hintText.setString(hint == null ? "" : hint);
		_hintText.setVisibility(hint == null || hint.length() == 0 ? GONE : VISIBLE);
	}

	/**
	 * The summary as it was set, before any Persian reshaping; null when none was set.
	 */
	public String getHintText()
	{
		return _hint;
	}
}
