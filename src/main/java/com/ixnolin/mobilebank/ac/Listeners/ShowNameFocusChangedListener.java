/*
 * Focus listener that acts only when its field loses focus. It first passes the field to
 * ContactEditTextUtil.showName. Then, if the context implements HasTransferCurrency, it asks the
 * context to update its transfer currency. Gaining focus does nothing.
 */
package com.ixnolin.mobilebank.ac.Listeners;

import android.content.Context;
import android.view.View;

import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.ixnolin.mobilebank.ui.HasTransferCurrency;
import com.ixnolin.mobilebank.utils.ContactEditTextUtil;

public class ShowNameFocusChangedListener implements View.OnFocusChangeListener {
    Context mContext;
    EditTextWithSelectableIcon mParent;

    public ShowNameFocusChangedListener(Context context, EditTextWithSelectableIcon parent) {
        mContext = context;
        mParent = parent;
    }

    public EditTextWithSelectableIcon getParent() {
        return mParent;
    }


    @Override
    public void onFocusChange(View view, boolean focused) {
        // Both calls wait until the user leaves the field, so they see the finished input rather
        // than each keystroke.
        if (!focused) {
            ContactEditTextUtil.showName(mContext, getParent());
            if (mContext instanceof HasTransferCurrency)
                ((HasTransferCurrency) mContext).setTransferCurrency();
        }
    }
}
