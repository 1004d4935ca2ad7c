/*
 * Holds the state of one shop payment against a payment profile and runs its two server exchanges:
 * execute() asks for a preview and confirm() commits it. Each call sends an ExchangeTask
 * asynchronously through the current Session. The anonymous subscribers commandExchange and
 * confirmExchange receive the replies, update this object and report back through the
 * PaymentEventHandler given at construction. Both calls share one _isExchangeInProgress flag, so
 * only one exchange runs at a time. serialize() and the JSONObject constructor round-trip the
 * payment, resolving profile, card and deposit back through their repositories by stored key.
 */
package net.gartavex.objectmodel;

import com.ixnolin.ebank.mobilebanking.api.dto.PaymentParameterDto;
import com.ixnolin.ebank.mobilebanking.api.dto.PaymentParametersDto;
import com.ixnolin.ebank.mobilebanking.api.dto.PaymentPreviewDto;
import com.ixnolin.ebank.mobilebanking.api.utilites.ParameterUtil;

import java.math.BigDecimal;

import net.gartavex.TosandroidSharedPref;
import net.gartavex.exchange.ExchangeSubscriber;
import net.gartavex.exchange.ExchangeTask;
import net.gartavex.exchange.ExchangeTaskAvecFailure;
import net.gartavex.exchange.ExchangeTaskAvecSuccess;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;

import org.json.JSONException;
import org.json.JSONObject;

public final class Payment {
    private PaymentProfile _paymentProfile;
    private Card _card;
    private Deposit _deposit;
    /**
     * Raised by execute() and confirm() before they dispatch, and lowered only in the subscriber
     * callbacks; while it is true, both methods return without doing anything.
     */
    private boolean _isExchangeInProgress;
    /**
     * Starts empty; after a confirmation succeeds it holds the server's reference number.
     */
    private String _requestTag = "";
    private Amount _amount = new Amount();
    private String _email;
    private String _phoneNumber;
    private ShopingProfile _shopingProfile;
    private PaymentEventHandler _eventHandler;

    /**
     * Built from the preview reply's constraint flags and OTP challenge values, or restored from
     * JSON; null until one of those happens.
     */
    private TransactionConfirmationArgs _confirmationArgs;
    private boolean _syncOtpRequired;
    private boolean syncOtpChallengeRequired;
    /**
     * Read back only through getSecondOTP(), which hides it unless one of the two sync OTP flags
     * is set.
     */
    private String _secondOTP;

    /**
     * Codes returned by getPaymentMethod(); confirm() compares against CARD_PAYMENT to choose
     * which confirm request to build.
     */
    public static int DEPOSIT_PAYMENT = 0;
    public static int CARD_PAYMENT = 1;

    public String getRequestTag() {
        return _requestTag;
    }

    public void setRequestTag(final String value) {
        _requestTag = value;
    }

    public Amount getAmount() {
        return _amount;
    }

    public void setAmount(final Amount value) {
        _amount = value;
    }

    public Card getCard() {
        return _card;
    }

    public void setCard(final Card value) {
        _card = value;
    }

    public PaymentProfile getPaymentProfile() {
        return _paymentProfile;
    }

    public void setPaymentProfile(final PaymentProfile value) {
        _paymentProfile = value;
    }

    public ShopingProfile getShopingProfile() {
        return _shopingProfile;
    }

    public void setShopingProfile(final ShopingProfile value) {
        _shopingProfile = value;
    }

    //region New
    public Payment(final PaymentProfile paymentProfile, final PaymentEventHandler eventHandler) {
        _paymentProfile = paymentProfile;
        _eventHandler = eventHandler;
    }

    /**
     * Rebuilds a payment from the object written by serialize(), looking up the profile, card and
     * deposit by their stored keys in the current repositories. Keys are read in order, so if a
     * JSONException is thrown, every field after the failing key keeps its default and the
     * exception's message is discarded.
     */
    public Payment(final JSONObject serializedValue, final PaymentEventHandler eventHandler) {

        _eventHandler = eventHandler;
        try {
            _paymentProfile = PaymentProfileRepository.getCurrent().get(serializedValue.get("PaymentProfileId").toString());

            // The literal text "null" marks a payment without a card; any other value is taken as
            // a card number and looked up in CardRepository.
            _card = (serializedValue.get("CardNumber").toString().equals("null") ? null : CardRepository.getCurrent().get(serializedValue.get("CardNumber").toString()));

            _amount = new Amount(new JSONObject(serializedValue.get("Amount").toString()));
            _requestTag = serializedValue.get("RequestTag").toString();
            _email = serializedValue.get("Email").toString();
            _phoneNumber = serializedValue.get("PhoneNumber").toString();

            _deposit = (serializedValue.get("DepositNumber").toString().equals("null") ? null : DepositRepository.getCurrent().get(serializedValue.get("DepositNumber").toString()));

            // ConfirmationArgs is stored as nested JSON text, so it is parsed into a JSONObject
            // again before being handed to TransactionConfirmationArgs.
            setConfirmationArgs(serializedValue.get("ConfirmationArgs").toString().equals("null") ? null : new TransactionConfirmationArgs(new JSONObject(serializedValue.getString("ConfirmationArgs"))));
            setSyncOtpRequired(serializedValue.getBoolean("SyncOtpRequired"));
            setSyncOtpChallengeRequired(serializedValue.getBoolean("SyncOtpChallengeRequired"));
            setSecondOTP(serializedValue.get("SecondOTP").toString());

        } catch (final JSONException e) {
            e.getMessage();
        }
    }
    //endregion

