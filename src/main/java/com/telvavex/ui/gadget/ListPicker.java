/*
 * Provides a drop-down style picker that shows one selected title and, when tapped, swaps it for a
 * scrolling list of item buttons. Items are title/value pairs, read from XML or given later
 * through setItems(); each list button keeps its value in its tag. Choosing a button copies its
 * title and tag into the selected-item button, collapses the list and notifies the registered
 * handler, so the selected value always lives in that button's tag. Layout gravity and alignment
 * follow the device language, with Persian giving right-to-left.
 */
package com.telvavex.ui.gadget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.telvavex.R;
import com.telvavex.android.widget.Button;
import com.telvavex.ui.FlowDirection;
import com.telvavex.ui.Helper;
import com.telvavex.ui.persia.Persianizer;

import java.util.ArrayList;

import net.gartavex.TitleValue;

public final class ListPicker extends LinearLayout 
{
	public ListPicker(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		inflate(context, R.layout.ui_gadget_listpicker, this);

		_items			= new ArrayList<TitleValue>();

		// The attribute pass must run first, because init() and populate() read the items and the
		// flow direction it sets.
		init(context, attrs);
		init();

		setFocusable(true);
	}

	private void init(Context context, AttributeSet attrs) 
	{
		//items
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ui_gadget_listPicker);

		CharSequence[] items = typedArray.getTextArray(R.styleable.ui_gadget_listPicker_items);

		// Items are given as consecutive title/value pairs
		if(items != null) 
		{
			// The array must have even length; for example {"Red","r","Blue","b"} gives two items,
			// while an odd length makes the last items[i + 1] throw.
			for(int i = 0; i < items.length; i += 2) 
			{
				_items.add(new TitleValue(items[i].toString(), items[i + 1].toString()));
			}
		}

		_flowDirection = "fa".equals(this.getResources().getConfiguration().locale.getLanguage()) ?
				FlowDirection.RightToLeft :FlowDirection.LeftToRight;

		ImageView arrow = (ImageView)findViewById(R.id.listPicker_selectedItem_iconArrow);
		arrow.setImageDrawable(typedArray.getDrawable(R.styleable.ui_gadget_listPicker_iconArrow));

