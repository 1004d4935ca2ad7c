/*
 * Turns the contact list into sorted, letter-grouped items for a FlexibleAdapter list, and holds
 * the contact picker's shared state in a single lazily created instance. getContactsAsFlexibleItem
 * reads the device locale and wraps each Contact with a name and family name chosen for that
 * locale. It then sorts the wrappers and walks them in order, starting a new header whenever the
 * first letter of the index name changes. The selected ContactTypeOwner entries are grouped by
 * owner into mapOwnerToTypes, which decides which contacts FilteredContacts returns outside view
 * mode, whether loading has finished and whether any records exist. As an observer of
 * FilteredContacts it re-filters whenever that source notifies, and returnResult hands a chosen
 * number back to the hosting activity.
 */
package com.ixnolin.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sarmaye.mb.R;
import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.fragments.ContactsListFragment;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import net.gartavex.objectmodel.CardRepository;
import net.gartavex.objectmodel.Contact;
import net.gartavex.objectmodel.ContactInfo;
import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactRepository;
import net.gartavex.objectmodel.ContactTypeOwner;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.FilteredContacts;
import net.gartavex.objectmodel.LoanRepository;

public class ContactsUtil implements Observer {

    /**
     * Created on the first getInstance call and never reset in this class, so every caller shares
     * its mode, owner types and filtered contacts.
     */
    private static ContactsUtil instance = null;
    /****
     * LatestIndex is used to round up Contacts whose are in same letter like
     * Nazin and Nazita These listed contacts got into the same group
     */
    private String LatestIndex = "";

    /**
     * Starts as VIEW and clear resets it to VIEW; any other mode makes refreshContactsList filter
     * by owner types and lets returnResult deliver a result.
     */
    private ListMode listMode;
    /**
     * Null until refreshContactsList first runs, so the getters that read it need
     * setContactsOwnersTypes or an observer update to have happened first.
     */
    private FilteredContacts contacts;
    /**
     * Set through setContactListFragment; close and returnResult dereference it, so it must be set
     * before either is called.
     */
    private ContactsListFragment contactsListFragment;

    /**
     * Live set returned by getContactsOwnersTypes and iterated when the owner map is rebuilt; null
     * entries are never added to it.
     */
    private Set<ContactTypeOwner> contactsOwnersTypes;

    /**
     * Each owner is keyed to the entries that name it; the map is rebuilt by
     * createMapForContactTypeOwner and read by isReady, hasExistingRecords and the non-view
     * filter.
     */
    private Map<ContactOwner, List<ContactTypeOwner>> mapOwnerToTypes;


    /**
     * Captured by initLocale at the start of each getContactsAsFlexibleItem call; the public name
     * getters read it, so calling them before any build throws a NullPointerException.
     */
    private Locale currentLocale;

    private ContactsUtil() {

        // Registering here means every notification from FilteredContacts re-runs
        // refreshContactsList through update.
        FilteredContacts.getInstance().addObserver(this);
        contactsOwnersTypes = new HashSet<>();
        listMode = ListMode.VIEW;
        mapOwnerToTypes = new HashMap<>();
    }

    public static ContactsUtil getInstance() {
        if (instance == null)
            instance = new ContactsUtil();
        return instance;
    }

    /**
     * Set during each build before sorting, because the comparator, getIndexName and
     * getSubIndexName all read this field instead of taking a parameter.
     */
    private boolean isSortByFamilyName;

