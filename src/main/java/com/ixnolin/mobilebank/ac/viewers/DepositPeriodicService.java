/*
 * Lists the periodic services of one deposit, chosen by the "KeyNameCornId" intent extra. The user
 * adds a service through PeriodicAdd and removes one through a bottom sheet followed by a
 * confirmation dialog. Load, add and delete requests go to the deposit and PeriodicRepository, and
 * their outcomes return as observer events to update. update rebuilds the list with populate,
 * stops the refresh spinner, and shows error text either in the empty view or in a Snackbar. Every
 * call that throws LoginRequiredException opens a LoginDialog and repeats the call after a
 * successful login. While the activity is resumed, a main-thread Handler refreshes the "updated
 * at" text every UpdatedAtComponent.UPDATE_PERIOD.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.telvavex.Language;
import com.telvavex.ui.gadget.ListViewOverlay;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.adapters.PeriodicAdapter;
import com.ixnolin.mobilebank.components.Toast;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.interfaces.Refreshable;
import com.ixnolin.mobilebank.utils.BottomSheetUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.DurationType;
import net.gartavex.objectmodel.Periodic;
import net.gartavex.objectmodel.PeriodicRepository;
import net.gartavex.objectmodel.PeriodicType;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deposit Periodic services activity
 */

public final class DepositPeriodicService extends FormActivity implements Refreshable, Observer {
    /**
     * Passed to startActivityForResult when PeriodicAdd is started, and matched in
     * onActivityResult to recognise that activity's result.
     */
    public static final int REQUEST_CODE_ADD_PERIODIC = 57293;
    private static final Logger logger = LoggerFactory.getLogger(DepositPeriodicService.class);
    private ListViewOverlay _listViewOverlay;
    private BottomSheetLayout bottomSheet;
    private Deposit deposit;
    private PeriodicAdapter periodicAdapter;
    /**
     * Bound to the main looper so that handlerTask runs on the UI thread, where the updated-at
     * view may be changed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself. Each run sets the updated-at text from the deposit's "PeriodicsSelect"
     * timestamp and posts itself again after UPDATE_PERIOD. The loop stops once the activity is
     * destroyed, or when onPause or onDestroy removes it from the handler.
     */
    private Runnable handlerTask = new Runnable() {
        @Override
        public void run() {
            if (!isDestroyed()) {
                setUpdatedAtComponent(deposit.getUpdatedAt(deposit.getNumber(), "PeriodicsSelect"));
                mHandler.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_layout_deposit_periodic_services);
        setupActionBar();
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            if (params.containsKey("KeyNameCornId")) {
                deposit = DepositRepository.getCurrent().get(params.getInt("KeyNameCornId"));
            }
            // Observes the deposit, which refresh asks for the "PeriodicsSelect" update, and the
            // repository, which handles adds and deletes. onStart registers with the repository
            // again and onStop unregisters it.
            deposit.addObserver(this);
            PeriodicRepository.getCurrent().addObserver(this);

            _helpContentId = R.raw.pag_itemdpos_e;
            _listViewOverlay = (ListViewOverlay) findViewById(R.id.loListViewOverlay);
            _listViewOverlay.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    logger.debug("onRefresh method called.");
                    // A swipe always forces a network request and bypasses the HTTP cache.
                    refresh(CacheControl.FORCE_NETWORK);
                }
            });
            bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);
            bottomSheet.setPeekOnDismiss(true);
            // Fills the list first from the data the deposit already holds. Then refresh(null)
            // requests an update without forcing the network, and update repopulates the list when
            // the resulting event arrives.
            populate();
            refresh(null);
        } else {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the deleteObserver in onStop, so repository events reach the activity while
        // it is started.
        PeriodicRepository.getCurrent().addObserver(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the current timestamp and hands handlerTask to the component for the periodic
        // updates; onPause removes the task again.
        setupUpdatedAtComponent(deposit.getUpdatedAt(deposit.getNumber(), "PeriodicsSelect"), handlerTask);
        // If a "PeriodicsSelect" request is still running, the empty view is hidden and the
        // spinner is shown. Otherwise any spinner left running is stopped. Once the deposit has
        // been updated at least once, an empty list shows the no-data state.
        if (deposit.getCallback("PeriodicsSelect") != null && deposit.getCallback("PeriodicsSelect").isRunning()) {
            _listViewOverlay.setEmptyViewVisibility(View.GONE);
            if (!_listViewOverlay.isRefreshing()) {
                // Posted to the view's queue rather than set directly, so the change runs on the
                // UI thread after the current callback has finished.
                _listViewOverlay.post(new Runnable() {
                    @Override
                    public void run() {
                        _listViewOverlay.setRefreshing(true);
                        updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
                    }
                });
            }
        } else {
            if (deposit.getUpdatedAt() != null && _listViewOverlay.isEmpty()) {
                _listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_NO_DATA);
            }
            if (_listViewOverlay.isRefreshing()) {
                _listViewOverlay.post(new Runnable() {
                    @Override
                    public void run() {
                        _listViewOverlay.setRefreshing(false);
                    }
                });
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open sheet and stops the updated-at loop while the activity is not in the
        // foreground.
        bottomSheet.dismissSheet();
        mHandler.removeCallbacks(handlerTask);
    }

    @Override
    public void onStop() {
        super.onStop();
        PeriodicRepository.getCurrent().deleteObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the task and both observer registrations, so no handler or repository callback
        // reaches the destroyed activity.
        mHandler.removeCallbacks(handlerTask);
        if (deposit != null) {
            deposit.deleteObserver(this);
        }
        PeriodicRepository.getCurrent().deleteObserver(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_help_refresh_overflow_add, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();

        if (id == R.id.action_help) {
            showHelp();
        } else if (id == R.id.action_refresh) {
            // Shows the spinner straight away. In the swipe path the layout shows the spinner by
            // itself.
            _listViewOverlay.setRefreshing(true);
            refresh(CacheControl.FORCE_NETWORK);
        } else if (id == android.R.id.home) {
            // Home first closes an open sheet. The activity finishes only when Home is pressed
            // with no sheet showing.
            if (!bottomSheet.isSheetShowing()) {
                logger.debug("close activity");
                finish();
            } else bottomSheet.dismissSheet();
        } else if (id == R.id.action_add) {
            Intent intent = new Intent(this, PeriodicAdd.class);
            this.startActivityForResult(intent, REQUEST_CODE_ADD_PERIODIC);
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        logger.debug("onActivityResult");
        // Cancelled results and results without data are ignored. Both extras must be enum
        // constant names, because addPeriodic converts them with valueOf.
        if (resultCode == RESULT_OK && data != null) {
            logger.debug("The result is ok");
            if (requestCode == REQUEST_CODE_ADD_PERIODIC) {
                String periodicType = data.getStringExtra("periodicType");
                String durationType = data.getStringExtra("periodicDuration");
                logger.debug("The Periodic service which type is :{} and duration is :{} will be added", periodicType, durationType);
                addPeriodic(periodicType, durationType);
            }

        }
    }

    /**
     * Builds a periodic for this deposit with duration size 1 and marks it as checking; the item
     * click handler then refuses it with a toast. valueOf throws IllegalArgumentException for a
     * name that is not a constant. After a LoginRequiredException the same arguments are retried
     * once the user logs in, so another login failure shows the dialog again.
     */
    private void addPeriodic(final String type, final String duration) {
        Periodic periodic = new Periodic();
        periodic.setType(PeriodicType.valueOf(type));
        periodic.setDeposit(deposit);
        periodic.setDurationType(DurationType.valueOf(duration));
        periodic.setDurationSize(1);
        periodic.setChecking(true);
        try {
            PeriodicRepository.getCurrent().addPeriodic(periodic);
        } catch (LoginRequiredException ex) {
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    addPeriodic(type, duration);
                }
            }).build().show();
        }

    }

    /**
     * Populates the list view with the deposit's periodic services.
     */
    public void populate() {
        // Starts from the deposit's stored periodics. The repository call receives this same list
        // object, and the list's size is read only after that call returns.
        ArrayList<Periodic> list = deposit.getPeriodics();
        PeriodicRepository.getCurrent().getAddingPeriodic(list, deposit.getNumber());
        final ListView lv = _listViewOverlay.getListView();
        // An empty list still gets a new adapter over a fresh empty list, which replaces the
        // earlier adapter so rows removed since the last populate disappear.
        if (list.size() == 0) {
            logger.debug("periodic list is empty.");
            periodicAdapter = new PeriodicAdapter(this, new ArrayList<Periodic>());
            lv.setAdapter(periodicAdapter);
        } else {
            periodicAdapter = new PeriodicAdapter(this, list);
            lv.setAdapter(periodicAdapter);
            // Each non-empty populate sets a new listener. The listener reads the clicked item
            // from the list view, so it acts on the current adapter's data.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                    final Periodic item = (Periodic) lv.getItemAtPosition(position);
                    // An item still being added or deleted only produces a toast. Only an item in
                    // neither state opens the action sheet.
                    if (item.isChecking()) {
                        Toast.popup(DepositPeriodicService.this, getResources().getString(R.string.periodicsAdd_isChecking));
                    } else if (item.isDeleting()) {
                        Toast.popup(DepositPeriodicService.this, getResources().getString(R.string.periodicsAdd_isDeleting));
                    } else {
                        // Highlights the row and records its position in the adapter. The dismiss
                        // listener below clears the selection when the sheet closes.
                        view.setBackgroundColor(getResources().getColor(R.color.material_color_blue_grey_200));
                        periodicAdapter.setSelectedPosition(position);
                        // LinkedHashMap keeps the entries in insertion order. The key
                        // R.string.menu_remove is the value that onMenuItemClick compares with the
                        // clicked item's id.
                        Map<Integer, Drawable> menuIcons = new LinkedHashMap<>();
                        menuIcons.put(R.string.menu_remove, getResources().getDrawable(R.drawable.menu_item_icon_delete));
                        String title;
                        // For English the title puts the duration before the type name. For every
                        // other language the type name comes first.
                        if (AppConfig.getLanguage() == Language.English) {
                            title = PeriodicAdapter.getDuration(DepositPeriodicService.this, item.getDurationType(), item.getDurationSize()) + " " + PeriodicAdapter.getPeriodicTypeName(DepositPeriodicService.this, item.getType());
                        } else {
                            title = PeriodicAdapter.getPeriodicTypeName(DepositPeriodicService.this, item.getType()) + " " + PeriodicAdapter.getDuration(DepositPeriodicService.this, item.getDurationType(), item.getDurationSize());
                        }
                        MenuSheetView menuSheetView = BottomSheetUtil.createBottomSheet(DepositPeriodicService.this,
                                title, menuIcons, getResources().getColor(R.color.colorPrimaryDark), new MenuSheetView.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem menuItem) {
                                        if (menuItem.getItemId() == R.string.menu_remove) {
                                            bottomSheet.dismissSheet();
                                            String text = getResources().getString(R.string.messageBox_onAction_Remove);
                                            // The delete request is sent only after the user
                                            // presses the positive button of this yes/no warning
                                            // dialog.
                                            MessageBox messageBox = MessageBox.show(DepositPeriodicService.this, text, MessageBox.DialogType.YesNo, MessageBox.DialogKind.Warning);
                                            messageBox.setPositiveClickHandler(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        // populate runs right after the request. update
                                                        // repopulates again when the "PeriodicsDelete" event
                                                        // arrives.
                                                        PeriodicRepository.getCurrent().deletePeriodic(item);
                                                        populate();
                                                    } catch (LoginRequiredException ex) {
                                                        new LoginDialog.Builder(DepositPeriodicService.this, new LoginDialog.OnSuccessfulLoginListener() {
                                                            @Override
                                                            public void onSuccessfulLogin() {
                                                                // Repeats the same click, for the same captured
                                                                // item, after a successful login.
                                                                onClick(view);
                                                            }
                                                        }).build().show();
                                                    }
                                                }
                                            });
                                        }
                                        return true;
                                    }
                                });

                        // Clears the row highlight whenever the sheet is dismissed, whether by the
                        // remove action, by Home, by onPause or from update.
                        bottomSheet.addOnSheetDismissedListener(new OnSheetDismissedListener() {
                            @Override
                            public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                                _listViewOverlay.clearSelection();

                            }
                        });
                        // Raises the sheet layout above the other views so the sheet is drawn over
                        // the list.
                        bottomSheet.bringToFront();
                        bottomSheet.showWithSheetView(menuSheetView);

                    }
                }
            });
        }

    }

    @Override
    public void refresh(@Nullable final CacheControl cacheControl) {
        logger.debug("refresh method called.");
        try {
            deposit.update(cacheControl, "PeriodicsSelect", null);
        } catch (LoginRequiredException ex) {
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        deposit.update(cacheControl, "PeriodicsSelect", null);
                    } catch (LoginRequiredException ignore) {
                    }
                }
            }).build().show();
        }
    }

    @Override
    public void update(Observable observable, Object eventArgs) {
        logger.debug("periodicFragment update method is called.");
        if (this != null) {
            if (eventArgs instanceof UiNotifier) {
                logger.debug("periodic fragment UiNotifier");
                if ("SWIPE_REFRESH".equals(((UiNotifier) eventArgs).getUiComponent())) {
                    _listViewOverlay.setEmptyViewVisibility(View.GONE);
                    if (!_listViewOverlay.isRefreshing()) {
                        _listViewOverlay.setRefreshing(true);
                    }
                    updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
                }
            } else {
                setUpdatedAtComponent(deposit.getUpdatedAt(deposit.getNumber(), "PeriodicsSelect"));
                _listViewOverlay.setRefreshing(false);
                ChangeNotifyEventArgs changeNotifyEventArgs = (ChangeNotifyEventArgs) eventArgs;
                logger.debug("update property is" + changeNotifyEventArgs.getPropertyName());
                // Only the load, add and delete properties are handled here. Any other property
                // stops after the spinner and timestamp have been updated.
                if ("PeriodicsSelect".equals(changeNotifyEventArgs.getPropertyName()) ||
                        "PeriodicsAdd".equals(changeNotifyEventArgs.getPropertyName()) ||
                        "PeriodicsDelete".equals(changeNotifyEventArgs.getPropertyName())) {
                    // Closes any open action sheet, because the item it was opened for may have
                    // been added, deleted or reloaded.
                    bottomSheet.dismissSheet();
                    _listViewOverlay.setRefreshing(false);
                    if (eventArgs instanceof ChangeNotifyEventArgs) {
                        logger.debug("propertyname: {}", changeNotifyEventArgs.getPropertyName());
                        if (eventArgs instanceof UiNotifier) {
                            logger.debug("periodic uinotifier");
                            populate();
                            UiNotifier<Periodic> uinotifier = (UiNotifier) eventArgs;
                            logger.debug("UI notifier with ui component: {}, and propertyname: {}", uinotifier.getUiComponent(), uinotifier.getPropertyName());
                        } else {
                            setUpdatedAtComponent(deposit.getUpdatedAt(deposit.getNumber(), "PeriodicsSelect"));
                            _listViewOverlay.setRefreshing(false);
                            // On success the list is rebuilt. If the rebuilt list is empty, the
                            // no-data state is shown instead of a blank list.
                            if (eventArgs instanceof ChangeNotifyAvecSuccess) {
                                logger.debug("periodic success");
                                populate();
                                if (_listViewOverlay.isEmpty()) {
                                    _listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_NO_DATA);
                                }

                                ChangeNotifyAvecSuccess<Periodic> success = (ChangeNotifyAvecSuccess) eventArgs;
                                logger.debug("ChangeNotifyAvecSuccess with propertyname: {}", success.getPropertyName());
                            } else {
                                // A failed load shows the error in the empty view when there are
                                // no rows, and otherwise as a Snackbar over the existing rows. A
                                // failed add or delete shows a Snackbar with its own message
                                // context. Each Snackbar appears only when a root view is
                                // available, and populate runs after every failure.
                                if (eventArgs instanceof ChangeNotifyAvecFailure) {
                                    logger.debug("periodic failure");
                                    ChangeNotifyAvecFailure failure = (ChangeNotifyAvecFailure) eventArgs;
                                    String errorText = ErrorMessageBuilder.build(failure,
                                            new String[]{"common"});
                                    if ("PeriodicsSelect".equals(changeNotifyEventArgs.getPropertyName())) {
                                        if (_listViewOverlay.isEmpty()) {
                                            _listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_ERROR, errorText);
                                        } else if (getRootView() != null) {
                                            Snackbar.make(getRootView(), errorText, Snackbar.LENGTH_LONG).show();
                                        }
                                    } else if ("PeriodicsAdd".equals(failure.getPropertyName())) {
                                        logger.debug("ChangeNotifyAvecFailure with propertyname: {}", failure.getPropertyName());
                                        // Add errors are built from the failure's exception with
                                        // the "periodicadd" context. Load and delete errors are
                                        // built from the failure object itself.
                                        String msg = ErrorMessageBuilder.build(failure.getException(), null, "periodicadd");
                                        if (getRootView() != null) {
                                            Snackbar.make(getRootView(), msg, Snackbar.LENGTH_LONG).show();
                                        }
                                    } else if ("PeriodicsDelete".equals(failure.getPropertyName())) {
                                        logger.debug("ChangeNotifyAvecFailure with propertyname: {}", failure.getPropertyName());
                                        errorText = ErrorMessageBuilder.build(failure, "periodiccancel");
                                        if (getRootView() != null) {
                                            Snackbar.make(getRootView(), errorText, Snackbar.LENGTH_LONG).show();
                                        }
                                    }
                                    populate();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
