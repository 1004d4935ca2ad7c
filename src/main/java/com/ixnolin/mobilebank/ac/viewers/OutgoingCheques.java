/*
 * Lists the outgoing cheques of one cheque book, chosen by the int extra "KeyNameCornId". It
 * offers pull-to-refresh on both the list and the empty-state layout, an "updated at" label
 * refreshed on a timer, and a long-press bottom sheet of per-cheque actions. The activity observes
 * the cheque book, and refresh asks it to update. A UiNotifier notification puts the screen into
 * its refreshing state. Success and failure notifications stop the spinner, refresh the label, and
 * either repopulate the adapter from OutgoingChequeRepository or show an error. A tap opens the
 * cheque's details, while a long press builds a menu from the cheque's status and UiAppConfig
 * flags.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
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
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.adapters.FlexibleBaseAdapter;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.fragments.Lists.Items.OutgoingChequeItem;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;
import com.ixnolin.mobilebank.helpers.Translator;
import com.ixnolin.mobilebank.interfaces.Refreshable;
import com.ixnolin.mobilebank.utils.BottomSheetUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.ChequeBook;
import net.gartavex.objectmodel.ChequeBookRepository;
import net.gartavex.objectmodel.ChequeStatusType;
import net.gartavex.objectmodel.OutgoingCheque;
import net.gartavex.objectmodel.OutgoingChequeRepository;
import net.gartavex.objectmodel.UiAppConfig;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutgoingCheques extends FormActivity implements Refreshable, FlexibleAdapter.OnUpdateListener, Observer {

    private static final Logger logger = LoggerFactory.getLogger(OutgoingCheques.class);
    private LinearLayout emptyView;
    private FlexibleBaseAdapter chequesAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BottomSheetLayout bottomSheet;
    private SwipeRefreshLayout emptySwipeRefreshLayout;

    private ChequeBook chequeBook;
    /**
     * Bound to the main looper, so handlerTask reads the repository and touches views on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    // Periodically refreshes the "updated at" label while the activity is alive.
    private Runnable handlerTask = new Runnable() {
        @Override
        public void run() {
            // Once the activity is destroyed the task stops reposting itself, which ends the loop.
            if (!isDestroyed()) {
                setUpdatedAtComponent(OutgoingChequeRepository.getCurrent().getUpdatedAt());
                mHandler.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cheque_books);
        setupActionBar();
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            if (params.containsKey("KeyNameCornId")) {
                chequeBook = ChequeBookRepository.getCurrent().get(params.getInt("KeyNameCornId"));
            }
            // The activity observes the cheque book, not the repository: update notifications come
            // from chequeBook.update calls made by refresh.
            chequeBook.addObserver(this);
            bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);
            bottomSheet.setPeekOnDismiss(true);
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            emptyView = (LinearLayout) findViewById(R.id.emptyView);
            emptySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_empty);
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

            initializeSwipeToRefresh();

        } else {
            finish();
        }
    }

    private void initializeSwipeToRefresh() {
        swipeRefreshLayout.setDistanceToTriggerSync(133);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                logger.debug("onRefresh method called.");
                // Both refresh layouts trigger the same refresh, and OkHttp's FORCE_NETWORK
                // directive skips any cached response.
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

    public void populate() {
        // Rows come from the repository filtered by this cheque book, not from the cheque book
        // object itself.
        List<OutgoingCheque> list = OutgoingChequeRepository.getCurrent().getChequesForChequeBook(chequeBook);
        // A null list leaves the adapter and the empty view exactly as they are.
        if (list != null) {
            // An empty list clears rows left from an earlier load and shows the empty message;
            // otherwise the empty message is set by onResume or update instead.
            if (list.size() == 0) {
                logger.debug("list is empty.");
                // When no adapter exists yet, or it is already empty, nothing changes here.
                if (chequesAdapter != null && !chequesAdapter.isEmpty()) {
                    chequesAdapter.updateDataSet(convert(list), false);
                    toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text), R.drawable.list_empty_view_no_data);
                }
            } else {
                toggleEmpty(false, null, 0);
                // The adapter and layout manager are created on the first non-empty list only.
                // Later loads reuse them.
                if (chequesAdapter == null) {
                    chequesAdapter = new FlexibleBaseAdapter(convert(list), this);
                    chequesAdapter.setAnimationOnScrolling(false);
                    chequesAdapter.setAnimationOnReverseScrolling(false);
                    mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                    mRecyclerView.setAdapter(chequesAdapter);
                    // Row swiping is turned off, so rows respond only to the click handlers.
                    chequesAdapter.setSwipeEnabled(false);
                } else {
                    // Replaces all rows with the new list, and the false argument disables the
                    // change animation.
                    chequesAdapter.updateDataSet(convert(list), false);
                }
            }
        }
    }

    private List<AbstractFlexibleItem> convert(List<OutgoingCheque> outgoingChequeList) {
        List<AbstractFlexibleItem> result = new ArrayList<>(outgoingChequeList.size());
        for (OutgoingCheque outgoingCheque : outgoingChequeList) {
            result.add(convert(outgoingCheque));
        }
        return result;
    }

    private AbstractFlexibleItem convert(OutgoingCheque outgoingCheque) {
        // The cheque id becomes the item id as a string, and ClickHandler parses it back with
        // Integer.parseInt. Each row gets its own ClickHandler instance.
        OutgoingChequeItem outgoingChequeItem = new OutgoingChequeItem(String.valueOf(outgoingCheque.getId()), generateHandler());
        outgoingChequeItem.setChequeNumber(outgoingCheque.getNumber());
        // A null amount is passed through as null instead of being formatted.
        if (outgoingCheque.getAmount() != null) {
            outgoingChequeItem.setAmount(Decorator.decorateLTR(outgoingCheque.getAmount()));
        } else {
            outgoingChequeItem.setAmount(null);
        }
        outgoingChequeItem.setStatus(Translator.TranslateCheqStatus(this, outgoingCheque.getStatus().toString()));

        // Only REJECT cheques get the red color. Every other status keeps the item's default
        // color.
        if (outgoingCheque.getStatus().equals(ChequeStatusType.REJECT))
            outgoingChequeItem.setColor(getResources().getColor(android.R.color.holo_red_light));

        return outgoingChequeItem;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh_overflow, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            refresh(CacheControl.FORCE_NETWORK);
            setRefreshing(true);
        } else if (id == android.R.id.home) {
            // Home returns early, without calling super.
            finish();
            return result;
        }
        // Refresh, and any item not handled above, both fall through to super, whose return value
        // becomes the result.
        result = super.onOptionsItemSelected(item);

        return result;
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
        // Closes any action sheet left open from before the activity was paused.
        bottomSheet.dismissSheet();
        setupUpdatedAtComponent(OutgoingChequeRepository.getCurrent().getUpdatedAt(), handlerTask);
        // When the cheque book's callback is still running, the empty view is hidden and the
        // spinners are shown. The post call delays setRefreshing until the refresh layout has been
        // laid out.
        if (chequeBook.getChequesCallback() != null && chequeBook.getChequesCallback().isRunning()) {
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
            // When a callback exists and has finished but the adapter has no rows, the "no data"
            // message is shown.
            if (chequeBook.getChequesCallback() != null && isEmpty()) {
                logger.debug("Empty in Resume");
                toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text), R.drawable.list_empty_view_no_data);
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
        // Starts an update with no cache directive, then populate shows whatever the repository
        // already holds. Results of the update arrive later through update.
        refresh(null);
        populate();
    }

    @Override
    protected void onPause() {
        logger.debug("Activity is pausing.");
        super.onPause();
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
        if (chequeBook != null) {
            // chequeBook can be null here: onCreate may finish before ever assigning it.
            chequeBook.deleteObserver(this);
        }
    }

    @Override
    public void update(Observable observable, final Object o) {
        logger.debug("update method called.");
        // Any notification closes an open action sheet, because its rows may be about to change.
        bottomSheet.dismissSheet();
        // A UiNotifier marks the start of an update: the empty view is hidden and both spinners
        // are turned on.
        if (o instanceof UiNotifier) {
            logger.debug("UiNotifier update");
            toggleEmpty(false, null, 0);
            if (!isRefreshing()) {
                setRefreshing(true);
            }
            updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
        } else {
            // Every other notification ends the refreshing state and stamps the label with the
            // repository's latest update time.
            setUpdatedAtComponent(OutgoingChequeRepository.getCurrent().getUpdatedAt());
            setRefreshing(false);
            if (o instanceof ChangeNotifyEventArgs) {
                ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) o;

                if (eventArgs instanceof ChangeNotifyAvecFailure) {
                    logger.debug("failure update");
                    String message = ErrorMessageBuilder.build(eventArgs, "common");
                    // With no rows, the error fills the empty view. Otherwise, the rows stay
                    // visible and the error shows as a snackbar.
                    if (isEmpty()) {
                        toggleEmpty(true, message, R.drawable.list_empty_view_image_error);
                    } else if (getRootView() != null) {
                        Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG).show();
                    }
                    logger.debug("cause of failure is:{}:", message);
                } else {
                    // For example, a success notification arrives while the adapter is still null.
                    // The "no data" message is shown first. If populate then finds three cheques,
                    // it hides that message and creates the adapter with those three rows.
                    if (eventArgs instanceof ChangeNotifyAvecSuccess) {
                        if (isEmpty()) {
                            toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text), R.drawable.list_empty_view_no_data);
                        }
                    }
                    populate();
                }
            }
        }
    }

    @Override
    public void refresh(@Nullable final CacheControl cacheControl) {
        logger.debug("refresh method called.");
        try {
            // cacheControl is null when called from onResume, and FORCE_NETWORK when called from
            // the swipe layouts or the refresh menu.
            chequeBook.update(cacheControl);
        } catch (LoginRequiredException e) {
            // After a successful login, the update is retried once. A second
            // LoginRequiredException is silently dropped.
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        chequeBook.update(cacheControl);
                    } catch (LoginRequiredException e) {
                    }
                }
            }).build().show();
        }
    }

    @Override
    public void onUpdateEmptyView(int listSize) {
        // Any positive count hides the empty view, and zero shows it, without changing its image
        // or text.
        if (listSize > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            logger.debug("Empty in on Updateview");
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The message and drawable are applied only when empty is true. On false, the view is just
     * hidden.
     */
    private void toggleEmpty(boolean empty, @Nullable String message, @DrawableRes int drawable) {
        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
            ((ImageView) emptyView.findViewById(R.id.listviewOverlay_empty_imageView)).setImageResource(drawable);
            ((TextView) emptyView.findViewById(R.id.listviewOverlay_empty_textView)).setText(message);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private boolean isEmpty() {
        return chequesAdapter == null || chequesAdapter.isEmpty();
    }

    private void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
        emptySwipeRefreshLayout.setRefreshing(refreshing);
    }

    private boolean isRefreshing() {
        // True only when both spinners are showing. If just one is spinning, callers see false and
        // turn both on.
        return emptySwipeRefreshLayout.isRefreshing() && swipeRefreshLayout.isRefreshing();
    }

    private class ClickHandler implements ViewHolderClickHandler {
        @Override
        public void onClick(String chequeId) {
            // The id string is the one set in convert, so it parses back to a repository id.
            OutgoingCheque item = OutgoingChequeRepository.getCurrent().get(Integer.parseInt(chequeId));
            Intent intent = new Intent(OutgoingCheques.this, OutgoingChequeInfo.class);
            intent.putExtra("KeyNameCornId", item.getId());
            startActivity(intent);
        }

        @Override
        public boolean onLongClick(final String chequeId) {
            final OutgoingCheque item = OutgoingChequeRepository.getCurrent().get(Integer.parseInt(chequeId));
            List<Integer> menuItems = new ArrayList<>();
            // Block is offered only when the cheque reports it as blockable and the config enables
            // blocking.
            if (item.isBlockable() && UiAppConfig.getCurrent().isChequeBlockIsAvailable()) {
                menuItems.add(R.string.cheque_menu_block);
            }
            // For example, a blockable REGISTER cheque with every config flag on gets block, edit
            // and delete. A USED cheque can get block and register.
            if (item.getStatus().equals(ChequeStatusType.REGISTER)) {
                if (UiAppConfig.getCurrent().isChequeRegisterIsAvailable())
                    menuItems.add(R.string.cheque_menu_edit);

                if (UiAppConfig.getCurrent().isChequeDeleteInfoIsAvailable())
                    menuItems.add(R.string.cheque_menu_delete);
            }

            if (item.getStatus().equals(ChequeStatusType.USED) && UiAppConfig.getCurrent().isChequeRegisterIsAvailable()) {
                menuItems.add(R.string.cheque_menu_register);
            }

            MenuSheetView menuSheetView = BottomSheetUtil.createListBottomSheet_withoutIcon(OutgoingCheques.this, menuItems, new MenuSheetView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The string resource ids double as the sheet's menu item ids, so each
                    // comparison matches one entry added above.
                    if (menuItem.getItemId() == R.string.cheque_menu_block) {
                        Intent intent = new Intent(OutgoingCheques.this, OutgoingChequeBlock.class);
                        intent.putExtra("KeyNameCornId", Integer.parseInt(chequeId));
                        startActivity(intent);
                    }
                    // Register and edit both open ChequeRegister with the same cheque id.
                    if (menuItem.getItemId() == R.string.cheque_menu_register || menuItem.getItemId() == R.string.cheque_menu_edit) {
                        Intent intent = new Intent(OutgoingCheques.this, ChequeRegister.class);
                        intent.putExtra("KeyNameCornId", Integer.parseInt(chequeId));
                        startActivity(intent);
                    }
                    if (menuItem.getItemId() == R.string.cheque_menu_delete) {
                        Intent intent = new Intent(OutgoingCheques.this, OutgoingChequeInfoDelete.class);
                        intent.putExtra("KeyNameCornId", Integer.parseInt(chequeId));
                        startActivity(intent);
                    }
                    return true;
                }
            });

            bottomSheet.addOnSheetDismissedListener(new OnSheetDismissedListener() {
                @Override
                public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                    // Closing the sheet removes the long-pressed row's highlight.
                    clearSelection();
                }
            });
            // With no allowed actions no sheet appears, and the selection is cleared at once.
            if (menuItems.size() > 0) {
                bottomSheet.bringToFront();
                bottomSheet.showWithSheetView(menuSheetView);
            } else {
                clearSelection();
            }
            return true;
        }
    }

    private ViewHolderClickHandler generateHandler() {
        return new ClickHandler();
    }

    private void clearSelection() {
        // Only the first selected position is repainted white, and only when its view holder is on
        // screen: findViewHolderForAdapterPosition returns null otherwise. The adapter's whole
        // selection is then cleared.
        if (chequesAdapter != null && !chequesAdapter.getSelectedPositions().isEmpty()) {
            if (mRecyclerView.findViewHolderForAdapterPosition(chequesAdapter.getSelectedPositions().get(0)) != null) {
                ((ExpandableViewHolder) mRecyclerView.findViewHolderForAdapterPosition(chequesAdapter.getSelectedPositions().get(0))).
                        getFrontView().setBackgroundColor(getResources().
                        getColor(android.R.color.white));
            }
            chequesAdapter.clearSelection();
        }
    }
}
