/*
 * Shows the currencies that the current CurrencyRepository reports as received from the server in
 * a ListView, and returns RESULT_OK to whichever activity started it. onCreate inflates the
 * layout, sets the help page and action bar, fixes the result and fills the list in one pass. The
 * other lifecycle overrides only log and defer to FormActivity. The action bar offers help and a
 * home button that finishes the activity.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.adapters.CurrencyAdapter;

import java.util.ArrayList;

import net.gartavex.objectmodel.Currency;
import net.gartavex.objectmodel.CurrencyRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this activity lists currencies that their rates are provided for
 */
public final class CurrencyList extends FormActivity {

    private static final Logger logger = LoggerFactory.getLogger(CurrencyList.class);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_currencylist);
        _helpContentId = R.raw.pag_currencyrate_list;
        setupActionBar();
        // The result is set before anything can close the activity, so both back and the home item
        // return RESULT_OK; CurrencyRateList repopulates its list on that result.
        setResult(RESULT_OK);
        populate();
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
     * populates the list
     */
    public void populate() {
        CurrencyRepository objectModel = CurrencyRepository.getCurrent();
        // The list is read once at creation, and nothing here rebuilds the adapter if the
        // repository changes later.
        ArrayList<Currency> ray = objectModel.getFromServerCurrencies();

        ListView lv = (ListView) findViewById(R.id.lstListView);
        lv.setAdapter(new CurrencyAdapter(this, ray));
        lv.setVisibility(View.VISIBLE);
    }

    /********************************************************************************************
     * ACTIONBAR STUFF
     ********************************************************************************************/
    // action bar menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    // actions of action bar stuff
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        int id = item.getItemId();
        // Help opens the page set in _helpContentId; any unhandled item goes to the superclass,
        // whose answer is returned.
        if (id == R.id.action_help) {
            showHelp();
        } else if (id == android.R.id.home) {
            finish();
        } else {
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }


}
