/*
 * Displays one loan in a two-tab screen: a summary tab with amounts, counts and the next due date,
 * and a tab listing its installments grouped by pay status. The activity looks the loan up in
 * LoanRepository by the int extra "KeyNameCornId", observes it, and forwards every non-null change
 * event to both fragments. A refresh from the menu, a swipe or a resume calls Loan.update, and its
 * outcome comes back later as a change event rather than as a return value. A UiNotifier tagged
 * "SWIPE_REFRESH" turns the spinners on; any other event turns them off and then either shows an
 * error snackbar or rebuilds the views. The installments tab flattens InstallmentGrouping results
 * into FlexibleAdapter items, each linked to a colored header chosen by the group's PayStatus
 * name.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvavex.Language;
import com.telvavex.android.widget.TextView;
import com.telvavex.ui.UiUtil;
import com.telvavex.ui.gadget.LableValue;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.TabActivity;
import com.ixnolin.mobilebank.adapters.InstallmentsAdapter;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.fragments.Lists.ItemAttributes;
import com.ixnolin.mobilebank.fragments.Lists.Items.HeaderInstallmentItem;
import com.ixnolin.mobilebank.fragments.Lists.Items.InstallmentItem;
import com.ixnolin.mobilebank.fragments.Lists.Items.ListHeaderItem;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;
import com.ixnolin.mobilebank.fragments.TabFragment;
import com.ixnolin.mobilebank.helpers.Translator;
import com.ixnolin.mobilebank.interfaces.Refreshable;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.Validator;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.objectmodel.CardRepository;
import net.gartavex.objectmodel.Installment;
import net.gartavex.objectmodel.InstallmentGrouping;
import net.gartavex.objectmodel.InstallmentRepository;
import net.gartavex.objectmodel.Loan;
import net.gartavex.objectmodel.LoanRepository;
import net.gartavex.objectmodel.PayStatus;
import net.gartavex.objectmodel.UiAppConfig;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosts both tabs and is the only Observer registered on the loan here; it adds the registration
 * in onCreate and removes it in onDestroy, so the fragments hear about loan changes only through
 * update.
 */
public final class LoanInfo extends TabActivity implements Observer {
    private static final Logger logger = LoggerFactory.getLogger(LoanInfo.class);