    public ArrayList<AbstractFlexibleItem> getContactsAsFlexibleItem(ArrayList<Contact> inputContactsList,
                                                                     boolean isSortByFamilyName) {
        // Must run before wrapContactItems, whose name lookups depend on the locale.
        initLocale();

        // Cleared so the last letter from a previous build cannot suppress the first header of
        // this one.
        LatestIndex = "";

        HeaderContactItem latestHeaderItem;

        ArrayList<ContactItemWrapper> items = wrapContactItems(inputContactsList);

        latestHeaderItem = null;

        ArrayList<AbstractFlexibleItem> outPut = new ArrayList<>(inputContactsList.size());
        this.isSortByFamilyName = isSortByFamilyName;
        sortContacts(items);
        for (ContactItemWrapper item : items) {
            String contactIndexName = getIndexName(item);

            String contactSubIndexName = getSubIndexName(item);

            // Runs for every item, the -1 entry included; a new header object is made only when
            // the first letter changes, so consecutive items sharing a letter reuse one header
            // instance.
            latestHeaderItem = modifyHeaderItemIfNeeded(
                            latestHeaderItem,
                            contactIndexName);
            // The id -1 entry stands for the user: it is inserted at the front under its own
            // personal header and titled with the app's username instead of its contact name.
            if (item.getId() == -1) {
                outPut.add(0, getInstance().newContactItem(-1, "",
                        AppConfig.getNameOfUsername(),
                        personalHeaderItem()));
                continue;
            }
            // When both names match, for example a contact with no last name whose family name
            // fell back to the name, the title is left empty so the text is not shown twice; the
            // index name always goes into the subtitle.
            if (contactIndexName
                    .equals(contactSubIndexName)) {
                outPut.add(
                        newContactItem(
                                item.getId(),
                                "",
                                contactIndexName,
                                latestHeaderItem));
            } else {
                outPut.add(newContactItem(
                        item.getId(),
                        contactSubIndexName,
                        contactIndexName,
                        latestHeaderItem));
            }
        }

        return outPut;
    }

    private void initLocale() {
        // Reads the primary locale from the application's resource configuration.
        currentLocale = App.getCurrent().getResources().getConfiguration().locale;
    }

    private ArrayList<ContactItemWrapper> wrapContactItems(ArrayList<Contact> inputContactsList) {

        ArrayList<ContactItemWrapper> outPut = new ArrayList<>(inputContactsList.size());

        for (Contact contactItem : inputContactsList) {
            ContactItemWrapper newItemWrapper = new ContactItemWrapper();
            // Both names are resolved once here, so sorting and grouping only ever compare strings
            // that are never null.
            newItemWrapper.setName(getContactNameByCurrentLocale(contactItem));
            newItemWrapper.setFamilyName(getContactLastNameByCurrentLocale(contactItem));
            newItemWrapper.setId(contactItem.getContactId());
            outPut.add(newItemWrapper);
        }

        return outPut;
    }

    private String getIndexName(ContactItemWrapper item) {
        // In family-name mode the header letter comes from the family name and the name becomes
        // the secondary text; otherwise the roles swap.
        return isSortByFamilyName ? item.getFamilyName() : item.getName();
    }

    private String getSubIndexName(ContactItemWrapper item) {
        return isSortByFamilyName ? item.getName() : item.getFamilyName();
    }

    /**
     * Returns the header passed in unless the first letter differs from LatestIndex; then
     * LatestIndex becomes the upper-cased letter and a fresh header is built from it. Example:
     * Nazin then nazita both give N, so the second item reuses the N header.
     */
    private HeaderContactItem modifyHeaderItemIfNeeded(HeaderContactItem latestHeaderItem, String contactIndexName) {
        String firstCharacter = extractFirstCharacter(contactIndexName);

        if (needsNewHeaderForThisCharacter(firstCharacter)) {
            modifyLatestIndex(firstCharacter.toUpperCase());
            latestHeaderItem = newHeaderItem();
        }
        return latestHeaderItem;
    }

    public String getContactNameByCurrentLocale(Contact item) {
        // A Persian locale shows the native name; any other locale prefers a non-empty foreign
        // name and falls back to the native name. A missing name yields an empty string, never
        // null.
        return "fa".equals(currentLocale.getLanguage()) ? (item.getName() != null ? item
                .getName() : "")
                : (itemIsNotNullOrEmpty(item
                .getForeignName()) ? item
                .getForeignName() : (item
                .getName() != null ? item
                .getName() : ""));
    }

