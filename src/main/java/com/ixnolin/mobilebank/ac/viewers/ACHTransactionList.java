/*
 * Lists ACH transaction reports held by the shared AchReportRepository, opening with a filter
 * panel over an emptied list. The activity observes the repository. An OK from the filter builds
 * FilterArgs and requests a "filter" update, and an empty filter requests a "refresh". update()
 * then reacts to the repository's notifications by switching the spinner, showing an error or
 * empty state, and refilling the list. Tapping a row opens the detail screen and marks the static
 * data exchanger as waiting, so onResume reloads the list on return. A LoginRequiredException
 * opens a login dialog that repeats the same update once after a successful login.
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
import com.ixnolin.mobilebank.ac.dialogs.ACHTransactionFilter;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.adapters.AchTransactionAdapter;
import com.ixnolin.mobilebank.interfaces.Refreshable;
import com.ixnolin.mobilebank.ui.DialogBase;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.AchReport;
import net.gartavex.objectmodel.AchReportRepository;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACHTransactionList extends FormActivity implements Observer, Refreshable {

    private static final Logger logger = LoggerFactory
            .getLogger(ACHTransactionList.class);
    /**
     * Static, so every instance of this activity shares it. It is created lazily by
     * getDataExchanger, which onResume calls.
     */
    private static ActivityDataExchanger _dataExchanger;
    private ACHTransactionFilter _achTransactionFilter;
    private ListViewOverlay _listViewOverlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transaction_report_ach);

        _helpContentId = R.raw.pag_ach_receipt;

        setupActionBar();

        // This registration pairs with deleteObserver in onDestroy. Without that removal, the
        // repository would keep a reference to a destroyed activity and keep notifying it.
        AchReportRepository.getCurrent().addObserver(this);

        _listViewOverlay = (ListViewOverlay) findViewById(R.id.loListViewOverlay);

        // Turns off pull-to-refresh, so the filter panel and the menu are the only ways to request
        // data.
        _listViewOverlay.setRefreshable(false);

        _achTransactionFilter = (ACHTransactionFilter) findViewById(R.id.achTransactionFilter);
        // Hides the panel and starts the spinner before the request. update() turns the spinner
        // off once the repository reports success or failure.
        _achTransactionFilter.setOnOKClickHandler(new DialogBase.OnOkButtonClickListener() {

            @Override
            public void onClick() {
                _achTransactionFilter.setVisibility(View.GONE);
                _listViewOverlay.setRefreshing(true);

                final AchReportRepository.FilterArgs filterArgs = new AchReportRepository.FilterArgs();
                filterArgs.minRegisterDate = _achTransactionFilter.getRegisterMinDate();
                filterArgs.maxRegisterDate = _achTransactionFilter.getRegisterMaxDate();
                filterArgs.source = _achTransactionFilter.getSource();
                filterArgs.referenceId = _achTransactionFilter.getReferenceNumber();
                // A non-empty Sheba entry gets the "IR" prefix. For example, "12345" becomes
                // "IR12345", while null or empty becomes "".
                filterArgs.destinationIban = (_achTransactionFilter.getSheba() != null) && (_achTransactionFilter.getSheba().length() != 0)
                        ? "IR" + _achTransactionFilter.getSheba() : "";
                try {
                    AchReportRepository.getCurrent().update("filter", filterArgs);
                } catch (LoginRequiredException e) {

                    // filterArgs is final so the retry reuses the same criteria. A second
                    // LoginRequiredException during the retry is swallowed, so there is no further
                    // prompt.
                    new LoginDialog.Builder(ACHTransactionList.this, new LoginDialog.OnSuccessfulLoginListener() {
                        @Override
                        public void onSuccessfulLogin() {
                            try {
                                AchReportRepository.getCurrent().update("filter", filterArgs);
                            } catch (LoginRequiredException ignore) {
                            }
                        }


                    }).build().show();
                }
            }
        });
        _achTransactionFilter.setOnEmptyFalseHandler(new DialogBase.OnEmptyFilterListener() {
            @Override
            public void onEmptyFilterOccurred() {
                _achTransactionFilter.setVisibility(View.GONE);
                _listViewOverlay.setRefreshing(true);
                // refresh sends the same "refresh" update whatever CacheControl value it is given.
                refresh(CacheControl.FORCE_NETWORK);
            }
        });

        showFilter();
    }

    /**
     * Removes the adapter so earlier results vanish while the panel is open. The empty view is
     * hidden so it does not show under the panel.
     */
    private void showFilter() {
        _listViewOverlay.setEmptyViewVisibility(View.GONE);
        _listViewOverlay.getListView().setAdapter(null);
        _achTransactionFilter.setVisibility(View.VISIBLE);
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

        // True after a row was tapped, so returning from the detail screen rebuilds the list from
        // the repository's current contents and then clears the flag.
        if (getDataExchanger().isWaitingForResult()) {
            populate(AchReportRepository.getCurrent().toArray());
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
        AchReportRepository.getCurrent().deleteObserver(this);
    }

    /**
     * A null or empty list returns early and leaves whatever adapter is already set. A non-empty
     * list replaces the adapter and the click handler.
     */
    private void populate(ArrayList<AchReport> list) {
        if (list == null) return;

        final CopyOnWriteArrayList<AchReport> newList = new CopyOnWriteArrayList<AchReport>(list);

        if (newList.size() == 0) {
            logger.debug("list is empty.");
            return;
        }

        final ListView lv = _listViewOverlay.getListView();
        lv.setAdapter(new AchTransactionAdapter(this, new ArrayList<AchReport>(newList)));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped report's id goes to the detail screen under the "KeyNameCornId"
                // extra.
                AchReport item = (AchReport) lv.getItemAtPosition(position);
                Intent intent = new Intent(ACHTransactionList.this, AchReportListInfo.class);
                intent.putExtra("KeyNameCornId", item.getId());
                _dataExchanger.setWaitingForResult(true);
                startActivity(intent);
            }
        });
    }

    /**
     * Any argument that is not a ChangeNotifyEventArgs is ignored. A UiNotifier only hides the
     * empty view, and for "SWIPE_REFRESH" it also turns the spinner on. It returns without
     * touching the list. Every other notification first stops the spinner.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void update(Observable observable, Object object) {
        if (object == null || object instanceof ChangeNotifyEventArgs == false) return;

        ChangeNotifyEventArgs args = (ChangeNotifyEventArgs) object;
        if (args instanceof UiNotifier) {

            UiNotifier uiNotifier = (UiNotifier) args;

            _listViewOverlay.setEmptyViewVisibility(View.GONE);

            if ("SWIPE_REFRESH".equals(uiNotifier.getUiComponent())) {
                if (_listViewOverlay.isRefreshing() == false) {
                    _listViewOverlay.setRefreshing(true);
                }
            }
            return;
        }

        _listViewOverlay.setRefreshing(false);
        if (args instanceof ChangeNotifyAvecFailure) {
            String msg = ErrorMessageBuilder.build(args, new String[]{ "achreportlist", "achreportinfo" });

            // With nothing listed, the error text fills the overlay. When rows are present, a
            // Snackbar shows it instead, so the existing rows stay visible.
            if(_listViewOverlay.isEmpty()) {
                // 2: error state
                _listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_ERROR, msg);
            } else {
                Snackbar snackbar = Snackbar.make(getRootView(), msg, Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        } else {
            // 1: no content state
            if (object instanceof ChangeNotifyAvecSuccess && _listViewOverlay.isEmpty())
                _listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_NO_DATA);

            populate(AchReportRepository.getCurrent().toArray());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help_overflow_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_help) {
            showHelp();
            result = true;
        } else if (id == R.id.action_filter) {
            showFilter();
            result = true;
        } else if (id == android.R.id.home) { // back button
            finish();
            result = true;
        }

        // Help, filter and home are handled here and return true. Any other item goes to the
        // superclass.
        return result ? result : super.onOptionsItemSelected(item);
    }

    public static ActivityDataExchanger getDataExchanger() {
        if(_dataExchanger == null)
            _dataExchanger = new ActivityDataExchanger();
        return _dataExchanger;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the filter, which ignores those not tagged with its picker
        // request code.
        _achTransactionFilter.handelContacts(requestCode, resultCode, data);
    }


    @Override
    public void refresh(@Nullable CacheControl cacheControl) {
        // Shares the login-retry pattern of the filter handler, but sends "refresh" with no
        // arguments.
        try {
            AchReportRepository.getCurrent().update("refresh", null);
        } catch (LoginRequiredException e) {

            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        AchReportRepository.getCurrent().update("refresh", null);
                    } catch (LoginRequiredException ignore) {
                    }
                }


            }).build().show();
        }
    }

}
