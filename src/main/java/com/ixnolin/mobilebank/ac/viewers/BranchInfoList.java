/*
 * Lists branches from the shared BranchInfoRepository in a RecyclerView with sticky headers, and
 * filters them from a search box. onResume registers this activity as an observer, asks the
 * repository to update and draws the data it already holds. update() then handles notifications: a
 * UiNotifier starts the refresh spinner, and anything else stops it and either reports a failure
 * or repopulates. toggleEmpty and setRefreshing keep the empty overlay and two SwipeRefreshLayouts
 * (list and overlay) in step. Search text is digit- and Persian-normalized, and the adapter's
 * filtered count decides whether the overlay shows.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvavex.Utils.PersianNormalizer;
import com.telvavex.android.widget.TextView;
import com.ixnolin.contacts.ListMode;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.adapters.BranchInfoAdapter;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.objectmodel.BranchInfo;
import net.gartavex.objectmodel.BranchInfoRepository;
import net.gartavex.utility.DigitNormalizer;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * List view for list of {@link BranchInfo} items.
 * This module acting as a class-wise Main View perspective of Activity.
 * <p/>
 * <ul>
 * <li>Inherit {@link FormActivity link}.</li>
 * <li>Has no access to BranchInfo modification.</li>
 * <li>Has an explicit access to BranchInfo list.</li>
 * </ul>
 */
