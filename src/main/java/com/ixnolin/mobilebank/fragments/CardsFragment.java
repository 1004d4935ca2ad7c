/*
 * Shows the user's bank cards in a list with sticky headers, kept in step with the shared
 * CardRepository, which it observes from onCreateView until onDestroyView. Repository
 * notifications drive the refresh spinners, the empty view, placeholders for cards still being
 * checked and the final repopulation. Cards are added through the CardAdd activity result, and a
 * long press opens a bottom sheet for sharing, removing, transfer, renaming, PIN change and
 * blocking. The long-pressed card is kept in a field that the sheet handlers and the block
 * request's result all read. The adapter is built lazily by populate and dropped with the view.
 */
package com.ixnolin.mobilebank.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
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
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.dialogs.CardSecurityChecker;
import com.ixnolin.mobilebank.ac.dialogs.HelpViewer;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.ac.dialogs.NameEditor;
import com.ixnolin.mobilebank.ac.viewers.CardAdd;
import com.ixnolin.mobilebank.ac.viewers.CardInfo;
import com.ixnolin.mobilebank.ac.viewers.CardPin;
import com.ixnolin.mobilebank.ac.viewers.TransferOnCard;
import com.ixnolin.mobilebank.adapters.FlexibleBaseAdapter;
import com.ixnolin.mobilebank.components.Toast;
import com.ixnolin.mobilebank.components.UpdatedAtComponent;
import com.ixnolin.mobilebank.fragments.Lists.Items.CardItem;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;
import com.ixnolin.mobilebank.interfaces.Refreshable;
import com.ixnolin.mobilebank.ui.HelpShowable;
import com.ixnolin.mobilebank.utils.BottomSheetUtil;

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
import net.gartavex.exchange.ExchangeSubscriber;
import net.gartavex.exchange.ExchangeTask;
import net.gartavex.exchange.ExchangeTaskAvecFailure;
import net.gartavex.exchange.ExchangeTaskAvecSuccess;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;
import net.gartavex.objectmodel.Card;
import net.gartavex.objectmodel.CardIssuer;
import net.gartavex.objectmodel.CardRepository;
import net.gartavex.objectmodel.CardType;
import net.gartavex.objectmodel.Ownership;
import net.gartavex.objectmodel.ProcessType;
import net.gartavex.objectmodel.UiAppConfig;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also acts as the repository Observer, the Refreshable target for swipe and menu refresh, and the
 * HelpShowable source for the help menu item.
 */
