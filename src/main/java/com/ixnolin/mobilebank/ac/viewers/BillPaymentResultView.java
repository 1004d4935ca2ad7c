/*
 * Builds a successful-payment receipt from a bill payment that arrives as JSON under
 * "KeyNameData". getReceiptModel parses the payment and turns it into a header, a date, a time and
 * labelled rows. getShareImageModel reuses the same builder for sharing, and the close button
 * simply finishes the activity. The lifecycle overrides only log.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.os.Bundle;

import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.BaseReceiptActivity;
import com.ixnolin.mobilebank.helpers.Translator;
import com.ixnolin.mobilebank.interfaces.Shareable;

import net.gartavex.objectmodel.BillPayment;
import net.gartavex.objectmodel.ReceiptModel;
import net.gartavex.objectmodel.billing.BillTitleAndType;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillPaymentResultView extends BaseReceiptActivity implements Shareable {


    private static final Logger logger = LoggerFactory.getLogger(BillPaymentResultView.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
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
     * Returns null if the extras are missing, the key is absent or the JSON fails to parse;
     * otherwise it returns a filled model.
     */
    @Override
    public ReceiptModel getReceiptModel() {
        ReceiptModel result = null;
        Bundle extras = getIntent().getExtras();
        if (extras == null || !extras.containsKey("KeyNameData"))
            return result;

        String dataPart = extras.get("KeyNameData").toString();
        BillPayment billPayment;
        try {
            billPayment = new BillPayment(new JSONObject(dataPart), null);
        } catch (JSONException e) {
            return result;
        }
        result = new ReceiptModel(getString(R.string.act_bill_reportage_detail_header), getString(R.string.successful_payment));
        // The date and time both come from the same committed-at value, the first formatted
        // without hours and minutes.
        result.setDate(DataHelper.formatDateIgnoreHourAndMinute(billPayment.getCommittedAt()));
        result.setTime(DataHelper.formatTime(billPayment.getCommittedAt()));
        result.addRow(getResources().getString(R.string.billPaymentConfirm_Amount), Decorator.decorate(billPayment.getAmount()));
        // The source row depends on whether a deposit is present, not on the payment method. With
        // a deposit it shows the deposit number; otherwise it shows the card number.
        if (billPayment.getDeposit() != null) {
            result.addRow(getString(R.string.billPaymentConfirm_DepositNumber), billPayment.getDeposit().getNumber());
        } else {
            result.addRow(getString(R.string.billPaymentConfirm_CardNumber), billPayment.getCard().getNumber());
        }
        result.addRow(getString(R.string.act_bill_reportage_type), Translator.TranslateBillStatus(this, new BillTitleAndType(billPayment.getBillTitle(),
                billPayment.getUtiltiyBill().getName())));
        result.addRow(getString(R.string.billPayment_billingId), billPayment.getUtiltiyBill().getCode());
        result.addRow(getString(R.string.billPayment_paymentId), billPayment.getPaymentId());
        // The last row holds the referral number from the payment.
        result.addRow(getString(R.string.act_receipt_refer_id), billPayment.getReferralNumber());
        return result;
    }

    @Override
    public void closeButtonPressed() {
        finish();
    }

    @Nullable
    @Override
    public ReceiptModel getShareImageModel() {
        // Each call parses the intent data again and builds a new model.
        return getReceiptModel();
    }
}
