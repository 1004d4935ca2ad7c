/*
 * Runs a card-to-card, card-to-deposit or card-to-IBAN transfer as a two-step transaction:
 * execute, then confirm. A click on the transfer button calls transfer(), which validates the
 * form, checks the deposit target and shows CardSecurityChecker. That checker's handler builds and
 * executes a Transaction. _transactionEventHandler then opens TransferConfirm through the shared
 * static ActivityDataExchanger. The result comes back through onActivityResult, either directly or
 * replayed from onResume, and there it is rebuilt from JSON and confirmed. After confirmation the
 * transaction is stored and a receipt is opened. The same onActivityResult also receives
 * contact-picker results, and update() turns IbanInfoDto notifications into owner and bank
 * dialogs.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.AmountEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.MessageBox;
import com.telvavex.ui.validation.EmptyValueValidator;
import com.telvavex.ui.validation.MultiRegExValidator;
import com.ixnolin.ebank.mobilebanking.api.dto.IbanInfoDto;
import com.ixnolin.ebank.mobilebanking.api.exception.ErrorHandler;
import com.ixnolin.mobilebank.ActivityDataExchanger;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.Listeners.ClearClickListener;
import com.ixnolin.mobilebank.ac.Listeners.SelectContactClickListener;
import com.ixnolin.mobilebank.ac.Listeners.ShowNameFocusChangedListener;
import com.ixnolin.mobilebank.ac.dialogs.CardSecurityChecker;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.components.Toast;
import com.ixnolin.mobilebank.ui.HasTransferCurrency;
import com.ixnolin.mobilebank.utils.ContactEditTextUtil;

import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.Card;
import net.gartavex.objectmodel.CardRepository;
import net.gartavex.objectmodel.CardType;
import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;
import net.gartavex.objectmodel.Currency;
import net.gartavex.objectmodel.CurrencyRepository;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.FinancialAccount;
import net.gartavex.objectmodel.IbanType;
import net.gartavex.objectmodel.Ownership;
import net.gartavex.objectmodel.ProcessType;
import net.gartavex.objectmodel.Transaction;
import net.gartavex.objectmodel.TransactionEventHandler;
import net.gartavex.objectmodel.TransactionRepository;
import net.gartavex.objectmodel.TransactionType;
import net.gartavex.objectmodel.TransferPlaceType;
import net.gartavex.objectmodel.UiAppConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Form screen that observes data notifications (update) and keeps the amount field's currency in
 * line with the selected source card (setTransferCurrency).
 */
