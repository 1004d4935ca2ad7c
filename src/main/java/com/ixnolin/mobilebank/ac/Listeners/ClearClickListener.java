/*
 * Click handler that empties the EditTextWithSelectableIcon given at construction by calling its
 * clear method. If that field is null, a click does nothing.
 */
package com.ixnolin.mobilebank.ac.Listeners;

import android.view.View;

import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;

public class ClearClickListener implements View.OnClickListener {
    private EditTextWithSelectableIcon editTextWithSelectableIcon;

    public ClearClickListener(EditTextWithSelectableIcon editTextWithSelectableIcon) {
        this.editTextWithSelectableIcon = editTextWithSelectableIcon;
    }

    @Override
    public void onClick(View v) {
        if (editTextWithSelectableIcon != null)
            editTextWithSelectableIcon.clear();
    }
}
