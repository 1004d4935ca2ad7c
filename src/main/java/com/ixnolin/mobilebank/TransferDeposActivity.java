/*
 * Base screen for transfers that start from one of the user's own deposits. onCreate reads an
 * optional deposit id from the launching intent and prepares a non-cancelable progress dialog;
 * init then wires the source, target, pay-id and amount fields and the transfer button, and it
 * needs the content view set first because it looks views up by id. Subclasses supply the target
 * field setup and the transfer action. Contact-picker results fill the source or target field, and
 * any other result is handled as a serialized transaction to confirm, retried after a login dialog
 * when login is required. A static data exchanger lets a stored result be replayed in onResume.
 */
package com.ixnolin.mobilebank;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.AmountEditText;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.Listeners.ClearClickListener;
import com.ixnolin.mobilebank.ac.Listeners.SelectContactClickListener;
import com.ixnolin.mobilebank.ac.Listeners.ShowNameFocusChangedListener;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.ui.HasTransferCurrency;
import com.ixnolin.mobilebank.utils.ContactEditTextUtil;

import java.util.HashSet;
import java.util.Set;

import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;
import net.gartavex.objectmodel.Currency;
import net.gartavex.objectmodel.CurrencyRepository;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.Transaction;
import net.gartavex.objectmodel.TransactionEventHandler;
import net.gartavex.objectmodel.TransferPlaceType;
import net.gartavex.objectmodel.UiAppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TransferDeposActivity extends FormActivity implements HasTransferCurrency {

    /**
     * Static and created on first use by getDataExchanger, so one instance is shared by every
     * instance of this activity and its subclasses.
     */
    private static ActivityDataExchanger _dataExchanger;
    /**
     * These two codes tell onActivityResult which field a picked contact fills; any other request
     * code is handled as a transaction result.
     */
    protected static final int SOURCE_REQUEST_CODE = 12345;
    protected static final int TARGET_REQUEST_CODE = 54321;
    /**
     * Deposit chosen through the "KeyNameCornId" extra; stays null when the extra is absent, and
     * when set, init puts its number into the source field.
     */
    protected Deposit _Corn;
    protected EditTextWithSelectableIcon _txtSource;
    protected EditTextWithSelectableIcon _txtTarget;
    protected FloatingLabelEditText _txtPayId;
    protected AmountEditText _txtAmount;
    /**
     * Not assigned in this class; it is handed to each Transaction rebuilt in onActivityResult.
     */
    protected TransactionEventHandler _transactionEventHandler;
    protected ProgressDialog _progressDialog;

    public static ActivityDataExchanger getDataExchanger() {
        if (_dataExchanger == null) _dataExchanger = new ActivityDataExchanger();
        return _dataExchanger;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            Bundle parameter = getIntent().getExtras();
            if (parameter.containsKey("KeyNameCornId")) {
                int cornId = parameter.getInt("KeyNameCornId");
                _Corn = DepositRepository.getCurrent().get(cornId);
            }
        }
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
        _progressDialog.setCancelable(false);
        // Consumes the search key so it cannot act while the dialog is up; every other key returns
        // false and is passed on.
        _progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else return false;
            }
        });
    }

    /**
     * Order matters: the source component is set up before the deposit number overwrites its text,
     * and _txtAmount is found before setTransferCurrency, which reads the source value and writes
     * to the amount field.
     */
    protected void init() {
        _txtSource = (EditTextWithSelectableIcon) findViewById(R.id.contactComponentSource);
        _txtTarget = (EditTextWithSelectableIcon) findViewById(R.id.contactComponentTarget);
        _txtPayId = (FloatingLabelEditText) findViewById(R.id.txtPayId);
        initSourceContactComponent();
        initTargetContactComponent();
        if (_Corn != null) {
            _txtSource.setMainContentText(_Corn.getNumber());
            ContactEditTextUtil.showName(this, _txtSource);
        }

        _txtAmount = (AmountEditText) findViewById(R.id.txtAmount);
        setTransferCurrency();

        findViewById(R.id.btnTransfer).setOnClickListener(_onClickListener);
    }

    /**
     * When shown, the pay-id length limit comes from the current UiAppConfig; when hidden, GONE
     * also frees its layout space.
     */
    public void initPayId(boolean isVisible) {
        if (isVisible) {
            _txtPayId.setMaxLength(UiAppConfig.getCurrent().getPayIdMaxLenght());
            _txtPayId.setVisibility(View.VISIBLE);
        } else {
            _txtPayId.setVisibility(View.GONE);
        }
    }

    /**
     * The source picker and auto-fill are limited to deposits owned by the user and used as a
     * transfer source.
     */
    private void initSourceContactComponent() {
        Set<ContactTypeOwner> contactType = new HashSet<ContactTypeOwner>();
        contactType.add(new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.MYSELF, TransferPlaceType.SOURCE));

        _txtSource.setPositiveButtonClickHandler(new SelectContactClickListener(this, _txtSource, SOURCE_REQUEST_CODE, contactType));
        _txtSource.setNegativeButtonClickHandler(new ClearClickListener(_txtSource));
        _txtSource.setOnFocusChangeListener(new ShowNameFocusChangedListener(this, _txtSource));

        ContactEditTextUtil.fillAutomatically(this, contactType, _txtSource);
    }

    protected abstract void initTargetContactComponent();

    private View.OnClickListener _onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            transfer();
        }
    };

    protected abstract void transfer();

    @Override
    public void onResume() {
        super.onResume();
        // Replays the stored result through the normal handler, then clears the flag so the same
        // result is not handled again on the next resume.
        if (getDataExchanger().isWaitingForResult()) {
            onActivityResult(getDataExchanger().getRequestCode(), getDataExchanger().getResultCode(), getDataExchanger().getIntent());
            getDataExchanger().setWaitingForResult(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (UiAppConfig.getCurrent().isTransferConstraintIsAvailable()) {
            getMenuInflater().inflate(R.menu.menu_constraint, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_help, menu);
        }
        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled results and results without data are ignored.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == SOURCE_REQUEST_CODE || requestCode == TARGET_REQUEST_CODE) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String number = bundle.getString("CONTACT_COMP_RESULT_NUMBER");
                    if (requestCode == SOURCE_REQUEST_CODE) {
                        _txtSource.setMainContentText(number);
                        ContactEditTextUtil.showName(this, _txtSource);
                        _txtSource.focus();

                        // A new source deposit can carry a different currency, so the amount field
                        // is updated.
                        setTransferCurrency();
                    } else {
                        _txtTarget.setMainContentText(number);
                        ContactEditTextUtil.showName(this, _txtTarget);
                        _txtTarget.focus();
                    }
                }
            } else {
                // Any request code other than the two picker codes is expected to carry a JSON
                // transaction under "KeyNameTransaction", which is rebuilt with the shared handler
                // and confirmed.
                try {
                    JSONObject serializedTransaction = new JSONObject(data.getExtras().getString("KeyNameTransaction"));
                    Transaction t = new Transaction(serializedTransaction, _transactionEventHandler);
                    t.confirm();
                } catch (LoginRequiredException ex) {
                    new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                        @Override
                        public void onSuccessfulLogin() {
                            // After a successful login the same result is handled again from the
                            // start, so the transaction is rebuilt and confirmed once more.
                            onActivityResult(requestCode, resultCode, data);
                        }
                    }).build().show();
                } catch (JSONException ex) {
                }
            }
        }
    }

    @Override
    public void setTransferCurrency() {
        _txtAmount.setCurrency(getTransferCurrency());
    }

    /**
     * Uses the source deposit's withdrawable currency, but falls back to the app's configured
     * currency when the source number finds no deposit, or the currency is null or has code "NUL".
     */
    protected Currency getTransferCurrency() {
        Deposit source = DepositRepository.getCurrent().getFromNumber(_txtSource.getValue());
        Currency c;
        if (source != null) {
            c = source.getWithdrawable().getCurrency();
            if (c != null && !c.getCode().equals("NUL")) {
                return c;
            }
        }
        c = CurrencyRepository.getCurrent().get(AppConfig.getCurrency());
        return c;
    }
}
