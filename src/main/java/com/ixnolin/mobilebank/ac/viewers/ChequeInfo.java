/*
 * Shows the details of one cheque, looked up in ChequeRepository by the integer id in the
 * launching intent, and finishes at once when there are no extras. init fills the labelled fields
 * once during onCreate. The amount, register date and pay id rows are shown or hidden depending on
 * the cheque's values, and the home action closes the screen.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.telvavex.ui.gadget.LableValue;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.helpers.Translator;

import java.math.BigDecimal;
import java.util.Date;

import net.gartavex.objectmodel.Cheque;
import net.gartavex.objectmodel.ChequeRepository;
import net.gartavex.objectmodel.ChequeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An activity representing a single cheque item detail screen.
 */
public final class ChequeInfo extends FormActivity {

    private static final Logger logger = LoggerFactory.getLogger(ChequeInfo.class);

    /**
     * Set in onCreate from the intent id; init reads it, so it must be resolved before init runs.
     */
    private Cheque cheque;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cheque_item);
        setupActionBar();
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            if (params.containsKey("KeyNameCornId")) {
                cheque = ChequeRepository.getCurrent().get(params.getInt("KeyNameCornId"));
            }
            init();
        } else {
            finish();
        }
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

    /**
     * Copies the deposit number, cheque number, status and change date into their labels. It then
     * decides which of the optional rows (amount, register date, pay id) are shown.
     */
    private void init() {
        ((LableValue) findViewById(R.id.aaDepositNumber)).setValue(cheque.getDeposit().getNumber());
        ((LableValue) findViewById(R.id.aaNumber)).setValue(cheque.getNumber());
        // BigDecimal.equals also compares scale, so only a zero with scale 0 hides the row; an
        // amount of 0.00 is still shown.
        if (!cheque.getAmount().getValue().equals(BigDecimal.ZERO)) {
            ((LableValue) findViewById(R.id.aaAmount)).setValue(Decorator.decorate(cheque.getAmount()));
        } else {
            LableValue amountLabel = ((LableValue) findViewById(R.id.aaAmount));
            amountLabel.setVisibility(View.GONE);
        }
        ((LableValue) findViewById(R.id.aaStatus)).setValue(Translator.TranslateCheqStatus(this, cheque.getStatus()));
        ((LableValue) findViewById(R.id.aaChangedAt)).setValue(DataHelper.formatDate(cheque.getChangedAt()));
        // Only incoming cheques show the register date row. A date equal to the epoch (Date(0))
        // counts as unset and is shown as "_".
        if (cheque.getType().equals(ChequeType.Incoming)) {
            LableValue RegisterDate = (LableValue) findViewById(R.id.aaRegisterDate);
            RegisterDate.setVisibility(View.VISIBLE);
            if (!cheque.getRegisterDate().equals(new Date(0))) {
                RegisterDate.setValue(DataHelper.formatDate(cheque.getRegisterDate()));
            } else {
                RegisterDate.setValue("_");
            }
        }
        LableValue payId = (LableValue) findViewById(R.id.aaPayId);
        // A pay id that is null, empty or only whitespace hides the row; any other value is shown
        // as given.
        if (cheque.getPayId() == null || cheque.getPayId().trim().isEmpty()) {
            payId.setVisibility(View.GONE);
        } else {
            payId.setValue(cheque.getPayId());
            payId.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button closes this screen; other items go to FormActivity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
