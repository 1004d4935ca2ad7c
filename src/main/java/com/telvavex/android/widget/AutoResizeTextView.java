package com.telvavex.android.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * TextView that shrinks its text, one pixel at a time down to 8sp, until it fits: a single-line
 * view in its width, any other in its height. Every fit starts again from the size set last, so
 * the text grows back when it gets shorter.
 */
public class AutoResizeTextView extends TextView
{
	private static final float MIN_TEXT_SIZE_SP = 8;

	/* Set from the super constructors too, so neither field has an initializer. */
	private float _maxTextSize;
	private boolean _resizeNeeded;

	public AutoResizeTextView(Context context)
	{
		super(context);
		_maxTextSize = getTextSize();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_maxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size)
	{
		super.setTextSize(unit, size);
		_maxTextSize = getTextSize();
		_resizeNeeded = true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		_resizeNeeded = true;
		// A view of fixed size is not laid out again for new text on its own.
		requestLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		_resizeNeeded = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		if (changed || _resizeNeeded)
			resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
					bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
		super.onLayout(changed, left, top, right, bottom);
	}

	private void resizeText(int width, int height)
	{
		_resizeNeeded = false;
		CharSequence text = super.getText();
		if (width <= 0 || text == null || text.length() == 0)
			return;

		float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		TextPaint paint = new TextPaint(getPaint());
		float size = _maxTextSize;
		while (size > minSize && !fits(paint, text, size, width, height))
			size -= 1;

		// Going through super keeps the size set last as the upper bound of the next fit.
		if (Math.max(size, minSize) != getTextSize())
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
	}

	@SuppressWarnings("deprecation")
	private boolean fits(TextPaint paint, CharSequence text, float size, int width, int height)
	{
		paint.setTextSize(size);
		if (getMaxLines() == 1)
			return paint.measureText(text, 0, text.length()) <= width;

		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), true);
		return height <= 0 || layout.getHeight() <= height;
	}
}
