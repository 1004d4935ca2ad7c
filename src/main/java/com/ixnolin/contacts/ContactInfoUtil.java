/*
 * Turns the accounts stored on one Contact into a flat list of FlexibleAdapter items: a section
 * header per account type, followed by that type's entries. It is a lazily created singleton
 * holding the current contact and Context, so setContactInfoUtil must be called before
 * createAccountsInfoList, which reads both. createAccountsInfoList chooses the account types,
 * createContactInfoAsFlexibleItem builds one header and its rows for a type, and
 * newContactInfoItem makes each row as a ComplexContactInfoItem.
 */
package com.ixnolin.contacts;

import android.content.Context;

import com.sarmaye.mb.R;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.Set;

import net.gartavex.objectmodel.Contact;
import net.gartavex.objectmodel.ContactInfo;
import net.gartavex.objectmodel.ContactType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactInfoUtil {
    private static final Logger logger = LoggerFactory.getLogger(ContactInfoUtil.class);
    private static ContactInfoUtil instance;
    private Context mContext;
    private Contact contact;


    private ContactInfoUtil() {
    }

    public static ContactInfoUtil getInstance()
    {
        // Created on first request; every later call returns the same object, so the contact set
        // by one caller is seen by all callers.
        if (instance == null)
        {
            instance = new ContactInfoUtil();
        }
        return instance;
    }
    public void setContactInfoUtil(Contact contact,Context mContext)
    {
        this.contact=contact;
        this.mContext=mContext;
    }
    /**
     * contactsOwnersTypes chooses which types are listed, in its iteration order; an empty set
     * falls back to all four types in the fixed order deposit, card, loan, IBAN. Returns an empty
     * list when the contact has no contact infos.
     */
    public ArrayList<AbstractFlexibleItem> createAccountsInfoList(Set<ContactType> contactsOwnersTypes) {
        ArrayList<AbstractFlexibleItem> _mList = new ArrayList<>();
        if (contact.getContactInfos() != null) {
            logger.debug("contactsOwnersTypes.size() is '{}'",contactsOwnersTypes.size());
            if (contactsOwnersTypes.size() > 0) {
                for (ContactType ct : contactsOwnersTypes) {
                    _mList.addAll(createContactInfoAsFlexibleItem(contact.getContactInfos(ct),ct));
                }
            } else {
                _mList.addAll(createContactInfoAsFlexibleItem(contact.getContactInfos(ContactType.DEPOSIT),ContactType.DEPOSIT));
                _mList.addAll(createContactInfoAsFlexibleItem(contact.getContactInfos(ContactType.CARD),ContactType.CARD));
                _mList.addAll(createContactInfoAsFlexibleItem(contact.getContactInfos(ContactType.LOAN),ContactType.LOAN));
                _mList.addAll(createContactInfoAsFlexibleItem(contact.getContactInfos(ContactType.IBAN),ContactType.IBAN));
            }
        }
        return _mList;
    }

    private ArrayList<AbstractFlexibleItem> createContactInfoAsFlexibleItem(ArrayList<ContactInfo> items,ContactType contactType) {
        ArrayList<AbstractFlexibleItem> _mList = new ArrayList<>();
        // A type with no entries adds neither a header nor rows, so no empty section appears.
        if (items.size() > 0) {
            String header = "";
            // Any other ContactType leaves the header title blank.
            switch (contactType) {
                case DEPOSIT:
                    header = mContext.getResources().getString(R.string.contact_info_header_deposit);
                    break;
                case CARD:
                    header = mContext.getResources().getString(R.string.contact_info_header_card);
                    break;
                case LOAN:
                    header = mContext.getResources().getString(R.string.contact_info_header_loan);
                    break;
                case IBAN:
                    header = mContext.getResources().getString(R.string.contact_info_header_iban);
                    break;
            }
            // The header id is its title prefixed with "H", so types with different titles get
            // different ids; every row of this type shares this one header object.
            HeaderContactItem headerItem = new HeaderContactItem("H" + header);
            headerItem.setTitle(header);
            for (ContactInfo item : items)
                _mList.add(
                        newContactInfoItem(item.getContactInfoId(), item.getValue(), item.getTitle(),headerItem));
        }
        return _mList;
    }
    /**
     * Detail-screen variant: the item id is -1 and rows use the contact-detail layout.
     */
    private ComplexContactInfoItem newContactInfoItem(String contactInfo, String contactInfoTitle,IHeader header) {
        ComplexContactInfoItem item = new ComplexContactInfoItem(String.valueOf(-1),
                (HeaderContactItem)header,R.layout.recycler_contactinfo_complex_item_contact_detail);
        item.setTitle(contactInfo);
        item.setSubtitle(contactInfoTitle);
        return item;
    }
    /**
     * The integer id becomes the item id as a string, which ComplexContactInfoItem parses back
     * when binding; the value becomes the title and its label the subtitle.
     */
    private ComplexContactInfoItem newContactInfoItem(int contactInfoId, String contactInfo, String contactInfoTitle,IHeader header) {
        ComplexContactInfoItem item = new ComplexContactInfoItem(String.valueOf(contactInfoId),
                (HeaderContactItem)header,R.layout.recycler_contactinfo_complex_item);
        item.setTitle(contactInfo);
        item.setSubtitle(contactInfoTitle);
        return item;
    }
}
