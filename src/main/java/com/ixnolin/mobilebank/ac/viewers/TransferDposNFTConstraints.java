/*
 * Shows two tabs of transfer limits, each a fragment observing its own shared constraints source
 * (TransferConstraintsNTO for the "others" tab, TransferConstraintsNTI for the "myself" tab). Each
 * fragment fills its fields from the source's current constraints, then forces a network refresh.
 * It follows the request through Observer.update: a UiNotifier event turns the swipe spinner on,
 * and any other event turns it off and either shows an error Snackbar or refills the fields. A
 * LoginRequiredException during refresh opens a login dialog that retries the same refresh on
 * success.
 */
package com.ixnolin.mobilebank.ac.viewers;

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

import com.telvavex.ui.BaseActivity;
import com.telvavex.ui.gadget.LableValue;
import com.ixnolin.ebank.mobilebanking.api.utilites.ParameterUtil;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.TabActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.fragments.TabFragment;
import com.ixnolin.mobilebank.interfaces.Refreshable;

import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.TransactionConstraints;
import net.gartavex.objectmodel.TransferConstraintsNTI;
import net.gartavex.objectmodel.TransferConstraintsNTO;
import net.gartavex.objectmodel.TransferType;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferDposNFTConstraints extends TabActivity {
    /**
     * Static, so the nested fragment classes log through this one logger as well.
     */
    private static final Logger logger = LoggerFactory.getLogger(TransferDposNFTConstraints.class);
    /**
     * Kept after being added to the tab adapter; the "myself" tab is created and added first.
     */
    private NFTToMyself nftToMyself;
    private NFTToOthers nftToOthers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        // Tab titles are read from string resources each time the activity is created.
        nftToMyself = NFTToMyself.newInstance(getResources().getString(R.string.com_ixnolin_transfer_const_nft_a));
        getTabLayoutAdapter().add(nftToMyself);
        nftToOthers = NFTToOthers.newInstance(getResources().getString(R.string.com_ixnolin_transfer_const_nft_b));
        getTabLayoutAdapter().add(nftToOthers);
        // Called only after both fragments are in the tab adapter.
        init();
    }

    @Override
    public void onDestroy() {
        logger.debug("Activity is destroying.");
        super.onDestroy();
    }

    /**
     * Tab for the TransferConstraintsNTO source. It registers as an observer in onCreateView and
     * unregisters in onDestroyView, so updates only arrive while a view exists to write into.
     */
    public static class NFTToOthers extends TabFragment implements Refreshable, Observer {
        private View fragmentView;
        private SwipeRefreshLayout swipeRefreshLayout;

        public static NFTToOthers newInstance(String title) {
            NFTToOthers nftToOthers = new NFTToOthers();
            nftToOthers.setTitle(title);
            return nftToOthers;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            setHasOptionsMenu(true);
            // Assigned before populate is called below, because populate looks its fields up
            // inside this view.
            fragmentView = inflater.inflate(R.layout.frag_layout_transfer_constraints, container, false);
            // Registered before the refresh below, so the events that request produces reach this
            // fragment.
            TransferConstraintsNTO.getCurrent().addObserver(this);
            swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    NFTToOthers.this.refresh(CacheControl.FORCE_NETWORK);
                }
            });
            // Shows the constraints already held for TransferType.NTO at once, before the forced
            // network refresh replaces them.
            populate(TransferConstraintsNTO.getConstraints(TransferType.NTO));
            refresh(CacheControl.FORCE_NETWORK);
            return fragmentView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Brings the spinner back in line with the request, which may have started or finished
            // while the fragment was paused.
            if (TransferConstraintsNTO.getCurrent().getCallback() != null && TransferConstraintsNTO.getCurrent().getCallback().isRunning()) {
                if (!swipeRefreshLayout.isRefreshing()) {
                    // Posting defers setRefreshing to the view's message queue.
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the request may have ended between posting and
                            // running.
                            if (TransferConstraintsNTO.getCurrent().getCallback() != null && TransferConstraintsNTO.getCurrent().getCallback().isRunning() && !swipeRefreshLayout.isRefreshing()) {
                                logger.debug("SwipeRefresh: The request sent to server and layout set to refreshing");
                                swipeRefreshLayout.setRefreshing(true);
                            }
                        }
                    });
                }
            } else {
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Without this, the shared source would keep calling update on a fragment whose views
            // are gone.
            TransferConstraintsNTO.getCurrent().deleteObserver(this);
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
                // The spinner is set here by hand because a menu action does not go through the
                // swipe gesture that would show it.
                swipeRefreshLayout.setRefreshing(true);
                refresh(CacheControl.FORCE_NETWORK);
            } else if (id == android.R.id.home) {
                // Up/home closes the whole activity, not just this tab.
                getActivity().finish();
            } else {
                result = super.onOptionsItemSelected(item);
            }
            return result;
        }

        /**
         * Fills the four limit fields from constraints, which must be non-null, as must each of
         * its four amounts. Each amount is decorated first, and the field shows "_" instead when
         * its doubleValue equals ParameterUtil.NULL_TRANSFER_CONSTRAINT. For example, if the
         * monthly amount equals that value, aaMaxAmountParMois shows "_" and the decorated text is
         * unused.
         */
        private void populate(TransactionConstraints constraints) {
            String p = Decorator.decorate(constraints.getTransferMinAmount());
            ((LableValue) fragmentView.findViewById(R.id.aaTransferMinAmount)).setValue((ParameterUtil.NULL_TRANSFER_CONSTRAINT == constraints.getTransferMinAmount().doubleValue() ? "_" : p));
            p = Decorator.decorate(constraints.getTransferMaxAmount());
            ((LableValue) fragmentView.findViewById(R.id.aaTransferMaxAmount)).setValue((ParameterUtil.NULL_TRANSFER_CONSTRAINT == constraints.getTransferMaxAmount().doubleValue() ? "_" : p));
            p = Decorator.decorate(constraints.getMaxAmountParJour());
            ((LableValue) fragmentView.findViewById(R.id.aaMaxAmountParJour)).setValue((ParameterUtil.NULL_TRANSFER_CONSTRAINT == constraints.getMaxAmountParJour().doubleValue() ? "_" : p));
            p = Decorator.decorate(constraints.getMaxAmountParMois());
            ((LableValue) fragmentView.findViewById(R.id.aaMaxAmountParMois)).setValue((ParameterUtil.NULL_TRANSFER_CONSTRAINT == constraints.getMaxAmountParMois().doubleValue() ? "_" : p));
        }

        /**
         * Starts an update on the shared source. Progress and results come back through update,
         * not from this call.
         */
        @Override
        public void refresh(@Nullable final CacheControl cacheControl) {
            try {
                TransferConstraintsNTO.getCurrent().update(cacheControl);
            } catch (final LoginRequiredException e1) {
                // The cast requires the host activity to be a BaseActivity.
                new LoginDialog.Builder((BaseActivity) getActivity(), new LoginDialog.OnSuccessfulLoginListener() {
                    @Override
                    public void onSuccessfulLogin() {
                        // Retries with the same cacheControl. If login is still required, this can
                        // show the dialog again.
                        refresh(cacheControl);
                    }
                }).build().show();
            }
        }

        /**
         * Handles events from the observed source. A null event is ignored. A UiNotifier means a
         * request is in progress. Any other event marks the end of a request and must be a
         * ChangeNotifyEventArgs, since it is cast to one.
         */
        @Override
        public void update(Observable observable, Object eventArgs) {
            if (eventArgs != null) {
                if (eventArgs instanceof UiNotifier) {
                    if (!swipeRefreshLayout.isRefreshing()) {
                        // Posted and checked again in run, as in onResume, so the spinner only
                        // turns on if the request is still running when the post runs.
                        swipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (TransferConstraintsNTO.getCurrent().getCallback() != null && TransferConstraintsNTO.getCurrent().getCallback().isRunning() && !swipeRefreshLayout.isRefreshing()) {
                                    logger.debug("SwipeRefresh: The request sent to server and layout set to refreshing");
                                    swipeRefreshLayout.setRefreshing(true);
                                }
                            }
                        });
                    }
                } else {
                    // Stopped for both failure and success, before either branch runs.
                    swipeRefreshLayout.setRefreshing(false);
                    if (eventArgs instanceof ChangeNotifyAvecFailure) {
                        // A Snackbar needs a view to attach to, so the error is dropped when the
                        // view is gone.
                        if (getView() != null) {
                            String errorMsg = ErrorMessageBuilder.build((ChangeNotifyEventArgs) eventArgs, "common");
                            Snackbar.make(getView(), errorMsg, Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        // On success, the event's tag carries the new constraints, and it must be
                        // a TransactionConstraints.
                        TransactionConstraints constraints = (TransactionConstraints) ((ChangeNotifyEventArgs) eventArgs).getTag();
                        populate(constraints);
                    }
                }
            }
        }
    }

    /**
     * Tab for the TransferConstraintsNTI source, built the same way as NFTToOthers but wired to
     * its own source and TransferType.NTI.
     */
    public static class NFTToMyself extends TabFragment implements Refreshable, Observer {
        private View fragmentView;
        private SwipeRefreshLayout swipeRefreshLayout;

        public static NFTToMyself newInstance(String title) {
            NFTToMyself nftToMyself = new NFTToMyself();
            nftToMyself.setTitle(title);
            return nftToMyself;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            setHasOptionsMenu(true);
            fragmentView = inflater.inflate(R.layout.frag_layout_transfer_constraints, container, false);
            // Registered before refresh is called below, so the events from that first request are
            // delivered here.
            TransferConstraintsNTI.getCurrent().addObserver(this);
            swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
            // A swipe forces a network fetch, skipping any cached response.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    logger.debug("SwipeRefresh: User refresh the page with swiping the layout");
                    refresh(CacheControl.FORCE_NETWORK);
                }
            });
            // The current NTI constraints fill the view before the network result arrives.
            populate(TransferConstraintsNTI.getConstraints(TransferType.NTI));
            refresh(CacheControl.FORCE_NETWORK);
            return fragmentView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // The spinner is turned on only if a callback exists and reports running; otherwise
            // any spinner left on is cleared.
            if (TransferConstraintsNTI.getCurrent().getCallback() != null && TransferConstraintsNTI.getCurrent().getCallback().isRunning()) {
                if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            // This condition is evaluated again when the posted task runs, not
                            // when it is posted.
                            if (TransferConstraintsNTI.getCurrent().getCallback() != null && TransferConstraintsNTI.getCurrent().getCallback().isRunning() && !swipeRefreshLayout.isRefreshing()) {
                                logger.debug("SwipeRefresh: The request sent to server and layout set to refreshing");
                                swipeRefreshLayout.setRefreshing(true);
                            }
                        }
                    });
                }
            } else {
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Pairs with addObserver in onCreateView, so each created view is matched by exactly
            // one removal.
            TransferConstraintsNTI.getCurrent().deleteObserver(this);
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
                // The spinner is shown at once; the update event that later clears it comes from
                // the source.
                swipeRefreshLayout.setRefreshing(true);
                refresh(CacheControl.FORCE_NETWORK);
            } else if (id == android.R.id.home) {
                // The home button finishes the host activity, closing both tabs.
                getActivity().finish();
            } else {
                result = super.onOptionsItemSelected(item);
            }
            return result;
        }

        /**
         * Uses the same layout ids as the other tab, because both inflate
         * frag_layout_transfer_constraints. An amount equal to
         * ParameterUtil.NULL_TRANSFER_CONSTRAINT is shown as "_".
         */
        private void populate(TransactionConstraints constraints) {
            String p = Decorator.decorate(constraints.getTransferMinAmount());
            ((LableValue) fragmentView.findViewById(R.id.aaTransferMinAmount)).setValue((ParameterUtil.NULL_TRANSFER_CONSTRAINT == constraints.getTransferMinAmount().doubleValue() ? "_" : p));
            p = Decorator.decorate(constraints.getTransferMaxAmount());
            ((LableValue) fragmentView.findViewById(R.id.aaTransferMaxAmount)).setValue((ParameterUtil.NULL_TRANSFER_CONSTRAINT == constraints.getTransferMaxAmount().doubleValue() ? "_" : p));
            p = Decorator.decorate(constraints.getMaxAmountParJour());
            ((LableValue) fragmentView.findViewById(R.id.aaMaxAmountParJour)).setValue((ParameterUtil.NULL_TRANSFER_CONSTRAINT == constraints.getMaxAmountParJour().doubleValue() ? "_" : p));
            p = Decorator.decorate(constraints.getMaxAmountParMois());
            ((LableValue) fragmentView.findViewById(R.id.aaMaxAmountParMois)).setValue((ParameterUtil.NULL_TRANSFER_CONSTRAINT == constraints.getMaxAmountParMois().doubleValue() ? "_" : p));
        }

        /**
         * The login retry below runs refresh again with the cache policy originally passed in,
         * such as FORCE_NETWORK from a swipe.
         */
        @Override
        public void refresh(@Nullable final CacheControl cacheControl) {
            try {
                TransferConstraintsNTI.getCurrent().update(cacheControl);
            } catch (final LoginRequiredException e1) {
                // The retry runs only from the login success callback; otherwise nothing
                // re-triggers the update.
                new LoginDialog.Builder((BaseActivity) getActivity(), new LoginDialog.OnSuccessfulLoginListener() {
                    @Override
                    public void onSuccessfulLogin() {
                        refresh(cacheControl);
                    }
                }).build().show();
            }
        }

        /**
         * A null event is ignored, a UiNotifier turns the spinner on, and anything else ends the
         * request and updates the view.
         */
        @Override
        public void update(Observable observable, Object eventArgs) {
            if (eventArgs != null) {
                if (eventArgs instanceof UiNotifier) {
                    if (!swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (TransferConstraintsNTI.getCurrent().getCallback() != null && TransferConstraintsNTI.getCurrent().getCallback().isRunning() && !swipeRefreshLayout.isRefreshing()) {
                                    logger.debug("SwipeRefresh: The request sent to server and layout set to refreshing");
                                    swipeRefreshLayout.setRefreshing(true);
                                }
                            }
                        });
                    }
                } else {
                    // Any non-UiNotifier event ends the spinner, whether it reports failure or
                    // success.
                    swipeRefreshLayout.setRefreshing(false);
                    if (eventArgs instanceof ChangeNotifyAvecFailure) {
                        if (getView() != null) {
                            // The Snackbar text comes from ErrorMessageBuilder using the event and
                            // the "common" key.
                            String errorMsg = ErrorMessageBuilder.build((ChangeNotifyEventArgs) eventArgs, "common");
                            Snackbar.make(getView(), errorMsg, Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        // The success payload comes from the event tag, cast to
                        // TransactionConstraints for populate.
                        TransactionConstraints constraints = (TransactionConstraints) ((ChangeNotifyEventArgs) eventArgs).getTag();
                        populate(constraints);
                    }
                }
            }
        }
    }
}