    public String getContactLastNameByCurrentLocale(Contact item) {

        // Falls back through the foreign last name (outside the Persian locale only), then the
        // last name, then the display name, so a contact with only a name gets that name as its
        // family name and the result is never null.
        return "fa".equals(currentLocale.getLanguage()) ? (itemIsNotNullOrEmpty(item
                .getLastName()) ? item.getLastName() : getContactNameByCurrentLocale(item))
                : (itemIsNotNullOrEmpty(item
                .getForeignLastName()) ? item
                .getForeignLastName() : (itemIsNotNullOrEmpty(item
                .getLastName()) ? item
                .getLastName() : getContactNameByCurrentLocale(item)));
    }

    private void modifyLatestIndex(String input) {
        LatestIndex = input;
    }

    /****
     * LatestIndex make Faramarz and faraz in F group so we have to get the
     * first character (F)
     *
     * @param contactIndexItem
     * @return first character of string
     */
    private String extractFirstCharacter(String contactIndexItem) {
        // An empty index name maps to a single space, so such contacts get a header titled with a
        // space instead of failing in substring.
        return contactIndexItem.isEmpty() ? " "
                : contactIndexItem.substring(0, 1);
    }

    private boolean needsNewHeaderForThisCharacter(String firstCharacter) {
        // Compares ignoring case because LatestIndex is stored upper-cased while the incoming
        // letter keeps its original case.
        return LatestIndex.equalsIgnoreCase(firstCharacter) ? false : true;
    }

    private void sortContacts(ArrayList<ContactItemWrapper> inputList) {
        // Both sides are lower-cased with the default locale and compared with String.compareTo,
        // so the order follows character codes rather than a locale collator.
        Collections.sort(inputList,
                new Comparator<ContactItemWrapper>() {

                    @Override
                    public int compare(ContactItemWrapper contactOne,
                                       ContactItemWrapper contactTwo) {
                        int compareTo;
                        // If either contact has an empty family name, the pair is compared by name
                        // alone in both modes; family names only take part when both are present.
                        if (isSortByFamilyName) {
                            if (itemIsNotNullOrEmpty(contactOne
                                    .getFamilyName())
                                    && itemIsNotNullOrEmpty(contactTwo
                                    .getFamilyName())) {
                                compareTo = contactOne
                                        .getFamilyName()
                                        .toLowerCase()
                                        .compareTo(
                                                contactTwo.getFamilyName()
                                                        .toLowerCase());
                                if (compareTo == 0) {
                                    // Ties on family name are broken by name, so two contacts with
                                    // family name Smith and names Ann and Bob put Ann first.
                                    compareTo = contactOne.getName()
                                            .toLowerCase()
                                            .compareTo(contactTwo.getName().toLowerCase());
                                }
                            } else {
                                compareTo = contactOne
                                        .getName()
                                        .toLowerCase()
                                        .compareTo(
                                                contactTwo.getName()
                                                        .toLowerCase());
                            }
                        } else {
                            // In name mode names are compared first, and ties are broken by
                            // family name.
                            if (itemIsNotNullOrEmpty(contactOne
                                    .getFamilyName())
                                    && itemIsNotNullOrEmpty(contactTwo
                                    .getFamilyName())) {
                                compareTo = contactOne
                                        .getName()
                                        .toLowerCase()
                                        .compareTo(
                                                contactTwo.getName()
                                                        .toLowerCase());
                                if (compareTo == 0) {
                                    compareTo = contactOne
                                            .getFamilyName()
                                            .toLowerCase()
                                            .compareTo(
                                                    contactTwo.getFamilyName()
                                                            .toLowerCase());
                                }
                            } else {
                                compareTo = contactOne
                                        .getName()
                                        .toLowerCase()
                                        .compareTo(
                                                contactTwo.getName()
                                                        .toLowerCase());
                            }
                        }
                        return compareTo;
                    }
                });
    }

    private boolean itemIsNotNullOrEmpty(String item) {
        return item != null && !item.isEmpty();
    }

    public HeaderContactItem newHeaderItem() {
        // The id is H plus the current letter, so headers for the same letter in separate builds
        // get equal ids; the title is the bare letter.
        HeaderContactItem headerItem = new HeaderContactItem("H"
                + LatestIndex);
        headerItem.setTitle(LatestIndex);
        return headerItem;
    }

