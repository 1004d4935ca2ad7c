/*
 * Shows the cheque books of one deposit, chosen by the integer id in the launching intent, as a
 * list with pull-to-refresh, an empty or error overlay, and an optional action to register a new
 * cheque book. The activity observes the deposit and the branch-info repository. refresh asks the
 * deposit to update its cheque books, and the deposit's notifications then drive the spinners, the
 * overlay and repopulation from ChequeBookRepository. onResume sets up the spinner and overlay,
 * repopulates, starts a refresh with no cache control and asks for branch data. A branch
 * notification completes an add request that was waiting for that data.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.adapters.FlexibleBaseAdapter;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.fragments.Lists.Items.ChequeBookItem;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;
import com.ixnolin.mobilebank.interfaces.Refreshable;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.BranchInfoRepository;
import net.gartavex.objectmodel.ChequeBook;
import net.gartavex.objectmodel.ChequeBookRepository;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.UiAppConfig;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChequeBookList extends FormActivity implements Refreshable, FlexibleAdapter.OnUpdateListener, Observer {

    private static final Logger logger = LoggerFactory.getLogger(ChequeBookList.class);

    /**
     * Wraps the list, while emptySwipeRefreshLayout wraps the empty overlay; setRefreshing drives
     * both so the spinner looks the same whichever one is visible.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout emptySwipeRefreshLayout;
    private FlexibleBaseAdapter chequesAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayout emptyView;
    /**
     * Decides in onCreateOptionsMenu whether the add action is offered; populate clears it when
     * the repository returns an empty list.
     */
    private boolean isRegisterable = true;
    /**
     * Resolved from the intent id in onCreate; this activity observes it from onCreate until
     * onDestroy.
     */
    private Deposit deposit;
    /**
     * Shown while an add request waits for branch data; its dismiss listener clears
     * isWaitingForBranches.
     */
    protected ProgressDialog _progressDialog;


    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Refreshes the "updated at" display, then reposts itself every
     * UpdatedAtComponent.UPDATE_PERIOD, so the chain ends on its first run after the activity is
     * destroyed.
     */
    private Runnable handlerTask = new Runnable() {
        @Override
        public void run() {
            if(!isDestroyed()){
                setUpdatedAtComponent(ChequeBookRepository.getCurrent().getUpdatedAt());
                mHandler.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_layout_deposit_depositcheques);
        setupActionBar();
        // Without extras the activity finishes at once and none of the deposit lookup, observer
        // registration or view setup happens.
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            if (params.containsKey("KeyNameCornId")) {
                deposit = DepositRepository.getCurrent().get(params.getInt("KeyNameCornId"));
            }
            // Paired with deleteObserver in onDestroy; update() dispatches on which of the two
            // observables fired.
            deposit.addObserver(this);
            BranchInfoRepository.getCurrent().addObserver(this);
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            emptyView = (LinearLayout) findViewById(R.id.emptyView);
            emptySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_empty);
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            initializeSwipeToRefresh();
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setIndeterminate(true);
            _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
            _progressDialog.setCancelable(true);
            // Whether the user cancels the dialog (it is cancelable) or update() dismisses it, the
            // flag is cleared, so a later branch notification no longer opens the register screen.
            _progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isWaitingForBranches = false;
                }
            });
        } else {
            finish();
        }
    }

    private void initializeSwipeToRefresh() {
        // SwipeRefreshLayout takes this distance in pixels.
        swipeRefreshLayout.setDistanceToTriggerSync(133);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                logger.debug("onRefresh method called.");
                refresh(CacheControl.FORCE_NETWORK);
            }
        });

        // Both layouts run the same network-forced refresh, so pulling works whether the list or
        // the empty overlay is showing.
        emptySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                logger.debug("onRefresh method called.");
                refresh(CacheControl.FORCE_NETWORK);
            }
        });
    }

    /**
     * Reads the deposit's cheque books from the repository. A null list changes nothing. An empty
     * list only hides the add action and leaves the overlay to update() and onResume. A non-empty
     * list hides the overlay, builds the adapter on the first call and replaces its data set on
     * later calls.
     */
    public void populate() {
        List<ChequeBook> list = ChequeBookRepository.getCurrent().getAllChequeBooksForDeposit(deposit);
        if (list != null) {
            if (list.size() == 0) {
                logger.debug("list is empty.");
                isRegisterable = false;
                // invalidateOptionsMenu re-runs onCreateOptionsMenu, so the menu follows the new
                // isRegisterable value.
                invalidateOptionsMenu();
            } else {
                isRegisterable = true;
                invalidateOptionsMenu();
                toggleEmpty(false, null,0);
                // Only the first non-empty load creates the adapter and attaches the layout
                // manager; isEmpty treats the missing adapter as an empty list until then.
                if (chequesAdapter == null) {
                    chequesAdapter = new FlexibleBaseAdapter(convert(list), this);
                    chequesAdapter.setAnimationOnScrolling(false);
                    chequesAdapter.setAnimationOnReverseScrolling(false);
                    mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this, SmoothScrollLinearLayoutManager.VERTICAL,false));
                    mRecyclerView.setAdapter(chequesAdapter);
                    chequesAdapter.setSwipeEnabled(false);
                } else {
                    chequesAdapter.updateDataSet(convert(list), false);
                    chequesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds one list item per cheque book, keeping the repository's order.
     */
    private List<AbstractFlexibleItem> convert(List<ChequeBook> chequeBooklist) {
        List<AbstractFlexibleItem> result = new ArrayList<>(chequeBooklist.size());
        for (ChequeBook chequeBook : chequeBooklist) {
            result.add(convert(chequeBook));
        }
        return result;
    }

    /**
     * The item id is the book id as text, which ClickHandler parses back to an int. Counts are
     * shown as plain decimal text, for example a page count of 25 becomes "25", and the issue date
     * omits hour and minute.
     */
    private AbstractFlexibleItem convert(ChequeBook chequeBook) {
        ChequeBookItem chequeBookItem = new ChequeBookItem(String.valueOf(chequeBook.getId()), generateHandler());
        chequeBookItem.setChequeNumber(Long.toString(chequeBook.getNumber()));
        chequeBookItem.setChequeDate(DataHelper.formatDateIgnoreHourAndMinute(chequeBook.getIssuedAt()));
        chequeBookItem.setPageCount(Long.toString(chequeBook.getPageCount()));
        chequeBookItem.setNumberOfPassCheque(Long.toString(chequeBook.getNumberOfPassCheque()));
        chequeBookItem.setNumberOfRejectCheque(Long.toString(chequeBook.getNumberOfRejectCheque()));
        chequeBookItem.setNumberOfUnusedCheque(Long.toString(chequeBook.getNumberOfUnusedCheque()));
        return chequeBookItem;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add action appears only when the last load found cheque books and the app
        // configuration allows registration; otherwise only the refresh menu is shown.
        if (isRegisterable && UiAppConfig.getCurrent().isChequebookRegisterIsAvailable()) {
            getMenuInflater().inflate(R.menu.menu_add_refresh, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_refresh_overflow, menu);
        }
        return true;
    }

    /**
     * Set when add is tapped while branch data is still loading and no branches exist yet;
     * consumed by the BranchInfoRepository branch of update().
     */
    boolean isWaitingForBranches = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // Three outcomes. If a branch refresh is running with zero branches, the screen waits
        // behind the progress dialog. Otherwise, zero branches or a deposit with no sheets gives
        // an error box. Otherwise RegisterChequebookView opens for this deposit. For example, a
        // finished refresh that left zero branches gives the error, not the wait.
        if (id == R.id.action_add) {
            boolean BranchRepositoryIsRefreshing;
            if (BranchInfoRepository.getCurrent().getCallback() != null && BranchInfoRepository.getCurrent().getCallback().isRunning()) {
                BranchRepositoryIsRefreshing = true;
            } else {
                BranchRepositoryIsRefreshing = false;
            }

            if(BranchRepositoryIsRefreshing && BranchInfoRepository.getCurrent().count()==0){
                isWaitingForBranches = true;
                _progressDialog.show();
            }
            else if (BranchInfoRepository.getCurrent().count() == 0 || deposit.getSheets() == null || deposit.getSheets().length == 0) {
                MessageBox.show(this, getResources().getString(R.string.chequebook_list_error_loading_data), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);

            } else {
                Intent intent = new Intent(this, RegisterChequebookView.class);
                intent.putExtra("KeyNameCornId", deposit.getId());
                startActivity(intent);
            }

            result = true;
        } else if (id == R.id.action_refresh) {
            refresh(CacheControl.FORCE_NETWORK);
            setRefreshing(true);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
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
        // Hands the self-rescheduling handlerTask to the shared "updated at" setup.
        setupUpdatedAtComponent(ChequeBookRepository.getCurrent().getUpdatedAt(),handlerTask);

        // If deposit is already in Refreshing state
        if (deposit.getChequebookCallback() != null && deposit.getChequebookCallback().isRunning()) {
            toggleEmpty(false, null, 0);
            if (!isRefreshing()) {

                // Posted to the layout's queue, so the spinner and the "updating" text are set
                // after the current resume pass.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(true);
                        updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
                    }
                });
            }
        } else {
            // A non-null callback means a cheque-book load already ran; if nothing is listed, the
            // no-data overlay is shown.
            if (deposit.getChequebookCallback() != null && isEmpty()) {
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
        // The list is filled from cached repository data first. The refresh with a null cache
        // control and the branch update then report back through update().
        populate();
        refresh(null);
        BranchInfoRepository.getCurrent().update(null);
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
        // deposit stays null when the activity finished early for lack of extras, so only the
        // repository observer is removed then.
        if (deposit != null) {
            deposit.deleteObserver(this);
        }
        BranchInfoRepository.getCurrent().deleteObserver(this);

    }

    /**
     * For the deposit, a UiNotifier means a refresh started. Any other data means it ended: the
     * timestamp is updated and the spinners stop. A failure on the "ChequeBook" property shows its
     * message in the overlay when nothing is listed, or in a snackbar otherwise. Any other change
     * repopulates. isEmpty is checked before populate, so a first load of three books briefly
     * shows the no-data overlay, and then populate hides it.
     */
    @SuppressWarnings("NullableProblems")
    @Override
    public void update(Observable observable, Object data) {
        logger.debug("update method called.");
        if (observable instanceof Deposit) {
            if (data instanceof UiNotifier) {
                logger.debug("UiNotifier update");
                // hide the empty view while refreshing
                toggleEmpty(false,null,0);
                if (!isRefreshing()) {
                    setRefreshing(true);
                }
                updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
            } else {
                setUpdatedAtComponent(ChequeBookRepository.getCurrent().getUpdatedAt());
                setRefreshing(false);
                if (data instanceof ChangeNotifyEventArgs) {
                    ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) data;

                    if (eventArgs instanceof ChangeNotifyAvecFailure && "ChequeBook".equals(eventArgs.getPropertyName())) {
                        logger.debug("failure update");
                        String cause = ErrorMessageBuilder.build(eventArgs, "common");
                        if (isEmpty()) {
                            toggleEmpty(true, cause, R.drawable.list_empty_view_image_error);
                        } else {
                            if (getRootView() != null) {
                                Snackbar.make(getRootView(), cause, Snackbar.LENGTH_LONG).show();
                            }
                        }
                        logger.debug("cause of failure is:{}:", cause);
                    } else {
                        if (eventArgs instanceof ChangeNotifyAvecSuccess) {
                            if ("ChequeBook".equals(eventArgs.getPropertyName()) && isEmpty()) {
                                toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text), R.drawable.list_empty_view_no_data);
                            }
                        }
                        populate();
                    }

                }
            }
        }
        else if(observable instanceof BranchInfoRepository){
            // Branch notifications matter only while an add request is waiting. A failure shows
            // the error box and a success opens the register screen for this deposit.
            if(isWaitingForBranches) {
                _progressDialog.dismiss();
                if(data instanceof ChangeNotifyEventArgs){
                    ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) data;
                    if (eventArgs instanceof ChangeNotifyAvecFailure) {
                        MessageBox.show(this,getResources().getString(R.string.chequebook_list_error_loading_data), MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                    }
                    if(eventArgs instanceof ChangeNotifyAvecSuccess) {
                        Intent intent = new Intent(this, RegisterChequebookView.class);
                        intent.putExtra("KeyNameCornId", deposit.getId());
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void refresh(@Nullable final CacheControl cacheControl) {
        logger.debug("refresh method called.");
        try {
            deposit.updateChequebooks(cacheControl);
        } catch (LoginRequiredException e) {
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        deposit.updateChequebooks(cacheControl);
                    } catch (LoginRequiredException e) {
                       // do nothing
                    }
                }
            }).build().show();
        }
    }

    /**
     * Called by the adapter with its item count; it changes only visibility, so the overlay keeps
     * the image and text last set by toggleEmpty.
     */
    @Override
    public void onUpdateEmptyView(int listSize) {
        if (listSize > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            logger.debug("Empty in on Updateview");
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The message and drawable are used only when showing the overlay; callers that hide it pass
     * null and 0.
     */
    private void toggleEmpty(boolean listIsEmpty, @Nullable String message, @DrawableRes int drawable) {
        if (listIsEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            ((ImageView) emptyView.findViewById(R.id.listviewOverlay_empty_imageView)).setImageResource(drawable);
            ((TextView) emptyView.findViewById(R.id.listviewOverlay_empty_textView)).setText(message);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * True both before the first adapter exists and when the adapter holds no items.
     */
    private boolean isEmpty() {
        return (chequesAdapter == null || chequesAdapter.isEmpty());
    }

    private void setRefreshing(boolean value) {
        swipeRefreshLayout.setRefreshing(value);
        emptySwipeRefreshLayout.setRefreshing(value);
    }

    /**
     * Reports true only when both layouts are refreshing.
     */
    private boolean isRefreshing() {
        return emptySwipeRefreshLayout.isRefreshing() && swipeRefreshLayout.isRefreshing();
    }

    private ViewHolderClickHandler generateHandler() {
        return new ClickHandler();
    }

    /**
     * A tap opens OutgoingCheques for the tapped book, only when the app configuration allows it;
     * long clicks are not consumed.
     */
    private class ClickHandler implements ViewHolderClickHandler {

        @Override
        public void onClick(String chequeBookId) {
            if (UiAppConfig.getCurrent().isChequeInChequebookIsAvailable()) {
                final Intent intent = new Intent(ChequeBookList.this, OutgoingCheques.class);
                intent.putExtra("KeyNameCornId", Integer.parseInt(chequeBookId));
                startActivity(intent);
            }
        }

        @Override
        public boolean onLongClick(String itemNumber) {
            return false;
        }

    }

}
