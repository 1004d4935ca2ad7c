/*
 * Shows one deposit's statements in a date-grouped RecyclerView, with pull-to-refresh, endless
 * paging, an all/debit/credit amount filter and a separate filter activity that supplies search
 * parameters. refresh and onLoadMore ask mDeposit.update for the "Statement" or
 * "StatementFiltered" property, and the results come back through onChange: a UiNotifier marks the
 * start of an update, and a failure or success event ends it. Successful results are filtered by
 * amount sign and handed to populate, which replaces the list, or to populateOnLoadMore, which
 * appends to it. A non-null searchParameters means filtered mode; pageInfo holds the last page
 * requested, and isLoadingMore marks an append in progress. onCreate must resolve mDeposit before
 * onCreateView builds the adapter, and initPaging must set pageInfo before isReachedEnd reads it.
 */
package com.ixnolin.mobilebank.fragments;

import android.app.Activity;
import android.content.Intent;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.telvavex.android.widget.TextView;
import com.telvavex.ui.BaseActivity;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.ac.viewers.DepositStatementFilterActivity;
import com.ixnolin.mobilebank.adapters.FlexibleBaseAdapter;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.fragments.Lists.ItemToFlex.StatementGroupToFlex;
import com.ixnolin.mobilebank.fragments.Lists.Items.ProgressItem;
import com.ixnolin.mobilebank.fragments.Lists.Items.StatementItem;
import com.ixnolin.mobilebank.interfaces.Refreshable;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.helpers.PageInfo;
import net.gartavex.helpers.PagingHelper;
import net.gartavex.objectmodel.BillSearchParameters;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.DepositStatement;
import net.gartavex.objectmodel.DepositStatementRepository;
import net.gartavex.objectmodel.StatementGroup;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DepositStatementsFragment extends TabFragment implements Refreshable, FlexibleAdapter.OnUpdateListener,
        FlexibleAdapter.EndlessScrollListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Bundle key for the deposit id that newInstance writes and onCreate reads to look up the
     * deposit in DepositRepository.
     */
    private static final String ARG_ID = "ARG_ID";
    public static final String DEPOSIT_NUMBER = "DEPOSIT_NUMBER";
    public static final String IS_FILTERED_STATEMENT = "IS_FILTERED_STATEMENT";
    private static Logger logger = LoggerFactory.getLogger(DepositStatementsFragment.class);
    private LinearLayout emptyView;
    private Deposit mDeposit;
    private BillSearchParameters searchParameters;
    private RecyclerView mRecyclerView;
    private FlexibleBaseAdapter statementAdapter;
    /**
     * True from the moment a load-more request has been issued until populateOnLoadMore or a
     * failure event clears it. While it is set, onChange appends success results instead of
     * replacing the list, and isRefreshing reports true.
     */
    private boolean isLoadingMore;
    /**
     * Last page requested. initPaging resets it to FIRST and onLoadMore advances it with
     * PagingHelper.getNextPage; isReachedEnd compares the loaded count against its total size.
     */
    private PageInfo pageInfo;
    private Menu menu;
    private RadioButton allTypeButton, debitTypeButton, creditTypeButton;
    private ImageView turnOffSearchButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout emptySwipeRefreshLayout;
    /**
     * Bound to the main looper, so handlerTask always touches views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Rewrites the "updated at" text every UPDATE_PERIOD and then reposts itself, so it keeps
     * running until onPause removes it or the fragment is detached. In filtered mode it skips the
     * text update but still reschedules.
     */
    private Runnable handlerTask = new Runnable() {
        @Override
        public void run() {
            if (!isDetached()) {
                if (searchParameters == null)
                    setUpdatedAtComponent(mDeposit.getUpdatedAt(mDeposit.getNumber(), "Statement"));
                mHandler.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
            }
        }
    };
    /**
     * Takes the place of updatedAtComponent while a filter is active; onChange switches its text
     * between "updating" and "turn off search".
     */
    private UpdatedAtComponent cancelFilterComponent;
    private View fragmentView;
    /**
     * Sign filter applied to every batch of statements before display; ALL by default, so nothing
     * is dropped until a radio button changes it.
     */
    private AmountFilterType amountFilterType = AmountFilterType.ALL;

    /**
     * CREDIT keeps amounts above zero and DEBIT keeps amounts below zero, so a statement with a
     * zero amount only appears under ALL.
     */
    private enum AmountFilterType {
        CREDIT,
        DEBIT,
        ALL
    }

    /**
     * The id goes into the arguments bundle so the fragment can look the deposit up again whenever
     * onCreate runs; the title is set directly on the instance.
     */
    public static DepositStatementsFragment newInstance(int id, @NonNull String title) {
        DepositStatementsFragment fragment = new DepositStatementsFragment();
        fragment.setTitle(title);

        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later method dereferences mDeposit, so this lookup has to succeed. It relies on
        // the ARG_ID argument that newInstance supplies.
        mDeposit = DepositRepository.getCurrent().get(getArguments().getInt(ARG_ID));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        fragmentView = inflater.inflate(R.layout.frag_layout_deposit_statements, container, false);

        // initViews runs first because initStatementAdapter attaches the adapter to mRecyclerView,
        // which initViews assigns.
        initViews(fragmentView);
        initStatementAdapter();

        return fragmentView;
    }

    private void initViews(final View fragmentView) {
        mRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipeRefreshLayout);
        emptyView = (LinearLayout) fragmentView.findViewById(R.id.emptyView);
        emptySwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout_empty);
        cancelFilterComponent = (UpdatedAtComponent) fragmentView.findViewById(R.id.cancel_filter_component);
        allTypeButton = (RadioButton) fragmentView.findViewById(R.id.action_type_all);
        debitTypeButton = (RadioButton) fragmentView.findViewById(R.id.action_type_debit);
        creditTypeButton = (RadioButton) fragmentView.findViewById(R.id.action_type_credit);
        turnOffSearchButton = (ImageView) fragmentView.findViewById(R.id.turn_off_search);
        LinearLayout mainLayout = (LinearLayout) fragmentView.findViewById(R.id.main_layout);
        SegmentedGroup actionTypeGroup = (SegmentedGroup) fragmentView.findViewById(R.id.action_type_filter);
        // Measures the segmented amount filter and adds its height to the main layout's bottom
        // padding, which keeps room for the filter bar below the list content.
        actionTypeGroup.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int actionTypeHeight = actionTypeGroup.getMeasuredHeight();
        mainLayout.setPadding(0, 0, 0, mainLayout.getPaddingBottom() + actionTypeHeight);

        // Listeners
        swipeRefreshLayout.setDistanceToTriggerSync(133);
        // The list and the empty overlay each have their own swipe layout. Both start the same
        // network-forced refresh, so pulling works whether or not rows are shown.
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
        // All three radio buttons share onCheckedChanged, which tells them apart by view id.
        allTypeButton.setOnCheckedChangeListener(this);
        debitTypeButton.setOnCheckedChangeListener(this);
        creditTypeButton.setOnCheckedChangeListener(this);
        turnOffSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSearch();
            }
        });
    }

    /**
     * Starts from an empty converted list. The last converter argument tells StatementGroupToFlex
     * whether filtered mode is on. Headers are shown from the start, orphan headers are kept, and
     * sticky headers are off.
     */
    private void initStatementAdapter() {
        statementAdapter = new FlexibleBaseAdapter(
                new StatementGroupToFlex(mDeposit, new ArrayList<StatementGroup>(), getContext(), searchParameters != null).convert(),
                getContext());
        statementAdapter.setAnimationOnScrolling(false);
        statementAdapter.setAnimationOnReverseScrolling(false);
        statementAdapter.setRemoveOrphanHeaders(false);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(statementAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);

        statementAdapter.setDisplayHeadersAtStartUp(true);
        statementAdapter.setSwipeEnabled(false);
        statementAdapter.disableStickyHeaders();
    }

    /**
     * Called on every refresh and on every new filter, so the next onLoadMore asks for the page
     * after FIRST.
     */
    private void initPaging() {
        pageInfo = PageInfo.FIRST;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the periodic updated-at task. onResume starts it again through
        // setupUpdatedAtComponent, but only in unfiltered mode.
        mHandler.removeCallbacks(handlerTask);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_refresh, menu);
        this.menu = menu;

        // When the menu is rebuilt while a filter is active, the search item gets its checked icon
        // back.
        if (searchParameters != null)
            menu.getItem(0).setIcon(R.drawable.fab_statement_checked);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Turns both spinners on at once, because a refresh started from the menu has no swipe
        // gesture to show progress.
        if (id == R.id.action_refresh) {
            setRefreshing(true);
            refresh(CacheControl.FORCE_NETWORK);
        } else if (id == R.id.action_search) {
            // Passes the deposit number and any current parameters so the filter screen can start
            // from the active filter; the outcome arrives in onActivityResult under
            // SEARCH_REQUEST_CODE.
            Intent intent = new Intent(getContext(), DepositStatementFilterActivity.class);
            intent.putExtra("DEPOSIT_NUMBER_KEY", mDeposit.getNumber());
            if (searchParameters != null)
                intent.putExtra("SEARCH_PARAMETER_KEY", searchParameters);
            startActivityForResult(intent, DepositStatementFilterActivity.SEARCH_REQUEST_CODE);
        } else if (id == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Switches the header between the updated-at and cancel-filter components and swaps the search
     * icon. menu is null-checked because it may not exist yet. Turning the mode off also clears
     * searchParameters, so every exit from filtered mode goes through here and must happen before
     * the following refresh.
     */
    public void setSearchMode(boolean searchMode) {
        if (searchMode) {
            if (menu != null)
                menu.getItem(0).setIcon(R.drawable.fab_statement_checked);
            updatedAtComponent.setVisibility(View.GONE);
            cancelFilterComponent.setVisibility(View.VISIBLE);
        } else {
            if (menu != null)
                menu.getItem(0).setIcon(R.drawable.fab_statement);
            updatedAtComponent.setVisibility(View.VISIBLE);
            cancelFilterComponent.setVisibility(View.GONE);
            turnOffSearchButton.setVisibility(View.GONE);
            searchParameters = null;
            setUpdatedAtComponent(mDeposit.getUpdatedAt(mDeposit.getNumber(), "Statement"));
        }
    }

    /**
     * Keeps the list spinner and the empty-view spinner in the same state, whichever view is
     * visible.
     */
    private void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
        emptySwipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Needs both spinners, so a swipe that has started only one of them does not count; onChange's
     * UiNotifier branch then calls setRefreshing(true), which sets both. A load-more in progress
     * also counts as refreshing.
     */
    private boolean isRefreshing() {
        return (emptySwipeRefreshLayout.isRefreshing() && swipeRefreshLayout.isRefreshing()) || isLoadingMore;
    }

    /**
     * A missing adapter counts as empty, so failure handling falls back to the empty overlay
     * rather than a snackbar.
     */
    private boolean isEmpty() {
        return statementAdapter == null || statementAdapter.isEmpty();
    }

    /**
     * Returns true once the last page came back short, that is while the loaded count is below
     * pageInfo's total size, the offset plus the size of the last page asked for. For example, 10
     * loaded after FIRST (10) gives false, and 14 loaded after SECOND (20) gives true.
     */
    private boolean isReachedEnd() {
        boolean reachedEnd;
        int item = 0;
        // In ALL mode the adapter rows match the pages loaded, so it counts statement rows of both
        // layouts, leaving out headers and the progress item. A sign filter shows fewer rows than
        // were fetched, so that branch counts the deposit's stored list for the current mode
        // instead.
        if (amountFilterType == AmountFilterType.ALL) {
            item = statementAdapter.getItemCountOfTypes(R.layout.recycler_statement_item)
                    + statementAdapter.getItemCountOfTypes(R.layout.recycler_statement_item_last);
            reachedEnd = item < pageInfo.getTotalSize();
        } else {
            if (searchParameters == null)
                item = mDeposit.getStatements().size();
            else
                item = mDeposit.getFilteredStatement().size();
            reachedEnd = item < pageInfo.getTotalSize();
        }

        return reachedEnd;
    }

    /**
     * The image and message are applied only when the overlay is shown; callers that hide it pass
     * null and 0, which are never used.
     */
    private void toggleEmpty(boolean isVisible, @Nullable String message, @DrawableRes int drawable) {
        if (isVisible) {
            emptyView.setVisibility(View.VISIBLE);
            ((ImageView) emptyView.findViewById(R.id.listviewOverlay_empty_imageView)).setImageResource(drawable);
            ((TextView) emptyView.findViewById(R.id.listviewOverlay_empty_textView)).setText(message);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUpdateEmptyView(int size) {
        if (size > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the new parameters are stored, paging is reset, the list is cleared, search
        // mode is entered, and the first filtered page is requested from the network. If login is
        // required, a login dialog retries the same request once after a successful login, and a
        // second LoginRequiredException is ignored. RESULT_RESTORE drops the filter; any other
        // result code changes nothing.
        if (requestCode == DepositStatementFilterActivity.SEARCH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                searchParameters = (BillSearchParameters) data.getParcelableExtra("SEARCH_PARAMETER_KEY");
                initPaging();
                // populate(null) only empties the adapter; it leaves the empty overlay and the
                // endless-scroll listener alone.
                populate(null);
                setSearchMode(true);
                try {
                    mDeposit.update(CacheControl.FORCE_NETWORK, "StatementFiltered", searchParameters);
                } catch (LoginRequiredException e) {
                    new LoginDialog.Builder((BaseActivity) getActivity(), new LoginDialog.OnSuccessfulLoginListener() {
                        @Override
                        public void onSuccessfulLogin() {
                            try {
                                mDeposit.update(CacheControl.FORCE_NETWORK, "StatementFiltered", searchParameters);
                            } catch (LoginRequiredException e1) {
                                // Ignore.
                            }
                        }
                    }).build().show();
                }
            } else if (resultCode == DepositStatementFilterActivity.RESULT_RESTORE) {
                cancelSearch();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchParameters == null) {
            setupUpdatedAtComponent(mDeposit.getUpdatedAt(mDeposit.getNumber(), "Statement"), fragmentView, handlerTask);
            refresh(null);
        }
    }

    @Override
    public void refresh(@Nullable final CacheControl cacheControl) {
        initPaging();
        if (searchParameters != null) {
            searchParameters.setPageInfo(null);
            try {
                mDeposit.update(cacheControl, "StatementFiltered", searchParameters);
            } catch (LoginRequiredException e) {
                new LoginDialog.Builder((BaseActivity) getActivity(), new LoginDialog.OnSuccessfulLoginListener() {
                    @Override
                    public void onSuccessfulLogin() {
                        try {
                            mDeposit.update(cacheControl, "StatementFiltered", searchParameters);
                        } catch (LoginRequiredException e1) {
                            // Ignore.
                        }
                    }
                }).build().show();
            }
        } else {
            try {
                mDeposit.update(cacheControl, "Statement", null);
            } catch (LoginRequiredException e) {
                new LoginDialog.Builder((BaseActivity) getActivity(), new LoginDialog.OnSuccessfulLoginListener() {
                    @Override
                    public void onSuccessfulLogin() {
                        try {
                            mDeposit.update(cacheControl, "Statement", null);
                        } catch (LoginRequiredException e1) {
                            // Ignore.
                        }
                    }
                }).build().show();
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChange(ChangeNotifyEventArgs eventArgs, String propertyName) {
        if (getContext() == null)
            return;

        // Ignore notifications that do not belong to the current (filtered or unfiltered) mode.
        if ((!(searchParameters == null) && "Statement".equals(propertyName))
                || (searchParameters == null && "StatementFiltered".equals(propertyName)))
            return;

        // A UiNotifier means an update has started: the overlay is hidden, the spinners are turned
        // on, and the header matching the property shows "updating". In filtered mode the turn-off
        // button is hidden until the result arrives.
        if (eventArgs instanceof UiNotifier) {
            UiNotifier event = (UiNotifier) eventArgs;
            toggleEmpty(false, null, 0);
            if (!isRefreshing())
                setRefreshing(true);
            if ("Statement".equals(event.getPropertyName())) {
                updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
            } else if ("StatementFiltered".equals(event.getPropertyName())) {
                cancelFilterComponent.setUpdateText(getResources().getString(R.string.updating));
                turnOffSearchButton.setVisibility(View.GONE);
            }
        } else {
            // Any other event ends the update, whether it succeeded or failed, so the spinners
            // stop and the header text is restored before the outcome is handled.
            setRefreshing(false);

            if (searchParameters == null)
                setUpdatedAtComponent(mDeposit.getUpdatedAt(mDeposit.getNumber(), "Statement"));
            else {
                cancelFilterComponent.setUpdateText(getString(R.string.turn_off_search));
                turnOffSearchButton.setVisibility(View.VISIBLE);
            }

            // On failure, a pending load-more is completed with null so the adapter drops its
            // progress item. An empty list shows the error overlay and clears the stored
            // statements for the current mode. A non-empty list keeps its rows, and the error
            // appears in a snackbar.
            if (eventArgs instanceof ChangeNotifyAvecFailure) {
                final String t = ErrorMessageBuilder.build(eventArgs, "depositstatement");
                if (isLoadingMore) {
                    statementAdapter.onLoadMoreComplete(null);
                    isLoadingMore = false;
                }
                if (isEmpty()) {
                    toggleEmpty(true, t, R.drawable.list_empty_view_image_error);
                    if (searchParameters == null)
                        DepositStatementRepository.getInstance().removeStatementForThisId(mDeposit.getId());
                    else
                        mDeposit.getFilteredStatement().clear();
                } else {
                    if (getView() != null) {
                        Snackbar.make(getView(), t, Snackbar.LENGTH_LONG).show();
                    }
                }
            } else if (eventArgs instanceof ChangeNotifyAvecSuccess) {
                ChangeNotifyAvecSuccess<DepositStatement> changeNotify = (ChangeNotifyAvecSuccess<DepositStatement>) eventArgs;
                List<DepositStatement> stms;
                // An unfiltered first-page success that reports no changed items falls back to the
                // statements the deposit already holds, so the list is redrawn from stored data
                // instead of being emptied.
                if (changeNotify.getPropertyName().equals("Statement") && changeNotify.getChangedItems().size() == 0
                        && pageInfo.equals(PageInfo.FIRST)) {
                    stms = mDeposit.getStatements();
                } else {
                    stms = changeNotify.getChangedItems();
                }
                // The same sign filter is applied to every page. The isLoadingMore flag decides
                // whether the result is appended or replaces the list.
                switch (amountFilterType) {
                    case DEBIT:
                        if (isLoadingMore)
                            populateOnLoadMore(StatementGroup.groupStatementsByDate(getDebitList(stms)));
                        else
                            populate(StatementGroup.groupStatementsByDate(getDebitList(stms)));
                        break;
                    case CREDIT:
                        if (isLoadingMore)
                            populateOnLoadMore(StatementGroup.groupStatementsByDate(getCreditList(stms)));
                        else
                            populate(StatementGroup.groupStatementsByDate(getCreditList(stms)));
                        break;
                    case ALL:
                        if (isLoadingMore)
                            populateOnLoadMore(StatementGroup.groupStatementsByDate(stms));
                        else
                            populate(StatementGroup.groupStatementsByDate(stms));
                        break;
                }

            }
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more is refused while a text search is active, once the last page came back short,
        // or while a refresh or earlier page is in flight;
        // onLoadMoreComplete(null) still has to be called so the adapter drops its progress item.
        if (statementAdapter.hasSearchText() || isReachedEnd() || isRefreshing()) {
            statementAdapter.onLoadMoreComplete(null);
        } else {
            // The request is posted with a 3000 ms delay on a Handler tied to the calling thread's
            // looper. isLoadingMore becomes true only inside the runnable, after the update call
            // has been made.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (searchParameters != null) {
                        // In filtered mode the next page travels inside the search parameters; the
                        // login retry reuses that same parameters object.
                        pageInfo = PagingHelper.getNextPage(pageInfo);
                        searchParameters.setPageInfo(pageInfo);
                        try {
                            mDeposit.update(null, "StatementFiltered", searchParameters);
                        } catch (LoginRequiredException e) {
                            new LoginDialog.Builder((BaseActivity) getActivity(), new LoginDialog.OnSuccessfulLoginListener() {
                                @Override
                                public void onSuccessfulLogin() {
                                    try {
                                        mDeposit.update(null, "StatementFiltered", searchParameters);
                                    } catch (LoginRequiredException e1) {
                                        // Ignore.
                                    }
                                }
                            }).build().show();
                        }
                    } else {
                        // The assignment inside the array initializer advances pageInfo and stores
                        // the new page in arg, so the login retry asks for the same page. For
                        // example, after FIRST (total 10) this becomes the page with total 20 that
                        // isReachedEnd later compares against.
                        final Object[] arg = new Object[]{pageInfo = PagingHelper.getNextPage(pageInfo)};
                        try {
                            mDeposit.update(null, "Statement", arg);
                        } catch (LoginRequiredException e) {
                            new LoginDialog.Builder((BaseActivity) getActivity(), new LoginDialog.OnSuccessfulLoginListener() {
                                @Override
                                public void onSuccessfulLogin() {
                                    try {
                                        mDeposit.update(null, "Statement", arg);
                                    } catch (LoginRequiredException e1) {
                                        // Ignore.
                                    }
                                }
                            }).build().show();
                        }
                    }
                    isLoadingMore = true;
                }
            }, 3000L);
        }
    }

    /**
     * Replaces the whole data set, and a null list only empties it. For a non-null list it
     * installs a new SmoothScrollLinearLayoutManager on every call. It shows the no-data overlay
     * only when the list is empty, no refresh is running and the overlay is hidden, so an error
     * overlay already on screen is kept. It re-registers the endless-scroll listener with a new
     * ProgressItem unless isReachedEnd says the last page came back short.
     */
    private void populate(List<StatementGroup> statementes) {
        if (statementes == null) {
            statementAdapter.updateDataSet(
                    new StatementGroupToFlex(mDeposit, new ArrayList<StatementGroup>(), getContext(), searchParameters != null).convert(), false);
        } else {
            statementAdapter.updateDataSet(
                    new StatementGroupToFlex(mDeposit, statementes, getContext(), searchParameters != null).convert(), false);
            mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            if (statementes.isEmpty()) {
                if (!isRefreshing() && emptyView.getVisibility() == View.GONE) {
                    toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text),
                            R.drawable.list_empty_view_no_data);
                }
            } else
                toggleEmpty(false, null, 0);

            if (!isReachedEnd()) {
                statementAdapter.setEndlessScrollListener(this, new ProgressItem());
            }
        }
    }


    /**
     * Appends a page to the list. A null list only clears the flag and does not call
     * onLoadMoreComplete. A non-empty page is converted, and its first item is cast to
     * StatementItem.
     */
    private void populateOnLoadMore(List<StatementGroup> statementes) {
        if (statementes == null) {
            isLoadingMore = false;
        } else {
            if (!statementes.isEmpty()) {
                List<AbstractFlexibleItem> refinedNewStatements =
                        new StatementGroupToFlex(mDeposit, statementes, getContext(), searchParameters == null ? false : true).convert();

                StatementItem firstItemFromNew = (StatementItem) refinedNewStatements.get(0);
                // The tail can be the progress item, in which case the row before it is used. If
                // the adapter returns null, the first new item stands in, so the header comparison
                // below matches.
                Object lastItem = statementAdapter.getItem(statementAdapter.getItemCount() - 1);
                StatementItem lastItemFromOld;
                if (lastItem instanceof ProgressItem)
                    lastItemFromOld = (StatementItem) statementAdapter.getItem(statementAdapter.getItemCount() - 2);
                else if (lastItem == null)
                    lastItemFromOld = firstItemFromNew;
                else
                    lastItemFromOld = (StatementItem) lastItem;

                // If first item from new dataSet have same date as last item from old one merge this group to old headers.
                if (lastItemFromOld.getHeader().getId().equals(firstItemFromNew.getHeader().getId())) {
                    // Gives the leading new items the old last group's header object, stopping at
                    // the first item with a different header. For example, if the old list ends on
                    // date D and the new page starts with two D items and then an E item, the two
                    // D items join the old D group.
                    for (AbstractFlexibleItem abstractFlexibleItem : refinedNewStatements) {
                        if (((StatementItem) abstractFlexibleItem).getHeader().equals(firstItemFromNew.getHeader()))
                            ((StatementItem) abstractFlexibleItem).setHeader(lastItemFromOld.getHeader());
                        else
                            break;
                    }
                    // The old tail is no longer the end of its group, so it changes from the
                    // "last" layout to the regular row layout.
                    lastItemFromOld.setLayoutRes(R.layout.recycler_statement_item);
                }

                statementAdapter.onLoadMoreComplete(refinedNewStatements);
            } else {
                // An empty page while the adapter holds no statement rows, as when a debit filter
                // leaves nothing, shows the no-data overlay. In every case the progress item is
                // removed.
                if (statementAdapter.getItemCountOfTypes(R.layout.recycler_statement_item) +
                        statementAdapter.getItemCountOfTypes(R.layout.recycler_statement_item_last) == 0)
                    toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text),
                            R.drawable.list_empty_view_no_data);
                statementAdapter.onLoadMoreComplete(null);
            }
            isLoadingMore = false;
        }
    }

    /**
     * setSearchMode(false) clears searchParameters first, so the refresh that follows takes the
     * unfiltered branch.
     */
    private void cancelSearch() {
        setSearchMode(false);
        refresh(null);
    }

    /**
     * Keeps statements whose amount is strictly negative, compared as double. It returns a new
     * list and leaves the input unchanged.
     */
    private List<DepositStatement> getDebitList(List<DepositStatement> stms) {
        List<DepositStatement> debitList = new ArrayList<>();
        for (DepositStatement stm : stms) {
            if (stm.getChangeAmount().getValue().doubleValue() < 0)
                debitList.add(stm);
        }

        return debitList;
    }

    /**
     * Keeps statements whose amount is strictly positive, so zero amounts are excluded here as
     * well as from getDebitList.
     */
    private List<DepositStatement> getCreditList(List<DepositStatement> stms) {
        List<DepositStatement> creditList = new ArrayList<>();
        for (DepositStatement stm : stms) {
            if (stm.getChangeAmount().getValue().doubleValue() > 0)
                creditList.add(stm);
        }

        return creditList;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (buttonView.getId() == allTypeButton.getId()) {
                amountFilterType = AmountFilterType.ALL;
                if (searchParameters == null)
                    populate(StatementGroup.groupStatementsByDate(mDeposit.getStatements()));
                else
                    populate(StatementGroup.groupStatementsByDate(mDeposit.getFilteredStatement()));
            } else if (buttonView.getId() == debitTypeButton.getId()) {
                amountFilterType = AmountFilterType.DEBIT;
                if (searchParameters == null)
                    populate(StatementGroup.groupStatementsByDate(getDebitList(mDeposit.getStatements())));
                else
                    populate(StatementGroup.groupStatementsByDate(getDebitList(mDeposit.getFilteredStatement())));
            } else if (buttonView.getId() == creditTypeButton.getId()) {
                amountFilterType = AmountFilterType.CREDIT;
                if (searchParameters == null)
                    populate(StatementGroup.groupStatementsByDate(getCreditList(mDeposit.getStatements())));
                else
                    populate(StatementGroup.groupStatementsByDate(getCreditList(mDeposit.getFilteredStatement())));
            }
        }
    }
}
