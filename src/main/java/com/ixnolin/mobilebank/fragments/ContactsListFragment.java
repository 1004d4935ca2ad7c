/*
 * Shows the bank app's contacts as a sectioned list, driven by the shared ContactsUtil singleton,
 * and redraws whenever the FilteredContacts observable reports a change. onCreateView reads the
 * host activity's intent extras to choose the list mode and the allowed contact type/owner pairs,
 * registers the observers, and then builds the recycler, the swipe layout and the fab. populate
 * picks one of four outcomes from ContactsUtil's isReady and hasExistingRecords: a loading
 * spinner, an empty message, creating the adapter the first time, or replacing its data later.
 * Search text is normalized and filtered against a freshly built item list. Item clicks open a
 * detail screen, return a result, or go to the host callback, depending on the mode.
 */
package com.ixnolin.mobilebank.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.telvavex.Utils.PersianNormalizer;
import com.telvavex.android.widget.TextView;
import com.ixnolin.contacts.ContactItemAdapter;
import com.ixnolin.contacts.ContactsUtil;
import com.ixnolin.contacts.ListMode;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.viewers.ContactInfoActivity;
import com.ixnolin.mobilebank.ac.viewers.EditContactActivity;
import com.ixnolin.mobilebank.utils.ScrollAwareFABBehavior;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.objectmodel.ContactInfo;
import net.gartavex.objectmodel.ContactOwner;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.ContactTypeOwner;
import net.gartavex.objectmodel.FilteredContacts;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the search listener, the FilteredContacts observer, the adapter's empty-view listener
 * and ContactsUtil's item-click target, so all list events come back to this one instance.
 */
