/*
 * Keeps an in-memory list of contacts, first read from the local "contact" table, in step with the
 * server through three asynchronous HTTP flows: a full contact fetch, a remove and a save. Each
 * flow blocks overlapping requests through a running flag on its HttpCallback, which a matching
 * event handler sets just before the network exchange. A network fetch whose hash differs from the
 * stored "mobileContactsHash" value clears this list and the ContactInfoRepository and rebuilds
 * both. Remove and save edit both repositories locally and then start a forced-network fetch.
 * Non-cancelled outcomes other than session expiry notify observers with a success or failure
 * object.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.ContactAndInfoDto;
import com.ixnolin.ebank.mobilebanking.api.dto.ContactAndInfoFullDto;
import com.ixnolin.ebank.mobilebanking.api.dto.GeneralDto;
import com.ixnolin.ebank.mobilebanking.api.dto.SaveContactDataResponseDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import net.gartavex.Registry;
import net.gartavex.data.ChangeEffectType;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeType;
import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.ExchangeHttpClientEventHandler;
import net.gartavex.exchange.HttpCallback;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.billing.ContactSearchHelper;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton repository of Contact objects. The instance is created lazily by getCurrent and
 * dropped by cleanCurrent or clean, so the next getCurrent reads the table again.
 */
public class ContactRepository extends Repository<Contact> {

    private static Logger logger = LoggerFactory.getLogger(ContactRepository.class);
    /**
     * Callback for the full contacts fetch that update starts; one instance is reused for every
     * fetch, so its running flag is what keeps fetches from overlapping.
     */
    private HttpCallback callback = new HttpCallback() {

        @Override
        public void onFailure(Call call, IOException e) {
            super.onFailure(call, e);
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
            } else if ("error=sessionExpire".equals(e.getMessage())) {
                Session.sessionExpiredOccurred(call, this);
            } else {
                setChanged();
                notifyObservers(new ChangeNotifyAvecFailure(e));
            }
        }

