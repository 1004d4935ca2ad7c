/*
 * Activity shown as a dialog for choosing an amount range on a deposit's statement. It reads the
 * deposit number, plus any earlier from/to values, from its intent extras. It sets both amount
 * fields to the deposit's currency. On OK it returns the amounts and a readable summary through
 * setResult and then finishes. A getNumber reading of -1 is treated as an empty bound throughout.
 */
package com.ixnolin.mobilebank.ac.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telvavex.android.widget.specific.AmountEditText;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;

import java.math.BigDecimal;
import java.util.Currency;

import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmountFilterDialog extends FormActivity {

    private static Logger logger = LoggerFactory.getLogger(AmountFilterDialog.class);

    private AmountEditText fromAmount;
    private AmountEditText toAmount;
    private Button cancelButton;
    private Button okButton;
    private Deposit mDeposit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("Amount Filter Dialog Created.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_amount_filter);
        //Make the dialog fill the window horizontal:
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        init();
        // restoreState must run after init, because it fills the fields that init looks up.
        restoreState();
    }

    private void init() {
        // Handle deposit information sent in a bundle from previous activity:
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            // The intent must carry DEPOSIT_NUMBER_KEY for a deposit in the current repository,
            // since init and getStatementFilterAmount both dereference mDeposit.
            if (params.containsKey("DEPOSIT_NUMBER_KEY"))
                mDeposit = DepositRepository.getCurrent().get(params.getString("DEPOSIT_NUMBER_KEY"));
        }

        fromAmount = (AmountEditText) findViewById(R.id.from_amount);
        toAmount = (AmountEditText) findViewById(R.id.to_amount);
        cancelButton = (Button) findViewById(R.id.date_cancel_button);
        okButton = (Button) findViewById(R.id.date_ok_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel and close the dialog
                finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    // An empty field, read as -1, is sent back as null. For example, from 1000
                    // with an empty to gives (1000, null, summary).
                    sendResultBack(fromAmount.getNumber().intValue() == -1 ? null : fromAmount.getNumber(),
                            toAmount.getNumber().intValue() == -1 ? null : toAmount.getNumber(),
                            getStatementFilterAmount());
                }
            }
        });

        // Setting currency parameters for amount edittexts according to the currency of the deposit
        fromAmount.setCurrency(mDeposit.getWithdrawable().getCurrency());
        toAmount.setCurrency(mDeposit.getWithdrawable().getCurrency());
    }

    private void restoreState() {
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            if (params.containsKey("FROM_VALUE_STRING_KEY"))
                fromAmount.setText(params.getSerializable("FROM_VALUE_STRING_KEY").toString());
            if (params.containsKey("TO_VALUE_STRING_KEY"))
                toAmount.setText(params.getSerializable("TO_VALUE_STRING_KEY").toString());
        }
    }

    private String getStatementFilterAmount() {
        String currencyDescription = mDeposit.getWithdrawable().getCurrency().getCode();
        try {
            // getSymbol follows the default locale, so a code such as USD may show as a symbol
            // rather than the code.
            currencyDescription = Currency.getInstance(currencyDescription).getSymbol();
        } catch (IllegalArgumentException e) {
            // Not an ISO 4217 code, so the code itself is shown.
        }

        // Builds "from X cur to Y cur" when both fields are filled, or only the filled half when
        // just one is. When neither is filled, the summary is empty text.
        if (!"".equals(fromAmount.getValue()) && !"".equals(toAmount.getValue())) {
            return getResources().getString(R.string.statement_filter_from) + " " + fromAmount.getValue() + " " + currencyDescription + " " +
                    getResources().getString(R.string.statement_filter_to) + " " + toAmount.getValue() + " " + currencyDescription;
        } else if (!"".equals(fromAmount.getValue())) {
            return getResources().getString(R.string.statement_filter_from) + " " + fromAmount.getValue() + " " + currencyDescription;
        } else if (!"".equals(toAmount.getValue())) {
            return getResources().getString(R.string.statement_filter_to) + " " + toAmount.getValue() + " " + currencyDescription;
        } else {
            return "";
        }
    }

    private void sendResultBack(BigDecimal fromAmount, BigDecimal toAmount, String statementFilterAmount) {
        Intent intent = new Intent();
        // The keys are the ones restoreState reads. A null amount is stored as a null extra, which
        // marks an open bound.
        intent.putExtra("FROM_VALUE_STRING_KEY", fromAmount);
        intent.putExtra("TO_VALUE_STRING_KEY", toAmount);
        intent.putExtra("VALUE_HINT_KEY", statementFilterAmount);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean validate() {
        boolean isValid = true;

        // The order check runs only when both bounds are set. For example, from 500 to 100 shows a
        // message and leaves the dialog open.
        if (fromAmount.getNumber().intValue() != -1 && toAmount.getNumber().intValue() != -1) {
            if (fromAmount.getNumber().compareTo(toAmount.getNumber()) > 0) {
                MessageBox.show(AmountFilterDialog.this, getString(R.string.standingOrderFilter_amount_minmax_invalid));
                isValid = false;
            }
        }

        return isValid;
    }
}