public class ContactsListFragment extends NavigationDrawerFragment implements SearchView.OnQueryTextListener, Observer,
        FlexibleAdapter.OnUpdateListener, ContactsUtil.OnItemInteraction {
    private static final Logger logger = LoggerFactory.getLogger(ContactsListFragment.class);
    /**
     * Optional host listener; every use below is guarded by a null check, so a host that never
     * sets it only loses search and ADD-mode notifications.
     */
    private onFragmentIntraction mCallback = null;
    public static final int ID = R.id.navigation_drawer_menu_id_contacts_list;
    /**
     * Separate refresh layout for the empty state; it is never enabled for pulling and only shows
     * its spinner during initial loading.
     */
    private SwipeRefreshLayout emptySwipeRefreshLayout;
    private MenuItem searchMenuItem;
    private ContactItemAdapter mAdapter = null;
    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Root view kept so that initializeFab can look up the fab after onCreateView has inflated the
     * layout.
     */
    private View v;
    /**
     * Never changed in this class, so both the adapter and every item conversion always use the
     * same sort flag.
     */
    private boolean isSortByFamilyName = true;
    private LinearLayout emptyView;
    private FloatingActionButton mFab;
    private ScrollAwareFABBehavior fabBehavior;

    public onFragmentIntraction getCallback() {
        return mCallback;
    }

    public void setCallback(onFragmentIntraction mCallback) {
        this.mCallback = mCallback;
    }

    public ContactsListFragment() {
    }

    /**
     * columnCount is ignored; the result is the same as calling the no-argument constructor.
     */
    public static ContactsListFragment newInstance(int columnCount) {
        return new ContactsListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered in onCreate, before any view exists, so item clicks reach onItemClicked as
        // soon as the adapter is bound.
        ContactsUtil.getInstance().setCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) (v.findViewById(R.id.swipeRefreshLayout));
        mRecyclerView = (RecyclerView) (v.findViewById(R.id.recycler_view));
        emptySwipeRefreshLayout = (SwipeRefreshLayout) (v.findViewById(R.id.swipe_refresh_layout_empty));
        emptyView = (LinearLayout) v.findViewById(R.id.empty);
        // Starts with the outer empty container hidden while its inner overlay is prepared with
        // text only and no image; populate or toggleEmpty reveals it later.
        emptyView.setVisibility(View.GONE);
        v.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
        v.findViewById(R.id.listviewOverlay_empty_imageView).setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.listviewOverlay_empty_textView)).setText(
                R.string.contact_listviewOverlay_no_data_text);
        Bundle data;

        // detect what kind of list was requested
        data = getActivity().getIntent().getExtras();

        // Resets the shared ContactsUtil before this screen sets its own mode and types.
        ContactsUtil.getInstance().clear();

        if (data != null) {
            // Precedence: CONTACT_COMP_TYPES_OWNERS forces SELECT with the supplied pairs;
            // otherwise an int CONTACT_LIST_MODE is mapped through ListMode.getType; otherwise the
            // mode is VIEW.
            if (data.containsKey("CONTACT_COMP_TYPES_OWNERS")) {
                ContactsUtil.getInstance().setListMode(ListMode.SELECT);
                ContactsUtil.getInstance()
                        .setContactsOwnersTypes((Object[]) data
                                .getSerializable("CONTACT_COMP_TYPES_OWNERS"));
            } else if (data.containsKey("CONTACT_LIST_MODE")) {
                ContactsUtil.getInstance().setListMode(
                        ListMode.getType(data.getInt("CONTACT_LIST_MODE")));
            } else {
                ContactsUtil.getInstance().setListMode(ListMode.VIEW);
            }
            // Any mode other than SELECT gets the fixed four pairs CARD, DEPOSIT, LOAN and IBAN
            // owned by CONTACT. If CONTACT_LIST_MODE itself maps to SELECT, no pairs are set here.
            if (ContactsUtil.getInstance().getListMode() != ListMode.SELECT) {
                ContactsUtil.getInstance()
                        .setContactsOwnersTypes(
                                new Object[] {new ContactTypeOwner(ContactType.CARD, ContactOwner.CONTACT),
                                        new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.CONTACT),
                                        new ContactTypeOwner(ContactType.LOAN, ContactOwner.CONTACT),
                                        new ContactTypeOwner(ContactType.IBAN, ContactOwner.CONTACT)});
            }
        } else {
            // With no extras at all, the screen behaves like a plain VIEW list with the same four
            // default pairs.
            ContactsUtil.getInstance().setListMode(ListMode.VIEW);
            ContactsUtil.getInstance()
                    .setContactsOwnersTypes(
                            new Object[] {new ContactTypeOwner(ContactType.CARD, ContactOwner.CONTACT),
                                    new ContactTypeOwner(ContactType.DEPOSIT, ContactOwner.CONTACT),
                                    new ContactTypeOwner(ContactType.LOAN, ContactOwner.CONTACT),
                                    new ContactTypeOwner(ContactType.IBAN, ContactOwner.CONTACT)});
        }

        // Pulling is disabled, but the spinner runs until populate or toggleEmpty turns it off.
        emptySwipeRefreshLayout.setEnabled(false);
        emptySwipeRefreshLayout.setVisibility(View.VISIBLE);
        emptySwipeRefreshLayout.setRefreshing(true);

        // Paired with deleteObserver in onDestroyView, so each created view adds exactly one
        // observer and removes it again.
        FilteredContacts.getInstance().addObserver(this);
        ContactsUtil.getInstance().setContactListFragment(this);

        // These must run after the findViewById calls above, because they use mRecyclerView,
        // swipeRefreshLayout and v.
        initializeRecyclerView();
        initializeSwipeToRefresh();
        initializeFab();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * true shows the spinner together with the empty container, false hides both; the main
     * swipeRefreshLayout is left untouched.
     */
    private void toggleEmpty(boolean empty_) {
        if (empty_) {
            // Show the initialization progress
            emptySwipeRefreshLayout.setRefreshing(true);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Hide the initialization progress
            emptySwipeRefreshLayout.setRefreshing(false);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * update the list
     */
    public void populate() {
        // Case order matters. If the data is not ready and there are no records, a spinner is
        // shown. If it is ready with no records, an empty message is shown. If records exist, the
        // list is drawn even while loading continues, with the main spinner kept on until isReady.
        if (!ContactsUtil.getInstance().isReady()
                && !ContactsUtil.getInstance().hasExistingRecords()) {
            // show spinner on empty loading
            toggleEmpty(true);
        } else if (!ContactsUtil.getInstance().hasExistingRecords()) {
            // reset and notify recycler view if data-set is empty
            if (mRecyclerView.getAdapter() != null) {
                // Clears an adapter that is already bound, so stale rows disappear when the data
                // set becomes empty.
                mAdapter.updateDataSet(null);
                mAdapter.notifyDataSetChanged();
            }

            // show empty message
            emptySwipeRefreshLayout.setRefreshing(false);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // keep the refresh animation while still loading
            if (!ContactsUtil.getInstance().isReady()) {
                swipeRefreshLayout.setRefreshing(true);
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }

            toggleEmpty(false);

            // The adapter is created only while the recycler has none; later calls take the
            // replace branch at the bottom.
            if (mRecyclerView.getAdapter() == null) {
                mAdapter = new ContactItemAdapter(getActivity(), isSortByFamilyName,
                        this);
                // if only the user exists, show the user's details directly
                if (ContactsUtil.getInstance().hasOnlyUser()) {
                    logger.debug("There exists only the user");
                    Bundle data = new Bundle();
                    data.putInt("CONTACT_ID",
                            -1);
                    Set<ContactTypeOwner> contactTypeOwners =
                            ContactsUtil.getInstance().getContactsOwnersTypes();
                    data.putSerializable("CONTACT_COMP_TYPES_OWNERS",
                            contactTypeOwners.toArray(new ContactTypeOwner[contactTypeOwners.size()]));
                    data.putInt("MODE",
                            ContactsUtil.getInstance().getListMode()
                                    .getValue());
                    Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
                    intent.putExtras(data);
                    getActivity().startActivity(intent);
                    mRecyclerView.setAdapter(mAdapter);
                } else {
                    // In SELECT or ADD mode, an empty list hands a null result back right away,
                    // yet the adapter is still configured and bound below.
                    if (ContactsUtil.getInstance().isListEmpty() && !ContactsUtil.getInstance()
                            .isViewMode()) {
                        // nothing to select: return an empty result
                        ContactsUtil.getInstance().returnResult(null);
                    }
                    // Configuration happens before setAdapter: scroll animations are off, and
                    // headers show at startup, stick, and are removed once they have no items.
                    // Drag and swipe are turned off after binding.
                    mAdapter.setAnimationOnScrolling(false);
                    mAdapter.setAnimationOnReverseScrolling(false);
                    mAdapter.setRemoveOrphanHeaders(true);
                    mAdapter.setUnlinkAllItemsOnRemoveHeaders(true);
                    mAdapter.setDisplayHeadersAtStartUp(true);
                    mAdapter.enableStickyHeaders();
                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.setLongPressDragEnabled(false);
                    mAdapter.setSwipeEnabled(false);
                }
            } else {
                // Replace all elements
                mAdapter.updateDataSet(ContactsUtil.getInstance()
                        .getContactsAsFlexibleItem(
                                ContactsUtil.getInstance()
                                        .getContactList(),
                                isSortByFamilyName));
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initializeRecyclerView() {
        // Vertical and not reversed; this FlexibleAdapter layout manager supports smooth scrolling
        // to a position.
        mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));

        mRecyclerView.setHasFixedSize(true);
        // Returning true lets change animations reuse the same ViewHolder in place instead of
        // cross-fading between two holders.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });
    }

    private void initializeSwipeToRefresh() {
        // distance to trigger sync
        swipeRefreshLayout.setDistanceToTriggerSync(133);

        // pull to refresh stays disabled
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If a refresh ever fires, pulling is switched off again; no reload is started
                // here.
                swipeRefreshLayout.setEnabled(false);
            }

        });
    }

    /**
     * Built fresh on every call, so each filter runs against the current contact list rather than
     * against already filtered rows.
     */
    private ArrayList<AbstractFlexibleItem> getBackupList() {
        return ContactsUtil.getInstance()
                .getContactsAsFlexibleItem(
                        ContactsUtil.getInstance().getContactList(),
                        isSortByFamilyName);
    }

    /**
     * Called from onCreateOptionsMenu; a menu without action_search leaves mSearchView null, and
     * onStop relies on that.
     */
    public void initSearchView(Menu menu) {
        searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMenuItem != null) {
            MenuItemCompat.setOnActionExpandListener(searchMenuItem,
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            // Do something when expanded
                            if (getCallback() != null) {
                                mCallback.onSearchMenuItemActionExpand();
                            }
                            // hide the fab
                            hideFab();

                            // The scroll-aware behavior is disabled while the search is expanded
                            // and re-enabled on collapse only in view mode.
                            fabBehavior.setEnabled(false);
                            return true; // Return true to expand action view
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            // Do something when collapsed
                            if (getCallback() != null) {
                                mCallback.onSearchMenuItemActionCollapse();
                            }
                            // Only view mode ever shows the fab, which matches initializeFab
                            // hiding it in every other mode.
                            if (ContactsUtil.getInstance().isViewMode()) {
                                showFab();
                                fabBehavior.setEnabled(true);
                            }
                            return true; // Return true to collapse action view
                        }
                    });

            // Get the SearchView
            mSearchView = (SearchView) MenuItemCompat
                    .getActionView(searchMenuItem);
            // filter input, keyboard shows a done button without fullscreen mode
            mSearchView.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
            // The flags are OR-ed so that the keyboard stays out of fullscreen and shows a Done
            // action.
            mSearchView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
            mSearchView.setOnQueryTextListener(this);
        }
    }

    private void initializeFab() {
        mFab = (FloatingActionButton) v.findViewById(R.id.fab);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //create new Item intent
                Intent intent = new Intent(getActivity(), EditContactActivity.class);
                getActivity().startActivity(intent);
            }
        });
        final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mFab.getLayoutParams();
        // The fab's layout params must carry a ScrollAwareFABBehavior; the cast and every later
        // setEnabled call depend on it.
        fabBehavior = (ScrollAwareFABBehavior) layoutParams.getBehavior();
        // Initialize visibility and animation
        if (ContactsUtil.getInstance().isViewMode()) {
            fabBehavior.setEnabled(true);
        } else {
            // hide the fab outside view mode
            fabBehavior.setEnabled(false);
            mFab.setVisibility(View.GONE);
        }
    }

    private void hideFab() {
        // Shrinks and fades the fab to zero over 100 ms; its visibility stays unchanged, so
        // showFab can animate it back.
        ViewCompat.animate(mFab).scaleX(0F).scaleY(0F).alpha(0F).setDuration(100).start();
    }

    private void showFab() {
        // Waits 400 ms, then restores full scale and opacity over 100 ms.
        ViewCompat.animate(mFab).scaleX(1F).scaleY(1F).alpha(1F).setDuration(100).setStartDelay(400).start();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        logger.trace("onPrepareOptionsMenu called!");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        initSearchView(menu);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing before populate has created the adapter is ignored, apart from returning true.
        if (mAdapter != null) {
            // Blank or whitespace-only input clears the filter and shows everything. Other text
            // filters only when the adapter reports it as new, so repeated identical text does no
            // work.
            if (newText.trim().isEmpty()) {
                mAdapter.setSearchText(PersianNormalizer.normalize(newText));
                mAdapter.showAll();
            } else if (mAdapter.hasNewSearchText(newText)) {
                logger.debug(
                        "onQueryTextChange newText: " + newText);
                mAdapter.setSearchText(PersianNormalizer.normalize(newText));
                // Normalization can leave nothing searchable, in which case everything is shown
                // before filtering.
                if (mAdapter.getSearchText().isEmpty()) {
                    mAdapter.showAll();
                }
                mAdapter.filterItems(getBackupList());
            }
            // Keeps the empty message in step with the filtered result; for example, a query
            // matching no contact gives a count of 0 and shows the empty view.
            onUpdateEmptyView(mAdapter.getItemCount());
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        logger.trace("onQueryTextSubmit called!");
        // re-dispatch to onQueryTextChange.
        return onQueryTextChange(PersianNormalizer.normalize(query));
    }

    @Override
    public void onDestroyView() {
        logger.debug("Fragment is destroying.");
        super.onDestroyView();
        logger.debug("Deleting observer from filteredContacts.");
        // Removes this observer so that a destroyed view no longer receives refresh calls.
        FilteredContacts.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        logger.debug("update method called.");
        if (data instanceof UiNotifier) {
            if (!swipeRefreshLayout.isRefreshing()
                    && !ContactsUtil.getInstance().isReady()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            return;
        } else if (data instanceof ChangeNotifyEventArgs) {
            ChangeNotifyEventArgs eventArgs = ((ChangeNotifyEventArgs) data);
            if (eventArgs instanceof ChangeNotifyAvecFailure) {
                return;
            }
        }
        // update the list
        ContactsUtil.getInstance().refreshContactsList();
        restoreSwipeRefresh();
        // Before populate has bound an adapter, the refresh happens without a redraw; onResume
        // performs the first populate.
        if (mRecyclerView.getAdapter() != null) {
            populate();
        }
    }

    private void restoreSwipeRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        logger.debug("Fragment is resuming.");
        super.onResume();
        // If loading is still running and the spinner is already on, nothing happens; otherwise
        // the spinner is started and populate runs.
        if (!ContactsUtil.getInstance().isReady()) {
            // show spinner on empty loading
            if (!swipeRefreshLayout.isRefreshing()) {
                // Posting to the recycler's queue makes the spinner change run after the current
                // layout pass instead of during resume.
                mRecyclerView.post(new Runnable() {

                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }

                });
                populate();
            }
        } else {
            // Once the data is ready, any spinner still running is stopped through the same posted
            // path, and the list is always repopulated.
            if (swipeRefreshLayout.isRefreshing()) {
                mRecyclerView.post(new Runnable() {

                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                });
            }
            populate();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // unwire search.
        if (mSearchView != null) {
            // mSearchView is only assigned after searchMenuItem has passed its null check, so
            // searchMenuItem is non-null here.
            mSearchView.setQuery("", false);
            mSearchView.clearFocus();
            searchMenuItem.collapseActionView();
        }

        // Returns to the top so that the next start shows the list from its first row.
        mRecyclerView.scrollToPosition(0);
        mRecyclerView.clearFocus();
    }

    @Override
    public void onUpdateEmptyView(int listSize) {
        // Zero or a negative count shows the empty container; any positive count hides it.
        if (listSize > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClicked(int id) {
        // VIEW opens the detail screen with the id and mode. SELECT returns the contact directly
        // when getOnlyNumber finds one, and otherwise opens the detail screen with the allowed
        // pairs. ADD passes the id to the host.
        switch (ContactsUtil.getInstance().getListMode()) {
            case VIEW: {
                // start activity
                Bundle data = new Bundle();
                data.putInt("CONTACT_ID", id);
                data.putInt("MODE",
                        ContactsUtil.getInstance().getListMode()
                                .getValue());
                Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
                intent.putExtras(data);
                getActivity().startActivity(intent);
                break;
            }
            case SELECT: {
                // check for only number conditions
                ContactInfo contactInfo = ContactsUtil.getInstance()
                        .getOnlyNumber(id);
                // A non-null result skips the detail screen and hands the contact straight back.
                if (contactInfo != null) {
                    ContactsUtil.getInstance().returnResult(contactInfo);
                } else {
                    Bundle data = new Bundle();
                    data.putInt("CONTACT_ID", id);
                    Set<ContactTypeOwner> contactTypeOwners = ContactsUtil.getInstance().getContactsOwnersTypes();
                    data.putSerializable("CONTACT_COMP_TYPES_OWNERS",
                            contactTypeOwners.toArray(new ContactTypeOwner[contactTypeOwners.size()]));
                    data.putInt("MODE", ContactsUtil.getInstance().getListMode().getValue());
                    Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
                    intent.putExtras(data);
                    getActivity().startActivity(intent);
                }
                break;
            }
            case ADD:
                // Without a host callback, clicks in ADD mode do nothing.
                if (getCallback() != null) {
                    getCallback().onContactItemClicked(id);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must be implemented by the host and set through setCallback to receive search expand and
     * collapse events and ADD-mode item clicks.
     */
    public interface onFragmentIntraction {
        void onSearchMenuItemActionExpand();

        void onSearchMenuItemActionCollapse();

        void onContactItemClicked(int id);
    }
}
