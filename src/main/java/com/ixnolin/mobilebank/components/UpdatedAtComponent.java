/*
 * Shows how long ago data was refreshed, as a text line that moves out of the way of Snackbars.
 * getUpdatedAtText compares a timestamp with the device clock and yields a just-now, minutes-ago,
 * hours-ago or dated text. It chooses Persian or English wording from the language read once at
 * init. setUpdateText writes that text, or any given text, and requests a relayout. The nested
 * Behavior, when attached in a CoordinatorLayout, lifts the component by the height of any
 * Snackbar that overlaps it.
 */
package com.ixnolin.mobilebank.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.telvavex.Language;
import com.telvavex.android.widget.TextView;
import com.telvavex.ui.FlowDirection;
import com.telvavex.ui.gadget.choosers.DateChooser;
import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UpdatedAtComponent extends LinearLayout
{

    /**
     * Update Text View to show when it is updated
     */
    private TextView updateText;

    /**
     * Thresholds in milliseconds: one minute, one hour and 24 hours. UPDATE_PERIOD is also the
     * divisor for whole minutes.
     */
    public static long UPDATE_PERIOD = 60 * 1000;
    public static long HOUR = 60 * 60 * 1000;
    public static long TF_HOUR = 24 * 60 * 60 * 1000;

    private Language language;

    public UpdatedAtComponent(Context context)
    {
        super(context);
        init();
    }

    public UpdatedAtComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public UpdatedAtComponent(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public UpdatedAtComponent(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init()
    {
        View updatedAtComponent = inflate(getContext(), R.layout.updated_at, this);
        updateText = (TextView) updatedAtComponent.findViewById(R.id.txtUpdatedAt);
        // The language is fixed at construction; a later app language change does not affect this
        // instance.
        language = App.getCurrent().getLanguage();
    }
    
    public String getUpdateText(){
    	return updateText.getText();
    }
    
    /**
     * Set Update text.<br>
     * Note It sets the given text as is, without formatting any date.
     * @param updateText - The text to show in view.
     **/
    public void setUpdateText(String updateText)
    {
        this.updateText.setText(updateText);
        // A layout pass is requested as well, because the new text can change the view's size.
        invalidate();
        requestLayout();
    }

    /**
     * Set date to text view.<br>
     * Shows "just now", minutes ago, hours ago or the date itself, based on the difference between
     * the date and the current time of the device.
     * @param updatedAt - The time of the last update.
     **/
    public void setUpdateText(Date updatedAt)
    {
        setUpdateText(getUpdatedAtText(updatedAt));
    }

    public String getUpdatedAtText(Date updatedAt)
    {
        boolean isPersian = language.equals(Language.Persian);
        String str;

        long now = Calendar.getInstance().getTime().getTime();
        // just now
        if (now < updatedAt.getTime() + UpdatedAtComponent.UPDATE_PERIOD)
        {
            str = getContext().getResources().getString(R.string.updated_just_now);
        }
        // minutes
        else if (now < updatedAt.getTime() + UpdatedAtComponent.HOUR)
        {
            // Whole minutes, rounded down: 150000 ms ago gives 2.
            long minute = (now - updatedAt.getTime()) / UPDATE_PERIOD;
            if (isPersian)
            {
                str = String.format(getResources().getString(R.string.updated_minutes_ago), minute);
            }
            else
            {
                // English picks a singular string for exactly one minute, e.g. 90 seconds ago
                // gives minute 1. Persian always uses the formatted plural string.
                if (minute > 1)
                {
                    str = String.format(getResources().getString(R.string.updated_minutes_ago), minute);
                }
                else
                {
                    str = getContext().getResources().getString(R.string.updated_minute_ago);
                }
            }
        }
        // hours
        else if (now < updatedAt.getTime() + UpdatedAtComponent.TF_HOUR)
        {
            // Whole hours, rounded down: 90 minutes ago gives hour 1, which English shows with the
            // singular text.
            long hour = (now - updatedAt.getTime()) / HOUR;
            if (isPersian)
            {
                str = String.format(getResources().getString(R.string.updated_hours_ago), hour);
            }
            else
            {
                if (hour > 1)
                {
                    str = String.format(getResources().getString(R.string.updated_hours_ago), hour);
                }
                else
                {
                    str = getContext().getResources().getString(R.string.updated_hour_ago);
                }
            }
        }
        else
        {
            // From 24 hours on, the date itself is shown, with right-to-left flow for Persian and
            // left-to-right otherwise.
            if (isPersian)
            {
                DateChooser.CustomDateTime date = new DateChooser.CustomDateTime(FlowDirection.RightToLeft, updatedAt);

                str = getContext().getResources().getString(R.string.updated_at) + " " + date.asString(this, false, true);
            }
            else
            {
                DateChooser.CustomDateTime date = new DateChooser.CustomDateTime(FlowDirection.LeftToRight, updatedAt);
                str = getContext().getResources().getString(R.string.updated_at) + " " + date.asString(this, false, true);
            }
        }
        return str;
    }


    public static class Behavior extends CoordinatorLayout.Behavior<UpdatedAtComponent>
    {
        /**
         * The (Context, AttributeSet) constructor lets the behavior be named from a layout file.
         */
        public Behavior(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, UpdatedAtComponent child, View dependency)
        {
            // Makes the CoordinatorLayout call onDependentViewChanged whenever a Snackbar moves or
            // resizes.
            return dependency instanceof Snackbar.SnackbarLayout;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, UpdatedAtComponent child, View dependency)
        {
            float translationY = getTranslationYForSnackbar(parent, child);
            child.setTranslationY(translationY);
            // Returns false because only the translation changes, not the child's laid-out
            // position or size.
            return false;
        }

        private float getTranslationYForSnackbar(CoordinatorLayout parent, UpdatedAtComponent updatedAtComponent)
        {
            float minOffset = 0;
            final List<View> dependencies = parent.getDependencies(updatedAtComponent);
            for (int i = 0, z = dependencies.size(); i < z; i++)
            {
                final View view = dependencies.get(i);
                if (view instanceof Snackbar.SnackbarLayout && parent.doViewsOverlap(updatedAtComponent, view))
                {
                    // A fully shown Snackbar 144 px high at translation 0 gives -144, lifting the
                    // component by that height; while it slides in at translation 144, the offset
                    // is 0. The smallest value across overlapping Snackbars wins, and with none it
                    // stays 0.
                    minOffset = Math.min(minOffset, ViewCompat.getTranslationY(view) - view.getHeight());
                }
            }

            return minOffset;
        }
    }


}
