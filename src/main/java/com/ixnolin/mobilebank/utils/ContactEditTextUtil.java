/*
 * Turns contact-field values into owner chips using the shared FilteredContacts book. showName
 * resolves the field's number to a ContactInfo, picks the display name and calls makeChips.
 * fillAutomatically asks ContactStatistics for a single candidate, writes its value into an empty
 * field and then runs showName, so the value it sets also gets its chip. Both read the field's
 * value first, and blank text makes either of them stop early.
 */
package com.ixnolin.mobilebank.utils;

import android.content.Context;

import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.helpers.Translator;

import java.util.Set;

import net.gartavex.objectmodel.Contact;
import net.gartavex.objectmodel.ContactInfo;
import net.gartavex.objectmodel.ContactStatistics;
import net.gartavex.objectmodel.ContactTypeOwner;
import net.gartavex.objectmodel.FilteredContacts;

/**
 * Links the contact fields of the forms (EditTextWithSelectableIcon) to the contact book: shows the
 * owner of a typed or picked number as a chip, and fills a field by itself when only one entry can
 * go in it.
 */
public class ContactEditTextUtil {

    private ContactEditTextUtil() {
    }

    /**
     * Looks the field's number up among the user's own deposits, cards and loans and then among the
     * contacts. When found, the number is turned into a chip that shows the owner's name, the kind
     * and the title of the entry. Returns the entry found, or null (also for an empty field).
     */
    public static ContactInfo showName(Context context, EditTextWithSelectableIcon editText) {
        String number = editText.getValue();
        // Blank or whitespace-only text gives null before any lookup, so no chip is made.
        if (number == null || number.trim().isEmpty()) {
            return null;
        }
        // A number shown with its prefix (the IBAN's "IR") is stored in the contact book with it.
        ContactInfo contactInfo = FilteredContacts.getInstance().findUser(editText.getTextWithPrefix());
        // The bare value is tried second, for numbers stored without the prefix.
        if (contactInfo == null) {
            contactInfo = FilteredContacts.getInstance().findUser(number);
        }
        if (contactInfo == null) {
            return null;
        }
        String firstName;
        String lastName;
        // The user's own entries belong to the synthetic contact -1, which carries no name.
        Contact contact = FilteredContacts.getInstance().getContact(contactInfo.getContactId());
        // A real contact id whose Contact is missing is shown like the user's own entry, with the
        // username and an empty last name.
        if (contactInfo.getContactId() == -1 || contact == null) {
            firstName = AppConfig.getNameOfUsername();
            lastName = "";
        } else {
            firstName = contact.getName();
            lastName = contact.getLastName();
        }
        // An entry with no type gets an empty kind text instead of a translated one.
        String type = contactInfo.getType() != null
                ? Translator.TranslateContactType(context, contactInfo.getType().name()) : "";
        editText.makeChips(firstName, lastName, contactInfo.getTitle(), type);
        return contactInfo;
    }

    /**
     * Fills an empty field with the only entry of the given kinds, when there is exactly one (for
     * example the user's single source deposit), and shows its owner. A field that already holds
     * a value is left alone.
     */
    public static void fillAutomatically(Context context, Set<ContactTypeOwner> contactTypeOwners,
                                         EditTextWithSelectableIcon editText) {
        // When no kinds are asked for, nothing can qualify, so ContactStatistics is not consulted.
        if (contactTypeOwners.isEmpty()) {
            return;
        }
        if (editText.getValue() != null && !editText.getValue().trim().isEmpty()) {
            return;
        }
        ContactInfo onlyContactInfo = ContactStatistics.getOnlyContactInfo(contactTypeOwners);
        // A null result or an entry with an empty value leaves the field as it was.
        if (onlyContactInfo != null && !onlyContactInfo.getValue().isEmpty()) {
            editText.setMainContentText(onlyContactInfo.getValue());
            // This must run after the text is set, because showName reads the value back from the
            // field.
            showName(context, editText);
        }
    }
}
