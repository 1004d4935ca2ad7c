/*
 * Shows the user's cardless cash requests in a list backed by the shared CardlessCashRepository,
 * and lets them open, resend, cancel or create requests. The activity observes the repository from
 * onCreate to onDestroy, and observes the one request picked for resend or cancel (_Corn) while it
 * is resumed. update() routes both kinds of notification to the swipe spinners, the empty view,
 * snackbars and message boxes. refresh() asks the repository to update and, when login is
 * required, retries once after a login dialog succeeds. populate() turns the repository's current
 * list into adapter items, building the adapter on first use and replacing its data afterwards.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.telvavex.android.widget.TextView;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.adapters.FlexibleBaseAdapter;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.fragments.Lists.Items.CardlessCashRequestItem;
import com.ixnolin.mobilebank.interfaces.Refreshable;
import com.ixnolin.mobilebank.utils.BottomSheetUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.CardlessCash;
import net.gartavex.objectmodel.CardlessCashRepository;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardlessCashRequestList extends FormActivity implements Observer, Refreshable, FlexibleAdapter.OnUpdateListener {
    private static final Logger logger = LoggerFactory.getLogger(CardlessCashRequestList.class);

    /**
     * Bound to the main looper, so handlerTask and anything else posted here runs on the UI
     * thread, where views may be touched.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog _progressDialog;
    private FloatingActionButton mFab;
    private BottomSheetLayout bottomSheet;
    private SwipeRefreshLayout emptySwipeRefreshLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout emptyView;
    private RecyclerView mRecyclerView;
    /**
     * The request last picked for resend or cancel, set by ClickHandler; update() reads its mobile
     * number and title when it builds the success message, so it is expected to be the same object
     * that sent the notification.
     */
    private CardlessCash _Corn;
    /**
     * Stays null until populate() first finds a non-null list; isEmpty() counts a null adapter as
     * empty.
     */
    private FlexibleBaseAdapter cardlessRequesAdapter;
    /**
     * Refreshes the "updated at" display from the repository's timestamp and then reposts itself
     * every UpdatedAtComponent.UPDATE_PERIOD, forming a loop on mHandler.
     */
    private Runnable handlerTask = new Runnable() {
        @Override
        public void run() {
            // isDestroyed() exists only from API 17, so on older devices the task runs once and
            // does not repost; on newer ones the loop ends once the activity is destroyed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                    !isDestroyed()) {
                setUpdatedAtComponent(
                        CardlessCashRepository.getCurrent().getUpdatedAt());
                mHandler.postDelayed(handlerTask,
                        UpdatedAtComponent.UPDATE_PERIOD);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cardless_request_list);
        // Registered before any refresh is started, so update() receives every repository
        // notification; onDestroy removes this observer again.
        CardlessCashRepository.getCurrent().addObserver(this);
        setupActionBar();
        setTitle(R.string.act_cardless_cash_request_list_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = (LinearLayout) findViewById(R.id.emptyView);
        emptySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_empty);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        bottomSheet = (BottomSheetLayout) findViewById(R.id.cardless_bottom_sheet);
        // A blocking, non-cancelable spinner shown while a resend or cancel call runs; update()
        // hides it when _Corn reports back, and the login paths hide it when login is required.
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
        _progressDialog.setCancelable(false);
        // These two need the views found above, so they must stay after the findViewById calls.
        initializeSwipeToRefresh();
        initializeFab();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_refresh_overflow, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // A menu refresh always bypasses the HTTP cache; the spinners are switched on at once, and
        // update() switches them off when the repository reports back.
        if (item.getItemId() == R.id.action_refresh) {
            refresh(CacheControl.FORCE_NETWORK);
            setRefreshing(true);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onResume() {
        logger.debug("Activity is resuming.");
        super.onResume();
        // Listens again to the item picked for resend or cancel, which onPause stopped observing.
        if (_Corn != null) {
            _Corn.addObserver(this);
        }
        // Hands handlerTask and the repository's last update time to the FormActivity helper that
        // drives the "updated at" display.
        setupUpdatedAtComponent(CardlessCashRepository.getCurrent().getUpdatedAt(),
                handlerTask);
        // A repository callback that is still running means a fetch is in progress, so the empty
        // view is hidden and both spinners show with the "updating" text.
        if (CardlessCashRepository.getCurrent().getCallback() != null &&
                CardlessCashRepository.getCurrent().getCallback().isRunning()) {
            toggleEmpty(false, null, 0);
            if (!isRefreshing()) {
                // Posted to the layout's message queue so it runs after the view has been attached
                // and laid out.
                swipeRefreshLayout.post(new
                                                Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setRefreshing(true);
                                                        updatedAtComponent.setUpdateText(getResources().
                                                                getString(R.string.updating));
                                                    }
                                                });
            }
        } else {
            // A non-null update time means the repository has loaded at least once; if the adapter
            // still shows nothing, the "no data" picture and text are shown.
            if (CardlessCashRepository.getCurrent().getUpdatedAt() != null
                    && isEmpty()) {
                logger.debug("Empty in Resume");
                toggleEmpty(true, getResources().
                                getString(R.string.cardless_cash_list_request_no_data_text),
                        R.drawable.cardless_cash_list_request_empty_view_no_data);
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
        // A null CacheControl leaves the cache policy to the repository. populate() then shows
        // whatever list the repository already holds.
        refresh(null);
        populate();
    }

    @Override
    protected void onPause() {
        logger.debug("Activity is pausing.");
        super.onPause();
        // Stops observing the picked request while in the background; onResume adds the observer
        // back.
        if (_Corn != null) {
            _Corn.deleteObserver(this);
        }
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
        // Removes the observer added in onCreate, so the repository keeps no reference to a
        // destroyed activity.
        CardlessCashRepository.getCurrent().deleteObserver(this);
    }

    private void initializeSwipeToRefresh() {
        // The user must pull 133 pixels before a refresh starts.
        swipeRefreshLayout.setDistanceToTriggerSync(133);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                logger.debug("onRefresh method called.");
                refresh(CacheControl.FORCE_NETWORK);
            }
        });
        // The empty-state layout gets the same listener, so a pull works whichever of the two
        // layouts is showing.
        emptySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                logger.debug("onRefresh method called.");
                refresh(CacheControl.FORCE_NETWORK);
            }
        });
    }


    private void initializeFab() {
        // String resource ids double as menu item ids; onMenuItemClick compares against them to
        // tell the two options apart.
        final List<Integer> list = new LinkedList<>();
        list.add(R.string.card_less_cash_to_own_label);
        list.add(R.string.card_less_cash_to_others_label);

        mFab = (FloatingActionButton) findViewById(R.id.add_fab);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuSheetView menuSheetView = BottomSheetUtil.createListBottomSheet_withoutIcon(CardlessCashRequestList.this, list, new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Both options open TransferCardless; "keyRequestForOwner" is true for the
                        // own-account option and false for the others option, and left unset if
                        // neither id matches.
                        Intent intent = new Intent(CardlessCashRequestList.this, TransferCardless.class);
                        if (item.getItemId() == R.string.card_less_cash_to_own_label) {
                            intent.putExtra("keyRequestForOwner", true);
                        } else if (item.getItemId() == R.string.card_less_cash_to_others_label) {
                            intent.putExtra("keyRequestForOwner", false);
                        }
                        // Close the sheet
                        bottomSheet.dismissSheet();
                        startActivity(intent);
                        return true;
                    }
                });
                // Raised so the sheet draws above the list and the FAB.
                bottomSheet.bringToFront();
                bottomSheet.showWithSheetView(menuSheetView);
            }
        });
    }


    /**
     * True both before the adapter exists and when it holds no items.
     */
    private boolean isEmpty() {
        return cardlessRequesAdapter == null || cardlessRequesAdapter.isEmpty();
    }


    /**
     * True only when both layouts are spinning; if only one spins, callers treat the list as not
     * refreshing.
     */
    private boolean isRefreshing() {
        return emptySwipeRefreshLayout.isRefreshing() &&
                swipeRefreshLayout.isRefreshing();
    }

    /**
     * Both layouts are set together so the spinner matches whichever of them is visible.
     */
    private void setRefreshing(boolean isRefreshing) {
        swipeRefreshLayout.setRefreshing(isRefreshing);
        emptySwipeRefreshLayout.setRefreshing(isRefreshing);
    }

    private CardlessCashRequestItem.CardlessItemClickHandler generateHandler() {
        return new ClickHandler();
    }

    /**
     * text and imageId are used only when isEmpty is true; callers that hide the view pass null
     * and 0.
     */
    private void toggleEmpty(boolean isEmpty, @Nullable String text, @DrawableRes int imageId) {
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            ((ImageView) emptyView.findViewById(R.
                    id.listviewOverlay_empty_imageView)).
                    setImageResource(imageId);
            ((TextView) emptyView.findViewById(R.
                    id.listviewOverlay_empty_textView)).setText(text);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * A null list from the repository leaves the screen unchanged. Otherwise the empty view is
     * hidden, and the adapter is built once with scroll animations, swipe and nested scrolling
     * off, or later has its data replaced.
     */
    public void populate() {
        List<CardlessCash> list = CardlessCashRepository.getCurrent().getList();
        if (list != null) {
            if (list == null && list.size() == 0) {
                logger.debug("list is empty.");
            } else {
                toggleEmpty(false, null, 0);
                if (cardlessRequesAdapter == null) {
                    cardlessRequesAdapter = new FlexibleBaseAdapter(convert(list), this);
                    cardlessRequesAdapter.setAnimationOnScrolling(false);
                    cardlessRequesAdapter.setAnimationOnReverseScrolling(false);
                    mRecyclerView.setNestedScrollingEnabled(false);
                    mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this, SmoothScrollLinearLayoutManager.VERTICAL, false));
                    mRecyclerView.setAdapter(cardlessRequesAdapter);
                    cardlessRequesAdapter.setSwipeEnabled(false);
                } else {
                    // Replaces the items without animation and then redraws the whole list.
                    cardlessRequesAdapter.updateDataSet(convert(list), false);
                    cardlessRequesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private List<AbstractFlexibleItem> convert(List<CardlessCash> in) {
        // One item per request, kept in the repository's order.
        List<AbstractFlexibleItem> result = new ArrayList<>(in.size());

        for (CardlessCash cn : in) {
            AbstractFlexibleItem convert = convert(cn);
            result.add(convert);
        }
        return result;
    }

    private AbstractFlexibleItem convert(CardlessCash in) {
        // Each item is keyed by the request's reference id, which ClickHandler later receives as
        // cornId.
        CardlessCashRequestItem cornItem = new CardlessCashRequestItem(in.getReferenceId(), generateHandler());
        cornItem.setTitle(in.getTitle());
        cornItem.setMobileNumber(in.getReceiverMobileNumber());
        // The sign is dropped before formatting, so an amount of -250.00 is shown as 250.00 with
        // its currency.
        cornItem.setAmount(Decorator.decorate(in.getAmount().getValue().abs(), in.getAmount().getCurrency()));
        cornItem.setDate(DataHelper.formatDate(in.getRegistrationDate()));
        cornItem.setStatus(in.getStatus());
        return cornItem;
    }


    @Override
    public void update(Observable observable, Object data) {
        logger.debug("update method called.");
        // A UiNotifier marks the start of a load: the empty view is hidden and both spinners show
        // with the "updating" text.
        if (data instanceof UiNotifier) {
            logger.debug("UiNotifier update");
            toggleEmpty(false, null, 0);
            if (!isRefreshing()) {
                setRefreshing(true);
            }
            updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
        } else {
            if (observable instanceof CardlessCashRepository) {
                setUpdatedAtComponent(CardlessCashRepository.getCurrent().getUpdatedAt());
                setRefreshing(false);
                // Any other data only refreshes the timestamp and stops the spinners; the list is
                // left as it is.
                if (!(data instanceof ChangeNotifyEventArgs)) {
                    return;
                }
                ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) data;
                // Failure text is built for the "common" context; it fills the empty view when
                // nothing is listed, and otherwise shows as a long snackbar so the existing rows
                // stay visible.
                if (eventArgs instanceof ChangeNotifyAvecFailure) {
                    logger.debug("failure update");
                    String failureReason = ErrorMessageBuilder.build(eventArgs, "common");
                    if (isEmpty()) {
                        toggleEmpty(true, failureReason, R.drawable.list_empty_view_image_error);
                    } else {
                        if (getRootView() != null) {
                            Snackbar.make(getRootView(), failureReason, Snackbar.LENGTH_LONG).show();
                        }
                    }
                    logger.debug("cause of failure is:{}:", failureReason);
                    return;
                }
                if (eventArgs instanceof ChangeNotifyAvecSuccess) {
                    // The "no data" view is shown when the adapter has nothing, or when the
                    // success reports no changed items.
                    if (isEmpty() || ((ChangeNotifyAvecSuccess) eventArgs).getChangedItems().isEmpty()) {
                        toggleEmpty(true,
                                getResources().getString(R.string.cardless_cash_list_request_no_data_text),
                                R.drawable.cardless_cash_list_request_empty_view_no_data);
                    }
                }
                populate();

            }
            if (observable instanceof CardlessCash) {
                // Any notification from the request ends the blocking spinner shown by the resend
                // or cancel click.
                _progressDialog.hide();
                if (data instanceof ChangeNotifyEventArgs) {
                    ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) data;
                    if (eventArgs instanceof ChangeNotifyAvecSuccess) {
                        // A property name of "resend" marks a resend result; every other success
                        // is treated as a cancel.
                        if ("resend".equals(eventArgs.getPropertyName())) {
                            String messageText = getString(R.string.message_on_cardless_resend_success);
                            // Left-to-right mark keeps the mobile number in reading order
                            messageText = String.format(messageText, "\u200e" + _Corn.getReceiverMobileNumber());
                            MessageBox.show(this, messageText, getResources().
                                            getString(R.string.title_on_cardless_resend_success),
                                    getResources().getString(R.string.frm_transfer_complete_close_button), null, null);
                        } else {
                            String messageText = getString(R.string.message_on_cardless_cancel_success);
                            messageText = String.format(messageText, _Corn.getTitle() != null ? "\"" + _Corn.getTitle() + "\"" : "");
                            MessageBox.show(this, messageText, getResources().
                                            getString(R.string.title_on_cardless_cancel_success),
                                    getResources().getString(R.string.frm_transfer_complete_close_button), null, null);
                            // Only after a cancel is the list rebuilt, so the request's new status
                            // is shown.
                            populate();
                        }
                    } else if (eventArgs instanceof ChangeNotifyAvecFailure) {
                        String failureReason;
                        // The context key passed to ErrorMessageBuilder follows the action that
                        // failed.
                        if (("resend").equals(eventArgs.getPropertyName())) {
                            failureReason = ErrorMessageBuilder.build(eventArgs, "resendcardlessmessage");
                        } else {
                            failureReason = ErrorMessageBuilder.build(eventArgs, "cancelcardlessmessage");
                        }
                        MessageBox.show(this, failureReason, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);

                    }
                }
            }
        }
    }


    @Override
    public void refresh(final @Nullable CacheControl cacheControl) {
        logger.debug("refresh method called.");
        try {
            CardlessCashRepository.getCurrent().update(cacheControl);
        } catch (LoginRequiredException loginEx) {
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        CardlessCashRepository.getCurrent().update(cacheControl);
                    } catch (LoginRequiredException ex) {
                    }
                }
            }).build().show();
        }
    }

    @Override
    public void onUpdateEmptyView(int size) {
        if (size > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            logger.debug("Empty in on Updateview");
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each list item gets its own instance through generateHandler(), but every instance writes to
     * the activity's shared _Corn and progress dialog.
     */
    private class ClickHandler implements CardlessCashRequestItem.CardlessItemClickHandler {


        @Override
        public void onClick(String cornId) {
            // Opens the detail screen for the tapped request, passing its id under
            // "KeyNameCornId".
            Intent intent = new Intent(CardlessCashRequestList.this, CardlessCashInfo.class);
            intent.putExtra("KeyNameCornId", cornId);
            startActivity(intent);
        }

        @Override
        public boolean onLongClick(String cornId) {
            // Returning true consumes the long press with no action.
            return true;
        }

        @Override
        public void onResendClick(String cornId) {
            // An id the repository cannot find yields null, and then nothing happens.
            _Corn = CardlessCashRepository.getCurrent().get(cornId);
            if (_Corn != null) {
                // Observing the request lets update() receive the result of the resend; onPause
                // and onResume remove and add this observer again.
                _Corn.addObserver(CardlessCashRequestList.this);
                String messageText = getString(R.string.message_on_cardless_resend);
                messageText = String.format(messageText, "\u200e" + _Corn.getReceiverMobileNumber());
                // A yes/no box; only the positive button gets a handler, so "no" just closes it.
                MessageBox messageBox =
                        MessageBox.show(CardlessCashRequestList.this,
                                messageText,
                                getString(R.string.action_resend),
                                getResources().getString(R.string.messageBox_positiveButton_text_onYesNo),
                                getResources().getString(R.string.messageBox_negativeButton_text_onYesNo), null, false);
                messageBox.setPositiveClickHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logger.debug("Start resending the message");
                        // The spinner stays up until update() hears from _Corn; it is hidden here
                        // only when login is required, and shown again around the retry after
                        // login.
                        _progressDialog.show();
                        try {
                            _Corn.resendCardlessCashMessage();
                        } catch (LoginRequiredException loginEx) {
                            _progressDialog.hide();
                            new LoginDialog.Builder(CardlessCashRequestList.this, new LoginDialog.OnSuccessfulLoginListener() {
                                @Override
                                public void onSuccessfulLogin() {
                                    _progressDialog.show();
                                    try {
                                        _Corn.resendCardlessCashMessage();
                                    } catch (LoginRequiredException ex) {
                                        _progressDialog.hide();
                                    }
                                }
                            }).build().show();
                        }
                    }
                });
            }
        }

        @Override
        public void onCancelClick(String cornId) {
            // Same flow as resend, but the request is cancelled and update() then shows the cancel
            // message and rebuilds the list.
            _Corn = CardlessCashRepository.getCurrent().get(cornId);
            if (_Corn != null) {
                _Corn.addObserver(CardlessCashRequestList.this);
                String messageText = getString(R.string.message_on_cardless_cancel);
                // A title such as Rent fills the placeholder as "Rent" in quotes; a null title
                // fills it with an empty string.
                messageText = String.format(messageText, _Corn.getTitle() != null ? "\"" + _Corn.getTitle() + "\"" : "");
                MessageBox messageBox =
                        MessageBox.show(CardlessCashRequestList.this,
                                messageText,
                                getString(R.string.action_cancel),
                                getResources().getString(R.string.messageBox_positiveButton_text_onYesNo),
                                getResources().getString(R.string.messageBox_negativeButton_text_onYesNo), null, false);
                messageBox.setPositiveClickHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logger.debug("Start canceling the request");
                        _progressDialog.show();
                        try {
                            _Corn.cancelCardlessCashMessage();
                        } catch (LoginRequiredException loginEx) {
                            _progressDialog.hide();
                            new LoginDialog.Builder(CardlessCashRequestList.this, new LoginDialog.OnSuccessfulLoginListener() {
                                @Override
                                public void onSuccessfulLogin() {
                                    _progressDialog.show();
                                    try {
                                        _Corn.cancelCardlessCashMessage();
                                    } catch (LoginRequiredException ex) {
                                        _progressDialog.hide();
                                    }
                                }
                            }).build().show();
                        }
                    }
                });
            }
        }
    }
}
