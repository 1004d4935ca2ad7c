/*
 * Builds one shared map of contacts keyed by contact id, merging ContactRepository's entries with
 * an entry under id -1 for the user, whose infos list the user's deposits, payable loans and
 * cards. The shared instance observes the card, loan, deposit and contact repositories; any change
 * rebuilds the map and forwards the notification to its own observers on the main thread. Filter
 * methods return new, unregistered instances holding the selected contacts, and search methods
 * match infos by value, title or name.
 */
package net.gartavex.objectmodel;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilteredContacts extends Observable implements Observer {
    private static final Logger logger = LoggerFactory.getLogger(FilteredContacts.class);
    private static FilteredContacts instance;

    /**
     * The first call loads all contacts and registers the instance with the four repositories.
     */
    public static FilteredContacts getInstance() {
        if (instance == null) {
            instance = new FilteredContacts(true);
        }
        return instance;
    }

    /**
     * Key -1 holds the user's own entry, built in refreshContacts.
     */
    private Map<Integer, Contact> contacts;

    /**
     * With firstTime false the map starts empty and nothing is registered, which is how the filter
     * methods create their result holders.
     */
    private FilteredContacts(Boolean firstTime) {
        contacts = new HashMap<>();
        if (firstTime) {
            refreshContacts();
            CardRepository.getCurrent().addObserver(this);
            LoanRepository.getCurrent().addObserver(this);
            DepositRepository.getCurrent().addObserver(this);
            ContactRepository.getCurrent().addObserver(this);
        }
    }

    /**
     * Returns a new list in the map's unspecified order; adding or removing items in it leaves the
     * map unchanged.
     */
    public ArrayList<Contact> getList() {
        ArrayList<Contact> result = new ArrayList<>();
        result.addAll(contacts.values());
        return result;
    }

    /**
     * Appends one info per card to the user's entry, numbered counter, counter+1 and so on, and
     * returns the next unused number; the user entry must already exist.
     */
    private int addCardToInfo(int counter) {
        for (Card card : CardRepository.getCurrent().getSortedArray()) {
            getUser().getContactInfos().add(new ContactInfo(counter++, card));
        }
        return counter;
    }

    private int addDepositToInfo(int counter) {
        for (Deposit deposit : DepositRepository.getCurrent().getSortedArray()) {
            getUser().getContactInfos().add(new ContactInfo(counter++, deposit));
        }
        return counter;
    }

    private int addLoanToInfo(int counter) {
        for (Loan loan : LoanRepository.getCurrent().payableToArray()) {
            getUser().getContactInfos().add(new ContactInfo(counter++, loan));
        }
        return counter;
    }

    private Contact getUser() {
        return contacts.get(-1);
    }

    public Contact getContact(Integer id) {
        return contacts.get(id);
    }

    public boolean hasUser() {
        return getUser() != null;
    }

    /**
     * Rebuilds from scratch: repository contacts first, then the user entry, which replaces any
     * contact with id -1 because add uses put. The user's infos are then filled with deposits,
     * loans and cards in that order, each group numbered from the running counter.
     */
    public void refreshContacts() {
        int counter = 0;
        contacts.clear();
        addToContactsType(ContactRepository.getCurrent().toArray());
        Contact me = new Contact();
        me.setLastName("");
        me.setContactId(-1);
        me.addCustomerContactInfos(new ArrayList<ContactInfo>());
        add(me);
        counter += addDepositToInfo(counter);
        counter += addLoanToInfo(counter);
        addCardToInfo(counter);
    }

    public void add(Contact contact) {
        contacts.put(contact.getContactId(), contact);
    }

    /**
     * For a new id a copy with an empty info list is stored, so the info is not appended to the
     * caller's contact; for a known id the info is appended to the stored entry.
     */
    public void add(Contact c, ContactInfo info) {
        if (contacts.containsKey(c.getContactId())) {
            contacts.get(c.getContactId()).addContactInfo(info);
            contacts.put(c.getContactId(), contacts.get(c.getContactId()));
        } else {
            Contact temp = new Contact(c.getContactId(), c.getName(), c.getLastName(), c.getMobile(), c.getEmail(), new ArrayList<ContactInfo>());
            temp.addContactInfo(info);
            contacts.put(c.getContactId(), temp);
        }
    }

    /**
     * Builds a new holder from contacts with infos whose (type, owner) pair is in the filter's
     * list for that owner; contacts with no matching info are left out. For MYSELF, deposit infos
     * must also pass the place-type check below; for other owners, every contact except the user
     * is checked.
     */
    public FilteredContacts filterContacts(Map<ContactOwner, List<ContactTypeOwner>> contactTypeFilter) {
        FilteredContacts filterdContact = new FilteredContacts(false);

        for (ContactOwner owner : contactTypeFilter.keySet()) {
            if (owner == ContactOwner.MYSELF) {
                for (ContactInfo contactInfo : getUser().getContactInfos()) {
                    if (contactTypeFilter.get(owner).contains(new ContactTypeOwner(contactInfo.getType(), owner))) {
                        if (contactInfo.getType() == ContactType.DEPOSIT) {
                            // indexOf picks the first filter entry equal to this pair, and its
                            // place type decides: SOURCE needs canBeSource and DESTINATION needs
                            // canBeDestination on the deposit found by the info's value, while any
                            // other value accepts it.
                            TransferPlaceType placeType = contactTypeFilter.get(owner).get(contactTypeFilter.get(owner).indexOf(new ContactTypeOwner(contactInfo.getType(), owner))).getPlaceType();
                            if (placeType == TransferPlaceType.SOURCE) {
                                if (DepositRepository.getCurrent().get(contactInfo.getValue()).canBeSource()) {
                                    filterdContact.add(getUser(), contactInfo);
                                }
                            } else if (placeType == TransferPlaceType.DESTINATION) {
                                if (DepositRepository.getCurrent().get(contactInfo.getValue()).canBeDestination()) {
                                    filterdContact.add(getUser(), contactInfo);
                                }
                            } else {
                                filterdContact.add(getUser(), contactInfo);
                            }
                        } else {
                            filterdContact.add(getUser(), contactInfo);
                        }
                    }
                }
            } else {
                for (Integer contactId : contacts.keySet()) {
                    if (contacts.get(contactId).getContactInfos() != null && contactId != -1) {
                        for (ContactInfo contactInfo : contacts.get(contactId).getContactInfos()) {
                            if (contactTypeFilter.get(owner).contains(new ContactTypeOwner(contactInfo.getType(), owner))) {
                                filterdContact.add(contacts.get(contactId), contactInfo);
                            }
                        }
                    }
                }
            }
        }
        return filterdContact;
    }

    /**
     * Copies every contact except the user; contacts with infos are rebuilt through add(c, info),
     * while those with a null or empty list are stored as the same object.
     */
    public FilteredContacts filterContacts() {
        FilteredContacts filterdContact = new FilteredContacts(false);

        for (Integer contactId : contacts.keySet())
            if (contactId != -1) {
                ArrayList<ContactInfo> contactInfos = contacts.get(contactId).getContactInfos();
                if (contactInfos != null && contactInfos.size() > 0) {
                    for (ContactInfo contactInfo : contacts.get(contactId).getContactInfos()) {
                        filterdContact.add(contacts.get(contactId), contactInfo);
                    }
                } else {
                    filterdContact.add(contacts.get(contactId));
                }
            }
        return filterdContact;
    }

    /**
     * Merges by id: a repeated id appends its infos to the entry already in the map instead of
     * replacing it.
     */
    private void addToContactsType(ArrayList<Contact> returnedContacts) {
        for (Contact c : returnedContacts) {
            if (contacts.containsKey(c.getContactId())) {
                if (c.getContactInfos() != null) {
                    contacts.get(c.getContactId()).getContactInfos().addAll(c.getContactInfos());
                }
            } else {
                contacts.put(c.getContactId(), c);
            }
        }
    }

    /**
     * Returns the first info whose value equals number exactly, or null when none does or the list
     * is null.
     */
    public ContactInfo filterContactsWithNumber(Contact filterdContact, String number) {
        ContactInfo result = null;
        if (filterdContact.getContactInfos() != null)
            for (ContactInfo contactInfo : filterdContact.getContactInfos()) {
                if (contactInfo.getValue().equals(number)) {
                    result = contactInfo;
                    break;
                }
            }
        return result;
    }

    public ContactInfo filterContactsWithInfo(Contact filterdContact, String searchText) {
        ContactInfo result = null;
        if (filterdContact.getContactInfos() != null)
            for (ContactInfo contactInfo : filterdContact.getContactInfos()) {
                // Only value and title are lower-cased, so searchText must already be lower case:
                // "ali" matches a value "ALI", but "Ali" does not.
                if (contactInfo.getValue().toLowerCase().contains(searchText) || contactInfo.getTitle().toLowerCase().contains(searchText)) {
                    result = contactInfo;
                    break;
                }
            }
        return result;
    }

    public ContactInfo findUser(String number) {
        // Spaces are stripped first, so "0912 345" is searched as "0912345"; the user's infos are
        // checked before the other contacts.
        number = number.replaceAll(" ", "");
        ContactInfo result = filterContactsWithNumber(getUser(), number);
        if (result == null) {
            for (Contact contact : contacts.values()) {
                result = filterContactsWithNumber(contact, number);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    public ArrayList<Contact> getFilterdContacts(String searchText) {
        ArrayList<Contact> filterdContact = new ArrayList<>();
        for (Contact contact : contacts.values()) {
            // A contact matches on any info or on "name lastname" in lower case: first name "Ab"
            // and last name "Cd" give "ab cd", which "b c" matches.
            String fullName = contact.getName().toLowerCase() + " " + contact.getLastName().toLowerCase();
            if (filterContactsWithInfo(contact, searchText) != null || fullName.contains(searchText)) {
                filterdContact.add(contact);
            }
        }
        return filterdContact;
    }

    public int size() {
        return contacts.size();
    }

    /**
     * Returns the single info only when the contact exists and has exactly one; zero, several or
     * an unknown id give null.
     */
    public ContactInfo getOnlyNumber(int contactId) {
        Contact contact = contacts.get(contactId);
        if (contact != null && contact.getContactInfos() != null && contact.getContactInfos().size() == 1) {
            return contact.getContactInfos().get(0);
        } else {
            return null;
        }
    }

    /**
     * True only when the map holds nothing but the user entry.
     */
    public boolean hasOnlyUser() {
        return size() == 1 && hasUser();
    }

    /**
     * setChanged is needed because Observable's notifyObservers does nothing unless the changed
     * flag is set.
     */
    @Override
    public void update(Observable o, Object arg) {
        logger.debug("update method called");
        refreshContacts();
        setChanged();
        notifyObservers(arg);
    }


    /**
     * Observers always run on the main thread: from another thread the call is posted to the front
     * of the main looper's queue and returns before they run.
     */
    @Override
    public void notifyObservers(final Object data) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    FilteredContacts.super.notifyObservers(data);
                }
            });
        } else {
            super.notifyObservers(data);
        }
    }

    /**
     * The next getInstance then builds, loads and registers a fresh instance.
     */
    public static void clearCurrent() {
        instance = null;
    }


}