public final class BranchInfoList extends FormActivity
        implements
        SearchView.OnQueryTextListener,
        Observer,
        FlexibleAdapter.OnUpdateListener
{
    private final static Logger logger = LoggerFactory.getLogger(BranchInfoList.class);

    /**
     * Created by the first non-empty populate call. While it is null, isEmpty reports true and
     * onQueryTextChange does nothing.
     */
    private BranchInfoAdapter branchAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private LinearLayout emptyView;

    /**
     * Wraps the empty overlay. setRefreshing drives it together with swipeRefreshLayout, so the
     * spinner state is the same whether the list or the overlay is on screen.
     */
    private SwipeRefreshLayout emptySwipeRefreshLayout;
    /**
     * Set only in onCreateOptionsMenu, so it is null until the menu is built.
     */
    private SearchView searchView;
    /**
     * Saved from the search box in onPause and used by onResume to repopulate with matching
     * branches. Cleared to an empty string in onDestroy.
     */
    private String searchQuery;
    private RecyclerView mRecyclerView;

    /**
     * Comes from the VIEW_MODE extra, or ListMode.VIEW when that extra is absent. It is handed to
     * the adapter when the adapter is created.
     */
    private ListMode viewMode;

    /**
     * Overridden method of:
     *
     * @param savedInstanceState previously saved instance state.
     *                           <p/>
     *                           {@link FormActivity#onCreate(Bundle)}
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        logger.debug("Activity is creating.");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_branchinfo_list);

        setupActionBar();

        // Review payload information
        Bundle mode = getIntent().getExtras();
        if (mode != null && mode.containsKey(BranchInfoList.VIEW_MODE))
        {
            // The extra holds an int, and ListMode.getType maps that int to a mode.
            viewMode = ListMode.getType(mode.getInt(BranchInfoList.VIEW_MODE));
        }
        else
        {
            viewMode = ListMode.VIEW;
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        emptyView = (LinearLayout) findViewById(R.id.emptyView);
        emptySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_empty);

        // Both layouts must be looked up first, because initializeSwipeToRefresh uses both.
        initializeSwipeToRefresh();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    @Override
    protected void onStart()
    {
        logger.debug("Activity is starting.");

        super.onStart();

    }

    @Override
    protected void onResume()
    {
        logger.debug("Activity is resuming.");

        super.onResume();

        logger.debug("Adding observer to BranchInfoRepository.");
        // java.util.Observable.addObserver ignores an observer that is already registered, so
        // calling this on every resume does not duplicate notifications. The matching
        // deleteObserver is in onDestroy.
        BranchInfoRepository.getCurrent().addObserver(this);///data changes will notified...
        // A null CacheControl leaves the caching choice to the repository's update. The
        // pull-to-refresh path passes FORCE_NETWORK instead.
        refresh(null);

        // A repository callback that is still running means an update is in flight. The overlay is
        // hidden and the spinner is turned on to match.
        if (BranchInfoRepository.getCurrent().getCallback() != null && BranchInfoRepository.getCurrent().getCallback().isRunning())
        {
            toggleEmpty(false, null, 0);
            if (!isRefreshing())
            {
                // The change is posted to the RecyclerView's message queue, so it runs after the
                // current resume pass rather than immediately.
                mRecyclerView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setRefreshing(true);
                    }
                });
            }
        }
        else
        {
            // A non-null getUpdatedAt with no rows means an update already finished without data,
            // so the no-data text is shown with image 0.
            if (BranchInfoRepository.getCurrent().getUpdatedAt() != null && isEmpty())
            {
                toggleEmpty(true,
                        getResources().getString(R.string.app_branch_list_listviewOverlay_no_data_text),
                        0);
            }

            if (isRefreshing())
            {
                mRecyclerView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setRefreshing(false);
                    }
                });
            }
        }

        // Data the repository already holds is drawn at once, without waiting for a notification.
        // A saved search query narrows it through find().
        if (BranchInfoRepository.getCurrent().count() != 0)
        {
            if (!TextUtils.isEmpty(searchQuery))
            {
                //It is searching
                populate(BranchInfoRepository.getCurrent().find(searchQuery));
            }
            else
            {
                populate(BranchInfoRepository.getCurrent().toArray());
            }
        }
    }

    @Override
    protected void onPause()
    {
        logger.debug("Activity is pausing.");

        super.onPause();
        // searchView is created in onCreateOptionsMenu; until the menu is built, the saved query
        // is kept as it is.
        if (searchView != null)
        {
            searchQuery = searchView.getQuery().toString();
        }
    }

    @Override
    protected void onStop()
    {
        logger.debug("Activity is stopping.");

        super.onStop();
    }

    @Override
    protected void onRestart()
    {
        logger.debug("Activity is restarting.");

        super.onRestart();
    }

    @Override
    protected void onDestroy()
    {
        logger.debug("Activity is destroying.");

        super.onDestroy();

        // The observer is removed here rather than in onPause, so update() keeps receiving
        // repository notifications while the activity is paused or stopped.
        BranchInfoRepository.getCurrent().deleteObserver(this);
        searchQuery = "";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        boolean result = false;
        // Back closes the activity and is reported as consumed. Every other key returns false
        // without calling the superclass.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                finish();
                result = true;
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * initialize swipe to refresh actions!
     */
    private void initializeSwipeToRefresh()
    {
        swipeRefreshLayout.setDistanceToTriggerSync(133);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                logger.debug("onRefresh method called.");
                // A pull forces a network fetch. The repository's notifications then stop the
                // spinner through update().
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

        logger.info("user should not refresh branch list");
        // With both layouts disabled, pulling cannot trigger the listeners above. They only take
        // effect if the layouts are enabled again.
        swipeRefreshLayout.setEnabled(false);
        emptySwipeRefreshLayout.setEnabled(false);

    }

    /**
     * to show a message to user to inform him/her about results.
     *
     * @param visible shoud be visible or not.
     * @param message overlay's caption.
     * @param image   overlays image.
     */
    private void toggleEmpty(boolean visible, @Nullable String message, @DrawableRes int image)
    {
        // When visible, the overlay shows the given image and text. When hidden, it is only set to
        // GONE, and the previous image and text stay in place.
        if (visible)
        {
            emptyView.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) emptyView.findViewById(R.id.listviewOverlay_empty_imageView);
            imageView.setImageResource(image);

            com.telvavex.android.widget.TextView textView = (com.telvavex.android.widget.TextView) emptyView.findViewById(R.id.listviewOverlay_empty_textView);
            textView.setText(message);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
        }
    }

    private boolean isEmpty()
    {
        // An adapter that has not been created yet counts as empty.
        return branchAdapter == null || branchAdapter.isEmpty();
    }

    private void setRefreshing(boolean b)
    {
        swipeRefreshLayout.setRefreshing(b);
        emptySwipeRefreshLayout.setRefreshing(b);
    }

    private boolean isRefreshing()
    {
        // Returns true only when both layouts report refreshing.
        return emptySwipeRefreshLayout.isRefreshing() && swipeRefreshLayout.isRefreshing();
    }

    public void refresh(@Nullable CacheControl cacheControl)
    {
        logger.debug("refresh method called.");
        // Starts the repository's update. Its outcome arrives later through update() as observer
        // notifications.
        BranchInfoRepository.getCurrent().update(cacheControl);
    }


    @Override
    public void onUpdateEmptyView(int size)
    {
        // The adapter calls this as its update listener, and onQueryTextChange calls it with the
        // item count. A count of 0 shows the overlay without changing its text or image.
        if (size > 0)
        {
            emptyView.setVisibility(View.GONE);
        }
        else
        {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    ///update list
    @Override
    public void update(Observable observable, Object data)
    {
        // A UiNotifier marks the start of an update: the overlay is hidden and the spinner turned
        // on.
        if (data instanceof UiNotifier)
        {   ///it should be the first member in update
            logger.debug("UiNotifier update");
            toggleEmpty(false, null, 0);

            if (!isRefreshing())
            {
                setRefreshing(true);
            }
        }
        else
        {
            // Any other notification stops the spinner. This includes data that is not a
            // ChangeNotifyEventArgs, which is otherwise ignored.
            setRefreshing(false);

            if (data instanceof ChangeNotifyEventArgs)
            {
                ChangeNotifyEventArgs changes = (ChangeNotifyEventArgs) data;

                if (changes instanceof ChangeNotifyAvecFailure)
                { ///if fails
                    // The failure text comes from ErrorMessageBuilder with the "common" key. It
                    // goes into the overlay when there are no rows; otherwise it appears in a long
                    // Snackbar on the root view and the current rows stay visible.
                    String message = ErrorMessageBuilder.build(changes, "common");

                    if (isEmpty())
                    {// show the message in the empty overlay
                        toggleEmpty(true,
                                message,
                                R.drawable.list_empty_view_image_error);
                    }
                    else
                    {
                        Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG).show();
                    }

                    logger.debug("cause of failure is:{}:", message);
                }
                else
                {
                    if (changes instanceof ChangeNotifyAvecSuccess)
                    {
                        // Example: a success with an empty repository shows the no-data overlay.
                        // populate() then receives an empty list, which only clears an existing
                        // adapter and leaves the overlay showing. With rows, populate hides the
                        // overlay through toggleEmpty(false).
                        if (isEmpty())
                        {// show the no-data message in the empty overlay
                            toggleEmpty(true,
                                    getResources().getString(R.string.app_branch_list_listviewOverlay_no_data_text),
                                    0);
                        }
                    }

                    // Repopulated after a success and after any change other than failure; an
                    // empty result clears old rows.
                    populate(BranchInfoRepository.getCurrent().toArray());
                }
            }
        }
    }

    /**
     * populate branchItems with branch data
     */
    public void populate(ArrayList<BranchInfo> data)
    {
        // Null data never clears the adapter; empty data clears an existing one, the first
        // non-empty list creates it and later lists replace its data set.
        if (data != null)
        {
            if (data.size() == 0)
            {
                logger.debug("list is empty.");
                if (branchAdapter != null)
                {
                    branchAdapter.updateDataSet(data);
                }
            }
            else
            {
                // Rows are about to appear, so the overlay is hidden first.
                toggleEmpty(false, null, 0);

                if (branchAdapter == null)
                {
                    // The first non-empty list creates the adapter with viewMode and this
                    // activity. The calls below turn off scroll animations, orphan-header removal
                    // and swipe, show headers from the start and turn on sticky headers.
                    branchAdapter = new BranchInfoAdapter(data, viewMode, BranchInfoList.this);

                    branchAdapter.setAnimationOnScrolling(false);
                    branchAdapter.setAnimationOnReverseScrolling(false);
                    branchAdapter.setRemoveOrphanHeaders(false);
                    mRecyclerView.setAdapter(branchAdapter);
                    branchAdapter.setDisplayHeadersAtStartUp(true);
                    branchAdapter.setSwipeEnabled(false);
                    branchAdapter.enableStickyHeaders();
                }
                else
                {
                    branchAdapter.updateDataSet(data);
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search box is the action view of the action_search item. This activity becomes its
        // query listener, and onPause reads the query from it.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
        // The IME shows a Done action and avoids fullscreen editing.
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchView.setOnQueryTextListener(this);

        return true;
    }


    @Override
    public boolean onQueryTextSubmit(String query)
    {
        logger.trace("onQueryTextSubmit called!");

        // Submitted text is digit-normalized, then Persian-normalized, and then handled like a
        // typed change, where it is normalized again.
        String newText = DigitNormalizer.normalize(query);

        newText = PersianNormalizer.normalize(newText);

        return onQueryTextChange(newText);
    }


    @Override
    public boolean onQueryTextChange(String searchedText)
    {

        if (branchAdapter == null)
        {
            // Before the first non-empty populate there is no adapter, so typed text is not
            // applied here. onPause still saves it as searchQuery for the next onResume.
            return true;
        }

        if (searchedText.trim().isEmpty())
        {
            // Whitespace-only text is normalized and stored, and every item is shown without
            // filtering.
            String newText = DigitNormalizer.normalize(searchedText);
            newText = PersianNormalizer.normalize(newText);

            branchAdapter.setSearchText(newText);
            branchAdapter.showAll();
        }
        else if (branchAdapter.hasNewSearchText(searchedText))
        {

            // hasNewSearchText is checked against the raw text, while the normalized text is what
            // is stored and filtered on.
            logger.debug("onQueryTextChange newText: " + searchedText);

            String newText = DigitNormalizer.normalize(searchedText);
            newText = PersianNormalizer.normalize(newText);

            branchAdapter.setSearchText(newText);
            // If normalization leaves the search text empty, all items are shown before
            // filterItems runs.
            if (branchAdapter.getSearchText().isEmpty())
            {
                branchAdapter.showAll();
            }

            branchAdapter.filterItems();
        }

        // Example: a query that matches no branch leaves getItemCount() at 0. The overlay then
        // appears with whatever text and image it last had.
        onUpdateEmptyView(branchAdapter.getItemCount());

        return true;
    }

    //region IConstants
    /**
     * to determine selected view mode for this form.
     */
    public static final String VIEW_MODE = "VIEW_MODE";

    /**
     * the selected Branch code is usefull in viewer mode.
     */
    public static final String SELECTED_BRANCH_CODE = "SELECTED_BRANCH_CODE";

    //endregion
}
