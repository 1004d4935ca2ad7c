/*
 * Shows a list of standing orders to others that the user narrows with a filter panel, and lets
 * the user cancel an active order. The activity observes the shared StandingOrderRepository for
 * its whole life, and also observes a single StandingOrder while a cancel is running; every
 * notification arrives in update. Confirming the filter sends a "filter" request to the
 * repository. The success result goes through populate, which applies the chosen status again
 * locally and binds a fresh adapter. Calls that throw LoginRequiredException open a LoginDialog
 * and retry once after login.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.telvavex.ui.gadget.ListViewOverlay;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.ActivityDataExchanger;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.ac.dialogs.StandingOrderStatus;
import com.ixnolin.mobilebank.ac.dialogs.StandingOrderToOthersFilter;
import com.ixnolin.mobilebank.adapters.StandingOrderAdapter;
import com.ixnolin.mobilebank.interfaces.Refreshable;
import com.ixnolin.mobilebank.ui.DialogBase;
import com.ixnolin.mobilebank.utils.BottomSheetUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.StandingOrder;
import net.gartavex.objectmodel.StandingOrderRepository;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * As an Observer it receives list results from the repository and cancel results from single
 * orders. As Refreshable it reloads the whole repository through refresh.
 */
public class StandingOrderToOtherTransactionList extends FormActivity implements Observer, Refreshable {
    private static final Logger logger = LoggerFactory.getLogger(StandingOrderToOtherTransactionList.class);
    /**
     * Used only for the cancel call. It is shown when the user confirms and hidden in update when
     * the order reports back. It is not cancelable, so the user waits for that report.
     */
    private ProgressDialog _progressDialog;
    /**
     * Static, so every instance of this activity in the process shares one exchanger. It is
     * created lazily in getDataExchanger, and onResume reads its waiting flag.
     */
    private static ActivityDataExchanger _dataExchanger;
    /**
     * Replaced in populate and showFilter. The long-click handler always works on the latest
     * instance.
     */
    private StandingOrderAdapter standingOrderAdapter;
    private ListViewOverlay _listViewOverlay;
    private StandingOrderToOthersFilter _standingOrderToOthersFilter;
    /**
     * Status picked in the filter panel, which populate applies locally. A null value is treated
     * as ALL.
     */
    private StandingOrderStatus _status;
    private BottomSheetLayout bottomSheet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transaction_report_so_o);
        _helpContentId = R.raw.pag_so_a;
        setupActionBar();
        logger.debug("Adding observer to StandingOrderRepository.");
        // Registering before showFilter and any update call means the first filter result is
        // already delivered to this activity.
        StandingOrderRepository.getCurrent().addObserver(this);

        // The message and the indeterminate style are set once here. Each cancel reuses this one
        // dialog.
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
        _progressDialog.setCancelable(false);

        _listViewOverlay = ((ListViewOverlay) findViewById(R.id.loListViewOverlay));
        // Refreshing state is driven from code here: set on in the filter handlers and in update
        // for SWIPE_REFRESH, and set off in update on each result.
        _listViewOverlay.setRefreshable(false);

        bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        bottomSheet.setPeekOnDismiss(true);

        _standingOrderToOthersFilter = (StandingOrderToOthersFilter) findViewById(R.id.SOTOthersTransactionFilter);
        // Hides the panel, copies each filter field into FilterArgs and starts the spinner. The
        // request is then sent under the "filter" property, so update routes its result back to
        // populate.
        _standingOrderToOthersFilter.setOnOKClickHandler(new DialogBase.OnOkButtonClickListener() {
            @Override
            public void onClick() {
                _standingOrderToOthersFilter.setVisibility(View.GONE);
                final StandingOrderRepository.FilterArgs filterArgs = new StandingOrderRepository.FilterArgs();
                filterArgs.minRegisterDate = _standingOrderToOthersFilter.getRegisterMinDate();
                filterArgs.maxRegisterDate = _standingOrderToOthersFilter.getRegisterMaxDate();
                filterArgs.minTransferDate = _standingOrderToOthersFilter.getTransferMinDate();
                filterArgs.maxTransferDate = _standingOrderToOthersFilter.getTransferMaxDate();
                filterArgs.minAmount = _standingOrderToOthersFilter.getMinAmount();
                filterArgs.maxAmount = _standingOrderToOthersFilter.getMaxAmount();
                filterArgs.source = _standingOrderToOthersFilter.getSource();
                // The repository gets the enum constant name, for example "ALL" for
                // StandingOrderStatus.ALL.
                filterArgs.status = _standingOrderToOthersFilter.getStatus().name();
                // Kept as the enum as well, because populate filters the returned items again by
                // this value.
                _status = _standingOrderToOthersFilter.getStatus();
                _listViewOverlay.setRefreshing(true);

                // filterArgs is final so the retry after login can reuse exactly the same
                // arguments. A second LoginRequiredException in the retry is swallowed, and the
                // spinner is then stopped only by a later notification.
                try {
                    StandingOrderRepository.getCurrent().update("filter", filterArgs);
                } catch (LoginRequiredException e) {
                    new LoginDialog.Builder(StandingOrderToOtherTransactionList.this, new LoginDialog.OnSuccessfulLoginListener() {
                        @Override
                        public void onSuccessfulLogin() {
                            try {
                                StandingOrderRepository.getCurrent().update("filter", filterArgs);
                            } catch (LoginRequiredException ignored) {
                            }
                        }
                    }).build().show();
                }
            }
        });

        // When the panel reports an empty filter, no FilterArgs are built and a full "refresh"
        // runs instead. refresh ignores the FORCE_NETWORK argument.
        _standingOrderToOthersFilter.setOnEmptyFalseHandler(new DialogBase.OnEmptyFilterListener() {
            @Override
            public void onEmptyFilterOccurred() {
                _standingOrderToOthersFilter.setVisibility(View.GONE);
                _listViewOverlay.setRefreshing(true);
                refresh(CacheControl.FORCE_NETWORK);
            }
        });

        // The activity opens on the filter panel with an empty list, so nothing loads until the
        // user confirms or leaves the filter empty.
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
        // Closes any bottom sheet still open when the user comes back, for example from
        // StandingOrderInfo.
        bottomSheet.dismissSheet();
        // When the shared exchanger is flagged, the list is rebuilt from the repository's current
        // contents. The flag is then cleared, so this happens only once per request.
        if (getDataExchanger().isWaitingForResult()) {
            populate(StandingOrderRepository.getCurrent().toArray());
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
        logger.debug("Deleting observer from StandingOrderRepository.");
        // Without this the repository would keep a reference to the destroyed activity and go on
        // calling update on it.
        StandingOrderRepository.getCurrent().deleteObserver(this);
    }

    /**
     * Builds the visible list from the given orders after applying _status locally. The copy is a
     * CopyOnWriteArrayList because the loop below removes items while iterating; its iterator
     * walks a snapshot, so no ConcurrentModificationException is thrown.
     */
    private void populate(ArrayList<StandingOrder> list) {
        final CopyOnWriteArrayList<StandingOrder> concurrentList = new CopyOnWriteArrayList<>(list);

        if (_status == null)
            _status = StandingOrderStatus.ALL;
        // ALL keeps every item, and null items are always kept.
        if (!_status.equals(StandingOrderStatus.ALL)) {
            for (final StandingOrder stateItem : concurrentList) {
                // UNSUCCESSFUL keeps only orders whose failure count is not 0. For example, counts
                // 0, 2 and 0 leave just the second order.
                if (_status.equals(StandingOrderStatus.UNSUCCESSFUL)) {
                    if (stateItem != null && stateItem.getFailureCount() == 0)
                        concurrentList.remove(stateItem);
                } else {
                    // Any other status keeps only orders whose getStatus string equals
                    // _status.toString().
                    if (stateItem != null && !stateItem.getStatus().equals(_status.toString()))
                        concurrentList.remove(stateItem);
                }
            }
        }

        // Nothing is bound when the filtered list is empty. The empty or error state is set by
        // update, which checks the overlay before calling populate.
        if (concurrentList.size() == 0) {
            logger.debug("list is empty.");
        } else {
            final ListView lv = _listViewOverlay.getListView();
            // The adapter gets its own plain ArrayList copy of the filtered items.
            standingOrderAdapter = new StandingOrderAdapter(this, new ArrayList<>(concurrentList));
            lv.setAdapter(standingOrderAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Opens the detail screen for the tapped order and passes its id under the
                    // extra key "KeyNameCornId".
                    final StandingOrder item = (StandingOrder) lv.getItemAtPosition(position);
                    final Intent intent = new Intent(StandingOrderToOtherTransactionList.this, StandingOrderInfo.class);
                    intent.putExtra("KeyNameCornId", item.getId());
                    startActivity(intent);
                }
            });


            // A long click highlights the row and records it in the adapter. The cancel menu is
            // offered only for orders whose status is exactly "ACTIVE"; other orders clear the
            // selection and return false.
            lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    final StandingOrder item = (StandingOrder) lv.getItemAtPosition(position);
                    view.setBackgroundColor(getResources().getColor(R.color.material_color_blue_grey_200));
                    standingOrderAdapter.setSelectedPosition(position);
                    if (!"ACTIVE".equals(item.getStatus())) {
                        _listViewOverlay.clearSelection();
                        logger.debug("The status of the standing order is not active");
                        return false;
                    } else {
                        // The LinkedHashMap keeps menu entries in insertion order. The key is the
                        // string resource id, which comes back as the menu item id checked below.
                        final Map<Integer, Drawable> menuItems = new LinkedHashMap<>();
                        menuItems.put(R.string.menu_cancel, getResources().getDrawable(R.drawable.menu_item_icon_cancel));

                        // The sheet title is the source account number of the pressed order.
                        final MenuSheetView menuSheetView = BottomSheetUtil.createBottomSheet(StandingOrderToOtherTransactionList.this, item.getSource().getNumber(), menuItems, getResources().getColor(R.color.colorPrimaryDark), new MenuSheetView.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getItemId() == R.string.menu_cancel) {
                                    // The sheet is closed before the confirmation box opens. The
                                    // prompt is the confirmation text followed by the order's
                                    // serial.
                                    bottomSheet.dismissSheet();

                                    String text = getResources().getString(R.string.confirm_cancel_standingOrder);
                                    text += item.getSerial();
                                    final MessageBox messageBox = MessageBox.show(StandingOrderToOtherTransactionList.this,
                                            text, MessageBox.DialogType.YesNo,
                                            MessageBox.DialogKind.Warning);
                                    messageBox.setPositiveClickHandler(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            _progressDialog.show();

                                            // Observing the order before calling update makes sure
                                            // the cancel result reaches update. That method hides
                                            // the progress dialog and removes this observer again.
                                            item.addObserver(StandingOrderToOtherTransactionList.this);

                                            try {
                                                item.update("Cancel", null, CacheControl.FORCE_NETWORK);
                                            } catch (LoginRequiredException e) {
                                                new LoginDialog.Builder(StandingOrderToOtherTransactionList.this, new LoginDialog.OnSuccessfulLoginListener() {
                                                    @Override
                                                    public void onSuccessfulLogin() {
                                                        try {
                                                            item.update("Cancel", null, CacheControl.FORCE_NETWORK);
                                                        } catch (LoginRequiredException ignored) {
                                                        }
                                                    }
                                                }).build().show();
                                            }
                                        }
                                    });
                                }
                                // Returns true for every menu item, whether or not it was the
                                // cancel entry.
                                return true;
                            }
                        });

                        // When the sheet is dismissed, the row highlight set by the long click is
                        // removed.
                        bottomSheet.addOnSheetDismissedListener(new OnSheetDismissedListener() {
                            @Override
                            public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                                _listViewOverlay.clearSelection();
                            }
                        });
                        // bringToFront keeps the sheet above the list and the filter panel.
                        bottomSheet.bringToFront();
                        bottomSheet.showWithSheetView(menuSheetView);
                        return true;
                    }
                }
            });
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg != null) {
            // Every non-null notification closes an open bottom sheet.
            bottomSheet.dismissSheet();
            if (arg instanceof UiNotifier) {
                final UiNotifier uiNotifier = (UiNotifier) arg;
                _listViewOverlay.setEmptyViewVisibility(View.GONE);
                if ("SWIPE_REFRESH".equals(uiNotifier.getUiComponent())) {
                    if (!_listViewOverlay.isRefreshing()) {
                        _listViewOverlay.setRefreshing(true);
                    }
                }
            } else {
                _listViewOverlay.setRefreshing(false);
                final ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) arg;

                // A notification from a single order ends its one-shot cancel observation.
                if (o instanceof StandingOrder) {
                    _progressDialog.hide();
                    o.deleteObserver(this);
                }

                if ("Cancel".equals(eventArgs.getPropertyName())) {
                    _progressDialog.hide();

                    if (eventArgs instanceof ChangeNotifyAvecFailure) {
                        final String m = getResources().getString(R.string.standingOrder_cancelAvecFailure_message);
                        // On failure, ErrorMessageBuilder combines the localized message with the
                        // "standingordercancel" source into the snackbar text.
                        final String t = ErrorMessageBuilder.build(eventArgs, m, "standingordercancel");
                        final Snackbar snackbar = Snackbar.make(getRootView(), t, Snackbar.LENGTH_LONG);
                        snackbar.show();
                    } else {
                        String text = getResources().getString(R.string.standingOrder_cancelAvecSuccess_message);
                        // On success a message box is shown. The list is not rebuilt in this
                        // branch.
                        MessageBox.show(this, text);
                    }

                } else if ("filter".equals(eventArgs.getPropertyName())) {
                    if (eventArgs instanceof ChangeNotifyAvecFailure) {
                        final String[] sources = {"standingorderlist", "standingorderinfo"};
                        final String t = ErrorMessageBuilder.build(eventArgs, sources);

                        // With nothing listed, the error fills the empty view. Otherwise it goes
                        // to a snackbar, so the rows already shown stay visible.
                        if (_listViewOverlay.isEmpty())
                            _listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_ERROR, t);
                        else {
                            final Snackbar snackbar = Snackbar.make(getRootView(), t, Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    } else {
                        // isEmpty is checked before populate, so it reflects the list as it was
                        // before this result.
                        if (eventArgs instanceof ChangeNotifyAvecSuccess) {
                            if (_listViewOverlay.isEmpty())
                                _listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_NO_DATA);
                        }
                        final ChangeNotifyAvecSuccess<StandingOrder> e = (ChangeNotifyAvecSuccess) eventArgs;
                        // Only the items returned by the filter request are listed, not the whole
                        // repository.
                        populate(e.getChangedItems());
                    }
                } else if (eventArgs instanceof ChangeNotifyAvecFailure) {
                    final String[] sources = {"standingorderlist", "standingorderinfo"};
                    final String t = ErrorMessageBuilder.build(eventArgs, sources);

                    if (_listViewOverlay.isEmpty())
                        _listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_ERROR, t);
                    else {
                        final Snackbar snackbar = Snackbar.make(getRootView(), t, Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                } else {
                    if (eventArgs instanceof ChangeNotifyAvecSuccess) {
                        if (_listViewOverlay.isEmpty())
                            _listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_NO_DATA);
                    }
                    // Other results, such as "refresh", relist the whole repository. They still
                    // pass through the local status filter in populate.
                    populate(StandingOrderRepository.getCurrent().toArray());
                }
            }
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
        // Stays true for the three items handled here; anything else is left to the superclass.
        boolean handled = true;
        // Handle item selection
        final int id = item.getItemId();
        if (id == R.id.action_help) {
            showHelp();
        } else if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_filter) {
            // Reopens the panel and clears the current list, in the same way as on creation.
            showFilter();
        } else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    /**
     * Binds a new empty adapter so previous results vanish, hides the empty view and shows the
     * panel. The next result replaces this adapter in populate.
     */
    private void showFilter() {
        _listViewOverlay.setEmptyViewVisibility(View.GONE);
        final ListView lv = _listViewOverlay.getListView();
        standingOrderAdapter = new StandingOrderAdapter(this, new ArrayList<StandingOrder>());
        lv.setAdapter(standingOrderAdapter);
        _standingOrderToOthersFilter.setVisibility(View.VISIBLE);
    }

    /**
     * Lazy creation without synchronization. After that, every caller gets the same static
     * instance.
     */
    public static ActivityDataExchanger getDataExchanger() {
        if (_dataExchanger == null) {
            _dataExchanger = new ActivityDataExchanger();
        }
        return _dataExchanger;
    }

    @Override
    public void refresh(@Nullable CacheControl cacheControl) {
        // cacheControl is not used here.
        try {
            StandingOrderRepository.getCurrent().update("refresh", null);
        } catch (LoginRequiredException e) {
            new LoginDialog.Builder(StandingOrderToOtherTransactionList.this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        StandingOrderRepository.getCurrent().update("refresh", null);
                    } catch (LoginRequiredException ignored) {
                    }
                }
            }).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the filter panel's handelContacts, and the
        // superclass is not called.
        _standingOrderToOthersFilter.handelContacts(requestCode, resultCode, data);
    }
}
