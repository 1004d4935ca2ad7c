/*
 * onCreate reads the extras into contactId, listMode and a type filter, then sets up the list. It
 * registers itself as the static item callback of ComplexContactInfoItem and as a
 * ContactRepository observer before the first populate. populate reloads the contact by id from
 * ContactsUtil and fills the title, mobile and email. It builds the grouped items through
 * ContactInfoUtil with the type filter, then creates or refreshes the adapter. Taps and long
 * presses come back through onItemClicked and onItemLongClicked. Repository results arrive in
 * update, where only a deletion of this contact closes the screen.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.telvavex.ui.gadget.LableValue;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.contacts.ComplexContactInfoItem;
import com.ixnolin.contacts.ContactInfoUtil;
import com.ixnolin.contacts.ContactsUtil;
import com.ixnolin.contacts.ListMode;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.components.Toast;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeType;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.Contact;
import net.gartavex.objectmodel.ContactInfo;
import net.gartavex.objectmodel.ContactRepository;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One contact of the contact list with its deposits, cards, loans and IBANs grouped by type.
 * Extras: "CONTACT_ID" (-1 is the user's own entry), "MODE" (a ListMode code) and, when picking,
 * "CONTACT_COMP_TYPES_OWNERS" (the ContactTypeOwner[] that limits the types shown). In SELECT mode
 * a tap on a value returns it to the picker's caller; in VIEW mode a contact can be edited or
 * removed from the menu. A long press copies a value.
 */
public class ContactInfoActivity extends FormActivity implements Observer, ComplexContactInfoItem.onItemInteraction {

    private static final Logger logger = LoggerFactory.getLogger(ContactInfoActivity.class);

    public static final String EXTRA_CONTACT_ID = "CONTACT_ID";
    private static final String EXTRA_MODE = "MODE";
    private static final String EXTRA_TYPES_OWNERS = "CONTACT_COMP_TYPES_OWNERS";