    //region Concrete Implementation
    ExchangeSubscriber commandExchange = new ExchangeSubscriber() {
        @Override
        public boolean isStillWillingToExchange() {
            return false;
        }

        @Override
        public void exchangedAvecSuccess(final ExchangeTaskAvecSuccess eventArgs) {

            final PaymentPreviewDto result = (PaymentPreviewDto) eventArgs.getRespond().getDataObject();
            // The server's amount and currency replace whatever amount the caller set before
            // execute().
            setAmount(new Amount(new BigDecimal(result.getAmount()), result.getCurrency()));
            // The constraint flags and OTP challenge parameters come straight from the preview;
            // the last argument is passed as the constant false.
            setConfirmationArgs(new TransactionConfirmationArgs(result.isOtpConstraint(), result.isSecondPasswordConstraint(),
                    result.isTicketConstraint(), result.isOtpChallengeConstraint(), result.getOtpChallengeParam1(), result.getOtpChallengeParam2(), result.getOtpChallengeIdentifier(), false));
            // Lowered before the handler is notified, so the handler can call confirm() straight
            // away from onCommandCompleted.
            _isExchangeInProgress = false;
            _eventHandler.onCommandCompleted(Payment.this);

        }

        @Override
        public void exchangedAvecFailure(final ExchangeTaskAvecFailure eventArgs) {
            _isExchangeInProgress = false;
            _eventHandler.onCommandException(Payment.this, eventArgs.getError());

        }
    };
    /**
     * Receives the reply to the request sent by confirm() and records the finished payment
     * locally.
     */
    ExchangeSubscriber confirmExchange = new ExchangeSubscriber() {
        @Override
        public boolean isStillWillingToExchange() {
            return false;
        }

        @Override
        public void exchangedAvecSuccess(final ExchangeTaskAvecSuccess eventArgs) {

            // Both shared-preference flags are set before the reply is read, so they stay set even
            // if building the local records below throws.
            TosandroidSharedPref.getInstance().setTransactionFlagForDepositList(true);
            TosandroidSharedPref.getInstance().setTransactionFlagForReciepts(true);

            final PaymentParametersDto result = (PaymentParametersDto) eventArgs.getRespond().getDataObject();
            final Transaction transaction = new Transaction(TransactionType.PaymentShop);
            // A card takes precedence as the source; the deposit is used only when no card is set.
            transaction.setSource(getCard() != null ? getCard() : getDeposit());
            transaction.setAmount(getAmount());
            transaction.setReferralNumber(result.getReferenceNum());
            // The reply must carry at least one payment parameter, because the first one's value
            // becomes the transaction description.
            transaction.setDescription(result.getPaymentParameters()[0].getValue());
            // The transaction is stored before the ShopingProfile is built, and that profile is
            // constructed with it; each returned parameter then becomes a ShopingElement pointing
            // at the profile.
            TransactionRepository.getCurrent().add(transaction);
            setRequestTag(result.getReferenceNum());
            _shopingProfile = new ShopingProfile(result, _paymentProfile, transaction);
            ShopingProfileRepository.getCurrent().add(_shopingProfile);
            for (final PaymentParameterDto elementDto : result.getPaymentParameters()) {
                final ShopingElement element = new ShopingElement(elementDto, _shopingProfile);
                ShopingElementRepository.getCurrent().add(element);
            }
            _isExchangeInProgress = false;
            _eventHandler.onConfirmCompleted(Payment.this);
        }

        @Override
        public void exchangedAvecFailure(final ExchangeTaskAvecFailure eventArgs) {
            _isExchangeInProgress = false;
            _eventHandler.onConfirmException(Payment.this, eventArgs.getError());
        }
    };
    //endregion

    public String getEmail() {
        // Null and empty addresses both fall back to ParameterUtil.getEmptyStringParameter();
        // getPhoneNumber() applies the same rule.
        return ((_email != null) && (_email.length() > 0)) ? _email : ParameterUtil.getEmptyStringParameter();
    }

