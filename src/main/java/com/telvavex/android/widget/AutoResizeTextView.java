/*
 * The size from the layout is kept as the upper bound. Each text change requests a layout, and
 * onLayout searches downward from that bound, measuring with a copy of the paint so the view's own
 * paint does not change during the search. The chosen size is then set once.
 */
package com.telvavex.android.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * The toolkit's TextView under the name the receipt and label layouts give their values: it shrinks
 * its text, one pixel at a time down to 8sp, until it fits its height (a single line, its width).
 */
public class AutoResizeTextView extends TextView
{
	private final float _maxTextSize;

	public AutoResizeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Read only once, so sizes set later by onLayout never lower the bound, and text that fits
		// again grows back to this size.
		_maxTextSize = getTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		requestLayout();
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
		CharSequence text = getText();
		float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
		TextPaint paint = new TextPaint(getPaint());
		float size = _maxTextSize;
		// Stops at the first size that fits. For example, with a 40px maximum and a 24px minimum
		// it tries 40 down to 25, and if none fits the loop ends at 24 without measuring it. With
		// zero width or empty text the loop does not run, and the maximum size is kept.
		for (; width > 0 && text != null && text.length() > 0 && size > minSize; size -= 1) {
			paint.setTextSize(size);
			// Single-line text is checked by its width alone; other text by the height of a
			// StaticLayout wrapped to the width with the view's line spacing.
			if (getMaxLines() == 1 ? paint.measureText(text, 0, text.length()) <= width
					: new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
							getLineSpacingMultiplier(), getLineSpacingExtra(), true).getHeight() <= height)
				break;
		}
		// Math.max keeps the size from going below 8sp, and the size is set only when it differs,
		// since every setTextSize asks for another layout.
		if (_maxTextSize > 0 && Math.max(size, minSize) != getTextSize())
			setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
		super.onLayout(changed, left, top, right, bottom);
	}
}
