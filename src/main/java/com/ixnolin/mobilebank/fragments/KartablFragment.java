/*
 * Shows one row with the count of kartabl items in WAITING_OR_CREATED status, plus
 * swipe-to-refresh, a refresh menu item and an "updated at" label. While resumed, the fragment
 * observes KartablRepository; it is added in onResume and removed in onPause. refresh asks the
 * repository to update, and the results come back through update(). A UiNotifier marks the start
 * of loading, a ChangeNotifyAvecFailure shows a snackbar, and any other ChangeNotifyEventArgs
 * rebuilds the row. If login is required, a login dialog is shown and the request is retried after
 * a successful login. Tapping the row opens KartablListView with the status code.
 */
package com.ixnolin.mobilebank.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telvavex.ui.BaseActivity;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.ac.viewers.KartablListView;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.fragments.Lists.Items.KartablCountItem;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;
import com.ixnolin.mobilebank.helpers.Translator;
import com.ixnolin.mobilebank.interfaces.Refreshable;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.KartablRepository;
import net.gartavex.objectmodel.KartablStatus;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KartablFragment extends NavigationDrawerFragment implements Refreshable, Observer {
    public static final int ID = R.id.navigation_drawer_menu_id_kartabl;
    private static final Logger logger = LoggerFactory.getLogger(KartablFragment.class);
    private View fragmentView;
    /**
     * Created on the first call to populate; later calls only replace its data.
     */
    private FlexibleAdapter kartablCountAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    public KartablFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("Fragment is creating.");
        setHasOptionsMenu(true);
        ((NavigationDrawer) this.getActivity()).setTitleAndHighlightMenu(ID);
        // Kept as a field because initializeSwipeToRefresh looks up the empty view through it.
        fragmentView = inflater.inflate(R.layout.frag_layout_grouplist, container, false);
        mRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipeRefreshLayout);

        initializeSwipeToRefresh();

        return fragmentView;
    }

    private void initializeSwipeToRefresh() {
        // The pull distance is in pixels.
        swipeRefreshLayout.setDistanceToTriggerSync(133);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                logger.debug("onRefresh method called.");
                // A swipe always forces a network fetch, while onResume passes null and leaves the
                // cache policy to the repository.
                refresh(CacheControl.FORCE_NETWORK);
            }
        });

        // The empty view is hidden because populate always supplies exactly one row.
        fragmentView.findViewById(R.id.emptyView).setVisibility(View.GONE);
    }

    public void populate() {
        // The row is rebuilt each time from the status's current count.
        final List<AbstractFlexibleItem> list = convert();

        if (kartablCountAdapter == null) {
            // Orientation 1 is vertical, and reverse layout is off.
            mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity(), 1, false));
            kartablCountAdapter = new FlexibleAdapter<>(list, this);
            mRecyclerView.setNestedScrollingEnabled(false);
            kartablCountAdapter.setAnimationOnScrolling(false);
            kartablCountAdapter.setAnimationOnReverseScrolling(false);
            kartablCountAdapter.setRemoveOrphanHeaders(false);
            mRecyclerView.setAdapter(kartablCountAdapter);
            kartablCountAdapter.setDisplayHeadersAtStartUp(true);
            kartablCountAdapter.setSwipeEnabled(false);
            kartablCountAdapter.enableStickyHeaders();

        } else {
            // On later calls the data is swapped without animation, so the adapter settings made
            // above are kept.
            kartablCountAdapter.updateDataSet(list, false);
        }
    }

    private List<AbstractFlexibleItem> convert() {
        // The capacity is 1 because only the WAITING_OR_CREATED status is shown.
        List<AbstractFlexibleItem> result = new ArrayList<>(1);
        result.add(convert(KartablStatus.WAITING_OR_CREATED));
        return result;
    }

    private AbstractFlexibleItem convert(KartablStatus kartablStatus) {
        // The item id is the status code as a string; ClickHandler parses it back, so a code of 3
        // becomes "3" here and 3 again in the Intent.
        KartablCountItem kartablCountItem = new KartablCountItem(String.valueOf(kartablStatus.getCode()), generateHandler());
        // The label is translated from the enum constant's name, and the count is read from the
        // status object as it stands when populate runs.
        kartablCountItem.setStatus(Translator.TranslateKartablStatus(getContext(), kartablStatus.name()));
        kartablCountItem.setCount(kartablStatus.getCount());
        return kartablCountItem;
    }

    private ViewHolderClickHandler generateHandler() {
        return new ClickHandler();
    }

    @Override
    public void refresh(@Nullable final CacheControl cacheControl) {
        logger.debug("refresh method called.");

        try {
            // The repository performs the fetch, and its outcome reaches this fragment through
            // update() while it is observing.
            KartablRepository.getCurrent().updateKartablList(cacheControl, KartablStatus.WAITING_OR_CREATED);
        } catch (LoginRequiredException e) {
            // The retry after login reuses the same cacheControl; a second LoginRequiredException
            // raised by the retry is swallowed.
            new LoginDialog.Builder((BaseActivity) getActivity(), new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        KartablRepository.getCurrent().updateKartablList(cacheControl, KartablStatus.WAITING_OR_CREATED);
                    } catch (LoginRequiredException e1) {
                    }
                }
            }).build().show();
        }
    }

    @Override
    public void update(final Observable observable, final Object o) {
        logger.debug("update method called.");
        // A UiNotifier means a load has started: the spinner is shown if it is not already, and
        // the label switches to the updating text.
        if (o instanceof UiNotifier) {
            logger.debug("UiNotifier update");
            if (!isRefreshing()) {
                setRefreshing(true);
            }
            // updatedAtComponent is set up by setupUpdatedAtComponent in onResume.
            updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));

        } else {
            // Any other notification ends the refresh and updates the label from the
            // "statuscounter" timestamp.
            setUpdatedAtComponent(KartablRepository.getCurrent().getUpdatedAt("statuscounter"));
            setRefreshing(false);
            if (o instanceof ChangeNotifyEventArgs) {
                ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) o;
                // On failure the existing row is kept, and the snackbar is shown only while the
                // fragment still has a view.
                if (eventArgs instanceof ChangeNotifyAvecFailure) {
                    logger.debug("failure update");
                    String t = ErrorMessageBuilder.build(eventArgs, "common");
                    if (getView() != null) {
                        Snackbar.make(getView(), t, Snackbar.LENGTH_LONG).show();
                    }
                    logger.debug("cause of failure is:{}:", t);

                } else {
                  // On success the row is rebuilt from the updated count.
                  populate();
                }
            }

        }
    }


    @Override
    public void onPause() {
        super.onPause();
        logger.debug("Deleting observer from KartablRepository.");
        // Paired with addObserver in onResume, so the repository notifies this fragment only while
        // it is resumed.
        KartablRepository.getCurrent().deleteObserver(this);
    }



    @Override
    public void onResume() {
        logger.debug("Fragment is resuming.");
        super.onResume();
        logger.debug("Adding observer to KartablRepository.");

        KartablRepository.getCurrent().addObserver(this);

        // handlerTask is handed over here; once it runs, it reposts itself every UPDATE_PERIOD.
        setupUpdatedAtComponent(KartablRepository.getCurrent().getUpdatedAt("statuscounter"), getView(), handlerTask);

        // A counter request that is still running from earlier keeps the spinner on; otherwise any
        // leftover spinner is cleared.
        if (KartablRepository.getCurrent().getCallbackGetCounter() != null && KartablRepository.getCurrent().getCallbackGetCounter().isRunning()) {
            if (!isRefreshing()) {
                // The change is posted to the view's queue, so it runs after the view has been
                // laid out.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(true);
                        updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
                    }
                });
            }
        } else {
            if (isRefreshing()) {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                });
            }
        }

        // The repository is refreshed with its default cache policy, and populate shows the
        // current count straight away without waiting for the result.
        refresh(null);
        populate();

    }

    private boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    private void setRefreshing(boolean isRefreshing) {
        swipeRefreshLayout.setRefreshing(isRefreshing);
    }

    /**
     * The handler is bound to the main looper, so handlerTask runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable handlerTask = new Runnable() {
        @Override
        public void run() {
            // Once the fragment is detached, the task stops reposting itself.
            if (!isDetached()) {
                setUpdatedAtComponent(KartablRepository.getCurrent().getUpdatedAt("statuscounter"));
                mHandler.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh_overflow, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // The spinner is shown at once, since update() turns it on only when a UiNotifier
            // arrives.
            setRefreshing(true);
            logger.debug("refresh method called from Menu");
            refresh(CacheControl.FORCE_NETWORK);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class ClickHandler implements ViewHolderClickHandler {
        @Override
        public void onClick(String id) {
            Intent intent = new Intent(getActivity(), KartablListView.class);
            // The id is always built from a status code in convert, so it parses to an int; it is
            // passed under the "KeyNameData" key.
            intent.putExtra("KeyNameData", Integer.parseInt(id));
            startActivity(intent);
        }

        @Override
        public boolean onLongClick(String itemNumber) {
            // Returning false leaves long clicks unconsumed.
            return false;
        }
    }

}
