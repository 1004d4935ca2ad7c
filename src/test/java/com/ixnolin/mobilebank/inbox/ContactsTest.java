package com.ixnolin.mobilebank.inbox;

import static com.ixnolin.mobilebank.inbox.InboxBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnolin.mobilebank.R;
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
 * The contact book: the list and one contact with its numbers (J1), a new contact saved (J2) and
 * then removed (J3), against the bank's book; an invalid account number is not sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ContactsTest {

    private InboxBank bank;

    @Before
    public void setUp() throws Exception {
        bank = new InboxBank();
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
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ContactsListFragment()).commitNow();
        final RecyclerView list = (RecyclerView) host.findViewById(R.id.recycler_view);
        await(() -> row(list, "Ahmadi") != null);
        row(list, "Ahmadi").performClick();

        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class.getName(), opened.getComponent().getClassName());
        ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, opened).setup().visible().get();
        final RecyclerView numbers = (RecyclerView) info.findViewById(R.id.contact_info_recycler_view);
        await(() -> row(numbers, "110-820-5566778-1") != null && row(numbers, "6037991234567890") != null);
    }

    @Test
    public void aNewContactIsSavedAndThenRemoved() {
        EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class).setup().visible().get();
        ((FloatingLabelEditText) edit.findViewById(R.id.contact_edit_name)).setText("Ali");
        ((FloatingLabelEditText) edit.findViewById(R.id.contact_edit_last_name)).setText("Rahimi");
        ((FloatingLabelEditText) edit.findViewById(R.id.contact_edit_phone)).setText("09121112233");
        edit.findViewById(R.id.contact_edit_add_card).performClick();
        LinearLayout cards = (LinearLayout) edit.findViewById(R.id.contact_edit_cards_layout);
        View card = cards.getChildAt(cards.getChildCount() - 1);
        ((FloatingLabelEditText) card.findViewById(R.id.contact_edit_element_value)).setText("6037990000000001");
        ((FloatingLabelEditText) card.findViewById(R.id.contact_edit_element_title)).setText("Card");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        await(edit::isFinishing);

        // The bank's book now holds Ali, read back into the app.
        ContactRepository.getCurrent().update(CacheControl.FORCE_NETWORK);
        await(() -> contact("Ali") != null);
        Contact ali = contact("Ali");
        assertEquals("+989121112233", ali.getMobile());
        assertEquals("6037990000000001", ali.getContactInfos().get(0).getValue());

        // Opened from the contact list, the new contact is removed.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ContactsListFragment()).commitNow();
        final RecyclerView list = (RecyclerView) host.findViewById(R.id.recycler_view);
        await(() -> row(list, "Rahimi") != null);
        row(list, "Rahimi").performClick();
        ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
        shadowOf(info).clickMenuItem(R.id.action_delete);
        MaterialDialog question = (MaterialDialog) ShadowDialog.getLatestDialog();
        question.getActionButton(DialogAction.POSITIVE).performClick();
        await(info::isFinishing);
        await(() -> contact("Ali") == null);
        assertNull(contact("Ali"));
        assertTrue(contact("Reza") != null);
    }

    @Test
    public void aContactWithAnInvalidAccountNumberIsNotSaved() {
        EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class).setup().visible().get();
        ((FloatingLabelEditText) edit.findViewById(R.id.contact_edit_name)).setText("Ali");
        edit.findViewById(R.id.contact_edit_add_deposit).performClick();
        LinearLayout deposits = (LinearLayout) edit.findViewById(R.id.contact_edit_deposits_layout);
        View deposit = deposits.getChildAt(deposits.getChildCount() - 1);
        ((FloatingLabelEditText) deposit.findViewById(R.id.contact_edit_element_value)).setText("110-820-55667AB");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        ShadowLooper.idleMainLooper();

        assertEquals(edit.getString(R.string.contact_edit_contactinfo_deposit_value_pattern_error),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertFalse(edit.isFinishing());
    }

    private static Contact contact(String name) {
        for (Contact c : ContactRepository.getCurrent().toArray())
            if (name.equals(c.getName()))
                return c;
        return null;
    }

    /** The bound row showing this text, or null. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (shows(row, text))
                return row;
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView)
            return text.equals(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                if (shows(group.getChildAt(i), text))
                    return true;
        }
        return false;
    }
}
