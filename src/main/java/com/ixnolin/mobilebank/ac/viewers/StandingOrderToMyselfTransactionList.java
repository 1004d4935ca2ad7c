/*
 * Shows a filterable list of incoming events from the shared IncomingEventRepository, driven by
 * the repository's Observer notifications. onCreate registers the activity with the repository and
 * opens the filter view. Confirming the filter sends FilterArgs through update("filter"), while an
 * empty filter reloads through refresh and update("refresh"). The repository then calls back into
 * update(Observable, Object), which toggles the spinner, shows error or no-data states, or fills
 * the list. A LoginRequiredException opens a LoginDialog that retries the same request once after
 * a successful login.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvavex.ui.gadget.ListViewOverlay;
import com.ixnolin.mobilebank.ActivityDataExchanger;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.ac.dialogs.StandingOrderToMyselfFilter;
import com.ixnolin.mobilebank.adapters.IncomingEventAdapter;
import com.ixnolin.mobilebank.interfaces.Refreshable;
import com.ixnolin.mobilebank.ui.DialogBase;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.IncomingEvent;
import net.gartavex.objectmodel.IncomingEventRepository;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandingOrderToMyselfTransactionList extends FormActivity implements Observer, Refreshable {
    private static final Logger logger = LoggerFactory.getLogger(StandingOrderToMyselfTransactionList.class);
    private ListViewOverlay _listViewOverlay;
    private StandingOrderToMyselfFilter _standingOrderToMyselfFilter;
    /**
     * Static, so every instance of this activity shares one exchanger that outlives activity
     * recreation; it is created lazily by getDataExchanger.
     */
    private static ActivityDataExchanger _dataExchanger; // create once for all instances of this class

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transaction_report_so_i);
        setupActionBar();

        _listViewOverlay = (ListViewOverlay) findViewById(R.id.loListViewOverlay);
        _listViewOverlay.setRefreshable(false);
        // Register this activity as an observer to receive notifications
        logger.debug("Adding observer to IncomingEventRepository.");
        // Paired with deleteObserver in onDestroy; without that removal the singleton repository
        // would keep a reference to this activity and keep notifying it after it is destroyed.
        IncomingEventRepository.getCurrent().addObserver(this);

        _standingOrderToMyselfFilter = (StandingOrderToMyselfFilter) findViewById(R.id.SOTMyeselfTransactionFilter);
        _standingOrderToMyselfFilter.setOnOKClickHandler(new DialogBase.OnOkButtonClickListener() {
            @Override
            public void onClick() {
                _standingOrderToMyselfFilter.setVisibility(View.GONE);
                _listViewOverlay.setRefreshing(true);
                // Declared final so the login retry listener below can capture it and resend
                // exactly the same criteria after the user signs in.
                final IncomingEventRepository.FilterArgs filterArgs = new IncomingEventRepository.FilterArgs();
                filterArgs.minDate = _standingOrderToMyselfFilter.getMinDateAsString();
                filterArgs.maxDate = _standingOrderToMyselfFilter.getMaxDateAsString();
                filterArgs.maxAmount = _standingOrderToMyselfFilter.getMaxAmount();
                filterArgs.minAmount = _standingOrderToMyselfFilter.getMinAmount();
                filterArgs.target = _standingOrderToMyselfFilter.getTargetDeposit();
                filterArgs.payId = _standingOrderToMyselfFilter.getPayId();
                try {
                    IncomingEventRepository.getCurrent().update("filter", filterArgs);
                } catch (LoginRequiredException e) {
                    // After a successful login the same filter request is sent again; a second
                    // LoginRequiredException on that retry is caught and ignored, so no further
                    // dialog appears.
                    new LoginDialog.Builder(StandingOrderToMyselfTransactionList.this, new LoginDialog.OnSuccessfulLoginListener() {
                        @Override
                        public void onSuccessfulLogin() {
                            try {
                                IncomingEventRepository.getCurrent().update("filter", filterArgs);
                            } catch (LoginRequiredException e) { }
                        }
                    }).build().show();
                }
            }
        });

        // Reached when the user confirms the filter with no criteria; instead of a filtered query,
        // the whole list is reloaded with a network request.
        _standingOrderToMyselfFilter.setOnEmptyFalseHandler(new DialogBase.OnEmptyFilterListener() {
            @Override
            public void onEmptyFilterOccurred() {
                _standingOrderToMyselfFilter.setVisibility(View.GONE);
                _listViewOverlay.setRefreshing(true);
                refresh(CacheControl.FORCE_NETWORK);
            }
        });

        // The filter opens first, so the list stays empty until the user confirms criteria or
        // leaves them empty.
        showFilter();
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
        // The shared exchanger's flag marks that results are pending; the list is rebuilt from the
        // repository's current contents, then the flag is cleared so later resumes do not
        // repopulate again.
        if (getDataExchanger().isWaitingForResult()) {
            populate(IncomingEventRepository.getCurrent().toArray());
            getDataExchanger().setWaitingForResult(false);
        }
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
        // Deregister this activity as an observer
        logger.debug("Deleting observer from IncomingEventRepository.");
        IncomingEventRepository.getCurrent().deleteObserver(this);
    }

    /**
     * A null or empty list leaves the current adapter untouched. Otherwise the adapter is
     * replaced, and tapping a row opens IncomingEventInfo with that item's id under the
     * "KeyNameCornId" extra.
     */
    private void populate(ArrayList<IncomingEvent> list) {
        if (list != null) {
            if (list.size() == 0) {
                logger.debug("list is empty.");
            } else {
                final ListView lv = _listViewOverlay.getListView();
                lv.setAdapter(new IncomingEventAdapter(this, list));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        IncomingEvent item = (IncomingEvent) lv.getItemAtPosition(position);
                        Intent intent = new Intent(StandingOrderToMyselfTransactionList.this, IncomingEventInfo.class);
                        intent.putExtra("KeyNameCornId", item.getId());
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Null notifications are ignored. A UiNotifier only signals that loading has begun. Any
        // other value is cast to ChangeNotifyEventArgs, so an unrelated type would throw
        // ClassCastException.
        if (data != null) {
            if (data instanceof UiNotifier) {
                UiNotifier uiNotifier = (UiNotifier) data;
                _listViewOverlay.setEmptyViewVisibility(View.GONE);
                // The spinner is started only for the "SWIPE_REFRESH" component and only when it
                // is not already running, which avoids restarting its animation.
                if ("SWIPE_REFRESH".equals(uiNotifier.getUiComponent()) && !_listViewOverlay.isRefreshing()) {
                    _listViewOverlay.setRefreshing(true);
                }
            } else {
                // Any result, success or failure, ends the loading state started by the filter or
                // refresh path.
                _listViewOverlay.setRefreshing(false);
                ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) data;
                if (eventArgs instanceof ChangeNotifyAvecFailure) {
                    String t = ErrorMessageBuilder.build(eventArgs, "standingorderlist");
                    // With no rows on screen, the error replaces the list as its empty state; with
                    // rows present, a Snackbar is used instead so the existing results stay
                    // visible.
                    if (_listViewOverlay.isEmpty()) {
                        _listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_ERROR, t);
                    } else {
                        Snackbar.make(getRootView(), t , Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // The no-data state is set before populate runs; if populate then finds items,
                    // the new adapter replaces the empty view.
                    if (eventArgs instanceof ChangeNotifyAvecSuccess && _listViewOverlay.isEmpty()) {
                        _listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_NO_DATA);
                    }
                    // A property name means only the changed items are shown, and the non-failure
                    // args are assumed to be a ChangeNotifyAvecSuccess of IncomingEvent. Without a
                    // property name, the whole repository snapshot is used.
                    if (eventArgs.getPropertyName() != null) {
                        ChangeNotifyAvecSuccess<IncomingEvent> e = (ChangeNotifyAvecSuccess<IncomingEvent>) eventArgs;
                        populate(e.getChangedItems());
                    } else {
                        populate(IncomingEventRepository.getCurrent().toArray());
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        // The home button closes the activity, and the filter action reopens the filter over a
        // cleared list.
        if (id == android.R.id.home) {
            finish();
            handled = true;
        } else if (id == R.id.action_filter) {
            showFilter();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The list gets an empty adapter so that old results do not show behind the reopened filter.
     */
    private void showFilter(){
        _listViewOverlay.setEmptyViewVisibility(View.GONE);
        ListView lv = _listViewOverlay.getListView();
        lv.setAdapter(new IncomingEventAdapter(this, new ArrayList<IncomingEvent>()));
        _standingOrderToMyselfFilter.setVisibility(View.VISIBLE);
    }

    public static ActivityDataExchanger getDataExchanger() {
        // Created on the first call and reused afterwards, including by code that sets the waiting
        // flag before this activity resumes.
        if (_dataExchanger == null) {
            _dataExchanger = new ActivityDataExchanger();
        }
        return _dataExchanger;
    }

    @Override
    public void refresh(@Nullable CacheControl cacheControl) {
        try {
            IncomingEventRepository.getCurrent().update("refresh", null);
        } catch (LoginRequiredException e) {
            // Uses the same login-and-retry-once pattern as the filter path, and a repeated
            // LoginRequiredException is swallowed.
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        IncomingEventRepository.getCurrent().update("refresh",null);
                    } catch (LoginRequiredException ex) { }
                }
            }).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to the filter view's handelContacts with its request
        // code, result code and intent, and super is not called.
        _standingOrderToMyselfFilter.handelContacts(requestCode, resultCode, data);
    }
}
