/*
 * A single-row selector. Items come from the items attribute or from setItems, and populate()
 * inflates one item per TitleValue into the pane's first TableRow. Each clickable pane is tagged
 * with its item. Exactly one view carries the focused background at a time: a click moves the
 * highlight, records that view as selected and notifies the registered handler. getSelectedItem
 * reads the item back from the selected view's tag.
 */
package com.telvavex.ui.gadget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.telvavex.R;
import com.telvavex.android.widget.TextView;
import com.telvavex.ui.FlowDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import net.gartavex.TitleValue;

public final class ChoiceGroup extends LinearLayout {

    //region Fields (5)

    private ItemChangedEventHandler _itemChangedEventHandler;
    private ArrayList<TitleValue> _items;
    private View _selectedView;
    private FlowDirection _flowDirection;
    /**
     * A click first restores the old selection's normal background, so _selectedView must already
     * be set by populate.
     */
    private View.OnClickListener _onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _selectedView.setBackgroundResource(R.drawable.gadget_choicegroup_item_bg);
            v.setBackgroundResource(R.drawable.gadget_choicegroup_item_focused_bg);
            _selectedView = v;
            if (_itemChangedEventHandler != null)
                _itemChangedEventHandler.ItemChanged(ChoiceGroup.this);
        }
    };

    //endregion Fields

    //region Constructors (1)
//region Public Constructors (1)
    public ChoiceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.ui_gadget_choicegroup, this);
        _items = new ArrayList<>();
        // Direction depends only on whether the current locale equals "fa".
        _flowDirection = getResources().getConfiguration().locale.equals(new Locale("fa")) ?
                FlowDirection.RightToLeft : FlowDirection.LeftToRight;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ui_gadget_choiceGroup);

        CharSequence[] items = typedArray.getTextArray(R.styleable.ui_gadget_choiceGroup_items);

        // Without the attribute the list stays empty, and onFinishInflate then skips populate.
        if (items != null)
            _items = TitleValue.transform(items);
        typedArray.recycle();
    }

    //endregion Public Constructors

    //endregion Constructors

    //region Methods (5)

    //region Public Methods (4)

    @Override
    public void onFinishInflate() {
        if (_items.size() != 0)
            populate();
    }

    public void setItems(ArrayList<TitleValue> items) {
        _items = items;
        // An empty list clears the row and leaves no item highlighted.
        populate();
        // The view is redrawn and re-measured because the row's children have just been replaced.
        invalidate();
        requestLayout();
    }

    /**
     * The tag is the TitleValue that populate stored on the selected view.
     */
    public TitleValue getSelectedItem() {
        return (TitleValue) _selectedView.getTag();
    }

    public void setItemChangedEventHandler(ItemChangedEventHandler value) {
        _itemChangedEventHandler = value;
    }

    //endregion Public Methods

    //region Private Methods (1)

    private void populate() {
        int selectedViewIndex = 0;
        TableLayout tableLayout = (TableLayout) findViewById(R.id.chooser_pane);
        TableRow row = (TableRow) tableLayout.getChildAt(0);
        row.removeAllViews();

        // On API level 16 and below with RightToLeft, the list itself is reversed in place, and
        // each later populate reverses it again.
        if (_flowDirection == FlowDirection.RightToLeft && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
            Collections.reverse(_items);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (TitleValue titleValue : _items) {
            // Inflating with row as the parent attaches the item and returns the row, so the tag
            // lookups search the whole row. They find the new item's views because earlier panes
            // and text views already had their string tags replaced by a TitleValue.
            View item = inflater.inflate(R.layout.ui_gadget_choicegroup_item, row);

            RelativeLayout pane = (RelativeLayout) item.findViewWithTag("TextPane");
            pane.setBackgroundResource(R.drawable.gadget_choicegroup_item_bg);
            pane.setOnClickListener(_onClickListener);
            pane.setTag(titleValue);
            com.telvavex.android.widget.TextView textView = (com.telvavex.android.widget.TextView)
                    item.findViewWithTag("TextView");
            textView.setString(titleValue.getTitle());
            textView.setTag(titleValue);
        }

        if (_flowDirection == FlowDirection.RightToLeft && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
            selectedViewIndex = _items.size() - 1;
        _selectedView = row.getChildAt(selectedViewIndex);
        // With no items, getChildAt returns null and nothing is highlighted.
        if (_selectedView != null)
            _selectedView.setBackgroundResource(R.drawable.gadget_choicegroup_item_focused_bg);
    }

    //endregion Private Methods

    //endregion Methods

    public interface ItemChangedEventHandler {
        //region Public Methods (1)

        void ItemChanged(ChoiceGroup choiceGroup);

        //endregion Public Methods
    }
}
