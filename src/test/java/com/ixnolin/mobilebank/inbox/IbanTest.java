/*
 * Tests getting, listing, sharing and removing IBANs with GetIban and IbanAdd. GetIban is built
 * through an ActivityController so the test can pause and resume it after each IbanAdd returns.
 * The add helper taps the fab and builds IbanAdd from the recorded intent. It then types the
 * number into the inner edit field and waits for the form to finish after the bank has answered. A
 * saved row is worked through a sheet opened by an item click, whose entries tapSheetItem picks by
 * their shown text. The second test covers a refused card, where the bank's message appears in a
 * snackbar and the form stays open.
 */
package com.ixnolin.mobilebank.inbox;

import static com.ixnolin.mobilebank.BankTestBase.tapSheetItem;
import static com.ixnolin.mobilebank.inbox.InboxBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.GetIban;
import com.ixnolin.mobilebank.ac.viewers.IbanAdd;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.ui.gadget.ListViewOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Getting the IBAN of a deposit and of a card: the number is asked on IbanAdd, the bank
 * answers with the IBAN, and the saved list shows it, shares it and removes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class IbanTest {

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
    public void theIbansOfADepositAndOfACardAreFetchedAndListed() {
        ActivityController<GetIban> controller = Robolectric.buildActivity(GetIban.class).setup().visible();
        GetIban list = controller.get();
        // This asks for a deposit's IBAN, while the next call asks for a card's.
        add(controller, "110-850-2233445-1");
        // A card's IBAN is the one of the deposit it draws on.
        add(controller, "6396071234561234");
        final ListView ibans = ((ListViewOverlay) list.findViewById(R.id.loListViewOverlay)).getListView();
        // The two numbers added above must give two saved rows.
        await(() -> ibans.getAdapter() != null && ibans.getAdapter().getCount() == 2);
        StringBuilder shown = new StringBuilder();
        // Each row is built fresh with getView, and the two IBANs are joined and checked with
        // contains, so the test does not rely on their order.
        for (int i = 0; i < 2; i++)
            shown.append(((TextView) ibans.getAdapter().getView(i, null, ibans).findViewById(R.id.txtIban)).getText()).append(' ');
        assertTrue(shown.toString(), shown.toString().contains("IR730170000000110850223344501"));
        assertTrue(shown.toString(), shown.toString().contains("IR460170000000110810445566701"));

        // A saved IBAN is shared, then removed (Remove, Yes).
        String first = ((TextView) ibans.getChildAt(0).findViewById(R.id.txtIban)).getText().toString();
        ibans.performItemClick(ibans.getChildAt(0), 0, ibans.getAdapter().getItemId(0));
        tapSheetItem(list, list.getString(R.string.action_share));
        // Sharing starts a chooser, and the send intent itself sits in its EXTRA_INTENT.
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains(first));
        // The sheet closed when share was chosen, so the row is clicked again to open it for
        // removal.
        ibans.performItemClick(ibans.getChildAt(0), 0, ibans.getAdapter().getItemId(0));
        tapSheetItem(list, list.getString(R.string.menu_remove));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> ibans.getAdapter().getCount() == 1);
        // The row left over must not be the one that was removed.
        assertFalse(first.equals(((TextView) ibans.getAdapter().getView(0, null, ibans).findViewById(R.id.txtIban)).getText().toString()));
    }

    @Test
    public void anIbanAskedForACardTheBankDoesNotKnowShowsTheBanksError() {
        ActivityController<GetIban> controller = Robolectric.buildActivity(GetIban.class).setup().visible();
        controller.get().findViewById(R.id.add_fab).performClick();
        IbanAdd add = Robolectric.buildActivity(IbanAdd.class, shadowOf(controller.get()).getNextStartedActivity()).setup().visible().get();
        ((FloatingLabelEditText) add.findViewById(R.id.txtNumber).findViewById(R.id.ui_widget_contact_main_content))
                .setText("6396070000000000");
        add.findViewById(R.id.btnAdd).performClick();

        // GCI: the bank knows no such card; its error is shown and the form stays open.
        await(() -> !InboxBank.snackbars(add.getWindow().getDecorView()).isEmpty());
        // The first snackbar under the form's decor view carries the bank's error text.
        assertEquals("The account is not valid.", InboxBank.snackbars(add.getWindow().getDecorView()).get(0).getText().toString());
        assertFalse(add.isFinishing());
    }

    /** Taps +, asks for the number's IBAN on IbanAdd and comes back to the list. */
    private static void add(ActivityController<GetIban> controller, String number) {
        GetIban list = controller.get();
        list.findViewById(R.id.add_fab).performClick();
        Intent toAdd = shadowOf(list).getNextStartedActivity();
        assertEquals(IbanAdd.class.getName(), toAdd.getComponent().getClassName());

        IbanAdd add = Robolectric.buildActivity(IbanAdd.class, toAdd).setup().visible().get();
        ((FloatingLabelEditText) add.findViewById(R.id.txtNumber).findViewById(R.id.ui_widget_contact_main_content))
                .setText(number);
        add.findViewById(R.id.btnAdd).performClick();
        // IbanAdd finishes only after the bank has answered, so this wait suits numbers the bank
        // accepts.
        await(add::isFinishing);
        // Pausing and resuming runs the list's lifecycle callbacks before the next step reads or
        // adds to it.
        controller.pause().resume();
    }
}