        @Override
        public void onResponse(Call call, okhttp3.Response response)
                throws IOException {
            super.onResponse(call, response);
            if (call.isCanceled()) {
                logger.debug("the request was cancelled before.");
                return;
            }
            try {
                // networkResponse is null when the response came entirely from the HTTP cache. In
                // that case the body is still parsed, but nothing is rebuilt and no observer is
                // notified.
                boolean fromNet = response.networkResponse() != null;
                logger.debug("onResponse: response is from {}", fromNet ? "network" : "cache");
                // Parsing may throw; a "general_expireSession" message is routed to session-expiry
                // handling in the catch below.
                GeneralDto gto = Session.getGeneralDto(response);
                if (fromNet) {
                    ChangeNotifyAvecSuccess<Contact> changeEventArgs =
                            new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnInsert, ChangeEffectType.CompleteReload);
                    // The cast assumes a contacts response parses to ContactAndInfoFullDto; any
                    // other type throws ClassCastException, which the catch reports as a failure.
                    ContactAndInfoFullDto fullDto = (ContactAndInfoFullDto) gto;
                    String latestHashValue = fullDto.getHash();
                    String mobileHashValue = Registry.getCurrent().getValue("mobileContactsHash");
                    logger.debug("current hash value is {}", "" + mobileHashValue);
                    logger.debug("received hash value is {}", latestHashValue);
                    // A rebuild happens only when the server sent a non-empty hash that differs
                    // from the stored one. For example, stored "a1" and received "b2" triggers a
                    // rebuild, while received "a1" or "" keeps the list and sends observers a
                    // success with no changed items.
                    if (latestHashValue != null &&
                            latestHashValue.length() > 0 &&
                            !latestHashValue.equals(mobileHashValue)) {
                        // Both repositories are emptied first, so infos belonging to contacts the
                        // server no longer returns do not remain.
                        clear();
                        ContactInfoRepository.getCurrent().clear();
                        if (fullDto.getContactAndInfos() != null) {
                            for (ContactAndInfoDto item : fullDto.getContactAndInfos()) {
                                Contact newContact = add(new Contact(item), true, false);
                                // A null result from add aborts the loop through the catch, before
                                // the hash is stored at the end of this block, so the next update
                                // still sends the old hash.
                                if (newContact == null) {
                                    throw new Exception("repository update failed");
                                }
                                if (item.getContactInfos() != null) {
                                    // The info array is copied into a new ArrayList before it is
                                    // handed to the contact.
                                    newContact.addContactInfos(new ArrayList<>(Arrays.asList(item.getContactInfos())));
                                }
                                changeEventArgs.getChangedItems().add(newContact);
                            }
                        }
                        logger.debug("contact hash value changed from {} to {}",
                                "" + mobileHashValue,
                                latestHashValue);
                        // The hash is stored only after every returned contact was added.
                        Registry.getCurrent().setValue("mobileContactsHash", latestHashValue);
                    }
                    // Statistics are recomputed and observers notified on every network response,
                    // whether or not the hash changed.
                    updateContactStatistics();
                    setChanged();
                    notifyObservers(changeEventArgs);
                }
            } catch (Exception e) {
                logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                if ("general_expireSession".equals(e.getMessage())) {
                    Session.sessionExpiredOccurred(call, this);
                } else {
                    updateContactStatistics();
                    setChanged();
                    notifyObservers(new ChangeNotifyAvecFailure(e));
                }
            }
        }
    };
    /**
     * Handler passed with each fetch request and run before the network exchange. It marks the
     * fetch callback as running, so a later update call is skipped. It also asks the UI to show
     * its refresh indicator, but only when the flag was not already set.
     */
    private ExchangeHttpClientEventHandler tag = new ExchangeHttpClientEventHandler() {

        @Override
        public void beforeNetworkExchange() {
            if (callback != null && !callback.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered");
                callback.setRunning(true);
                setChanged();
                notifyObservers(new UiNotifier("SWIPE_REFRESH"));
            }
        }
    };
    private static ContactRepository _Current;
    /**
     * Every contact info, loaded from ContactInfoRepository on the first findContact call and
     * reused by later calls.
     */
    private ArrayList<ContactInfo> allContactInfos;
    /**
     * Replaced by a new callback on each removeContact call that is not blocked by a running one.
     */
    private HttpCallback removeCallback;
    /**
     * Replaced by a new callback on each saveContact call that is not blocked by a running one.
     */
    private HttpCallback saveCallback;

    /**
     * Reads every row of the "contact" table, using Contact's column names, into _List. A null
     * cursor leaves the list empty, and the cursor is closed after the last row.
     */
    private ContactRepository() {
        _List = new ArrayList<>();
        final Cursor reader = DataContext.getCurrent().select(null, true, this.getTableName(), new Contact().getColumnNames());
        if (reader != null) {
            while (reader.moveToNext()) {
                _List.add(new Contact(reader));
            }
            reader.close();
        }
    }

    /**
     * Lazy creation without synchronization, unlike cleanCurrent.
     */
    public static ContactRepository getCurrent() {
        if (_Current == null) {
            _Current = new ContactRepository();
        }
        return _Current;
    }

    public static synchronized void cleanCurrent() {
        _Current = null;
    }

    /**
     * Returns the contact copies that hold infos of the given type for DEPOSIT, CARD, IBAN and
     * LOAN, and null for any other type. contactType must be non-null because equals is called on
     * it.
     */
    ArrayList<Contact> getContacts(ContactType contactType) {
        if (contactType.equals(ContactType.DEPOSIT)) {
            return getContactsOfType(ContactType.DEPOSIT);
        } else if (contactType.equals(ContactType.CARD)) {
            return getContactsOfType(ContactType.CARD);
        } else if (contactType.equals(ContactType.IBAN)) {
            return getContactsOfType(ContactType.IBAN);
        } else if (contactType.equals(ContactType.LOAN)) {
            return getContactsOfType(ContactType.LOAN);
        }
        return null;
    }

    /**
     * Adds up the info counts of the given contacts; for example, contacts with 1 and 3 infos give
     * 4. The list and each contact's info list must be non-null.
     */
    private int contactInfosCount(ArrayList<Contact> contacts) {
        int sum = 0;
        for (Contact c : contacts) {
            sum += c.getContactInfos().size();
        }
        return sum;
    }

    /**
     * For each contact with at least one info of the given type, builds a new Contact that copies
     * the identity, name, email and mobile fields and holds only the matching infos. Contacts with
     * no match are left out, and the stored contacts are not changed. Example: a contact with one
     * CARD and one IBAN info, asked for CARD, yields a copy holding just the CARD info.
     */
    private ArrayList<Contact> getContactsOfType(ContactType type) {
        ArrayList<Contact> result = new ArrayList<>();
        for (Contact item : this._List) {
            ArrayList<ContactInfo> resultContactInfos = new ArrayList<>();
            if (item.getContactInfos() != null) {
                for (ContactInfo contactInfoItem : item.getContactInfos()) {
                    // Null infos and infos with a null type are skipped.
                    if (contactInfoItem != null &&
                            contactInfoItem.getType() != null &&
                            contactInfoItem.getType().equals(type)) {
                        resultContactInfos.add(contactInfoItem);
                    }
                }
            }
            if (!resultContactInfos.isEmpty()) {
                Contact foundContact = new Contact();
                foundContact.setName(item.getName());
                foundContact.setContactId(item.getContactId());
                foundContact.setLastName(item.getLastName());
                foundContact.setForeignName(item.getForeignName());
                foundContact.set_foreignLastName(item.getForeignLastName());
                foundContact.setEmail(item.getEmail());
                foundContact.setMobile(item.getMobile());
                foundContact.addCustomerContactInfos(resultContactInfos);
                result.add(foundContact);
            }
        }
        return result;
    }


    @Override
    public String getTableName() {
        return "contact";
    }

    public HttpCallback getCallback() {
        return callback;
    }

    /**
     * Starts a contacts fetch unless one is still running. The stored hash goes with the request
     * so the server can tell whether the list changed. The cacheControl argument is passed
     * through; a response served from cache does not rebuild anything.
     */
    public void update(CacheControl cacheControl) {
        if (callback != null && callback.isRunning()) {
            logger.debug("the last contacts request is still Executing.");
        } else {
            String hashValue = Registry.getCurrent().getValue("mobileContactsHash");
            if (hashValue == null || hashValue.length() == 0) {
                // When no hash is stored, for example before the first fetch, the literal string
                // "null" is sent instead.
                hashValue = "null";
            }
            if (Session.getCurrent() != null) {
                Call call = Session.getCurrent()
                        .runGet(cacheControl,
                                RequestFactory.getContactsRequest(hashValue),
                                tag);
                // Runs asynchronously; the callback fires later on the HTTP client's thread.
                call.enqueue(callback);
            } else {
                logger.debug("Session is null, probably session has expired.");
            }
        }
    }

    @Override
    public void clean() {
        super.clean();
        _Current = null;
    }

    /**
     * Linear search that returns the first contact with this id, or null if none has it.
     */
    public Contact getContactByID(int contactID) {
        for (Contact contact : _List) {
            if (contact.getContactId() == contactID) {
                return contact;
            }
        }
        return null;
    }

    /**
     * Finds the stored contact by id rather than by reference, so a copy of a contact can be
     * passed in. It removes the first match, then removes every info with that id from
     * ContactInfoRepository. The loop stops after the removal, so the list is not iterated further
     * after it has changed.
     */
    private void removeContactAndContactInfoList(Contact originalContact) {
        for (Contact contact : this._List) {
            if (contact.getContactId() == originalContact.getContactId()) {
                remove(contact, true, false);
                break;
            }
        }
        ArrayList<ContactInfo> contactInfoList = ContactInfoRepository
                .getCurrent()
                .getContactInfoList(originalContact.getContactId());
        for (ContactInfo contactInfo : contactInfoList) {
            ContactInfoRepository.getCurrent().remove(contactInfo, true, false);
        }
    }

    /**
     * Looks for an info whose value equals the given text exactly, then for the contact whose id
     * that info carries. Returns LOCAL_CONTACT with both set on the first such pair, or null when
     * no pair is found.
     */
    public ContactSearchHelper.SearchResult findContact(final String contactInfoElement) {
        if (allContactInfos == null) {
            allContactInfos = ContactInfoRepository.getCurrent().getContactInfoList();
        }
        for (ContactInfo contactInfo : allContactInfos) {
            if (!contactInfo.getValue().equals(contactInfoElement)) {
                continue;
            }
            int foundId = contactInfo.getContactId();
            for (Contact item : this._List) {
                if (item.getContactId() != foundId) {
                    continue;
                }
                ContactSearchHelper.SearchResult result;
                // The returned constant carries the matched contact and info, which are set on it
                // just before it is returned.
                result = ContactSearchHelper.SearchResult.LOCAL_CONTACT;
                result.setResultContactValue(item);
                result.setResultContactInfo(contactInfo);
                return result;
            }
        }
        return null;
    }

    /**
     * Adds the contact, then each of its infos with its contactId set to the contact's current id,
     * so the infos point at the id assigned in saveContact.
     */
    private void addContactAndContactInfoList(Contact contact) {
        add(contact, true, false);
        ArrayList<ContactInfo> contactInfoList = contact.getContactInfos();
        for (ContactInfo contactInfo : contactInfoList) {
            contactInfo.setContactId(contact.getContactId());
            ContactInfoRepository.getCurrent().add(contactInfo, true, false);
        }
    }

    /**
     * Writes four static counters, each the total number of infos of one type. For example, two
     * contacts with 2 and 1 CARD infos give NUM_OTHERS_CARDS = 3.
     */
    private void updateContactStatistics() {
        ContactStatistics.NUM_OTHERS_CARDS = contactInfosCount(getContacts(ContactType.CARD));
        ContactStatistics.NUM_OTHERS_DEPOSITS = contactInfosCount(getContacts(ContactType.DEPOSIT));
        ContactStatistics.NUM_OTHERS_IBAN = contactInfosCount(getContacts(ContactType.IBAN));
        ContactStatistics.NUM_OTHERS_LOAN = contactInfosCount(getContacts(ContactType.LOAN));
    }

    /**
     * Like the fetch handler, but it only sets the running flag and sends no UI refresh notice.
     */
    private ExchangeHttpClientEventHandler removeTag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (removeCallback != null && !removeCallback.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered");
                removeCallback.setRunning(true);
            }
        }
    };

    /**
     * Sends a remove request for the contact unless a previous remove is still running. Each call
     * builds a new callback that captures the contact. On success the contact is removed locally,
     * a forced-network fetch is started, and observers get a ChangeOnDelete event listing the
     * contact.
     */
    public void removeContact(final Contact contact) throws LoginRequiredException {
        if (removeCallback != null && removeCallback.isRunning()) {
            logger.debug("The last remove contact request is still executing.");
        } else {
            removeCallback = new HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    if (call.isCanceled()) {
                        logger.debug("the request was cancelled before.");
                    } else if ("error=sessionExpire".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        updateContactStatistics();
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e));
                    }
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response)
                        throws IOException {
                    super.onResponse(call, response);
                    if (call.isCanceled()) {
                        logger.debug("the request was cancelled before.");
                        return;
                    }
                    try {
                        ChangeNotifyAvecSuccess<Contact> changeEventArgs =
                                new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnDelete, ChangeEffectType.CompleteReload);
                        // The parsed result is not used; the call is there so an error response
                        // throws and is reported through the catch.
                        Session.getGeneralDto(response);
                        removeContactAndContactInfoList(contact);
                        // The local removal comes first, so observers see the change at once; the
                        // fetch then reloads the list from the server unless a fetch is already
                        // running.
                        update(CacheControl.FORCE_NETWORK);
                        changeEventArgs.getChangedItems().add(contact);
                        updateContactStatistics();
                        setChanged();
                        notifyObservers(changeEventArgs);
                    } catch (Exception e) {
                        logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                        if ("general_expireSession".equals(e.getMessage())) {
                            Session.sessionExpiredOccurred(call, this);
                        } else {
                            updateContactStatistics();
                            setChanged();
                            notifyObservers(new ChangeNotifyAvecFailure(e));
                        }
                    }
                }
            };
            if (Session.getCurrent() != null) {
                Call callRemove = Session.getCurrent()
                        .runGet(CacheControl.FORCE_NETWORK,
                                RequestFactory.getRemoveContactRequest(contact),
                                removeTag);
                callRemove.enqueue(removeCallback);
            } else {
                logger.debug("Session is null, probably session has expired.");
            }
        }
    }

    /**
     * Sets the save callback's running flag before the exchange, without notifying the UI.
     */
    private ExchangeHttpClientEventHandler saveTag = new ExchangeHttpClientEventHandler() {
        @Override
        public void beforeNetworkExchange() {
            if (saveCallback != null && !saveCallback.isRunning()) {
                logger.debug("beforeNetworkExchange: swipe refresh triggered");
                saveCallback.setRunning(true);
            }
        }
    };

    /**
     * Sends a save request for the contact unless a previous save is still running. On success the
     * contact is re-filed locally under the id the server returns, a forced-network fetch is
     * started, and observers get a ChangeOnUpdate event.
     */
    public void saveContact(final Contact contact) throws LoginRequiredException {
        if (saveCallback != null && saveCallback.isRunning()) {
            logger.debug("The last save contact request is still executing.");
        } else {
            saveCallback = new HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    if (call.isCanceled()) {
                        logger.debug("the request was cancelled before.");
                    } else if ("error=sessionExpire".equals(e.getMessage())) {
                        Session.sessionExpiredOccurred(call, this);
                    } else {
                        updateContactStatistics();
                        setChanged();
                        notifyObservers(new ChangeNotifyAvecFailure(e));
                    }
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response)
                        throws IOException {
                    super.onResponse(call, response);
                    if (call.isCanceled()) {
                        logger.debug("the request was cancelled before.");
                        return;
                    }
                    try {
                        ChangeNotifyAvecSuccess<Contact> changeEventArgs =
                                new ChangeNotifyAvecSuccess<>(ChangeType.ChangeOnUpdate, ChangeEffectType.CompleteReload);
                        SaveContactDataResponseDto responseDto = (SaveContactDataResponseDto)
                                Session.getGeneralDto(response);
                        // The contact is removed under its old id before the new id is set. For
                        // example, contact 12 with a server reply of "57" loses entry 12 and its
                        // infos, then is added back as 57 with each info's contactId set to 57.
                        removeContactAndContactInfoList(contact);
                        // A non-numeric id makes parseInt throw NumberFormatException, which the
                        // catch reports as a failure.
                        contact.setContactId(Integer.parseInt(responseDto.getSaveContactId()));
                        addContactAndContactInfoList(contact);
                        changeEventArgs.getChangedItems().add(contact);
                        // A forced-network fetch follows so the list matches the server once the
                        // response arrives.
                        update(CacheControl.FORCE_NETWORK);
                        updateContactStatistics();
                        setChanged();
                        notifyObservers(changeEventArgs);
                    } catch (Exception e) {
                        logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                        if ("general_expireSession".equals(e.getMessage())) {
                            Session.sessionExpiredOccurred(call, this);
                        } else {
                            updateContactStatistics();
                            setChanged();
                            notifyObservers(new ChangeNotifyAvecFailure(e));
                        }
                    }
                }
            };
            if (Session.getCurrent() != null) {
                Call saveCall = Session.getCurrent()
                        .runGet(CacheControl.FORCE_NETWORK,
                                RequestFactory.getSaveContactRequest(contact),
                                saveTag);
                saveCall.enqueue(saveCallback);
            } else {
                logger.debug("Session is null, probably session has expired.");
            }
        }
    }
}
