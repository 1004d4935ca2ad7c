/*
 * Shows the receipts held by the shared ReceiptRepository and keeps the list, the empty overlay
 * and both refresh spinners in step with the repository's notices. onCreate binds the views,
 * registers as an observer, shows whatever the repository already holds and then asks for an
 * update. That update forces the network once if a shared-preference flag was set. The repository
 * calls update() with a UiNotifier when loading starts and with a success or failure notice when
 * it ends, and populate() turns the receipts into adapter items. handlerTask re-posts itself on
 * the main looper to refresh the "updated at" text until onPause removes it.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.ixnolin.mobilebank.fragments.Lists.Items.ReceiptItem;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;
import com.ixnolin.mobilebank.interfaces.Refreshable;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.TosandroidSharedPref;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.Receipt;
import net.gartavex.objectmodel.ReceiptRepository;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An activity representing a list of Receipt items.
 */
public final class ReceiptList extends FormActivity implements Observer, Refreshable {
    private static final Logger logger = LoggerFactory.getLogger(ReceiptList.class);
    /**
     * Process-wide repository taken in init(); this activity only observes it and never owns its
     * data.
     */
    private ReceiptRepository receiptRepository;

    /**
     * Two refresh layouts, one around the list and one around the empty overlay, so either can be
     * pulled; their spinners are always set together.
     */
    private SwipeRefreshLayout swipeRefreshLayout, emptySwipeRefreshLayout;
    private LinearLayout emptyView;
    private RecyclerView receiptRecyclerView;
    private FlexibleBaseAdapter adapter;
    /**
     * Bound to the main looper so handlerTask touches views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Refreshes the elapsed-time text and schedules itself again after UPDATE_PERIOD, forming a
     * repeating chain that runs while the activity is in the foreground.
     */
    private Runnable handlerTask = new Runnable() {
        @Override
        public void run() {
            // isDestroyed() exists only from API 17, so older devices skip the check and rely on
            // onPause removing the callback to stop the chain.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
                setUpdatedAtComponent(receiptRepository.getUpdatedAt());
                mHandler.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_receipt_list);

        init();
        populate();
        // The flag is cleared before refreshing, so one set of the flag yields exactly one forced
        // network fetch.
        if (TosandroidSharedPref.getInstance().getTransactionFlagForReciepts()) {
            TosandroidSharedPref.getInstance().setTransactionFlagForReciepts(false);
            refresh(CacheControl.FORCE_NETWORK);
        } else {
            // A null CacheControl leaves the choice between cache and network to the repository.
            refresh(null);
        }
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
        // Receives handlerTask; the chain is removed again in onPause, so it is restarted here on
        // each resume.
        setupUpdatedAtComponent(receiptRepository.getUpdatedAt(), handlerTask);

        // A request that started while the activity was away is still running, so the loading
        // state is restored instead of the empty overlay.
        if (receiptRepository.getCallback() != null && receiptRepository.getCallback().isRunning()) {
            toggleEmptyView(false, null, -1);
            if (!isRefreshing()) {
                // Deferred through the view's queue so it runs after the pending layout pass
                // rather than during onResume.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(true);
                        updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
                    }
                });
            }
        } else {
            // updatedAt is non-null only once some load has finished, so "no data" is shown only
            // after a real, empty result.
            if (receiptRepository.getUpdatedAt() != null && isListEmpty())
                toggleEmptyView(true, getResources().getString(R.string.app_listviewOverlay_no_data_text), R.drawable.list_empty_view_no_data);

            // No request is running, so any spinner left on from before the pause is cleared.
            if (isRefreshing()) {
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        logger.debug("Activity is pausing.");
        super.onPause();
        // Stops the updated-at chain while the activity is not visible.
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
        // Unregisters from the shared repository so it stops calling into this destroyed
        // activity's views.
        receiptRepository.deleteObserver(this);
    }

    /**
     * The views must be bound before the observer is added, because update() touches them as soon
     * as the repository notifies.
     */
    private void init() {
        setupActionBar();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        receiptRecyclerView = (RecyclerView) findViewById(R.id.receipt_recycler_view);
        emptySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_empty);
        emptyView = (LinearLayout) findViewById(R.id.emptyView);

        // A pull on either layout forces a network fetch, bypassing any cached response.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(CacheControl.FORCE_NETWORK);
            }
        });

        emptySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(CacheControl.FORCE_NETWORK);
            }
        });

        receiptRepository = ReceiptRepository.getCurrent();
        receiptRepository.addObserver(this);
    }

    @Override
    public void update(Observable observable, Object eventArgs) {
        // UiNotifier marks the start of a load; every other notice is treated as the end of one.
        if (eventArgs instanceof UiNotifier) {
            toggleEmptyView(false, null, -1);
            updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
            if (!isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
        } else {
            Resources resource = getResources();
            boolean isFailed;

            setUpdatedAtComponent(receiptRepository.getUpdatedAt());
            setRefreshing(false);

            // On failure the old items stay on screen: the error goes to the overlay only when
            // nothing is shown, otherwise to a snackbar, and populate() is skipped.
            if ((isFailed = eventArgs instanceof ChangeNotifyAvecFailure)) {
                String displayMessage = ErrorMessageBuilder.build(((ChangeNotifyAvecFailure) eventArgs), "common");

                if (isListEmpty()) {
                    toggleEmptyView(true, displayMessage, R.drawable.list_empty_view_image_error);
                } else {
                    Snackbar.make(getRootView(), displayMessage, Snackbar.LENGTH_LONG).show();
                    logger.debug("ReceiptList update failed: ", ((ChangeNotifyAvecFailure) eventArgs).getException());
                }
            }
            if ((!isFailed && eventArgs instanceof ChangeNotifyAvecSuccess)) {
                logger.debug("ReceiptList updated, list will populate");

                // This check sees the adapter before populate() runs; if receipts did arrive,
                // populate() hides the overlay again at once.
                if (isListEmpty()) {
                    toggleEmptyView(true,
                            resource.getString(R.string.app_listviewOverlay_no_data_text),
                            R.drawable.list_empty_view_no_data);
                }
            }
            // Any notice that is not a failure, including one that is neither kind, reloads the
            // list.
            if (!isFailed) {
                populate();
            }
        }
    }

    /**
     * If a login is required, a login dialog is shown and, once it succeeds, the same request is
     * retried with the same CacheControl; a second LoginRequiredException is ignored.
     */
    @Override
    public void refresh(final CacheControl cacheControl) {
        logger.debug("ReceiptList refresh");
        try {
            receiptRepository.update(cacheControl);
        } catch (LoginRequiredException e) {
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        receiptRepository.update(cacheControl);
                    } catch (LoginRequiredException e2) {
                        /* shouldn't occur*/
                    }
                }
            }).build().show();
        }
    }

    private void populate() {
        List<Receipt> receipts = receiptRepository.toArray();
        // A null or empty result leaves the current adapter and overlay untouched.
        if (receipts != null && receipts.size() != 0) {
            toggleEmptyView(false, null, -1);
            // The first non-empty load creates the adapter and attaches it; later loads only
            // replace its data set.
            if (adapter == null) {
                adapter = new FlexibleBaseAdapter(convert(receipts), this);
                adapter.setAnimationOnScrolling(false);
                adapter.setAnimationOnReverseScrolling(false);

                receiptRecyclerView.setNestedScrollingEnabled(false);
                receiptRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this, RecyclerView.VERTICAL, false));
                receiptRecyclerView.setAdapter(adapter);
                adapter.setSwipeEnabled(false);
            } else {
                adapter.updateDataSet(convert(receipts), false);
                adapter.notifyDataSetChanged();
            }
        } else {
            logger.debug("The receipt list is null");
        }
    }

    /**
     * The message and drawable are used only when showing the overlay; callers pass null and -1
     * when hiding it.
     */
    private void toggleEmptyView(boolean isEmptyVisible, @Nullable String message, @DrawableRes int drawable) {
        if (isEmptyVisible) {
            emptyView.setVisibility(View.VISIBLE);
            ((ImageView) emptyView.findViewById(R.id.listviewOverlay_empty_imageView)).setImageResource(drawable);
            ((TextView) emptyView.findViewById(R.id.listviewOverlay_empty_textView)).setText(message);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    private void setRefreshing(boolean isRefreshing) {
        swipeRefreshLayout.setRefreshing(isRefreshing);
        emptySwipeRefreshLayout.setRefreshing(isRefreshing);
    }

    private boolean isListEmpty() {
        // No adapter yet counts as empty, since the adapter is created only on the first non-empty
        // load.
        return adapter == null || adapter.isEmpty();
    }

    private boolean isRefreshing() {
        // True if either spinner is showing, matching setRefreshing, which drives both.
        return swipeRefreshLayout.isRefreshing() || emptySwipeRefreshLayout.isRefreshing();
    }

    private List<AbstractFlexibleItem> convert(List<Receipt> receiptList) {
        // Each receipt becomes a ReceiptItem with its own ClickHandler, in repository order.
        List<AbstractFlexibleItem> flexibleItemList = new ArrayList<>(receiptList.size());

        for (Receipt receipt : receiptList) {
            flexibleItemList.add(new ReceiptItem(receipt, new ReceiptList.ClickHandler(), this));
        }
        return flexibleItemList;
    }

    private class ClickHandler implements ViewHolderClickHandler {

        @Override
        public void onClick(String key) {
            Intent intent = new Intent(ReceiptList.this, ReceiptItemActivity.class);
            // The item key must be a decimal integer string; it is passed as an Integer extra
            // under "KeyNameCornId".
            intent.putExtra("KeyNameCornId", Integer.valueOf(key));
            startActivity(intent);
        }

        @Override
        public boolean onLongClick(String key) {
            // Returns false, so long presses are not consumed.
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh_overflow, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up finishes the screen, the refresh action forces a network fetch, and other items go to
        // the base class.
        if (id == android.R.id.home) {
            finish();
        } else {
            if (id == R.id.action_refresh) {
                refresh(CacheControl.FORCE_NETWORK);
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }
}
