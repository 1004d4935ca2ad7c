package com.telvavex.ui.gadget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvavex.R;
import com.telvavex.android.widget.TextView;

import net.gartavex.data.Entity;
import net.gartavex.ui.EntityAdapter;

/**
 * Component that aggregates a {@link ListView} and Add/Remove Views on its top in
 * order to give it a full experience.
 * Description of the following components (support with XML name): <br><br>
 * <b>dataNotAvailable</b> = String to be shown if no items are listed on the list. <br><br>
 * <b>onFailureMessage</b> = String to be shown if an error happens. <br><br>
 * <b>listViewOverlayNoDataIcon</b> = Drawable ID to be used when given no data on the list. <br><br>
 * <b>haveDivider</b> = If there should be a divider betwen items or not. <br><br>
 * <b>listviewOverlay_listView</b> = The {@link ListView} object itself. <br><br>
 * <b>swipe_refresh_layout</b> = The {@link SwipeRefreshLayout} that deals with the pull to refresh feature on {@link ListView} <br>
 * having items <br><br>
 * <b>swipe_refresh_layout_empty</b> = The {@link SwipeRefreshLayout} that deals with the pull to refresh feature on {@link ListView} <br>
 * having no items <br><br>
 */
public final class ListViewOverlay extends FrameLayout {

    /**
     * State codes accepted by setEmptyStateListView; any other value makes it throw
     * IllegalStateException.
     */
    public static final int EMPTY_VIEW_STATE_NO_DATA = 1;
    public static final int EMPTY_VIEW_STATE_ERROR = 2;

    private final TextView emptyTextView;
    private final ImageView emptyImageView;
    private final LinearLayout emptyLayout;

    private String dataNotAvailable;
    private String onFailureMessage;
    private SwipeRefreshLayout swipeRefreshLayoutEmpty;

    /**
     * This is the no-data icon used by default. The constructor replaces it only when the XML
     * gives a non-zero resource id.
     */
    private int dataNotAvailableImageRef = R.drawable.list_empty_view_no_data;

    private SwipeRefreshLayout swipeRefreshLayout;

