/*
 * Adds one ContactInfo, built from intent extras, either to a new contact or to an existing one
 * picked from an embedded ContactsListFragment. onCreate sets the intent's list mode to
 * ListMode.ADD, adds the fragment with this activity as its callback, reads the name and the info
 * fields from the extras, and registers with ContactRepository. The add button saves a new Contact
 * named from the extras, while a click on a list item asks for confirmation and adds the info to
 * that existing contact. Both paths go through saveContact, which retries once after a LoginDialog
 * when a login is required. Repository notifications then hide the progress dialog and either
 * report a failure in a Snackbar or close the screen.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.contacts.ListMode;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.fragments.ContactsListFragment;

import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.Contact;
import net.gartavex.objectmodel.ContactInfo;
import net.gartavex.objectmodel.ContactRepository;
import net.gartavex.objectmodel.ContactType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity manage adding {@link ContactInfo} to {@link Contact}
 *
 */
public final class AddToContacts extends FormActivity implements ContactsListFragment.onFragmentIntraction, Observer {

    /**
     * Extra keys read in onCreate; CONTACT_LIST_MODE is written by onCreate itself.
     */
    public static final String CONTACT_INFO_TYPE = "contact_info_type";
    public static final String CONTACT_INFO_VALUE = "contact_info_value";
    public static final String CONTACT_INFO_TITLE = "contact_info_title";
    public static final String CONTACT_NAME = "name";
    public static final String CONTACT_FAMILY = "family";
    public static final String CONTACT_LIST_MODE = "CONTACT_LIST_MODE";
    private static final Logger logger = LoggerFactory.getLogger(AddToContacts.class);
    private ProgressDialog progressDialog;

    private AppCompatButton addbtn;
    private ContactInfo contactInfo;
    /**
     * Built in onCreate as name + " " + family: "N" and "F" give "N F", name alone gives "N " with
     * a trailing space, family alone gives "F", and neither leaves "".
     */
    private String name = "";

    /**
     * This is the first method which call when this {@link AddToContacts} created.
     *
     * @param savedInstanceState {@link Bundle} to reinitialize view
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_to_contacts);

        // Written into the activity's own intent before the fragment is created, so the ADD mode
        // is already present when the fragment is attached.
        getIntent().putExtra(CONTACT_LIST_MODE, ListMode.ADD.getValue());

        FragmentManager fragmentManager = getSupportFragmentManager();
        ContactsListFragment transitionFragment = new ContactsListFragment();
        transitionFragment.setCallback(this);
        // The callback is set before the commit so that item clicks and search expand or collapse
        // events come back to this activity.
        fragmentManager.beginTransaction().replace(R.id.fragment_contacts_list, transitionFragment).commit();

        setupActionBar();

        addbtn = (AppCompatButton) findViewById(R.id.btn_add_to_contacts);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
        progressDialog.setCancelable(false);

        // Paired with deleteObserver in onDestroy; update receives every ContactRepository
        // notification, not only the ones for this save.
        ContactRepository.getCurrent().addObserver(this);

        final Bundle data = getIntent().getExtras();
        // Always created, even without extras, so both save paths have a ContactInfo, possibly
        // with unset fields.
        contactInfo = new ContactInfo();

        if (data != null) {
            if (data.containsKey(CONTACT_NAME))
                name = data.getString(CONTACT_NAME) + " ";
            if (data.containsKey(CONTACT_FAMILY))
                name += data.getString(CONTACT_FAMILY);
            // The button label embeds the built name through a format placeholder in
            // add_to_contacts_btn.
            String text = String.format(getResources().getString(R.string.add_to_contacts_btn), name);
            addbtn.setText(text);
            if (data.containsKey(CONTACT_INFO_TYPE))
                contactInfo.setType(ContactType.getContactType(data.getString(CONTACT_INFO_TYPE)));
            if (data.containsKey(CONTACT_INFO_VALUE))
                contactInfo.setValue(data.getString(CONTACT_INFO_VALUE));
            if (data.containsKey(CONTACT_INFO_TITLE))
                contactInfo.setTitle(data.getString(CONTACT_INFO_TITLE));
        }

        addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new contact carries only the built name; the other three constructor arguments
                // are passed as null.
                Contact contact = new Contact(name, null, null, null);
                saveContact(contact, contactInfo);
            }
        });
    }

    @Override
    protected void onStart() {
        logger.debug("Activity is starting.");
        super.onStart();
    }

    @Override
    protected void onResume() {
        logger.debug("Activity is resuming.");
        super.onResume();
    }

    @Override
    protected void onPause() {
        logger.debug("Activity is pausing.");
        super.onPause();
    }

    @Override
    protected void onStop() {
        logger.debug("Activity is stopping.");
        super.onStop();
    }

    @Override
    protected void onRestart() {
        logger.debug("Activity is restarting.");
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        logger.debug("Activity is destroying.");
        // Removed before super.onDestroy so that no later repository notification reaches this
        // destroyed activity.
        ContactRepository.getCurrent().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        logger.debug("Activity back pressed");
        super.onBackPressed();
    }

    @Override
    public void onSearchMenuItemActionExpand() {
        // The add button is hidden while the search field is expanded and restored when it
        // collapses.
        addbtn.setVisibility(View.GONE);
    }

    @Override
    public void onSearchMenuItemActionCollapse() {
        addbtn.setVisibility(View.VISIBLE);
    }

    /**
     * If item({@link Contact}) clicked this method call. and set current {@link ContactInfo}s to selected Item
     *
     * @param contactId select item id
     */
    @Override
    public void onContactItemClicked(final int contactId) {
        // The contact is looked up by id only after the user confirms; the progress dialog is
        // shown first and is hidden by update.
        MessageBox messageBox = MessageBox.show(this, getResources().getString(R.string.message_on_contact_info_add), MessageBox.DialogType.OkeyCancel, MessageBox.DialogKind.Warning);

        messageBox.setPositiveClickHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.debug("Start adding contact info to selected contact");
                progressDialog.show();
                Contact contact = ContactRepository.getCurrent().getContactByID(contactId);
                saveContact(contact, contactInfo);
            }
        });
    }

    /**
     * The info is attached to the contact before the first save attempt, so the login retry saves
     * the same object without adding the info twice. A LoginRequiredException on the retry is
     * swallowed, and the result of a successful save arrives through update.
     */
    private void saveContact(final Contact contact, ContactInfo contactInfo) {
        contact.addContactInfo(contactInfo);
        try {
            ContactRepository.getCurrent().saveContact(contact);
        } catch (LoginRequiredException e) {
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        ContactRepository.getCurrent().saveContact(contact);
                    } catch (LoginRequiredException ignored) {
                    }
                }
            }).build().show();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any event hides the progress dialog first; a failure shows a Snackbar built with the
        // "newcontact" key, and a success closes the screen.
        if (data instanceof ChangeNotifyEventArgs) {
            ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) data;
            progressDialog.hide();

            if (eventArgs instanceof ChangeNotifyAvecFailure) {
                logger.debug("Contact is not added successfully.");
                String failedMessage = ErrorMessageBuilder.build(eventArgs, "newcontact");
                Snackbar.make(getRootView(), failedMessage, Snackbar.LENGTH_LONG).show();
            } else if (eventArgs instanceof ChangeNotifyAvecSuccess) {
                logger.debug("ContactInfo is added successfully.");
                finish();
            }
        }
    }
}