public final class TransferOnCard extends FormActivity implements Observer,
        HasTransferCurrency {
    private static final Logger logger = LoggerFactory
            .getLogger(TransferOnCard.class);

    /**
     * Request codes that mark contact-picker results. onActivityResult treats any other request
     * code as a return from the confirmation screen, such as the 0 used in onCommandCompleted.
     */
    private static final int SOURCE_REQUEST_CODE = 12345;
    private static final int TARGET_REQUEST_CODE = 54321;

    private EditTextWithSelectableIcon _txtSource;
    private EditTextWithSelectableIcon _txtTarget;
    private AmountEditText _txtAmount;
    private FloatingLabelEditText _txtPayId;

    /**
     * Card named by the int extra "KeyNameCornId" and looked up in CardRepository. It stays null
     * when no such extra is passed, and is only used to prefill the source field.
     */
    private Card _Corn;
    /**
     * Indeterminate, non-cancelable dialog. It is shown when a command or confirm starts and
     * hidden on completion, on exception and in update().
     */
    private ProgressDialog _progressDialog;

    /**
     * Static, so one exchanger outlives any single instance of this activity. It is created lazily
     * by getDataExchanger() and read both when launching the confirmation screen and when
     * replaying its result in onResume.
     */
    private static ActivityDataExchanger _dataExchanger;
    /**
     * Read once in onCreate from UiAppConfig. When false, the non-shetabic help page is set and
     * the help menu is inflated.
     */
    private boolean shetabicKey;

    /**
     * Order matters here: the layout must be set before any findViewById, and both contact fields
     * and _txtAmount must exist before setTransferCurrency(), because that call reads _txtSource
     * and writes _txtAmount.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transfer_on_card);
        setupActionBar();

        // The extras bundle is optional; without it the source field keeps whatever
        // initSourceContactComponent filled in automatically.
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            if (params.containsKey("KeyNameCornId")) {
                int id = params.getInt("KeyNameCornId");
                _Corn = CardRepository.getCurrent().get(id);
            }
        }
        // Read before the menu is built, since onCreateOptionsMenu depends on it.
        shetabicKey = UiAppConfig.getCurrent().isShetabicTransferAvailable();

        // Must come first among the field setups because it assigns _txtSource, which the prefill
        // and currency steps below use.
        initSourceContactComponent();
        initTargetContactComponent();
        _txtAmount = (AmountEditText) findViewById(R.id.txtAmount);

        // A single dialog is reused for every command and confirm round trip instead of being
        // recreated.
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(getResources().getString(
                R.string.app_listviewOverlay_loading_text));
        _progressDialog.setCancelable(false);
        // Only the non-shetabic case overrides _helpContentId; otherwise the value inherited from
        // FormActivity stays in effect.
        if (!shetabicKey)
            _helpContentId = R.raw.pag_transfer_card_non_shetabic;
        _txtPayId = (FloatingLabelEditText) findViewById(R.id.txtPayId);
        // The pay id field appears only when configuration allows it, with its maximum length
        // taken from the same configuration; when hidden, its value is still read and set on the
        // transaction in transfer().
        if (UiAppConfig.getCurrent().isCardTransferWithPayIdAvailable()) {
            _txtPayId.setMaxLength(UiAppConfig.getCurrent().getPayIdMaxLenght());
            _txtPayId.setVisibility(View.VISIBLE);
        } else {
            _txtPayId.setVisibility(View.GONE);
        }
        logger.debug("Adding observer to IbanInfo.");
        // A card passed in the intent overrides any value auto-filled into the source field, and
        // its owner name is shown at once.
        if (_Corn != null) {
            _txtSource.setMainContentText(_Corn.getNumber());
            ContactEditTextUtil.showName(this, _txtSource);
        }
        // Runs after the source may have been prefilled, so the amount shows that card's currency
        // rather than the default.
        setTransferCurrency();


        findViewById(R.id.btnTransfer).setOnClickListener(_onClickListener);
    }

    @Override
    protected void onStart() {
        logger.debug("Activity is starting.");
        super.onStart();
    }

    /**
     * If a result was parked in the data exchanger while this activity was not receiving it, that
     * result is replayed through onActivityResult with its stored request code, result code and
     * intent. The flag is cleared afterwards so the next resume does not replay it again.
     */
    @Override
    protected void onResume() {
        logger.debug("Activity is resuming.");
        super.onResume();

        if (getDataExchanger().isWaitingForResult()) {
            onActivityResult(getDataExchanger().getRequestCode(),
                    getDataExchanger().getResultCode(),
                    getDataExchanger().getIntent());
            getDataExchanger().setWaitingForResult(false);
        }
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
        logger.debug("Deleting observer from IbanInfo.");

    }

    /**
     * Called from onCreate and after a source card is picked, so that the amount field always
     * shows the currency of the current source.
     */
    @Override
    public void setTransferCurrency() {
        _txtAmount.setCurrency(getTransferCurrency());
    }

    /**
     * Looks up the source field's number in CardRepository. If the card is known and its
     * withdrawable account has a currency whose code is not "NUL", that currency is used.
     * Otherwise it falls back to the app-wide currency code from AppConfig, resolved through
     * CurrencyRepository. For example, a source number typed by hand that is not in the repository
     * gets the default currency.
     */
    private Currency getTransferCurrency() {
        Card source = CardRepository.getCurrent().getByNumber(
                _txtSource.getValue());
        Currency currency;
        if (source != null) {
            currency = source.getWithdrawable().getCurrency();
            if (currency != null
                    && !currency.getCode().equals("NUL")) {
                return currency;
            }
        }

        currency = CurrencyRepository.getCurrent().get(AppConfig.getCurrency());
        return currency;
    }

    /**
     * Builds the set of contact kinds the source picker may offer. The user's own cards are always
     * included; contact cards are added unless the package name equals one fixed value. The
     * positive button opens the picker with SOURCE_REQUEST_CODE, the negative button clears the
     * field, losing focus shows the owner's name, and fillAutomatically may prefill the field from
     * these kinds.
     */
    private void initSourceContactComponent() {
        Set<ContactTypeOwner> contactOwners = new HashSet<ContactTypeOwner>();
        contactOwners.add(new ContactTypeOwner(ContactType.CARD,
                ContactOwner.MYSELF));
        if (!"com.sarmaye.mb".equals(getPackageName()))
            contactOwners.add(new ContactTypeOwner(ContactType.CARD,
                    ContactOwner.CONTACT));

        _txtSource = (EditTextWithSelectableIcon) findViewById(R.id.contactComponentSource);
        _txtSource.setPositiveButtonClickHandler(new SelectContactClickListener(
                this, _txtSource, SOURCE_REQUEST_CODE, contactOwners));
        _txtSource.setNegativeButtonClickHandler(new ClearClickListener(
                _txtSource));
        _txtSource.setOnFocusChangeListener(new ShowNameFocusChangedListener(
                this, _txtSource));
        ContactEditTextUtil.fillAutomatically(this, contactOwners, _txtSource);
    }

    /**
     * The target accepts card numbers by default. Each enabled config flag adds contact kinds, a
     * validation pattern and its own hint and error texts, and a later block overwrites the texts
     * of an earlier one. For example, with only deposits enabled the patterns are {card, deposit}
     * and the "depos" strings are used; with both flags on there are three patterns and the
     * "depos_iban" strings.
     */
    private void initTargetContactComponent() {

        _txtTarget = (EditTextWithSelectableIcon) findViewById(R.id.contactComponentTarget);
        Set<Integer> regularExps = new HashSet<>();
        int targetHint = R.string.tosan_mb_transfer_target_card;
        int targetEmptyMessage = R.string.tosan_mb_transfer_target_card_vv_empty;
        int targetFormatMessage = R.string.tosan_mb_transfer_target_card_vv_regex;
        regularExps.add(R.string.appConfig_validation_card_number_format);
        Set<ContactTypeOwner> contactOwners = new HashSet<>();
        contactOwners.add(new ContactTypeOwner(ContactType.CARD, ContactOwner.MYSELF));
        contactOwners.add(new ContactTypeOwner(ContactType.CARD, ContactOwner.CONTACT));
        if (UiAppConfig.getCurrent().isCardToDepositTransferIsAvailable()) {
            contactOwners.add(new ContactTypeOwner(ContactType.DEPOSIT,
                    ContactOwner.MYSELF, TransferPlaceType.DESTINATION));
            contactOwners.add(new ContactTypeOwner(ContactType.DEPOSIT,
                    ContactOwner.CONTACT));
            regularExps.add(R.string.appConfig_validation_deposit_number_format);
            targetHint = R.string.tosan_mb_transfer_target_card_depos;
            targetEmptyMessage = R.string.tosan_mb_transfer_target_card_depos_vv_empty;
            targetFormatMessage = R.string.tosan_mb_transfer_target_card_depos_vv_regex;
        }
        if (UiAppConfig.getCurrent().isCardToIbanTransferIsAvailable()) {
            contactOwners.add(new ContactTypeOwner(ContactType.IBAN,
                    ContactOwner.CONTACT));
            // In IBAN mode the field also gets a visible hint, a fixed prefix and a text pattern.
            // That is why transfer() reads the target through getTextWithPrefix.
            _txtTarget.showHint(true);

            _txtTarget.setPrefixText(getResources()
                    .getString(R.string.IBAN_prefix));
            _txtTarget.setTextPattern(getResources().getString(
                    R.string.appConfig_validation_iban_number_format));
            regularExps.add(R.string.appConfig_validation_iban_number_format);
            targetHint = R.string.tosan_mb_transfer_target_card_iban;
            targetEmptyMessage = R.string.tosan_mb_transfer_target_card_iban_vv_empty;
            targetFormatMessage = R.string.tosan_mb_transfer_target_card_iban_vv_regex;
        }
        // When both flags are on, this replaces the texts that each single-flag block set, so it
        // must stay after both of them.
        if (UiAppConfig.getCurrent().isCardToDepositTransferIsAvailable()
                && UiAppConfig.getCurrent()
                .isCardToIbanTransferIsAvailable()) {
            targetHint = R.string.tosan_mb_transfer_target_card_depos_iban;
            targetEmptyMessage = R.string.tosan_mb_transfer_target_card_depos_iban_vv_empty;
            targetFormatMessage = R.string.tosan_mb_transfer_target_card_depos_iban_vv_regex;
        }

        _txtTarget
                .setPositiveButtonClickHandler(new SelectContactClickListener(
                        this, _txtSource, TARGET_REQUEST_CODE, contactOwners));
        _txtTarget
                .setNegativeButtonClickHandler(new ClearClickListener(_txtTarget));
        _txtTarget
                .setOnFocusChangeListener(new ShowNameFocusChangedListener(
                        this, _txtTarget));

        // The hint and the two validators below all receive the texts and the pattern set chosen
        // above. The regex validator accepts a value matching any one of the collected patterns.
        _txtTarget.setHint(targetHint);

        ((EmptyValueValidator) findViewById(R.id.txtTargetEmptyValueValidator))
                .setErrorMessage(targetEmptyMessage);
        ((MultiRegExValidator) findViewById(R.id.txtTargetReqExValidator))
                .setPatternByID(regularExps);
        ((MultiRegExValidator) findViewById(R.id.txtTargetReqExValidator))
                .setErrorMessage(targetFormatMessage);
    }

    /**
     * Only RESULT_OK results with non-null data are handled; anything else is dropped silently.
     * Picker codes put the chosen number into the matching field. Any other code is taken as a
     * return from TransferConfirm: the transaction is rebuilt from the "KeyNameTransaction" JSON
     * and confirmed, which fires the confirm callbacks of _transactionEventHandler.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == SOURCE_REQUEST_CODE
                    || requestCode == TARGET_REQUEST_CODE) {

                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String number = bundle
                            .getString("CONTACT_COMP_RESULT_NUMBER");
                    if (requestCode == SOURCE_REQUEST_CODE) {
                        _txtSource.setMainContentText(number);
                        ContactEditTextUtil.showName(this, _txtSource);
                        _txtSource.focus();
                        // Changing the source card can change the transfer currency, so the amount
                        // field is updated here. This is not done for the target.
                        setTransferCurrency();
                    } else {
                        _txtTarget.setMainContentText(number);
                        ContactEditTextUtil.showName(this, _txtTarget);
                        _txtTarget.focus();
                    }
                }
            } else {
                // The Transaction is rebuilt with this activity's handler, so the confirm progress
                // and the receipt or error dialogs are routed back here.
                try {
                    JSONObject jsonObject = new JSONObject(data.getExtras()
                            .getString("KeyNameTransaction"));
                    Transaction transaction = new Transaction(jsonObject,
                            _transactionEventHandler);
                    transaction.confirm();

                } catch (LoginRequiredException e) {
                    // On a login requirement, a login dialog is shown and, after a successful
                    // login, the whole result is handled again with the same arguments, which
                    // rebuilds and confirms the transaction anew.
                    LoginDialog.Builder onSuccessLogin = new LoginDialog.Builder(
                            this, new LoginDialog.OnSuccessfulLoginListener() {

                        @Override
                        public void onSuccessfulLogin() {
                            onActivityResult(requestCode, resultCode, data);
                        }
                    });
                    onSuccessLogin.build().show();
                } catch (JSONException e) {
                    // A malformed transaction JSON is only logged, so the user sees no message and
                    // the form stays open.
                    logger.error("exception occurred", e);

                }
            }
        }
    }

    /**
     * Tests the whole string against the card, IBAN and deposit patterns in that order, and the
     * first match wins. It returns "" when none match. Callers handle "" differently: transfer()
     * treats it as IBAN, onCommandException uses the "common" context and onConfirmException uses
     * "iban".
     */
    private String getTargetType(String target) {
        String type = "";
        if (target.matches(getResources().getString(
                R.string.appConfig_validation_card_number_format))) {
            type = "Card";
        } else if (target
                .matches(getResources()
                        .getString(
                                R.string.appConfig_validation_iban_number_format))) {
            type = "IBAN";
        } else if (target
                .matches(getResources()
                        .getString(
                                R.string.appConfig_validation_deposit_number_format))) {
            type = "Dpos";
        }

        return type;
    }

    /**
     * Observer callback. A null argument is ignored and leaves the progress dialog as it was. A
     * failure notification is shown as a toast built in the "common" error context. A notification
     * tagged with an IbanInfoDto is turned into an owner dialog; any other tag only hides the
     * progress dialog.
     */
    @Override
    public void update(final Observable observable, final Object eventArgs) {
        if (eventArgs == null)
            return;
        _progressDialog.hide();
        if (eventArgs instanceof ChangeNotifyAvecFailure) {
            String t = ErrorMessageBuilder.build((ChangeNotifyEventArgs) eventArgs, "common");
            Toast.popup(this,
                    t);
            return;
        }
        if (((ChangeNotifyEventArgs) eventArgs).getTag() instanceof IbanInfoDto) {
            IbanInfoDto ibanInfoDto = (IbanInfoDto) ((ChangeNotifyEventArgs) eventArgs)
                    .getTag();
            populate(ibanInfoDto);

        }
    }

    /**
     * Chooses among three dialogs. With no users and no bank name, an error box is shown. With no
     * users but a bank name, the bank name and IBAN type are shown. With users, their names come
     * first, followed by the bank and type. The type line gets a value only for the loan or
     * deposit IBAN types; any other type leaves the label with nothing after it.
     */
    private void populate(IbanInfoDto ibanInfoDto) {
        StringBuilder depositOwners = new StringBuilder("");
        StringBuilder dialogMsg = new StringBuilder("");
        String s;

        if (ibanInfoDto.getUsersInfo() == null || ibanInfoDto.getUsersInfo().length == 0) {
            if (ibanInfoDto.getBankName() == null
                    || ibanInfoDto.getBankName().length() == 0)
                MessageBox
                        .show(this,
                                getResources().getString(
                                        R.string.message_on_transfer_iban_no_info_error),
                                MessageBox.DialogType.Default,
                                MessageBox.DialogKind.Error);
            else {

                StringBuilder msg = new StringBuilder();

                msg.append(getResources().getString(
                        R.string.message_on_transfer_iban_bank_name));
                msg.append(" : \n");
                msg.append(ibanInfoDto.getBankName());
                msg.append("\n");
                msg.append(getResources().getString(
                        R.string.message_on_transfer_iban_iban_type));
                msg.append(" : \n");

                if (IbanType.getIbanType(ibanInfoDto.getIbanType()) == IbanType.IBAN_TYPE_LOAN)
                    msg.append(getResources().getString(
                            R.string.message_on_transfer_iban_iban_type_loan));
                else if (IbanType.getIbanType(ibanInfoDto.getIbanType()) == IbanType.IBAN_TYPE_DEPOSIT)
                    msg.append(getResources().getString(
                            R.string.message_on_transfer_iban_iban_type_deposit));

                MessageBox.show(this, msg.toString(), getString(R.string.dlg_transfer_iban_info));
            }
        } else {
            // Several owners are joined as "First Last , " each, then cut at the last comma. For
            // example, owners A B and C D give "A B , C D , ", which is cut to "A B , C D " with a
            // trailing space.
            if (ibanInfoDto.getUsersInfo().length > 1) {
                for (int i = 0; i < ibanInfoDto.getUsersInfo().length; i++) {
                    depositOwners.append(ibanInfoDto.getUsersInfo()[i]
                            .getFirstName());
                    depositOwners.append(" ");
                    depositOwners.append(ibanInfoDto.getUsersInfo()[i]
                            .getLastName());
                    depositOwners.append(" , ");

                }
                s = depositOwners.toString().substring(0,
                        depositOwners.lastIndexOf(","));
                dialogMsg
                        .append(getResources().getString(
                                R.string.message_on_transfer_iban));
                dialogMsg.append(" : \n");
                dialogMsg.append(s.toString());
                dialogMsg.append("\n");
                dialogMsg.append(getResources().getString(
                        R.string.message_on_transfer_iban_bank_name));
                dialogMsg.append(" : \n");
                dialogMsg.append(ibanInfoDto.getBankName());
                dialogMsg.append("\n");
                dialogMsg.append(getResources().getString(
                        R.string.message_on_transfer_iban_iban_type));

                dialogMsg.append(" : \n");

                if (IbanType.getIbanType(ibanInfoDto.getIbanType()) == IbanType.IBAN_TYPE_LOAN)
                    dialogMsg
                            .append(getResources()
                                    .getString(
                                            R.string.message_on_transfer_iban_iban_type_loan));
                else if (IbanType.getIbanType(ibanInfoDto.getIbanType()) == IbanType.IBAN_TYPE_DEPOSIT)
                    dialogMsg
                            .append(getResources()
                                    .getString(
                                            R.string.message_on_transfer_iban_iban_type_deposit));
                MessageBox.show(this, dialogMsg.toString(), getResources().getString(R.string.dlg_transfer_iban_info));

            } else {
                // With exactly one owner, no separator is added, so no trimming is needed.
                depositOwners.append(ibanInfoDto.getUsersInfo()[0]
                        .getFirstName());
                depositOwners.append(" ");
                depositOwners
                        .append(ibanInfoDto.getUsersInfo()[0].getLastName());
                s = depositOwners.toString();
                dialogMsg
                        .append(getResources().getString(
                                R.string.message_on_transfer_iban));
                dialogMsg.append(" : \n");
                dialogMsg.append(s.toString());
                dialogMsg.append("\n");
                dialogMsg.append(getResources().getString(
                        R.string.message_on_transfer_iban_bank_name));
                dialogMsg.append(" : \n");
                dialogMsg.append(ibanInfoDto.getBankName());
                dialogMsg.append("\n");
                dialogMsg.append(getResources().getString(
                        R.string.message_on_transfer_iban_iban_type));
                dialogMsg.append(" : \n");

                if (IbanType.getIbanType(ibanInfoDto.getIbanType()) == IbanType.IBAN_TYPE_LOAN)
                    dialogMsg
                            .append(getResources()
                                    .getString(
                                            R.string.message_on_transfer_iban_iban_type_loan));
                else if (IbanType.getIbanType(ibanInfoDto.getIbanType()) == IbanType.IBAN_TYPE_DEPOSIT)
                    dialogMsg
                            .append(getResources()
                                    .getString(
                                            R.string.message_on_transfer_iban_iban_type_deposit));

                MessageBox.show(this, dialogMsg.toString(), getResources().getString(R.string.dlg_transfer_iban_info));
            }

        }

    }

    /**
     * Kept as a field so that a single listener instance is attached to the transfer button in
     * onCreate.
     */
    private View.OnClickListener _onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            transfer();
        }
    };


    /**
     * Stops if the form validators fail. The source number is looked up in CardRepository; an
     * unknown number becomes a temporary client-owned card. That card is Domestic when its first
     * five characters equal the configured issuer prefix and Shetabic otherwise.
     */
    private void transfer() {
        if (!validate())
            return;
        String ss = _txtSource.getValue();
        final String ts = _txtTarget.getTextWithPrefix();
        Card temp = CardRepository.getCurrent().get(ss);

        if (temp == null) {
            String prefix = getResources().getString(R.string.usrConfig_issuer_card_prefix);
            temp = Card.New(ss,
                    ss.substring(0, 5).equals(prefix) ? CardType.Domestic : CardType.Shetabic,
                    Ownership.Client);
            // The temporary card is not added to CardRepository here; it is only flagged removed
            // and then used as the source.
            temp.setRemoved(true);
        }

        final Card source = temp;
        // The deposit rule is checked only when the value matches the deposit pattern and
        // DepositRepository knows the prefixed text. Unknown deposits pass through, and the server
        // decides about them.
        if (getTargetType(_txtTarget.getValue()).equals("Dpos")) {
            Deposit target = DepositRepository.getCurrent().get(ts);
            if (target != null) {
                if (!target.canBeDestination()) {
                    MessageBox
                            .show(this,
                                    getResources()
                                            .getString(
                                                    R.string.message_on_transfer_failure_can_not_be_destination),
                                    MessageBox.DialogType.Default,
                                    MessageBox.DialogKind.Error);
                    return;
                }
            }

        }
        // Nothing is sent yet. The transaction is built only when the security checker's handler
        // fires, and the amount value is passed so that the checker can consider it.
        CardSecurityChecker csc = CardSecurityChecker.show(this, source,
                ProcessType.TRANSFER_FROM, _txtAmount.getAmount().getValue());
        csc.setOnClickHandler(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // The target type is worked out again at click time from the current field value.
                // The mapping is: "Card" gives TransferCCT, "Dpos" gives TransferCDT, and
                // everything else, including "", gives TransferCIT with the prefixed text sent as
                // the "IBAN" argument.
                String targetType = getTargetType(_txtTarget.getValue());
                TransactionType transactionType = null;
                JSONObject args = null;

                if (targetType.equals("Card")) {
                    transactionType = TransactionType.TransferCCT;
                } else if (targetType.equals("Dpos")) {
                    transactionType = TransactionType.TransferCDT;
                } else { // For IBAN
                    transactionType = TransactionType.TransferCIT;
                    args = new JSONObject();

                    try {
                        // JSONObject.put with a fixed key and a String value does not fail in
                        // practice, so the exception is ignored. For card and deposit targets,
                        // args stays null.
                        args.put("IBAN", ts);
                    } catch (JSONException ignored) {
                    }
                }

                Transaction tr = new Transaction(transactionType, _transactionEventHandler);
                FinancialAccount target = null;
                // A card target is looked up among cards. Every other target, including an IBAN,
                // is looked up among deposits. A target that is not found becomes a new
                // client-owned Card or Deposit built from the prefixed text.
                target = targetType.equals("Card") ? (FinancialAccount) CardRepository.getCurrent().get(ts) :
                        DepositRepository.getCurrent().get(ts);
                if (target == null)
                    target = targetType.equals("Card") ?
                            (FinancialAccount) Card.New(ts, Ownership.Client) :
                            Deposit.New(ts, Ownership.Client);

                // The amount object, both accounts and the pay id must all be set before execute,
                // which sends the transaction and later reports through _transactionEventHandler.
                tr.setAmount(_txtAmount.getAmount());
                tr.setSource(source);
                tr.setTarget(target);
                tr.setPayId(_txtPayId.getValue());

                try {
                    // If login is required, a login dialog runs first; onClick(v) is then called
                    // again, which rebuilds the whole transaction from the current field values.
                    tr.execute(args);
                } catch (LoginRequiredException e) {
                    LoginDialog.Builder onSuccessLogin = new LoginDialog.Builder(
                            TransferOnCard.this,
                            new LoginDialog.OnSuccessfulLoginListener() {

                                @Override
                                public void onSuccessfulLogin() {
                                    onClick(v);
                                }
                            });
                    onSuccessLogin.build().show();
                }
            }
        });
    }

    /**
     * Shared by execute and confirm. The start callbacks touch the progress dialog directly, while
     * the completion and exception callbacks post their work to the UI thread with runOnUiThread.
     */
    TransactionEventHandler _transactionEventHandler = new TransactionEventHandler() {

        @Override
        public void onCommandStarted() {
            _progressDialog.show();
        }

        @Override
        public void onCommandCompleted(final Transaction transaction) {
            TransferOnCard.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(TransferOnCard.this, TransferConfirm.class);
                    intent.putExtra("KeyNameTransaction", transaction.serialize()
                            .toString());
                    getDataExchanger().startActivityForResult(
                            TransferOnCard.this, 0, intent, "CNT");
                    _progressDialog.hide();
                }
            });
        }

        @Override
        public void onCommandException(final Transaction transaction,
                                       final Exception exception) {
            TransferOnCard.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String targetType = getTargetType(_txtTarget.getValue());
                    _progressDialog.hide();
                    String errorMsgContext = "common";
                    if (targetType.equals("Card"))
                        errorMsgContext = "transfercc";
                    else if (targetType.equals("Dpos")) {
                        errorMsgContext = "transfernft";
                    } else if (targetType.equals("IBAN")) {
                        errorMsgContext = "iban";
                    }
                    String t = ErrorMessageBuilder.build(
                            exception,
                            R.string.message_on_transfer_failure, errorMsgContext);
                    MessageBox.show(TransferOnCard.this,
                            t, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                }
            });
        }

        @Override
        public void onConfirmStarted() {
            _progressDialog.show();
        }

        // Adds the confirmed transaction to TransactionRepository before opening the receipt. The
        // receipt gets the transaction id under "KeyNameCornId", and finish() closes this form so
        // that going back does not return to it.
        @Override
        public void onConfirmCompleted(final Transaction transaction) {
            TransferOnCard.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TransactionRepository.getCurrent().add(transaction);
                    _progressDialog.hide();
                    Intent intent = new Intent(TransferOnCard.this,
                            TransactionReceipt.class);
                    intent.putExtra("KeyNameCornId", transaction.getId());
                    startActivity(intent, null);
                    finish();
                }
            });
        }

        @Override
        public void onConfirmException(final Transaction transaction,
                                       final Exception exception) {
            TransferOnCard.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _progressDialog.hide();
                    if (!ErrorHandler.getGeneralExpireRequest().equals(exception.getMessage())) {
                        String targetType = getTargetType(_txtTarget.getValue());
                        String errorMsgContext = "";
                        if (targetType.equals("Card")) {
                            errorMsgContext = "transfercc";
                        } else if (targetType.equals("Dpos")) {
                            errorMsgContext = "transfernft";
                        } else {
                            errorMsgContext = "iban";
                        }
                        String t = ErrorMessageBuilder.build(
                                exception,
                                R.string.message_on_transfer_failure, errorMsgContext);
                        MessageBox.show(TransferOnCard.this, t, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                    }
                }
            });
        }
    };

    /**
     * Returning true lets the menu be displayed; when shetabicKey is true nothing is inflated, so
     * the menu stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the help menu only when Shetabic transfer is unavailable.
        if (!shetabicKey)
            getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    /**
     * Lazily creates the single static exchanger on first use. onResume and onCommandCompleted
     * both go through this method, so they always see the same pending-result state.
     */
    static public ActivityDataExchanger getDataExchanger() {
        if (_dataExchanger == null) {
            _dataExchanger = new ActivityDataExchanger();
        }
        return _dataExchanger;
    }


}