    public ListViewOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before the findViewById calls below, because every child
        // view comes from it.
        View.inflate(context, R.layout.ui_gadget_listviewoverlay, this);
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ui_gadget_listViewOverlay);
        emptyLayout = (LinearLayout) this.findViewById(R.id.emptyView);
        emptyTextView = (TextView) this.findViewById(R.id.listviewOverlay_empty_textView);
        emptyImageView = (ImageView) this.findViewById(R.id.listviewOverlay_empty_imageView);

        swipeRefreshLayoutEmpty = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh_layout_empty);
        swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh_layout);

        dataNotAvailable = styledAttrs.getString(R.styleable.ui_gadget_listViewOverlay_dataNotAvailable);
        onFailureMessage = styledAttrs.getString(R.styleable.ui_gadget_listViewOverlay_onFailureMessage);
        int defaultIconToBeUsedForEmptyList = styledAttrs.getResourceId(R.styleable.ui_gadget_listViewOverlay_listViewOverlayNoDataIcon, 0);
        // getResourceId returns 0 here when the attribute is absent, so 0 keeps the default icon.
        if (defaultIconToBeUsedForEmptyList != 0) {
            dataNotAvailableImageRef = defaultIconToBeUsedForEmptyList;
        }
        ListView listView = (ListView) this.findViewById(R.id.listviewOverlay_listView);
        // The ListView swaps itself for swipeRefreshLayoutEmpty whenever its adapter is empty.
        // That is why two refresh layouts exist and every refresh setting is applied to both.
        listView.setEmptyView(swipeRefreshLayoutEmpty);

        // Dividers stay on unless the XML sets haveDivider to false.
        boolean haveDivider = styledAttrs.getBoolean(R.styleable.ui_gadget_listViewOverlay_haveDivider, true);
        if (!haveDivider) {
            listView.setDividerHeight(0);
            listView.setFooterDividersEnabled(false);
            listView.setHeaderDividersEnabled(false);
        }
        // Recycle only after the last attribute read, because the TypedArray must not be read
        // after this call.
        styledAttrs.recycle();

        // The layout animation plays when the list lays out its children, for example after an
        // adapter is set.
        LayoutAnimationController controller = getAnimationController();
        listView.setLayoutAnimation(controller);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        // The same listener goes on both layouts so a pull works whether the list is showing items
        // or the empty view.
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayoutEmpty.setOnRefreshListener(refreshListener);
    }

    /**
     * Shows or not the spinner of refresh.
     *
     * @param refreshing If true, the spinner is shown; otherwise, the spinner is hidden.
     */
    public void setRefreshing(boolean refreshing) {
        // Both spinners are set so the state still holds after the list switches between empty and
        // non-empty.
        swipeRefreshLayout.setRefreshing(refreshing);
        swipeRefreshLayoutEmpty.setRefreshing(refreshing);
    }

    /**
     * Checks if the refresh spinner matching the current list content is shown.
     *
     * @return true if refreshing; false if there is no list or adapter
     */
    public boolean isRefreshing() {
        if (getListView() != null) {
            if (getListView().getAdapter() != null) {
                // Only the layout that matches the current content is visible, so its spinner is
                // the one that is read.
                if (getListView().getAdapter().isEmpty()) {
                    return swipeRefreshLayoutEmpty.isRefreshing();
                } else {
                    return swipeRefreshLayout.isRefreshing();
                }
            }
        }
        return false;
    }


    /**
     * returns the listView Object.
     */
    public ListView getListView() {
        return (ListView) this.findViewById(R.id.listviewOverlay_listView);
    }

    /**
     * Creates the animation controller that will animate the list when components are added.
     *
     * @return the layout animation controller
     */
    private LayoutAnimationController getAnimationController() {
        // Passing true makes both animations share the set's interpolator.
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        // Each row slides down from one of its own heights above its final place to that place.
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(100);
        set.addAnimation(animation);

        // The 0.5 delay is a fraction of the set's duration. The longest part is 100 ms, so each
        // row starts about 50 ms after the previous one.
        return new LayoutAnimationController(set, 0.5f);
    }

    /**
     * Set the empty text description to be shown on the middle of the list.
     *
     * @param emptyTextView String to be shown.
     */
    public void setEmptyTextView(String emptyTextView) {
        this.emptyTextView.setString(emptyTextView);
    }

    /**
     * Set the icon to be shown by the empty view on the middle of the list.
     *
     * @param emptyImageResource Resource ID to be used as an icon.
     */
    public void setEmptyImageView(@DrawableRes int emptyImageResource) {
        this.emptyImageView.setImageResource(emptyImageResource);
    }

    /**
     * Set the empty view visibility on the top of the listView.
     *
     * @param emptyViewVisibility View.GONE View.INVISIBLE or View.VISIBLE constants.
     */
    public void setEmptyViewVisibility(int emptyViewVisibility) {
        emptyLayout.setVisibility(emptyViewVisibility);
    }

    /**
     * Set the list view active state.
     *
     * @param state states:
     *              EMPTY_VIEW_STATE_NO_DATA - shows the lists as empty.
     *              EMPTY_VIEW_STATE_ERROR - shows the empty list with an exception message on it.
     */
    public void setEmptyStateListView(int state) {
        this.setEmptyStateListView(state, null);
    }

    /**
     * Set the list view active state.
     *
     * @param customMessage String custom message to set on the empty list view
     * @param state         states:
     *                      EMPTY_VIEW_STATE_NO_DATA - shows the lists as empty.
     *                      EMPTY_VIEW_STATE_ERROR - shows the empty list with an exception message on it.
     */
    public void setEmptyStateListView(int state, @Nullable String customMessage) {
        switch (state) {
            case EMPTY_VIEW_STATE_NO_DATA:
                setEmptyViewVisibility(View.VISIBLE);
                // A custom message overrides the XML text. If neither is given, the text passed on
                // may be null.
                if (customMessage == null) {
                    setEmptyTextView(dataNotAvailable);
                } else {
                    setEmptyTextView(customMessage);
                }
                // The error icon is fixed, while the no-data icon can come from XML.
                setEmptyImageView(dataNotAvailableImageRef);
                break;

            case EMPTY_VIEW_STATE_ERROR:
                setEmptyViewVisibility(View.VISIBLE);
                if (customMessage == null) {
                    setEmptyTextView(onFailureMessage);
                } else {
                    setEmptyTextView(customMessage);
                }
                setEmptyImageView(R.drawable.list_empty_view_image_error);
                break;
            default:
                throw new IllegalStateException("The state you pass is not supported by LIST VIEW OVERLAY component");
        }
    }

    /**
     * Enable or disable the refresh being done by swipe.
     *
     * @param enable true or false value to enable or disable the swipe refreshing.
     */
    public void setRefreshable(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
        swipeRefreshLayoutEmpty.setEnabled(enable);
    }

    /**
     * Checks if the list view is currently empty or not
     *
     * @return true if there is no list, no adapter or no items.
     */
    public boolean isEmpty() {
        return getListView() == null ||
                getListView().getAdapter() == null ||
                getListView().getAdapter().getCount() == 0;
    }

    /**
     * returns the view at pos position. If the view is within the frame of the list, returns the view, but if it is not, it has to generate the view attached to the desired position
     *
     * @param pos The position of the list that has to be selected
     * @return the view at pos position
     */
    public View getViewByPosition(int pos) {
        ListView listView = getListView();
        View view = null;
        try {
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            // For example, with the first visible position at 10 and 5 children on screen, the
            // visible range is positions 10 to 14.
            final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
            if (pos >= firstListItemPosition && pos <= lastListItemPosition) {
                // Child indexes are relative to the first visible row, so position 12 is child 2.
                final int childIndex = pos - firstListItemPosition;
                view = listView.getChildAt(childIndex);
            } else {
                // Outside the visible range, the adapter builds a new, unattached view with no
                // convertView. Changes made to it never reach the screen.
                view = listView.getAdapter().getView(pos, null, listView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * clears the selected item of the adapter
     */
    public void clearSelection() {
        // The adapter is assumed to be an EntityAdapter. Any other adapter type throws
        // ClassCastException here.
        @SuppressWarnings("unchecked")
        EntityAdapter<Entity> adapter = (EntityAdapter<Entity>) getListView().getAdapter();
        if (adapter != null && adapter.hasSelectedItem()) {
            View view = getViewByPosition(adapter.getSelectedPosition());
            // A null view leaves nothing to repaint, but the adapter's selection is still cleared
            // below.
            if (view != null) {
                view.setBackgroundColor(Color.TRANSPARENT);
                // This redraws the rows so the cleared background shows on screen.
                adapter.notifyDataSetChanged();
            }
            adapter.clearSelection();
        }
    }
}
