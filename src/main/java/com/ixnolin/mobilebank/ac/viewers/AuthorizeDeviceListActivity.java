/*
 * Shows the devices held by the shared AuthorizeDeviceRepository and lets the user reload them,
 * open one device's details or remove one after a confirmation. The activity observes the
 * repository only between onResume and onPause. refresh() asks the repository to update, and
 * update() turns the notifications it receives into spinner state, an empty or error view, a
 * Snackbar and a rebuilt adapter. Two SwipeRefreshLayouts, one over the list and one over the
 * empty view, each start a forced network reload and are switched on and off together. A
 * LoginRequiredException from the repository opens a LoginDialog that retries the same call after
 * a successful login.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.telvavex.android.widget.TextView;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.adapters.FlexibleBaseAdapter;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.fragments.Lists.Items.AuthorizeDeviceItem;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;
import com.ixnolin.mobilebank.interfaces.Refreshable;
import com.ixnolin.mobilebank.utils.BottomSheetUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.AuthorizeDeviceRepository;
import net.gartavex.objectmodel.Device;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observer receives repository notifications, Refreshable exposes refresh(CacheControl), and
 * OnUpdateListener lets the adapter report its size to onUpdateEmptyView.
 */
public class AuthorizeDeviceListActivity extends FormActivity implements Observer, Refreshable, FlexibleAdapter.OnUpdateListener {
    private static final Logger logger = LoggerFactory.getLogger(AuthorizeDeviceListActivity.class);

