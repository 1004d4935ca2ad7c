/*
 * Shows the details of one bill report that BillReportageRequestView passed in as JSON text.
 * onCreate rebuilds the BillReportage from the "KeyNameData" extra, and init() then turns its
 * fields into label/value rows. Each row is inflated from element_receipt and inserted into
 * billReportageElementHolder. addElementView skips null or empty values, so only filled fields
 * appear, in the order init() lists them.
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
import com.ixnolin.mobilebank.helpers.Translator;

import net.gartavex.Validator;
import net.gartavex.objectmodel.BillReportage;
import net.gartavex.objectmodel.billing.BillTitleAndType;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillReportageView extends FormActivity
{
    private final static Logger logger = LoggerFactory.getLogger(BillReportageView.class);
    private LinearLayout elements;
    /**
     * Insertion index for the next row. It grows only when a row is actually added.
     */
    private int elementCounter;
    /**
     * Built once in onCreate from the intent extra and only read afterwards.
     */
    private BillReportage billReportage;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bill_reportage_detail);
        setupActionBar();

        try
        {
            // The extra is read with toString(), matching the string put there by
            // BillReportageRequestView.
            String data = getIntent().getExtras().get("KeyNameData").toString();

            billReportage = new BillReportage(new JSONObject(data));
        }
        catch (JSONException e)
        {
            // On malformed JSON the screen closes. The return keeps init() from running while
            // billReportage is still unset.
            finish();

            return;
        }

        init();
    }

    @Override
    protected void onStart()
    {
        logger.debug("Activity is starting.");

        super.onStart();
    }

    @Override
    protected void onResume()
    {
        logger.debug("Activity is resuming.");
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        logger.debug("Activity is pausing.");

        super.onPause();
    }

    @Override
    protected void onStop()
    {
        logger.debug("Activity is stopping.");

        super.onStop();
    }

    @Override
    protected void onRestart()
    {
        logger.debug("Activity is restarting.");

        super.onRestart();
    }

    @Override
    protected void onDestroy()
    {
        logger.debug("Activity is destroying.");

        super.onDestroy();
    }

    private void init()
    {
        // Reset to zero so rows are inserted from the top of the holder.
        elementCounter = 0;

        elements = (LinearLayout) findViewById(R.id.billReportageElementHolder);

        // The paid flag is shown as one of two string resources, so that row is built from a
        // resource string rather than a field of the report.
        String isPaid = billReportage.isPaid() ? getString(R.string.act_bill_reportage_paid) : getString(R.string.act_bill_reportage_not_paid);

        addElementView(getString(R.string.billPayment_billingId), billReportage.getBillId());
        addElementView(getString(R.string.billPayment_paymentId), billReportage.getPayId());
        // Title and type are combined into a BillTitleAndType, and Translator.TranslateBillStatus
        // turns that pair into the displayed text.
        addElementView(getString(R.string.act_bill_reportage_type), Translator.TranslateBillStatus(this, new BillTitleAndType(billReportage.getTitle(), billReportage.getType())));
        // The amount goes through Decorator.decorate, and the pay date later goes through
        // DataHelper.formatDate. Their results still pass the empty check in addElementView.
        addElementView(getString(R.string.billPaymentConfirm_Amount), Decorator.decorate(billReportage.getAmount()));
        addElementView(getString(R.string.act_bill_reportage_is_paid), isPaid);
        addElementView(getString(R.string.act_bill_reportage_date), DataHelper.formatDate(billReportage.getPayDate()));
        addElementView(getString(R.string.act_receipt_refer_id), billReportage.getReferenceNumber());
    }

    private void addElementView(String element, String value)
    {
        // Example: if getPayId() returns an empty string, the payment row is skipped. The type row
        // then lands at index 1, right after the billing ID row, and no empty row is left.
        if (!Validator.isNullOrEmpty(value))
        {
            // Inflated without a parent. The row is attached by addView below.
            View child = getLayoutInflater().inflate(R.layout.element_receipt, null);

            TextView elementTitle = (TextView) child.findViewById(R.id.elementTitle);
            elementTitle.setText(element);

            AutoResizeTextView elementValue = (AutoResizeTextView) child.findViewById(R.id.elementValue);
            elementValue.setText(value);

            // The post-increment inserts at the current count and then advances it, which keeps
            // rows in call order.
            elements.addView(child, elementCounter++);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home (up) item finishes the screen and counts as handled. Other items return the
        // superclass result.
        boolean result = true;
        switch (item.getItemId())
        {
            case android.R.id.home:

                finish();

                break;

            default:

                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
