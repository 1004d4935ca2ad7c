package com.telvavex.ui.gadget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;

import com.telvavex.R;

import java.util.ArrayList;

import net.gartavex.TitleValue;

/**
 * <dl>
 * <dt>Name: Spinner</dt>
 * <dd>
 * Spinner filled with {@link TitleValue} items, from the XML items attribute or set in code
 * </dd>
 * </dl>
 *
 */
public class Spinner extends AppCompatSpinner

{
    private ArrayList<TitleValue> _items;
    /**
     * this constructor will be called when we create instances programatically
     *
     * @param context
     */
    public Spinner(Context context) {
        super(context);
    }

    /**
     * this constructor will be called by android system when it needs to
     * inflate the view (in our case, when the custom view is placed on the activity layout)
     *
     * @param context
     * @param attrs
     */
    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starting with an empty list keeps the size check in onFinishInflate valid when the XML
        // has no items attribute.
        _items = new ArrayList<>();
        // The items attribute is read from the choiceGroup styleable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ui_gadget_choiceGroup);
        CharSequence items[] = typedArray.getTextArray(R.styleable.ui_gadget_choiceGroup_items);
        if (items != null) {
            _items = TitleValue.transform(items);
        }
        typedArray.recycle();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // With no XML items, no adapter is set here, so one set earlier is left in place.
        if (_items.size() != 0) {
            populate();
        }

    }

    public void setItems(ArrayList<TitleValue> _items)
    {
        this._items = _items;
        // Every call replaces the adapter, even when the list is empty.
        populate();
        invalidate();
        requestLayout();
    }

    private void populate() {

        //creating the adapter
        ArrayAdapter<TitleValue> myAdapter = new ArrayAdapter<>(getContext(),
                R.layout.spinner_item, _items);
        setAdapter(myAdapter);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        super.setOnTouchListener(l);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
