/*
 * onCreate looks up the cheque by id and closes at once if it is unknown. Otherwise it fills the
 * form from it and starts observing the repository. The register button validates, shows a
 * blocking progress dialog and sends a cheque built from the form. A LoginRequiredException hides
 * the progress dialog, opens a login dialog and retries once after a successful login. Results
 * come back only through update, which ends the wait. The observer is removed again in onDestroy.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.kishware.date.DateTime;
import com.kishware.date.JalaliCalendar;
import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.android.widget.specific.AmountEditText;
import com.telvavex.android.widget.specific.DateEditText;
import com.telvavex.ui.gadget.LableValue;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;

import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.Amount;
import net.gartavex.objectmodel.OutgoingCheque;
import net.gartavex.objectmodel.OutgoingChequeRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers (or edits) what was written on an issued cheque, chosen by the "KeyNameCornId"
 * extra: its amount, due date and a comment (REGISTERCHEQUEAMOUNT). A success notification from
 * the repository closes the screen.
 */
public final class ChequeRegister extends FormActivity implements Observer {

    private static final Logger logger = LoggerFactory.getLogger(ChequeRegister.class);

    /**
     * The stored cheque. entered() builds a new OutgoingCheque from it and sets the entered values
     * on that one.
     */
    private OutgoingCheque _Corn;
    private ProgressDialog _progressDialog;
    private AmountEditText _amount;
    private DateEditText _dueDate;
    private FloatingLabelEditText _description;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cheque_register);
        setupActionBar();
        Bundle params = getIntent().getExtras();
        if (params != null && params.containsKey("KeyNameCornId"))
            _Corn = OutgoingChequeRepository.getCurrent().get(params.getInt("KeyNameCornId"));
        // Without extras, or with an unknown id, _Corn stays null and the screen closes.
        if (_Corn == null) {
            finish();
            // Returning here skips view setup and addObserver. onDestroy still calls
            // deleteObserver, which java.util.Observable ignores for an observer it never had.
            return;
        }
        _amount = (AmountEditText) findViewById(R.id.txtAmount);
        _dueDate = (DateEditText) findViewById(R.id.txtDueDate);
        _description = (FloatingLabelEditText) findViewById(R.id.txtDescription);
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
        // Not cancelable, so the user waits for a repository notification or the login dialog.
        _progressDialog.setCancelable(false);

        ((LableValue) findViewById(R.id.aaNumber)).setValue(_Corn.getNumber());
        ((LableValue) findViewById(R.id.aaDepositNumber)).setValue(_Corn.getDepositNumber());
        // toPlainString avoids exponent notation, for example 1E+6 is shown as 1000000.
        if (_Corn.getAmount() != null)
            _amount.setText(_Corn.getAmount().getValue().toPlainString());
        // The due-date field starts from the cheque's stored registered date.
        _dueDate.initializeDate(_Corn.getRegisteredDate());
        if (_Corn.getDescription() != null)
            _description.setText(_Corn.getDescription());

        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    _progressDialog.show();
                    register();
                }
            }
        });
        // Registered last, after the progress dialog exists, because update hides it.
        OutgoingChequeRepository.getCurrent().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        logger.debug("Activity is destroying.");
        super.onDestroy();
        OutgoingChequeRepository.getCurrent().deleteObserver(this);
    }

    /** The cheque as it is to be registered: the leaf with the amount, due date and comment entered. */
    private OutgoingCheque entered() {
        OutgoingCheque cheque = new OutgoingCheque(_Corn);
        // The currency comes from the stored amount; a cheque without an amount gets a null
        // currency.
        cheque.setAmount(new Amount(_amount.getNumber(), _Corn.getAmount() != null ? _Corn.getAmount().getCurrency() : null));
        // The date field gives the Persian date as yyyyMMdd.
        String day = _dueDate.getDateString();
        // Characters 0–3 are the year, 4–5 the month and 6–7 the day, converted from the Jalali
        // calendar to a Date. A shorter or non-numeric string throws here.
        cheque.setRegisteredDate(new JalaliCalendar(new DateTime(Integer.parseInt(day.substring(0, 4)),
                Integer.parseInt(day.substring(4, 6)), Integer.parseInt(day.substring(6, 8)))).getTime());
        // An empty comment is sent as empty text, never null.
        cheque.setDescription(_description.getValue() == null ? "" : _description.getValue());
        return cheque;
    }

    private void register() {
        // Built once and final, so the retry after login sends the same values even if the fields
        // change meanwhile.
        final OutgoingCheque cheque = entered();
        try {
            OutgoingChequeRepository.getCurrent().registerCheque(cheque);
        } catch (LoginRequiredException exc) {
            // Hidden while the login dialog is up and shown again for the retry.
            _progressDialog.hide();
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    _progressDialog.show();
                    try {
                        OutgoingChequeRepository.getCurrent().registerCheque(cheque);
                    } catch (LoginRequiredException ignored) {
                        _progressDialog.hide();
                    }
                }
            }).build().show();
        }
    }

    @Override
    public void update(Observable observable, Object eventArgs) {
        // Every repository notification hides the dialog, since the event is not matched to this
        // request.
        _progressDialog.hide();
        // A notification that arrives after finish() changes nothing more.
        if (isFinishing())
            return;
        if (eventArgs instanceof ChangeNotifyAvecSuccess) {
            finish();
        } else if (eventArgs instanceof ChangeNotifyAvecFailure) {
            // On failure the form stays open for another try, and the message is built for the
            // "registercheque" context.
            Snackbar.make(getRootView(), ErrorMessageBuilder.build((ChangeNotifyAvecFailure) eventArgs, "registercheque"),
                    Snackbar.LENGTH_LONG).show();
        }
    }
}
