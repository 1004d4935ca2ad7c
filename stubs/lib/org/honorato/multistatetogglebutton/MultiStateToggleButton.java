// Stand-in for org.honorato.multistatetogglebutton (not served by any registry here): a row of
// buttons of which exactly one is chosen, built in code (no resources).
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ArrayRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MultiStateToggleButton extends ToggleButton {

    private static final int FALLBACK_COLOR = 0xFF3F51B5;

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows one button for each text of the string array and chooses {@code selected}; the
     * listener is not told about this first choice.
     */
    public void setElements(@ArrayRes int arrayRes, int selected) {
        CharSequence[] texts = getResources().getTextArray(arrayRes);
        removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            final int position = i;
            TextView button = new TextView(getContext());
            button.setText(texts[i]);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int padding = dp(8);
            button.setPadding(padding, padding, padding, padding);
            button.setClickable(true);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setValue(position);
                }
            });
            addView(button, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        setValueSilently(selected);
    }

    @Override
    protected void onValueShown(int value) {
        int color = accentColor();
        for (int i = 0; i < getChildCount(); i++) {
            TextView button = (TextView) getChildAt(i);
            boolean chosen = i == value;
            GradientDrawable background = new GradientDrawable();
            background.setStroke(dp(1), color);
            background.setColor(chosen ? color : Color.WHITE);
            button.setBackground(background);
            button.setTextColor(chosen ? Color.WHITE : color);
            button.setSelected(chosen);
        }
    }

    private int accentColor() {
        TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = a.getColor(0, FALLBACK_COLOR);
        a.recycle();
        return color;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
