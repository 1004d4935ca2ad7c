package com.ixnolin.mobilebank.ac.viewers;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.fragments.ContactsListFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The account / contact picker that SelectContactClickListener opens from a source or target
 * field. The caller passes the kinds it accepts as a ContactTypeOwner[] under
 * "CONTACT_COMP_TYPES_OWNERS"; the embedded ContactsListFragment reads them from this screen's
 * intent, lists the matching entries (the user's own first) and, once one number is picked, sets
 * it as RESULT_OK with "CONTACT_COMP_RESULT_NUMBER" and closes this screen.
 */
public class ContactsListNew extends FormActivity implements ContactsListFragment.onFragmentIntraction {
    private static final Logger logger = LoggerFactory.getLogger(ContactsListNew.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contacts_list_new);
        setupActionBar();

        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            ContactsListFragment fragment = new ContactsListFragment();
            fragment.setCallback(this);
            fragmentManager.beginTransaction().replace(R.id.fragment_contacts_list, fragment).commit();
        }
    }

    @Override
    public void onSearchMenuItemActionExpand() {
    }

    @Override
    public void onSearchMenuItemActionCollapse() {
    }

    /**
     * Only used when the list adds to a contact (AddToContacts); picking goes through the list's
     * own result.
     */
    @Override
    public void onContactItemClicked(int id) {
    }
}
