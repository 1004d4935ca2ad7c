/*
 * Turns a bill payment tied to a phone number into a receipt model, built from a JSON string in
 * the launching intent's extras under "KeyNameData". getReceiptModel overrides the base receipt
 * activity's hook and parses the extras afresh on every call, storing the parsed object in
 * hotBilling. getShareImageModel reuses the same path, so sharing and display build equal models.
 * The runtime type of the parsed object decides whether a card or a deposit source row appears.
 * The close button returns RESULT_BACK to the caller, and the lifecycle overrides only log before
 * delegating.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.os.Bundle;

import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.BaseReceiptActivity;
import com.ixnolin.mobilebank.interfaces.Shareable;

import net.gartavex.objectmodel.HotBilling;
import net.gartavex.objectmodel.HotBillingByCard;
import net.gartavex.objectmodel.HotBillingByDeposit;
import net.gartavex.objectmodel.ReceiptModel;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HotBillingReceiptView extends BaseReceiptActivity implements Shareable {
    private static final Logger logger = LoggerFactory.getLogger(HotBillingReceiptView.class);
    /**
     * Result code set by closeButtonPressed, letting the caller tell a close from the standard
     * results.
     */
    public static final int RESULT_BACK = 5;
    /**
     * Null until getReceiptModel parses the extras, then replaced on each later call.
     */
    private HotBilling hotBilling;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
    }

    @Override
    public ReceiptModel getReceiptModel() {
        // Stays null when there are no extras or no "KeyNameData" key, so the caller gets null in
        // those cases.
        ReceiptModel receiptModel = null;
        try {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("KeyNameData")) {
                    // The factory's returned subtype matters: the instanceof checks below pick the
                    // source row from it.
                    hotBilling = HotBilling.getHotBilling(new JSONObject(getIntent().getExtras().getString("KeyNameData")));

                    receiptModel = new ReceiptModel(getString(R.string.act_hotbilling_receipt_view_pagetitle), getString(R.string.successful_payment));
                    // Date and time rows both come from the same bill date, formatted separately.
                    receiptModel.setDate(DataHelper.formatDateIgnoreHourAndMinute(hotBilling.getDate()));
                    receiptModel.setTime(DataHelper.formatTime(hotBilling.getDate()));

                    receiptModel.addRow(getResources().getString(R.string.act_hotbilling_view_amount), Decorator.decorate(hotBilling.getAmountWithCurrency()));
                    // A card bill adds its PAN and a deposit bill adds its deposit number; any
                    // other subtype adds no source row.
                    if (hotBilling instanceof HotBillingByCard)
                        receiptModel.addRow(getResources().getString(R.string.act_topup_receipt_from_card), ((HotBillingByCard) hotBilling).getPan());
                    else if (hotBilling instanceof HotBillingByDeposit)
                        receiptModel.addRow(getResources().getString(R.string.act_topup_receipt_from_deposit), ((HotBillingByDeposit) hotBilling).getDepositNumber());

                    receiptModel.addRow(getString(R.string.act_topup_view_phone_number), hotBilling.getPhoneNumber());
                    receiptModel.addRow(getString(R.string.act_hotbilling_view_billid), hotBilling.getBillId());
                    receiptModel.addRow(getString(R.string.act_hotbilling_view_payid), hotBilling.getPayId());
                    // The reference row is added only when the value is neither null nor empty.
                    if (hotBilling.getReferenceNumber() != null && !hotBilling.getReferenceNumber().equals("")) {
                        receiptModel.addRow(getString(R.string.act_hotbilling_receipt_view_refnumber), hotBilling.getReferenceNumber());
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON failure happens before the model is created, so the caller gets null, not a
            // partial receipt.
            receiptModel = null;
        }
        return receiptModel;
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

    @Override
    public void closeButtonPressed() {
        // RESULT_BACK (5) is the result reported on close, not RESULT_OK or RESULT_CANCELED.
        setResult(RESULT_BACK);
        finish();
    }

    @Override
    @Nullable
    public ReceiptModel getShareImageModel() {
        // Re-parses the intent extras through getReceiptModel, so the share model matches what is
        // displayed and hotBilling is reassigned again.
        return getReceiptModel();
    }
}