    public ComplexContactItem newContactItem(int contactId, String contactName,
                                             String contactLastName, IHeader header) {
        // The header must be a HeaderContactItem or the cast throws ClassCastException; the
        // contact id is stored in string form, so 42 becomes "42".
        ComplexContactItem item = new ComplexContactItem(String.valueOf(contactId), (HeaderContactItem) header);
        item.setTitle(contactName);
        item.setSubtitle(contactLastName);
        return item;
    }

    private HeaderContactItem personalHeaderItem() {
        String headerTitle = App
                .getCurrent()
                .getResources()
                .getString(R.string.personal_contact_title);
        // Uses the same H-prefix id scheme as the letter headers, keyed by the localized personal
        // title.
        HeaderContactItem headerItem = new HeaderContactItem("H" + headerTitle);
        headerItem.setTitle(headerTitle);
        return headerItem;
    }

    public interface OnItemInteraction {
        void onItemClicked(int position);
    }

    /**
     * Stored by setCallback and handed out by getCallbak; this class never invokes it itself.
     */
    private OnItemInteraction mCallback;

    public void close() {
        // Throws if no fragment was set or if the fragment's getActivity returns null.
        contactsListFragment.getActivity().finish();
    }

    public void returnResult(ContactInfo contactInfo) {
        Intent sendIntent = new Intent();
        // A null contactInfo still produces a result: an intent with no extras.
        if (contactInfo != null) {
            Bundle result = new Bundle();
            result.putString("CONTACT_COMP_RESULT_NUMBER",
                    contactInfo.getValue());
            sendIntent.putExtras(result);
        }
        // In view mode, or with no attached activity, nothing is returned and the activity is not
        // finished.
        if (contactsListFragment.getActivity() != null && !isViewMode()) {
            contactsListFragment.getActivity().setResult(Activity.RESULT_OK,
                    sendIntent);
            contactsListFragment.getActivity().finish();
        }
    }

    public ArrayList<Contact> getContactList() {
        return contacts.getList();
    }

    public Contact getContact(int contact_id) {
        return contacts.getContact(contact_id);
    }

    public ContactInfo getOnlyNumber(int id) {
        return contacts.getOnlyNumber(id);
    }

    public boolean hasOnlyUser() {
        return contacts.hasOnlyUser();
    }

    public void clear() {
        // mapOwnerToTypes and the current filtered contacts keep their values until
        // setContactsOwnersTypes or an observer update rebuilds them.
        contactsOwnersTypes.clear();
        listMode = ListMode.VIEW;

    }

    public boolean isListEmpty() {
        return contacts.size() == 0;
    }

    public ArrayList<Contact> getFilteredContactList(String filterString) {
        return contacts.getFilterdContacts(filterString);
    }

    /**
     * Only owners present in the map are checked. MYSELF waits on the repositories for its types,
     * and CONTACT waits on the contact repository's callback. An empty map counts as ready.
     */
    public boolean isReady() {

        for (ContactOwner contactOwner : mapOwnerToTypes.keySet()) {
            if (contactOwner == ContactOwner.MYSELF &&
                    !isReady(mapOwnerToTypes.get(contactOwner)))
                return false;
            else if (contactOwner == ContactOwner.CONTACT &&
                    ContactRepository.getCurrent().getCallback() != null &&
                    ContactRepository.getCurrent().getCallback().isRunning())
                return false;
        }

        return true;
    }

    private boolean isReady(List<ContactTypeOwner> list) {
        for (ContactTypeOwner contactTypeOwner : list) {
            switch (contactTypeOwner.getType()) {
                case CARD:
                    // A null callback counts as idle, the same as one that is not running.
                    if (CardRepository.getCurrent().getCallback() != null && CardRepository.getCurrent().getCallback().isRunning())
                        return false;
                case LOAN:
                    if (LoanRepository.getCurrent().getCallback() != null && LoanRepository.getCurrent().getCallback().isRunning())
                        return false;
                case DEPOSIT:
                    if (DepositRepository.getCurrent().getCallback() != null && DepositRepository.getCurrent().getCallback().isRunning())
                        return false;
            }
        }

        return true;
    }

