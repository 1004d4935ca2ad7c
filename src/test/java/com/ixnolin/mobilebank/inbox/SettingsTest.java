package com.ixnolin.mobilebank.inbox;

import static com.ixnolin.mobilebank.inbox.InboxBank.await;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.ChangeCredential;
import com.telvavex.android.widget.FloatingLabelEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Changing the second password from the settings (S3): the bank takes the new one, and the old
 * one is refused afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsTest {

    /** ChangeCredential's code for the second password. */
    private static final int PIN = 3;

    private InboxBank bank;

    @Before
    public void setUp() throws Exception {
        bank = new InboxBank();
    }

    @After
    public void tearDown() {
        bank.close();
    }

    @Test
    public void theSecondPasswordIsChangedAndTheOldOneNoLongerWorks() {
        ChangeCredential change = fill("2468", "1122");
        final Dialog done = awaitDialog(null);
        assertEquals(change.getString(R.string.message_on_settings_change_success),
                ((MaterialDialog) done).getContentView().getText().toString());
        ((MaterialDialog) done).getActionButton(DialogAction.POSITIVE).performClick();
        await(change::isFinishing);

        fill("2468", "3344");
        MaterialDialog refused = (MaterialDialog) awaitDialog(done);
        org.junit.Assert.assertTrue(refused.getContentView().getText().toString().startsWith(
                change.getString(R.string.message_on_settings_change_failure)));
    }

    private static ChangeCredential fill(String oldPin, String newPin) {
        ChangeCredential change = Robolectric.buildActivity(ChangeCredential.class,
                new Intent().putExtra("Credential", PIN)).setup().visible().get();
        ((FloatingLabelEditText) change.findViewById(R.id.txtOldSetting)).setText(oldPin);
        ((FloatingLabelEditText) change.findViewById(R.id.txtNewSetting)).setText(newPin);
        ((FloatingLabelEditText) change.findViewById(R.id.txtNeoSetting)).setText(newPin);
        change.findViewById(R.id.btnChange).performClick();
        return change;
    }

    /** The next message box shown after the given one. */
    private static Dialog awaitDialog(final Dialog previous) {
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog() != previous);
        return ShadowDialog.getLatestDialog();
    }
}
