/*
 * CoordinatorLayout builds this behaviour through the (Context, AttributeSet) constructor and asks
 * it whether to follow each nested scroll. Only vertical scrolls are followed, and the sign of the
 * consumed vertical distance decides between hiding and showing the button. The enabled flag only
 * gates scrolls that start afterwards, so turning it off does not bring back a button that is
 * already hidden.
 */
package com.ixnolin.mobilebank.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * FAB behaviour declared in a layout (app:layout_behavior): hides the button while the list
 * scrolls down and shows it again on scrolling up, only while enabled.
 */
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    /**
     * Checked only when a nested scroll starts.
     */
    private boolean enabled = true;

    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Returning false opts out of the whole scroll, so onNestedScroll is not called for it.
        return enabled && axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // A positive dyConsumed hides the button and a negative one shows it. The visibility
        // checks keep hide and show from being called again on every scroll step.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    // hide() leaves GONE, which CoordinatorLayout skips in later nested scrolls.
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }
}