		typedArray.recycle();
	}

	private void init()
	{
		_scrollView = (ScrollView) findViewById(R.id.listPicker_scroller);
		_listView = (LinearLayout)findViewById(R.id.listPicker_listView);
		_listView.setVisibility(View.GONE);

		populate();

		_selectedItem = (TableLayout)findViewById(R.id.listPicker_selectedItem);
		Helper.applyRightToLeft(_flowDirection, _selectedItem);
		_selectedItem.setOnClickListener(_onClickListener);

		_selectedText = (Button)findViewById(R.id.listPicker_selectedItem_textValue);
		_selectedText.setTextSize(20);
		_selectedText.setTextColor(Color.BLACK);
		_selectedText.setBackgroundColor(0x000FFF);
		_selectedText.setPadding(5, 5, 5, 5);
		_selectedText.setGravity((_flowDirection == FlowDirection.RightToLeft ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
		_selectedText.setOnClickListener(_onClickListener);

		// The first item becomes the initial selection; with no items the selection stays empty.
		if(_items.size() != 0)
		{
			_selectedText.setString(_items.get(0).getTitle());
			_selectedText.setTag(_items.get(0).getValue());
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(_flowDirection == FlowDirection.LeftToRight ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		_selectedText.setLayoutParams(params);
		_selectedText.setGravity((_flowDirection != FlowDirection.RightToLeft ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);

		if(_flowDirection == FlowDirection.RightToLeft) {
			Persianizer.persianize(getContext(), _selectedText);
		}
	}


	/**
	 * Rebuilds the list from scratch with a spacer only between buttons, so three items give five
	 * children.
	 */
	private void populate()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		_listView.removeAllViews();

		for(int i = 0; i < _items.size(); i++) 
		{
			Button li = getNew(getContext(), _items.get(i).getTitle(), _items.get(i).getValue());
			li.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_selectedText.setString(((Button) v).getText().toString());
					// The value travels in the tag, so the selection keeps both title and value
					// without an index lookup.
					_selectedText.setTag(v.getTag().toString());

					_listView.setVisibility(View.GONE);
					_scrollView.setVisibility(View.GONE);
					_selectedItem.setVisibility(View.VISIBLE);
					// The handler is optional and is only called for list taps, not for setItems()
					// or setSelectedValue().
					if(_itemChangedEventHandler != null)
						_itemChangedEventHandler.ItemChanged(ListPicker.this);
				}
			});
			_listView.addView(li);

			if(i != _items.size() - 1) 
			{
				ImageView iv = (ImageView)inflater.inflate(R.layout.ui_gadget_listpicker_spacer, null);
				_listView.addView(iv);
			}
		}
	}

	private Button getNew(Context context, String text, Object tag)
	{
		Button button = new Button(context);
		button.setLayoutParams((new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)));
		button.setGravity(_flowDirection == FlowDirection.RightToLeft ? Gravity.RIGHT : Gravity.LEFT);
		button.setPadding(10, 10, 10, 10);
		button.setTextSize(25);
		button.setBackgroundColor(0x000FFF);
		button.setString(text);
		button.setTag(tag);

		if(_flowDirection == FlowDirection.RightToLeft) {
			Persianizer.persianize(getContext(), button);
		}
		return button;
	}

	/**
	 * Shared by the selected-item row and its button, so tapping either expands the list.
	 */
	private View.OnClickListener _onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			_selectedItem.setVisibility(View.GONE);
			_listView.setVisibility(View.VISIBLE);
			_scrollView.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * The list reference is kept, not copied; when the new list is empty the previous selection
	 * remains shown.
	 */
	public void setItems(ArrayList<TitleValue> items)
	{
		_items = items;
		populate();

		if(_items.size() != 0) 
		{
			_selectedText.setString(_items.get(0).getTitle());
			_selectedText.setTag(_items.get(0).getValue());
		}
	}

	public String getSelectedTitle()
    {
        return _selectedText.getText().toString();
    }

	public String getSelectedValue()
    {
        // Needs a selection made by construction, setItems(), a list tap or setSelectedValue();
        // otherwise the tag may be unset.
        return _selectedText.getTag().toString();
    }

    public void setSelectedValue(String value)
    {
		// The scan does not stop at a match, so with duplicate values the last match wins; an
		// unknown value leaves the selection unchanged.
		for(int i=0; i < _items.size(); i++)
		{
			if(_items.get(i).getValue().equals(value))
			{
				_selectedText.setString(_items.get(i).getTitle());
				_selectedText.setTag(_items.get(i).getValue());
			}
		}
    }

	public void setArrowIcon(Drawable icon)
	{
		ImageView imageView = (ImageView) findViewById(R.id.listPicker_selectedItem_iconArrow);
		imageView.setImageDrawable(icon);
	}

	public void setArrowIcon(int iconResourceId)
	{
		ImageView imageView = (ImageView) findViewById(R.id.listPicker_selectedItem_iconArrow);
		imageView.setImageDrawable(getContext().getResources().getDrawable(iconResourceId));
	}

	public void setImageIcon(Drawable icon)
	{
		ImageView imageView = (ImageView) findViewById(R.id.listPicker_selectedItem_iconImage);
		imageView.setImageDrawable(icon);
	}

	public void setImageIcon(int iconResourceId)
	{
		ImageView imageView = (ImageView) findViewById(R.id.listPicker_selectedItem_iconImage);
		imageView.setImageDrawable(getContext().getResources().getDrawable(iconResourceId));
	}

	public void setItemChangedEventHandler(ItemChangedEventHandler value){
		_itemChangedEventHandler = value;
	}

    private ScrollView	_scrollView;
	private TableLayout _selectedItem;

	private LinearLayout _listView;
	private ArrayList<TitleValue> _items;
	private Button _selectedText;
	private FlowDirection _flowDirection;
	private ItemChangedEventHandler _itemChangedEventHandler;

	/**
	 * Receives the picker itself, so a handler can read the new selection through
	 * getSelectedValue().
	 */
	public interface ItemChangedEventHandler{
		public void ItemChanged(ListPicker sender);
	}
}