    /**
     * Fixed at creation. populate looks the contact up again by this id on each call, so changes
     * made elsewhere are picked up.
     */
    private int contactId;
    private Contact contact;
    private ListMode listMode;
    /**
     * Filled only in SELECT mode. The LinkedHashSet drops repeated types and keeps them in the
     * order of the owners.
     */
    private final Set<ContactType> contactTypes = new LinkedHashSet<>();
    private RecyclerView recyclerView;
    private View emptyView;
    private FlexibleAdapter<AbstractFlexibleItem> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact_info);
        setupActionBar();

        Bundle data = getIntent().getExtras();
        // The contact id is required; MODE falls back to VIEW when absent.
        if (data == null || !data.containsKey(EXTRA_CONTACT_ID)) {
            finish();
            return;
        }
        contactId = data.getInt(EXTRA_CONTACT_ID);
        listMode = ListMode.getType(data.getInt(EXTRA_MODE, ListMode.VIEW.getValue()));
        if (data.containsKey(EXTRA_TYPES_OWNERS)) {
            Object[] typeOwners = (Object[]) data.getSerializable(EXTRA_TYPES_OWNERS);
            // Outside SELECT mode the owners are ignored and contactTypes stays empty. Null
            // entries are skipped, and each other element must be a ContactTypeOwner.
            if (typeOwners != null && listMode == ListMode.SELECT) {
                for (Object typeOwner : typeOwners) {
                    if (typeOwner != null)
                        contactTypes.add(((ContactTypeOwner) typeOwner).getType());
                }
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.contact_info_recycler_view);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        emptyView = findViewById(R.id.contact_info_empty_view);

        // The callback is static on ComplexContactInfoItem, which is why onResume sets it again:
        // another screen may have replaced it while this one was hidden.
        ComplexContactInfoItem.setCallback(this);
        ContactRepository.getCurrent().addObserver(this);
        // onResume runs right after this and calls populate a second time, since contact is
        // non-null by then.
        populate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The contact may have been edited meanwhile.
        ComplexContactInfoItem.setCallback(this);
        // contact is null only when populate already finished the screen, so no reload is tried
        // then.
        if (contact != null)
            populate();
    }

    @Override
    protected void onDestroy() {
        logger.debug("Activity is destroying.");
        super.onDestroy();
        ContactRepository.getCurrent().deleteObserver(this);
    }

    private void populate() {
        contact = ContactsUtil.getInstance().getContact(contactId);
        if (contact == null) {
            finish();
            return;
        }
        // For -1 the title comes from AppConfig.getNameOfUsername instead of the contact's names.
        if (contactId == -1) {
            setTitle(AppConfig.getNameOfUsername());
        } else {
            String name = ContactsUtil.getInstance().getContactNameByCurrentLocale(contact);
            String lastName = ContactsUtil.getInstance().getContactLastNameByCurrentLocale(contact);
            // name must not be null. Equal names are shown once; otherwise they are joined and
            // trimmed, so name "A" with an empty last name gives "A".
            setTitle(name.equals(lastName) ? name : (name + " " + lastName).trim());
        }
        setLableValue((LableValue) findViewById(R.id.contact_info_mobile), contact.getMobile());
        setLableValue((LableValue) findViewById(R.id.contact_info_email), contact.getEmail());

        // ContactInfoUtil is a shared instance, so it must be pointed at this contact and context
        // before createAccountsInfoList builds the items.
        ContactInfoUtil.getInstance().setContactInfoUtil(contact, this);
        List<AbstractFlexibleItem> items = ContactInfoUtil.getInstance().createAccountsInfoList(contactTypes);
        // The adapter is created once and later calls only swap its data, so the RecyclerView
        // keeps the same adapter.
        if (adapter == null) {
            adapter = new FlexibleAdapter<>(items, this);
            adapter.setDisplayHeadersAtStartUp(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateDataSet(items);
        }
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        supportInvalidateOptionsMenu();
    }

    private void setLableValue(LableValue lableValue, String value) {
        // A null or blank value hides the row instead of showing an empty label.
        if (value == null || value.trim().isEmpty()) {
            lableValue.setVisibility(View.GONE);
        } else {
            lableValue.setValue(value);
            lableValue.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The user's own entry comes from the accounts and cannot be edited or removed.
        if (listMode == ListMode.VIEW && contactId != -1) {
            getMenuInflater().inflate(R.menu.menu_contact_info, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            Intent intent = new Intent(this, EditContactActivity.class);
            intent.putExtra(EditContactActivity.EXTRA_CONTACT_ID, contactId);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_delete) {
            // The contact is removed only on the positive button, and the result arrives later
            // through update.
            MessageBox messageBox = MessageBox.show(this, R.string.contact_info_remove_question,
                    R.string.messageBox_titleText_onWarning, R.string.messageBox_positiveButton_text_onYesNo,
                    R.string.messageBox_negativeButton_text_onYesNo);
            messageBox.setPositiveClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeContact();
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * After a required login the same call is tried again. Each further login demand opens another
     * dialog, so this ends only on success or when a dialog is left without logging in.
     */
    private void removeContact() {
        try {
            ContactRepository.getCurrent().removeContact(contact);
        } catch (LoginRequiredException e) {
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    removeContact();
                }
            }).build().show();
        }
    }

    @Override
    public void onItemClicked(int contactInfoId) {
        // In VIEW mode a tap does nothing. An id this contact does not have is ignored and the
        // screen stays open.
        if (listMode == ListMode.SELECT) {
            ContactInfo contactInfo = contact.getContactInfo(contactInfoId);
            if (contactInfo != null) {
                ContactsUtil.getInstance().returnResult(contactInfo);
                finish();
            }
        }
    }

    @Override
    public void onItemLongClicked(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The copied text serves as both the clip's label and its content. The toast appears
            // only when the clipboard service exists.
            clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
            Toast.popup(this, getString(R.string.contact_info_copied)).show();
        }
    }

    /**
     * Matches by contact id, so any Contact in the changed list with this id counts as this
     * contact.
     */
    private boolean isRemoved(List<?> changedItems) {
        for (Object item : changedItems) {
            if (item instanceof Contact && ((Contact) item).getContactId() == contactId)
                return true;
        }
        return false;
    }

    @Override
    public void update(Observable observable, final Object data) {
        // Handled on the UI thread because it shows toasts and may finish the screen. isFinishing
        // is checked inside the runnable, when it actually runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;
                // Any repository failure is shown, even one about another contact. Only a delete
                // success that includes this contact's id closes the screen.
                if (data instanceof ChangeNotifyAvecFailure) {
                    Toast.popup(ContactInfoActivity.this, ErrorMessageBuilder.build(
                            ((ChangeNotifyAvecFailure) data).getException(), "", ErrorMessageBuilder.Context.Common)).show();
                } else if (data instanceof ChangeNotifyAvecSuccess
                        && ((ChangeNotifyAvecSuccess) data).getChangeType() == ChangeType.ChangeOnDelete
                        && isRemoved(((ChangeNotifyAvecSuccess<?>) data).getChangedItems())) {
                    Toast.popup(ContactInfoActivity.this, getString(R.string.contact_info_removed)).show();
                    finish();
                }
            }
        });
    }
}
