/*
 * Shows one stored payment receipt as a list of label and value rows, and lets the user share it
 * as an image. onCreate reads a receipt id from the launching intent and loads the Receipt from
 * ReceiptRepository. convertReceiptModel flattens that Receipt into newReceiptModel, an ordered
 * list of label/value rows and dividers. populateView then turns each row into a view inside the
 * row container. The share menu action renders the same newReceiptModel to a bitmap, so the screen
 * and the shared image come from one model that is built once in onCreate.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.telvavex.android.widget.TextView;
import com.telvavex.ui.gadget.ReceiptLabelValue;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.components.Toast;
import com.ixnolin.mobilebank.utils.ShareImage;

import java.math.BigDecimal;
import java.util.Date;

import net.gartavex.Validator;
import net.gartavex.objectmodel.BaseReceiptItemModel;
import net.gartavex.objectmodel.Currency;
import net.gartavex.objectmodel.CurrencyRepository;
import net.gartavex.objectmodel.PaymentStatus;
import net.gartavex.objectmodel.Receipt;
import net.gartavex.objectmodel.ReceiptDestination;
import net.gartavex.objectmodel.ReceiptDestinationParameter;
import net.gartavex.objectmodel.ReceiptDividerModel;
import net.gartavex.objectmodel.ReceiptLabelValueModel;
import net.gartavex.objectmodel.ReceiptModel;
import net.gartavex.objectmodel.ReceiptOperationalParameter;
import net.gartavex.objectmodel.ReceiptOrderedParameter;
import net.gartavex.objectmodel.ReceiptParameterFieldType;
import net.gartavex.objectmodel.ReceiptRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Screen that displays a single receipt; all of its content comes from the intent extras given at
 * creation.
 */
public class ReceiptItemActivity extends FormActivity {

    private static final Logger logger = LoggerFactory.getLogger(ReceiptItemActivity.class);

    private TextView receiptTitleText;
    private TextView dateTimeText;
    /**
     * Display-ready copy of the receipt; convertReceiptModel fills it and both populateView and
     * shareImage read it.
     */
    private ReceiptModel newReceiptModel;
    private LinearLayout rowContainerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because findViewById only finds views once
        // the layout is set, and populateView needs those views.
        setContentView(R.layout.act_receipt_item);
        setupActionBar();
        initViews();
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();

            // The extra holds an int id that selects the receipt from the repository; the id is
            // read with getInt, so it must be stored as an int.
            if (params.containsKey("KeyNameCornId")) {
                ReceiptRepository receiptRepository = ReceiptRepository.getCurrent();
                Receipt receiptModel = receiptRepository.get(params.getInt("KeyNameCornId"));
                convertReceiptModel(receiptModel);
            }

