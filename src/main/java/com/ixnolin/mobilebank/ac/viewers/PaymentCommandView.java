package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.FloatingLabelSpinner;
import com.telvavex.android.widget.specific.AmountEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.MessageBox;
import com.telvavex.ui.validation.ValueLengthValidator;
import com.ixnolin.mobilebank.ActivityDataExchanger;
import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.Listeners.ClearClickListener;
import com.ixnolin.mobilebank.ac.Listeners.SelectContactClickListener;
import com.ixnolin.mobilebank.ac.Listeners.ShowNameFocusChangedListener;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.utils.ContactEditTextUtil;

import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.Amount;
import net.gartavex.objectmodel.Card;
import net.gartavex.objectmodel.CardRepository;
import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;
import net.gartavex.objectmodel.CurrencyRepository;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.Ownership;
import net.gartavex.objectmodel.Payment;
import net.gartavex.objectmodel.PaymentElement;
import net.gartavex.objectmodel.PaymentEventHandler;
import net.gartavex.objectmodel.PaymentProfile;
import net.gartavex.objectmodel.PaymentService;
import net.gartavex.objectmodel.PaymentServiceRepository;
import net.gartavex.objectmodel.TransferPlaceType;
import net.gartavex.objectmodel.UiAppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The "other payment services" form. The user picks a service and one of its payment profiles,
 * fills the profile's elements and the amount (unless the profile has a fixed one), and pays by
 * card (card details from PaymentCardSecurityChecker) or from a deposit. The preview reply goes to
 * PaymentConfirmView, which answers through this screen's data exchanger; the confirmed payment
 * ends with a message carrying the reference number.
 */
public class PaymentCommandView extends FormActivity {

    private static final int CARD_REQUEST_CODE = 1;
    private static final int SOURCE_REQUEST_CODE = 12345;
    private static ActivityDataExchanger _dataExchanger;

    private final ArrayList<PaymentService> services = new ArrayList<>();
    private ArrayList<PaymentProfile> profiles = new ArrayList<>();
    private final ArrayList<FloatingLabelEditText> elementEdits = new ArrayList<>();

    private FloatingLabelSpinner serviceSpinner;
    private FloatingLabelSpinner profileSpinner;
    private LinearLayout elementsHolder;
    private AmountEditText amountEdit;
    private FloatingLabelEditText phoneEdit;
    private FloatingLabelEditText emailEdit;
    private EditTextWithSelectableIcon depositSource;
    private ProgressDialog progressDialog;