    private LoanDetail loanDetail;
    private LoanRows loanRows;
    /**
     * The loan every tab shows, resolved by the id extra; it stays null when the activity finishes
     * early, which is why onDestroy checks it.
     */
    private Loan _Corn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        // With no extras there is no loan id to show, so the activity closes instead of building
        // tabs.
        if (getIntent().getExtras() != null) {
            Bundle params = (getIntent().getExtras());
            if (params.containsKey("KeyNameCornId")) {
                // The id is read as an int, so the caller must put it with putExtra(String, int);
                // payLoan and the installments tab follow the same key.
                _Corn = LoanRepository.getCurrent().get(params.getInt("KeyNameCornId"));
                setTitle(_Corn.getNumber());
            }
            // The matching deleteObserver is in onDestroy; without it the loan would keep a
            // reference to a destroyed activity and keep calling update.
            _Corn.addObserver(this);

            // Each fragment receives the loan id in its arguments as well as the object, so it can
            // look the loan up again when it is recreated without setCorn having been called.
            loanDetail = LoanDetail.newInstance(_Corn.getId(), getResources().getString(R.string.act_loan_infoView_title));
            getTabLayoutAdapter().add(loanDetail);
            loanRows = LoanRows.newInstance(_Corn.getId(), getResources().getString(R.string.act_loan_rowView_title));
            getTabLayoutAdapter().add(loanRows);

            logger.debug("Tab Layout Adapter: {}", String.valueOf(getTabLayoutAdapter().getCount()));
            init();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        logger.debug("Activity is resuming.");
        super.onResume();
        // Reloads the installments on every resume, including the first one after onCreate; it
        // passes null instead of the FORCE_NETWORK used by the menu and swipe refreshes.
        loanRows.refresh(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the activity finished without building tabs, so there is no observer to
        // remove.
        if (_Corn != null)
            _Corn.deleteObserver(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The pay action appears only when the app config enables loan payment and this loan
        // reports itself payable; every other case gets the menu without it.
        if (UiAppConfig.getCurrent().isLoanPaymentIsAvailable() && _Corn.isPayable()) {
            getMenuInflater().inflate(R.menu.menu_pay_refresh_share, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_refresh_share, menu);
        }
        // Both menu resources must declare action_share, or findItem returns null and the tint
        // call below fails.
        MenuItem mi = menu.findItem(R.id.action_share);
        // Tints the share icon white to match the toolbar.
        mi.setIcon(UiUtil.TintImage(mi.getIcon(), getResources().getColor(android.R.color.white)));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_pay) {
            payLoan();
            ret = true;
        } else if (id == R.id.action_refresh) {
            logger.debug("refresh method called from Menu");
            // Both tabs show their spinner at once, even though only one reload is started; the
            // spinners stop when the resulting change event reaches each tab's onChange.
            loanDetail.setRefreshing(true);
            loanRows.setRefreshing(true);
            loanRows.refresh(CacheControl.FORCE_NETWORK);
            ret = true;
        } else if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The bank name follows the app language: the English name only for English, the
            // Persian name for any other language.
            String s = AppConfig.getLanguage() == Language.English ? getResources().getString(R.string.bankName_english) : getResources().getString(R.string.bankName_persian);
            // The share_loan format takes, in order, the user's display name, the loan number and
            // the bank name.
            String text = String.format(getResources().getString(R.string.share_loan), AppConfig.getNameOfUsername(), _Corn.getNumber(), s);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.dialog_title_share)));
            ret = true;
        } else if (id == android.R.id.home) {
            finish();
            ret = true;
        } else
            ret = super.onOptionsItemSelected(item);

        return ret;
    }

    /**
     * Opens the payment screen for this loan, passing its id under the same key this activity
     * reads.
     */
    public void payLoan() {
        Intent intent = new Intent(this, LoanPaymentView.class);
        intent.putExtra("KeyNameCornId", _Corn.getId());
        startActivity(intent);
    }


    /**
     * Null payloads are ignored; any other payload is cast to ChangeNotifyEventArgs, so the loan
     * must only notify with that type, otherwise the cast throws.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data != null) {
            ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) data;
            loanDetail.onChange(eventArgs);
            loanRows.onChange(eventArgs);
        }
    }

    /**
     * Summary tab: fills labelled values from the loan and redraws them when a whole-loan change
     * arrives.
     */
    public static class LoanDetail extends TabFragment implements Refreshable {
        private Loan _Corn;
        private SwipeRefreshLayout swipeRefreshLayout;
        private View fragmentView;
        /**
         * Handler on the main looper, so the periodic task below runs on the UI thread where it
         * can touch views.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * Refreshes the "updated at" text and re-posts itself every
         * UpdatedAtComponent.UPDATE_PERIOD; the chain ends when the activity is gone or onPause
         * removes the pending post.
         */
        private Runnable handlerTask = new Runnable() {
            @Override
            public void run() {
                // Activity.isDestroyed exists only from API 17, so older devices rely on the
                // getActivity null check alone.
                if (getActivity() != null && (Build.VERSION.SDK_INT < 17 || !getActivity().isDestroyed())) {
                    setUpdatedAtComponent(_Corn.getUpdatedAt(_Corn.getNumber(), "Info"));
                    mHandler.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
                }
            }
        };

        /**
         * Builds the tab with the id stored in its arguments and the loan attached eagerly;
         * onCreateView falls back to the arguments when the loan was not attached.
         */
        static LoanDetail newInstance(int id, String title) {
            LoanDetail loanDetail = new LoanDetail();
            Bundle args = new Bundle();
            args.putInt("KeyNameCornId", id);
            loanDetail.setArguments(args);
            loanDetail.setTitle(title);
            loanDetail.setCorn(LoanRepository.getCurrent().get(id));
            return loanDetail;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (_Corn == null) {
                // Reached after the system recreates the fragment through its no-argument
                // constructor, when setCorn was never called.
                _Corn = LoanRepository.getCurrent().get(getArguments().getInt("KeyNameCornId"));
            }
            fragmentView = inflater.inflate(R.layout.act_loan_info, container, false);
            swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);

            // populate reads views from fragmentView, so it must run only after the inflation
            // above.
            populate();

            return fragmentView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // The listener is installed on each resume; swipe refreshes always force a network
            // fetch.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh(CacheControl.FORCE_NETWORK);
                }
            });
            setupUpdatedAtComponent(_Corn.getUpdatedAt(_Corn.getNumber(), "Info"), fragmentView, handlerTask);
            // If the loan's update callback is still running, for example one started before the
            // view was rebuilt, the spinner and "updating" text are restored; otherwise any
            // leftover spinner is cleared.
            if (_Corn.getCallback() != null && _Corn.getCallback().isRunning()) {
                if (!swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(true);
                            updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
                        }
                    });
            } else {
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Removing the pending post stops the self-rescheduling task while the tab is not
            // visible.
            mHandler.removeCallbacks(handlerTask);
        }

        /**
         * Called by the activity's refresh menu item to show the spinner before the reload starts.
         */
        private void setRefreshing(boolean refreshing) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }

        /**
         * Events that arrive while the fragment has no context are dropped. A UiNotifier marks the
         * start of an update and only its "SWIPE_REFRESH" variant has an effect. Any other event
         * is treated as the end of an update: the spinner stops and the timestamp is refreshed,
         * and only events whose property name is null go on to show a failure or repopulate; a
         * property-specific event stops the spinner and nothing more.
         */
        @Override
        public void onChange(final ChangeNotifyEventArgs eventArgs) {
            if (getContext() != null) {
                if (eventArgs instanceof UiNotifier) {
                    UiNotifier uiNotifier = (UiNotifier) eventArgs;
                    if ("SWIPE_REFRESH".equals(uiNotifier.getUiComponent())) {
                        if (!swipeRefreshLayout.isRefreshing())
                            swipeRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(true);
                                }
                            });
                        updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
                    }
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    setUpdatedAtComponent(_Corn.getUpdatedAt(_Corn.getNumber(), "Installments"));

                    if (eventArgs.getPropertyName() == null) {
                        if (eventArgs instanceof ChangeNotifyAvecFailure) {
                            // "loandetail" is the context key ErrorMessageBuilder receives for
                            // loan failures.
                            String errorMessage = ErrorMessageBuilder.build(eventArgs, "loandetail");
                            Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
                        } else
                            populate();
                    }
                }
            }
        }

        /**
         * Writes every summary field from the current loan state. Money values go through
         * Decorator and counts through String.valueOf, and a missing value becomes an empty
         * string; only the next installment date uses the configured null representation instead.
         * For example a paid-off count of 3 shows "3" and a null count shows "".
         */
        public void populate() {
            String s;
            ((LableValue) fragmentView.findViewById(R.id.aaStatus)).setValue(Translator.TranslateLoanStatus(getActivity(),_Corn.getStatus()));

            s = _Corn.getAmount() == null ? "" : Decorator.decorate(_Corn.getAmount());
            ((LableValue) fragmentView.findViewById(R.id.aaAmount)).setValue(s);

            s = _Corn.getTotalInstallmentsAmount() == null ? "" : Decorator.decorate(_Corn.getTotalInstallmentsAmount());
            ((LableValue) fragmentView.findViewById(R.id.aaTotalAmount)).setValue(s);

            s = _Corn.getOverduedAmount() == null ? "" : Decorator.decorate(_Corn.getOverduedAmount());
            ((LableValue) fragmentView.findViewById(R.id.aaOverduedAmount)).setValue(s);

            s = _Corn.getTotalPaidAmount() == null ? "" : Decorator.decorate(_Corn.getTotalPaidAmount());
            ((LableValue) fragmentView.findViewById(R.id.aaTotalPaidAmount)).setValue(s);

            s = _Corn.getTotalUnpaidAmount() == null ? "" : Decorator.decorate(_Corn.getTotalUnpaidAmount());
            ((LableValue) fragmentView.findViewById(R.id.aaTotalUnpaidAmount)).setValue(s);

            s = Validator.isNull(_Corn.getPayedOffCount()) ? "" : String.valueOf(_Corn.getPayedOffCount());
            ((LableValue) fragmentView.findViewById(R.id.aaPayedOffCount)).setValue(s);

            s = Validator.isNull(_Corn.getOverduedCount()) ? "" : String.valueOf(_Corn.getOverduedCount());
            ((LableValue) fragmentView.findViewById(R.id.aaOverduedCount)).setValue(s);

            s = Validator.isNull(_Corn.getImmatureCount()) ? "" : String.valueOf(_Corn.getImmatureCount());
            ((LableValue) fragmentView.findViewById(R.id.aaImmatureCount)).setValue(s);

            // The due date is shown without hours and minutes.
            if (Validator.isNull(_Corn.getNextInstallmentAt()))
                ((LableValue) fragmentView.findViewById(R.id.aaNextInstallmentAt)).setValue(getResources().getString(R.string.appConfig_ui_null_value_representation));
            else
                ((LableValue) fragmentView.findViewById(R.id.aaNextInstallmentAt)).setValue(DataHelper.formatDateIgnoreHourAndMinute(_Corn.getNextInstallmentAt()));
        }

        public void setCorn(Loan corn) {
            _Corn = corn;
        }

        @Override
        public void refresh(@Nullable CacheControl cacheControl) {
            // Starts the loan update; the new data or a failure comes back through the observer
            // chain to onChange, not from this call.
            _Corn.update(cacheControl, true);
        }
    }

    /**
     * Installments tab: shows the loan's installments as a list with sticky headers per pay
     * status, or an overlay when there is nothing to show.
     */
    public static class LoanRows extends TabFragment implements Refreshable {
        private Loan _Corn;
        private SwipeRefreshLayout swipeRefreshLayout;
        private RecyclerView mRecyclerView;
        private InstallmentsAdapter installmentsAdapter;
        private View fragmentView;
        /**
         * Overlay shown instead of the list, with its own swipe layout so pull-to-refresh works
         * even when there are no rows; setRefreshing keeps both spinners in step.
         */
        private LinearLayout emptyView;
        private SwipeRefreshLayout emptySwipeRefreshLayout;
        private Handler mHandler = new Handler(Looper.getMainLooper());
        private Runnable handlerTask = new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && (Build.VERSION.SDK_INT < 17 || !getActivity().isDestroyed())) {
                    setUpdatedAtComponent(_Corn.getUpdatedAt(_Corn.getNumber(), "Installments"));
                    mHandler.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
                }
            }
        };

        /**
         * Same construction as LoanDetail.newInstance: id in the arguments plus the loan attached
         * eagerly.
         */
        static LoanRows newInstance(int id, String title) {
            LoanRows loanRows = new LoanRows();
            Bundle args = new Bundle();
            args.putInt("KeyNameCornId", id);
            loanRows.setArguments(args);
            loanRows.setTitle(title);
            loanRows.setCorn(LoanRepository.getCurrent().get(id));
            return loanRows;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (_Corn == null) {
                _Corn = LoanRepository.getCurrent().get(getArguments().getInt("KeyNameCornId"));
            }
            // Only the layout and layout manager are set up here; the adapter is created later by
            // populate, once installments exist.
            fragmentView = inflater.inflate(R.layout.frag_layout_grouplist, container, false);
            swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipeRefreshLayout);
            emptyView = (LinearLayout) fragmentView.findViewById(R.id.emptyView);
            emptySwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout_empty);

            initializeSwipeToRefresh();
            mRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.recycler_view);

            mRecyclerView.setLayoutManager(
                    new SmoothScrollLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

            return fragmentView;
        }

        private void initializeSwipeToRefresh() {
            // Sets the pull distance that triggers a refresh, on the list's layout only; the empty
            // overlay keeps the library default.
            swipeRefreshLayout.setDistanceToTriggerSync(133);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    logger.debug("onRefresh method called.");
                    refresh(CacheControl.FORCE_NETWORK);
                }
            });

            // The overlay's layout starts the same forced reload, so an empty screen can still be
            // refreshed.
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
            logger.debug("Fragment is resuming.");
            setupUpdatedAtComponent(_Corn.getUpdatedAt(_Corn.getNumber(), "Installments"), fragmentView, handlerTask);
            if (_Corn.getCallback() != null && _Corn.getCallback().isRunning()) {
                // While an update is running the overlay is hidden, so "no data" is not shown for
                // a list that is still loading.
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
            } else {
                // The no-data overlay is shown only when CardRepository reports an update time and
                // the list has no adapter or no rows.
                if (CardRepository.getCurrent().getUpdatedAt() != null && isEmpty())
                    toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text), R.drawable.list_empty_view_no_data);
                // isRefreshing is true only when both layouts spin, and only then is a reset
                // posted.
                if (isRefreshing())
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            setRefreshing(false);
                        }
                    });
            }
            // Rebuilds the list from installments already held for this loan, without waiting for
            // a new change event.
            if (InstallmentRepository.getCurrent().count(_Corn) != 0)
                populate();
        }

        @Override
        public void onPause() {
            super.onPause();
            mHandler.removeCallbacks(handlerTask);
        }

        /**
         * When hiding, the message and drawable are ignored, so callers pass null and 0.
         */
        private void toggleEmpty(boolean empty_, @Nullable String message, @DrawableRes int drawable) {
            if (empty_) {
                emptyView.setVisibility(View.VISIBLE);
                ((ImageView) emptyView.findViewById(R.id.listviewOverlay_empty_imageView)).setImageResource(drawable);
                ((TextView) emptyView.findViewById(R.id.listviewOverlay_empty_textView)).setText(message);
            } else
                emptyView.setVisibility(View.GONE);
        }

        private boolean isEmpty() {
            // No adapter yet counts as empty, which covers the time before the first populate.
            return installmentsAdapter == null || installmentsAdapter.isEmpty();
        }

        private boolean isRefreshing() {
            // Reports true only when both the list and overlay layouts are spinning.
            return emptySwipeRefreshLayout.isRefreshing() && swipeRefreshLayout.isRefreshing();
        }

        private void setRefreshing(boolean refreshing) {
            swipeRefreshLayout.setRefreshing(refreshing);
            emptySwipeRefreshLayout.setRefreshing(refreshing);
        }

        /**
         * A null or empty list is only logged and leaves the views as they are, the overlay
         * included. The first non-empty list creates and configures the adapter; later calls keep
         * that adapter and its settings and replace only its data set.
         */
        public void populate() {
            logger.debug("populate is called");

            List<Installment> list = InstallmentRepository.getCurrent().getLoanInstallments(_Corn);

            if (list == null)
                logger.debug("list is null");
            else if (list.size() == 0)
                logger.debug("list is empty.");
            else {
                toggleEmpty(false, null, 0);
                if (installmentsAdapter == null) {
                    installmentsAdapter = new InstallmentsAdapter(new InstallmentGroupToFlex(InstallmentGrouping.getInstallmentGroups(list), getActivity()).convert(), this);
                    // Scroll animations are off, and headers whose items disappear are kept
                    // instead of being removed.
                    installmentsAdapter.setAnimationOnScrolling(false)
                            .setAnimationOnReverseScrolling(false).setRemoveOrphanHeaders(false);
                    mRecyclerView.setAdapter(installmentsAdapter);
                    // Header display and sticky headers are configured right after the adapter is
                    // attached to the RecyclerView.
                    installmentsAdapter.setDisplayHeadersAtStartUp(true).setSwipeEnabled(false).enableStickyHeaders();
                } else
                    installmentsAdapter.updateDataSet(new InstallmentGroupToFlex(InstallmentGrouping.getInstallmentGroups(list), getActivity()).convert(), false);
            }
        }

        /**
         * Each installment item gets its own ClickHandler instance.
         */
        private ViewHolderClickHandler generateHandler() {
            return new ClickHandler();
        }

        /**
         * Same event handling as LoanDetail.onChange, except that the end of an update stops the
         * spinners on both the list and the overlay layouts.
         */
        @Override
        public void onChange(final ChangeNotifyEventArgs eventArgs) {
            if (getContext() != null) {
                if (eventArgs instanceof UiNotifier) {
                    UiNotifier uiNotifier = (UiNotifier) eventArgs;
                    if ("SWIPE_REFRESH".equals(uiNotifier.getUiComponent())) {
                        if (!swipeRefreshLayout.isRefreshing())
                            swipeRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(true);
                                }
                            });
                        updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
                    }
                } else {
                    // Clears both spinners, since a swipe on either layout may have started this
                    // update.
                    setRefreshing(false);
                    setUpdatedAtComponent(_Corn.getUpdatedAt(_Corn.getNumber(), "Installments"));

                    if (eventArgs.getPropertyName() == null) {
                        if (eventArgs instanceof ChangeNotifyAvecFailure) {
                            String errorMessage = ErrorMessageBuilder.build(eventArgs, "loandetail");
                            Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
                        } else
                            populate();
                    }
                }
            }
        }

        public void setCorn(Loan corn) {
            _Corn = corn;
        }

        @Override
        public void refresh(@Nullable CacheControl cacheControl) {
            // Outcome returns through the activity's observer callback to onChange.
            _Corn.update(cacheControl, true);
        }

        /**
         * Turns the installments of one group into flexible items that all link to the same
         * colored header; the header is referenced by the items, not added to the output list.
         */
        private class InstallmentToFlex {
            private List<AbstractFlexibleItem> outPut;

            HeaderInstallmentItem headerItem;

            List<Installment> installmentList;
            String headerName;
            int barColor;
            int dividerColor;
            Resources resource;
            /**
             * Appended to the header id so headers stay distinct: a group titled "Paid" at
             * position 2 gets the id "Paid2".
             */
            int index;


            InstallmentToFlex(List<Installment> installmentList, int index, String headerName, int barColor, int dividerColor, Resources resource) {
                outPut = new ArrayList<>();
                this.installmentList = installmentList;
                this.headerName = headerName;
                this.barColor = barColor;
                this.dividerColor = dividerColor;
                this.resource = resource;
                this.index = index;
            }

            /**
             * An empty group yields an empty list. A single installment becomes one item with the
             * "last" layout. Longer groups get the normal layout for every item but the final one,
             * so 3 installments trace to normal, normal, last.
             */
            private List<AbstractFlexibleItem> convertToSpecificElementType() {
                headerItem = new HeaderInstallmentItem(headerName + index);
                headerItem.setTitle(headerName);
                headerItem.setColor(barColor);
                if (!listIsEmpty()) {
                    if (isSingleElementList()) {
                        AbstractFlexibleItem last = generateLastElementFromInstallment(installmentList.get(0));
                        if (last != null)
                            outPut.add(last);
                    } else {
                        List<AbstractFlexibleItem> installmentsItems = generateGroupElementsFromInstallments();
                        if (installmentsItems != null && !installmentsItems.isEmpty())
                            outPut.addAll(installmentsItems);
                    }
                }
                return outPut;
            }

            private List<AbstractFlexibleItem> generateGroupElementsFromInstallments() {
                List<AbstractFlexibleItem> installmentItemList = new ArrayList<>(installmentList.size());
                int lastElementIndex = installmentList.size() - 1;
                // Stops one short of the final index, which is handled separately below with the
                // "last" layout.
                for (int i = 0; i < lastElementIndex; i++) {
                    installmentItemList.add(generateNormalElementFromInstallment(installmentList.get(i)));
                }
                installmentItemList.add(generateLastElementFromInstallment(installmentList.get(lastElementIndex)));
                return installmentItemList;
            }

            private boolean listIsEmpty() {
                return installmentList == null || installmentList.isEmpty();
            }

            private boolean isSingleElementList() {
                return installmentList.size() == 1;
            }

            private AbstractFlexibleItem generateLastElementFromInstallment(Installment installment) {
                // The item id is the installment id as a string; ClickHandler parses it back with
                // Integer.parseInt.
                InstallmentItem installmentItem = new InstallmentItem(installment.getId() + "", headerItem,
                        generateHandler());
                installmentItem.setLayoutRes(R.layout.recycler_installment_item_last);
                extractFromDepositToInstallmentItem(installment, installmentItem);
                setInstallmentItemColors(installmentItem);
                return installmentItem;
            }

            private AbstractFlexibleItem generateNormalElementFromInstallment(Installment installment) {
                InstallmentItem installmentItem = new InstallmentItem(installment.getId() + "", headerItem,
                        generateHandler());
                installmentItem.setLayoutRes(R.layout.recycler_installment_item);
                extractFromDepositToInstallmentItem(installment, installmentItem);
                setInstallmentItemColors(installmentItem);
                return installmentItem;
            }

            private void extractFromDepositToInstallmentItem(Installment installment, InstallmentItem installmentItem) {
                // The account_id slot carries the pay date, formatted without hours and minutes.
                installmentItem.setAccount_id(DataHelper.formatDateIgnoreHourAndMinute(installment.getPayDate()));
                // The amount is set only when something is still unpaid, so a fully paid
                // installment with zero unpaid shows no amount; the unpaid amount and its value
                // must be non-null here. An empty decorated string is shown as "-".
                if (installment.getUnpaidAmount().getValue().compareTo(BigDecimal.ZERO) > 0) {
                    String unpaidAmount = Decorator.decorateLTR(installment.getUnpaidAmount());
                    if (unpaidAmount.equals(""))
                        unpaidAmount = "-";
                    installmentItem.setAmount(unpaidAmount);
                }
            }

            private void setInstallmentItemColors(InstallmentItem installmentItem) {
                installmentItem.setBarColor(barColor);
                // The divider comes from the app's default list divider color, while the bar color
                // comes from the group.
                installmentItem.setDividerColor(resource.getColor(R.color.app_list_default_divider));
            }

        }


        /**
         * Converts the grouped installments into one flat item list, choosing each group's header
         * text and colors from its name.
         */
        private class InstallmentGroupToFlex {
            private List<AbstractFlexibleItem> convertedItems;
            private List<InstallmentGrouping> installmentGroupings;

            private Resources rs;
            /**
             * Keyed by PayStatus name; a group whose name is not one of the four keys gets null
             * attributes, and the lookup result is then dereferenced.
             */
            private HashMap<String, ItemAttributes> itemAttrMap;

            private ListHeaderItem listHeaderItem;

            InstallmentGroupToFlex(List<InstallmentGrouping> installmentGroupings, Context context) {
                this.installmentGroupings = installmentGroupings;
                this.rs = context.getResources();
                this.itemAttrMap = new HashMap<>();
                initArrMap();
            }

            private void initArrMap() {
                itemAttrMap.put(PayStatus.PAID.name(),
                        new ItemAttributes(R.color.installment_PAID,
                                R.string.net_gartavex_objectModel_installment_PAID));
                itemAttrMap.put(PayStatus.NOT_PAID_BEFORE_MATURITY.name(),
                        new ItemAttributes(R.color.installment_NOT_PAID_BEFORE_MATURITY,
                                R.string.net_gartavex_objectModel_installment_NOT_PAID_BEFORE_MATURITY));
                itemAttrMap.put(PayStatus.NOT_PAID_AFTER_MATURITY.name(),
                        new ItemAttributes(R.color.installment_NOT_PAID_AFTER_MATURITY,
                                R.string.net_gartavex_objectModel_installment_NOT_PAID_AFTER_MATURITY));
                itemAttrMap.put(PayStatus.UNKNOWN.name(),
                        new ItemAttributes(R.color.installment_UNKNOWN,
                                R.string.net_gartavex_objectModel_installment_UNKNOWN));
            }

            @NonNull
            private List<AbstractFlexibleItem> convert() {
                // Starts a fresh list on each call, so repeated conversions do not accumulate.
                convertedItems = new ArrayList<>();
                int index = 0;
                if (installmentGroupings != null && !installmentGroupings.isEmpty())
                    for (InstallmentGrouping installmentGrouping : installmentGroupings) {
                        // The index grows for every grouping, empty ones included, so a header id
                        // reflects the group's position: the second grouping gets 1 even when the
                        // first was empty.
                        List<AbstractFlexibleItem> singleItem = convertInstallmentToFlexGroup(installmentGrouping, index++);
                        if (singleItem != null && !singleItem.isEmpty()) {
                            convertedItems.addAll(singleItem);
                        }
                    }

                return convertedItems;
            }

            private List<AbstractFlexibleItem> convertInstallmentToFlexGroup(InstallmentGrouping installmentGrouping, int index) {
                String groupName = installmentGrouping.getName();
                List<Installment> groupInstallments = installmentGrouping.getItems();
                // Empty groups produce no header and no items.
                if (!groupInstallments.isEmpty()) {
                    ItemAttributes itemAttributes = itemAttrMap.get(groupName);
                    return new InstallmentToFlex(groupInstallments,
                            index,
                            rs.getString(itemAttributes.getHeaderNameResourceID()),
                            rs.getColor(itemAttributes.getBarColor()),
                            rs.getColor(itemAttributes.getDividerColor()), rs).convertToSpecificElementType();
                }
                return new ArrayList<>();
            }
        }


        /**
         * Opens the selected installment's detail screen on tap; long presses are not consumed.
         */
        private class ClickHandler implements ViewHolderClickHandler {
            Installment item;

            @Override
            public boolean onLongClick(String id) {
                return false;
            }

            @Override
            public void onClick(String id) {
                Intent intent = new Intent(getActivity(), InstallmentInfo.class);
                // The id string was built from the installment id, so parseInt recovers the int
                // the detail screen reads under "KeyNameCornId".
                intent.putExtra("KeyNameCornId", Integer.parseInt(id));
                startActivity(intent);
            }
        }


    }
}
