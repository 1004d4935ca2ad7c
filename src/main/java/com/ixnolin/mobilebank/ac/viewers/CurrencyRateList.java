/*
 * Lists the currency rates that are both preferred and received from the server, and keeps the
 * list in step with the shared CurrencyRateRepository by observing it. Creation, a swipe and the
 * refresh action all go through refresh(), which asks the repository to update; the repository's
 * notifications then reach update(), which drives the spinner, the empty or error state and
 * repopulation. A self-reposting task refreshes the updated-at text while the activity is resumed.
 * The filter action opens CurrencyList, and its OK result repopulates the list.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.telvavex.ui.gadget.ListViewOverlay;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.adapters.CurrencyRateAdapter;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.interfaces.Refreshable;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.UiNotifier;
import net.gartavex.objectmodel.CurrencyRate;
import net.gartavex.objectmodel.CurrencyRateRepository;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this activity lists currency rates that in preference settings
 */
public final class CurrencyRateList extends FormActivity implements Observer, Refreshable {
    /**
     * Request code for CurrencyList; onActivityResult matches it to know that the filter screen
     * has closed.
     */
    private static final int CURRENCY_RATE_PREFERENCES = 923;
    private ListViewOverlay _listViewOverlay;

    private static final Logger logger = LoggerFactory.getLogger(CurrencyRateList.class);
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Repeats every UpdatedAtComponent.UPDATE_PERIOD by posting itself again on the main-thread
     * handler; onResume hands it to setupUpdatedAtComponent and onPause removes it.
     */
    private Runnable handlerTask = new Runnable() {
        @Override
        public void run() {
            // isDestroyed exists only from API 17, so older devices skip that check and depend on
            // onPause removing the task.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
                setUpdatedAtComponent(CurrencyRateRepository.getCurrent().getUpdatedAt());
                mHandler.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_currencyrate_list);
        _helpContentId = R.raw.pag_currencyrate;
        // Registered here and removed only in onDestroy, so update() keeps firing while the
        // activity is stopped but not destroyed.
        CurrencyRateRepository.getCurrent().addObserver(this);
        // initialize the views
        setupActionBar();
        _listViewOverlay = (ListViewOverlay) findViewById(R.id.loListViewOverlay);
        _listViewOverlay.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(CacheControl.FORCE_NETWORK);
            }
        });
        // Cached rates are shown at once when any exist; refresh(null) then requests an update
        // with no cache policy, unlike the swipe and menu refreshes, which force the network.
        if (CurrencyRateRepository.getPreferredAndRecievedFromServerCurrencyRates().size() != 0)
            populate();
        refresh(null);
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
        setupUpdatedAtComponent(CurrencyRateRepository.getCurrent().getUpdatedAt(), handlerTask);

        // No update is in flight: show the no-data state only if an update has finished before and
        // the list is still empty, and stop any leftover spinner.
        if (CurrencyRateRepository.getCurrent().getCallback() == null || !CurrencyRateRepository.getCurrent().getCallback().isRunning()) {
            if (CurrencyRateRepository.getCurrent().getUpdatedAt() != null && _listViewOverlay.isEmpty()) {
                _listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_NO_DATA);
            }
            if (_listViewOverlay.isRefreshing()) {
                // Refreshing changes are posted to the overlay so they run after this callback
                // returns rather than during resume.
                _listViewOverlay.post(new Runnable() {
                    @Override
                    public void run() {
                        _listViewOverlay.setRefreshing(false);
                    }
                });
            }
        } else {
            // An update is still running: hide the empty view and show the spinner with the
            // updating text.
            _listViewOverlay.setEmptyViewVisibility(View.GONE);
            if (!_listViewOverlay.isRefreshing()) {
                _listViewOverlay.post(new Runnable() {
                    @Override
                    public void run() {
                        _listViewOverlay.setRefreshing(true);
                        updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        logger.debug("Activity is pausing.");
        super.onPause();
        mHandler.removeCallbacks(handlerTask);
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
        CurrencyRateRepository.getCurrent().deleteObserver(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Because CurrencyList sets RESULT_OK on creation, closing it normally lands here and
        // rebuilds the list with the possibly changed preferences.
        if (resultCode == RESULT_OK) {
            if (requestCode == CURRENCY_RATE_PREFERENCES) {
                populate();
            }
        }
    }

    @Override
    public void update(Observable observable, Object eventArgs) {
        // UiNotifier events mean an update has started; any other event ends one, so the timestamp
        // is refreshed and the spinner stopped before the outcome is handled.
        if (!(eventArgs instanceof UiNotifier)) {
            setUpdatedAtComponent(CurrencyRateRepository.getCurrent().getUpdatedAt());
            _listViewOverlay.setRefreshing(false);
            if (eventArgs instanceof ChangeNotifyAvecFailure) {
                ChangeNotifyAvecFailure failure = (ChangeNotifyAvecFailure) eventArgs;
                String msg = ErrorMessageBuilder.build(failure, "common");
                // An empty list shows the error as its empty state; a list that still has rows
                // keeps them and shows the message in a Snackbar.
                if (_listViewOverlay.isEmpty()) {
                    _listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_ERROR, msg);
                } else {
                    Snackbar.make(getRootView(), msg, Snackbar.LENGTH_LONG).show();
                }
            } else {
                if (eventArgs instanceof ChangeNotifyAvecSuccess) {
                    // On success the no-data state is decided from the list as it was before the
                    // populate call below.
                    if (_listViewOverlay.isEmpty())
                        _listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_NO_DATA);
                }
                populate();
            }
        } else {
            _listViewOverlay.setEmptyViewVisibility(View.GONE);
            if (!_listViewOverlay.isRefreshing()) {
                _listViewOverlay.setRefreshing(true);
            }
            updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
        }
    }


    /********************************************************************************************
     * ACTIONBAR STUFF
     ********************************************************************************************/
    // action bar menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help_refresh_overflow_filter, menu);
        return true;
    }

    // actions of action bar stuff
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        int id = item.getItemId();
        if (id == R.id.action_help) {
            showHelp();
        } else if (id == R.id.action_refresh) {
            // A menu refresh, unlike a swipe, does not start the spinner by itself, so it is
            // switched on here.
            _listViewOverlay.setRefreshing(true);
            refresh(CacheControl.FORCE_NETWORK);
        } else if (id == R.id.action_filter) {
            // Opens CurrencyList for a result; onActivityResult repopulates when it comes back OK.
            Intent i = new Intent(getBaseContext(), CurrencyList.class);
            startActivityForResult(i, CURRENCY_RATE_PREFERENCES);
        } else if (id == android.R.id.home) {
            finish();
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /**
     * this method populate the ListView
     */
    public void populate() {
        ArrayList<CurrencyRate> ray = CurrencyRateRepository.getPreferredAndRecievedFromServerCurrencyRates();
        // A null or empty result leaves the current adapter as it is, so any earlier rows stay
        // visible.
        if (ray != null) {
            if (ray.size() == 0) {
                logger.debug("list is empty.");
            } else {
                ListView lv = _listViewOverlay.getListView();
                lv.setAdapter(new CurrencyRateAdapter(getBaseContext(), ray));
            }
        }
    }

    @Override
    public void refresh(CacheControl cachePolicy) {
        // Only starts the update; its results arrive through update() when the repository notifies
        // its observers.
        CurrencyRateRepository.getCurrent().update(cachePolicy);
    }
}
