/*
 * Collects a PIN, and optionally a CVV2 and expiry, for a card number chosen in the source field.
 * It stores them on the matching Card in the CardRepository and returns the card's details to the
 * caller as an activity result. onCreate inflates the layout, then swapButtons reorders the dialog
 * buttons and init wires the fields. The source field can be filled from a contact picker, whose
 * reply comes back through onActivityResult under SOURCE_REQUEST_CODE. The positive button is the
 * only path that writes to a card and sets RESULT_OK; cancel and the home button just finish.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.kishware.date.DateTime;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.DateEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.Listeners.ClearClickListener;
import com.ixnolin.mobilebank.ac.Listeners.SelectContactClickListener;
import com.ixnolin.mobilebank.ac.Listeners.ShowNameFocusChangedListener;
import com.ixnolin.mobilebank.utils.ContactEditTextUtil;

import java.util.HashSet;
import java.util.Set;

import net.gartavex.objectmodel.Card;
import net.gartavex.objectmodel.CardRepository;
import net.gartavex.objectmodel.CardType;
import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;
import net.gartavex.objectmodel.Ownership;
import net.gartavex.objectmodel.UiAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaymentCardSecurityChecker extends FormActivity {
    private static final Logger logger = LoggerFactory.getLogger(PaymentCardSecurityChecker.class);

    /**
     * Request code handed to the contact picker listener; onActivityResult acts only on replies
     * carrying this code, so any other result is ignored.
     */
    private static final int SOURCE_REQUEST_CODE = 12345;
    private FloatingLabelEditText pin;
    private FloatingLabelEditText cvv;
    private DateEditText expDate;
    /**
     * Card that the positive button resolves or creates; it is set only after validation passes
     * and is read by getCardInfo afterwards.
     */
    private Card card;
    private EditTextWithSelectableIcon source;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        // Must run before swapButtons and init, since both look up views from this layout by id.
        setContentView(R.layout.act_payment_card_checker);
        setupActionBar();
        swapButtons();
        init();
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
        super.onDestroy();
    }

    private void init() {
        this.pin = (FloatingLabelEditText) findViewById(R.id.txtPin);
        this.cvv = (FloatingLabelEditText) findViewById(R.id.txtCvv);
        this.expDate = (DateEditText) findViewById(R.id.bnExpiresAt);
        this.expDate.setHideDay(true);
        this.source = (EditTextWithSelectableIcon) findViewById(R.id.contactComponentSource);

        // Read once and captured by the click listener below: when the configuration turns CVV2
        // and expiry off, those fields are hidden here and their values are never copied to the
        // card.
        final boolean flag = UiAppConfig.getCurrent().isCvv2AndExpDateAvailable();
        if (!flag) {
            this.cvv.setVisibility(View.GONE);
            this.expDate.setVisibility(View.GONE);
        }

        setInputScope(this.pin);
        setInputScope(this.cvv);

        initSourceContactComponent();

        final Button btnPositive = (Button) findViewById(R.id.DialogPositiveButton);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    // Looks the card up by the number in the source field; a null result means the
                    // repository has no such card yet.
                    card = CardRepository.getCurrent().get(source.getValue());
                    if (card == null) {
                        // Unknown card: register it as a hidden client card so its security data can be attached
                        String issuerPrefix = getResources().getString(R.string.usrConfig_issuer_card_prefix);
                        // A number whose first five characters equal the issuer prefix resource is
                        // typed Domestic and any other is typed Shetabic; substring(0, 5) requires
                        // the number to have at least five characters.
                        CardType cardType = source.getValue().substring(0, 5).equals(issuerPrefix) ? CardType.Domestic : CardType.Shetabic;
                        card = Card.New(source.getValue(), cardType, Ownership.Client);
                        card.setRemoved(true);
                        CardRepository.getCurrent().add(card, true, false);
                    }

                    card.setPIN(pin.getValue());
                    if (flag) {
                        card.setCVV(cvv.getValue());
                        // The expiry is taken from the DateTime held in the view's tag, not from
                        // its displayed text.
                        card.setExpiresAt((DateTime) expDate.getTag());
                    }

                    final Intent returnIntent = new Intent();
                    // The extra is the four-element array from getCardInfo; when flag is false its
                    // CVV and expiry slots carry whatever the card already held.
                    returnIntent.putExtra("KeyNameData", getCardInfo());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });

        final Button btnNegative = (Button) findViewById(R.id.DialogNegativeButton);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initSourceContactComponent() {
        final Set<ContactTypeOwner> contactOwners = new HashSet<ContactTypeOwner>();
        contactOwners.add(new ContactTypeOwner(ContactType.CARD, ContactOwner.MYSELF));
        contactOwners.add(new ContactTypeOwner(ContactType.CARD, ContactOwner.CONTACT));
        this.source = (EditTextWithSelectableIcon) findViewById(R.id.contactComponentSource);
        // Both the user's own cards and contacts' cards are offered, and the picker's reply
        // arrives in onActivityResult tagged with SOURCE_REQUEST_CODE.
        this.source.setPositiveButtonClickHandler(new SelectContactClickListener(this, this.source, SOURCE_REQUEST_CODE, contactOwners));
        this.source.setNegativeButtonClickHandler(new ClearClickListener(this.source));
        this.source.setOnFocusChangeListener(new ShowNameFocusChangedListener(this, this.source));
        ContactEditTextUtil.fillAutomatically(this, contactOwners, this.source);
    }

    private void setInputScope(final FloatingLabelEditText textEdit) {
        // The phone input class brings up a dialer-style numeric keypad, and the password
        // transformation masks each character as it is typed.
        textEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        textEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private String[] getCardInfo() {
        // The order is fixed as PAN, manipulated PIN, CVV, expiry, and the array is placed as is
        // into the result extra.
        return new String[]{this.card.getPAN(), this.card.getManipulatedPIN(), this.card.getCVV(), this.card.getExpiresAt()};
    }

    // Reverses the order of the two dialog buttons on API 16 and below
    private void swapButtons() {
        // Rebuilds the button row with the second child first, so on API 16 and below the negative
        // button comes before the positive one; the same view objects are re-added, so init still
        // finds them by id afterwards.
        if (Build.VERSION.SDK_INT <= 16) {
            LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.DialogButtonLayout);
            View positive = buttonLayout.getChildAt(0);
            View negative = buttonLayout.getChildAt(1);
            buttonLayout.removeAllViews();
            buttonLayout.addView(negative);
            buttonLayout.addView(positive);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        final int itemId = item.getItemId();

        // The action bar's home (up) button closes the screen without setting a result; every
        // other item is left to FormActivity.
        if (itemId == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == SOURCE_REQUEST_CODE) {
                final Bundle bundle = data.getExtras();

                if (bundle != null) {
                    // The picked number replaces the source field's text; the field is then
                    // focused and handed to ContactEditTextUtil.showName.
                    final String number = bundle.getString("CONTACT_COMP_RESULT_NUMBER");
                    this.source.setMainContentText(number);
                    this.source.focus();
                    ContactEditTextUtil.showName(this, this.source);
                }
            }
        }
    }
}
