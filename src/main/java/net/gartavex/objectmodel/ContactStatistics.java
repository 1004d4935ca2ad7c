/*
 * Keeps process-wide counters of the user's own cards, deposits and loans, and of other people's
 * cards, deposits, loans and IBANs. From these counters it answers two questions about a set of
 * requested (type, owner) pairs: whether any matching item exists, and which ContactInfo to use
 * when exactly one item matches. Every counter starts at -1, and clear() sets all of them back to
 * -1. Both queries first call the card, loan and deposit repositories' getCurrent() when the
 * matching counter is still -1, and only then read the counters, which are plain public statics
 * shared by all callers.
 */
package net.gartavex.objectmodel;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactStatistics {

    private static final Logger logger = LoggerFactory.getLogger(ContactStatistics.class);

    /**
     * Each counter uses -1 for not yet known. The queries treat -1 like zero, because they only
     * test for == 1, > 0 or > 1.
     */
    public static int NUM_USER_CARDS                  = -1;
    public static int NUM_USER_DEPOSITS               = -1;
    /**
     * Deposits usable as a source or a destination have their own counters, read only for the
     * user's own deposits.
     */
    public static int NUM_USER_DEPOSITS_SOURCE        = -1;
    public static int NUM_USER_DEPOSITS_DESTINATION   = -1;
    public static int NUM_USER_LOAN                   = -1;
    public static int NUM_OTHERS_CARDS                = -1;
    public static int NUM_OTHERS_DEPOSITS             = -1;
    public static int NUM_OTHERS_LOAN                 = -1;
    public static int NUM_OTHERS_IBAN                 = -1;

    /**
     * Returns every counter to -1, so the next query again calls getCurrent() on the card, loan
     * and deposit repositories before reading.
     */
    public static void clear() {
        NUM_USER_CARDS                = -1;
        NUM_USER_DEPOSITS             = -1;
        NUM_USER_DEPOSITS_SOURCE      = -1;
        NUM_USER_DEPOSITS_DESTINATION = -1;
        NUM_USER_LOAN                 = -1;
        NUM_OTHERS_CARDS              = -1;
        NUM_OTHERS_DEPOSITS           = -1;
        NUM_OTHERS_LOAN               = -1;
        NUM_OTHERS_IBAN               = -1;
    }

    /**
     * Returns the ContactInfo of the one item the request can mean, or null when there is none or
     * more than one. Each pair whose counter is exactly 1 becomes a candidate. A counter above 1,
     * or a second candidate, ends the loop with null, and counters of 0 or -1 are skipped.
     * Example: for {MYSELF CARD, CONTACT IBAN} with NUM_USER_CARDS 1 and NUM_OTHERS_IBAN 1, the
     * first pair sets the result and the second finds first already false, so the result is null
     * in either iteration order.
     */
    public static ContactInfo getOnlyContactInfo(Set<ContactTypeOwner> contactTypeOwners) {

        // Tracks whether a candidate has been taken yet. Once it is false, any further candidate
        // makes the choice ambiguous.
        boolean first = true;
        ContactInfo onlyContactInfo = null;

        // These calls run only while a counter still holds -1, and always before any counter is
        // read below.
        if (NUM_USER_CARDS == -1) { CardRepository.getCurrent(); }
        if (NUM_USER_LOAN == -1) { LoanRepository.getCurrent(); }
        if (NUM_USER_DEPOSITS == -1) { DepositRepository.getCurrent(); }

        // stops with no result as soon as a second candidate shows up
        loop:
        for (ContactTypeOwner cTo : contactTypeOwners) {
            switch (cTo.getOwner()) {
                case MYSELF:
                    switch (cTo.getType()) {
                        case DEPOSIT:
                            // The single candidate is judged by the source counter, but ambiguity
                            // is judged by the total deposit counter. So one source deposit among
                            // several deposits still yields a result.
                            if (NUM_USER_DEPOSITS_SOURCE == 1) {
                                if (first) {

                                    first = false;

                                    Deposit dp = null;
                                    // Takes the first deposit in repository order that can be a
                                    // source. If none can, the result is null and the loop ends.
                                    for (Deposit deposit_ : DepositRepository.getCurrent().toArray()) {
                                        if (deposit_.canBeSource()) {
                                            dp = deposit_;
                                            break;
                                        }
                                    }

                                    if (dp == null) {
                                        onlyContactInfo = null;
                                        break loop;
                                    }

                                    onlyContactInfo = new ContactInfo(0, dp);

                                } else {
                                    onlyContactInfo = null;
                                    break loop;
                                }
                            } else if (NUM_USER_DEPOSITS > 1) {
                                onlyContactInfo = null;
                                break loop;
                            }
                            break;
                        case LOAN:
                            if (NUM_USER_LOAN == 1) {
                                if (first) {
                                    first = false;
                                    // With NUM_USER_LOAN at 1, the first payable loan is taken as
                                    // the only one.
                                    onlyContactInfo = new ContactInfo(0,LoanRepository.getCurrent().payableToArray().get(0));
                                } else {
                                    onlyContactInfo = null;
                                    break loop;
                                }
                            } else if (NUM_USER_LOAN > 1) {
                                onlyContactInfo = null;
                                break loop;
                            }
                            break;
                        case CARD:
                            if (NUM_USER_CARDS == 1) {
                                if (first) {
                                    first = false;
                                    Card card = CardRepository.getCurrent().get(0);
                                    // The single card is read from index 0 of the repository list.
                                    onlyContactInfo = new ContactInfo(0,CardRepository.getCurrent().toArray().get(0));
                                } else {
                                    onlyContactInfo = null;
                                    break loop;
                                }
                            } else if (NUM_USER_CARDS > 1) {
                                onlyContactInfo = null;
                                break loop;
                            }
                            break;
                    }
                    break;
                case CONTACT:
                    // Other people's items follow one rule for all four types, each type checked
                    // against its own counter.
                    if ((cTo.getType() == ContactType.CARD        && NUM_OTHERS_CARDS    == 1) ||
                        (cTo.getType() == ContactType.DEPOSIT     && NUM_OTHERS_DEPOSITS == 1) ||
                        (cTo.getType() == ContactType.LOAN        && NUM_OTHERS_LOAN     == 1) ||
                        (cTo.getType() == ContactType.IBAN        && NUM_OTHERS_IBAN     == 1)) {
                        if (first) {
                            first = false;
                            // The first contact of that type supplies its first ContactInfo as the
                            // candidate.
                            Contact contact = ContactRepository.getCurrent().getContacts(cTo.getType()).get(0);
                            onlyContactInfo = contact.getContactInfos().get(0);
                        } else {
                            onlyContactInfo = null;
                            break loop;
                        }
                    } else if ((cTo.getType() == ContactType.CARD        && NUM_OTHERS_CARDS    > 1) ||
                               (cTo.getType() == ContactType.DEPOSIT     && NUM_OTHERS_DEPOSITS > 1) ||
                               (cTo.getType() == ContactType.LOAN        && NUM_OTHERS_LOAN     > 1) ||
                               (cTo.getType() == ContactType.IBAN        && NUM_OTHERS_IBAN     > 1)) {
                        onlyContactInfo = null;
                        break loop;
                    }
                    break;
            }
        }

        return onlyContactInfo;
    }

    /**
     * Returns true as soon as any requested pair has at least one matching item. It returns false
     * for an empty set, or when every counter checked is 0 or -1. For an own deposit the place
     * type picks the counter: SOURCE and DESTINATION read their own counts, and UNKNOWN reads the
     * total. Example: {MYSELF DEPOSIT SOURCE} with NUM_USER_DEPOSITS 3 but
     * NUM_USER_DEPOSITS_SOURCE 0 gives false.
     */
    public static boolean hasContactInfo(Set<ContactTypeOwner> contactTypeOwners) {

        if(NUM_USER_CARDS == -1) { CardRepository.getCurrent(); }
        if(NUM_USER_LOAN == -1)  { LoanRepository.getCurrent(); }
        if(NUM_USER_DEPOSITS == -1)  { DepositRepository.getCurrent(); }

        logger.debug("NUM_USER_CARDS is '{}'. NUM_USER_LOAN is '{}'. NUM_USER_DEPOSITS is '{}'",
                     NUM_USER_CARDS                  ,  NUM_USER_LOAN,  NUM_USER_DEPOSITS);

        for (ContactTypeOwner contactTypeOwner : contactTypeOwners) {
            switch (contactTypeOwner.getOwner()) {
                case MYSELF:
                    // An own IBAN pair matches no case here, so it never makes the result true.
                    switch (contactTypeOwner.getType()) {
                        case DEPOSIT:
                            switch (contactTypeOwner.getPlaceType()) {
                                case SOURCE:
                                    if (NUM_USER_DEPOSITS_SOURCE > 0) {
                                        return true;
                                    }
                                    break;
                                case DESTINATION:
                                    if (NUM_USER_DEPOSITS_DESTINATION > 0) {
                                        return true;
                                    }
                                    break;
                                case UNKNOWN:
                                    if (NUM_USER_DEPOSITS > 0) {
                                        return true;
                                    }
                                    break;
                            }
                            break;
                        case LOAN:
                            if (NUM_USER_LOAN > 0) {
                                return true;
                            }
                            break;
                        case CARD:
                            if (NUM_USER_CARDS > 0) {
                                return true;
                            }
                            break;
                    }
                    break;
                case CONTACT:
                    if ((contactTypeOwner.getType() == ContactType.CARD        && NUM_OTHERS_CARDS    > 0)||
                        (contactTypeOwner.getType() == ContactType.DEPOSIT     && NUM_OTHERS_DEPOSITS > 0)||
                        (contactTypeOwner.getType() == ContactType.LOAN        && NUM_OTHERS_LOAN     > 0) ||
                        (contactTypeOwner.getType() == ContactType.IBAN        && NUM_OTHERS_IBAN     > 0)) {
                        logger.debug("There exists some contacts.");
                        return true;
                    }
                    break;
            }
        }
        return false;
    }
}
