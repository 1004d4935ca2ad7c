/*
 * Edits a note text in a Material dialog and reports the accepted note to a caller. Show creates
 * the dialog, builds this view and fills it with the passed text, even though that parameter is
 * called name. It then stores the dialog in the view, displays the dialog and returns the view.
 * With autoDismiss off, OK calls go. Go dismisses the dialog and notifies the handler only after
 * validate succeeds. Cancel closes the dialog explicitly. Callers set the handler on the returned
 * view and call getNote from it.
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

public final class NoteEditor extends DialogBase {
    private View.OnClickListener _onClickHandler;
    private Dialog _dialog;

    public NoteEditor(Context context) {
        super(context);
        inflate(context, R.layout.dlg_note_editor, this);
        // Throws ClassCastException unless the context is a BaseActivity.
        setBaseActivity((BaseActivity) context);
    }

    private void go() {
        if (validate()) {
            // Depends on setDialog having been called first, otherwise _dialog is null; show
            // guarantees this order.
            _dialog.dismiss();
            if (_onClickHandler != null) {
                // The handler gets this view as its argument, which is how it reaches getNote.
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

    public void setNote(String value) {
        SimpleEditText textBox = (SimpleEditText) findViewById(R.id.txtClientNote);
        textBox.setText(value);

    }

    public String getNote() {
        SimpleEditText textBox = (SimpleEditText) findViewById(R.id.txtClientNote);
        return textBox.getValue();
    }

    public static NoteEditor show(BaseActivity baseActivity, String name) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(baseActivity)
                .positiveText(R.string.dlg_entityName_bn_ok)
                .negativeText(R.string.cardSecurityChecker_negativeButton_text)
                .title(R.string.dlg_entitynote_header)
                .titleGravity(GravityEnum.START)
                .buttonsGravity(GravityEnum.START)
                .typeface(Typeface.createFromAsset(baseActivity.getBaseContext().getAssets(), baseActivity.getBaseContext().getString(R.string.fontName))
                        , Typeface.createFromAsset(baseActivity.getBaseContext().getAssets(), baseActivity.getBaseContext().getString(R.string.fontName)));

        final NoteEditor noteEditor = new NoteEditor(baseActivity);

        // The second argument of show becomes the initial note text.
        noteEditor.setNote(name);

        builder.customView(noteEditor, true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // A failing validate keeps the dialog up, because automatic dismissal is
                        // switched off below.
                        noteEditor.go();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Needed explicitly, since autoDismiss(false) also stops cancel from
                        // closing the dialog.
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false);

        MaterialDialog dialog = builder.build();
        noteEditor.setDialog(dialog);

        dialog.show();
        return noteEditor;
    }
}
