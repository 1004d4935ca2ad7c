/*
 * Lists interest plans held by the current InterestPlanRepository and observes that repository, so
 * its notifications drive the refresh spinner, the "updated at" text, error display and list
 * rebinding. onCreate registers as an observer, wires swipe-to-refresh to a network-forced
 * refresh, shows any plans already loaded and starts a refresh. onDestroy unregisters the
 * observer. While the screen is resumed, handlerTask reposts itself every
 * UpdatedAtComponent.UPDATE_PERIOD to refresh the timestamp text, and onPause cancels it. onResume
 * brings the spinner back into line with whether the repository's callback is still running.
 */
package com.ixnolin.mobilebank.ac.viewers;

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
import com.ixnolin.mobilebank.adapters.InterestPlanAdapter;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.interfaces.Refreshable;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.UiNotifier;
import net.gartavex.objectmodel.InterestPlan;
import net.gartavex.objectmodel.InterestPlanRepository;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InterestPlanList extends FormActivity implements Observer, Refreshable {

    private static final Logger logger = LoggerFactory.getLogger(InterestPlanList.class);
    private ListViewOverlay _listViewOverlay;
    /**
     * Bound to the main looper so handlerTask always runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable handlerTask = new Runnable() {
        @Override
        public void run() {
            // isDestroyed() exists only from API 17. On those versions a destroyed activity
            // returns here without rescheduling, which ends the loop. Older versions skip the
            // check.
            if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
                return;
            }
            setUpdatedAtComponent(InterestPlanRepository.getCurrent().getUpdatedAt());
            // Reschedules itself. The chain stops only through removeCallbacks in onPause or the
            // destroyed check above.
            mHandler.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
        }
    };

    public InterestPlanList() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_interestplan_list);
        setupActionBar();
        // Registered before refresh(null) below, so notifications from that first update reach
        // update().
        InterestPlanRepository.getCurrent().addObserver(this);

        _listViewOverlay = (ListViewOverlay) findViewById(R.id.loListViewOverlay);
        _listViewOverlay.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(CacheControl.FORCE_NETWORK);
            }
        });

        // Plans already in the repository are shown immediately instead of waiting for the refresh
        // to finish.
        if (InterestPlanRepository.getCurrent().count() != 0) {
            populate();
        }

        // The startup refresh passes null, unlike swipe and menu refreshes, which pass
        // FORCE_NETWORK.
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
        // Hands the repository timestamp and handlerTask to FormActivity's setup. The matching
        // removeCallbacks is in onPause.
        setupUpdatedAtComponent(InterestPlanRepository.getCurrent().getUpdatedAt(), handlerTask);

        // A request still running when the screen returns, for example one started before a pause,
        // gets its empty view hidden and its spinner and "updating" text restored. These changes
        // are posted to the view's queue rather than applied directly.
        if (InterestPlanRepository.getCurrent().getCallback() != null &&
                InterestPlanRepository.getCurrent().getCallback().isRunning()) {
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
        } else {
            // A non-null updatedAt means an update has completed, so an empty list now shows the
            // no-data state. Any leftover spinner is turned off.
            if (InterestPlanRepository.getCurrent().getUpdatedAt() != null && _listViewOverlay.isEmpty()) {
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
    protected void onPause() {
        logger.debug("Activity is pausing.");
        super.onPause();
        // Stops the timestamp loop while the screen is not in the foreground.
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
        // Unregisters so the repository no longer calls update() on this finished activity.
        InterestPlanRepository.getCurrent().deleteObserver(this);
    }

    /**
     * A UiNotifier subject marks an update in progress, and any other subject is treated as a
     * finished update. On failure, the message from ErrorMessageBuilder goes into the empty view
     * if there are no rows. Otherwise it goes to a Snackbar so the existing rows stay visible.
     */
    @Override
    public void update(Observable obs, Object subject) {
        if (subject instanceof UiNotifier) {
            _listViewOverlay.setEmptyViewVisibility(View.GONE);
            if (!_listViewOverlay.isRefreshing())
                _listViewOverlay.setRefreshing(true);

            updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
        } else {
            setUpdatedAtComponent(InterestPlanRepository.getCurrent().getUpdatedAt());
            _listViewOverlay.setRefreshing(false);

            if (subject instanceof ChangeNotifyAvecFailure) {
                String messageError = ErrorMessageBuilder.build((ChangeNotifyAvecFailure) subject, "common");
                if (_listViewOverlay.isEmpty()) {
                    _listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_ERROR, messageError);
                } else {
                    Snackbar.make(getRootView(), messageError, Snackbar.LENGTH_LONG).show();
                }
            } else {
                // The emptiness check happens before populate rebinds the list, so it reflects the
                // rows shown before this result.
                if (subject instanceof ChangeNotifyAvecSuccess && _listViewOverlay.isEmpty()) {
                    _listViewOverlay.setEmptyStateListView(ListViewOverlay.EMPTY_VIEW_STATE_NO_DATA);
                }
                populate();
            }
        }
    }

    public void populate() {
        // Snapshots the repository contents. An empty snapshot only logs and leaves any existing
        // adapter in place. Otherwise a fresh InterestPlanAdapter gets its own ArrayList copy.
        CopyOnWriteArrayList<InterestPlan> filteredList = new CopyOnWriteArrayList<>(InterestPlanRepository.getCurrent().toArray());
        if (filteredList.size() == 0) {
            logger.debug("list is empty.");
        } else {
            ListView lv = _listViewOverlay.getListView();
            lv.setAdapter(new InterestPlanAdapter(getBaseContext(), new ArrayList<>(filteredList)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refresh_overflow, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            // Shows the spinner at once for a menu refresh, since the UiNotifier notification
            // arrives only later through update().
            _listViewOverlay.setRefreshing(true);
            refresh(CacheControl.FORCE_NETWORK);
            result = true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void refresh(CacheControl cacheControl) {
        // Only delegates to the repository. Progress and results come back asynchronously through
        // update().
        InterestPlanRepository.getCurrent().update(cacheControl);
    }
}
