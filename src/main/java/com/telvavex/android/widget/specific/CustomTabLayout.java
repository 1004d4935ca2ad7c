/*
 * After each tab is added, finds that tab's view and sets Persianizer's typeface on every TextView
 * directly inside it. Tab views that are not ViewGroups are left as they are.
 */
package com.telvavex.android.widget.specific;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvavex.ui.persia.Persianizer;

/**
 * TabLayout whose tab titles use the application font: the tab views are built in code, where
 * Calligraphy does not reach them.
 */
public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every other addTab, and setupWithViewPager, ends here.
     */
    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        // Child 0 is taken as the strip that holds one view per tab, in tab order.
        ViewGroup tabStrip = (ViewGroup) getChildAt(0);
        // After super.addTab the tab's position is the index it was inserted at, so a tab inserted
        // in the middle is matched to its own view.
        View tabView = tabStrip.getChildAt(tab.getPosition());
        if (tabView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) tabView;
            // Only direct children are checked; a TextView nested deeper in a custom tab view
            // keeps its font.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof TextView) {
                    ((TextView) group.getChildAt(i)).setTypeface(Persianizer.getTypeFace(getContext()));
                }
            }
        }
    }
}
