/*
 * Android screen that lists the shared KartablRepository's entries for one status, whose code
 * comes in the launching intent, with pull-to-refresh and an overlay for no data or errors. It
 * observes the repository, and also the last tapped Kartabl. update() turns a UiNotifier event
 * into a loading spinner, while change-notify events either rebuild the rows through populate() or
 * show an error. refresh() asks the repository to reload, and a LoginRequiredException opens a
 * login dialog that repeats the same call after a successful login. A tap marks a row read and
 * opens its detail screen; a long press offers approve, deny or cancel in a bottom sheet, and
 * results come back through onActivityResult, possibly replayed in onResume from the static
 * ActivityDataExchanger.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.ixnolin.mobilebank.ActivityDataExchanger;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.adapters.FlexibleBaseAdapter;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.fragments.Lists.Items.KartablItem;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;
import com.ixnolin.mobilebank.helpers.Translator;
import com.ixnolin.mobilebank.interfaces.Refreshable;
import com.ixnolin.mobilebank.utils.BottomSheetUtil;
import com.ixnolin.mobilebank.utils.KartablActionUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.Kartabl;
import net.gartavex.objectmodel.KartablAction;
import net.gartavex.objectmodel.KartablActionType;
import net.gartavex.objectmodel.KartablEventHandler;
import net.gartavex.objectmodel.KartablRepository;
import net.gartavex.objectmodel.KartablStatus;

import okhttp3.CacheControl;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KartablListView extends FormActivity implements Refreshable, FlexibleAdapter.OnUpdateListener, Observer {

    private static final Logger logger = LoggerFactory.getLogger(KartablListView.class);
    /**
     * Event handler of the last action chosen in the long-press menu, or one built lazily in
     * onActivityResult; each KartablAction is constructed with it so that confirm uses the same
     * handler that execute did.
     */
    private KartablEventHandler kartablEventHandler;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout, emptySwipeRefreshLayout;
    private LinearLayout emptyView;
    private FlexibleBaseAdapter kartablsAdapter;
    private BottomSheetLayout bottomSheet;
    /**
     * Set only when the intent carries "KeyNameData"; refresh and populate both pass it to the
     * repository to choose which list to load and show.
     */
    private KartablStatus kartablStatus;
    /**
     * The row last tapped or long-pressed. Menu actions read its id, and a tap makes this activity
     * observe it, so onDestroy must detach from it too.
     */
    private Kartabl kartabl;
    /**
     * Static so that it outlives any single instance of this screen; created on first use by
     * getDataExchanger, and onResume replays any result it holds.
     */
    private static ActivityDataExchanger _dataExchanger;
    /**
     * Bound to the main looper, so handlerTask and its rescheduling always run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Refreshes the "updated at" text from the repository's timestamp and posts itself again after
     * UpdatedAtComponent.UPDATE_PERIOD, forming a loop that onResume hands to
     * setupUpdatedAtComponent.
     */
    private Runnable handlerTask = new Runnable() {
        @Override
        public void run() {
            // isDestroyed only exists from API 17, so on older devices the body is skipped and the
            // loop ends at its first run; on newer ones it ends once the activity is destroyed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !isDestroyed()) {
                setUpdatedAtComponent(KartablRepository.getCurrent().getUpdatedAt());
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
        // Without extras the activity finishes at once, before any view is looked up or any
        // observer is registered.
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            // The status arrives as a byte code and is mapped to a KartablStatus; the title is
            // then the translated name of that status.
            if (params.containsKey("KeyNameData")) {
                kartablStatus = KartablStatus.getKartablStatusByCode(params.getByte("KeyNameData"));
            }
            setTitle(Translator.TranslateKartablStatus(this, kartablStatus.name()));
            // Registered here and removed in onDestroy, so repository events reach update() for as
            // long as this screen exists.
            KartablRepository.getCurrent().addObserver(this);
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            emptyView = (LinearLayout) findViewById(R.id.emptyView);
            emptySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_empty);
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);
            bottomSheet.setPeekOnDismiss(true);

            initializeSwipeToRefresh();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh_overflow, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The spinners are switched on at once, not left to the UiNotifier event, and the reload
        // bypasses the HTTP cache.
        if (item.getItemId() == R.id.action_refresh) {
            refresh(CacheControl.FORCE_NETWORK);
            setRefreshing(true);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        logger.debug("Activity is starting.");
        super.onStart();
    }

    private void initializeSwipeToRefresh() {
        swipeRefreshLayout.setDistanceToTriggerSync(133);
        // Both layouts get the same listener, so a pull on whichever one is showing starts the
        // same network-forced reload.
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
     * Counts an adapter that has not been built yet as empty, so the overlay logic in update and
     * onResume works before the first populate.
     */
    private boolean isEmpty() {
        return kartablsAdapter == null || kartablsAdapter.isEmpty();
    }

    /**
     * True only when both spinners are on; callers that see false switch both on through
     * setRefreshing, which keeps the two in step.
     */
    private boolean isRefreshing() {
        return emptySwipeRefreshLayout.isRefreshing() && swipeRefreshLayout.isRefreshing();
    }

    private void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
        emptySwipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Reads the repository's current list for kartablStatus and shows it. A null list leaves the
     * screen as it is. The first non-empty list builds the adapter and wires it to the
     * RecyclerView; later lists replace the adapter's data instead.
     */
    public void populate() {
        List<Kartabl> list = KartablRepository.getCurrent().getListByStatus(kartablStatus);
        if (list != null) {
            // An empty list clears the rows shown before and shows the no-data overlay; before any
            // rows were shown, the overlay is left to update() and onResume.
            if (list.size() == 0) {
                logger.debug("list is empty.");
                // Makes the framework rebuild the options menu through onCreateOptionsMenu.
                invalidateOptionsMenu();
                if (kartablsAdapter != null) {
                    kartablsAdapter.updateDataSet(new ArrayList<AbstractFlexibleItem>(), false);
                    toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text), R.drawable.list_empty_view_no_data);
                }
            } else {

                invalidateOptionsMenu();

                // Any non-empty list hides the overlay, whether it showed no data or an error.
                toggleEmpty(false, null, 0);

                if (kartablsAdapter == null) {
                    kartablsAdapter = new FlexibleBaseAdapter(convert(list), this);
                    kartablsAdapter.setAnimationOnScrolling(false);
                    kartablsAdapter.setAnimationOnReverseScrolling(false);
                    // With nested scrolling off, the list does not scroll together with any
                    // scrolling parent.
                    mRecyclerView.setNestedScrollingEnabled(false);
                    mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                    mRecyclerView.setAdapter(kartablsAdapter);
                    kartablsAdapter.setSwipeEnabled(false);
                }
                // Refresh operation
                else {
                    kartablsAdapter.updateDataSet(convert(list), false);
                    kartablsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Keeps the repository's order, one KartablItem per Kartabl.
     */
    private List<AbstractFlexibleItem> convert(List<Kartabl> items) {
        List<AbstractFlexibleItem> result = new ArrayList<>(items.size());
        for (Kartabl item : items) {
            result.add(convert(item));
        }
        return result;
    }

    /**
     * Each row gets its own ClickHandler, which looks up the Kartabl again by id when tapped. The
     * amount is shown without its sign, so -250 in some currency is rendered by Decorator as 250
     * with that currency.
     */
    private AbstractFlexibleItem convert(Kartabl kartabl) {
        KartablItem item = new KartablItem(kartabl.getKartablId(), generateHandler());
        item.setDescription(kartabl.getDescription());
        item.setAmount(Decorator.decorate(kartabl.getAmount().getValue().abs(), kartabl.getAmount().getCurrency()));
        item.setDate(DataHelper.formatDate(kartabl.getCreationDate()));
        item.setUserViewed(kartabl.isUserViewed());
        item.setExpiring(kartabl.isExpiring());
        return item;
    }

    private ViewHolderClickHandler generateHandler() {
        return new ClickHandler();
    }

    /**
     * The message and icon are used only when the overlay is shown, which is why callers that hide
     * it pass null and 0.
     */
    private void toggleEmpty(boolean visible, @Nullable String message, @DrawableRes int icon) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
            ((ImageView) emptyView.findViewById(R.id.listviewOverlay_empty_imageView)).setImageResource(icon);
            ((TextView) emptyView.findViewById(R.id.listviewOverlay_empty_textView)).setText(message);
        } else {
            emptyView.setVisibility(View.GONE);
        }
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
        // Detaching from the repository and from the last tapped Kartabl stops them from calling
        // update() on a destroyed activity.
        KartablRepository.getCurrent().deleteObserver(this);
        if (kartabl != null)
            kartabl.deleteObserver(this);
    }

    /**
     * Receives every repository or Kartabl event and closes any open action sheet first. A
     * UiNotifier marks a load that has started; any other argument marks one that has ended, so
     * spinners stop and the timestamp is refreshed.
     */
    @Override
    public void update(Observable o, Object arg) {
        logger.debug("update method called.");
        bottomSheet.dismissSheet();
        if (arg instanceof UiNotifier) {
            logger.debug("UiNotifier update");
            toggleEmpty(false, null, 0);
            if (!isRefreshing()) {
                setRefreshing(true);
            }
            // updatedAtComponent is inherited; it shows the updating text until the load-ended
            // branch sets the timestamp again.
            updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
        } else {
            setUpdatedAtComponent(KartablRepository.getCurrent().getUpdatedAt());
            setRefreshing(false);
            if (arg instanceof ChangeNotifyEventArgs) {
                ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) arg;
                // Success events, and failures of the MarkAsRead property, rebuild the list; every
                // other failure shows an error. For example, a MarkAsRead that fails still ends in
                // populate() and shows no error.
                if (!(eventArgs instanceof ChangeNotifyAvecFailure) || "MarkAsRead".equals(eventArgs.getPropertyName())) {
                    // On success with no rows yet, the no-data overlay is shown first; populate
                    // then hides it if the list turns out non-empty.
                    if (eventArgs instanceof ChangeNotifyAvecSuccess && isEmpty()) {
                        toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text), R.drawable.list_empty_view_no_data);
                    }
                    populate();
                } else {
                    logger.debug("failure update");
                    String message = ErrorMessageBuilder.build(eventArgs, "common");
                    // With no rows the error fills the overlay with the error image; otherwise a
                    // Snackbar shows it and the rows already on screen stay.
                    if (isEmpty()) {
                        toggleEmpty(true, message, R.drawable.list_empty_view_image_error);
                    } else {
                        if (getRootView() != null)
                            Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG).show();
                    }
                    logger.debug("cause of failure is:{}:", message);
                }
            }
        }
    }

    /**
     * onResume passes null and user actions pass FORCE_NETWORK. The result is not returned here;
     * it arrives later as events in update(). If a login is needed, the dialog repeats the same
     * reload after a successful login.
     */
    @Override
    public void refresh(@Nullable final CacheControl cacheControl) {
        logger.debug("refresh method called.");
        try {
            KartablRepository.getCurrent().updateKartablList(cacheControl, kartablStatus);
        } catch (LoginRequiredException e1) {
            final LoginDialog.Builder builder = new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        KartablRepository.getCurrent().updateKartablList(cacheControl, kartablStatus);
                    } catch (LoginRequiredException e) {
                    }
                }
            });
            builder.build().show();
        }
    }

    @Override
    public void onUpdateEmptyView(int size) {
        // Adapter callback with its item count. It only switches the overlay's visibility and
        // leaves its text and icon as they were set last.
        if (size > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            logger.debug("Empty in on Updateview");
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public static ActivityDataExchanger getDataExchanger() {
        if (_dataExchanger == null)
            _dataExchanger = new ActivityDataExchanger();
        return _dataExchanger;
    }

    @Override
    protected void onResume() {
        logger.debug("Activity is resuming.");
        super.onResume();
        // The flag is set back to false on every resume.
        KartablActionUtil.setFinishActivityWhenDone(false);
        // A result kept by the exchanger is handed to onActivityResult here, and the waiting flag
        // is cleared afterwards, so each stored result is handled once.
        if (getDataExchanger().isWaitingForResult()) {
            onActivityResult(getDataExchanger().getRequestCode(), getDataExchanger().getResultCode(), getDataExchanger().getIntent());
            getDataExchanger().setWaitingForResult(false);
        }
        bottomSheet.dismissSheet();
        setupUpdatedAtComponent(KartablRepository.getCurrent().getUpdatedAt(), handlerTask);
        // A running repository callback means a load is in progress, so the overlay is hidden and
        // the spinners are shown.
        if (KartablRepository.getCurrent().getCallback() != null && KartablRepository.getCurrent().getCallback().isRunning()) {
            toggleEmpty(false, null, 0);
            if (!isRefreshing()) {
                // Posted to the layout's queue so the spinner and the updating text are set after
                // the current resume pass, not during it.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(true);
                        updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
                    }
                });
            }
        } else {
            // A callback that exists but is not running means a load has already finished; if it
            // left no rows, the no-data overlay is shown.
            if (KartablRepository.getCurrent().getCallback() != null && isEmpty()) {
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
        // Starts a reload with the default cache policy, while populate shows at once whatever the
        // repository already holds; that reload's results then arrive through update().
        refresh(null);
        populate();
    }

    /**
     * Acts only on RESULT_OK. It rebuilds a KartablAction from the JSON in the
     * "KeyNameTransaction" extra and confirms it. If login is required, a successful login calls
     * this method again with the same three arguments.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            try {
                JSONObject jsonObject = new JSONObject(data.getExtras().getString("KeyNameTransaction"));
                // This uses the event handler stored by the most recent action menu choice. A
                // screen recreated since then takes a handler of that action for itself.
                if (kartablEventHandler == null)
                    kartablEventHandler = KartablActionUtil.getInstance(this, KartablActionUtil.getCurrent().getActionType(), getDataExchanger()).getKartablEventHandler();
                KartablAction kartablAction = new KartablAction(jsonObject, kartablEventHandler);
                try {
                    kartablAction.confirm();
                } catch (LoginRequiredException e1) {
                    final LoginDialog.Builder builder = new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                        @Override
                        public void onSuccessfulLogin() {
                            onActivityResult(requestCode, resultCode, data);
                        }
                    });
                    builder.build().show();
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * One instance per row. Both handlers look up the Kartabl by id and store it in the kartabl
     * field, which the menu callbacks and onDestroy then use.
     */
    private class ClickHandler implements ViewHolderClickHandler {
        @Override
        public void onClick(String id) {
            kartabl = KartablRepository.getCurrent().get(id);
            // Observing the tapped Kartabl lets its MarkAsRead change events reach update(), which
            // repopulates the list whether they succeed or fail.
            kartabl.addObserver(KartablListView.this);
            try {
                kartabl.markAsRead();
            } catch (LoginRequiredException e1) {
                final LoginDialog.Builder builder = new LoginDialog.Builder(KartablListView.this, new LoginDialog.OnSuccessfulLoginListener() {
                    @Override
                    public void onSuccessfulLogin() {
                        try {
                            kartabl.markAsRead();
                        } catch (LoginRequiredException e) {
                        }
                    }
                });
                builder.build().show();
            }
            // The detail screen opens right away, even while a login dialog for markAsRead is
            // showing.
            Intent intent = new Intent(KartablListView.this, KartablInfo.class);
            intent.putExtra("KeyNameCornId", kartabl.getKartablId());
            startActivity(intent);
        }

        @Override
        public boolean onLongClick(String id) {
            kartabl = KartablRepository.getCurrent().get(id);
            // Keyed by string resource ids, which become the menu item ids that onMenuItemClick
            // compares. LinkedHashMap keeps the order confirm, deny, cancel; an approvable entry
            // gets two items and a cancellable one gets one.
            Map<Integer, Drawable> menu = new LinkedHashMap<>();

            if (kartabl.isApprovable()) {
                menu.put(R.string.menu_kartabl_confirm, getResources().getDrawable(R.drawable.menu_item_icon_confirm));
                menu.put(R.string.menu_kartabl_deny, getResources().getDrawable(R.drawable.menu_item_icon_cancel));
            }
            if (kartabl.isCancellable()) {
                menu.put(R.string.menu_kartabl_cancel, getResources().getDrawable(R.drawable.menu_item_icon_delete));
            }
            // With no permitted action, no sheet is shown and the row's selection is cleared at
            // once.
            if (menu.size() > 0) {
                MenuSheetView menuSheetView =
                        BottomSheetUtil.createBottomSheet(KartablListView.this, "", menu, getResources().getColor(R.color.colorPrimaryDark), MenuSheetView.MenuType.LIST, new MenuSheetView.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Each branch stores a new event handler for its action type in
                                // kartablEventHandler before executing, so that a later
                                // onActivityResult confirms with the same handler.
                                bottomSheet.dismissSheet();
                                if (item.getItemId() == R.string.menu_kartabl_confirm) {
                                    kartablEventHandler = KartablActionUtil.getInstance(KartablListView.this, KartablActionType.APPROVE, getDataExchanger()).getKartablEventHandler();
                                    final KartablAction kartablAction = new KartablAction(kartabl.getKartablId(), KartablActionType.APPROVE, kartablEventHandler);
                                    try {
                                        kartablAction.execute();
                                    } catch (LoginRequiredException e1) {
                                        final LoginDialog.Builder builder = new LoginDialog.Builder(KartablListView.this, new LoginDialog.OnSuccessfulLoginListener() {
                                            @Override
                                            public void onSuccessfulLogin() {
                                                try {
                                                    kartablAction.execute();
                                                } catch (LoginRequiredException e) {

                                                }
                                            }
                                        });
                                        builder.build().show();
                                    }
                                } else if (item.getItemId() == R.string.menu_kartabl_deny) {
                                    kartablEventHandler = KartablActionUtil.getInstance(KartablListView.this, KartablActionType.DENY, getDataExchanger()).getKartablEventHandler();
                                    final KartablAction kartablAction = new KartablAction(kartabl.getKartablId(), KartablActionType.DENY, kartablEventHandler);
                                    try {
                                        kartablAction.execute();
                                    } catch (LoginRequiredException e1) {
                                        final LoginDialog.Builder builder = new LoginDialog.Builder(KartablListView.this, new LoginDialog.OnSuccessfulLoginListener() {
                                            @Override
                                            public void onSuccessfulLogin() {
                                                try {
                                                    kartablAction.execute();
                                                } catch (LoginRequiredException e) {

                                                }
                                            }
                                        });
                                        builder.build().show();
                                    }

                                } else if (item.getItemId() == R.string.menu_kartabl_cancel) {
                                    kartablEventHandler = KartablActionUtil.getInstance(KartablListView.this, KartablActionType.CANCEL, getDataExchanger()).getKartablEventHandler();
                                    final KartablAction kartablAction = new KartablAction(kartabl.getKartablId(), KartablActionType.CANCEL, kartablEventHandler);
                                    try {
                                        kartablAction.execute();
                                    } catch (LoginRequiredException e1) {
                                        final LoginDialog.Builder builder = new LoginDialog.Builder(KartablListView.this, new LoginDialog.OnSuccessfulLoginListener() {
                                            @Override
                                            public void onSuccessfulLogin() {
                                                try {
                                                    kartablAction.execute();
                                                } catch (LoginRequiredException e) {

                                                }
                                            }
                                        });
                                        builder.build().show();
                                    }
                                }
                                return true;
                            }
                        });
                // Closing the sheet, by a choice or otherwise, clears the row selection that the
                // long press made.
                bottomSheet.addOnSheetDismissedListener(new OnSheetDismissedListener() {
                    @Override
                    public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                        clearSelection();
                    }
                });
                bottomSheet.bringToFront();
                bottomSheet.showWithSheetView(menuSheetView);
            } else {
                clearSelection();
            }
            // Returns true even when no sheet is shown, so the long press counts as handled.
            return true;
        }

        /**
         * Resets the first selected row's background to white if its view holder is on screen,
         * then clears the adapter's selection; this does nothing when no adapter exists or nothing
         * is selected.
         */
        private void clearSelection() {
            if (kartablsAdapter != null && !kartablsAdapter.getSelectedPositions().isEmpty()) {
                if (mRecyclerView.findViewHolderForAdapterPosition(kartablsAdapter.getSelectedPositions().get(0)) != null)
                    ((ExpandableViewHolder) mRecyclerView.findViewHolderForAdapterPosition(kartablsAdapter.getSelectedPositions().get(0))).getFrontView().setBackgroundColor(getResources().getColor(android.R.color.white));
                kartablsAdapter.clearSelection();
            }
        }
    }
}