            // Runs only after the model is built, because it reads newReceiptModel.
            populateView();
        } else {
            // Without extras there is no receipt to show, so the screen closes at once.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the share menu visible.
        return true;
    }

    /**
     * Caches the three views that populateView writes into.
     */
    private void initViews() {
        receiptTitleText = (TextView) findViewById(R.id.receipt_title_text);
        dateTimeText = (TextView) findViewById(R.id.date_time_text);
        rowContainerLayout = (LinearLayout) findViewById(R.id.row_container);

    }

    /**
     * Builds rows in display order: source, source name, channel, total, optional commission,
     * successful and failed totals, refer id, receipt type, description, and then one block per
     * destination. The service title is passed as both constructor arguments, so the model title
     * used for sharing is the service title.
     */
    private void convertReceiptModel(Receipt receiptModel) {
        newReceiptModel = new ReceiptModel(receiptModel.getServiceTitle(), receiptModel.getServiceTitle());
        newReceiptModel.setStatus(PaymentStatus.UNKNOWN);
        newReceiptModel.setDate(DataHelper.formatDateIgnoreHourAndMinute(receiptModel.getOperationDate()));
        newReceiptModel.setTime(DataHelper.formatTime(receiptModel.getOperationDate()));
        // Any source type other than CARD, including DEPOSIT or an unknown value, gets the deposit
        // label.
        String title = receiptModel.getSourceType().equals("CARD") ?
                getString(R.string.act_receipt_source_number_card) :
                getString(R.string.act_receipt_source_number_deposit);
        newReceiptModel.addRow(title, receiptModel.getSource());
        newReceiptModel.addRow(getString(R.string.act_receipt_source_name), receiptModel.getSourceName());
        newReceiptModel.addRow(getString(R.string.act_receipt_channel), receiptModel.getChannelName());
        newReceiptModel.addRow(getString(R.string.act_receipt_total_amount), Decorator.decorate(receiptModel.getTotalAmount(),
                receiptModel.getCurrency()));
        // Called here so that the commission row, if any, sits between the total amount and the
        // successful amount.
        showDynamicFields(receiptModel);
        newReceiptModel.addRow(getString(R.string.act_receipt_total_successful_amount),
                Decorator.decorate(receiptModel.getTotalSuccessfulAmount(), receiptModel.getCurrency()));
        newReceiptModel.addRow(getString(R.string.act_receipt_total_failed_amount),
                Decorator.decorate(receiptModel.getTotalFailedAmount(), receiptModel.getCurrency()));
        newReceiptModel.addRow(getString(R.string.act_receipt_refer_id), receiptModel.getReferId());
        // Any receipt type other than FINAL is labelled as a request.
        newReceiptModel.addRow(getString(R.string.act_receipt_type),
                getString(receiptModel.getReceiptType().equals("FINAL") ? R.string.act_receipt_type_final :
                        R.string.act_receipt_type_request));
        newReceiptModel.addRow(getString(R.string.act_receipt_description), receiptModel.getOperationDescription());
        // When the receipt carries an ordered field list, that list decides which rows each
        // destination shows and in what order; otherwise the legacy fixed layout is used.
        if (receiptModel.getOrdered() != null && receiptModel.getOrdered().size() != 0)
            populateDestinations(receiptModel);
        else
            populateLegacyDestinations(receiptModel);
    }

    /**
     * Scans the operational parameters for a commission currency and amount, ignoring any with a
     * null name or value or with a mismatched type. If a name repeats, the later parameter
     * overwrites the earlier one. At most one commission row is added.
     */
    private void showDynamicFields(Receipt receiptModel) {
        if (receiptModel.getParams() != null && receiptModel.getParams().size() > 0) {
            Currency commissionCurrency = null;
            BigDecimal commissionAmount = null;
            for (ReceiptOperationalParameter param : receiptModel.getParams()) {
                if (param.getName() != null && param.getValue() != null) {
                    switch (param.getName()) {
                        case ("COMMISSION_CURRENCY"):
                            if ("CURRENCY".equals(param.getType())) {
                                CurrencyRepository currencyRepository = CurrencyRepository.getCurrent();
                                // The parameter value is used as the lookup key in the currency
                                // repository; a null result leaves the commission row out.
                                commissionCurrency = currencyRepository.get(param.getValue());
                            }
                            break;

                        case ("COMMISSION_AMOUNT"):
                            if ("AMOUNT".equals(param.getType())) {
                                try {
                                    commissionAmount = new BigDecimal(param.getValue());
                                } catch (NumberFormatException ignored) {
                                    // An unparseable amount becomes -1 so that the positive check
                                    // below rejects it and no row is added.
                                    commissionAmount = new BigDecimal("-1");
                                }
                            }
                            break;

                    }
                }
            }
            // intValue drops the fraction, so an amount of 0.75 gives 0 and is skipped, while
            // 12.30 gives 12 and is shown as the full 12.30.
            if (commissionCurrency != null && commissionAmount != null && commissionAmount.intValue() > 0) {
                newReceiptModel.addRow(getString(R.string.commission_amount_label),
                        Decorator.decorate(commissionAmount, commissionCurrency));
            }
        }
    }

    /**
     * For each destination it adds a divider, then walks the ordered field list. A STATIC name
     * maps to a fixed destination field, and a name not listed in the switch adds nothing. A
     * DYNAMIC name is matched against the destination's own parameters.
     */
    private void populateDestinations(Receipt receiptModel) {
        for (ReceiptDestination destination : receiptModel.getDestinations()) {
            newReceiptModel.addDivider();
            for (ReceiptOrderedParameter ordered : receiptModel.getOrdered()) {
                if (ordered.getFieldType() == ReceiptParameterFieldType.STATIC) {
                    switch (ordered.getReceiptParameterName()) {
                        case "DESTINATION":
                            newReceiptModel.addRow(getDestinationType(destination.getType()), destination.getDestination());
                            break;
                        case "PAY_ID":
                            newReceiptModel.addRow(getString(R.string.frm_transferconfirm_payid), destination.getPayId());
                            break;
                        case "OWNER_NAME":
                            newReceiptModel.addRow(getString(R.string.act_receipt_destination_owner_name), destination.getOwnerName());
                            break;
                        case "ISSUER":
                            newReceiptModel.addRow(getString(R.string.act_receipt_destination_issuer), destination.getIssuer());
                            break;
                        case "STATUS":
                            newReceiptModel.addRow(getString(R.string.act_receipt_destination_status), getStatus(destination.getOperationStatus()));
                            break;
                        case "AMOUNT":
                            newReceiptModel.addRow(getString(R.string.act_receipt_amount), Decorator.decorate(destination.getAmount(),
                                    receiptModel.getCurrency()));
                            break;
                    }
                } else if ((ordered.getFieldType() == ReceiptParameterFieldType.DYNAMIC) &&
                        (destination.getDestinationParameters() != null && destination.getDestinationParameters().size() != 0)) {
                    // These locals are reassigned on each match; val defaults to the raw parameter
                    // value.
                    Date date;
                    String val;
                    String fieldDate;
                    for (ReceiptDestinationParameter desParam : destination.getDestinationParameters()) {
                        // Each parameter whose name matches adds its own row, so duplicate names
                        // give duplicate rows.
                        if (desParam.getName().equals(ordered.getReceiptParameterName())) {
                            val = desParam.getValue();
                            // The value is taken as epoch milliseconds, which is the unit
                            // Date.setTime expects. For example, 0 formats as the epoch date. Any
                            // other parameter, or an empty value, is shown unchanged.
                            if (desParam.getName().equals("TRANSACTION_DATE") &&
                                    !Validator.isNullOrEmpty(desParam.getValue())) {
                                date = new Date();
                                date.setTime(Long.parseLong(desParam.getValue()));
                                fieldDate = DataHelper.formatDate(date);
                                val = fieldDate;
                            }
                            newReceiptModel.addRow(desParam.getTitle(), val);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fixed layout per destination: divider, destination number, amount, pay id only when it is
     * not blank, owner, issuer, status, then every destination parameter in list order.
     */
    private void populateLegacyDestinations(Receipt receiptModel) {
        for (ReceiptDestination receiptDestination : receiptModel.getDestinations()) {
            newReceiptModel.addDivider();
            newReceiptModel.addRow(getDestinationType(receiptDestination.getType()), receiptDestination.getDestination());
            newReceiptModel.addRow(getString(R.string.act_receipt_amount), Decorator.decorate(receiptDestination.getAmount(),
                    receiptModel.getCurrency()));
            if (receiptDestination.getPayId() != null && !receiptDestination.getPayId().trim().isEmpty())
                newReceiptModel.addRow(getString(R.string.frm_transferconfirm_payid), receiptDestination.getPayId());
            newReceiptModel.addRow(getString(R.string.act_receipt_destination_owner_name), receiptDestination.getOwnerName());
            newReceiptModel.addRow(getString(R.string.act_receipt_destination_issuer), receiptDestination.getIssuer());
            newReceiptModel.addRow(getString(R.string.act_receipt_destination_status), getStatus(receiptDestination.getOperationStatus()));
            if (receiptDestination.getDestinationParameters() != null && receiptDestination.getDestinationParameters().size() != 0) {
                for (ReceiptDestinationParameter dp : receiptDestination.getDestinationParameters())
                    newReceiptModel.addRow(dp.getTitle(), dp.getValue());
            }
        }

    }

    /**
     * Sets the header and then inserts row views at increasing indexes. Rows therefore keep model
     * order and come before any children the container already holds. Label/value rows with an
     * empty title or value are skipped and do not advance the index.
     */
    private void populateView() {
        receiptTitleText.setText(newReceiptModel.getStatusText());
        dateTimeText.setText(String.format(getResources().getString(R.string.date_time_label), newReceiptModel.getDate(),
                newReceiptModel.getTime()));
        int elementCounter = 0;
        for (BaseReceiptItemModel row : newReceiptModel.getRows()) {
            if (row instanceof ReceiptLabelValueModel) {
                if (!((ReceiptLabelValueModel) row).getTitle().isEmpty() &&
                        !((ReceiptLabelValueModel) row).getValue().isEmpty()) {
                    ReceiptLabelValue receiptLabelValue = new ReceiptLabelValue(this);
                    receiptLabelValue.setLabel(((ReceiptLabelValueModel) row).getTitle());
                    receiptLabelValue.setValue(((ReceiptLabelValueModel) row).getValue());
                    rowContainerLayout.addView(receiptLabelValue, elementCounter);
                    elementCounter++;
                }
            } else if (row instanceof ReceiptDividerModel) {
                View divider = new View(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 4);
                DisplayMetrics metrics = new DisplayMetrics();
                // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged whatever the
                // metrics hold. The margins are therefore 150 px horizontally and 30 px vertically
                // on every screen density.
                int devider_margin_horizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 150, metrics);
                int devider_margin_vertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 30, metrics);
                params.setMargins(devider_margin_horizontal, devider_margin_vertical,
                        devider_margin_horizontal, devider_margin_vertical);
                divider.setLayoutParams(params);
                // The divider color comes from the receipt_gray color resource.
                divider.setBackgroundColor(getResources().getColor(R.color.receipt_gray));
                rowContainerLayout.addView(divider, elementCounter);
                elementCounter++;
            }
        }
    }

    /**
     * Picks the label shown before a destination number. CARD, DEPOSIT, IBAN and LOAN get specific
     * labels, while null and any other type get the generic one.
     */
    private String getDestinationType(String type) {
        if (type == null)
            return getString(R.string.act_receipt_destination_number);
        else {
            if (type.equals("CARD"))
                return getString(R.string.act_receipt_destination_number_card);
            else if (type.equals("DEPOSIT"))
                return getString(R.string.act_receipt_destination_number_deposit);
            else if (type.equals("IBAN"))
                return getString(R.string.act_receipt_destination_number_iban);
            else if (type.equals("LOAN"))
                return getString(R.string.act_receipt_destination_number_loan);
            else
                return getString(R.string.act_receipt_destination_number);
        }
    }

    /**
     * SUCCESSFUL and FAILED are shown as localized strings; any other status text is shown as
     * received.
     */
    private String getStatus(String destinationStatus) {
        if (destinationStatus.equals("SUCCESSFUL"))
            return getString(R.string.act_receipt_status_successful);
        else if (destinationStatus.equals("FAILED"))
            return getString(R.string.act_receipt_status_failed);
        else
            return destinationStatus;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The action bar home button closes the screen.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_share_image) {
            shareImage();
        } else {
            // Items not handled here go to the superclass, whose result is returned.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Renders newReceiptModel to a bitmap and shares it. The receipt_prefix format string is
     * filled with the model title and used as the first text argument, and again after the share
     * title prefix as the second. Any exception during rendering or sharing is caught and shown as
     * a short error toast instead.
     */
    private void shareImage() {
        try {
            Bitmap bmp = ShareImage.INSTANCE.createImage(newReceiptModel, this);
            ShareImage.INSTANCE.shareImage(bmp, String.format(getResources().getString(R.string.receipt_prefix), newReceiptModel.getTitle()),
                    getString(R.string.share_image_title_prefix) + " " + String.format(getResources().getString(R.string.receipt_prefix), newReceiptModel.getTitle()), this);
        } catch (Exception ignored) {
            Toast.popup(getBaseContext(), getString(R.string.share_image_error));
        }
    }
}
