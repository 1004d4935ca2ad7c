/*
 * Lets the user choose a card or deposit to pay one bill, then runs a two-step pre-confirm and
 * confirm exchange across chained activities. onCreate parses the HOT_BILL_BILL extra.
 * initSourceContactComponent sets the source field's hint, validators and contact picker from the
 * payment channels that UiAppConfig enables. On OK the entered value is classified by regex, and
 * the bill is rebuilt as HotBillingByCard or HotBillingByDeposit and pre-confirmed. eventHandler
 * then opens HotBillingBillView for approval; an approved bill is confirmed and leads to
 * HotBillingReceiptView, while the hotBilling field is replaced at each step and read by every
 * callback and login-retry listener.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.LableValue;
import com.telvavex.ui.gadget.MessageBox;
import com.telvavex.ui.validation.EmptyValueValidator;
import com.telvavex.ui.validation.MultiRegExValidator;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.Listeners.ClearClickListener;
import com.ixnolin.mobilebank.ac.Listeners.SelectContactClickListener;
import com.ixnolin.mobilebank.ac.Listeners.ShowNameFocusChangedListener;
import com.ixnolin.mobilebank.ac.dialogs.CardSecurityChecker;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.utils.ContactEditTextUtil;

import java.util.HashSet;
import java.util.Set;

import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.Card;
import net.gartavex.objectmodel.CardRepository;
import net.gartavex.objectmodel.CardType;
import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.HotBilling;
import net.gartavex.objectmodel.HotBillingByCard;
import net.gartavex.objectmodel.HotBillingByDeposit;
import net.gartavex.objectmodel.Ownership;
import net.gartavex.objectmodel.ProcessType;
import net.gartavex.objectmodel.TransferPlaceType;
import net.gartavex.objectmodel.UiAppConfig;
import net.gartavex.objectmodel.billing.HotBillingEventHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HotBillingChoosePaymentActivity extends FormActivity implements View.OnClickListener {

    /**
     * Three distinct request codes route onActivityResult: 0 for the contact picker, 1 for bill
     * approval and 2 for the receipt.
     */
    private static final int BILL_APPROVE_REQUEST_CODE = 1;
    private static final int RECIEPT_REQUEST_CODE = 2;
    private static final int SOURCE_REQUEST_CODE = 0;

    private static final Logger logger = LoggerFactory.getLogger(HotBillingChoosePaymentActivity.class);

    private LableValue phoneNumber;
    private LableValue billType;
    private LableValue amount;

    private Button backButton;
    private Button okButton;

    /**
     * Non-cancelable, so the user cannot dismiss it mid-request; eventHandler shows it when a
     * command starts and hides it on completion or error.
     */
    private ProgressDialog progressDialog;

    private EditTextWithSelectableIcon source;


    /**
     * The bill being paid; it is replaced by a card or deposit subclass when payment starts and by
     * the approved copy returned from HotBillingBillView.
     */
    private HotBilling hotBilling;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hotbilling_choose_payment);
        setupActionBar();
        initObjects();
        // Without the extra, or with unparseable JSON, the activity is finished instead of showing
        // an empty form.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(HotBillingBillsActivity.HOT_BILL_BILL)) {
            try {
                hotBilling = HotBilling.getHotBilling(new JSONObject(getIntent().getExtras().getString(HotBillingBillsActivity.HOT_BILL_BILL)));
            } catch (JSONException e) {
                this.finish();
            }
        } else {
            this.finish();
        }
        populate(hotBilling);
    }


    @Override
    protected void onPause() {
        logger.debug("Activity is pausing.");
        super.onPause();
    }

    private void initObjects() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(this.getResources().getString(R.string.app_listviewOverlay_loading_text));
        phoneNumber = (LableValue) findViewById(R.id.phone_number);
        billType = (LableValue) findViewById(R.id.hot_bill_type);
        amount = (LableValue) findViewById(R.id.amount);
        okButton = (Button) findViewById(R.id.button_ok);
        backButton = (Button) findViewById(R.id.button_back);
        source = (EditTextWithSelectableIcon) findViewById(R.id.hot_bill_source);

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        initSourceContactComponent();
    }

    private void initSourceContactComponent() {
        // Zero means no resource is chosen; it remains the value only when neither channel is
        // enabled.
        int targetHint = 0;
        int targetEmptyMessage = 0;
        int targetFormatMessage = 0;
        Set<Integer> regularExps = new HashSet<Integer>();
        Set<ContactTypeOwner> contactOwners = new HashSet<ContactTypeOwner>();
        // The blocks run in order, and later ones overwrite the hint and messages. With card and
        // deposit both enabled, both number regexes are kept, and the last block switches to the
        // combined card-or-deposit texts.
        if (UiAppConfig.getCurrent().isHotBillingIsAvailableByCard()) {
            targetHint = R.string.tosan_mb_transfer_source_card;
            targetEmptyMessage = R.string.tosan_mb_transfer_source_card_vv_empty;
            targetFormatMessage = R.string.tosan_mb_transfer_source_card_vv_regex;
            regularExps.add(R.string.appConfig_validation_card_number_format);

            contactOwners.add(new ContactTypeOwner(ContactType.CARD, ContactOwner.MYSELF));
            contactOwners.add(new ContactTypeOwner(ContactType.CARD, ContactOwner.CONTACT));
        }
        // Deposits count as a source only when deposit billing and the deposit list are both
        // enabled; only the user's own deposits are offered as sources.
        if (UiAppConfig.getCurrent().isHotBillingAvailableByDeposit() && UiAppConfig.getCurrent().isDepositListIsAvailable()) {
            targetHint = R.string.tosan_mb_transfer_source_dpos;
            targetEmptyMessage = R.string.tosan_mb_transfer_source_dpos_vv_empty;
            targetFormatMessage = R.string.tosan_mb_transfer_source_dpos_vv_regex;
            regularExps.add(R.string.appConfig_validation_deposit_number_format);

            contactOwners.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.MYSELF, TransferPlaceType.SOURCE));

        }

        if (UiAppConfig.getCurrent().isHotBillingAvailableByDeposit()
                && UiAppConfig.getCurrent().isDepositListIsAvailable()
                && UiAppConfig.getCurrent().isHotBillingIsAvailableByCard()) {
            contactOwners.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.MYSELF, TransferPlaceType.SOURCE));
            targetHint = R.string.tosan_mb_transfer_source_card_depos;
            targetEmptyMessage = R.string.tosan_mb_transfer_source_card_depos_vv_empty;
            targetFormatMessage = R.string.tosan_mb_transfer_source_card_depos_vv_regex;
        }


        // The positive icon opens the contact picker filtered to the collected owner types; its
        // reply arrives with SOURCE_REQUEST_CODE.
        source.setPositiveButtonClickHandler(new SelectContactClickListener(this, source, SOURCE_REQUEST_CODE, contactOwners));
        source.setNegativeButtonClickHandler(new ClearClickListener(source));
        source.setOnFocusChangeListener(new ShowNameFocusChangedListener(this, source));

        source.setHint(targetHint);
        ((EmptyValueValidator) findViewById(R.id.top_up_source_empty_value_validator)).setErrorMessage(targetEmptyMessage);


        ((MultiRegExValidator) findViewById(R.id.top_up_source_req_exp_validator)).setPatternByID(regularExps);
        ((MultiRegExValidator) findViewById(R.id.top_up_source_req_exp_validator)).setErrorMessage(targetFormatMessage);

        // May pre-fill the field from the same owner types, so the user need not pick a source
        // manually.
        ContactEditTextUtil.fillAutomatically(this, contactOwners, source);
    }

    private void populate(HotBilling hotBilling) {
        phoneNumber.setValue(hotBilling.getPhoneNumber());
        if (hotBilling.isHotBill()) {
            billType.setValue(getResources().getString(R.string.mid_term));
        } else {
            billType.setValue(getResources().getString(R.string.end_term));
        }
        amount.setValue(Decorator.decorate(hotBilling.getAmountWithCurrency()));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the picker reply, the chosen number is written into the field, then its display name
        // is looked up and focus restored.
        if (resultCode == RESULT_OK) {
            if (requestCode == SOURCE_REQUEST_CODE) {
                if (data != null && data.getExtras() != null) {
                    String number = data.getExtras().getString("CONTACT_COMP_RESULT_NUMBER");
                    source.setMainContentText(number);
                    ContactEditTextUtil.showName(this, source);
                    source.focus();
                }

            } else if (requestCode == BILL_APPROVE_REQUEST_CODE) {
                // The approved bill comes back as JSON under "KeyNameData". Parsing creates a new
                // object, so the event handler must be attached again before executeConfirm, or no
                // progress, receipt or error would follow. On LoginRequiredException, a login
                // dialog retries the confirm once after a successful login.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("KeyNameData")) {
                    try {
                        hotBilling = HotBilling.getHotBilling(new JSONObject(data.getExtras().getString("KeyNameData")));
                        hotBilling.setEventHandler(eventHandler);
                        hotBilling.executeConfirm();
                    } catch (LoginRequiredException e) {
                        new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                            @Override
                            public void onSuccessfulLogin() {
                                try {
                                    hotBilling.executeConfirm();
                                } catch (LoginRequiredException e) {
                                }
                            }
                        }).build().show();
                    } catch (JSONException e) {
                    }
                }
            }

        } else if (resultCode == HotBillingReceiptView.RESULT_BACK && requestCode == RECIEPT_REQUEST_CODE) {
            // Passes RESULT_BACK up, so HotBillingBillsActivity also closes after the receipt is
            // dismissed.
            setResult(HotBillingReceiptView.RESULT_BACK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            finish();
        } else if (v.getId() == okButton.getId()) {
            // Checks run in getSourceType's order, so a value matching both patterns is paid by
            // card; an UNKNOWN value does nothing.
            if (validate()) {
                if (getSourceType(source.getValue()) == SourceType.CARD) {
                    payByCard(source.getValue());
                } else if (getSourceType(source.getValue()) == SourceType.DEPOSIT) {
                    payByDeposit(source.getValue());
                }
            }
        }
    }

    private enum SourceType {CARD, DEPOSIT, UNKNOWN}

    private SourceType getSourceType(String source) {
        // The card number format is tried before the deposit format; a value matching neither
        // yields UNKNOWN.
        return source.matches(getResources().getString(R.string.appConfig_validation_card_number_format)) ? SourceType.CARD : source.matches(getResources().getString(R.string.appConfig_validation_deposit_number_format)) ? SourceType.DEPOSIT :
                SourceType.UNKNOWN;
    }

    private void payByCard(String cardNumber) {
        // A card missing from the repository is built on the spot. Its first five characters are
        // compared with the issuer prefix to choose Domestic or Shetabic; it is then marked
        // removed and added with the flags shown.
        Card temp = CardRepository.getCurrent().get(cardNumber);

        if (temp == null) {
            String prefix = getResources().getString(R.string.usrConfig_issuer_card_prefix);
            temp = Card.New(cardNumber, cardNumber.substring(0, 5).equals(prefix) ? CardType.Domestic : CardType.Shetabic, Ownership.Client);
            temp.setRemoved(true);
            CardRepository.getCurrent().add(temp, true, false);
        }

        final Card card = temp;

        // The checker receives the card, the payment process type and the bill amount. Payment
        // starts only when its click handler fires.
        CardSecurityChecker checker = CardSecurityChecker.show(this, card, ProcessType.PAYMENT, hotBilling.getAmountWithCurrency().getValue());

        checker.setOnClickHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilding from the serialized JSON turns the plain bill into the card subclass.
                // The handler and the card's PIN, PAN, CVV and expiry are then copied in before
                // pre-confirm.
                hotBilling = new HotBillingByCard(hotBilling.serialize());
                hotBilling.setEventHandler(eventHandler);
                ((HotBillingByCard) hotBilling).setPin(card.getPIN());
                ((HotBillingByCard) hotBilling).setPan(card.getPAN());
                ((HotBillingByCard) hotBilling).setCvv(card.getCVV());
                ((HotBillingByCard) hotBilling).setExpDate(card.getExpiresAt());
                try {
                    hotBilling.executePreConfirm();
                } catch (LoginRequiredException e) {
                    new LoginDialog.Builder(HotBillingChoosePaymentActivity.this, new LoginDialog.OnSuccessfulLoginListener() {
                        @Override
                        public void onSuccessfulLogin() {
                            try {
                                hotBilling.executePreConfirm();
                            } catch (LoginRequiredException e) {
                            }
                        }
                    }).build().show();
                }
            }
        });
    }

    private void payByDeposit(String depositNumber) {
        Deposit item = DepositRepository.getCurrent().get(depositNumber);

        // Deposits unknown to the repository, or added by the user without ownership, are rejected
        // with an error. Owned deposits must still pass canBeSource.
        if (item == null || item.getOwnership().equals(Ownership.AddedByUserNotOwned)) {
            MessageBox.show(this, getResources().getString(R.string.message_on_transfer_failure_source_dpos_not_owned), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
        } else {
            if (!item.canBeSource()) {
                MessageBox.show(this, getResources().getString(R.string.message_on_transfer_failure_can_not_be_source), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            } else {
                try {
                    // As with cards, the bill is rebuilt as the deposit subclass from its JSON.
                    // The deposit number and handler are set before executePreConfirm.
                    hotBilling = new HotBillingByDeposit(hotBilling.serialize());
                    ((HotBillingByDeposit) hotBilling).setDepositNumber(depositNumber);
                    hotBilling.setEventHandler(eventHandler);
                    hotBilling.executePreConfirm();
                } catch (LoginRequiredException e) {
                    new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                        @Override
                        public void onSuccessfulLogin() {
                            try {
                                hotBilling.executePreConfirm();
                            } catch (LoginRequiredException e) {
                            }
                        }
                    }).build().show();
                }
            }
        }
    }

    /**
     * Shared by every payment step. The completion and error callbacks post their UI work through
     * runOnUiThread, and onCommandStarted shows the dialog directly.
     */
    private HotBillingEventHandler eventHandler = new HotBillingEventHandler() {

        @Override
        public void onCommandStarted() {
            progressDialog.show();
        }

        @Override
        public void onBillPreviewsCompleted(HotBilling[] e) {
        }

        @Override
        public void onPreConfirmCompleted(final HotBilling e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(HotBillingChoosePaymentActivity.this, HotBillingBillView.class);
                    // The pre-confirmed bill goes to the approval screen as JSON under
                    // "KeyNameData"; its approved copy returns under BILL_APPROVE_REQUEST_CODE.
                    intent.putExtra("KeyNameData", e.serialize().toString());
                    startActivityForResult(intent, BILL_APPROVE_REQUEST_CODE);
                    progressDialog.hide();
                }
            });
        }

        @Override
        public void onConfirmCompleted(final HotBilling e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(HotBillingChoosePaymentActivity.this, HotBillingReceiptView.class);
                    // The confirmed bill opens the receipt; a RESULT_BACK reply with
                    // RECIEPT_REQUEST_CODE closes this screen and its caller.
                    intent.putExtra("KeyNameData", e.serialize().toString());
                    startActivityForResult(intent, RECIEPT_REQUEST_CODE);
                    progressDialog.hide();
                }
            });
        }

        @Override
        public void onCommandException(HotBilling e, final Exception exception) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.hide();
                    // ErrorMessageBuilder receives the exception, the generic payment-failure text
                    // and the "hotbilling" key to build the shown message.
                    String msg = ErrorMessageBuilder.build(exception, getResources().getString(R.string.message_on_payment_failure), "hotbilling");
                    MessageBox.show(HotBillingChoosePaymentActivity.this, msg, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                }
            });
        }
    };

}
