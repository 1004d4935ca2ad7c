/*
 * Activity shown as a full-width dialog that collects an optional pay ID and description as a
 * filter and returns them as an activity result. On creation it binds the fields and buttons and
 * caps the description length from UiAppConfig. It then refills the fields from the launching
 * intent's extras. OK, once validate passes, returns the pay ID, the description and a readable
 * hint, using null for an empty field. Cancel finishes without setting a result. The same keys
 * carry values in and out, so a returned result can reopen the dialog prefilled.
 */
package com.ixnolin.mobilebank.ac.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.telvavex.android.widget.FloatingLabelEditText;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;

import net.gartavex.objectmodel.UiAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtherFilterDialog extends FormActivity {
    private static Logger logger = LoggerFactory.getLogger(OtherFilterDialog.class);
    private FloatingLabelEditText description;
    private FloatingLabelEditText payId;
    private Button cancelButton;
    private Button okButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("Other Filter Dialog Created");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_other_filter);

        // Widens the window to the full screen width while its height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        init();
        // Runs after init because it writes into the fields that init looks up.
        restoreState();
    }

    private void init() {
        description = (FloatingLabelEditText) findViewById(R.id.filter_description);
        payId = (FloatingLabelEditText) findViewById(R.id.filter_deposit_id);

        cancelButton = (Button) findViewById(R.id.date_cancel_button);
        okButton = (Button) findViewById(R.id.date_ok_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank fields are sent as null rather than as empty strings. The hint is built
                // from the same fields, so it is empty when both are blank.
                if (validate())
                    sendResultBack(payId.getValue().length() > 0 ? payId.getValue() : null, description.getValue().length() > 0 ? description.getValue() : null,
                            getStatementFilterOther());

            }
        });
        description.setMaxLength(UiAppConfig.getCurrent().getMaxStatementFilterDescriptionLength());
    }

    private void restoreState() {
        if (getIntent().getExtras() != null) {
            Bundle params = this.getIntent().getExtras();

            // The pay ID travels under FROM_VALUE_STRING_KEY and the description under
            // TO_VALUE_STRING_KEY, the same keys sendResultBack writes.
            if (params.containsKey("FROM_VALUE_STRING_KEY")) {
                payId.setText(params.getString("FROM_VALUE_STRING_KEY"));
            }

            if (params.containsKey("TO_VALUE_STRING_KEY")) {
                description.setText(params.getString("TO_VALUE_STRING_KEY"));
            }
        }
    }

    private void sendResultBack(String payId, String description, String hint) {
        Intent intent = new Intent();
        intent.putExtra("FROM_VALUE_STRING_KEY", payId);
        intent.putExtra("TO_VALUE_STRING_KEY", description);
        intent.putExtra("VALUE_HINT_KEY", hint);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Joins localized labels with the values. For example, pay ID 123 and description rent give
     * "<payid label>: 123 - <description label>: rent". With only one field filled, only that part
     * appears.
     */
    private String getStatementFilterOther() {
        if (!"".equals(payId.getValue()) && !"".equals(description.getValue())) {
            return getResources().getString(R.string.frm_transferconfirm_payid) + ": " + payId.getValue()
                    + " - " + getResources().getString(R.string.filter_description) + ": " + description.getValue();
        } else if (!"".equals(payId.getValue())) {
            return getResources().getString(R.string.frm_transferconfirm_payid) + ": " + payId.getValue();
        } else if (!"".equals(description.getValue())) {
            return getResources().getString(R.string.filter_description) + ": " + description.getValue();
        }
        return "";

    }
}
