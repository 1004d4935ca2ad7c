/*
 * A plain text view that records a flow direction, taken from the flowDirection attribute or else
 * from the device locale. When the locale is exactly "fa" and the direction is right-to-left, it
 * passes itself to Persianizer after inflation and after each setString call.
 */
package com.telvavex.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.telvavex.R;
import com.telvavex.ui.FlowDirection;
import com.telvavex.ui.persia.Persianizer;

import java.util.Locale;

public class TextView extends android.widget.TextView
{
	private FlowDirection _flowDirection;

	public TextView(Context context)
	{
		super(context);
		Configuration config = this.getResources().getConfiguration();
		Locale currentLocale = config.locale;
		this._flowDirection = (currentLocale.equals(new Locale("fa"))) ? FlowDirection.RightToLeft : FlowDirection.LeftToRight;
	}

	public TextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.android_widget_textView);

		if (a.hasValue(R.styleable.android_widget_textView_flowDirection))
		{
			String flowDirection = FlowDirection.LeftToRight.toString().toLowerCase();
			// Here the attribute is compared by name, so any value other than "lefttoright" (in
			// any case) gives right-to-left.
			String attrFlow = a.getString(R.styleable.android_widget_textView_flowDirection).toLowerCase();
			_flowDirection = flowDirection.equals(attrFlow) ? FlowDirection.LeftToRight : FlowDirection.RightToLeft;
		}
		else
		{
			Configuration config = this.getResources().getConfiguration();
			Locale currentLocale = config.locale;
			this._flowDirection = (currentLocale.equals(new Locale("fa"))) ? FlowDirection.RightToLeft : FlowDirection.LeftToRight;
		}

		a.recycle();
	}

	@Override
	public void onFinishInflate()
	{
		Configuration config = this.getResources().getConfiguration();
		Locale currentLocale = config.locale;
		if (currentLocale.equals(new Locale("fa")))
		{
			if (this._flowDirection == FlowDirection.RightToLeft)
				Persianizer.persianize(getContext(), this);
		}
	}

	public FlowDirection getFlowDirection()
	{
		return this._flowDirection;
	}

	/**
	 * Only stores the value; text already shown is not reshaped until the next setString call.
	 */
	public void setFlowDirection(FlowDirection flow)
	{
		this._flowDirection = flow;
	}

	@Override
	public String getText()
	{
		// Returns a String, so any spans in the displayed text are dropped.
		return super.getText().toString();
	}

	public void setString(int resourceId)
	{
		// Uses super.setText, so text set through the inherited setText is never reshaped; only
		// the setString overloads reshape.
		super.setText(resourceId);
		Configuration config = this.getResources().getConfiguration();
		Locale currentLocale = config.locale;
		if (currentLocale.equals(new Locale("fa")))
		{
			if (this._flowDirection == FlowDirection.RightToLeft)
				Persianizer.persianize(getContext(), this);
		}
	}

	public void setString(String text)
	{
		super.setText(text);
		Configuration config = this.getResources().getConfiguration();
		Locale currentLocale = config.locale;
		if (currentLocale.equals(new Locale("fa")))
		{
			if (this._flowDirection == FlowDirection.RightToLeft)
				Persianizer.persianize(getContext(), this);
		}
	}

}
