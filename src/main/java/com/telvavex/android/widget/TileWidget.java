/*
 * A tile view inflated from a layout holding an icon and primary and secondary labels, which its
 * setters fill. The tile itself is neither focusable nor clickable. Its background color goes to a
 * rounded shape on an inner layout rather than to the tile.
 */
package com.telvavex.android.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvavex.R;

public class TileWidget extends LinearLayout
{
	private ImageView imageView;
	private android.widget.TextView primaryTextView;
	private android.widget.TextView secondaryTextView;

	public TileWidget(Context context)
	{
		super(context);
		setFocusable(false);
		setClickable(false);
		init(context);
	}

	public TileWidget(Context context, AttributeSet attribs)
	{
		super(context, attribs);
		setFocusable(false);
		setClickable(false);
		init(context);
	}

	public void setPrimaryText(String t)
	{
		primaryTextView.setText(t);
	}

	public void setSecondaryText(String t)
	{
		secondaryTextView.setText(t);
	}

	public void setImage(int drawableID)
	{
		imageView.setImageResource(drawableID);
	}

	private void init(Context context)
	{
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) context.getSystemService(inflater);
		// Inflates straight into this layout, so the lookups below find the children among this
		// view's descendants.
		li.inflate(R.layout.ui_widget_tile, this);
		primaryTextView = (android.widget.TextView) findViewById(R.id.primary_text);
		secondaryTextView = (android.widget.TextView) findViewById(R.id.secondary_text);
		imageView = (ImageView) findViewById(R.id.icon);
	}

	@Override
	public void setBackgroundColor(int color)
	{
		// Colors the inner tile_bg layout, not this view, using the rounded_corners resource as
		// its background.
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.tile_bg);
		layout.setBackgroundResource(R.drawable.rounded_corners);
		// mutate gives this tile its own drawable state, so changing the color does not affect
		// other views using the same resource. The cast requires that resource to be a shape
		// drawable.
		GradientDrawable bgShape = (GradientDrawable) layout.getBackground().mutate();
		bgShape.setColor(color);
	}

}
