// Stand-in for org.honorato.multistatetogglebutton (not served by any registry here): the base
// that holds the chosen value and its listener.
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class ToggleButton extends LinearLayout {

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private OnValueChangedListener mListener;
    private int mValue = -1;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mListener = listener;
    }

    /** Chooses a position and tells the listener when it changed. */
    public void setValue(int value) {
        if (value == mValue) {
            return;
        }
        mValue = value;
        onValueShown(value);
        if (mListener != null) {
            mListener.onValueChanged(value);
        }
    }

    /** Chooses a position without telling the listener. */
    protected void setValueSilently(int value) {
        mValue = value;
        onValueShown(value);
    }

    /** Draws the given position as the chosen one. */
    protected abstract void onValueShown(int value);
}
