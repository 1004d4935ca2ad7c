/*
 * Edits one contact entry (an IBAN, card, deposit or loan number) through a title field and a
 * value field. setContentType picks hints, a format pattern and error messages for the type. It
 * binds two validators to the value field and a security validator to the title field.
 * setContentInfo loads an existing entry. getContactInfo writes the current text back into the
 * held ContactInfo, building one if none is held, and returns null when both fields are empty. For
 * IBANs the prefix is hidden while editing and restored on read.
 */
package com.ixnolin.mobilebank.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.ui.validation.EmptyValueValidator;
import com.telvavex.ui.validation.RegExValidator;
import com.telvavex.ui.validation.SecurityValidator;
import com.ixnolin.mobilebank.R;

import net.gartavex.objectmodel.ContactInfo;
import net.gartavex.objectmodel.ContactType;

public class ContactInfoWidget extends LinearLayout {
    private FloatingLabelEditText valueEditText;
    private FloatingLabelEditText titleEditText;
    private RegExValidator valueFormatValidator;
    private EmptyValueValidator valueEmptyValidator;
    private SecurityValidator titleSecurityValidator;
    private View removeIcon;
    private View helperTextView;
    /**
     * Prefix stripped from IBAN values for display and added back in getContactInfo.
     */
    private final String ibanPrefixText = "IR";
    private ContactInfo contactInfo;
    private ContactType contactType;

    public ContactInfoWidget(Context context) {
        super(context);

        // Inflates with this widget as root, so the found views are its children; the validators
        // are views in that layout too.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.recycler_contact_edit_element, this);

        valueEditText = (FloatingLabelEditText) findViewById(R.id.contact_edit_element_value);
        titleEditText = (FloatingLabelEditText) findViewById(R.id.contact_edit_element_title);
        helperTextView = findViewById(R.id.contact_edit_element_helper_text);
        valueFormatValidator = (RegExValidator) findViewById(R.id.contact_edit_element_value_format);
        valueEmptyValidator = (EmptyValueValidator) findViewById(R.id.contact_edit_element_value_empty);
        titleSecurityValidator = (SecurityValidator) findViewById(R.id.contact_edit_element_title_securityValidator);
        removeIcon = findViewById(R.id.contact_edit_element_delete);

        // The widget itself takes no focus or clicks; its child fields and the remove icon do.
        this.setFocusable(false);
        this.setClickable(false);
    }

    public void setContentInfo(@NonNull ContactInfo contactInfo) {
        // Holds a new ContactInfo built from the argument, so getContactInfo later updates that
        // instance, not the caller's object.
        this.contactInfo = new ContactInfo(contactInfo);
        // The type is applied first, so hints and validators are in place before the text is set.
        setContentType(contactInfo.getType());
        valueEditText.setText(removeIBANPrefix(contactInfo.getValue()));
        titleEditText.setText(contactInfo.getTitle());
    }

    public void setContentType(ContactType contentType) {
        this.contactType = contentType;
        // All ids start at 0, so a type without a case here passes 0 to the setters below.
        int titleHint = 0, valueHint = 0, valuePattern = 0, valuePatternErrorMessage = 0, valueEmptyErrorMessage = 0;
        // Switching on a null type throws NullPointerException, so a type must be given.
        switch (contentType) {
            case IBAN:
                titleHint = R.string.contact_edit_iban_title_hint;
                valueHint = R.string.contact_edit_iban_value_hint;
                // Only the IBAN case changes the helper text's visibility.
                helperTextView.setVisibility(VISIBLE);
                valuePattern = R.string.appConfig_edit_contact_contactinfo_iban_value_pattern;
                valuePatternErrorMessage = R.string.contact_edit_contactinfo_iban_value_pattern_error;
                valueEmptyErrorMessage = R.string.contact_edit_contactinfo_iban_value_empty_error;
                break;
            case CARD:
                titleHint = R.string.contact_edit_card_title_hint;
                valueHint = R.string.contact_edit_card_value_hint;
                valuePattern = R.string.appConfig_edit_contact_contactinfo_card_value_pattern;
                valuePatternErrorMessage = R.string.contact_edit_contactinfo_card_value_pattern_error;
                valueEmptyErrorMessage = R.string.contact_edit_contactinfo_card_value_empty_error;
                break;
            case DEPOSIT:
                titleHint = R.string.contact_edit_deposit_title_hint;
                valueHint = R.string.contact_edit_deposit_value_hint;
                valuePattern = R.string.appConfig_edit_contact_contactinfo_deposit_value_pattern;
                valuePatternErrorMessage = R.string.contact_edit_contactinfo_deposit_value_pattern_error;
                valueEmptyErrorMessage = R.string.contact_edit_contactinfo_deposit_value_empty_error;
                break;
            case LOAN:
                titleHint = R.string.contact_edit_loan_title_hint;
                valueHint = R.string.contact_edit_loan_value_hint;
                valuePattern = R.string.appConfig_edit_contact_contactinfo_loan_value_pattern;
                valuePatternErrorMessage = R.string.contact_edit_contactinfo_loan_value_pattern_error;
                valueEmptyErrorMessage = R.string.contact_edit_contactinfo_loan_value_empty_error;
                break;
        }
        titleEditText.setHint(titleHint);
        valueEditText.setHint(valueHint);
        // Both value validators are rebound on every call, so changing the type replaces their
        // messages and pattern.
        valueEmptyValidator.setErrorMessage(valueEmptyErrorMessage);
        valueEmptyValidator.setValidatable(valueEditText);
        valueFormatValidator.setErrorMessage(valuePatternErrorMessage);
        valueFormatValidator.setPattern(valuePattern);
        valueFormatValidator.setValidatable(valueEditText);
        titleSecurityValidator.setValidatable(titleEditText);
    }

    @Nullable
    public ContactInfo getContactInfo() {
        // Both fields empty means there is no entry, e.g. a blank row, and the caller gets null.
        if (titleEditText.getText().isEmpty() && valueEditText.getText().isEmpty()) {
            return null;
        }
        // Without an earlier setContentInfo, a fresh ContactInfo is built from the fixed values
        // shown and the current contactType, so setContentType must have run first.
        if (contactInfo == null) {
            contactInfo = new ContactInfo(-2, -1, "", contactType, "");
        }
        contactInfo.setTitle(titleEditText.getText());
        String value = valueEditText.getText();
        // Restores the prefix for IBANs typed without it, e.g. digits 123 become the prefix
        // followed by 123; a value that already starts with it is kept as is.
        if (contactType == ContactType.IBAN && !value.startsWith(ibanPrefixText)) {
            value = ibanPrefixText + value;
        }
        contactInfo.setValue(value);
        return contactInfo;
    }

    public void setRemoveContactInfoListener(OnClickListener removeContactInfoListener) {
        removeIcon.setOnClickListener(removeContactInfoListener);
    }

    private String removeIBANPrefix(String value) {
        // Only values that begin with the prefix are changed; all others pass through unchanged.
        if (value.startsWith(ibanPrefixText)) {
            return value.replaceAll(ibanPrefixText, "");
        }
        return value;
    }

    /**
     * Moves focus to the value field, not the title.
     */
    public void changeFocus() {
        valueEditText.requestFocus();
    }
}