    public void setListMode(ListMode mode) {
        this.listMode = mode;
    }

    public ListMode getListMode() {
        return listMode;
    }

    public Set<ContactTypeOwner> getContactsOwnersTypes() {
        return contactsOwnersTypes;
    }

    /**
     * Each non-null entry must be a ContactTypeOwner or the cast throws; nulls are skipped, and
     * entries equal under the set's equality collapse into one. The map is rebuilt before
     * refreshing because the non-view filter reads it.
     */
    public void setContactsOwnersTypes(Object[] contactsOwnersTypes) {
        this.contactsOwnersTypes.clear();
        for (Object object : contactsOwnersTypes) {
            if (object != null)
                this.contactsOwnersTypes.add((ContactTypeOwner) object);
        }
        createMapForContactTypeOwner();
        refreshContactsList();
    }

    public void setContactListFragment(ContactsListFragment contactListFrag) {
        contactsListFragment = contactListFrag;

    }

    public void createMapForContactTypeOwner() {
        // Cleared first so that owners no longer in the set lose their entries.
        mapOwnerToTypes.clear();
        for (ContactTypeOwner cto : getContactsOwnersTypes()) {
            addTypeToMap(cto);
        }

    }



    public void addTypeToMap(ContactTypeOwner contactTypeOwner) {
        if (contactTypeOwner != null) {
            List<ContactTypeOwner> contactTyps;
            // Entries are appended to the existing list for their owner, so CONTACT with two types
            // gives one key holding both.
            if (mapOwnerToTypes.containsKey(contactTypeOwner.getOwner())) {
                contactTyps = mapOwnerToTypes.get(contactTypeOwner.getOwner());
                contactTyps.add(contactTypeOwner);
            } else {
                contactTyps = new ArrayList<>();
                contactTyps.add(contactTypeOwner);

                mapOwnerToTypes.put(contactTypeOwner.getOwner(), contactTyps);
            }
        }
    }

    public void refreshContactsList() {
        // View mode calls filterContacts with no owner map; the other modes pass mapOwnerToTypes
        // to restrict the result.
        if (isViewMode())
            contacts = FilteredContacts.getInstance().filterContacts();
        else
            contacts = FilteredContacts.getInstance().filterContacts(mapOwnerToTypes);
    }

    public void setCallback(OnItemInteraction callback) {
        mCallback = callback;
    }

    public List<ContactTypeOwner> getContactTypes(ContactOwner owner) {
        // Returns null for an owner that has no selected types.
        return mapOwnerToTypes.get(owner);
    }

    public OnItemInteraction getCallbak() {
        return mCallback;
    }

    public boolean isViewMode() {
        return listMode == ListMode.VIEW;
    }

    public boolean hasExistingRecords() {
        // True as soon as any selected source has data: the contact repository for CONTACT, or the
        // card, loan or deposit repository of any MYSELF type. With nothing selected the result is
        // false.
        if (mapOwnerToTypes.containsKey(ContactOwner.CONTACT)
                && ContactRepository.getCurrent().count() != 0)
            return true;
        else if (mapOwnerToTypes.containsKey(ContactOwner.MYSELF)) {
            for(ContactTypeOwner contactTypeOwner: mapOwnerToTypes.get(ContactOwner.MYSELF)){
                switch (contactTypeOwner.getType()) {
                    case CARD:
                        if(CardRepository.getCurrent().count()!=0)
                            return true;
                        break;
                    case LOAN:
                        if(LoanRepository.getCurrent().count()!=0)
                            return true;
                        break;
                    case DEPOSIT:
                        if(DepositRepository.getCurrent().count()!=0)
                            return true;
                        break;
                }
            }
        }
        return false;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Called by FilteredContacts after the registration in the constructor; the notification
        // payload is ignored.
        refreshContactsList();
    }
}
