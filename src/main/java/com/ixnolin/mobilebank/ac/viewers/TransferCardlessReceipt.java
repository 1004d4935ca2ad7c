/*
 * Shows the receipt for a registered cardless cash request. The request is looked up by the id in
 * "KeyNameCornId" in the current CardlessCashRepository, and the password from "KeyNameData" is
 * attached to it. getReceiptModel builds the title, helper text, date, time and rows from that
 * item, and getShareImageModel reuses it for sharing. After super.onCreate, the repository is
 * asked to refresh from the network.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.os.Bundle;

import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.BaseReceiptActivity;
import com.ixnolin.mobilebank.interfaces.Shareable;

import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.CardlessCash;
import net.gartavex.objectmodel.CardlessCashRepository;
import net.gartavex.objectmodel.ReceiptModel;

import okhttp3.CacheControl;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferCardlessReceipt extends BaseReceiptActivity implements Shareable {
    private static final Logger logger = LoggerFactory.getLogger(TransferCardlessReceipt.class);

    /**
     * Null when an extra is missing or the id is unknown; getReceiptModel checks for this before
     * reading any field.
     */
    private CardlessCash item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");

        final Bundle params = getIntent().getExtras();
        // Both keys must be present, otherwise item stays null and getReceiptModel returns null.
        // If the repository has no entry for the id, item stays null as well.
        if (params != null && params.containsKey("KeyNameCornId") && params.containsKey("KeyNameData")) {
            // item is set before super.onCreate runs, so it is ready for any getReceiptModel call
            // made while the base class is being created.
            this.item = CardlessCashRepository.getCurrent().get(params.getString("KeyNameCornId"));
            if (item != null) {
                // The password arrives only through the intent and is written onto the object held
                // in the repository.
                item.setPassword(params.getString("KeyNameData"));
            }
        }
        super.onCreate(savedInstanceState);
        try {
            // FORCE_NETWORK makes OkHttp skip its cache. A LoginRequiredException is ignored, so
            // the receipt stays on screen using the item found above.
            CardlessCashRepository.getCurrent().update(CacheControl.FORCE_NETWORK);
        } catch (LoginRequiredException ignored) {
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

    @Override
    @Nullable
    public ReceiptModel getReceiptModel() {
        if (item != null) {
            final ReceiptModel model = new ReceiptModel(getString(R.string.act_transfer_cardless_request_receipt_title),
                    getString(R.string.act_transfer_cardless_successful_registration));
            final String helperText;
            if (item.isRequestForOwner()) {
                helperText = getString(R.string.act_transfer_cardless_receipt_warning_to_own);
            } else {
                // The left-to-right mark U+200E before the number keeps its digits and any leading
                // "+" in order inside right-to-left text.
                helperText = String.format(getString(R.string.act_transfer_cardless_receipt_warning), '\u200e' + item.getReceiverMobileNumber());
            }
            model.setHelperText(helperText);
            // The date and the time both come from the registration date, formatted once without
            // hour and minute and once as a time only.
            model.setDate(DataHelper.formatDateIgnoreHourAndMinute(item.getRegistrationDate()));
            model.setTime(DataHelper.formatTime(item.getRegistrationDate()));
            model.addRow(getString(R.string.act_transfer_cardless_receipt_password), item.getPassword());
            model.addRow(getString(R.string.act_cardless_info_trace_number), item.getTraceNumber());
            model.addRow(getString(R.string.act_cardless_cash_request_amount), Decorator.decorate(item.getAmount()));
            model.addRow(getString(R.string.tosan_mb_transfer_source_dpos), item.getDepositNumber());
            model.addRow(getString(R.string.act_cardless_cash_transfer_title), item.getTitle());
            model.addRow(getString(R.string.act_cardless_info_expiration_date), DataHelper.formatDate(item.getExpirationDate()));
            model.addRow(getString(R.string.act_cardless_info_referenceId), item.getReferenceId());
            return model;
        }
        // Without an item there is no receipt to build, so the caller gets null.
        return null;
    }

    @Override
    public void closeButtonPressed() {
        finish();
    }

    @Nullable
    @Override
    public ReceiptModel getShareImageModel() {
        // The shared image uses the same model as the on-screen receipt, including the password
        // row.
        return getReceiptModel();
    }
}
