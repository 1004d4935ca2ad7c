/*
 * Opens ChangeCredential for the Pin credential, picks the help menu item and compares the help
 * dialog's text with the raw page resource, both passed through Html.fromHtml. No server or
 * sign-in is set up, since only the menu and a bundled resource are involved.
 */
package com.ixnolin.mobilebank.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Html;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.ChangeCredential;
import com.telvavex.android.widget.TextView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The help item of a screen's menu shows that screen's help page: the second password's
 * change shows the second password's page.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    @Test
    public void helpItemShowsTheScreensPage() {
        ChangeCredential screen = Robolectric.buildActivity(ChangeCredential.class,
                new Intent().putExtra("Credential", ChangeCredential.Pin)).setup().get();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_help));
        // The dialog is shown through the main looper; idling it makes it the latest dialog before
        // it is read.
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
        TextView page = (TextView) ((MaterialDialog) dialog).getCustomView().findViewById(R.id.wbvHelpViewer);
        // Both sides become plain text the same way, so the page must match in content; markup
        // alone is not compared.
        assertEquals(Html.fromHtml(read(R.raw.pag_setting_c)).toString(), page.getText());
    }

    private static String read(int id) {
        InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id);
        // The "\A" delimiter matches only at the start of input, so next() returns the whole
        // resource as one token; an empty resource would make next() throw NoSuchElementException,
        // and try-with-resources closes the scanner and its stream.
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.next();
        }
    }
}
