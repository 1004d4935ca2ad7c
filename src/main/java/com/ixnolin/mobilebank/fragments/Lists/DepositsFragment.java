/*
 * Shows the user's deposits as a grouped list with sticky headers, fed by the observable
 * DepositRepository. onResume registers the fragment as an observer and starts a refresh. That
 * refresh is forced to the network when a shared-preference flag is set. onPause unregisters the
 * fragment and stops the periodic "updated at" timer. update() reacts to repository notifications:
 * a UiNotifier marks the start of a load, a failure shows an error, and other change events
 * rebuild the list through populate. populate runs DepositGroupToFlex and DepositToFlex to build a
 * total-amount header and one block of rows per group; taps open details, and long presses open a
 * bottom sheet of share and transfer actions.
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
import android.support.v7.widget.LinearLayoutManager;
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
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.ac.viewers.DepositInfo;
import com.ixnolin.mobilebank.ac.viewers.TransferDposACH;
import com.ixnolin.mobilebank.ac.viewers.TransferDposNFT;
import com.ixnolin.mobilebank.ac.viewers.TransferDposRTG;
import com.ixnolin.mobilebank.ac.viewers.TransferDposSOT;
import com.ixnolin.mobilebank.adapters.DepositsAdapter;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.fragments.Lists.Items.DepositItem;
import com.ixnolin.mobilebank.fragments.Lists.Items.HeaderDepositItem;
import com.ixnolin.mobilebank.fragments.Lists.Items.ListHeaderItem;
import com.ixnolin.mobilebank.fragments.NavigationDrawerFragment;
import com.ixnolin.mobilebank.interfaces.Refreshable;
import com.ixnolin.mobilebank.utils.BottomSheetUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.TosandroidSharedPref;
import net.gartavex.Validator;
import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.Amount;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositGrouping;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.Ownership;
import net.gartavex.objectmodel.UiAppConfig;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DepositsFragment extends NavigationDrawerFragment implements Observer, Refreshable, FlexibleAdapter.OnUpdateListener {
    /**
     * Same id that onCreateView passes to setTitleAndHighlightMenu, so the drawer entry and this
     * fragment are matched by it.
     */
    public static final int ID = R.id.navigation_drawer_menu_id_deposit;
    private static final Logger logger = LoggerFactory.getLogger(DepositsFragment.class);
    /**
     * Bound to the main looper, so handlerTask and its reposts always run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private RecyclerView mRecyclerView;
    private DepositsAdapter depositsAdapter;
    private View fragmentView;
    private LinearLayout emptyView;
    private SwipeRefreshLayout swipeRefreshLayout, emptySwipeRefreshLayout;
    private BaseActivity baseActivity;
    private BottomSheetLayout bottomSheet;
    /**
     * Reschedules itself: each run refreshes the "updated at" label from the repository and posts
     * itself again after UPDATE_PERIOD. The loop ends when the fragment is detached or when
     * onPause removes the callback.
     */
    private Runnable handlerTask = new Runnable() {
        @Override
        public void run() {
            // Once detached, skipping both the label update and the repost is what ends the loop.
            if (!isDetached()) {
                setUpdatedAtComponent(DepositRepository.getCurrent().getUpdatedAt());
                mHandler.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
            }
        }
    };
    /**
     * Written by computeTotalAmount when any deposit is not a user asset, and read right after by
     * setTotalAmount to show the hint on the total header.
     */
    private boolean isUserDepositNotAssetAvailable;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        logger.debug("Fragment is creating.");
        // Needed so that onCreateOptionsMenu is called and adds the refresh menu.
        setHasOptionsMenu(true);
        ((NavigationDrawer) getActivity()).setTitleAndHighlightMenu(R.id.navigation_drawer_menu_id_deposit);
        fragmentView = inflater.inflate(R.layout.frag_layout_grouplist, container, false);
        baseActivity = (BaseActivity) getActivity();
        swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipeRefreshLayout);
        emptyView = (LinearLayout) fragmentView.findViewById(R.id.emptyView);
        emptySwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout_empty);
        bottomSheet = (BottomSheetLayout) fragmentView.findViewById(R.id.bottomsheet);
        bottomSheet.setPeekOnDismiss(true);
        // The peek offset is half the display height in pixels; for example, a 1920-pixel-tall
        // display gives 960.
        bottomSheet.setPeekSheetTranslation(baseActivity.getWindowManager().getDefaultDisplay().getHeight() / 2);
        // Must come after both SwipeRefreshLayouts are looked up, because it sets listeners on
        // them.
        initializeSwipeToRefresh();
        mRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.recycler_view);
        // Only the layout manager is set here; the adapter is attached later, in populate, once
        // deposit groups exist.
        mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        return fragmentView;
    }

    /**
     * Both layouts get the same forced-network refresh, so pull-to-refresh works whether the list
     * or the empty view is showing.
     */
    private void initializeSwipeToRefresh() {
        // Pull distance, in pixels, that the gesture must reach before onRefresh fires.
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
     * Rebuilds the list from DepositGrouping. A null or empty group list leaves the screen as it
     * is, without touching the empty view. The first call with data creates and configures the
     * adapter; later calls swap the data set into the existing adapter.
     */
    public void populate() {
        List<DepositGrouping> list = DepositGrouping.getAllDepositGroups();
        if (list != null) {
            if (list.size() == 0) {
                logger.debug("list is empty.");
            } else {
                // Data exists, so any no-data or error overlay left by toggleEmpty is hidden
                // before rows are shown.
                toggleEmpty(false, null, 0);
                if (depositsAdapter == null) {
                    // A new converter is built on every call, because DepositGroupToFlex
                    // accumulates its output list and header.
                    depositsAdapter = new DepositsAdapter(new DepositGroupToFlex(DepositGrouping.getAllDepositGroups(), baseActivity).convert(), this);
                    depositsAdapter.setAnimationOnScrolling(false);
                    depositsAdapter.setAnimationOnReverseScrolling(false);
                    depositsAdapter.setRemoveOrphanHeaders(false);
                    // setAdapter runs before the header options below, so the adapter is already
                    // attached to mRecyclerView when headers and sticky headers are turned on.
                    mRecyclerView.setAdapter(depositsAdapter);
                    depositsAdapter.setDisplayHeadersAtStartUp(true);
                    depositsAdapter.setSwipeEnabled(false);
                    depositsAdapter.enableStickyHeaders();
                } else {
                    // Replaces the items without animation (false), keeping the existing adapter,
                    // its settings and its sticky headers.
                    depositsAdapter.updateDataSet(new DepositGroupToFlex(DepositGrouping.getAllDepositGroups(), baseActivity).convert(), false);
                }
            }
        }
    }

    @Override
    public void onResume() {
        logger.debug("Fragment is resuming.");
        super.onResume();
        // Closes any action sheet left open from before the pause, since the deposit it was opened
        // for may have changed.
        bottomSheet.dismissSheet();
        logger.debug("Adding observer to DepositRepository.");
        DepositRepository.getCurrent().addObserver(this);
        // The flag is consumed once: it is cleared before the forced network refresh, so the next
        // resume calls refresh(null) unless the flag is set again.
        if (TosandroidSharedPref.getInstance().getTransactionFlagForDepositList()) {
            TosandroidSharedPref.getInstance().setTransactionFlagForDepositList(false);
            refresh(CacheControl.FORCE_NETWORK);
        } else refresh(null);
        // Hands handlerTask to the updated-at component, together with the repository's last
        // update time and the fragment view.
        setupUpdatedAtComponent(DepositRepository.getCurrent().getUpdatedAt(), getView(), handlerTask);
        // A running repository callback means a load is still in progress. The overlay is hidden
        // and the spinner is shown, posted to the RecyclerView's queue so it runs after the
        // current layout pass.
        if (DepositRepository.getCurrent().getCallback() != null && DepositRepository.getCurrent().getCallback().isRunning()) {
            toggleEmpty(false, null, 0);
            if (!isRefreshing()) {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(true);
                        updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
                    }
                });
            }
        } else {
            // A null update time means no load has finished yet, so the no-data view is shown only
            // after a real load that left the adapter empty.
            if (DepositRepository.getCurrent().getUpdatedAt() != null && isEmpty()) {
                toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text), R.drawable.list_empty_view_no_data);
            }
            // No load is running, so a spinner still left on is switched off, again through a post
            // on the RecyclerView.
            if (isRefreshing()) {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                });
            }
        }

        // Rows are rebuilt on resume only when the repository already holds deposits; otherwise
        // update() fills them when a load completes.
        if (DepositRepository.getCurrent().count() != 0)
            populate();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: the timer stops and the observer is removed, so no repository
        // notifications reach the paused fragment.
        mHandler.removeCallbacks(handlerTask);
        logger.debug("Deleting observer from DepositRepository.");
        DepositRepository.getCurrent().deleteObserver(this);
    }

    @Override
    public void onDestroyView() {
        logger.debug("Fragment is destroying.");
        super.onDestroyView();
    }

    @Override
    public void update(Observable observable, Object o) {
        logger.debug("update method called.");
        bottomSheet.dismissSheet();
        // A UiNotifier marks the start of a load: the overlay is hidden, the spinner is turned on
        // if needed, and the label reads "updating".
        if (o instanceof UiNotifier) {
            logger.debug("UiNotifier update");
            toggleEmpty(false, null, 0);
            if (!isRefreshing())
                setRefreshing(true);
            updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
        } else {
            // Any other argument means a load has ended: the timestamp is refreshed and the
            // spinner stops. Only ChangeNotifyEventArgs go on to the error or rebuild logic.
            setUpdatedAtComponent(DepositRepository.getCurrent().getUpdatedAt());
            setRefreshing(false);
            if (o instanceof ChangeNotifyEventArgs) {
                ChangeNotifyEventArgs args = (ChangeNotifyEventArgs) o;
                if (args instanceof ChangeNotifyAvecFailure) {
                    logger.debug("failure update");
                    String msg = ErrorMessageBuilder.build(args, "common");
                    // With nothing listed, the error replaces the list in the empty view with an
                    // error image. Otherwise the old rows stay and the message appears as a long
                    // Snackbar, provided the view still exists.
                    if (isEmpty()) {
                        toggleEmpty(true, msg, R.drawable.list_empty_view_image_error);
                    } else if (getView() != null) {
                        Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG)
                                .show();
                    }
                    logger.debug("cause of failure is:{}:", msg);
                } else {
                    // After a success with an empty adapter, the no-data view is shown first. The
                    // populate call below hides it again through toggleEmpty(false) if deposit
                    // groups came back.
                    if (args instanceof ChangeNotifyAvecSuccess) {
                        if (isEmpty())
                            toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text), R.drawable.list_empty_view_no_data);
                    }
                    populate();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh_overflow, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item turns the spinners on at once instead of waiting for the UiNotifier;
        // every other item goes to the superclass, which decides the return value.
        boolean eventConsumed = true;
        if (item.getItemId() == R.id.action_refresh) {
            setRefreshing(true);
            logger.debug("refresh method called from Menu");
            refresh(CacheControl.FORCE_NETWORK);
        } else {
            eventConsumed = super.onOptionsItemSelected(item);
        }

        return eventConsumed;
    }

    @Override
    public void refresh(@Nullable final CacheControl cacheControl) {
        logger.debug("refresh method called.");
        try {
            DepositRepository.getCurrent().update(cacheControl);
        } catch (LoginRequiredException e) {
            LoginDialog.Builder loginDialogBuilder = new LoginDialog.Builder((BaseActivity) getActivity(), new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        DepositRepository.getCurrent().update(cacheControl);
                    } catch (LoginRequiredException e) {
                        // ignored
                    }
                }
            });
            loginDialogBuilder.build().show();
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

    /**
     * When visible is true, the image and message are set together with the visibility. When
     * hiding, msg and res are not read, which is why callers pass null and 0.
     */
    private void toggleEmpty(boolean visible, @Nullable String msg, @DrawableRes int res) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
            ((ImageView) emptyView.findViewById(R.id.listviewOverlay_empty_imageView)).setImageResource(res);
            ((TextView) emptyView.findViewById(R.id.listviewOverlay_empty_textView)).setText(msg);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private boolean isEmpty() {
        // No adapter yet counts as empty, so overlays can be chosen before the first populate.
        return depositsAdapter == null || depositsAdapter.isEmpty();
    }

    private void setRefreshing(boolean refreshing) {
        // Both layouts are always set together, because only one of them is on screen at a time:
        // the list or the empty view.
        swipeRefreshLayout.setRefreshing(refreshing);
        emptySwipeRefreshLayout.setRefreshing(refreshing);
    }

    private boolean isRefreshing() {
        // True only when both spinners are on; since setRefreshing always sets both, a mismatch
        // reads as not refreshing.
        return emptySwipeRefreshLayout.isRefreshing() && swipeRefreshLayout.isRefreshing();
    }

    /**
     * Restores a white background on the first selected row's front view, but only if that row's
     * view holder is on screen. The adapter's selection is then cleared either way.
     */
    private void clearSelection() {
        if (depositsAdapter != null && !depositsAdapter.getSelectedPositions().isEmpty()) {
            if (mRecyclerView.findViewHolderForAdapterPosition(depositsAdapter.getSelectedPositions().get(0)) != null) {
                ((ExpandableViewHolder) mRecyclerView.findViewHolderForAdapterPosition(
                        depositsAdapter.getSelectedPositions().get(0))).getFrontView()
                        .setBackgroundColor(getResources().getColor(android.R.color.white));
            }
            depositsAdapter.clearSelection();
        }
    }

    private ViewHolderClickHandler generateHandler() {
        // A new ClickHandler is made for each DepositItem, so each handler keeps its own item
        // field.
        return new ClickHandler();
    }

    private class ClickHandler implements ViewHolderClickHandler {
        /**
         * Set on every click from the repository by deposit id, so the sheet and the intents use
         * the repository's current Deposit object.
         */
        Deposit item;

        @Override
        public boolean onLongClick(final String DepositId) {
            item = DepositRepository.getCurrent().get(DepositId);

            // LinkedHashMap keeps insertion order, so Share is always first and the transfers
            // follow in a fixed order. The string resource ids used as keys are the same ids
            // checked in onMenuItemClick.
            java.util.Map<Integer, Drawable> menuItems = new LinkedHashMap<Integer, Drawable>();
            menuItems.put(R.string.action_share, getResources().getDrawable(R.drawable.menu_item_icon_share));

            // Transfer actions appear only for deposits that can be a transfer source, and each
            // one only when its UiAppConfig switch is on.
            if (item.canBeSource()) {
                if (UiAppConfig.getCurrent().isNormalDepositTransferIsAvailable())
                    menuItems.put(R.string.act_deposit_bn_NormalTransfer, getResources().getDrawable(R.drawable.service_menu_item_icon_transfer_normal));
                if (UiAppConfig.getCurrent().isAddAutoTransferIsAvailable())
                    menuItems.put(R.string.act_deposit_bn_StandingOrder, getResources().getDrawable(R.drawable.service_menu_item_icon_transfer_standingorder));
                if (UiAppConfig.getCurrent().isRtgsServiceIsAvailable())
                    menuItems.put(R.string.act_deposit_bn_RTGS, getResources().getDrawable(R.drawable.service_menu_item_icon_transfer_rtgs));
                if (UiAppConfig.getCurrent().isAchServiceIsAvailable())
                    menuItems.put(R.string.act_deposit_bn_ACH, getResources().getDrawable(R.drawable.service_menu_item_icon_transfer_ach));
            }

            String title = item.getNumber();

            // The sheet title is the deposit number; the listener below sends each menu id to its
            // action.
            final MenuSheetView menuSheetView = BottomSheetUtil.createBottomSheet(baseActivity, title, menuItems, getResources().getColor(R.color.colorPrimaryDark), new MenuSheetView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Share builds plain text from the share_deposit template: account holder
                    // name, deposit number, IBAN and a bank name in the current language. The
                    // number is prefixed with U+200E, a left-to-right mark, so it keeps its
                    // direction inside right-to-left text.
                    if (menuItem.getItemId() == R.string.action_share) {
                        final Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        String bank_name;
                        if (AppConfig.getLanguage() == Language.English) {
                            bank_name = getResources().getString(R.string.bankName_english);
                        } else {
                            bank_name = getResources().getString(R.string.bankName_persian);
                        }
                        String str = String.format(getResources().getString(R.string.share_deposit), AppConfig.getNameOfUsername(), "\u200e" + item.getNumber(), item.getIBAN(), bank_name);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, str);
                        sendIntent.setType("text/plain");
                        String t = getResources().getString(R.string.dialog_title_share);
                        // In Persian, the chooser title gets a U+200F right-to-left mark so it
                        // lays out right to left.
                        if (AppConfig.getLanguage() == Language.Persian)
                            t = "\u200f" + t;
                        bottomSheet.dismissSheet();
                        startActivity(Intent.createChooser(sendIntent, t));
                    }
                    // Each transfer action opens its screen with the deposit id under
                    // "KeyNameCornId", dismissing the sheet before the activity starts.
                    if (menuItem.getItemId() == R.string.act_deposit_bn_NormalTransfer) {
                        Intent intent = new Intent(baseActivity, TransferDposNFT.class);
                        intent.putExtra("KeyNameCornId", item.getId());
                        bottomSheet.dismissSheet();
                        startActivity(intent);
                    }

                    if (menuItem.getItemId() == R.string.act_deposit_bn_StandingOrder) {
                        Intent intent = new Intent(baseActivity, TransferDposSOT.class);
                        intent.putExtra("KeyNameCornId", item.getId());
                        bottomSheet.dismissSheet();
                        startActivity(intent);
                    }
                    if (menuItem.getItemId() == R.string.act_deposit_bn_RTGS) {
                        Intent intent = new Intent(baseActivity, TransferDposRTG.class);
                        intent.putExtra("KeyNameCornId", item.getId());
                        bottomSheet.dismissSheet();
                        startActivity(intent);
                    }
                    if (menuItem.getItemId() == R.string.act_deposit_bn_ACH) {
                        Intent intent = new Intent(baseActivity, TransferDposACH.class);
                        intent.putExtra("KeyNameCornId", item.getId());
                        bottomSheet.dismissSheet();
                        startActivity(intent);
                    }
                    // Always reports the click as handled, including for ids that match no branch.
                    return true;
                }
            });

            // Clears the row highlight whenever the sheet closes, whether from an action or from a
            // user dismissal.
            bottomSheet.addOnSheetDismissedListener(new OnSheetDismissedListener() {
                @Override
                public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                    clearSelection();
                }
            });
            // Raised above the list, so the sheet draws over the RecyclerView.
            bottomSheet.bringToFront();
            bottomSheet.showWithSheetView(menuSheetView);
            return true;
        }

        @Override
        public void onClick(final String DepositId) {
            item = DepositRepository.getCurrent().get(DepositId);
            if (UiAppConfig.getCurrent().isDepositInfoPageAvailable() &&
                    item.getOwnership() != Ownership.AddedByUserNotOwned) {
                Intent intent = new Intent(baseActivity, DepositInfo.class);
                intent.putExtra("KeyNameCornId", item.getId());
                startActivity(intent);
            }
        }
    }

    /**
     * Turns the group list into one flat adapter list. A total-amount header comes first when at
     * least one group exists, then the rows of each non-empty group. convert appends to
     * convertedItems, so each conversion needs a fresh instance, as populate creates.
     */
    private class DepositGroupToFlex {
        private List<DepositGrouping> depositGroupings;
        private List<AbstractFlexibleItem> convertedItems;
        private ListHeaderItem listHeaderItem;
        private Resources rs;
        private HashMap<String, ItemAttributes> itemAttrMap;

        DepositGroupToFlex(List<DepositGrouping> toConvertItems, Context context) {
            depositGroupings = toConvertItems;
            convertedItems = new ArrayList<>();
            rs = context.getResources();
            itemAttrMap = new HashMap<>();
            initArrMap();
        }

        /**
         * Maps each group key to its bar color and header title resource, used by
         * convertDepositGroupToFlexGroup to look a group up by its name.
         */
        private void initArrMap() {
            itemAttrMap.put(DepositGrouping.JARI_KEY, new ItemAttributes(R.color.deposit_JARI, R.string.net_gartavex_objectModel_depositType_JARI));
            itemAttrMap.put(DepositGrouping.ANDOKHTE_ACCOUNT_KEY, new ItemAttributes(R.color.deposit_ANDOKHTE_ACCOUNT, R.string.net_gartavex_objectModel_depositType_ANDOKHTE_ACCOUNT));
            itemAttrMap.put(DepositGrouping.EDARE_SHODE_KEY, new ItemAttributes(R.color.deposit_EDARE_SHODE, R.string.net_gartavex_objectModel_depositType_EDARE_SHODE));
            itemAttrMap.put(DepositGrouping.LONG_TERM_ACCOUNT_KEY, new ItemAttributes(R.color.deposit_LONG_ACCOUNT, R.string.net_gartavex_objectModel_depositType_Long_Term_Account));
            itemAttrMap.put(DepositGrouping.OTHERS_KEY, new ItemAttributes(R.color.deposit_OTHERS, R.string.net_gartavex_objectModel_depositType_OTHERS));
            itemAttrMap.put(DepositGrouping.PASANDAZ_KEY, new ItemAttributes(R.color.deposit_PASANDAZ, R.string.net_gartavex_objectModel_depositType_PASANDAZ));
            itemAttrMap.put(DepositGrouping.SPECIAL_LONG_ACCOUNT_KEY, new ItemAttributes(R.color.deposit_SPECIAL_LONG_ACCOUNT, R.string.net_gartavex_objectModel_depositType_SPECIAL_LONG_ACCOUNT));
            itemAttrMap.put(DepositGrouping.SPECIAL_SHORT_ACCOUNT_KEY, new ItemAttributes(R.color.deposit_SPECIAL_SHORT_ACCOUNT, R.string.net_gartavex_objectModel_depositType_SPECIAL_SHORT_ACCOUNT));
            itemAttrMap.put(DepositGrouping.SHORT_ACCOUNT_KEY, new ItemAttributes(R.color.deposit_SHORT_ACCOUNT, R.string.net_gartavex_objectModel_depositType_SHORT_ACCOUNT));
        }

        @NonNull
        private List<AbstractFlexibleItem> convert() {
            if (depositGroupings != null && !depositGroupings.isEmpty()) {
                addListHeader();
            }
            // Groups with no deposits give an empty list, so they add nothing, not even a header.
            for (DepositGrouping toConvertItem : depositGroupings) {
                List<AbstractFlexibleItem> toAddItems = convertDepositGroupToFlexGroup(toConvertItem);
                if (toAddItems != null && !toAddItems.isEmpty()) {
                    convertedItems.addAll(toAddItems);
                }
            }
            return convertedItems;
        }

        private void addListHeader() {
            // The overall header uses the fixed id "0" and no section header.
            listHeaderItem = new ListHeaderItem(String.valueOf(0), null);
            listHeaderItem.setLayoutRes(R.layout.recycler_deposit_list_header_item);
            setTotalAmount();
            convertedItems.add(listHeaderItem);
        }

        private void setTotalAmount() {
            listHeaderItem.setTotalAmountTitle(getResources().getString(R.string.frag_deposit_list_total_amount_title));
            // The total is computed before the hint flag is read, because computeTotalAmount is
            // what resets and sets isUserDepositNotAssetAvailable.
            listHeaderItem.setTotalAmountValue(computeTotalAmount());
            if (isUserDepositNotAssetAvailable)
                listHeaderItem.setUserHintVisibility(true);
            else
                listHeaderItem.setUserHintVisibility(false);
        }

        /**
         * Adds the net deposited value of every deposit that is a user asset, has a non-null value
         * and is in the app currency (compared case-insensitively). For example, asset deposits of
         * 1000 and 2500 in the app currency plus one in another currency give 3500. A non-asset
         * deposit adds nothing but sets the hint flag; an asset deposit with no value or a foreign
         * currency does neither.
         */
        private String computeTotalAmount() {
            boolean isAmountsAvailable = false;
            isUserDepositNotAssetAvailable = false;
            BigDecimal totalValue = new BigDecimal("0");
            List<Deposit> allDeposits = DepositRepository.getCurrent().toArray();
            for (Deposit deposit : allDeposits) {
                if (!Validator.isNull(deposit.getNetDeposited().getValue()) &&
                        deposit.getNetDeposited().getCurrency().getCode().equalsIgnoreCase(AppConfig.getCurrency()) &&
                        deposit.isUserAsset()) {
                    isAmountsAvailable = true;
                    totalValue = totalValue.add(deposit.getNetDeposited().getValue());
                } else if (!deposit.isUserAsset())
                    isUserDepositNotAssetAvailable = true;
            }
            // "-" is shown when no deposit qualified or when balances need a password, so a zero
            // total is never shown in place of hidden data.
            return (isAmountsAvailable && !UiAppConfig.getCurrent().balanceRequirePassword()) ? Decorator.decorateLTR(new Amount(totalValue, AppConfig.getCurrency())) : "-";
        }


        /**
         * Looks up the group's title and colors by its name, then hands the deposits to
         * DepositToFlex. An empty group returns an empty list without any lookup.
         */
        private List<AbstractFlexibleItem> convertDepositGroupToFlexGroup(DepositGrouping depositGroup) {
            String name = depositGroup.getName();
            List<Deposit> deposits = depositGroup.getItems();
            List<AbstractFlexibleItem> toRetItems;
            if (!deposits.isEmpty()) {
                ItemAttributes itemAttributes = itemAttrMap.get(name);
                DepositToFlex depositToFlex = new DepositToFlex(
                        deposits,
                        rs.getString(itemAttributes.getHeaderNameResourceID()),
                        rs.getColor(itemAttributes.getBarColor()),
                        rs.getColor(itemAttributes.getDividerColor()), rs);
                toRetItems = depositToFlex.convertToSpecificElementType();
            } else {
                toRetItems = new ArrayList<>();
            }
            return toRetItems;
        }
    }

    /**
     * Turns one group's deposits into DepositItems that share one HeaderDepositItem with the
     * group's title and bar color. Every row except the last uses recycler_deposit_item; the last
     * uses recycler_deposit_item_last. For example, three deposits give two normal rows and one
     * last row, and a single deposit gives only a last row.
     */
    private class DepositToFlex {
        List<Deposit> depositList;
        String headerName;
        Resources resource;
        int barColor, dividerColor;
        /**
         * Accumulates across calls, so each instance converts one group once.
         */
        List<AbstractFlexibleItem> outPut = new ArrayList<>();
        HeaderDepositItem headerItem;

        DepositToFlex(List<Deposit> depositList, String headerName, int barColor, int dividerColor, Resources resource) {
            this.depositList = depositList;
            this.headerName = headerName;
            this.barColor = barColor;
            this.dividerColor = dividerColor;
            this.resource = resource;
        }

        private List<AbstractFlexibleItem> convertToSpecificElementType() {
            List<AbstractFlexibleItem> toRetList;
            headerItem = new HeaderDepositItem(headerName);
            headerItem.setTitle(headerName);
            headerItem.setColor(barColor);

            // An empty or null list returns outPut still empty; either branch returns the same
            // list.
            if (!listIsEmpty()) {
                if (isSingleElementList()) {
                    AbstractFlexibleItem toRetItem = generateLastElementFromDeposit(depositList.get(0));
                    if (toRetItem != null)
                        outPut.add(toRetItem);
                } else {
                    List<AbstractFlexibleItem> toRetItems = generateGroupElementsFromDeposits();
                    if (toRetItems != null && !toRetItems.isEmpty())
                        outPut.addAll(toRetItems);
                }
                toRetList = outPut;
            } else {
                toRetList = outPut;
            }
            return toRetList;
        }

        private
        @NonNull
        List<AbstractFlexibleItem> generateGroupElementsFromDeposits() {
            List<AbstractFlexibleItem> result = new ArrayList<>(depositList.size());
            // Reached only with two or more deposits, from convertToSpecificElementType. The loop
            // covers indices 0 to size-2, and the final deposit gets the last-row layout.
            int lastElementIndex = depositList.size() - 1;
            for (int i = 0; i < lastElementIndex; i++) {
                AbstractFlexibleItem toRetItem = generateNormalElementFromDeposit(depositList.get(i));
                result.add(toRetItem);
            }
            AbstractFlexibleItem result1 = generateLastElementFromDeposit(depositList.get(lastElementIndex));
            result.add(result1);
            return result;
        }

        private boolean listIsEmpty() {
            return depositList == null || depositList.isEmpty();
        }

        private boolean isSingleElementList() {
            return depositList.size() == 1;
        }

        /**
         * Same as generateNormalElementFromDeposit except for the layout, which marks the group's
         * final row.
         */
        private AbstractFlexibleItem generateLastElementFromDeposit(Deposit deposit) {
            AbstractFlexibleItem result;
            // The deposit id becomes the item id. The shared headerItem groups the row under its
            // sticky header, and the click handler is the fragment's ClickHandler.
            DepositItem item = new DepositItem(String.valueOf(deposit.getId()), headerItem, generateHandler());
            item.setLayoutRes(R.layout.recycler_deposit_item_last);
            extractFromDepositToDepositItem(deposit, item);
            setDepositItemColors(item);
            result = item;
            return result;
        }

        private AbstractFlexibleItem generateNormalElementFromDeposit(Deposit deposit) {
            AbstractFlexibleItem result;
            DepositItem item = new DepositItem(String.valueOf(deposit.getId()), headerItem, generateHandler());
            item.setLayoutRes(R.layout.recycler_deposit_item);
            extractFromDepositToDepositItem(deposit, item);
            setDepositItemColors(item);
            result = item;
            return result;
        }

        private void extractFromDepositToDepositItem(Deposit deposit, DepositItem item) {
            item.setAccount_id(deposit.getNumber());
            // Shows "-" when the decorated amount comes out empty or when balances need a
            // password; otherwise the decorated net deposited amount is shown.
            if (Decorator.decorateLTR(deposit.getNetDeposited()).equals("") || UiAppConfig.getCurrent().balanceRequirePassword())
                item.setAmount("-");
            else
                item.setAmount(Decorator.decorateLTR(deposit.getNetDeposited()));
        }

        private void setDepositItemColors(DepositItem item) {
            // The bar takes the group color, while the divider always uses the app's default list
            // divider color.
            item.setBarColor(barColor);
            item.setDividerColor(resource.getColor(R.color.app_list_default_divider));
        }
    }
}
