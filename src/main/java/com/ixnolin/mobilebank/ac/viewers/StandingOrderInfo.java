/*
 * Shows one standing order on a two-tab screen: a details tab with a cancel action and a tab
 * listing the order's standing events. The activity reads the order id from the launching intent's
 * extras under "KeyNameCornId" and looks the order up in the current StandingOrderRepository. It
 * then creates both fragments from that id and a title. Each fragment observes the same
 * StandingOrder object from onCreateView until onDestroyView and asks it to update under the name
 * "Detail" or "Cancel". The fragments react to the order's notifications by toggling spinners and
 * progress dialogs, showing messages and refilling their views.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.telvavex.ui.BaseActivity;
import com.telvavex.ui.gadget.LableValue;
import com.telvavex.ui.gadget.ListViewOverlay;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.TabActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.adapters.StandingEventAdapter;
import com.ixnolin.mobilebank.components.Toast;
import com.ixnolin.mobilebank.fragments.TabFragment;
import com.ixnolin.mobilebank.interfaces.Refreshable;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.StandingEvent;
import net.gartavex.objectmodel.StandingEventRepository;
import net.gartavex.objectmodel.StandingOrder;
import net.gartavex.objectmodel.StandingOrderRepository;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosts the details and transactions fragments as tabs for the standing order named in the intent
 * extras.
 */
public final class StandingOrderInfo extends TabActivity {

    private static final Logger logger = LoggerFactory.getLogger(StandingOrderInfo.class);

