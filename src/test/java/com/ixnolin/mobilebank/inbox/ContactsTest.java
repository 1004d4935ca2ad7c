/*
 * Tests the contact book screens against the bank's book. InboxBank prepares the bank for each
 * test. setUp forces a network load of the contacts and waits for two known names, so every test
 * starts with the bank's book already in the app. Taps on the fab and on list rows only record
 * intents, so each test reads the intent with getNextStartedActivity and builds the target
 * activity itself. tearDown clears the contact repository and the filtered-contacts singleton
 * before closing the bank, so the next test loads from scratch.
 */
package com.ixnolin.mobilebank.inbox;

import static com.ixnolin.mobilebank.BankTestBase.find;
import static com.ixnolin.mobilebank.BankTestBase.openPage;
import static com.ixnolin.mobilebank.inbox.InboxBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnolin.mobilebank.BankTestBase;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.viewers.ContactInfoActivity;
import com.ixnolin.mobilebank.ac.viewers.EditContactActivity;
import com.ixnolin.mobilebank.fragments.ContactsListFragment;
import com.telvavex.android.widget.FloatingLabelEditText;

import net.gartavex.objectmodel.Contact;
import net.gartavex.objectmodel.ContactRepository;
import net.gartavex.objectmodel.FilteredContacts;

import okhttp3.CacheControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The contact book: the list and one contact with its numbers, a new contact saved and
 * then removed, against the bank's book; an invalid account number is not sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ContactsTest {

    private InboxBank bank;

    @Before
    public void setUp() throws Exception {
        bank = new InboxBank();
        // FORCE_NETWORK skips the HTTP cache, so the contacts come from the server's current
        // reply.
        ContactRepository.getCurrent().update(CacheControl.FORCE_NETWORK);
        await(() -> contact("Reza") != null && contact("Mina") != null);
    }

    @After
    public void tearDown() {
        ContactRepository.cleanCurrent();
        FilteredContacts.clearCurrent();
        bank.close();
    }

    @Test
    public void aContactOfTheListIsOpenedWithItsNumbers() {
        // setup() runs the activity through create, start and resume, and visible() attaches its
        // window so views are laid out and can be clicked.
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().visible().get();
        ContactsListFragment contacts = openPage(drawer, R.id.navigation_drawer_menu_id_contacts_list, ContactsListFragment.class);
        ContactInfoActivity info = open(drawer, contacts, "Ahmadi");
        final RecyclerView numbers = (RecyclerView) info.findViewById(R.id.contact_info_recycler_view);
        // RecyclerView binds rows only after layout, so both numbers are awaited rather than read
        // at once.
        await(() -> row(numbers, "110-820-5566778-1") != null && row(numbers, "6037991234567890") != null);
    }

    @Test
    public void aNewContactIsSavedAndThenRemoved() {
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().visible().get();
        ContactsListFragment contacts = openPage(drawer, R.id.navigation_drawer_menu_id_contacts_list, ContactsListFragment.class);
        // The fab records an intent for the edit form; nothing is started until it is built below.
        contacts.getView().findViewById(R.id.fab).performClick();
        Intent add = shadowOf(drawer).getNextStartedActivity();
        assertEquals(EditContactActivity.class.getName(), add.getComponent().getClassName());
        EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class, add).setup().visible().get();
        ((FloatingLabelEditText) edit.findViewById(R.id.contact_edit_name)).setText("Ali");
        ((FloatingLabelEditText) edit.findViewById(R.id.contact_edit_last_name)).setText("Rahimi");
        ((FloatingLabelEditText) edit.findViewById(R.id.contact_edit_phone)).setText("09121112233");
        // Adding a card appends a row to the cards layout, so its last child is the row just
        // added.
        edit.findViewById(R.id.contact_edit_add_card).performClick();
        LinearLayout cards = (LinearLayout) edit.findViewById(R.id.contact_edit_cards_layout);
        View card = cards.getChildAt(cards.getChildCount() - 1);
        ((FloatingLabelEditText) card.findViewById(R.id.contact_edit_element_value)).setText("6037990000000001");
        ((FloatingLabelEditText) card.findViewById(R.id.contact_edit_element_title)).setText("Card");
        // The form finishes once the save completes, which is what the await below waits for.
        shadowOf(edit).clickMenuItem(R.id.action_save);
        await(edit::isFinishing);

        // The bank's book now holds Ali, read back into the app.
        ContactRepository.getCurrent().update(CacheControl.FORCE_NETWORK);
        await(() -> contact("Ali") != null);
        Contact ali = contact("Ali");
        // The phone was typed with a leading 0 and is read back from the bank in this
        // international form.
        assertEquals("+989121112233", ali.getMobile());
        assertEquals("6037990000000001", ali.getContactInfos().get(0).getValue());

        // Opened from the contact list, the new contact is removed.
        ContactInfoActivity info = open(drawer, contacts, "Rahimi");
        shadowOf(info).clickMenuItem(R.id.action_delete);
        // Delete first asks for confirmation, and only the positive button goes on to remove the
        // contact.
        MaterialDialog question = (MaterialDialog) ShadowDialog.getLatestDialog();
        question.getActionButton(DialogAction.POSITIVE).performClick();
        await(info::isFinishing);
        // The new contact leaves the repository, while the contacts loaded in setUp stay.
        await(() -> contact("Ali") == null);
        assertTrue(contact("Reza") != null);
    }

    @Test
    public void aContactWithAnInvalidAccountNumberIsNotSaved() {
        // The form closes on any success notice of the contacts, so the sign-in's own loads end first.
        BankTestBase.settle();
        // Built with no intent, the form is for a new contact.
        EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class).setup().visible().get();
        ((FloatingLabelEditText) edit.findViewById(R.id.contact_edit_name)).setText("Ali");
        edit.findViewById(R.id.contact_edit_add_deposit).performClick();
        LinearLayout deposits = (LinearLayout) edit.findViewById(R.id.contact_edit_deposits_layout);
        View deposit = deposits.getChildAt(deposits.getChildCount() - 1);
        ((FloatingLabelEditText) deposit.findViewById(R.id.contact_edit_element_value)).setText("110-820-55667AB");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // Running what is queued on the main looper puts the error dialog up before it is read.
        ShadowLooper.idleMainLooper();

        assertEquals(edit.getString(R.string.contact_edit_contactinfo_deposit_value_pattern_error),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // The form staying open shows that the invalid contact was not sent.
        assertFalse(edit.isFinishing());
    }

    /**
     * A linear scan of the repository returns the first contact whose name matches, or null when
     * none does.
     */
    private static Contact contact(String name) {
        for (Contact c : ContactRepository.getCurrent().toArray())
            if (name.equals(c.getName()))
                return c;
        return null;
    }

    /** Taps the row of the list showing this text and opens the contact it starts. */
    private static ContactInfoActivity open(NavigationDrawer drawer, ContactsListFragment contacts, String text) {
        final RecyclerView list = (RecyclerView) contacts.getView().findViewById(R.id.recycler_view);
        await(() -> row(list, text) != null);
        row(list, text).performClick();
        // The intent is read from the drawer, the activity that hosts the contacts fragment.
        Intent opened = shadowOf(drawer).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(ContactInfoActivity.class, opened).setup().visible().get();
    }

    /** The bound row showing this text, or null. */
    private static View row(RecyclerView list, String text) {
        // Only the children attached to the RecyclerView are searched, so a row scrolled out of
        // view counts as absent and gives null.
        for (int i = 0; i < list.getChildCount(); i++)
            if (find(list.getChildAt(i), text) != null)
                return list.getChildAt(i);
        return null;
    }
}
