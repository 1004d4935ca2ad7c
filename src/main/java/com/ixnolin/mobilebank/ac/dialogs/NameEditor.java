/*
 * Shows a single text field inside a Material dialog and hands the accepted text back to the
 * caller. The static show method builds the dialog with OK and cancel buttons, then creates this
 * view and seeds it with the given name. It links the dialog back into the view and returns the
 * view. Automatic dismissal is off, so OK runs go. Go closes the dialog and fires the click
 * handler only when validate passes. The caller attaches that handler to the returned view and
 * reads getName inside it.
 */
package com.ixnolin.mobilebank.ac.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvavex.android.widget.SimpleEditText;
import com.telvavex.ui.BaseActivity;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ui.DialogBase;

public final class NameEditor extends DialogBase {
    private View.OnClickListener _onClickHandler;
    private Dialog _dialog;

    public NameEditor(Context context) {
        super(context);
        inflate(context, R.layout.dlg_name_editor, this);
        // The cast requires the context to be a BaseActivity; any other context throws
        // ClassCastException here.
        setBaseActivity((BaseActivity) context);
    }

    private void go() {
        if (validate()) {
            // _dialog has to be set through setDialog before this runs; show does that before the
            // dialog is displayed.
            _dialog.dismiss();
            if (_onClickHandler != null) {
                // The handler receives this view itself, so it can read the entered text through
                // getName.
                _onClickHandler.onClick(this);
            }
        }
    }

    public void setDialog(Dialog dialog) {
        this._dialog = dialog;
    }

    public void setOnClickHandler(View.OnClickListener onClickHandler) {
        this._onClickHandler = onClickHandler;
    }

    public void setName(String value) {
        SimpleEditText textBox = (SimpleEditText) findViewById(R.id.txtName);
        textBox.setString(value);

    }

    public String getName() {
        SimpleEditText textBox = (SimpleEditText) findViewById(R.id.txtName);
        return textBox.getValue();
    }

    public static NameEditor show(BaseActivity baseActivity, String name) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(baseActivity).positiveText(R.string.dlg_entityName_bn_ok)
                .negativeText(R.string.cardSecurityChecker_negativeButton_text)
                .title(R.string.dlg_entityName_header)
                .titleGravity(GravityEnum.START)
                .buttonsGravity(GravityEnum.START)
                .typeface(Typeface.createFromAsset(baseActivity.getBaseContext().getAssets(), baseActivity.getBaseContext().getString(R.string.fontName))
                        , Typeface.createFromAsset(baseActivity.getBaseContext().getAssets(), baseActivity.getBaseContext().getString(R.string.fontName)));

        final NameEditor nameEditor = new NameEditor(baseActivity);

        nameEditor.setName(name);

        // Passing true wraps the editor in a scroll container, which matters if the layout grows
        // taller than the dialog.
        builder.customView(nameEditor, true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // With autoDismiss off, an entry that fails validate leaves the dialog
                        // open so it can be corrected.
                        nameEditor.go();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Closed by hand because automatic dismissal is disabled for both buttons.
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false);

        MaterialDialog dialog = builder.build();
        nameEditor.setDialog(dialog);

        dialog.show();
        return nameEditor;
    }
}