    /**
     * Resolved from the repository by the intent's id; both tab fragments are built from its id.
     */
    private StandingOrder standingOrder;
    private StandingOrderDetails standingOrderDetails;
    private StandingOrderTransactions standingOrderTransactions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);

        // Without extras there is no order to show, so the activity finishes without adding any
        // tabs.
        if (getIntent().getExtras() != null) {
            Bundle p = getIntent().getExtras();
            if (p.containsKey("KeyNameCornId")) {
                standingOrder = StandingOrderRepository.getCurrent().get(p.getInt("KeyNameCornId"));
            }

            // The details fragment is added to the tab adapter before the transactions fragment.
            standingOrderDetails = StandingOrderDetails.newInstance(standingOrder.getId(),
                    getResources().getString(R.string.tosan_mb_standingOrder_outgoing_title));
            getTabLayoutAdapter().add(standingOrderDetails);

            standingOrderTransactions = StandingOrderTransactions.newInstance(standingOrder.getId(),
                    getResources().getString(R.string.standingEvent_stripView_b_title));
            getTabLayoutAdapter().add(standingOrderTransactions);

            // init() runs only after the tab adapter holds both fragments.
            init();
        } else finish();
    }

    /**
     * This and the other lifecycle overrides only log the transition and then defer to the
     * superclass.
     */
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
     * Lists the standing events that belong to one standing order, filtered from the global
     * StandingEventRepository, and opens an event's own screen when it is tapped.
     */
    public static class StandingOrderTransactions extends TabFragment implements Refreshable, Observer {

        private View fragmentView;
        private ListViewOverlay _listViewOverlay;
        private StandingOrder standingOrder;

        /**
         * The id goes into the arguments as well as the direct setCorn call. When the system
         * recreates the fragment through its no-argument constructor, the field is null and
         * onCreateView resolves the order again from these arguments.
         */
        public static StandingOrderTransactions newInstance(int id, String title) {
            StandingOrderTransactions standingOrderTransactions = new StandingOrderTransactions();
            Bundle args = new Bundle();
            args.putInt("KeyNameCornId", id);
            standingOrderTransactions.setArguments(args);
            standingOrderTransactions.setTitle(title);
            standingOrderTransactions.setCorn(StandingOrderRepository.getCurrent().get(id));
            return standingOrderTransactions;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            setHasOptionsMenu(true);

            fragmentView = inflater.inflate(R.layout.frag_layout_so_info_b, container, false);

            // Fallback lookup for a recreated fragment whose order field was never set.
            if (standingOrder == null && getArguments() != null) {
                standingOrder = StandingOrderRepository.getCurrent().get(getArguments().getInt("KeyNameCornId"));
            }

            logger.debug("Adding observer to StandingOrder repository.");
            // Registered here and removed in onDestroyView, so the order notifies this fragment
            // only while its views exist.
            standingOrder.addObserver(this);

            _listViewOverlay = (ListViewOverlay) fragmentView.findViewById(R.id.loListViewOverlay);
            // A swipe always bypasses any cache and reloads from the network.
            _listViewOverlay.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh(CacheControl.FORCE_NETWORK);
                }
            });

            // Cached events are used only when some of them belong to this order. For example, if
            // the repository holds 5 events that all belong to other orders, the filtered list is
            // empty and a network refresh runs. An empty repository also triggers a refresh.
            if (StandingEventRepository.getCurrent().count() != 0) {
                ArrayList<StandingEvent> standingEventList = getStandingEvent();
                if (standingEventList.size() == 0) {
                    refresh(CacheControl.FORCE_NETWORK);
                } else {
                    populate(standingEventList);
                }
            } else {
                refresh(CacheControl.FORCE_NETWORK);
            }

            return fragmentView;
        }

        @Override
        public void onDestroyView() {
            logger.debug("Fragment is destroying.");
            super.onDestroyView();
            logger.debug("Deleting observer from StandingOrder.");
            // Pairs with addObserver in onCreateView; without it the order would keep calling
            // update on a fragment with no views.
            standingOrder.deleteObserver(this);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.menu_refresh_overflow, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }

        /**
         * Refresh forces a network reload, and Home finishes the hosting activity. Any other item
         * goes to the superclass, and its result is returned instead of true.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean result = true;

            int id = item.getItemId();
            if (id == R.id.action_refresh) {
                refresh(CacheControl.FORCE_NETWORK);
            } else if (id == android.R.id.home) {
                getActivity().finish();
            } else result = super.onOptionsItemSelected(item);

            return result;
        }

        /**
         * An empty list only logs and leaves any previously set adapter in place. A non-empty list
         * gets a fresh adapter and a click handler.
         */
        private void populate(ArrayList<StandingEvent> list) {
            if (list.size() == 0) {
                logger.debug("list is empty.");
            } else {
                final ListView lv = _listViewOverlay.getListView();
                lv.setAdapter(new StandingEventAdapter(getContext(), list));
                lv.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                // lv is final so the click listener can read the tapped row. The
                                // event's id is passed under the same "KeyNameCornId" key that
                                // StandingEventInfo is started with.
                                StandingEvent item = (StandingEvent) lv.getItemAtPosition(position);
                                Intent intent = new Intent(getActivity(), StandingEventInfo.class);
                                intent.putExtra("KeyNameCornId", item.getId());
                                StandingOrderTransactions.this.startActivity(intent);
                            }
                        }
                );
            }
        }

        /**
         * Handles notifications for any property name, including "Cancel" as well as "Detail". A
         * UiNotifier hides the empty view and starts the spinner only for "SWIPE_REFRESH". Any
         * other argument stops the spinner, and a null argument does nothing more.
         */
        @Override
        public void update(Observable o, Object arg) {
            if (arg instanceof UiNotifier) {
                _listViewOverlay.setEmptyViewVisibility(View.GONE);
                if ("SWIPE_REFRESH".equals(((UiNotifier) arg).getUiComponent())) {
                    if (_listViewOverlay.isRefreshing() == false) {
                        _listViewOverlay.setRefreshing(true);
                    }
                }
            } else {
                _listViewOverlay.setRefreshing(false);

                if (arg != null) {
                    // Every non-null argument that is not a UiNotifier is cast to
                    // ChangeNotifyEventArgs here.
                    ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) arg;
                    if (eventArgs instanceof ChangeNotifyAvecFailure) {
                        // The error text is built against both the list and info contexts. The
                        // error state replaces the list only when nothing is displayed, but the
                        // toast appears either way.
                        String[] contexts = {"standingorderlist", "standingorderinfo"};
                        String message = ErrorMessageBuilder.build(eventArgs, contexts);
                        if (_listViewOverlay.isEmpty()) {
                            _listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_ERROR, message);
                        }
                        if (message == null) {
                            logger.debug("t is null");
                        }
                        if (getActivity() == null) {
                            logger.debug("activity is null");
                        }
                        Toast.popup(getActivity(), message);

                    } else {
                        // A success with nothing displayed shows the no-data state. Both success
                        // and other non-failure results then rebuild the list from the repository,
                        // and an empty result keeps the old rows because populate ignores empty
                        // lists.
                        if (eventArgs instanceof ChangeNotifyAvecSuccess) {
                            if (_listViewOverlay.isEmpty()) {
                                _listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_NO_DATA);
                            }
                        }
                        populate(getStandingEvent());
                    }
                }
            }
        }

        /**
         * Builds a new list on each call by scanning every event in the repository and keeping
         * those whose order equals this one, in the repository's order.
         */
        private ArrayList<StandingEvent> getStandingEvent() {
            ArrayList<StandingEvent> list = new ArrayList<StandingEvent>();
            ArrayList<StandingEvent> items = StandingEventRepository.getCurrent().toArray();
            for (StandingEvent t : items) {
                if (standingOrder.equals(t.getStandingOrder())) {
                    list.add(t);
                }
            }
            return list;
        }

        /**
         * Lets newInstance hand over the already resolved order so onCreateView can skip the
         * repository lookup.
         */
        public void setCorn(StandingOrder standingOrder) {
            this.standingOrder = standingOrder;
        }

        /**
         * Reloads the order under the "Detail" name with the given cache policy, and the outcome
         * arrives through update. A LoginRequiredException is caught and ignored here, so unlike
         * cancel no login dialog is offered.
         */
        @Override
        public void refresh(@Nullable CacheControl cacheControl) {
            try {
                standingOrder.update("Detail", null, cacheControl);
            } catch (LoginRequiredException e) {
            }
        }
    }

    /**
     * Shows the order's fields and, for an order whose status is "ACTIVE", a button that cancels
     * it after confirmation.
     */
    public static class StandingOrderDetails extends TabFragment implements Refreshable, Observer {

        private StandingOrder standingOrder;
        private View fragmentView;
        private SwipeRefreshLayout swipeRefreshLayout;
        private ProgressDialog progressDialog;
        private Button cancelBtn;

        /**
         * Same construction as the transactions fragment: id in the arguments for recreation, and
         * the order set directly for the first creation.
         */
        public static StandingOrderDetails newInstance(int id, String title) {
            StandingOrderDetails standingOrderDetails = new StandingOrderDetails();
            Bundle args = new Bundle();
            args.putInt("KeyNameCornId", id);
            standingOrderDetails.setArguments(args);
            standingOrderDetails.setTitle(title);
            standingOrderDetails.setCorn(StandingOrderRepository.getCurrent().get(id));
            return standingOrderDetails;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            setHasOptionsMenu(true);

            fragmentView = inflater.inflate(R.layout.frag_layout_so_info_a, container, false);

            // Resolves the order from the arguments when the field was not set, as after a system
            // recreation.
            if (standingOrder == null && getArguments() != null) {
                standingOrder = StandingOrderRepository.getCurrent().get(getArguments().getInt("KeyNameCornId"));
            }

            logger.debug("Adding observer to StandingOrder repository.");
            // Observed until onDestroyView so both "Detail" reloads and "Cancel" results reach
            // update.
            standingOrder.addObserver(this);

            swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh(CacheControl.FORCE_NETWORK);
                }
            });

            // Looked up before populate, which hides it for orders that are not active.
            cancelBtn = (Button) fragmentView.findViewById(R.id.btnCancelSOO);

            // Fills the fields from the order as currently held, with no network call; reloads
            // happen only on swipe or the refresh menu item.
            populate();

            return fragmentView;
        }

        /**
         * The progress dialog is built when the fragment attaches, before onCreateView and onStart
         * use it. It is indeterminate and cannot be dismissed by the user, so only update or a
         * failed cancel call hides it.
         */
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);

            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
            progressDialog.setCancelable(false);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            logger.debug("Deleting observer from StandingOrder repository.");
            standingOrder.deleteObserver(this);
        }

        /**
         * Visibility is re-evaluated on each start, so an order that stopped being active loses
         * its button when the screen returns.
         */
        @Override
        public void onStart() {
            super.onStart();
            // only active standing orders can be cancelled
            if ("ACTIVE".equals(standingOrder.getStatus())) {
                cancelBtn.setVisibility(View.VISIBLE);
                // handle cancels
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The confirmation text is followed directly by the order's serial.
                        String title = getResources().getString(R.string.confirm_cancel_standingOrder);
                        title += standingOrder.getSerial();
                        MessageBox messageBox = MessageBox.show((BaseActivity) getActivity(), title,
                                MessageBox.DialogType.YesNo, MessageBox.DialogKind.Warning);
                        // Only the positive answer is handled; choosing No just closes the box.
                        messageBox.setPositiveClickHandler(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is shown before the request, and update hides it when
                                // the "Cancel" success or failure notification arrives. If login
                                // is required, the dialog is hidden and a login dialog is shown.
                                // After a successful login the same cancel is sent once more, and
                                // a second LoginRequiredException only hides the dialog.
                                progressDialog.show();
                                try {
                                    standingOrder.update("Cancel", null, CacheControl.FORCE_NETWORK);
                                } catch (LoginRequiredException ex) {
                                    progressDialog.hide();
                                    LoginDialog.Builder loginDialogBuilder = new LoginDialog.Builder((BaseActivity) getActivity(),
                                            new LoginDialog.OnSuccessfulLoginListener() {
                                                @Override
                                                public void onSuccessfulLogin() {
                                                    progressDialog.show();
                                                    try {
                                                        standingOrder.update("Cancel", null, CacheControl.FORCE_NETWORK);
                                                    } catch (LoginRequiredException ex) {
                                                        progressDialog.hide();
                                                    }
                                                }
                                            });
                                    loginDialogBuilder.build().show();
                                }
                            }
                        });
                    }
                });
            } else {
                cancelBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.menu_refresh_overflow, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean result = true;

            int id = item.getItemId();

            if (id == R.id.action_refresh) {
                refresh(CacheControl.FORCE_NETWORK);
            } else if (id == android.R.id.home) {
                getActivity().finish();
            } else {
                result = super.onOptionsItemSelected(item);
            }
            return result;
        }

        /**
         * Hides the cancel button for orders that are not active, for example after a successful
         * cancel, but never shows it; onStart does that. A missing target shows the app's
         * configured placeholder text, and the dates go through DataHelper.formatDate.
         */
        private void populate() {
            if (!"ACTIVE".equals(standingOrder.getStatus())) {
                cancelBtn.setVisibility(View.GONE);
            }

            ((LableValue) fragmentView.findViewById(R.id.aaTarget)).setValue(
                    standingOrder.getTarget() != null ? standingOrder.getTarget().getNumber() :
                            getResources().getString(R.string.appConfig_ui_null_value_representation));
            ((LableValue) fragmentView.findViewById(R.id.aaSerial)).setValue(standingOrder.getSerial());
            ((LableValue) fragmentView.findViewById(R.id.aaCreatedAt)).setValue(DataHelper.formatDate(standingOrder.getCreatedAt()));
            ((LableValue) fragmentView.findViewById(R.id.aaStartedAt)).setValue(DataHelper.formatDate(standingOrder.getStartedAt()));
            ((LableValue) fragmentView.findViewById(R.id.aaTotalCount)).setValue(String.valueOf(standingOrder.getTotalCount()));
            ((LableValue) fragmentView.findViewById(R.id.aaDescription)).setValue(standingOrder.getDescription());
        }

        /**
         * Only ChangeNotifyEventArgs arguments are handled, so a UiNotifier reaches its branch
         * only if it is also one. "SWIPE_REFRESH" with "Detail" starts the spinner, and "LOCK_UI"
         * with "Cancel" shows the progress dialog.
         */
        @Override
        public void update(Observable o, Object arg) {
            if (arg != null && arg instanceof ChangeNotifyEventArgs) {
                ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) arg;
                if (eventArgs instanceof UiNotifier) {
                    UiNotifier uiNotifier = (UiNotifier) eventArgs;
                    if ("SWIPE_REFRESH".equals(uiNotifier.getUiComponent()) &&
                            "Detail".equals(uiNotifier.getPropertyName())) {
                        if (!swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(true);
                        }
                    } else if ("LOCK_UI".equals(uiNotifier.getUiComponent()) &&
                            "Cancel".equals(uiNotifier.getPropertyName())) {
                        progressDialog.show();
                    }
                } else if (eventArgs instanceof ChangeNotifyAvecFailure) {

                    // A failed reload stops the spinner and a failed cancel hides the dialog. Both
                    // show a Snackbar only when a view exists to anchor it. The cancel message is
                    // built with a localized default text and the "standingordercancel" context.
                    if ("Detail".equals(eventArgs.getPropertyName())) {
                        swipeRefreshLayout.setRefreshing(false);
                        String message = ErrorMessageBuilder.build(eventArgs, "standingorderinfo");
                        if (getView() != null) {
                            Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
                        }
                    } else if ("Cancel".equals(eventArgs.getPropertyName())) {
                        progressDialog.hide();
                        String m = (getResources().getString(R.string.standingOrder_cancelAvecFailure_message));
                        String message = ErrorMessageBuilder.build(eventArgs, m, "standingordercancel");
                        if (getView() != null) {
                            Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
                        }
                    }

                    // Fields are redrawn after a failure too, so they match whatever the order
                    // holds now.
                    populate();

                } else if (eventArgs instanceof ChangeNotifyAvecSuccess) {

                    // A successful reload stops the spinner. A successful cancel hides the dialog
                    // and shows a confirmation box if the fragment is still attached to an
                    // activity.
                    if ("Detail".equals(eventArgs.getPropertyName())) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else if ("Cancel".equals(eventArgs.getPropertyName())) {
                        progressDialog.hide();

                        String text = (getResources().getString(R.string.standingOrder_cancelAvecSuccess_message));
                        if (getActivity() != null) {
                            MessageBox.show((BaseActivity) getActivity(), text);
                        }
                    }

                    // Redraws the fields, which also hides the cancel button once the order's
                    // status is no longer "ACTIVE".
                    populate();

                }
            }
        }

        /**
         * Sets the order directly so onCreateView can skip the repository lookup.
         */
        public void setCorn(StandingOrder standingOrder) {
            this.standingOrder = standingOrder;
        }

        /**
         * Same "Detail" reload as the transactions tab, sent to the same order object. The spinner
         * stops through update, and a LoginRequiredException is ignored.
         */
        @Override
        public void refresh(@Nullable CacheControl cacheControl) {
            try {
                standingOrder.update("Detail", null, cacheControl);
            } catch (LoginRequiredException e) {
            }
        }
    }
}
