/*
 * Shows the user's loans as one list grouped by status under sticky headers, and keeps it in step
 * with LoanRepository, which it observes from onCreateView until onDestroyView. A refresh asks the
 * repository to update, and shows a login dialog first when one is required. The repository's
 * notifications then drive the spinner, the updated-at text, the empty overlay and the rebuilding
 * of the list. LoanGroupToFlex turns each non-empty LoanGroup into LoanToFlex output: one LoanItem
 * per loan, all sharing a coloured header. Each item gets a ClickHandler, which opens the loan's
 * details on tap or a share and pay-off sheet on long press.
 */
package com.ixnolin.mobilebank.fragments.Lists;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.telvavex.Language;
import com.telvavex.android.widget.TextView;
import com.telvavex.ui.BaseActivity;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.ac.viewers.LoanInfo;
import com.ixnolin.mobilebank.ac.viewers.LoanPaymentView;
import com.ixnolin.mobilebank.adapters.FlexibleBaseAdapter;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.fragments.Lists.Items.HeaderLoanItem;
import com.ixnolin.mobilebank.fragments.Lists.Items.LoanItem;
import com.ixnolin.mobilebank.fragments.NavigationDrawerFragment;
import com.ixnolin.mobilebank.helpers.Translator;
import com.ixnolin.mobilebank.interfaces.Refreshable;
import com.ixnolin.mobilebank.utils.BottomSheetUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.TosandroidSharedPref;
import net.gartavex.Validator;
import net.gartavex.data.ChangeEffectType;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.Loan;
import net.gartavex.objectmodel.LoanGroup;
import net.gartavex.objectmodel.LoanRepository;
import net.gartavex.objectmodel.UiAppConfig;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoansFragment extends NavigationDrawerFragment implements Observer, Refreshable
        , FlexibleAdapter.OnUpdateListener {
    private static final Logger logger = LoggerFactory.getLogger(LoansFragment.class);
    public static final int ID = R.id.navigation_drawer_menu_id_loan;
    /**
     * Main-thread handler that reposts handlerTask so the updated-at text stays current; onPause
     * removes its callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private LinearLayout emptyView;
    /**
     * One layout wraps the list and the other wraps the empty overlay; setRefreshing drives both,
     * so the spinner matches whichever one is visible.
     */
    private SwipeRefreshLayout swipeRefreshLayout, emptySwipeRefreshLayout;
    /**
     * Created lazily by populate or update and cleared in onDestroyView, so null means no list has
     * been shown in the current view yet.
     */
    private FlexibleBaseAdapter loansAdapter;
    private RecyclerView mRecyclerView;
    private BaseActivity baseActivity;
    private BottomSheetLayout bottomSheet;

    /**
     * Inflates the grouped-list layout and registers as a repository observer before refreshing,
     * so that notifications from this first refresh reach update.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        logger.debug("Fragment is creating.");
        // Without this, onCreateOptionsMenu is not called and the refresh action does not appear.
        setHasOptionsMenu(true);
        ((NavigationDrawer) getActivity()).setTitleAndHighlightMenu(R.id.navigation_drawer_menu_id_loan);
        View fragmentView = inflater.inflate(R.layout.frag_layout_grouplist, container, false);
        logger.debug("adding observer to loan repository.");
        LoanRepository.getCurrent().addObserver(this);

        baseActivity = (BaseActivity) getActivity();

        swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.recycler_view);
        emptyView = (LinearLayout) fragmentView.findViewById(R.id.emptyView);
        emptySwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout_empty);
        bottomSheet = (BottomSheetLayout) fragmentView.findViewById(R.id.bottomsheet);
        bottomSheet.setPeekOnDismiss(true);
        initializeSwipeToRefresh();

        // The shared-preference flag forces one network reload and is then cleared, so later views
        // fall back to passing no cache directive.
        if (TosandroidSharedPref.getInstance().getTransactionFlagForLoans()) {
            TosandroidSharedPref.getInstance().setTransactionFlagForLoans(false);
            refresh(CacheControl.FORCE_NETWORK);
        } else {
            refresh(null);
        }

        return fragmentView;
    }

    /**
     * Both layouts start the same forced-network refresh, so pulling either the list or the empty
     * overlay bypasses the cache.
     */
    private void initializeSwipeToRefresh() {
        swipeRefreshLayout.setDistanceToTriggerSync(133);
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

    /**
     * Restores the UI from the repository's current state, because the view may be new or
     * notifications may have arrived while it was paused. If an update is still running, it shows
     * the spinner. Otherwise it shows the no-data overlay when a finished update left nothing to
     * list, and stops any stale spinner.
     */
    @Override
    public void onResume() {
        super.onResume();
        bottomSheet.dismissSheet();
        // Hands handlerTask over so the updated-at text can be refreshed periodically; onPause
        // removes it from mHandler again.
        setupUpdatedAtComponent(LoanRepository.getCurrent().getUpdatedAt(), getView(), handlerTask);
        if (LoanRepository.getCurrent().getCallback() != null &&
                LoanRepository.getCurrent().getCallback().isRunning()) {
            toggleEmpty(false, null, 0);
            if (!isRefreshing()) {
                // Deferred with post so the spinner and the updating text are set once the layout
                // is attached.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(true);
                        updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
                    }
                });
            }
        } else {
            // A non-null updatedAt means at least one update has finished, so an empty list here
            // really is empty rather than not yet loaded.
            if (LoanRepository.getCurrent().getUpdatedAt() != null &&
                    isEmpty()) {
                toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text),
                        R.drawable.list_empty_view_no_data);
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

        // Loans already held by the repository are listed straight away, without waiting for a new
        // notification.
        if (LoanRepository.getCurrent().count() != 0) {
            this.populate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the self-reposting handlerTask so it does not keep running while the fragment is
        // off screen.
        mHandler.removeCallbacks(handlerTask);
    }

    @Override
    public void onDestroyView() {
        logger.debug("Fragment is destroying.");
        super.onDestroyView();
        logger.debug("delete observer from loan repository.");
        // Detaching from the repository keeps update from touching views that are being torn down.
        // The adapter belongs to this view's RecyclerView, so it is dropped and a new view gets a
        // fresh one from populate.
        LoanRepository.getCurrent().deleteObserver(this);
        loansAdapter = null;
    }

    /**
     * Asks the repository to update using the given cache directive; results arrive later through
     * update. When a login is required, a LoginDialog is shown and the same request is retried
     * once the login succeeds.
     */
    @Override
    public void refresh(@Nullable final CacheControl cacheControl) {
        try {
            LoanRepository.getCurrent().update(cacheControl);
        } catch (LoginRequiredException e) {

            LoginDialog dial = new LoginDialog.Builder((BaseActivity) getActivity(), new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        LoanRepository.getCurrent().update(cacheControl);
                    } catch (LoginRequiredException e) {
                    }
                }
            }).build();
            dial.show();
        }
    }

    /**
     * Rebuilds the list from LoanGroup.getAllLoanGroups. A null or empty result leaves the view
     * unchanged. Otherwise the overlay is hidden, and the adapter is either created and configured
     * on first use or given the new items without animation.
     */
    public void populate() {
        List<LoanGroup> list = LoanGroup.getAllLoanGroups();
        if (list != null) {
            if (list.size() == 0) {
                logger.debug("list is empty.");
            } else {
                toggleEmpty(false, null, 0);
                if (loansAdapter == null) {
                    loansAdapter = new FlexibleBaseAdapter(new LoanGroupToFlex(list
                            , getContext()
                    ).convert(), getContext());

                    loansAdapter.setAnimationOnScrolling(false);
                    loansAdapter.setAnimationOnReverseScrolling(false);
                    loansAdapter.setRemoveOrphanHeaders(false);

                    // The layout manager and adapter are attached only when the adapter is first
                    // created; later calls reuse both.
                    mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity(),
                            SmoothScrollLinearLayoutManager.VERTICAL, false));
                    mRecyclerView.setAdapter(loansAdapter);

                    // Headers are shown from the start and made sticky, and swipe actions are
                    // turned off for loan rows.
                    loansAdapter.setDisplayHeadersAtStartUp(true);
                    loansAdapter.setSwipeEnabled(false);
                    loansAdapter.enableStickyHeaders();
                } else {
                    loansAdapter.updateDataSet(new LoanGroupToFlex(list,
                            getContext()).convert(), false);
                }
            }
        }
    }

    /**
     * Handles repository notifications. A UiNotifier marks an update in progress: the overlay is
     * hidden and the spinner and updating text are shown. Any other event ends the update: the
     * timestamp is refreshed and the spinner stopped, and then failure or success is handled.
     */
    @Override
    public void update(Observable observable, Object data) {
        logger.debug("update method called.");
        if (data instanceof ChangeNotifyEventArgs) {
            ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) data;

            if (eventArgs instanceof UiNotifier) {
                toggleEmpty(false, null, 0);
                if (!isRefreshing()) {
                    setRefreshing(true);
                }
                updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
            } else {
                setUpdatedAtComponent(LoanRepository.getCurrent().getUpdatedAt());
                setRefreshing(false);

                // On failure, the error text is shown in a Snackbar only when items are already
                // listed; with an empty list, the overlay shows the error image instead.
                if (eventArgs instanceof ChangeNotifyAvecFailure) {
                    String errorText = ErrorMessageBuilder.build(eventArgs, "common");

                    if (isEmpty()) {
                        toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text),
                                R.drawable.list_empty_view_image_error);
                    } else {
                        Snackbar.make(getView(), errorText, Snackbar.LENGTH_LONG).show();
                    }
                } else if (data instanceof ChangeNotifyAvecSuccess) {
                    bottomSheet.dismissSheet();
                    ChangeNotifyAvecSuccess<Loan> successEvent = (ChangeNotifyAvecSuccess<Loan>) eventArgs;
                    // The no-data overlay is shown first; populate hides it again if the
                    // repository now has loan groups.
                    if (isEmpty()) {
                        toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text),
                                R.drawable.list_empty_view_no_data);
                    }
                    // A complete reload goes through populate; other change types create the
                    // adapter if needed and then replace its whole data set.
                    if (successEvent.getChangeEffectType() == ChangeEffectType.CompleteReload) {
                        populate();
                    } else {
                        if (loansAdapter == null) {
                            loansAdapter = new
                                    FlexibleBaseAdapter(new LoanGroupToFlex(LoanGroup
                                    .getAllLoanGroups(),
                                    baseActivity).convert(), getContext());
                            mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity(),
                                    SmoothScrollLinearLayoutManager.VERTICAL, false));
                            mRecyclerView.setAdapter(loansAdapter);
                        }
                        loansAdapter.updateDataSet(new LoanGroupToFlex(LoanGroup
                                .getAllLoanGroups(),
                                getContext()).convert());

                    }
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh_overflow, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The refresh action shows the spinner at once and forces a network load, returning true to
     * mark the item as handled; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.action_refresh) {
            setRefreshing(true);
            refresh(CacheControl.FORCE_NETWORK);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * this Runnable will displays the refresh Time.
     */
    private Runnable handlerTask = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself every UpdatedAtComponent.UPDATE_PERIOD and refreshes the shown
            // update time each round; once the fragment is detached, the chain stops.
            if (!isDetached()) {
                setUpdatedAtComponent(LoanRepository.getCurrent().getUpdatedAt());
                mHandler.postDelayed(this, UpdatedAtComponent.UPDATE_PERIOD);
            }
        }
    };

    /**
     * List-size callback: shows the overlay when there are no items and hides it when there are
     * some.
     */
    @Override
    public void onUpdateEmptyView(int listSize) {
        if (listSize > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the overlay with the given image and message, or hides it. When hiding, the message
     * and image id are ignored, so callers pass null and 0.
     */
    private void toggleEmpty(boolean show, @Nullable String emptyMessage, @DrawableRes int imageResId) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            ImageView iv = (ImageView) emptyView.findViewById(R.id.listviewOverlay_empty_imageView);
            iv.setImageResource(imageResId);
            TextView tv = (TextView) emptyView.findViewById(R.id.listviewOverlay_empty_textView);
            tv.setText(emptyMessage);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * True when no adapter exists yet or the adapter holds no items.
     */
    private boolean isEmpty() {
        return loansAdapter == null || loansAdapter.isEmpty();
    }

    private void setRefreshing(boolean isRefreshing) {
        swipeRefreshLayout.setRefreshing(isRefreshing);
        emptySwipeRefreshLayout.setRefreshing(isRefreshing);
    }

    /**
     * True only when both layouts are refreshing; if just one is, callers treat it as not
     * refreshing, and setRefreshing then brings both back in step.
     */
    private boolean isRefreshing() {
        return emptySwipeRefreshLayout.isRefreshing()
                &&
                swipeRefreshLayout.isRefreshing();
    }

    /**
     * Resets the first selected row's front view to white when its view holder is on screen;
     * findViewHolderForAdapterPosition returns null for rows that are not laid out. It then clears
     * the adapter's selection. Runs when the long-press sheet is dismissed.
     */
    private void clearSelection() {
        if (loansAdapter != null && !loansAdapter.getSelectedPositions().isEmpty()) {
            if (mRecyclerView.findViewHolderForAdapterPosition(loansAdapter.getSelectedPositions().get(0)) != null) {
                ((ExpandableViewHolder) mRecyclerView.findViewHolderForAdapterPosition(loansAdapter.getSelectedPositions().get(0))).getFrontView().setBackgroundColor(getResources().getColor(android.R.color.white));
            }
            loansAdapter.clearSelection();
        }
    }


    /**
     * Converts one group's loans into list items that all share one HeaderLoanItem. Each
     * conversion appends to outPut, and LoanGroupToFlex creates a fresh instance for every group
     * and converts it once.
     */
    private class LoanToFlex {

        private List<Loan> loanList;
        private int barColor;
        private int dividerColor;
        private Resources resource;
        private String headerName;
        private List<AbstractFlexibleItem> outPut = new ArrayList<>();
        HeaderLoanItem headerItem;


        LoanToFlex(List<Loan> loanList, String headerName, int barColor, int dividerColor
                , Resources resource) {
            this.loanList = loanList;
            this.headerName = headerName;
            this.barColor = barColor;
            this.dividerColor = dividerColor;
            this.resource = resource;
        }

        /**
         * Builds the header with headerName as its title and barColor as its colour, then adds one
         * item per loan; a null or empty list yields an empty result. For example, three loans
         * give normal, normal, last.
         */
        private List<AbstractFlexibleItem> convertToSpecificElementType() {
            headerItem = new HeaderLoanItem(headerName);
            headerItem.setTitle(headerName);
            headerItem.setColor(barColor);
            AbstractFlexibleItem result;

            if (!listIsEmpty()) {

                if (isSingleElementList()) {

                    result = generateLastElementFromLoan(loanList.get(0));
                    if (result != null) {
                        outPut.add(result);
                    }
                } else {

                    List<AbstractFlexibleItem> resultList = generateGroupElementsFromLoans();
                    if (resultList != null && !resultList.isEmpty()) {
                        outPut.addAll(resultList);
                    }
                }
            }
            return outPut;
        }

        /**
         * Every loan except the last uses the normal row layout, and the final one uses the
         * closing layout; after the loop, i equals size - 1. For two loans: loan 0 is normal, then
         * loan 1 is last.
         */
        private List<AbstractFlexibleItem> generateGroupElementsFromLoans() {

            List<AbstractFlexibleItem> result = new ArrayList<>(loanList.size());
            int i;
            for (i = 0; i < loanList.size() - 1; i++) {
                result.add(generateNormalElementFromLoan(loanList.get(i)));
            }
            result.add(generateLastElementFromLoan(loanList.get(i)));

            return result;
        }

        private boolean listIsEmpty() {
            return loanList == null || loanList.isEmpty();
        }

        private boolean isSingleElementList() {
            return loanList.size() == 1;
        }

        /**
         * Same as the normal element except for the last-row layout, which is used for the final
         * loan of a group.
         */
        private AbstractFlexibleItem generateLastElementFromLoan(Loan loan) {

            // The item is keyed by the loan id as a string; ClickHandler receives a loan id string
            // and looks the loan up in LoanRepository.
            LoanItem loanItem = new LoanItem(String.valueOf(loan.getId()),
                    headerItem, generateHandler());
            loanItem.setLayoutRes(R.layout.recycler_loan_item_last);

            extractFromLoanToLoanItem(loan, loanItem);
            setLoanItemColors(loanItem);

            return loanItem;
        }

        private AbstractFlexibleItem generateNormalElementFromLoan(Loan loan) {

            LoanItem loanItem = new LoanItem(String.valueOf(loan.getId()),
                    headerItem, generateHandler());
            loanItem.setLayoutRes(R.layout.recycler_loan_item);

            extractFromLoanToLoanItem(loan, loanItem);
            setLoanItemColors(loanItem);

            return loanItem;
        }

        /**
         * The label is the loan's name, or its number when the name is null or empty. The amount
         * is the decorated value, or "na" when Validator.isNull reports no value.
         */
        private void extractFromLoanToLoanItem(Loan account, LoanItem loanItem) {

            loanItem.setAccount_id((account.getName() == null || account.getName().isEmpty())
                    ? account.getNumber() : account.getName());

            loanItem.setAmount((Validator.isNull(account.getAmount().getValue())) ? "na" :
                    Decorator.decorate(account.getAmount()));
        }

        /**
         * The bar takes the group colour, while the divider uses the app's default divider colour.
         */
        private void setLoanItemColors(LoanItem loanItem) {

            loanItem.setBarColor(barColor);
            loanItem.setDividerColor(resource.getColor(R.color.app_list_default_divider));
        }
    }

    /**
     * Flattens all loan groups into a single item list. Each group's colour is chosen by its name,
     * and its header title comes from the translated status of its first loan.
     */
    private class LoanGroupToFlex {

        private List<LoanGroup> loanGroups;
        private ArrayList convertedItems;
        private Resources resources;
        private Context context;
        private String groupHeaderName;
        private HashMap<String, ItemAttributes> itemAttrMap;

        LoanGroupToFlex(@NonNull List<LoanGroup> loanGroups, Context context) {
            this.loanGroups = loanGroups;
            this.convertedItems = new ArrayList();
            this.resources = context.getResources();
            this.context = context;
            this.itemAttrMap = new HashMap<>();
            initArrMap();
        }

        /**
         * Maps each known group key to its colour attributes. Every group name reaching
         * convertLoanGroupToFlexGroup must be one of these keys, since the lookup result is used
         * without a null check.
         */
        private void initArrMap() {
            itemAttrMap.put(LoanGroup.ACTIVE_KEY, new ItemAttributes(R.color.loan_ACTIVE));
            itemAttrMap.put(LoanGroup.DOUBTFUL_RECEIPT_KEY, new ItemAttributes(R.color.loan_DOUBTFUL_RECEIPT));
            itemAttrMap.put(LoanGroup.FREE_KEY, new ItemAttributes(R.color.loan_FREE));
            itemAttrMap.put(LoanGroup.OTHER_KEY, new ItemAttributes(R.color.loan_OTHER));
            itemAttrMap.put(LoanGroup.PAID_INCOMPLETE_KEY, new ItemAttributes(R.color.loan_PAID_INCOMPLETE));
            itemAttrMap.put(LoanGroup.SARRESID_GOZASHTE_KEY, new ItemAttributes(R.color.loan_SARRESID_GOZASHTE));
            itemAttrMap.put(LoanGroup.SETTLEMENT_READY_KEY, new ItemAttributes(R.color.loan_SETTLEMENT_READY));
            itemAttrMap.put(LoanGroup.SUSPEND_KEY, new ItemAttributes(R.color.loan_SUSPEND));
            itemAttrMap.put(LoanGroup.UNPAID_KEY, new ItemAttributes(R.color.loan_UNPAID));

        }

        /**
         * Skips null or empty groups. For each remaining group, groupHeaderName is set before
         * conversion because convertLoanGroupToFlexGroup reads that field. Items are appended in
         * the order getAllLoanGroups returns the groups.
         */
        @NonNull
        private List<AbstractFlexibleItem> convert() {

            List<AbstractFlexibleItem> result;

            for (LoanGroup loanGroup : loanGroups) {

                if (!loanGroup.isNullOrEmpty()) {
                    groupHeaderName = Translator.TranslateLoanStatus(context,
                            loanGroup.getItems().get(0).getStatus());
                    result = convertLoanGroupToFlexGroup(loanGroup);
                    if (result != null && !result.isEmpty()) {
                        convertedItems.addAll(result);
                    }
                }
            }
            return convertedItems;
        }

        @NonNull
        private List<AbstractFlexibleItem> convertLoanGroupToFlexGroup(@NonNull LoanGroup loans) {

            List<AbstractFlexibleItem> result =  new ArrayList<>();
            String groupName = loans.getName();
            List<Loan> groupLoans = loans.getItems();
            int barColor;
            int dividersColor;

            if (!groupLoans.isEmpty()) {

                // ItemAttributes holds colour resource ids, which are resolved to colour values
                // here.
                ItemAttributes itemAttributes = itemAttrMap.get(groupName);
                barColor = resources.getColor(itemAttributes.getBarColor());
                dividersColor = resources.getColor(itemAttributes.getDividerColor());

                result = new LoanToFlex(groupLoans, groupHeaderName
                        , barColor
                        , dividersColor
                        , resources).convertToSpecificElementType();
            }

            return result;
        }


    }


    /**
     * A new handler for each item; it needs no state beyond the enclosing fragment.
     */
    private ViewHolderClickHandler generateHandler() {
        return new ClickHandler();
    }

    private class ClickHandler implements ViewHolderClickHandler {

        /**
         * Opens a bottom sheet for the loan. Share is always offered. Pay-off is added after it
         * only when the loan has detail, loan payment is enabled in UiAppConfig and the loan is
         * payable; the LinkedHashMap keeps that order. Always returns true.
         */
        @Override
        public boolean onLongClick(final String loanId) {

            final Loan loan = LoanRepository.getCurrent().get(loanId);

            Map<Integer, Drawable> menuItemIcons = new LinkedHashMap<>();
            menuItemIcons.put(R.string.action_share
                    , getResources().getDrawable(R.drawable.menu_item_icon_share));

            if (loan.isDetailAvailable()
                    && UiAppConfig.getCurrent().isLoanPaymentIsAvailable()
                    && loan.isPayable()) {

                menuItemIcons.put(R.string.menu_payoff,
                        getResources().getDrawable(R.drawable.menu_item_icon_payment_loan));
            }

            // The title is the name, or the number when the name is null or blank; unlike the list
            // label, a name made only of spaces also falls back to the number.
            String bottomSheetTitle = (loan.getName() == null || loan.getName().trim().length() == 0) ?
                    loan.getNumber() :
                    loan.getName();

            MenuSheetView menuSheetView = BottomSheetUtil.createBottomSheet(baseActivity, bottomSheetTitle, menuItemIcons, getResources().getColor(R.color.colorPrimaryDark), new MenuSheetView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Menu items are told apart by the same string resource ids used as keys in
                    // menuItemIcons.
                    if (menuItem.getItemId() == R.string.menu_payoff) {
                        Intent intent = new Intent(baseActivity, LoanPaymentView.class);
                        // Same extra key that onClick uses when opening LoanInfo.
                        intent.putExtra("KeyNameCornId", loan.getId());
                        bottomSheet.dismissSheet();
                        startActivity(intent);
                    }
                    if (menuItem.getItemId() == R.string.action_share) {

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The bank name follows the app language: the English string when the
                        // language is English, the Persian string otherwise.
                        String bankName = (AppConfig.getLanguage() == Language.English)
                                ? getResources().getString(R.string.bankName_english)
                                : getResources().getString(R.string.bankName_persian);
                        String loanNumber = loan.getNumber();
                        // share_loan is filled with the username, the loan number and the bank
                        // name, in that order.
                        String text = String.format(getResources().getString(R.string.share_loan),
                                AppConfig.getNameOfUsername(), loanNumber, bankName);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                        sendIntent.setType("text/plain");
                        bottomSheet.dismissSheet();
                        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.dialog_title_share)));
                    }
                    return true;
                }
            });

            // Clearing the selection on dismiss removes the long-pressed row's highlight.
            bottomSheet.addOnSheetDismissedListener(new OnSheetDismissedListener() {
                @Override
                public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                    clearSelection();
                }
            });

            // Brought to the front so the sheet is drawn above the list when it is shown.
            bottomSheet.bringToFront();
            bottomSheet.showWithSheetView(menuSheetView);
            return true;
        }

        /**
         * Does nothing unless loan detail is enabled in UiAppConfig. Then it shows an error
         * message box for a loan without detail, or opens LoanInfo with the loan id.
         */
        @Override
        public void onClick(final String loanId) {

            final Loan loan = LoanRepository.getCurrent().get(loanId);
            if (UiAppConfig.getCurrent().isLoanDetailIsAvailable()) {

                if (!loan.isDetailAvailable()) {

                    String message = getResources().getString(R.string.message_on_loan_has_no_detail);
                    MessageBox.show(baseActivity, message, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                } else {
                    Intent intent = new Intent(baseActivity, LoanInfo.class);
                    intent.putExtra("KeyNameCornId", loan.getId());
                    startActivity(intent);
                }
            }
        }
    }
}
