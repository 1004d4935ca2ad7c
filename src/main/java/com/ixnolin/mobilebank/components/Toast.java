/*
 * Shows short messages in the app's own toast layout. popup builds the toast, sets its text and
 * duration, and sets a vertical margin of 0.6 of the screen height. It then shows the toast at
 * once and returns it. Text is persianized when the resources' locale equals the plain fa locale.
 */
package com.ixnolin.mobilebank.components;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telvavex.ui.persia.Persianizer;
import com.ixnolin.mobilebank.R;

import java.util.Locale;

public final class Toast extends android.widget.Toast {

    public Toast(Context context) {
        super(context);
        View v = View.inflate(context, R.layout.android_widget_toast, null);
        setView(v);
    }

    /**
     * A String argument selects this overload, which writes into the text view of the custom
     * layout set in the constructor.
     */
    public void setText(String text) {
        TextView messageText = (TextView) this.getView().findViewById(R.id.telvavex_android_widget_toast_textView);
        messageText.setText(text);

        if (this.getView().getResources().getConfiguration().locale.equals(new Locale("fa"))) {
            Persianizer.persianize(this.getView().getContext(), messageText);
        }
    }

    public static Toast popup(Context context, String value) {
        return popup(context, value, LENGTH_SHORT);
    }
    
    public static Toast popup(Context context, String value, int duration) {
        com.ixnolin.mobilebank.components.Toast toast = null;
        toast = new com.ixnolin.mobilebank.components.Toast(context);
        toast.setText(value);
        toast.setDuration(duration);

        // Keeps the horizontal margin and sets the vertical margin to 0.6, a fraction of the
        // screen height.
        toast.setMargin(toast.getHorizontalMargin(), 0.6f);
        toast.show();

        return toast;
    }
}
