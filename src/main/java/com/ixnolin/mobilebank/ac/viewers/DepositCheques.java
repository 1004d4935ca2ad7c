/*
 * Shows the incoming cheques of one deposit, grouped by date, in a RecyclerView driven by a
 * FlexibleBaseAdapter, and keeps them current by observing that deposit. onCreate looks the
 * deposit up from the KeyNameCornId extra and wires two swipe layouts. Each onResume shows the
 * cached cheques and asks the deposit to update its ChequesIncoming property. The deposit's
 * notifications reach update(), which toggles the spinners and the empty view, shows an error or
 * repopulates. The same property name keys the updated-at time, the callback, the update call and
 * the event filter, so these must stay in step.
 */
package com.ixnolin.mobilebank.ac.viewers;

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

import com.telvavex.android.widget.TextView;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.adapters.FlexibleBaseAdapter;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.fragments.Lists.ItemToFlex.ChequesGroupToFlex;
import com.ixnolin.mobilebank.interfaces.Refreshable;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.ChequesGroup;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DepositCheques extends FormActivity implements Refreshable, FlexibleAdapter.OnUpdateListener, Observer {
    /**
     * Created on the first non-empty populate and reused afterwards; it is null until then, which
     * isEmpty treats as empty.
     */
    private FlexibleBaseAdapter chequesAdapter;
    /**
     * Both swipe layouts refresh together: setRefreshing sets both, and a pull on either one
     * forces a network update.
     */
    private SwipeRefreshLayout emptySwipeRefreshLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout emptyView;
    private RecyclerView mRecyclerView;
    /**
     * The deposit whose cheques are shown, set from the intent extra in onCreate or through
     * setCorn.
     */
    private Deposit corn;
    private static final Logger logger = LoggerFactory.getLogger(DepositCheques.class);

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-posts itself every UpdatedAtComponent.UPDATE_PERIOD to refresh the updated-at text for
     * ChequesIncoming until the activity is destroyed; onPause and onDestroy remove pending runs.
     */
    private Runnable handlerTask = new Runnable() {
        @Override
        public void run() {
            if (!isDestroyed()) {
                setUpdatedAtComponent(corn.getUpdatedAt(corn.getNumber(), "ChequesIncoming"));
                mHandler.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_layout_deposit_depositcheques);
        setupActionBar();
        // Without extras there is no deposit to show, so the activity finishes without touching
        // the views.
        if (getIntent().getExtras() != null) {
            Bundle bundleData = getIntent().getExtras();
            if (bundleData.containsKey("KeyNameCornId")) {
                // The extra holds the deposit's id in DepositRepository; the activity then stays
                // registered as that deposit's observer until onDestroy.
                corn = DepositRepository.getCurrent().get(bundleData.getInt("KeyNameCornId"));
            }
            corn.addObserver(this);

            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            emptyView = (LinearLayout) findViewById(R.id.emptyView);
            emptySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_empty);
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            initializeSwipeToRefresh();
        } else {
            this.finish();
        }
    }

    private void initializeSwipeToRefresh() {
        swipeRefreshLayout.setDistanceToTriggerSync(133);
        // Both listeners force the network, so a pull bypasses the cache, unlike the refresh(null)
        // issued on resume.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                logger.debug("onRefresh method called.");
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
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only after onCreate, so the updated-at display, the spinner
        // state and the list are set up again each time.
        setupUpdatedAtComponent(corn.getUpdatedAt(corn.getNumber(), "ChequesIncoming"), handlerTask);

        // No update is running for ChequesIncoming: if one has completed before and nothing is
        // shown, display the no-data view, and clear a leftover spinner.
        if (corn.getCallback("ChequesIncoming") == null || !corn.getCallback("ChequesIncoming").isRunning()) {
            if (corn.getUpdatedAt(corn.getNumber(), "ChequesIncoming") != null && isEmpty()) {
                logger.debug("Empty in Resume");
                toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text), R.drawable.list_empty_view_no_data);
            }
            if (isRefreshing()) {
                // The spinner change is posted to the layout so it runs after resume finishes.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                });
            }
        } else {
            // An update is still running: hide the empty view and show the spinners with the
            // updating text.
            toggleEmpty(false, null, 0);
            if (!isRefreshing()) {
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(true);
                        updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
                    }
                });
            }
        }
        // Cached cheques are shown first, then an update is requested with a null cache policy;
        // its outcome arrives in update().
        populate(ChequesGroup.groupItemsByDate(corn.getIncomingCheques()));
        refresh(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(handlerTask);
        // corn is null when the activity was finished in onCreate without extras
        if (corn != null) {
            corn.deleteObserver(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(handlerTask);
    }

    /**
     * ********************************************************************************************
     * ACTIONBAR STUFF
     * *******************************************************************************************
     */
    // action bar menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh_overflow, menu);
        return true;
    }

    // actions of action bar stuff
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        int id = item.getItemId();
        // Only home returns early; the refresh item and any other item still reach the superclass,
        // whose answer is returned.
        if (id == R.id.action_refresh) {
            setRefreshing(true);
            refresh(CacheControl.FORCE_NETWORK);
        } else if (id == android.R.id.home) {
            finish();
            return res;
        }

        res = super.onOptionsItemSelected(item);
        return res;
    }

    // Populate the Recycler with the list items
    private void populate(List<ChequesGroup> list) {
        // A null list changes nothing. An empty list clears an existing adapter but leaves the
        // empty view to the caller, as update() does after a success.
        if (list != null) {
            if (list.size() == 0) {
                logger.debug("list is empty.");
                if (chequesAdapter != null) {
                    chequesAdapter.updateDataSet(new ChequesGroupToFlex(list, this).convert(), false);
                }
            } else {
                toggleEmpty(false, null, 0);
                // Adapter settings (no scroll animations, orphan headers kept, headers shown at
                // start-up, swipe off) are applied only when the adapter is first created.
                if (chequesAdapter == null) {
                    chequesAdapter = new FlexibleBaseAdapter(new ChequesGroupToFlex(list, this).convert(), this);
                    chequesAdapter.setAnimationOnScrolling(false);
                    chequesAdapter.setAnimationOnReverseScrolling(false);
                    chequesAdapter.setRemoveOrphanHeaders(false);
                    mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                    mRecyclerView.setAdapter(chequesAdapter);
                    chequesAdapter.setDisplayHeadersAtStartUp(true);
                    chequesAdapter.setSwipeEnabled(false);
                } else {
                    // Later lists replace the data set in place; onUpdateEmptyView then hides the
                    // empty view because the size here is above zero, and the layout manager and
                    // adapter are set again.
                    chequesAdapter.updateDataSet(new ChequesGroupToFlex(list, this).convert(), false);
                    onUpdateEmptyView(list.size());
                    mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                    mRecyclerView.setAdapter(chequesAdapter);
                }
            }
        }
    }

    /**
     * @param c the deposit whose incoming cheques are shown
     */
    public void setCorn(Deposit c) {
        // Only replaces the field; the observer registration made in onCreate stays on the earlier
        // deposit.
        corn = c;
    }

    @Override
    public void refresh(@Nullable final CacheControl cacheControl) {
        logger.debug("refresh method called.");
        try {
            // If update throws LoginRequiredException, a login dialog is shown and the same update
            // is retried once after a successful login; a second such exception is ignored.
            corn.update(cacheControl, "ChequesIncoming", null);
        } catch (LoginRequiredException e) {
            LoginDialog.Builder loginDialogBuilder = new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        corn.update(cacheControl, "ChequesIncoming", null);
                    } catch (LoginRequiredException exp) {
                        // pass
                    }
                }
            });
            loginDialogBuilder.build().show();
        }

    }

    @Override
    public void onUpdateEmptyView(int listSize) {
        // Shows the empty view only for a size of zero; toggleEmpty is the variant that also sets
        // its image and text.
        if (listSize > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            logger.debug("Empty in on Updateview");
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When hiding, message and resId are ignored, so callers pass null and 0.
     */
    private void toggleEmpty(boolean show, @Nullable String message, @DrawableRes int resId) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            ((ImageView) emptyView.findViewById(R.id.listviewOverlay_empty_imageView))
                    .setImageResource(resId);
            ((TextView) emptyView.findViewById(R.id.listviewOverlay_empty_textView))
                    .setText(message);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private boolean isEmpty() {
        return chequesAdapter == null || chequesAdapter.isEmpty();
    }

    private void setRefreshing(final boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
        emptySwipeRefreshLayout.setRefreshing(refreshing);
    }

    private boolean isRefreshing() {
        // True only while both layouts are refreshing; with one on and one off it reports false,
        // and callers then switch both on.
        return emptySwipeRefreshLayout.isRefreshing() && swipeRefreshLayout.isRefreshing();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Every notification from the deposit must carry ChangeNotifyEventArgs, since it is cast
        // before any check; events for other property names are ignored.
        ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) arg;
        if ("ChequesIncoming".equals(eventArgs.getPropertyName())) {
            logger.debug("updating the list");
            if (this != null) {
                // A UiNotifier marks the start of an update; any other event ends it, so the
                // timestamp is refreshed and the spinners are stopped first.
                if (arg instanceof UiNotifier) {
                    toggleEmpty(false, null, 0);
                    if (!isRefreshing()) {
                        setRefreshing(true);
                    }
                    updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
                } else {
                    setUpdatedAtComponent(corn.getUpdatedAt(corn.getNumber(), "ChequesIncoming"));
                    setRefreshing(false);
                    if (arg instanceof ChangeNotifyAvecFailure) {
                        ChangeNotifyAvecFailure failure = (ChangeNotifyAvecFailure) arg;
                        // The message comes from the failure's exception under the lastcheques
                        // key; an empty list shows it in the empty view, otherwise a Snackbar
                        // appears if a root view exists.
                        String msg = ErrorMessageBuilder.build(failure.getException(), null, "lastcheques");
                        if (isEmpty()) {
                            logger.debug("Empty in update: Failure");
                            toggleEmpty(true, msg, R.drawable.list_empty_view_image_error);
                        } else {
                            if (getRootView() != null) {
                                Snackbar.make(getRootView(), msg, Snackbar.LENGTH_LONG).show();
                            }
                        }
                    } else if (arg instanceof ChangeNotifyAvecSuccess) {
                        // On success the list is rebuilt first, so the no-data view appears only
                        // when the new data is empty as well.
                        populate(ChequesGroup.groupItemsByDate(corn.getIncomingCheques()));
                        if (isEmpty()) {
                            logger.debug("Empty in Success");
                            toggleEmpty(true,
                                    getResources().getString(R.string.app_listviewOverlay_no_data_text),
                                    R.drawable.list_empty_view_no_data);
                        }
                    }
                }
            }
        }
    }
}
