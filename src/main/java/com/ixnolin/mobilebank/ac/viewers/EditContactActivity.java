/*
 * Lets the user create a new contact or edit an existing one, with name, last name, mobile, email
 * and separate lists of deposit, card, loan and IBAN entries. onCreate looks up the contact from
 * the intent's id, maps one list layout to each ContactType and fills the form through init. Each
 * add button and each stored entry goes through addNewContactInfo, which appends a
 * ContactInfoWidget to the matching list. On save or leave, getCurrentContact rebuilds a Contact
 * from the form and hasChanged compares it with the loaded one; save then checks the entries and
 * hands the contact to ContactRepository. The activity observes that repository from onCreate to
 * onDestroy, and update closes the progress dialog and either finishes or reports the failure.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.contacts.ContactsUtil;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.components.ContactInfoWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.Contact;
import net.gartavex.objectmodel.ContactInfo;
import net.gartavex.objectmodel.ContactInfoRepository;
import net.gartavex.objectmodel.ContactRepository;
import net.gartavex.objectmodel.ContactType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditContactActivity extends FormActivity implements Observer {
    private static final Logger logger = LoggerFactory.getLogger(EditContactActivity.class);

    /**
     * Intent extra holding the int id of the contact to edit; without it the screen opens in add
     * mode with an empty form.
     */
    public static final String EXTRA_CONTACT_ID = "CONTACT_ID";

    /**
     * Loaded contact, or null in add mode; hasChanged, getCurrentContact and init all branch on
     * this null.
     */
    private Contact contact;

    private FloatingLabelEditText _nameEditText;
    private FloatingLabelEditText _lastNameEditText;
    private FloatingLabelEditText _phoneEditText;
    private FloatingLabelEditText _emailEditText;
    /**
     * Maps the four types DEPOSIT, CARD, LOAN and IBAN to their list layouts; every widget lookup
     * goes through this map by type.
     */
    private Map<ContactType, LinearLayout> _contactInfoLayout;
    /**
     * Shown while a save is pending and hidden by update or by the login-required path.
     */
    private ProgressDialog _progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact_edit);
        setupActionBar();

        Bundle data = getIntent().getExtras();
        // Stays in add mode when the extra is missing or the lookup yields no contact.
        if (data != null && data.containsKey(EXTRA_CONTACT_ID)) {
            int contactId = data.getInt(EXTRA_CONTACT_ID);
            contact = ContactsUtil.getInstance().getContact(contactId);
        }
        if (contact == null) {
            setTitle(R.string.act_contact_add_title);
        } else {
            setTitle(R.string.act_contact_edit_title);
        }

        logger.debug("add observer to contact repository");
        // Must be registered before any save so that update receives the repository's result;
        // paired with deleteObserver in onDestroy.
        ContactRepository.getCurrent().addObserver(this);

        // Filled before init runs, because init adds widgets through addNewContactInfo, which
        // looks layouts up in this map.
        _contactInfoLayout = new HashMap<>();
        _nameEditText = (FloatingLabelEditText) findViewById(R.id.contact_edit_name);
        _lastNameEditText = (FloatingLabelEditText) findViewById(R.id.contact_edit_last_name);
        _phoneEditText = (FloatingLabelEditText) findViewById(R.id.contact_edit_phone);
        _emailEditText = (FloatingLabelEditText) findViewById(R.id.contact_edit_email);
        LinearLayout depositList = (LinearLayout) findViewById(R.id.contact_edit_deposits_layout);
        _contactInfoLayout.put(ContactType.DEPOSIT, depositList);
        LinearLayout cardList = (LinearLayout) findViewById(R.id.contact_edit_cards_layout);
        _contactInfoLayout.put(ContactType.CARD, cardList);
        LinearLayout loanList = (LinearLayout) findViewById(R.id.contact_edit_loans_layout);
        _contactInfoLayout.put(ContactType.LOAN, loanList);
        LinearLayout ibanList = (LinearLayout) findViewById(R.id.contact_edit_ibans_layout);
        _contactInfoLayout.put(ContactType.IBAN, ibanList);

        View addNewDeposit = findViewById(R.id.contact_edit_add_deposit);
        addNewDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewContactInfo(ContactType.DEPOSIT);
            }
        });
        View addNewCard = findViewById(R.id.contact_edit_add_card);
        addNewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewContactInfo(ContactType.CARD);
            }
        });
        View addNewLoan = findViewById(R.id.contact_edit_add_loan);
        addNewLoan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewContactInfo(ContactType.LOAN);
            }
        });
        View addNewIBAN = findViewById(R.id.contact_edit_add_iban);
        addNewIBAN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewContactInfo(ContactType.IBAN);
            }
        });
        // Indeterminate and not cancelable, so the user cannot dismiss it while the repository is
        // still saving.
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
        _progressDialog.setCancelable(false);
        // Runs last, after every field and list layout is bound, since it writes into all of them.
        init();
    }

    @Override
    protected void onStart() {
        logger.debug("Activity is starting.");
        super.onStart();
    }

    @Override
    public void onResume() {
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
        super.onDestroy();
        logger.debug("remove observer to contact repository");
        // Removes the observer added in onCreate so the shared repository stops calling update on
        // this destroyed activity.
        ContactRepository.getCurrent().deleteObserver(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_discard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through the discard check like the back key, while the discard action closes
        // at once without any check.
        boolean handled = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            showDiscardDialog();
        } else if (id == R.id.action_save) {
            save();
        } else if (id == R.id.action_discard) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        logger.debug("Activity back pressed");
        showDiscardDialog();
    }

    /**
     * Closes straight away when nothing was edited; otherwise shows a warning whose positive
     * button discards and finishes, and whose negative button runs save instead.
     */
    private void showDiscardDialog() {
        Contact editedContact = getCurrentContact();
        if (!hasChanged(editedContact)) {
            finish();
        } else {
            MessageBox messageBox = MessageBox.show(EditContactActivity.this,
                    R.string.contact_edit_confirm_discard,
                    MessageBox.DialogKind.Warning,
                    R.string.action_discard,
                    R.string.action_save);
            messageBox.setPositiveClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logger.debug("user decides to discard changes");
                    finish();
                }
            });
            messageBox.setNegativeClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logger.debug("save changes");
                    save();
                }
            });
        }
    }

    /**
     * In add mode the form counts as changed unless all four text fields are empty and there are
     * no entries. In edit mode it is unchanged only if the four fields equal the loaded contact's,
     * the entry counts match and each edited entry has a loaded entry with the same title, value
     * and type. For example, renaming just one entry's title leaves that entry unmatched, so
     * notChangedInfo ends one below the size and the result stays true.
     */
    private boolean hasChanged(Contact editedContact) {
        // Starts as changed; only the matching checks below can clear it.
        boolean changed = true;
        if (contact == null) {
            if (editedContact.getName().isEmpty() &&
                    editedContact.getLastName().isEmpty() &&
                    editedContact.getMobile().isEmpty() &&
                    editedContact.getEmail().isEmpty() &&
                    (editedContact.getContactInfos() == null || editedContact.getContactInfos().size() <= 0)) {
                changed = false;
            }
        } else {
            if (editedContact.getName().equals(contact.getName()) &&
                    editedContact.getLastName().equals(contact.getLastName()) &&
                    editedContact.getMobile().equals(contact.getMobile()) &&
                    editedContact.getEmail().equals(contact.getEmail()) &&
                    editedContact.getContactInfos().size() == contact.getContactInfos().size()) {
                // Counts edited entries that have a match among the loaded contact's entries.
                int notChangedInfo = 0;
                for (ContactInfo editedContactInfo : editedContact.getContactInfos()) {
                    boolean found = false;
                    for (ContactInfo contactInfo : contact.getContactInfos()) {
                        if (editedContactInfo.getTitle().equals(contactInfo.getTitle()) &&
                                editedContactInfo.getValue().equals(contactInfo.getValue()) &&
                                editedContactInfo.getType() == contactInfo.getType()) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        notChangedInfo++;
                    }
                }

                if (notChangedInfo == editedContact.getContactInfos().size()) {
                    changed = false;
                }
            }
        }
        return changed;
    }

    /**
     * Builds a fresh Contact from the current field values and widgets rather than updating the
     * loaded one, so the comparison in hasChanged still has the original. The mobile number is
     * normalized: up to two leading zeros, then a leading plus, then the configured country prefix
     * are stripped, and the result is rebuilt as a plus sign, the prefix and the remaining digits.
     * For example, 0912 loses its zero and becomes plus, prefix, 912. An empty mobile is left
     * empty.
     */
    private Contact getCurrentContact() {
        String name = _nameEditText.getValue();
        String lastName = _lastNameEditText.getValue();
        String mobile = _phoneEditText.getValue();
        String email = _emailEditText.getValue();
        if (mobile != null && mobile.length() > 0) {
            if (mobile.startsWith("0")) {
                mobile = mobile.substring(1);
            }
            if (mobile.startsWith("0")) {
                mobile = mobile.substring(1);
            }
            if (mobile.startsWith("+")) {
                mobile = mobile.substring(1);
            }
            if (mobile.startsWith(getString(R.string.appConfig_phone_prefix))) {
                // Drops two characters once the number starts with the prefix string.
                mobile = mobile.substring(2);
            }
            mobile = "+" + getString(R.string.appConfig_phone_prefix) + mobile;
        }
        Contact editedContact = new Contact(name, lastName, email, mobile);
        // Carries the loaded contact's id over to the edited copy; in add mode no id is set.
        if (contact != null) {
            editedContact.setContactId(contact.getContactId());
        }

        // Collects entries list by list; the HashMap gives no fixed order between types. Widgets
        // returning null contact info are left out.
        for (ContactType type : _contactInfoLayout.keySet()) {
            LinearLayout listLayout = _contactInfoLayout.get(type);
            for (int i = 0; i < listLayout.getChildCount(); i++) {
                if (listLayout.getChildAt(i) instanceof ContactInfoWidget) {
                    ContactInfo contactInfo = ((ContactInfoWidget) listLayout.getChildAt(i)).getContactInfo();
                    if (contactInfo != null) {
                        editedContact.addContactInfo(contactInfo);
                    }
                }
            }
        }

        return editedContact;
    }

    private void save() {
        // Hides the soft keyboard and clears focus before reading the form.
        View current = getCurrentFocus();
        if (current != null) {
            InputMethodManager imm = (InputMethodManager) EditContactActivity.this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(current.getWindowToken(), 0);
            current.clearFocus();
        }

        final Contact editedContact = getCurrentContact();
        // An unchanged form just closes without contacting the repository.
        if (!hasChanged(editedContact)) {
            finish();
        } else if (validate()) {
            // At least one deposit, card, loan or IBAN entry is required.
            if (editedContact.getContactInfos().size() == 0) {
                MessageBox.show(EditContactActivity.this, getString(R.string.contact_edit_contactinfo_empty_error));
            } else {
                // Walks entries from last to first and looks for an earlier one with the same
                // value and type; titles are ignored, so two cards with the same number but
                // different titles count as duplicates. The first duplicate found shows an error
                // and stops the save.
                for (int i = editedContact.getContactInfos().size() - 1; i >= 0; i--) {
                    boolean found = false;
                    ContactInfo editedContactInfo = editedContact.getContactInfos().get(i);
                    for (int j = i - 1; j >= 0; j--) {
                        ContactInfo other = editedContact.getContactInfos().get(j);
                        if (editedContactInfo.getValue().equals(other.getValue()) &&
                                editedContactInfo.getType() == other.getType()) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        MessageBox.show(EditContactActivity.this, getString(R.string.contact_edit_contactinfo_duplicate_error));
                        View errorView = _contactInfoLayout.get(editedContactInfo.getType()).getChildAt(i);
                        if (errorView instanceof ContactInfoWidget) {
                            ((ContactInfoWidget) errorView).changeFocus();
                        }
                        return;
                    }
                }

                // The dialog stays up until update receives the repository's success or failure
                // notification. It is hidden while the login dialog is shown.
                _progressDialog.show();
                // The result arrives later through update. If the repository needs a login, the
                // progress dialog is hidden and a login dialog is shown; after a successful login
                // the same contact is saved once more, and a second login-required failure only
                // hides the dialog.
                try {
                    ContactRepository.getCurrent().saveContact(editedContact);
                } catch (LoginRequiredException e) {
                    _progressDialog.hide();
                    new LoginDialog.Builder(EditContactActivity.this, new LoginDialog.OnSuccessfulLoginListener() {
                        @Override
                        public void onSuccessfulLogin() {
                            _progressDialog.show();
                            try {
                                ContactRepository.getCurrent().saveContact(editedContact);
                            } catch (LoginRequiredException ignored) {
                                _progressDialog.hide();
                            }

                        }
                    }).build().show();
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Notifications of other kinds are ignored. Any ChangeNotifyEventArgs hides the progress
        // dialog; a failure shows a long snackbar with a message built for the "newcontact"
        // context, and a success closes the screen.
        if (o instanceof ChangeNotifyEventArgs) {
            ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) o;
            _progressDialog.hide();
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

    /**
     * In edit mode copies the stored fields into the form and adds one widget per entry read from
     * ContactInfoRepository by contact id; in add mode the form stays empty.
     */
    private void init() {
        if (contact != null) {
            _nameEditText.setText(contact.getName());
            _lastNameEditText.setText(contact.getLastName());
            _phoneEditText.setText(contact.getMobile());
            _emailEditText.setText(contact.getEmail());

            List<ContactInfo> contactContactInfoList = ContactInfoRepository.getCurrent().getContactInfoList(contact.getContactId());
            for (ContactInfo contactInfo : contactContactInfoList) {
                addNewContactInfo(contactInfo.getType(), contactInfo);
            }
            _nameEditText.requestFocus();
        }
    }

    /**
     * Adds a blank widget only when the type's list has none yet or its last widget holds a
     * complete entry, so repeated taps do not stack blank rows; the new widget takes focus.
     */
    private void addNewContactInfo(final ContactType type) {
        LinearLayout viewLayout = _contactInfoLayout.get(type);
        ContactInfoWidget lastWidget = null;
        for (int i = viewLayout.getChildCount() - 1; i >= 0; i--) {
            if (viewLayout.getChildAt(i) instanceof ContactInfoWidget) {
                lastWidget = (ContactInfoWidget) viewLayout.getChildAt(i);
                break;
            }
        }

        if (lastWidget == null || lastWidget.getContactInfo() != null) {
            ContactInfoWidget widget = addNewContactInfo(type, null);
            widget.changeFocus();
        }
    }

    /**
     * A given initial value fills the widget; otherwise only its type is set. The remove listener
     * captures this widget and type so it deletes itself from the right list.
     */
    private ContactInfoWidget addNewContactInfo(final ContactType type, ContactInfo initialValue) {
        final ContactInfoWidget widget = new ContactInfoWidget(EditContactActivity.this);
        if (initialValue != null) {
            widget.setContentInfo(initialValue);
        } else {
            widget.setContentType(type);
        }
        widget.setRemoveContactInfoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeContactInfo(widget, type);
            }
        });
        LinearLayout viewLayout = _contactInfoLayout.get(type);
        viewLayout.addView(widget);
        return widget;
    }

    private void removeContactInfo(ContactInfoWidget widget, ContactType type) {
        LinearLayout viewLayout = _contactInfoLayout.get(type);
        // removeViewInLayout does not trigger a layout pass by itself, hence the explicit
        // requestLayout so the list redraws.
        viewLayout.removeViewInLayout(widget);
        viewLayout.requestLayout();
    }
}
