/*
 * Shows one of two phone bills, mid-term or end-term, that arrive as JSON extras, and lets the
 * user pick which one to pay. onCreate parses the "HOT_BILL" extra into the MID_TERM slot of
 * hotBillingMap and "NOT_HOT_BILL" into the END_TERM slot. It then fills the labels for whichever
 * radio button is checked, and onCheckedChanged repeats that swap whenever the selection changes.
 * The OK button serializes the selected bill into HOT_BILL_BILL and starts
 * HotBillingChoosePaymentActivity for a result. initObjects must run before the extras are read,
 * because it creates the map and binds every view that populate writes to.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.telvavex.ui.gadget.LableValue;
import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;

import java.util.HashMap;
import java.util.Map;

import net.gartavex.objectmodel.HotBilling;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HotBillingBillsActivity extends FormActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private static final String END_TERM = "END_TERM";
    public static final String HOT_BILL_BILL = "HOT_BILL_BILL";
    private static Logger logger = LoggerFactory.getLogger(HotBillingBillsActivity.class);

    /**
     * Request code for the payment screen; onActivityResult only reacts to replies carrying this
     * code.
     */
    private static int CHOOSE_PAYMENT_REQUEST_CODE = 1;

    private static final String MID_TERM = "MID_TERM";

    private LableValue amount;
    private Button backButton;
    private LableValue billId;
    private RadioButton endTerm;
    private LableValue payId;

    private LableValue phoneNumber;
    private RadioButton midTerm;

    private Button okButton;
    /**
     * Holds exactly the two parsed bills, keyed by MID_TERM and END_TERM, so radio switches can
     * repopulate the labels without parsing again.
     */
    private Map<String, HotBilling> hotBillingMap;
    private LableValue operatorName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hotbilling_bills);
        _helpContentId = R.raw.pag_hotbilling_bills;
        setupActionBar();
        initObjects();
        if (getIntent().getExtras() != null) {
            // Both extras must be present; a missing key, or JSON that fails to parse, ends the
            // activity instead of showing a half-filled form.
            if (getIntent().getExtras().containsKey("HOT_BILL") && getIntent().getExtras().containsKey("NOT_HOT_BILL")) {
                try {
                    hotBillingMap.put(MID_TERM, HotBilling.getHotBilling(new JSONObject(getIntent().getExtras().getString("HOT_BILL"))));
                    hotBillingMap.put(END_TERM, HotBilling.getHotBilling(new JSONObject(getIntent().getExtras().getString("NOT_HOT_BILL"))));
                } catch (JSONException e) {
                    this.finish();
                }
            } else {
                this.finish();
            }
        }
        // The initial bill depends on which radio button the layout starts checked; if neither is
        // checked, the labels stay empty.
        if (midTerm.isChecked()) {
            setButtonText(true);
            populate(hotBillingMap.get(MID_TERM));
        } else if (endTerm.isChecked()) {
            setButtonText(false);
            populate(hotBillingMap.get(END_TERM));
        }
    }

    @Override
    protected void onPause() {
        logger.debug("Activity is pausing.");
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    private void initObjects() {
        hotBillingMap = new HashMap<String, HotBilling>();
        midTerm = (RadioButton) findViewById(R.id.midTerm);
        endTerm = (RadioButton) findViewById(R.id.endTerm);
        operatorName = (LableValue) findViewById(R.id.operator_name);
        amount = (LableValue) findViewById(R.id.amount);
        phoneNumber = (LableValue) findViewById(R.id.phone_number);
        payId = (LableValue) findViewById(R.id.pay_id);
        billId = (LableValue) findViewById(R.id.bill_id);
        okButton = (Button) findViewById(R.id.button_ok);
        backButton = (Button) findViewById(R.id.button_back);

        midTerm.setOnCheckedChangeListener(this);
        endTerm.setOnCheckedChangeListener(this);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void populate(HotBilling hotBilling) {
        // The foreign title is used only when the configured language differs from the app default
        // and that title is non-empty; otherwise the regular title is shown.
        if (AppConfig.getLanguage() != (App.getCurrent().getDefaultLanguage()) && !hotBilling.getForeignTitle().isEmpty()) {
            operatorName.setValue(hotBilling.getForeignTitle());
        } else {
            operatorName.setValue(hotBilling.getTitle());
        }
        amount.setValue(Decorator.decorate(hotBilling.getAmountWithCurrency()));
        phoneNumber.setValue(hotBilling.getPhoneNumber());
        payId.setValue(hotBilling.getPayId());
        billId.setValue(hotBilling.getBillId());
    }

    /**
     * true selects the mid-term pay label and false the end-term label, matching the MID_TERM and
     * END_TERM map keys.
     */
    private void setButtonText(boolean hotBill) {
        String buttonText;
        if (hotBill) {
            buttonText = getResources().getString(R.string.mid_term_pay_button);
        } else {
            buttonText = getResources().getString(R.string.end_term_pay_button);
        }
        okButton.setText(buttonText);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The payment screen replies with RESULT_BACK after its receipt is dismissed, so this
        // screen closes as well; any other reply leaves it open for another choice.
        if (requestCode == CHOOSE_PAYMENT_REQUEST_CODE && resultCode == HotBillingReceiptView.RESULT_BACK) {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The button being unchecked also reports a change; it is ignored, so only the newly
        // checked bill is shown.
        if (isChecked) {
            if (buttonView.getId() == midTerm.getId()) {
                setButtonText(true);
                populate(hotBillingMap.get(MID_TERM));
            } else if (buttonView.getId() == endTerm.getId()) {
                setButtonText(false);
                populate(hotBillingMap.get(END_TERM));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            finish();
        } else if (v.getId() == okButton.getId()) {
            Intent intent = new Intent(this, HotBillingChoosePaymentActivity.class);
            // Any state other than midTerm checked sends the END_TERM bill, serialized back to
            // JSON text because intent extras carry it as a String.
            intent.putExtra(HOT_BILL_BILL, hotBillingMap.get(midTerm.isChecked() ? MID_TERM : END_TERM).serialize().toString());
            startActivityForResult(intent, CHOOSE_PAYMENT_REQUEST_CODE);
        }
    }
}
