/*
 * Shows one card from the card repository on a tabbed screen. One tab shows the card's name,
 * number, balances and IBAN, and offers refresh, block, change-PIN and share actions. A second tab
 * lists the card's statements grouped by date, and it is added only when the app config allows it.
 * Both tabs observe the shared Card object from onStart to onStop. A refresh passes through a
 * CardSecurityChecker dialog and then calls Card.update with a property name ("Balance" or
 * "Statement"); the observer callbacks react to notifications carrying that same name, where
 * UiNotifier events mark that work has started and failure or success events mark that it has
 * ended. A LoginRequiredException opens a login dialog whose success re-runs the same click
 * handler, and between onResume and onPause a main-looper Handler task keeps rewriting the
 * "updated at" label.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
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

import com.telvavex.Language;
import com.telvavex.android.widget.TextView;
import com.telvavex.ui.BaseActivity;
import com.telvavex.ui.UiUtil;
import com.telvavex.ui.gadget.LableValue;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.TabActivity;
import com.ixnolin.mobilebank.ac.dialogs.CardSecurityChecker;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.adapters.FlexibleBaseAdapter;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.fragments.Lists.ItemToFlex.StatementGroupToFlex;
import com.ixnolin.mobilebank.fragments.TabFragment;
import com.ixnolin.mobilebank.interfaces.Refreshable;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.ExchangeSubscriber;
import net.gartavex.exchange.ExchangeTask;
import net.gartavex.exchange.ExchangeTaskAvecFailure;
import net.gartavex.exchange.ExchangeTaskAvecSuccess;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.Card;
import net.gartavex.objectmodel.CardRepository;
import net.gartavex.objectmodel.Ownership;
import net.gartavex.objectmodel.ProcessType;
import net.gartavex.objectmodel.StatementGroup;
import net.gartavex.objectmodel.UiAppConfig;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosts the tab fragments for the card whose id arrives in the launching intent under
 * "KeyNameCornId"; each fragment reads the same key back from its own arguments, and the
 * change-PIN flow passes it on to CardPin.
 */
public final class CardInfo extends TabActivity {

    /**
     * Static so the static nested fragment classes below can log through it as well.
     */
    private static final Logger logger = LoggerFactory.getLogger(CardInfo.class);
    /**
     * Tab fragments kept after being added to the tab adapter; cardStatement stays null when the
     * config turns statements off.
     */
    private CardInformation cardInformation;
    private CardStatement cardStatement;
    /**
     * Card looked up by id in CardRepository; its number becomes the activity title.
     */
    private Card _Corn;

    /**
     * Builds the tabs in a fixed order (information first, statements second) and calls init only
     * after they are in the tab adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);

        // Without extras there is no card id to show, so the activity finishes right away.
        if (getIntent().getExtras() != null) {

            Bundle params = getIntent().getExtras();
            if (params.containsKey("KeyNameCornId")) {
                _Corn = CardRepository.getCurrent().get(params.getInt("KeyNameCornId"));
                setTitle(_Corn.getNumber());
            }

            cardInformation = CardInformation.newInstance(_Corn.getId(), getResources().getString(R.string.act_card_page_a_infoView_title));
            getTabLayoutAdapter().add(cardInformation);

            // When this flag is off, only the information tab exists and cardStatement is left
            // null.
            if (UiAppConfig.getCurrent().isCardStatementsIsAvailable()) {
                cardStatement = CardStatement.newInstance(_Corn.getId(), getResources().getString(R.string.act_card_page_b_infoView_title));
                getTabLayoutAdapter().add(cardStatement);
            }

            init();
        } else {
            this.finish();
        }
    }

    /**
     * This and the other lifecycle overrides below only log and delegate to the superclass.
     */
    @Override
    protected void onStart() {
        logger.debug("Activity is starting.");
        super.onStart();
    }

    @Override
    protected void onResume() {
        logger.debug("Activity is resuming.");
        super.onResume();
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
    }

