/*
 * Each test builds a fresh TransferBank with contacts loaded, then opens the TransferDposNFT form
 * for the SALARY deposit. It moves between activities by hand: each started intent is taken from
 * the form's shadow and built into the next activity, and results are handed back with
 * receiveResult. The first test goes from the form to the ContactsListNew picker and back into the
 * target field. The second goes from the form through TransferConfirm and TransactionReceipt, then
 * the receipt's dialog and AddToContacts, and ends by searching the contact repository.
 */
package com.ixnolin.mobilebank.transfers;

import static com.ixnolin.mobilebank.BankTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.BankTestBase;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.AddToContacts;
import com.ixnolin.mobilebank.ac.viewers.ContactsListNew;
import com.ixnolin.mobilebank.ac.viewers.TransactionReceipt;
import com.ixnolin.mobilebank.ac.viewers.TransferConfirm;
import com.ixnolin.mobilebank.ac.viewers.TransferDposNFT;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.AmountEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;

import net.gartavex.objectmodel.Contact;
import net.gartavex.objectmodel.ContactInfo;
import net.gartavex.objectmodel.ContactRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The contact book in the transfer forms, against the bank stand-in: a target picked from the
 * contacts, and a new transfer target saved as a contact from its receipt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TransferContactsTest {

    private TransferBank bank;

    @Before
    public void setUp() throws Exception {
        // A new fixture per test, so the repositories and database of one test never reach the
        // next.
        bank = new TransferBank();
        bank.loadContacts();
    }

    @After
    public void tearDown() throws Exception {
        bank.close();
    }

    @Test
    public void theTargetIsPickedFromTheContacts() {
        ActivityController<TransferDposNFT> form = open();
        TransferDposNFT screen = form.get();
        EditTextWithSelectableIcon target = (EditTextWithSelectableIcon) screen.findViewById(R.id.contactComponentTarget);
        // The icon inside the target field starts the picker for a result, which the form's shadow
        // records rather than runs.
        target.findViewById(R.id.ui_widget_contact_state_icon_pos).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(toPicker);
        assertEquals(ContactsListNew.class.getName(), toPicker.intent.getComponent().getClassName());

        // Reza has a single deposit, so tapping him picks it.
        ContactsListNew picker = Robolectric.buildActivity(ContactsListNew.class, toPicker.intent).setup().visible().get();
        // The picker fills its list after it is shown, so row returns null until the adapter is
        // set and the row is laid out.
        await(() -> row(picker, "Reza") != null);
        row(picker, "Reza").performClick();
        await(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Hands the picker's result to the form as onActivityResult would; without this call the
        // target field stays empty.
        shadowOf(screen).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("110-820-5566778-1", target.getValue());
    }

    @Test
    public void aNewTargetIsSavedAsAContactFromTheReceipt() {
        ActivityController<TransferDposNFT> form = open();
        TransferDposNFT screen = form.get();
        ((EditTextWithSelectableIcon) screen.findViewById(R.id.contactComponentTarget)).setMainContentText(TransferBank.REZA);
        ((AmountEditText) screen.findViewById(R.id.txtAmount)).setText("400000");
        // The transfer button only records the start of TransferConfirm, so the test polls for
        // that intent and builds the screen itself.
        screen.findViewById(R.id.btnTransfer).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // getNextStartedActivity takes this intent off the queue, so the later peek on the form
        // sees only the receipt.
        TransferConfirm confirm = Robolectric.buildActivity(TransferConfirm.class, shadowOf(screen).getNextStartedActivity()).setup().visible().get();
        ((FloatingLabelEditText) confirm.findViewById(R.id.txtSecurityKeyA)).setText("2468");
        confirm.findViewById(R.id.btnOK).performClick();
        // The receipt is awaited only after the form is paused and resumed, as happens when the
        // confirm screen returns to it.
        form.pause().resume();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        TransactionReceipt receipt = Robolectric.buildActivity(TransactionReceipt.class, shadowOf(screen).getNextStartedActivity()).setup().visible().get();

        // Closing the receipt offers to keep the new deposit; yes opens AddToContacts.
        receipt.findViewById(R.id.btnReceiptClose).performClick();
        // Checking both the type and isShowing keeps an older or dismissed dialog from passing the
        // wait.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The receipt, not the form, starts AddToContacts, so its shadow holds the intent.
        Intent toAdd = shadowOf(receipt).getNextStartedActivity();
        assertEquals(AddToContacts.class.getName(), toAdd.getComponent().getClassName());
        AddToContacts add = Robolectric.buildActivity(AddToContacts.class, toAdd).setup().visible().get();
        add.findViewById(R.id.btn_add_to_contacts).performClick();
        // The add screen finishes once the save has run, and only then is the repository searched.
        await(add::isFinishing);

        // Contacts without infos are skipped, and |= keeps the flag true once any info of any
        // contact holds the deposit number.
        boolean saved = false;
        for (Contact contact : ContactRepository.getCurrent().toArray())
            if (contact.getContactInfos() != null)
                for (ContactInfo info : contact.getContactInfos())
                    saved |= TransferBank.REZA.equals(info.getValue());
        assertTrue("the deposit is in the contacts", saved);
    }

    private ActivityController<TransferDposNFT> open() {
        // The form gets the deposit to transfer from as its id under this extra; setup then runs
        // create, start and resume, and visible attaches the window.
        Intent start = new Intent().putExtra("KeyNameCornId", bank.deposit(TransferBank.SALARY).getId())
                .setClassName("com.sarmaye.mb", TransferDposNFT.class.getName());
        return Robolectric.buildActivity(TransferDposNFT.class, start).setup().visible();
    }

    /** The row of the picker's list that shows this name, or null. */
    private static View row(ContactsListNew picker, String name) {
        // Returns null until both the list and its adapter exist, which is what the await above
        // relies on.
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recycler_view);
        if (list == null || list.getAdapter() == null)
            return null;
        // getChildCount counts only rows attached to the list, so a contact scrolled out of view
        // is not found.
        for (int i = 0; i < list.getChildCount(); i++)
            if (BankTestBase.find(list.getChildAt(i), name) != null)
                return list.getChildAt(i);
        return null;
    }

}