public class CardsFragment
        extends NavigationDrawerFragment
        implements HelpShowable, Observer, Refreshable
{
    private static final Logger logger = LoggerFactory.getLogger(CardsFragment.class);
    /**
     * The same drawer menu id is passed to setTitleAndHighlightMenu when the view is created.
     */
    public static final int ID = R.id.navigation_drawer_menu_id_card;
    /**
     * Passed to startActivityForResult for CardAdd and matched in onActivityResult; results with
     * any other request code are ignored.
     */
    private static final int REQUEST_CODE_ADD_CARD = 34532;
    private RecyclerView mRecyclerView;
    private LinearLayout emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout emptySwipeRefreshLayout;
    /**
     * The card picked by the latest long press. The bottom sheet handlers, the confirm and name
     * dialogs and the hot card success callback all read this field when they run, not when they
     * were created, so a later long press changes which card they act on.
     */
    private Card card;
    private BaseActivity baseActivity;
    private BottomSheetLayout bottomSheet;
    /**
     * Recreated on every resume and shown while a hot card request is in flight.
     */
    private ProgressDialog progressDialog;
    /**
     * Runs handlerTask on the main thread; its pending callbacks are removed in onPause.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        logger.debug("Fragment is creating");
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        ((NavigationDrawer) getActivity()).setTitleAndHighlightMenu(R.id.navigation_drawer_menu_id_card);

        View fragmentView = inflater.inflate(R.layout.frag_layout_grouplist, container, false);
        logger.debug("Adding observer to CardRepository.");
        // Registered before the list is filled so notifications raised during setup reach
        // update(); deleteObserver in onDestroyView undoes this.
        CardRepository.getCurrent().addObserver(this);
        baseActivity = (BaseActivity) getActivity();
        mRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipeRefreshLayout);
        emptyView = (LinearLayout) fragmentView.findViewById(R.id.emptyView);
        emptySwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout_empty);
        bottomSheet = (BottomSheetLayout) fragmentView.findViewById(R.id.bottomsheet);
        bottomSheet.setPeekOnDismiss(true);
        // Must come after both swipe layouts are looked up, since it sets listeners on each of
        // them.
        initializeSwipeToRefresh();
        /**
         * detect if "card list refreshable" service isn't accessible (mean: not inside the service profile)
         * disable swipe refresh.
         * TODO isCardListRefreshable is misleading value, we need to check is service accessible in service permission.
         **/
        if (!UiAppConfig.getCurrent().isCardListRefreshable())
        {
            logger.info("user does not have access to \"refresh card list\" service. Sweep down refresh is disabled.");
            // The list and the empty view each sit in their own swipe layout, so both are disabled
            // to block pull-to-refresh in either state.
            swipeRefreshLayout.setEnabled(false);
            emptySwipeRefreshLayout.setEnabled(false);
        }
        else
        {
            logger.info("user have access to \"refresh card list\" service. Sweep down refresh is enabled.");
        }
        // A full populate builds the adapter from the sorted repository list; with no cards it is
        // skipped, so no adapter exists yet.
        if (CardRepository.getCurrent().count() != 0)
        {
            populate(null);
        }
        // Cards still being checked are appended one by one. With an adapter already built each
        // goes to the end; if the repository was empty, the first one creates an adapter holding
        // only that card.
        ArrayList<Card> checkingCards = CardRepository.getCurrent().getCheckingCards();
        for (int i = 0; i < checkingCards.size(); i++)
        {
            populate(checkingCards.get(i));
        }
        return fragmentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        logger.debug("onActivityResult");
        // A cancelled activity or a missing intent leaves the list untouched.
        if (resultCode == Activity.RESULT_OK && data != null)
        {
            logger.debug("The result is ok");
            if (requestCode == REQUEST_CODE_ADD_CARD)
            {
                // getStringExtra gives null for a missing key; addCard needs a number of at least
                // five characters, since it takes substring(0, 5).
                String number = data.getStringExtra("cardNumber");
                String name = data.getStringExtra("cardName");
                logger.debug("The card which name is {} and number is {} will be added", name, number);
                addCard(number, name);
            }
        }
    }

    /**
     * Decides how a newly entered card reaches the repository. A stored card marked removed is
     * restored: it is renamed and saved locally, or, when new cards must be confirmed, renamed
     * while the new item is sent to the server check. A stored card that is not removed only
     * raises an "already exists" toast. An unknown number is either sent to the server check or
     * added locally, again depending on isNewCardAddedIsCorrect.
     */
    private void addCard(String number, String name)
    {
        // Every card entered through this screen is recorded as added by the user and not owned.
        Ownership ownership = Ownership.AddedByUserNotOwned;
        String cardIssuerIdentifier = getResources().getString(R.string.usrConfig_issuer_card_prefix);
        // A number whose first five characters equal the configured issuer prefix is Domestic; any
        // other is Shetabic.
        CardType cardType =
                (number.substring(0, 5).equals(cardIssuerIdentifier)) ? CardType.Domestic : CardType.Shetabic;
        final Card item = Card.New(number, name, cardType, ownership);

        // TODO local gathering card and assign to card variable then test if its isRemoved() assign the restoring dialog
        Card itemOnServer = CardRepository.getCurrent().get(number);
        if (itemOnServer != null)
        {
            if (itemOnServer.isRemoved())
            {
                if (!UiAppConfig.getCurrent().isNewCardAddedIsCorrect())
                {
                    itemOnServer.setRemoved(false);
                    itemOnServer.setName(item.getName());
                    itemOnServer.saveChanges();
                }
                else
                {
                    itemOnServer.setName(item.getName());//TODO check if name is changed or not
                    try
                    {
                        // The check result arrives later as repository notifications handled in
                        // update().
                        CardRepository.getCurrent().check(item);
                    }
                    catch (LoginRequiredException e)
                    {
                        // On LoginRequiredException the check is retried once after a successful
                        // login; a second LoginRequiredException in the retry is swallowed.
                        new LoginDialog.Builder(((BaseActivity) getActivity()),
                                new LoginDialog.OnSuccessfulLoginListener()
                                {
                                    @Override
                                    public void onSuccessfulLogin()
                                    {
                                        try
                                        {
                                            CardRepository.getCurrent().check(item);
                                        }
                                        catch (LoginRequiredException ignored)
                                        {
                                        }
                                    }
                                }
                        ).build().show();
                    }
                }
            } else
            {
                // Reached when the number is already stored and not marked removed.
                Toast.popup(getContext(), getResources().getString(R.string.tosan_mb_card_add_error_already_exist));
            }
        }
        else if (UiAppConfig.getCurrent().isNewCardAddedIsCorrect())
        {
            try
            {
                CardRepository.getCurrent().check(item);
            }
            catch (LoginRequiredException e)
            {
                new LoginDialog.Builder(((BaseActivity) getActivity()),
                        new LoginDialog.OnSuccessfulLoginListener()
                        {
                            @Override
                            public void onSuccessfulLogin()
                            {
                                try
                                {
                                    CardRepository.getCurrent().check(item);
                                }
                                catch (LoginRequiredException ignored)
                                {
                                }
                            }
                        }
                ).build().show();
            }
        }
        else
        {
            // The two true flags are passed as they stand; a null result is turned into a
            // RuntimeException rather than left silent.
            Card newItem = CardRepository.getCurrent().add(item, true, true);
            if (newItem == null)
            {
                throw new RuntimeException("repository update failed");
            }
        }
    }

    /**
     * initialize sweep down refresh listener
     */
    private void initializeSwipeToRefresh()
    {
        // Value in pixels for the list's layout only; the empty view's layout keeps its default
        // distance.
        swipeRefreshLayout.setDistanceToTriggerSync(133);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            public void onRefresh()
            {
                logger.debug("onRefresh method called.");
                // Pull-to-refresh always bypasses the HTTP cache, unlike the resume refresh, which
                // passes null.
                refresh(CacheControl.FORCE_NETWORK);
            }
        });
        emptySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                logger.debug("onRefresh method called.");
                refresh(CacheControl.FORCE_NETWORK);
            }
        });
    }

    @Override
    public void onDestroyView()
    {
        logger.debug("Fragment is destroying.");
        super.onDestroyView();
        logger.debug("Deleting observer from CardRepository.");
        // Stops repository notifications from reaching a fragment whose views are gone.
        CardRepository.getCurrent().deleteObserver(this);
        // Cleared so the next populate builds a fresh adapter for the new RecyclerView instead of
        // reusing one bound to the destroyed view.
        cardAdapter = null;
    }

    @Override
    public void onResume()
    {
        logger.debug("Fragment is resuming.");
        super.onResume();
        // Closes any bottom sheet left open when the fragment was paused.
        bottomSheet.dismissSheet();
        // Built here, after a context is available, for the block flow's progress display.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
        progressDialog.setCancelable(false);
        // handlerTask is handed over so the "updated at" text can be refreshed periodically
        // through mHandler.
        setupUpdatedAtComponent(CardRepository.getCurrent().getUpdatedAt(), getView(), this.handlerTask);
        if (Session.getCurrent() != null)
        {
            // TODO Let be caching service is_accessible affect here
            if (Session.SessionType.UserPasswordLogin.equals(Session.getCurrent().getSessionType()))
            {
                // Password-login sessions refresh on each resume with a null cache control, so the
                // repository's default caching applies.
                refresh(null);
            }
            else
            {
                // Other session types hide the last-update text and turn off pull-to-refresh on
                // the list.
                updatedAtComponent.setVisibility(View.GONE);
                swipeRefreshLayout.setEnabled(false);
            }
        }

        // An update still running in the repository means the spinner must be on and the empty
        // view hidden, even though this fragment did not start it.
        if ((CardRepository.getCurrent().getCallback() != null) && CardRepository.getCurrent().getCallback().isRunning())
        {
            toggleEmpty(false, null, 0);
            if (!isRefreshing())
            {
                // Posted to the layout so the spinner is switched on after the current layout pass
                // rather than during resume.
                swipeRefreshLayout.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setRefreshing(true);
                        updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
                    }
                });
            }
        }
        else
        {
            // The no-data view is shown only after at least one completed update (updatedAt set)
            // and with no items in the adapter; before the first update the empty view is left as
            // it is.
            if (CardRepository.getCurrent().getUpdatedAt() != null && isEmpty())
            {
                toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text),
                        R.drawable.list_empty_view_no_data);
            }
            // isRefreshing is true only when both spinners are on, so a leftover spinner on just
            // one layout is not switched off here.
            if (isRefreshing())
            {
                swipeRefreshLayout.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setRefreshing(false);
                    }
                });
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the periodic "updated at" task while the fragment is not in the foreground.
        mHandler.removeCallbacks(handlerTask);
    }

    @Override
    public void refresh(@Nullable CacheControl cacheControl)
    {
        try
        {
            // Results come back asynchronously through update(); the spinner is stopped there, not
            // here.
            CardRepository.getCurrent().update(cacheControl);
        }
        catch (LoginRequiredException e)
        {
            // After a successful login the update is retried once with the same cache control; a
            // second LoginRequiredException is swallowed.
            new LoginDialog.Builder(((BaseActivity) getActivity()),
                    new LoginDialog.OnSuccessfulLoginListener()
                    {
                        @Override
                        public void onSuccessfulLogin()
                        {
                            try
                            {
                                CardRepository.getCurrent().update(cacheControl);
                            }
                            catch (LoginRequiredException ignored)
                            {
                            }
                        }
                    }
            ).build().show();
        }
    }

    /**
     * With a null card, the whole list is rebuilt from the repository's sorted array; with a card,
     * that one card is appended at the end. The first call with no adapter creates and attaches
     * it, using a one-item list when a card is given. For example, an adapter with 3 items and
     * populate(c) inserts c at position 3. A null list from the repository leaves everything
     * unchanged.
     */
    public void populate(Card card)
    {
        logger.debug("populate is called, card is {}", (card != null) ? card.getNumber() : "null");
        List<Card> list = CardRepository.getCurrent().getSortedArray();
        if (list == null)
        {
            logger.debug("list is null");
        }
        else
        {
            // An empty list with refreshing allowed leaves the empty view as it is; in every other
            // case a null card hides it, including an empty list when refreshing is turned off.
            if (list.size() == 0 && UiAppConfig.getCurrent().isCardListRefreshable())
            {
                logger.debug("list is empty.");
            }
            else if (card == null)
            {
                toggleEmpty(false, null, 0);
            }
            if (cardAdapter == null)
            {
                if (card != null)
                {
                    list = new ArrayList<>();
                    list.add(card);
                }
                // The layout manager and adapter are set once here; later calls only change the
                // adapter's data.
                cardAdapter = new FlexibleBaseAdapter(convert(list), getContext());
                cardAdapter.setAnimationOnScrolling(false);
                cardAdapter.setAnimationOnReverseScrolling(false);
                cardAdapter.setRemoveOrphanHeaders(false);
                mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                mRecyclerView.setAdapter(cardAdapter);
                // Headers are shown from the start and kept sticky, and item swiping is turned
                // off.
                cardAdapter.setDisplayHeadersAtStartUp(true);
                cardAdapter.setSwipeEnabled(false);
                cardAdapter.enableStickyHeaders();
            }
            else
            {
                if (card != null)
                {
                    int position = cardAdapter.getItemCount();
                    cardAdapter.addItem(position, convert(card));
                    // Notifies only the new row so the rest of the list keeps its state.
                    cardAdapter.notifyItemInserted(position);
                }
                else
                {
                    // Replaces every item; the false flag is passed to updateDataSet as it stands.
                    cardAdapter.updateDataSet(convert(list), false);
                    cardAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object o)
    {
        logger.debug("update method called.");
        // Any notification closes the bottom sheet, since its card may have changed.
        bottomSheet.dismissSheet();
        if (!(o instanceof ChangeNotifyEventArgs))
        {
            return;
        }
        final ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) o;
        if (eventArgs instanceof UiNotifier)
        {
            final UiNotifier uiNotifier = (UiNotifier) eventArgs;
            logger.debug("UI notifier: component:{} , property name:{}", uiNotifier.getUiComponent(), uiNotifier.getPropertyName());
            if ("SWIPE_REFRESH".equals(uiNotifier.getUiComponent()))
            {
                // Hides the empty view so the spinner is visible while the update runs.
                toggleEmpty(false, null, 0);
                if (!isRefreshing())
                {
                    setRefreshing(true);
                }
                updatedAtComponent.setUpdateText(getResources().getString(R.string.updating));
            }
            else if ("UI_FIELDS".equals(uiNotifier.getUiComponent()))
            {
                // For UI_FIELDS the property name carries the number of a card being checked and
                // must be at least five characters long. A placeholder with no name and the
                // checking flag set is appended to the list.
                Ownership ownership = Ownership.AddedByUserNotOwned;
                String cardIssuerIdentifier = getResources().getString(R.string.usrConfig_issuer_card_prefix);
                CardType cardType =
                        (uiNotifier.getPropertyName().substring(0, 5).equals(cardIssuerIdentifier)) ? CardType.Domestic : CardType.Shetabic;
                final Card item = Card.New(uiNotifier.getPropertyName(), null, cardType, ownership);
                item.setChecking(true);
                populate(item);
            }
            return;
        }
        else
        {
            // Only password-login sessions show the last-update time, matching onResume.
            if (Session.SessionType.UserPasswordLogin.equals(Session.getCurrent().getSessionType()))
            {
                setUpdatedAtComponent(CardRepository.getCurrent().getUpdatedAt());
            }
            // Any non-UiNotifier event ends the refresh on both layouts.
            setRefreshing(false);
        }
        if (!(observable instanceof CardRepository))
        {
            return;
        }
        if (eventArgs instanceof ChangeNotifyAvecFailure)
        {
            // Built before the empty check. It is shown as a snackbar when the list already has
            // items; an empty list shows the error image instead.
            String message = ErrorMessageBuilder.build(eventArgs, "common");
            if (isEmpty())
            {
                toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text), R.drawable.list_empty_view_image_error);
            }
            else
            {
                if (getView() != null)
                {
                    Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
                }
            }
            // Rebuilding after showing the empty view can hide it again: populate hides it when
            // the refreshed list has cards, or when it is empty and refreshing is turned off.
            populate(null);
        }
        else if (o instanceof ChangeNotifyAvecSuccess)
        {
            if (isEmpty())
            {
                toggleEmpty(true, getResources().getString(R.string.app_listviewOverlay_no_data_text), R.drawable.list_empty_view_no_data);
            }
            populate(null);
        }
    }

    /**
     * Removes the refresh and add items from the inflated menu when the configuration does not
     * allow these services.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_help_refresh_overflow_add, menu);
        /**
         * detect if "card list refreshable" service isn't accessible (mean: not inside the service profile)
         * remove refresh menu.
         * TODO isCardListRefreshable is misleading value, we need to check is service accessible in service permission.
         **/
        if (!UiAppConfig.getCurrent().isCardListRefreshable())
        {
            logger.info("user does not have access to \"refresh card list\" service. refresh menu is disabled.");
            MenuItem refreshMenuItem = menu.findItem(R.id.action_refresh);
            refreshMenuItem.setVisible(false);
        }
        else
        {
            logger.info("user have access to \"refresh card list\" service. refresh menu is enabled.");
        }
        /**
         * detect if "new card added is accessible" service isn't accessible (mean: not inside the service profile)
         * remove the add card menu.
         **/
        if (!UiAppConfig.getCurrent().isNewCardAddedIsAccessible())
        {
            logger.info("user does not have access to \"add a card\" service. add card menu is disabled.");
            MenuItem addMenuItem = menu.findItem(R.id.action_add);
            addMenuItem.setVisible(false);
        }
        else
        {
            logger.info("user have access to \"add a card\" service. add card menu is enabled.");
        }
        // Called after the items are adjusted, so the parent works on the already-filtered menu.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_help)
        {
            showHelp();
        }
        else if (id == R.id.action_refresh)
        {
            // The spinner is switched on at once because refresh does not do it; update() switches
            // it off when the result arrives.
            setRefreshing(true);
            refresh(CacheControl.FORCE_NETWORK);
        }
        else if (id == R.id.action_add)
        {
            Intent intent = new Intent(getActivity(), CardAdd.class);
            // The entered number and name come back through onActivityResult under this request
            // code.
            startActivityForResult(intent, REQUEST_CODE_ADD_CARD);
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void showHelp()
    {
        //check user does not have access to "new card added is accessible" service
        if (!UiAppConfig.getCurrent().isNewCardAddedIsAccessible())
        {
            HelpViewer.show(((BaseActivity) getActivity()), R.raw.card_list_without_plus);
        }
        else
        {
            HelpViewer.show(((BaseActivity) getActivity()), R.raw.pag_square_c);
        }
    }

    /**
     * The message and drawable are applied only when showing the empty view; when hiding, they are
     * ignored, so callers pass null and 0.
     */
    private void toggleEmpty(boolean isEmpty, @Nullable final String message, @DrawableRes final int drawable)
    {
        if (isEmpty)
        {
            emptyView.setVisibility(View.VISIBLE);
            ((ImageView) emptyView.findViewById(R.id.listviewOverlay_empty_imageView)).setImageResource(drawable);
            ((com.telvavex.android.widget.TextView) emptyView.findViewById(R.id.listviewOverlay_empty_textView)).setText(message);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
        }
    }

    private boolean isEmpty()
    {
        // No adapter yet counts as empty, so empty-state checks work before the first populate.
        return cardAdapter == null || cardAdapter.isEmpty();
    }

    // TODO no loading instant of refresh swipe
    private boolean isRefreshing()
    {
        // True only when both layouts are spinning. For example, with the list spinning and the
        // empty layout not, it returns false and callers switch both on again.
        return emptySwipeRefreshLayout.isRefreshing() && swipeRefreshLayout.isRefreshing();
    }

    private void setRefreshing(boolean isRefreshing)
    {
        // Both layouts are always set together so the list and empty states show the same spinner
        // state.
        swipeRefreshLayout.setRefreshing(isRefreshing);
        emptySwipeRefreshLayout.setRefreshing(isRefreshing);
    }

    private ViewHolderClickHandler generateHandler()
    {
        // Each list item gets its own handler instance; all of them read and write the fragment's
        // fields.
        return new ClickHandler();
    }

    /**
     * Receives the card number that convert stored as the item's id.
     */
    private class ClickHandler
            implements ViewHolderClickHandler
    {
        @Override
        public void onClick(String id)
        {
            Card item = CardRepository.getCurrent().getByNumber(id);
            // A number with no card in the repository is reported as still being checked.
            if (item == null)
            {
                Toast.popup(getContext(), getResources().getString(R.string.message_on_card_is_checking));
                return;
            }

            // Inactive cards cannot open the details screen; they get an error box instead.
            if (!item.isCardStatusActive())
            {
                String message = getResources().getString(R.string.message_on_card_is_inactive);
                MessageBox.show(baseActivity, message, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
            }
            else
            {
                Intent intent = new Intent(getActivity(), CardInfo.class);
                intent.putExtra("KeyNameCornId", item.getId());
                startActivity(intent);
            }
        }

        @Override
        public boolean onLongClick(final String id)
        {
            // Stored in the fragment field so the sheet handlers and the hot card callback work on
            // this card.
            card = CardRepository.getCurrent().getByNumber(id);
            if (card == null)
            {
                Toast.popup(getContext(), getResources().getString(R.string.message_on_card_is_checking));
            }
            else
            {
                // LinkedHashMap keeps insertion order, so items appear as they are added here. The
                // string resource ids used as keys are the same ids that onMenuItemClick compares
                // item ids against.
                Map<Integer, Drawable> menuIcons = new LinkedHashMap<>();
                menuIcons.put(R.string.action_share,
                        getResources().getDrawable(R.drawable.menu_item_icon_share));
                // Server-owned cards cannot be removed from this menu; share and rename are
                // offered for every card, and the other items follow configuration flags.
                if (card.getOwnership() != Ownership.Server)
                {
                    menuIcons.put(R.string.menu_remove,
                            getResources().getDrawable(R.drawable.menu_item_icon_delete));
                }

                if (UiAppConfig.getCurrent().isCardTransferPageAvailable())
                {
                    menuIcons.put(R.string.menu_transfer,
                            getResources().getDrawable(R.drawable.service_menu_item_icon_transfer_card));
                }
                menuIcons.put(R.string.menu_nameSet,
                        getResources().getDrawable(R.drawable.menu_item_icon_name_set));
                if (UiAppConfig.getCurrent().isCardChangePinIsAvailable())
                {
                    menuIcons.put(R.string.menu_ChangePin,
                            getResources().getDrawable(R.drawable.action_bar_changepassword));
                }
                if (UiAppConfig.getCurrent().isHotCardIsAvailable())
                {
                    menuIcons.put(R.string.menu_Block,
                            getResources().getDrawable(R.drawable.action_bar_block));
                }
                MenuSheetView menuSheetView = BottomSheetUtil.createBottomSheet(baseActivity, card.getNumber(), menuIcons, getResources().getColor(R.color.colorPrimaryDark), new MenuSheetView.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        if (item.getItemId() == R.string.action_share)
                        {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            String text;
                            // User-added cards share just the number. Server-owned cards also
                            // share the user's name and the bank name in the current language.
                            if (card.getOwnership() != Ownership.Server)
                            {
                                text = String.format(getResources().getString(R.string.share_card),
                                        card.getNumber());
                            }
                            else
                            {
                                String bankName = AppConfig.getLanguage() ==
                                        Language.English ?
                                        getResources().getString(R.string.bankName_english) :
                                        getResources().getString(R.string.bankName_persian);

                                text = String.format(getResources().getString(R.string.share_card_server),
                                        AppConfig.getNameOfUsername(),
                                        card.getNumber(),
                                        bankName
                                );
                            }
                            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, getString(R.string.dialog_title_share)));
                            // The sheet is closed after the chooser is started.
                            bottomSheet.dismissSheet();

                        }
                        else if (item.getItemId() == R.string.menu_remove)
                        {
                            bottomSheet.dismissSheet();
                            // show confirm message box to sure for deleting
                            String message = getResources().getString(R.string.messageBox_onAction_Remove);
                            // The card number is appended on its own line so the user sees which
                            // card will be removed.
                            message += "\n" + card.getNumber();
                            MessageBox confirmMessageBox = MessageBox.show(baseActivity, message,
                                    MessageBox.DialogType.YesNo, MessageBox.DialogKind.Warning);
                            confirmMessageBox.setPositiveClickHandler(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    // Runs only on the positive answer and removes whatever card
                                    // the field holds at that moment, then rebuilds the list.
                                    CardRepository.getCurrent().remove(card);
                                    populate(null);
                                }
                            });
                        }
                        else if (item.getItemId() == R.string.menu_transfer)
                        {
                            Intent intent = new Intent(getActivity(), TransferOnCard.class);
                            intent.putExtra("KeyNameCornId", card.getId());
                            bottomSheet.dismissSheet();
                            startActivity(intent);
                        }
                        else if (item.getItemId() == R.string.menu_nameSet)
                        {
                            bottomSheet.dismissSheet();
                            final NameEditor nameEditor = NameEditor.show(baseActivity, card.getName());
                            nameEditor.setOnClickHandler(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    card.setName(nameEditor.getName());
                                    // The two false flags are passed as they stand; populate then
                                    // shows the new name.
                                    card.saveChanges(false, false);
                                    populate(null);
                                    Toast.popup(getContext(), getContext().getResources().getString(R.string.tosan_mb_name_saved));
                                }
                            });
                        }
                        else if (item.getItemId() == R.string.menu_ChangePin)
                        {
                            bottomSheet.dismissSheet();
                            // PIN change opens only after the security check; the view passed to
                            // the handler is the checker itself, which holds the card.
                            CardSecurityChecker result = CardSecurityChecker.show(baseActivity, card, ProcessType.PASSWORD_CONFIRM_REQUEST, null);
                            result.setOnClickHandler(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    CardSecurityChecker checker = (CardSecurityChecker) view;
                                    Intent intent = new Intent(getActivity(), CardPin.class);
                                    intent.putExtra("KeyNameCornId", checker.getCard().getId());
                                    startActivity(intent);
                                }
                            });
                        }
                        else if (item.getItemId() == R.string.menu_Block)
                        {
                            bottomSheet.dismissSheet();
                            CardSecurityChecker result = CardSecurityChecker.show(baseActivity, card, ProcessType.PASSWORD_CONFIRM_REQUEST, null);
                            result.setOnClickHandler(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(final View view)
                                {
                                    CardSecurityChecker checker = (CardSecurityChecker) view;
                                    // The progress dialog stays up until exchangeSubscriber
                                    // reports success or failure, or a login is required.
                                    progressDialog.show();
                                    try
                                    {
                                        ExchangeTask exchangeTask = new ExchangeTask(exchangeSubscriber, RequestFactory.getHotCardRequest(checker.getCard()));
                                        // Sent asynchronously; the reply goes to
                                        // exchangeSubscriber, not back to this handler.
                                        Session.getCurrent().runExchangeTaskAsync(exchangeTask);
                                    }
                                    catch (LoginRequiredException e)
                                    {
                                        // Hidden before the login dialog. The retry calls this
                                        // same onClick, which shows it again and resends the
                                        // request.
                                        progressDialog.hide();
                                        new LoginDialog.Builder(((BaseActivity) CardsFragment.this.getActivity()),
                                                new LoginDialog.OnSuccessfulLoginListener()
                                                {
                                                    @Override
                                                    public void onSuccessfulLogin()
                                                    {
                                                        // retry the block request after logging in
                                                        onClick(view);
                                                    }
                                                }
                                        ).build().show();
                                    }
                                }
                            });
                        }
                        return true;
                    }
                });
                // Whenever the sheet is dismissed, the highlighted list row is reset through
                // clearSelection.
                bottomSheet.addOnSheetDismissedListener(new OnSheetDismissedListener()
                {
                    @Override
                    public void onDismissed(BottomSheetLayout bottomSheetLayout)
                    {
                        clearSelection();
                    }
                });
                // Raises the sheet above the list so it draws on top.
                bottomSheet.bringToFront();
                bottomSheet.showWithSheetView(menuSheetView);
            }
            // The long press counts as handled even when the card was not found.
            return true;
        }
    }

    /**
     * Keeps the input order, one item per card.
     */
    private List<AbstractFlexibleItem> convert(List<Card> cards)
    {
        List<AbstractFlexibleItem> result = new ArrayList<>(cards.size());
        for (Card card : cards)
        {
            result.add(convert(card));
        }
        return result;
    }

    /**
     * The item's id is the card number, which ClickHandler later uses to look the card up. The
     * visible text is the card's name, or the number when the name is null or empty, so unnamed
     * placeholders show their number.
     */
    private AbstractFlexibleItem convert(Card from)
    {
        int icon = CardIssuer.getCardIssuerLogo(from);
        CardItem result = new CardItem(from.getNumber(), null, generateHandler());
        result.setLayoutRes(R.layout.recycler_card_item);
        // Carries the checking flag so cards still under server check can look different.
        result.setChecking(from.isChecking());
        result.setText((from.getName() != null && !from.getName().isEmpty()) ? from.getName() : from.getNumber());
        result.setCardIcon(icon);
        result.setDividerColor(getResources().getColor(R.color.app_list_default_divider));
        return result;
    }

    //data members
    private FlexibleBaseAdapter cardAdapter;

    /**
     * receives the result of the hot card (block) request.
     */
    ExchangeSubscriber exchangeSubscriber = new ExchangeSubscriber()
    {

        @Override
        public boolean isStillWillingToExchange()
        {
            // Always true, so results arrive even after the view is destroyed; the callbacks below
            // check getView for that.
            return true;
        }

        @Override
        public void exchangedAvecSuccess(ExchangeTaskAvecSuccess state)
        {
            progressDialog.hide();
            // The repository is updated before the view check, so a block that succeeds while the
            // list is gone is still recorded. It uses the card field, meaning the card most
            // recently long-pressed.
            CardRepository.getCurrent().hotCard(card);
            // A list left meanwhile shows no message and is filled afresh when it is shown again.
            if (getView() == null)
                return;
            String message = getResources().getString(R.string.tosan_mb_message_on_card_block_success);
            MessageBox.show(baseActivity, message);
            // Rebuilt so the blocked card's new state shows in the list.
            populate(null);
        }

        @Override
        public void exchangedAvecFailure(ExchangeTaskAvecFailure state)
        {
            progressDialog.hide();
            if (getView() == null)
                return;
            // The error is combined with the block-failure text as the default message.
            String message = ErrorMessageBuilder.build(state.getError(), getResources().getString(R.string.tosan_mb_message_on_card_block_failure), "card");
            MessageBox.show(baseActivity, message, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
        }
    };

    /**
     * Only the first selected position has its row background reset to white, and only while its
     * view holder is on screen; the adapter's selection is cleared in every case.
     */
    private void clearSelection()
    {
        if (cardAdapter != null)
        {
            if (!cardAdapter.getSelectedPositions().isEmpty())
            {
                if (mRecyclerView.findViewHolderForAdapterPosition(cardAdapter.getSelectedPositions().get(0)) != null)
                    ((ExpandableViewHolder) mRecyclerView.findViewHolderForAdapterPosition(cardAdapter.getSelectedPositions().get(0)))
                            .getFrontView().setBackgroundColor(getResources().getColor(android.R.color.white));
                cardAdapter.clearSelection();
            }
        }
    }

    /**
     * Refreshes the "updated at" text and reschedules itself every UPDATE_PERIOD. It stops when
     * the fragment is detached or when onPause removes it from mHandler.
     */
    private Runnable handlerTask = new Runnable()
    {
        @Override
        public void run()
        {

            // A detached fragment neither updates the text nor schedules the next run, which ends
            // the loop.
            if (isDetached())
                return;
            setUpdatedAtComponent(CardRepository.getCurrent().getUpdatedAt());
            mHandler.postDelayed(handlerTask, UpdatedAtComponent.UPDATE_PERIOD);
        }

    };
}