    /**
     * Information tab: renders the card's fields, refreshes the balance on demand, and handles the
     * block, change-PIN and share menu items. It observes the card so a finished balance update
     * redraws the amounts.
     */
    public static class CardInformation extends TabFragment implements Refreshable, Observer {

        /**
         * Set directly by newInstance; when it is still null (a fragment rebuilt by the framework
         * without newInstance), onCreateView reloads it from the id stored in the arguments.
         */
        private Card corn;
        private SwipeRefreshLayout swipeRefreshLayout;
        private View fragmentView;
        /**
         * Created lazily in onStart and shown only while the hot-card request runs; both exchange
         * callbacks hide it.
         */
        private ProgressDialog progressDialog;

        /**
         * Stores the id in the arguments so a recreated fragment can find its card again, and also
         * sets the card at once to avoid a second lookup.
         */
        public static CardInformation newInstance(int cornId, String title) {
            CardInformation cardInformation = new CardInformation();
            Bundle args = new Bundle();
            args.putInt("KeyNameCornId", cornId);
            cardInformation.setArguments(args);
            cardInformation.setTitle(title);
            cardInformation.setCorn(CardRepository.getCurrent().get(cornId));
            return cardInformation;
        }

        /**
         * Fills every row from the in-memory card; no network call happens here. A swipe refresh
         * passes a null CacheControl, the same as the refresh menu item.
         */
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            setHasOptionsMenu(true);
            if (corn == null) {
                corn = CardRepository.getCurrent().get(getArguments().getInt("KeyNameCornId"));
            }
            fragmentView = inflater.inflate(R.layout.frag_layout_card_information, container, false);
            swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh(null);
                }
            });
            ((LableValue) fragmentView.findViewById(R.id.aaName)).setValue(corn.getName());
            ((LableValue) fragmentView.findViewById(R.id.aaNumber)).setValue(corn.getNumber());
            // Amounts go through Decorator.decorateLTR before display; update repeats the same
            // formatting, so refreshed values look the same as the first render.
            String withdrawable = Decorator.decorateLTR(corn.getWithdrawable());
            ((LableValue) fragmentView.findViewById(R.id.aaWithdrawable)).setValue(withdrawable);
            String netDeposited = Decorator.decorateLTR(corn.getNetDeposited());
            ((LableValue) fragmentView.findViewById(R.id.aaNetDeposited)).setValue(netDeposited);
            // A null or blank IBAN hides the row, so a value of only spaces trims to empty and the
            // row is GONE; any other value is shown and the row is made visible again.
            if (corn.getIban() == null || corn.getIban().trim().isEmpty()) {
                fragmentView.findViewById(R.id.aaIBAN).setVisibility(View.GONE);
            } else {
                ((LableValue) fragmentView.findViewById(R.id.aaIBAN)).setValue(corn.getIban());
                fragmentView.findViewById(R.id.aaIBAN).setVisibility(View.VISIBLE);
            }
            return fragmentView;
        }

        /**
         * Finds the updated-at label in this tab's layout; a null date means the property was
         * never fetched, so the label is hidden. The first tick of handlerTask is posted on the
         * label after UPDATE_PERIOD, and later ticks are posted by the task itself through
         * mHandler.
         */
        @Override
        protected void setupUpdatedAtComponent(Date date, final View fragmentView, Runnable handlerTask) {
            updatedAtComponent = (UpdatedAtComponent) fragmentView.findViewById(R.id.updatedAtComp);
            if (updatedAtComponent != null) {
                if (date != null) {
                    updatedAtComponent.setUpdateText(date);
                } else {
                    updatedAtComponent.setVisibility(View.GONE);
                }
                updatedAtComponent.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
            }
        }

        /**
         * The dialog is built once per fragment instance and is not cancelable, so the user cannot
         * dismiss it while the block request is in flight. Observing starts here and ends in
         * onStop, so balance notifications only reach a started fragment.
         */
        @Override
        public void onStart() {
            super.onStart();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this.getContext());
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
                progressDialog.setCancelable(false);
            }
            corn.addObserver(this);
        }

        @Override
        public void onStop() {
            super.onStop();
            corn.deleteObserver(this);
        }

        /**
         * Brings the spinner in line with work that may have started while the screen was paused:
         * it spins if a "Balance" callback is still running and stops otherwise.
         */
        @Override
        public void onResume() {
            super.onResume();
            // The timestamp is looked up by card number and the "Balance" property, the same key
            // that handlerTask uses.
            setupUpdatedAtComponent(corn.getUpdatedAt(corn.getNumber(), "Balance"), fragmentView, handlerTask);
            if (corn.getCallback("Balance") != null && corn.getCallback("Balance").isRunning()) {
                // The change is posted to the layout's message queue instead of applied directly,
                // so it runs on a later main-thread pass after the view is laid out.
                if (!swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(true);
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

        /**
         * Stops the periodic updated-at task; onResume schedules it again.
         */
        @Override
        public void onPause() {
            super.onPause();
            mHandler.removeCallbacks(handlerTask);
        }

        /**
         * Icons are tinted white before any items are removed, so the menu resource must contain
         * all three ids; after tinting, block and change-password are dropped when the config
         * disables them.
         */
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.menu_refresh_block_changepassword, menu);
            MenuItem menuItem = menu.findItem(R.id.action_share);
            menuItem.setIcon(UiUtil.TintImage(menuItem.getIcon(), getResources().getColor(android.R.color.white)));
            menuItem = menu.findItem(R.id.action_block);
            menuItem.setIcon(UiUtil.TintImage(menuItem.getIcon(), getResources().getColor(android.R.color.white)));
            menuItem = menu.findItem(R.id.action_changepassword);
            menuItem.setIcon(UiUtil.TintImage(menuItem.getIcon(), getResources().getColor(android.R.color.white)));

            if (!UiAppConfig.getCurrent().isHotCardIsAvailable()) {
                menu.removeItem(R.id.action_block);
            }
            if (!UiAppConfig.getCurrent().isCardChangePinIsAvailable()) {
                menu.removeItem(R.id.action_changepassword);
            }

            super.onCreateOptionsMenu(menu, inflater);
        }

        /**
         * Each handled item returns true; anything else falls through to the superclass at the
         * end.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.action_refresh) {
                refresh(null);
                return true;
            } else if (id == android.R.id.home) {
                getActivity().finish();
                return true;
            } else if (id == R.id.action_block) {
                MessageBox messageBox =
                        MessageBox.show((BaseActivity) getActivity(), getResources().getString(R.string.act_card_mg_block), MessageBox.DialogType.OkeyCancel, MessageBox.DialogKind.Warning);
                messageBox.setPositiveClickHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CardSecurityChecker.show((BaseActivity) getActivity(), corn, ProcessType.PASSWORD_CONFIRM_REQUEST, null).setOnClickHandler(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                // The checker passes itself as the clicked view, so the card is
                                // taken from the checker instead of from the corn field.
                                CardSecurityChecker checker = (CardSecurityChecker) view;
                                // Shown before the task is built, so a LoginRequiredException
                                // thrown while building or starting it must hide the dialog again.
                                progressDialog.show();
                                ExchangeTask exchangeTask;
                                try {
                                    exchangeTask = new ExchangeTask(exchangeSubscriber,
                                            RequestFactory.getHotCardRequest(checker.getCard()));
                                    Session.getCurrent().runExchangeTaskAsync(exchangeTask);
                                } catch (LoginRequiredException e) {
                                    // On a required login the hot-card request is retried through
                                    // this handler after login succeeds; the progress dialog shown
                                    // above is hidden during the login and shown again on retry.
                                    progressDialog.hide();
                                    new LoginDialog.Builder((BaseActivity) getActivity(), new LoginDialog.OnSuccessfulLoginListener() {
                                        @Override
                                        public void onSuccessfulLogin() {
                                            onClick(view);
                                        }
                                    }).build().show();
                                }
                            }
                        });
                    }
                });
                return true;
            } else if (id == R.id.action_changepassword) {
                MessageBox messageBox =
                        MessageBox.show((BaseActivity) getActivity(), getResources().getString(R.string.act_card_mg_change_password), MessageBox.DialogType.OkeyCancel, MessageBox.DialogKind.Warning);
                messageBox.setPositiveClickHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CardSecurityChecker.show((BaseActivity) getActivity(), corn, ProcessType.PASSWORD_CONFIRM_REQUEST, null).setOnClickHandler(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CardSecurityChecker checker = (CardSecurityChecker) view;
                                Intent intent = new Intent(getActivity(), CardPin.class);
                                intent.putExtra("KeyNameCornId", checker.getCard().getId());
                                startActivity(intent);
                            }
                        });
                    }
                });
                return true;
            } else if (id == R.id.action_share) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String message;
                if (corn.getOwnership() != Ownership.Server)
                    message = String.format(getResources().getString(R.string.share_card), corn.getNumber());
                else
                    message = String.format(getResources().getString(R.string.share_card_server),
                            AppConfig.getNameOfUsername(),
                            corn.getNumber(),
                            AppConfig.getLanguage() == Language.English ? getResources().getString(R.string.bankName_english) : getResources().getString(R.string.bankName_persian));
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the target app, under the share dialog title.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.dialog_title_share)));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Public because newInstance sets the card before the fragment has any arguments to read
         * from.
         */
        public void setCorn(Card card) {
            this.corn = card;
        }

        /**
         * Bound to the main looper because the task below changes views.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * Reposts itself every UPDATE_PERIOD while the fragment is attached, so the relative
         * "updated at" text stays current; it stops when the fragment is detached or when onPause
         * removes it.
         */
        private Runnable handlerTask = new Runnable() {
            @Override
            public void run() {
                if (!isDetached()) {
                    setUpdatedAtComponent(corn.getUpdatedAt(corn.getNumber(), "Balance"));
                    mHandler.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
                }
            }
        };

        /**
         * Clears the spinner first, because a swipe has already turned it on before the user
         * confirms anything; it is turned back on only after the BALANCE_INQUIRY check is
         * confirmed.
         */
        @Override
        public void refresh(@Nullable CacheControl cacheControl) {
            swipeRefreshLayout.setRefreshing(false);

            CardSecurityChecker.show((BaseActivity) getActivity(), corn, ProcessType.BALANCE_INQUIRY, null).setOnClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    CardSecurityChecker checker = (CardSecurityChecker) view;
                    swipeRefreshLayout.setRefreshing(true);
                    try {
                        // Results are handled in update, which filters notifications on this same
                        // "Balance" property name.
                        checker.getCard().update("Balance");
                    } catch (LoginRequiredException e) {
                        // The spinner set above stays on while the login dialog is open; after a
                        // successful login, onClick runs again with the same checker view.
                        new LoginDialog.Builder((BaseActivity) getActivity(), new LoginDialog.OnSuccessfulLoginListener() {
                            @Override
                            public void onSuccessfulLogin() {
                                onClick(view);
                            }
                        }).build().show();
                    }
                }
            });
        }

        /**
         * Observer callback for the card. Notifications that are not ChangeNotifyEventArgs, or
         * that are for another property, are ignored. A UiNotifier means work started and only
         * changes the progress display; any other event means work ended, so the timestamp and
         * spinner are reset, and the values are redrawn unless the event is a failure.
         */
        @Override
        public void update(Observable observable, Object data) {
            if (data != null && data instanceof ChangeNotifyEventArgs) {
                ChangeNotifyEventArgs changeNotifyEventArgs = (ChangeNotifyEventArgs) data;
                if ("Balance".equals(changeNotifyEventArgs.getPropertyName())) {
                    if (data instanceof UiNotifier) {
                        UiNotifier uiNotifier = (UiNotifier) changeNotifyEventArgs;
                        // Only a UiNotifier whose component is "SWIPE_REFRESH" turns the spinner
                        // on, and only when it is not already spinning; the "updating" text below
                        // is set for every component.
                        if (!swipeRefreshLayout.isRefreshing()) {
                            String swipeRefresh = "SWIPE_REFRESH";
                            if (swipeRefresh.equals(uiNotifier.getUiComponent())) {
                                swipeRefreshLayout.setRefreshing(true);
                            }
                        }
                        updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
                        return;
                    }
                    setUpdatedAtComponent(corn.getUpdatedAt(corn.getNumber(), "Balance"));
                    swipeRefreshLayout.setRefreshing(false);
                    // On failure the previously shown amounts stay in place; the snackbar needs a
                    // view, and getView is null once the fragment's view is gone.
                    if (data instanceof ChangeNotifyAvecFailure) {
                        String errorMessage = ErrorMessageBuilder.build((ChangeNotifyEventArgs) data,
                                "card");
                        if (getView() != null) {
                            Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
                        }
                        return;
                    }
                    // Success path: redraws the amounts and the IBAN row with the same rules as
                    // onCreateView.
                    String withdrawable = Decorator.decorateLTR(corn.getWithdrawable());
                    ((LableValue) fragmentView.findViewById(R.id.aaWithdrawable)).setValue(withdrawable);
                    String netDeposited = Decorator.decorateLTR(corn.getNetDeposited());
                    ((LableValue) fragmentView.findViewById(R.id.aaNetDeposited)).setValue(netDeposited);
                    if (corn.getIban() == null || corn.getIban().trim().isEmpty()) {
                        fragmentView.findViewById(R.id.aaIBAN).setVisibility(View.GONE);
                    } else {
                        ((LableValue) fragmentView.findViewById(R.id.aaIBAN)).setValue(corn.getIban());
                        fragmentView.findViewById(R.id.aaIBAN).setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Receives the result of the hot-card ExchangeTask started from the block menu item.
         */
        ExchangeSubscriber exchangeSubscriber = new ExchangeSubscriber() {
            @Override
            public boolean isStillWillingToExchange() {
                return true;
            }

            @Override
            public void exchangedAvecSuccess(ExchangeTaskAvecSuccess exchangeTask) {
                progressDialog.hide();
                // The repository is told the card is hot before the view check, so this update
                // also happens when the screen has no view left.
                CardRepository.getCurrent().hotCard(corn);
                // A screen left meanwhile has no window for the message.
                if (getView() == null) {
                    return;
                }
                String successMessage = getResources().getString(R.string.tosan_mb_message_on_card_block_success);
                MessageBox messageBox =
                        MessageBox.show((BaseActivity) getActivity(), successMessage);
                messageBox.setPositiveClickHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After the user acknowledges the success message, the whole activity
                        // finishes.
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void exchangedAvecFailure(ExchangeTaskAvecFailure exchangeTask) {
                progressDialog.hide();
                if (getView() == null) {
                    return;
                }
                // Builds the error text from the task's error, falling back to the block-failure
                // string, with "card" as the context.
                String errorMessage = ErrorMessageBuilder.build(exchangeTask.getError(), getResources().getString(R.string.tosan_mb_message_on_card_block_failure),
                        "card");
                MessageBox.show((BaseActivity) getActivity(), errorMessage, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            }
        };
    }

    /**
     * Statement tab: lists the card's statements grouped by date in a FlexibleBaseAdapter, with an
     * empty view for the no-data and error states. Two refresh layouts, one around the list and
     * one for the empty state, share one spinner state through setRefreshing and isRefreshing.
     */
    public static class CardStatement extends TabFragment implements Refreshable, Observer, FlexibleAdapter.OnUpdateListener {

        private Card corn;
        private RecyclerView mRecyclerView;
        private SwipeRefreshLayout swipeRefreshLayout;
        private LinearLayout emptyView;
        /**
         * Null until the first non-empty load; isEmpty treats a null adapter as empty.
         */
        private FlexibleBaseAdapter statementAdapter;
        private View fragmentView;
        /**
         * Second refresh layout with its own listener, kept in the same refreshing state as
         * swipeRefreshLayout.
         */
        private SwipeRefreshLayout emptySwipeRefreshLayout;

        /**
         * Same pattern as CardInformation.newInstance: the id goes into the arguments and the card
         * is set directly.
         */
        public static CardStatement newInstance(int cornId, String title) {
            CardStatement cardStatement = new CardStatement();
            Bundle args = new Bundle();
            args.putInt("KeyNameCornId", cornId);
            cardStatement.setArguments(args);
            cardStatement.setTitle(title);
            cardStatement.setCorn(CardRepository.getCurrent().get(cornId));
            return cardStatement;
        }

        /**
         * Only looks up views and wires the listeners; the list is first filled in onResume.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            setHasOptionsMenu(true);
            if (corn == null) {
                corn = CardRepository.getCurrent().get(getArguments().getInt("KeyNameCornId"));
            }
            fragmentView = inflater.inflate(R.layout.frag_layout_card_statement, container, false);
            mRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.recycler_view);
            swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipeRefreshLayout);
            emptyView = (LinearLayout) fragmentView.findViewById(R.id.emptyView);
            emptySwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout_empty);
            initializeSwipeToRefresh();
            return fragmentView;
        }

        /**
         * Both layouts request a refresh with FORCE_NETWORK, the same as the refresh menu item.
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
         * Observes the card from onStart to onStop, so statement notifications only reach a
         * started fragment.
         */
        @Override
        public void onStart() {
            super.onStart();
            corn.addObserver(this);
        }

        @Override
        public void onStop() {
            super.onStop();
            corn.deleteObserver(this);
        }

        @Override
        protected void setupUpdatedAtComponent(Date date, final View fragmentView, Runnable handlerTask) {
            updatedAtComponent = (UpdatedAtComponent) fragmentView.findViewById(R.id.updatedAtComp);
            if (updatedAtComponent != null) {
                if (date != null) {
                    updatedAtComponent.setUpdateText(date);
                } else {
                    updatedAtComponent.setVisibility(View.GONE);
                }
                updatedAtComponent.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
            }
        }

        /**
         * Brings the empty view and spinner in line with the card's "Statement" state, then
         * rebuilds the list from the statements already cached on the card.
         */
        @Override
        public void onResume() {
            super.onResume();
            setupUpdatedAtComponent(corn.getUpdatedAt(corn.getNumber(), "Statement"), fragmentView, handlerTask);
            if (corn.getCallback("Statement") != null && corn.getCallback("Statement").isRunning()) {
                // While an update is running, the empty view is hidden so the spinner shows over
                // the list area.
                toggleEmpty(false, null, 0);
                if (!isRefreshing())
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            setRefreshing(true);
                        }
                    });
            } else {
                // A non-null timestamp separates "fetched and empty" from "never fetched". On a
                // first open with no earlier fetch, the timestamp is null, so no no-data message
                // is forced, and populate with an empty list and no adapter changes nothing.
                if (corn.getUpdatedAt(corn.getNumber(), "Statement") != null && isEmpty()) {
                    toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text), R.drawable.list_empty_view_no_data);
                }
                if (isRefreshing())
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            setRefreshing(false);
                        }
                    });
            }
            // Runs on every resume, so statements that arrived while the tab was paused appear
            // without a new request.
            populate(StatementGroup.groupStatementsByDate(corn.getStatements()));
        }

        @Override
        public void onPause() {
            super.onPause();
            mHandler.removeCallbacks(handlerTask);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.menu_refresh, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.action_refresh) {
                refresh(CacheControl.FORCE_NETWORK);
                return true;
            } else if (id == android.R.id.home) {
                getActivity().finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Turns statement groups into adapter items. A null list is ignored. A non-empty list
         * hides the empty view and either builds the adapter (first load) or replaces its data.
         * For example, with 3 groups and an existing adapter, updateDataSet runs and
         * onUpdateEmptyView(3) hides the empty view.
         */
        private void populate(final List<StatementGroup> statementGroups) {
            if (statementGroups == null)
                return;
            // An empty result clears rows left from an earlier load and shows the empty message;
            // with no adapter yet, callers decide whether to show the empty state.
            if (statementGroups.size() == 0) {
                logger.debug("list is empty.");
                if (statementAdapter != null && !statementAdapter.isEmpty()) {
                    // The empty converted list replaces the old rows; the no-data message is only
                    // shown when there were rows to clear.
                    statementAdapter.updateDataSet(new StatementGroupToFlex(statementGroups, getContext()).convert(), false);
                    toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text), R.drawable.list_empty_view_no_data);
                }
            } else {
                toggleEmpty(false, null, 0);
                if (statementAdapter == null) {
                    statementAdapter = new FlexibleBaseAdapter(new StatementGroupToFlex(statementGroups, getContext()).convert(), getContext());
                    // These adapter settings are applied only when the adapter is first built, so
                    // later loads keep them: no scroll animations, orphan headers kept, headers
                    // shown at start, swipe disabled and sticky headers off.
                    statementAdapter.setAnimationOnScrolling(false);
                    statementAdapter.setAnimationOnReverseScrolling(false);
                    statementAdapter.setRemoveOrphanHeaders(false);
                    mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity(), SmoothScrollLinearLayoutManager.VERTICAL, false));
                    mRecyclerView.setAdapter(statementAdapter);
                    statementAdapter.setDisplayHeadersAtStartUp(true);
                    statementAdapter.setSwipeEnabled(false);
                    statementAdapter.disableStickyHeaders();
                } else {
                    // A reload replaces the data and then attaches a fresh vertical layout manager
                    // and the same adapter to the RecyclerView.
                    statementAdapter.updateDataSet(new StatementGroupToFlex(statementGroups, getContext()).convert(), false);
                    onUpdateEmptyView(statementGroups.size());
                    mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity(), SmoothScrollLinearLayoutManager.VERTICAL, false));
                    mRecyclerView.setAdapter(statementAdapter);
                }
            }
        }

        /**
         * FlexibleAdapter.OnUpdateListener callback: a size above zero hides the empty view and
         * zero shows it, without changing its image or text, so it shows whatever toggleEmpty set
         * last.
         */
        @Override
        public void onUpdateEmptyView(int size) {
            if (size > 0)
                emptyView.setVisibility(View.GONE);
            else
                emptyView.setVisibility(View.VISIBLE);
        }

        private void setCorn(Card corn) {
            this.corn = corn;
        }

        /**
         * Main-looper handler for the periodic updated-at task, which uses the "Statement"
         * timestamp.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * Same self-reposting loop as in CardInformation; onPause removes it.
         */
        private Runnable handlerTask = new Runnable() {
            @Override
            public void run() {
                if (!isDetached()) {
                    setUpdatedAtComponent(corn.getUpdatedAt(corn.getNumber(), "Statement"));
                    mHandler.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
                }
            }
        };

        /**
         * Uses a SUMMARY_REQUEST check. Unlike the balance refresh, the spinner is not turned on
         * here; it comes on later when a UiNotifier for "SWIPE_REFRESH" arrives in update.
         */
        @Override
        public void refresh(@Nullable CacheControl cacheControl) {
            swipeRefreshLayout.setRefreshing(false);
            CardSecurityChecker.show((BaseActivity) getActivity(), corn, ProcessType.SUMMARY_REQUEST, null).setOnClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    CardSecurityChecker checker = (CardSecurityChecker) view;
                    try {
                        // Starts the statement update; the outcome is handled in update under the
                        // "Statement" property name.
                        checker.getCard().update("Statement");
                    } catch (LoginRequiredException e) {
                        // After a successful login, the same handler runs again with the same
                        // checker view.
                        new LoginDialog.Builder((BaseActivity) getActivity(), new LoginDialog.OnSuccessfulLoginListener() {
                            @Override
                            public void onSuccessfulLogin() {
                                onClick(view);
                            }
                        }).build().show();
                    }
                }
            });
        }

        /**
         * Observer callback for "Statement" notifications. A UiNotifier only matters when its
         * component is "SWIPE_REFRESH": it hides the empty view, starts both spinners and shows
         * the "updating" text. Any other event ends the work, resetting the timestamp and spinners
         * before the failure or success handling.
         */
        @Override
        public void update(Observable observable, Object data) {
            if (data != null && data instanceof ChangeNotifyEventArgs) {
                ChangeNotifyEventArgs changeNotifyEventArgs = (ChangeNotifyEventArgs) data;
                if ("Statement".equals(changeNotifyEventArgs.getPropertyName())) {
                    if (data instanceof UiNotifier) {
                        UiNotifier uiNotifier = (UiNotifier) changeNotifyEventArgs;
                        String swipeRefresh = "SWIPE_REFRESH";
                        if (swipeRefresh.equals(uiNotifier.getUiComponent())) {
                            toggleEmpty(false, null, 0);
                            if (!isRefreshing()) {
                                setRefreshing(true);
                            }
                            updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
                        }
                        return;
                    }
                    setUpdatedAtComponent(corn.getUpdatedAt(corn.getNumber(), "Statement"));
                    setRefreshing(false);
                    // On failure with no rows, the empty view shows the error image next to the
                    // no-data text and the built error message is not shown; with rows present,
                    // the message appears in a snackbar when the view exists.
                    if (data instanceof ChangeNotifyAvecFailure) {
                        String errorMessage = ErrorMessageBuilder.build((ChangeNotifyEventArgs) data,
                                "card");
                        if (isEmpty()) {
                            toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text), R.drawable.list_empty_view_image_error);
                        } else if (getView() != null) {
                            Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
                        }
                    } else if (data instanceof ChangeNotifyAvecSuccess) {
                        ChangeNotifyAvecSuccess success = (ChangeNotifyAvecSuccess) data;
                        // The empty view is shown first and populate then hides it again if the
                        // new statements are not empty.
                        if (isEmpty())
                            toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text), R.drawable.list_empty_view_no_data);
                        populate(StatementGroup.groupStatementsByDate(corn.getStatements()));
                    }
                }
            }
        }

        /**
         * The image and text are applied only when showing; when hiding they are ignored, which is
         * why callers pass null and 0.
         */
        private void toggleEmpty(boolean visible, @Nullable String text, @DrawableRes int image) {
            if (visible) {
                emptyView.setVisibility(View.VISIBLE);
                ((ImageView) emptyView.findViewById(R.id.listviewOverlay_empty_imageView)).setImageResource(image);
                ((TextView) emptyView.findViewById(R.id.listviewOverlay_empty_textView)).setText(text);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        /**
         * True before the first non-empty load builds the adapter, and also when the adapter holds
         * no items.
         */
        private boolean isEmpty() {
            return statementAdapter == null || statementAdapter.isEmpty();
        }

        /**
         * Sets both layouts, so the spinner appears whichever of them is currently on screen.
         */
        private void setRefreshing(boolean refreshing) {
            swipeRefreshLayout.setRefreshing(refreshing);
            emptySwipeRefreshLayout.setRefreshing(refreshing);
        }

        /**
         * True only when both layouts are spinning; if just one is, this returns false, so a call
         * to setRefreshing(true) runs and brings both into line.
         */
        private boolean isRefreshing() {
            return emptySwipeRefreshLayout.isRefreshing() && swipeRefreshLayout.isRefreshing();
        }
    }
}