    public void setEmail(final String email) {
        _email = email;
    }

    public String getPhoneNumber() {
        return ((_phoneNumber != null) && (_phoneNumber.length() > 0)) ? _phoneNumber : ParameterUtil.getEmptyStringParameter();
    }

    public void setPhoneNumber(final String phoneNumber) {
        _phoneNumber = phoneNumber;
    }

    public void setDeposit(final Deposit value) {
        _deposit = value;
    }

    public Deposit getDeposit() {
        return _deposit;
    }

    public TransactionConfirmationArgs getConfirmationArgs() {
        return _confirmationArgs;
    }

    public void setConfirmationArgs(final TransactionConfirmationArgs confirmationArgs) {
        this._confirmationArgs = confirmationArgs;
    }

    public boolean isSyncOtpRequired() {
        return _syncOtpRequired;
    }

    public void setSyncOtpRequired(final boolean syncOtpRequired) {
        this._syncOtpRequired = syncOtpRequired;
    }

    public String getSecondOTP() {
        // The stored OTP is returned only when a sync OTP flag is set and the OTP is non-empty.
        // For example, with both flags false, a stored "1234" still yields the empty-string
        // parameter.
        return (_syncOtpRequired || syncOtpChallengeRequired) ?
                (((_secondOTP != null) && (_secondOTP.length() > 0)) ? _secondOTP : ParameterUtil.getEmptyStringParameter()) :
                ParameterUtil.getEmptyStringParameter();
    }

    public void setSecondOTP(final String secondOTP) {
        this._secondOTP = secondOTP;
    }

    public boolean isSyncOtpChallengeRequired() {
        return syncOtpChallengeRequired;
    }

    public void setSyncOtpChallengeRequired(final boolean syncOtpChallengeRequired) {
        this.syncOtpChallengeRequired = syncOtpChallengeRequired;
    }

    //region Methods

    public synchronized void execute() throws LoginRequiredException {
        // If an exchange is already in progress the call is a no-op: no request is sent and
        // onCommandStarted is not raised.
        if (!_isExchangeInProgress) {
            final ExchangeTask et = new ExchangeTask(commandExchange, RequestFactory.getPaymentPreviewRequest(this));
            _isExchangeInProgress = true;
            Session.getCurrent().runExchangeTaskAsync(et);
            _eventHandler.onCommandStarted();
        }
    }

    public synchronized void confirm() throws LoginRequiredException {
        if (!_isExchangeInProgress) {
            // A set deposit selects the deposit confirm request; otherwise the card request is
            // built, even when no card is set.
            final ExchangeTask et =
                    new ExchangeTask(confirmExchange,
                            getPaymentMethod() == CARD_PAYMENT ? RequestFactory.getPaymentConfirmRequest(this) : RequestFactory.getPaymentByDepositConfirmRequest(this));
            _isExchangeInProgress = true;
            Session.getCurrent().runExchangeTaskAsync(et);
            _eventHandler.onConfirmStarted();
        }
    }


    //endregion


    public JSONObject serialize() {
        // An absent deposit or set of confirmation args is written as the text "null", the marker
        // the JSONObject constructor tests for. A null email or phone becomes an empty string, and
        // a JSONException is ignored, so the object may come back partly filled.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("PaymentProfileId", this._paymentProfile.getServerSideId());
            jsonObject.put("CardNumber", (this._card != null ? this._card.getNumber() : " null"));
            jsonObject.put("Amount", this._amount.serialize());
            jsonObject.put("RequestTag", this._requestTag);
            jsonObject.put("Email", this._email != null ? this._email : "");
            jsonObject.put("PhoneNumber", this._phoneNumber != null ? this._phoneNumber : "");
            jsonObject.put("DepositNumber", (this._deposit != null ? this._deposit.getNumber() : "null"));
            jsonObject.put("ConfirmationArgs", this.getConfirmationArgs() != null ? this.getConfirmationArgs().serialize().toString() : "null");
            jsonObject.put("SyncOtpRequired", this.isSyncOtpRequired());
            jsonObject.put("SyncOtpChallengeRequired", this.isSyncOtpChallengeRequired());
            // Written through getSecondOTP(), so the stored value is the empty-string parameter
            // whenever neither sync OTP flag is set.
            jsonObject.put("SecondOTP", this.getSecondOTP());
        } catch (final JSONException ignored) {
        }
        return jsonObject;
    }

    public int getPaymentMethod() {
        // A deposit decides it: any payment with a deposit is a deposit payment. Every other
        // payment, including one with neither card nor deposit, counts as a card payment.
        return _deposit != null ? DEPOSIT_PAYMENT : CARD_PAYMENT;
    }
}