    private BottomSheetLayout bottomSheet;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    private FlexibleBaseAdapter adapter;
    private SwipeRefreshLayout emptySwipeRefreshLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * A process-wide singleton, so its list, its update time and any running request outlive this
     * activity instance.
     */
    private AuthorizeDeviceRepository deviceRepository;
    /**
     * Bound to the main looper so handlerTask's reposted runs touch views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        logger.debug("Authorize Device List Activity Created");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_authorize_device_list);
        initObjects();
    }

    private void initObjects() {
        // The repository may already hold a list or a request in flight from earlier, which
        // onResume reads to restore the screen.
        deviceRepository = AuthorizeDeviceRepository.getInstance();
        recyclerView = (RecyclerView) findViewById(R.id.device_recycler_view);
        emptyView = (LinearLayout) findViewById(R.id.emptyView);
        emptySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_empty);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.device_swipe_refresh_layout);
        bottomSheet = (BottomSheetLayout) findViewById(R.id.device_bottom_sheet);

        setupActionBar();
        setTitle(R.string.act_authorize_device_list_title);
        bottomSheet.setPeekOnDismiss(true);
        // Only the list's layout gets a custom pull distance; the empty view's layout keeps the
        // widget default.
        swipeRefreshLayout.setDistanceToTriggerSync(133);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                logger.debug("Swipe Refresh Layout Listener Triggered");
                // FORCE_NETWORK makes a manual pull skip the HTTP cache, unlike the refresh(null)
                // sent from onResume.
                refresh(CacheControl.FORCE_NETWORK);
            }
        });

        emptySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                logger.debug("onRefresh method called.");
                refresh(CacheControl.FORCE_NETWORK);
            }
        });
    }

    @Override
    protected void onResume() {
        logger.debug("Authorize Activity Is Resuming");
        super.onResume();
        // Registering first means notifications raised by the refresh at the end of onResume are
        // received. Nothing is received while paused, which is why the branches below rebuild the
        // screen from repository state.
        deviceRepository.addObserver(this);
        setupUpdatedAtComponent(deviceRepository.getUpdatedAt(), handlerTask);
        // A callback that is still running means a request is already in flight, so the screen is
        // put into the same state update() gives a UiNotifier: empty view hidden, spinner on,
        // "updating" text.
        if (deviceRepository.getCallback() != null && deviceRepository.getCallback().isRunning()) {
            toggleEmptyView(false, null, 0);
            if (!isRefreshing()) {
                // Posted to the layout's queue so the spinner is set after the view is attached
                // and laid out.
                swipeRefreshLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        setRefreshing(true);
                        updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
                    }
                });
            }

        } else {
            // A null update time means no load has finished yet, so "no data" is not shown before
            // a first result exists.
            if (deviceRepository.getUpdatedAt() != null) {
                if (isEmpty()) {
                    logger.debug("Empty in Resume");
                    toggleEmptyView(true, getResources().getString(R.string.device_list_request_no_data_text)
                            , R.drawable.authorize_device_empty_view_image);
                }
            }
            if (isRefreshing()) {
                swipeRefreshLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                });
            }

        }
        // Builds or rebinds the adapter from whatever the repository already holds, so cached
        // devices appear before the refresh completes; read before the refresh is sent, as its
        // reply clears and refills the list on the network thread.
        updateRecyclerView();
        // A null CacheControl leaves the cache policy to the repository, so a resume may be served
        // from cache, while pulls and the menu item force the network.
        refresh(null);
    }

    @Override
    protected void onPause() {
        logger.debug("Authorize Activity onPause");
        super.onPause();
        // Pairs with addObserver in onResume, so the activity is registered at most once and never
        // while it is in the background.
        deviceRepository.deleteObserver(this);

    }

    @Override
    protected void onDestroy() {
        logger.debug("Authorize Activity Is Destroying");
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh_overflow, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            refresh(CacheControl.FORCE_NETWORK);
            // Choosing the menu item does not move a SwipeRefreshLayout, so the spinner is started
            // here by hand.
            setRefreshing(true);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void refresh(@Nullable CacheControl cacheControl) {
        logger.debug("Refresh Method Called.");
        try {
            deviceRepository.update(cacheControl);
        } catch (LoginRequiredException e) {
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        deviceRepository.update(CacheControl.FORCE_NETWORK);
                    } catch (LoginRequiredException e2) {
                    }
                }
            }).build().show();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        logger.debug("Update Method Called");
        bottomSheet.dismissSheet();
        if (arg instanceof UiNotifier) {
            toggleEmptyView(false, null, 0);
            if (!isRefreshing()) {
                setRefreshing(true);
            }
            updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
        } else if (o instanceof AuthorizeDeviceRepository) {
            setUpdatedAtComponent(deviceRepository.getUpdatedAt());
            setRefreshing(false);
            if (arg instanceof ChangeNotifyEventArgs) {
                ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) arg;
                if (eventArgs instanceof ChangeNotifyAvecSuccess) {
                    // The no-data view is shown when the adapter is empty or nothing changed. It
                    // can be hidden again by updateRecyclerView below: with 3 devices in the
                    // repository and an empty changed-items list, the view is shown here and then
                    // hidden because the list size is above zero.
                    if (isEmpty() || ((ChangeNotifyAvecSuccess) eventArgs).getChangedItems().isEmpty()) {
                        toggleEmptyView(true, getResources().getString(R.string.device_list_request_no_data_text)
                                , R.drawable.authorize_device_empty_view_image);
                    }
                } else if (eventArgs instanceof ChangeNotifyAvecFailure) {
                    logger.debug("Failed To Update List");
                    // Turns the failure event into user text under the "common" message group.
                    String t = ErrorMessageBuilder.build(eventArgs, "common");
                    // With nothing on screen the error takes over the empty view with the error
                    // image. Otherwise the stale list stays and the error goes to a Snackbar, but
                    // only when a root view exists.
                    if (isEmpty()) {
                        toggleEmptyView(true, t, R.drawable.list_empty_view_image_error);
                    } else if (getRootView() != null) {
                        Snackbar.make(getRootView(), t, Snackbar.LENGTH_LONG).show();
                    }
                    logger.debug("Cause Of Failure Is:{}:", t);
                }
                // Only ChangeNotifyEventArgs rebuild the list. Other arguments from the repository
                // just stop the spinner and update the timestamp.
                updateRecyclerView();
            }
        }
    }

    // Periodically refreshes the "updated at" text while the activity is alive.
    private Runnable handlerTask = new Runnable() {
        @Override
        public void run() {
            // isDestroyed() exists only from API 17. Below that the task does nothing and never
            // reposts itself. From 17 on, the loop stops on the first run after the activity is
            // destroyed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !isDestroyed()) {
                setUpdatedAtComponent(deviceRepository.getUpdatedAt());
                mHandler.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
            }
        }
    };

    @Override
    public void onUpdateEmptyView(int listSize) {
        if (listSize > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            logger.debug("Empty in on Updateview");
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void updateRecyclerView() {
        // A null list means the repository has nothing to offer yet. The adapter and the empty
        // view are then left untouched.
        final List<Device> deviceList = deviceRepository.getList();
        if (deviceList == null) {
            logger.debug("The Device List Is Null");
        } else {
            // This only hides the empty view. An empty list does not show it here; that is left to
            // the callers and to onUpdateEmptyView.
            if (deviceList.size() > 0) {
                toggleEmptyView(false, null, 0);
            }
            // The first non-null list creates the adapter and configures the RecyclerView once.
            // Later calls swap in a freshly converted data set.
            if (adapter == null) {
                adapter = new FlexibleBaseAdapter(convert(deviceList), this);
                adapter.setAnimationOnScrolling(false);
                adapter.setAnimationOnReverseScrolling(false);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(adapter);
                adapter.setSwipeEnabled(false);
            } else {
                // The data set is replaced without animation and then every row is rebound.
                adapter.updateDataSet(convert(deviceList), false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private List<AbstractFlexibleItem> convert(List<Device> list) {
        List<AbstractFlexibleItem> items = new ArrayList<>(list.size());
        for (Device device : list) {
            items.add(convert(device));
        }
        return items;
    }

    private AbstractFlexibleItem convert(Device device) {
        // Each item is keyed by its device id, which ClickHandler later receives as itemNumber.
        // Every item gets its own ClickHandler instance.
        AuthorizeDeviceItem item = new AuthorizeDeviceItem(device.getDeviceId(),
                new ClickHandler(), this);
        item.setModel(device.getModel());
        item.setSessionStatusType(device.getDeviceSessionStatus());
        item.setLastLogin(device.getLastLoginTime());
        return item;
    }

    private void setRefreshing(boolean refreshing) {
        // Both layouts are set together, so the spinner appears on whichever one is visible.
        swipeRefreshLayout.setRefreshing(refreshing);
        emptySwipeRefreshLayout.setRefreshing(refreshing);
    }

    private boolean isRefreshing() {
        // Returns true only while both layouts spin. After a pull on just one of them, callers see
        // false and set both.
        return swipeRefreshLayout.isRefreshing() && emptySwipeRefreshLayout.isRefreshing();
    }

    private boolean isEmpty() {
        // A missing adapter counts as empty, so before the first list arrives every isEmpty()
        // check passes.
        return adapter == null || adapter.isEmpty();
    }

    /**
     * The image and text are applied only when showing. Hiding ignores them, which is why callers
     * pass null and 0.
     */
    private void toggleEmptyView(boolean isEmptyVisible, @Nullable String message, @DrawableRes int drawable) {
        if (isEmptyVisible) {
            emptyView.setVisibility(View.VISIBLE);
            ((ImageView) emptyView.findViewById(R.id.listviewOverlay_empty_imageView)).setImageResource(drawable);
            ((TextView) (emptyView.findViewById(R.id.listviewOverlay_empty_textView))).setText(message);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * A tap opens AuthorizeDeviceInfoActivity with the device id under "keyDeviceId". A long press
     * opens a bottom sheet with a remove action that asks for confirmation.
     */
    private class ClickHandler implements ViewHolderClickHandler {

        @Override
        public void onClick(String itemNumber) {
            Intent intent = new Intent(AuthorizeDeviceListActivity.this, AuthorizeDeviceInfoActivity.class);
            intent.putExtra("keyDeviceId", itemNumber);
            startActivity(intent);
        }

        @Override
        public boolean onLongClick(String itemNumber) {
            // The Device is fetched at long-press time and captured, so the confirmation removes
            // that object even if the list is refreshed meanwhile.
            final Device removeDevice = deviceRepository.get(itemNumber);
            // LinkedHashMap keeps rows in insertion order. The string resource id that labels a
            // row is the same id the click listener compares against.
            Map<Integer, Drawable> menuItems = new LinkedHashMap<>();

            menuItems.put(
                    com.ixnolin.mobilebank.R.string.menu_remove,
                    getResources().getDrawable(com.ixnolin.mobilebank.R.drawable.menu_item_action_device_delete));

            if (menuItems.size() > 0) {
                MenuSheetView menuSheetView = BottomSheetUtil.createBottomSheet(
                        AuthorizeDeviceListActivity.this,
                        "",
                        menuItems,
                        getResources().getColor(R.color.colorPrimaryDark),
                        MenuSheetView.MenuType.LIST,
                        new MenuSheetView.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Only the remove row opens the warning box. Every click reports
                                // itself as handled.
                                if (item.getItemId() == com.ixnolin.mobilebank.R.string.menu_remove) {
                                    MessageBox messageBox = MessageBox.show(AuthorizeDeviceListActivity.this,
                                            com.ixnolin.mobilebank.R.string.message_on_device_delete,
                                            MessageBox.DialogKind.Warning,
                                            com.ixnolin.mobilebank.R.string.action_delete,
                                            com.ixnolin.mobilebank.R.string.messageBox_negativeButton_text_onOkeyCancel);

                                    messageBox.setPositiveClickHandler(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            logger.debug("Removing Device with Id : " + removeDevice.getDeviceId());
                                            try {
                                                // A LoginRequiredException shows the login dialog,
                                                // which retries the removal once. A second failure
                                                // is swallowed.
                                                deviceRepository.removeDevice(removeDevice);
                                            } catch (LoginRequiredException e) {
                                                new LoginDialog.Builder(AuthorizeDeviceListActivity.this, new LoginDialog.OnSuccessfulLoginListener() {
                                                    @Override
                                                    public void onSuccessfulLogin() {
                                                        try {
                                                            deviceRepository.removeDevice(removeDevice);
                                                        } catch (LoginRequiredException e2) {
                                                        }
                                                    }
                                                }).build().show();
                                            }
                                        }
                                    });
                                }
                                return true;
                            }
                        });
                // Runs on every dismissal, including the dismissSheet call in update(), so the
                // long-pressed row loses its highlight.
                bottomSheet.addOnSheetDismissedListener(new OnSheetDismissedListener() {
                    @Override
                    public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                        clearSelection();
                    }
                });
                // Raises the sheet's layout above the list and empty view so the sheet draws on
                // top.
                bottomSheet.bringToFront();
                bottomSheet.showWithSheetView(menuSheetView);
            } else {
                clearSelection();
            }
            return true;

        }

        private void clearSelection() {
            // Only the first selected position is reset, and only if its view holder is on screen.
            // Its front view is painted white before the adapter selection is cleared. When that
            // holder is off screen, the selection is left as it is.
            if (adapter != null && !adapter.getSelectedPositions().isEmpty()
                    && recyclerView.findViewHolderForAdapterPosition(adapter.getSelectedPositions().get(0)) != null) {
                ((ExpandableViewHolder) recyclerView.findViewHolderForAdapterPosition(adapter.getSelectedPositions().get(0)))
                        .getFrontView().setBackgroundColor(getResources().getColor(android.R.color.white));
                adapter.clearSelection();
            }
        }
    }
}