    public static ActivityDataExchanger getDataExchanger() {
        if (_dataExchanger == null) {
            _dataExchanger = new ActivityDataExchanger();
        }
        return _dataExchanger;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_payment_command);
        setupActionBar();

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));

        serviceSpinner = (FloatingLabelSpinner) findViewById(R.id.payment_service_spinner);
        profileSpinner = (FloatingLabelSpinner) findViewById(R.id.payment_profile_spinner);
        elementsHolder = (LinearLayout) findViewById(R.id.payment_elements_holder);
        amountEdit = (AmountEditText) findViewById(R.id.payment_amount);
        phoneEdit = (FloatingLabelEditText) findViewById(R.id.txtPhoneNumber);
        emailEdit = (FloatingLabelEditText) findViewById(R.id.txtEmail);
        depositSource = (EditTextWithSelectableIcon) findViewById(R.id.contactComponentSource);

        // Only services that offer at least one profile can be paid.
        for (PaymentService service : PaymentServiceRepository.getCurrent().toArray()) {
            if (service.getPaymentProfiles().size() > 0) {
                services.add(service);
            }
        }
        String[] serviceItems = new String[services.size() * 2];
        for (int i = 0; i < services.size(); i++) {
            serviceItems[i * 2] = localName(services.get(i).getEnglishName(), services.get(i).getPersianName());
            serviceItems[i * 2 + 1] = services.get(i).getServerSideId();
        }
        serviceSpinner.setItems(serviceItems);
        serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showProfiles(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        profileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showElements(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (services.size() > 0) {
            showProfiles(0);
        }

        boolean byDeposit = UiAppConfig.getCurrent().isPaymentByDepositForPaymentServiceIsAvailable()
                && UiAppConfig.getCurrent().isDepositListIsAvailable();
        if (byDeposit) {
            Set<ContactTypeOwner> owners = new HashSet<>();
            owners.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.MYSELF, TransferPlaceType.SOURCE));
            depositSource.setPositiveButtonClickHandler(new SelectContactClickListener(this, depositSource, SOURCE_REQUEST_CODE, owners));
            depositSource.setNegativeButtonClickHandler(new ClearClickListener(depositSource));
            depositSource.setOnFocusChangeListener(new ShowNameFocusChangedListener(this, depositSource));
            ContactEditTextUtil.fillAutomatically(this, owners, depositSource);
        } else {
            depositSource.setVisibility(View.GONE);
            findViewById(R.id.btnPayByDeposit).setVisibility(View.GONE);
        }

        findViewById(R.id.btnPayByCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    startActivityForResult(new Intent(PaymentCommandView.this, PaymentCardSecurityChecker.class), CARD_REQUEST_CODE);
                }
            }
        });
        findViewById(R.id.btnPayByDeposit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validate()) {
                    return;
                }
                Deposit deposit = DepositRepository.getCurrent().get(depositSource.getValue());
                if (deposit == null || deposit.getOwnership().equals(Ownership.AddedByUserNotOwned)) {
                    MessageBox.show(PaymentCommandView.this,
                            getResources().getString(R.string.message_on_transfer_failure_source_dpos_not_owned),
                            MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                    return;
                }
                Payment payment = buildPayment();
                payment.setDeposit(deposit);
                execute(payment);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    private String localName(String englishName, String persianName) {
        return AppConfig.getLanguage() != App.getCurrent().getDefaultLanguage() && !englishName.isEmpty() ? englishName : persianName;
    }

    private void showProfiles(int servicePosition) {
        if (servicePosition < 0 || servicePosition >= services.size()) {
            return;
        }
        profiles = services.get(servicePosition).getPaymentProfiles();
        String[] items = new String[profiles.size() * 2];
        for (int i = 0; i < profiles.size(); i++) {
            items[i * 2] = localName(profiles.get(i).getEnglishName(), profiles.get(i).getPersianName());
            items[i * 2 + 1] = profiles.get(i).getServerSideId();
        }
        profileSpinner.setItems(items);
        showElements(0);
    }

    /**
     * One text field per element of the profile, with the check of its least length; the amount
     * field is hidden when the profile charges a fixed amount.
     */
    private void showElements(int profilePosition) {
        elementsHolder.removeAllViews();
        elementEdits.clear();
        if (profilePosition < 0 || profilePosition >= profiles.size()) {
            return;
        }
        PaymentProfile profile = profiles.get(profilePosition);
        for (PaymentElement element : profile.getPaymentElements()) {
            FloatingLabelEditText edit = new FloatingLabelEditText(this);
            edit.setHint(localName(element.getEnglishName(), element.getPersianName()));
            if (element.getValueMaxSize() != null && element.getValueMaxSize() > 0) {
                edit.setMaxLength(element.getValueMaxSize());
            }
            elementsHolder.addView(edit);
            elementEdits.add(edit);
            ValueLengthValidator validator = new ValueLengthValidator(this, null);
            validator.setValidatable(edit);
            validator.setMinLength(Math.max(1, element.getValueMinSize() == null ? 0 : element.getValueMinSize()));
            validator.setErrorMessage(R.string.payment_command_invalid_element);
            elementsHolder.addView(validator);
        }
        amountEdit.setVisibility(profile.getFixedAmount() != null && profile.getFixedAmount().getValue() != null ? View.GONE : View.VISIBLE);
    }

    private PaymentProfile selectedProfile() {
        int position = profileSpinner.getSelectedItemPosition();
        return position >= 0 && position < profiles.size() ? profiles.get(position) : null;
    }

    private Payment buildPayment() {
        PaymentProfile profile = selectedProfile();
        ArrayList<PaymentElement> elements = profile.getPaymentElements();
        for (int i = 0; i < elements.size() && i < elementEdits.size(); i++) {
            elements.get(i).setValue(elementEdits.get(i).getValue());
        }
        Payment payment = new Payment(profile, paymentEventHandler);
        if (amountEdit.getVisibility() == View.VISIBLE) {
            payment.setAmount(new Amount(new BigDecimal(amountEdit.getValue()), CurrencyRepository.getCurrent().get(AppConfig.getCurrency())));
        } else {
            payment.setAmount(profile.getFixedAmount());
        }
        payment.setPhoneNumber(phoneEdit.getValue());
        payment.setEmail(emailEdit.getValue());
        return payment;
    }

    private void execute(final Payment payment) {
        try {
            payment.execute();
        } catch (LoginRequiredException e) {
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    execute(payment);
                }
            }).build().show();
        }
    }

    private void confirm(final Payment payment) {
        try {
            payment.confirm();
        } catch (LoginRequiredException e) {
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    confirm(payment);
                }
            }).build().show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // PaymentConfirmView answers through the exchanger; the confirmed payment is rebuilt from
        // its JSON and sent.
        if (getDataExchanger().isWaitingForResult()) {
            int resultCode = getDataExchanger().getResultCode();
            Intent data = getDataExchanger().getIntent();
            getDataExchanger().setWaitingForResult(false);
            if (resultCode == RESULT_OK && data != null && data.hasExtra("KeyNameData")) {
                try {
                    confirm(new Payment(new JSONObject(data.getStringExtra("KeyNameData")), paymentEventHandler));
                } catch (JSONException ignored) {
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        if (requestCode == CARD_REQUEST_CODE) {
            // The checker returns PAN, PIN, CVV and expiry; the card it filled in is in the
            // repository under that PAN.
            String[] cardInfo = data.getExtras().getStringArray("KeyNameData");
            Card card = cardInfo == null ? null : CardRepository.getCurrent().get(cardInfo[0]);
            if (card != null) {
                Payment payment = buildPayment();
                payment.setCard(card);
                execute(payment);
            }
        } else if (requestCode == SOURCE_REQUEST_CODE) {
            depositSource.setMainContentText(data.getExtras().getString("CONTACT_COMP_RESULT_NUMBER"));
            ContactEditTextUtil.showName(this, depositSource);
            depositSource.focus();
        }
    }

    private final PaymentEventHandler paymentEventHandler = new PaymentEventHandler() {
        @Override
        public void onCommandStarted() {
            progressDialog.show();
        }

        @Override
        public void onConfirmStarted() {
            progressDialog.show();
        }

        @Override
        public void onCommandCompleted(final Payment payment) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.hide();
                    Intent intent = new Intent(PaymentCommandView.this, PaymentConfirmView.class);
                    intent.putExtra("KeyNameData", payment.serialize().toString());
                    getDataExchanger().startActivityForResult(PaymentCommandView.this, 0, intent);
                }
            });
        }

        @Override
        public void onCommandException(final Payment payment, final Exception ex) {
            showFailure(ex);
        }

        @Override
        public void onConfirmCompleted(final Payment payment) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.hide();
                    MessageBox box = MessageBox.show(PaymentCommandView.this,
                            String.format(getResources().getString(R.string.payment_command_success), payment.getRequestTag()),
                            MessageBox.DialogType.Default, MessageBox.DialogKind.Info);
                    box.setPositiveClickHandler(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            });
        }

        @Override
        public void onConfirmException(final Payment payment, final Exception ex) {
            showFailure(ex);
        }
    };

    private void showFailure(final Exception ex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.hide();
                String msg = ErrorMessageBuilder.build(ex, getResources().getString(R.string.message_on_payment_failure), "payment");
                MessageBox.show(PaymentCommandView.this, msg, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            }
        });
    }
}
