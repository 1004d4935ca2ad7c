/*
 * A clickable text segment that shows its state through the selected flag and a background colour.
 * Choosing one walks the parent's children and un-chooses every other SegmentComponent there,
 * which keeps at most one chosen segment per row. toggleOnClick is read once from the XML
 * attributes. Label and status are plain holders for the code that drives the row.
 */
package com.ixnolin.mobilebank.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import com.ixnolin.mobilebank.R;

/**
 * One segment of a row of choices (today, this week, this month, a chosen range): at most one
 * segment of a row is chosen. A tap on a toggling segment chooses it or, when it is chosen
 * already, un-chooses it; a segment with toggleOnClick="false" (the chosen range) is chosen only
 * through choose(), after its value is set. The status tells whether the segment carries a value
 * of its own (1) or only its default label (0).
 */
public class SegmentComponent extends AppCompatTextView {

    private boolean choosed;
    private int status;
    private final boolean toggleOnClick;

    public SegmentComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentComponent);
        // Defaults to true, so only segments that set the attribute to false skip toggling on tap.
        toggleOnClick = a.getBoolean(R.styleable.SegmentComponent_toggleOnClick, true);
        a.recycle();
        setGravity(Gravity.CENTER);
        setClickable(true);
        // Paints the starting look, which is unchosen because choosed starts false.
        showChoice();
    }

    @Override
    public boolean performClick() {
        // The state changes before super.performClick(), so a click listener already sees the new
        // isChoosed() value.
        if (toggleOnClick) {
            if (choosed)
                notChoose();
            else
                choose();
        }
        return super.performClick();
    }

    /**
     * Chooses this segment and un-chooses the other segments of its row.
     */
    public void choose() {
        // Without a ViewGroup parent there are no siblings to clear, and this segment is simply
        // chosen.
        if (getParent() instanceof ViewGroup) {
            ViewGroup row = (ViewGroup) getParent();
            // Only SegmentComponent siblings are un-chosen; other views in the row are skipped.
            for (int i = 0; i < row.getChildCount(); i++)
                if (row.getChildAt(i) instanceof SegmentComponent && row.getChildAt(i) != this)
                    ((SegmentComponent) row.getChildAt(i)).notChoose();
        }
        choosed = true;
        showChoice();
    }

    public void notChoose() {
        choosed = false;
        showChoice();
    }

    public boolean isChoosed() {
        return choosed;
    }

    public CharSequence getLabel() {
        return getText();
    }

    public void setLabel(String label) {
        setText(label);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private void showChoice() {
        // The selected flag and the background colour are always set together from choosed.
        setSelected(choosed);
        setBackgroundColor(getResources().getColor(choosed ? R.color.colorAccent : R.color.segment_background));
    }
}
