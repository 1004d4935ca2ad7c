// Stand-in for eu.davidea:flexible-adapter (not served by any registry here; 5.1.0 is AndroidX
// based): a RecyclerView adapter over IFlexible items with headers, search filtering, a selection
// and endless scrolling, holding only the members this app calls.
package eu.davidea.flexibleadapter;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Shows a data set of items. Each item makes and binds its own view holder; rows of one item class
 * and layout share a view type.
 * <ul>
 * <li>Headers: once {@link #setDisplayHeadersAtStartUp(boolean)} is on, the header of each
 * {@link ISectionable} item is shown above the first shown item of its section.</li>
 * <li>Filtering: {@link #filterItems(List)} keeps the {@link IFilterable} items that match the
 * search text.</li>
 * <li>Selection: positions added with {@link #addSelection(int)}; changing the data set clears
 * it.</li>
 * <li>Listeners: the object given to the constructor is told the item count after every change
 * when it is an {@link OnUpdateListener}; an {@link EndlessScrollListener} is asked for more items
 * when the last row is bound.</li>
 * </ul>
 * The setters return this adapter, for chaining. Positions are row positions: headers and the
 * progress row count.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told how many items are shown after each change of the data set. */
    public interface OnUpdateListener {
        void onUpdateEmptyView(int size);
    }

    /** Asked for more items when the last row comes into view. */
    public interface EndlessScrollListener {
        /** Answer with {@link FlexibleAdapter#onLoadMoreComplete(List)}. */
        void onLoadMore();
    }

    /** The items shown, in order, without headers or the progress row. */
    private final List<T> mItems = new ArrayList<>();
    /** What the RecyclerView shows: headers, items and the progress row. */
    private final List<IFlexible> mRows = new ArrayList<>();
    private final TreeSet<Integer> mSelectedPositions = new TreeSet<>();
    private final Map<String, Integer> mViewTypeByKey = new HashMap<>();
    private final Map<Integer, IFlexible> mItemByViewType = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OnUpdateListener mUpdateListener;
    private String mSearchText = "";
    private boolean mDisplayHeaders;

    private EndlessScrollListener mEndlessListener;
    private T mProgressItem;
    /** A load is posted but not started yet. */
    private boolean mLoadPending;
    /** The progress row is shown and the listener is loading. */
    private boolean mLoading;
    private boolean mEndReached;

    // Settings kept for the callers; this stand-in neither animates, swipes, drags nor pins headers.
    private boolean mAnimationOnScrolling;
    private boolean mAnimationOnReverseScrolling;
    private boolean mRemoveOrphanHeaders;
    private boolean mUnlinkAllItemsOnRemoveHeaders;
    private boolean mNotifyChangeOfUnfilteredItems;
    private boolean mSwipeEnabled;
    private boolean mLongPressDragEnabled;
    private boolean mStickyHeaders;

    /**
     * @param items     the first data set (copied; null means empty)
     * @param listeners an activity, fragment or other object; kept when it implements
     *                  {@link OnUpdateListener}
     */
    public FlexibleAdapter(@Nullable List<T> items, @Nullable Object listeners) {
        if (items != null) {
            mItems.addAll(items);
        }
        if (listeners instanceof OnUpdateListener) {
            mUpdateListener = (OnUpdateListener) listeners;
        }
        buildRows();
    }

    // ---------------------------------------------------------------- data set

    public void updateDataSet(List<T> items) {
        updateDataSet(items, false);
    }

    /** Replaces the data set (null means empty); the selection and any pending load are dropped. */
    public void updateDataSet(List<T> items, boolean animate) {
        // The animate flag is ignored here; the real adapter animates the change when it is true.
        setItems(items);
    }

    /** Inserts an item at a row position (clamped to the rows); headers follow it. */
    public void addItem(int position, @NonNull T item) {
        int index = 0;
        int end = Math.min(Math.max(position, 0), mRows.size());
        for (int i = 0; i < end; i++) {
            if (isDataRow(mRows.get(i))) {
                index++;
            }
        }
        mItems.add(index, item);
        // This stub clears the selection and rebinds every row; the real adapter shifts the
        // selected positions and notifies only the inserted row.
        mSelectedPositions.clear();
        buildRows();
        notifyDataSetChanged();
        notifyUpdateListener();
    }

    /** The row at a position: an item, a header or the progress row; null when out of range. */
    public T getItem(int position) {
        if (position < 0 || position >= mRows.size()) {
            return null;
        }
        return (T) mRows.get(position);
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /** How many rows have one of the given layouts. */
    public int getItemCountOfTypes(int... layoutResIds) {
        int count = 0;
        for (IFlexible row : mRows) {
            for (int layoutRes : layoutResIds) {
                if (row.getLayoutRes() == layoutRes) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    // ---------------------------------------------------------------- headers

    public FlexibleAdapter<T> setDisplayHeadersAtStartUp(boolean displayHeaders) {
        if (mDisplayHeaders != displayHeaders) {
            mDisplayHeaders = displayHeaders;
            buildRows();
            notifyDataSetChanged();
        }
        return this;
    }

    public FlexibleAdapter<T> setRemoveOrphanHeaders(boolean removeOrphanHeaders) {
        // Headers are only ever shown above items of their own, so none is left orphan.
        mRemoveOrphanHeaders = removeOrphanHeaders;
        return this;
    }

    public FlexibleAdapter<T> setUnlinkAllItemsOnRemoveHeaders(boolean unlinkAllItemsOnRemoveHeaders) {
        mUnlinkAllItemsOnRemoveHeaders = unlinkAllItemsOnRemoveHeaders;
        return this;
    }

    public void enableStickyHeaders() {
        mStickyHeaders = true;
    }

    public void disableStickyHeaders() {
        mStickyHeaders = false;
    }

    // ---------------------------------------------------------------- filtering

    /** Keeps the search text trimmed and lower-cased; null clears it. */
    public void setSearchText(String searchText) {
        mSearchText = normalize(searchText);
    }

    public String getSearchText() {
        return mSearchText;
    }

    public boolean hasSearchText() {
        return !mSearchText.isEmpty();
    }

    public boolean hasNewSearchText(String newText) {
        return !mSearchText.equals(normalize(newText));
    }

    /**
     * Shows those of {@code unfilteredItems} that match the search text: all of them without a
     * search text, otherwise the {@link IFilterable} items whose filter accepts it.
     */
    public synchronized void filterItems(@NonNull List<T> unfilteredItems) {
        // Filters at once on the calling thread here; the real adapter filters in the background
        // and animates the result.
        List<T> filtered = new ArrayList<>();
        for (T item : unfilteredItems) {
            if (!hasSearchText()
                    || (item instanceof IFilterable && ((IFilterable) item).filter(mSearchText))) {
                filtered.add(item);
            }
        }
        setItems(filtered);
    }

    public FlexibleAdapter<T> setNotifyChangeOfUnfilteredItems(boolean notifyChange) {
        mNotifyChangeOfUnfilteredItems = notifyChange;
        return this;
    }

    // ---------------------------------------------------------------- selection

    /** Selects a row if it exists and its item is selectable. */
    public boolean addSelection(int position) {
        if (position < 0 || position >= mRows.size() || !mRows.get(position).isSelectable()) {
            return false;
        }
        return mSelectedPositions.add(position);
    }

    public boolean isSelected(int position) {
        return mSelectedPositions.contains(position);
    }

    /** The selected positions in ascending order. */
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(mSelectedPositions);
    }

    public void clearSelection() {
        // Only the set is cleared; no row is rebound, while the real adapter notifies the rows
        // that were selected so they redraw.
        mSelectedPositions.clear();
    }

    // ---------------------------------------------------------------- endless scroll

    /**
     * Once the last row is bound, {@code progressItem} is appended and the listener's onLoadMore
     * is called; {@link #onLoadMoreComplete(List)} then removes the progress row.
     */
    public void setEndlessScrollListener(@Nullable EndlessScrollListener endlessScrollListener,
                                         @NonNull T progressItem) {
        mEndlessListener = endlessScrollListener;
        mProgressItem = progressItem;
        mEndReached = false;
    }

    /**
     * Ends a load: removes the progress row and appends the new items. Null or no items means
     * there is nothing more, so no further load is asked for until the listener is set again.
     */
    public void onLoadMoreComplete(@Nullable List<T> newItems) {
        mLoadPending = false;
        mLoading = false;
        if (newItems == null || newItems.isEmpty()) {
            mEndReached = true;
        } else {
            mItems.addAll(newItems);
        }
        buildRows();
        // Rebinding all rows also updates a row whose layout the caller changed meanwhile.
        notifyDataSetChanged();
        notifyUpdateListener();
    }

    // ---------------------------------------------------------------- other settings

    public FlexibleAdapter<T> setAnimationOnScrolling(boolean animate) {
        mAnimationOnScrolling = animate;
        return this;
    }

    public FlexibleAdapter<T> setAnimationOnReverseScrolling(boolean animate) {
        mAnimationOnReverseScrolling = animate;
        return this;
    }

    public FlexibleAdapter<T> setSwipeEnabled(boolean swipeEnabled) {
        mSwipeEnabled = swipeEnabled;
        return this;
    }

    public FlexibleAdapter<T> setLongPressDragEnabled(boolean longPressDragEnabled) {
        mLongPressDragEnabled = longPressDragEnabled;
        return this;
    }

    /** The text of a fast-scroll bubble for a row: its number, counted from 1. */
    public String onCreateBubbleText(int position) {
        return String.valueOf(position + 1);
    }

    // ---------------------------------------------------------------- RecyclerView.Adapter

    @Override
    public int getItemViewType(int position) {
        IFlexible row = mRows.get(position);
        // Rows of different classes may share a layout yet make different holders.
        String key = row.getClass().getName() + '#' + row.getLayoutRes();
        Integer viewType = mViewTypeByKey.get(key);
        if (viewType == null) {
            // View types here are counters in first-seen order; in the real adapter the view type
            // is by default the item's layout resource.
            viewType = mViewTypeByKey.size();
            mViewTypeByKey.put(key, viewType);
        }
        // RecyclerView creates a holder for the type it has just asked about.
        mItemByViewType.put(viewType, row);
        return viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        IFlexible item = mItemByViewType.get(viewType);
        if (item == null) {
            throw new IllegalStateException("No item for view type " + viewType);
        }
        return item.createViewHolder(this, LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        mRows.get(position).bindViewHolder(this, holder, position, payloads);
        if (position == mRows.size() - 1) {
            requestMoreIfNeeded();
        }
    }

    // ---------------------------------------------------------------- internals

    private void requestMoreIfNeeded() {
        if (mEndlessListener == null || mProgressItem == null || mLoadPending || mLoading
                || mEndReached) {
            return;
        }
        mLoadPending = true;
        // Binding happens inside a layout pass, where the rows must not change.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mLoadPending || mEndlessListener == null) {
                    return;
                }
                mLoadPending = false;
                mLoading = true;
                buildRows();
                notifyItemInserted(mRows.size() - 1);
                mEndlessListener.onLoadMore();
            }
        });
    }

    private void setItems(@Nullable List<T> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        mLoadPending = false;
        mLoading = false;
        mSelectedPositions.clear();
        buildRows();
        notifyDataSetChanged();
        notifyUpdateListener();
    }

    private void buildRows() {
        mRows.clear();
        List<IHeader> shownHeaders = new ArrayList<>();
        IHeader currentHeader = null;
        for (T item : mItems) {
            if (mDisplayHeaders && item instanceof ISectionable) {
                IHeader header = ((ISectionable) item).getHeader();
                if (header != null && !header.equals(currentHeader)) {
                    if (!shownHeaders.contains(header)) {
                        shownHeaders.add(header);
                        mRows.add(header);
                    }
                    currentHeader = header;
                }
            }
            mRows.add(item);
        }
        if (mLoading && mProgressItem != null) {
            mRows.add(mProgressItem);
        }
    }

    private boolean isDataRow(IFlexible row) {
        return !(row instanceof IHeader) && row != mProgressItem;
    }

    private void notifyUpdateListener() {
        if (mUpdateListener != null) {
            mUpdateListener.onUpdateEmptyView(mItems.size());
        }
    }

    private static String normalize(String text) {
        return text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
    }
}
