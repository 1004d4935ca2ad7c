/*
 * Shows one stored receipt as a vertical list of title and value rows. onCreate reads the receipt
 * id from the intent extras and loads the Receipt from ReceiptRepository, and init sets the header
 * before calling populate. populate adds the summary fields first, then, for each destination, a
 * divider, that destination's fixed fields and any extra parameters. Each view is inserted into
 * the holder at elementCounter, which advances with every insertion, so rows keep call order.
 * Without extras the activity finishes at once.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.telvavex.android.widget.AutoResizeTextView;
import com.telvavex.android.widget.TextView;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;

import net.gartavex.Validator;
import net.gartavex.objectmodel.Receipt;
import net.gartavex.objectmodel.ReceiptDestination;
import net.gartavex.objectmodel.ReceiptDestinationParameter;
import net.gartavex.objectmodel.ReceiptRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReceiptItem extends FormActivity {
    private static final Logger logger = LoggerFactory.getLogger(ReceiptItem.class);
    /**
     * Next insertion index in the holder; inserting at it places rows in call order ahead of any
     * children the layout already holds.
     */
    private int elementCounter;
    private LinearLayout elements;
    private Receipt receipt;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_receipt_item);
        setupActionBar();

        if (getIntent().getExtras() != null) {
            final Bundle params = getIntent().getExtras();

            if (params.containsKey("KeyNameCornId")) {
                // The id is read with getInt, so the extra must have been put as an int.
                receipt = ReceiptRepository.getCurrent().get(params.getInt("KeyNameCornId"));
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

    private void init() {
        // Reset before populate so the first inserted view lands at index 0.
        elementCounter = 0;
        elements = (LinearLayout) findViewById(R.id.receiptElementsHolder);
        ((TextView) findViewById(R.id.txtHeader)).setString(receipt.getServiceTitle());
        populate();
    }

    private void populate() {
        // Source type CARD selects the card label and any other value the deposit label; likewise
        // receipt type FINAL gives the final label and anything else the request label.
        final String sourceTitle = getString(receipt.getSourceType().equals("CARD") ? R.string.act_receipt_source_number_card : R.string.act_receipt_source_number_deposit);
        final String receiptType = getString(receipt.getReceiptType().equals("FINAL") ? R.string.act_receipt_type_final : R.string.act_receipt_type_request);

        // Summary rows come first; addElementView drops any row whose value is null or empty, so
        // the number of rows varies from receipt to receipt.
        addElementView(sourceTitle, receipt.getSource());
        addElementView(getString(R.string.act_receipt_transaction_date), DataHelper.formatDate(receipt.getOperationDate()));
        addElementView(getString(R.string.act_receipt_description), receipt.getOperationDescription());
        addElementView(getString(R.string.act_receipt_channel), receipt.getChannelName());
        // Every amount, including each destination's, is formatted with the receipt's single
        // currency.
        addElementView(getString(R.string.act_receipt_deposit_balance), Decorator.decorate(receipt.getBalance(), receipt.getCurrency()));
        addElementView(getString(R.string.act_receipt_total_amount), Decorator.decorate(receipt.getTotalAmount(), receipt.getCurrency()));
        addElementView(getString(R.string.act_receipt_total_successful_amount), Decorator.decorate(receipt.getTotalSuccessfulAmount(), receipt.getCurrency()));
        addElementView(getString(R.string.act_receipt_total_failed_amount), Decorator.decorate(receipt.getTotalFailedAmount(), receipt.getCurrency()));
        addElementView(getString(R.string.act_receipt_refer_id), receipt.getReferId());
        addElementView(getString(R.string.act_receipt_type), receiptType);

        for (ReceiptDestination receiptDestination : receipt.getDestinations()) {
            // A divider opens each destination block, including the first, setting it apart from
            // the summary; it is added directly here, so it advances elementCounter itself.
            elements.addView(getDivider(), elementCounter++);
            addElementView(getDestinationType(receiptDestination.getType()), receiptDestination.getDestination());
            addElementView(getString(R.string.act_receipt_amount), Decorator.decorate(receiptDestination.getAmount(), receipt.getCurrency()));
            addElementView(getString(R.string.act_receipt_destination_owner_name), receiptDestination.getOwnerName());
            addElementView(getString(R.string.act_receipt_destination_issuer), receiptDestination.getIssuer());
            addElementView(getString(R.string.act_receipt_transaction_date), DataHelper.formatDate(receiptDestination.getDestDate()));
            // The status goes through getStatus, so only SUCCESSFUL and FAILED are translated.
            addElementView(getString(R.string.act_receipt_destination_status), getStatus(receiptDestination.getOperationStatus()));

            // Extra parameters follow the fixed destination rows and use each parameter's own
            // title unchanged.
            if (receiptDestination.getDestinationParameters() != null && receiptDestination.getDestinationParameters().size() != 0)
                for (ReceiptDestinationParameter parameter : receiptDestination.getDestinationParameters())
                    addElementView(parameter.getTitle(), parameter.getValue());
        }
    }

    // Empty values are skipped so the receipt only shows filled-in fields
    private void addElementView(String title, String value) {
        if (!Validator.isNullOrEmpty(value)) {
            View elementReceipt = getLayoutInflater().inflate(R.layout.element_receipt, null);
            ((TextView) elementReceipt.findViewById(R.id.elementTitle)).setText(title);
            ((AutoResizeTextView) elementReceipt.findViewById(R.id.elementValue)).setText(value);
            // The counter advances only when a row is actually added, so a skipped field leaves no
            // gap in the indexes.
            elements.addView(elementReceipt, elementCounter++);
        }
    }

    private String getDestinationType(String value) {
        String result;

        // The value must not be null, since equals is called on it; for example, OTHER falls
        // through every comparison to the generic destination label.
        if (value.equals("CARD"))
            result = getString(R.string.act_receipt_destination_number_card);
        else if (value.equals("DEPOSIT"))
            result = getString(R.string.act_receipt_destination_number_deposit);
        else if (value.equals("IBAN"))
            result = getString(R.string.act_receipt_destination_number_iban);
        else if (value.equals("LOAN"))
            result = getString(R.string.act_receipt_destination_number_loan);
        else
            result = getString(R.string.act_receipt_destination_number);

        return result;
    }

    private String getStatus(String value) {
        // Example: SUCCESSFUL becomes the success string resource, while PENDING is returned
        // unchanged and shown as raw text.
        if (value.equals("SUCCESSFUL"))
            value = getString(R.string.act_receipt_status_successful);
        else if (value.equals("FAILED"))
            value = getString(R.string.act_receipt_status_failed);

        return value;
    }

    private View getDivider() {
        View view = new View(this);
        // The divider spans the full width and is 2 pixels tall, with 4-pixel top and bottom
        // margins; these LayoutParams values are raw pixels, not dp.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        layoutParams.setMargins(0, 4, 0, 4);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(getResources().getColor(R.color.receipt_gray));

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean handled;
        final int itemId = item.getItemId();

        // The action bar's home (up) button closes the screen; every other item is left to
        // FormActivity.
        if (itemId == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
