/*
 * Reads an HTML raw resource as text and shows it, rendered by Html.fromHtml, in a TextView that
 * serves as a MaterialDialog custom view. The static show method builds the dialog with the app
 * font, shows it and only then fills the view through preview. If the requested resource gives no
 * text, the general help resource is shown instead.
 */
package com.ixnolin.mobilebank.ac.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telvavex.android.widget.TextView;
import com.telvavex.ui.BaseActivity;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ui.DialogBase;

import java.io.InputStream;

/**
 * A dialog that shows content as html
 */
public final class HelpViewer extends DialogBase {

    /**
     * @param context context in which you want to use this dialog
     */
    public HelpViewer(Context context) {
        // The context is cast straight to BaseActivity, so any other Context type makes
        // construction throw.
        super(context);
        inflate(getContext(), R.layout.dlg_help_viewer, this);
        setBaseActivity((BaseActivity) getContext());
    }


    public void preview(int contentId) {
        String content = getContent(contentId);
        // An empty result covers both an empty resource and any failure to read it, because
        // getContent turns every throwable into an empty string.
        if (content.length() == 0)
            content = getContent(R.raw.help);
        TextView wbvHelpViewer = (TextView) findViewById(R.id.wbvHelpViewer);
        wbvHelpViewer.setText(Html.fromHtml(content));
    }

    private String getContent(int contentId) {
        String result = "";
        try {
            InputStream inStream = getResources().openRawResource(contentId);
            // The buffer is sized from available() and filled by a single read. The bytes are
            // decoded with the platform default charset.
            byte[] buffer = new byte[inStream.available()];
            inStream.read(buffer);
            inStream.close();
            result = new String(buffer);
        } catch (Throwable exp) {
        }
        return result;
    }

    public static HelpViewer show(BaseActivity context, int contentId) {

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context).
                typeface(Typeface.createFromAsset(context.getBaseContext().getAssets(), context.getBaseContext().getString(R.string.fontName)),
                        Typeface.createFromAsset(context.getBaseContext().getAssets(), context.getBaseContext().getString(R.string.fontName)));

        HelpViewer helpViewer = new HelpViewer(context);
        dialog.customView(helpViewer, true).show();
        helpViewer.preview(contentId);
        return helpViewer;
    }

}
