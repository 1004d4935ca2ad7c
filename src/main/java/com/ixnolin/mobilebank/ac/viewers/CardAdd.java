/*
 * Collects a card number and name in a form, checks them against the card repository and hands
 * them back to the calling activity as result extras, without saving anything itself. A tap on the
 * add button runs the inherited validation first. If a card with that number is already known, the
 * add is blocked when the card is not removed, or when a card check for it is still running.
 * Otherwise the activity finishes with RESULT_OK. The help menu item opens the help content chosen
 * in onCreate.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.telvavex.android.widget.FloatingLabelEditText;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.components.Toast;

import net.gartavex.objectmodel.Card;
import net.gartavex.objectmodel.CardRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CardAdd extends FormActivity {

    /**
     * Extra keys under which the result intent carries the entered name and number; the caller
     * reads the values back with these same constants.
     */
    public static final String CARD_NAME = "cardName";
    public static final String CARD_NUMBER = "cardNumber";
    private static final Logger logger = LoggerFactory.getLogger(CardAdd.class);
    private FloatingLabelEditText _txtNumber;
    private FloatingLabelEditText _txtName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_card_add);

        // Help content id held in a field inherited from FormActivity, pointed here at this
        // screen's raw resource.
        _helpContentId = R.raw.pag_novacard;

        setupActionBar();

        _txtNumber = (FloatingLabelEditText) findViewById(R.id.txtNumber);
        _txtName = (FloatingLabelEditText) findViewById(R.id.txtName);

        Button btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate() comes from FormActivity; when it returns false the click does nothing
                // further and the form stays open.
                if (validate()) {
                    logger.debug("Successful card validation");
                    final String number = _txtNumber.getValue();
                    final String name = _txtName.getValue();
                    // A null result means the number is unknown to the repository, so the checks
                    // below are skipped and the card goes straight into the result.
                    Card itemOnServer = CardRepository.getCurrent().get(number);
                    if (null != itemOnServer) {
                        logger.debug("this card exists in card repository");
                        // A known card that is not removed counts as a duplicate. A removed card
                        // may be added again, subject to the running-check test below.
                        if (!itemOnServer.isRemoved()) {
                            logger.debug("Card exists.");
                            Toast.popup(
                                    CardAdd.this, getResources().getString(
                                            R.string.tosan_mb_card_add_error_already_exist));
                            return;
                        }
                        // Even a removed card is refused while the repository still reports a card
                        // check running for it.
                        if (CardRepository.getCurrent().cardCheckIsRunning(itemOnServer)) {
                            logger.debug("Process is Running");
                            Toast.popup(
                                    CardAdd.this, getResources().getString(
                                            R.string.tosan_mb_card_add_error_already_running));
                            return;
                        }
                    }
                    /*
                     * return the cardName and cardNumber in the result "Intent"
                     */
                    logger.debug("The Card will be added with name:{} and number:{}", name, number);

                    // The name and number leave this activity only through the result intent;
                    // finish returns control to the activity that started this one for a result.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(CARD_NAME, name);
                    resultIntent.putExtra(CARD_NUMBER, number);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Home closes the form without calling setResult, so the caller gets the default canceled
        // result.
        if (id == android.R.id.home) {

            finish();

        } else if (id == R.id.action_help) {

            showHelp();

        } else {

            // Items not handled here fall through to FormActivity, and its return value is passed
            // on.
            return super.onOptionsItemSelected(item);

        }

        // Reached only for home and help, which are reported as consumed.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the help-only menu; returning true lets it be displayed.
        getMenuInflater().inflate(R.menu.menu_help, menu);

        return true;
    }

}
