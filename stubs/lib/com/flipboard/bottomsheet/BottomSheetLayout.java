// Stand-in for com.flipboard:bottomsheet-core (not served by any registry here): a FrameLayout
// that shows a sheet view at its bottom, above its own content, over a dimmed backdrop.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one sheet at a time. Tapping the backdrop or {@link #dismissSheet()} removes it and then
 * tells every listener added with {@link #addOnSheetDismissedListener} (listeners stay added).
 * A sheet taller than the peek translation is cut to that height; the sheet is not dragged.
 */
public class BottomSheetLayout extends FrameLayout {

    private static final int DIM_COLOR = 0x99000000;
    /** Above any elevated content (cards, app bars), so the sheet is drawn on top. */
    private static final float SHEET_ELEVATION_DP = 24f;

    private final List<OnSheetDismissedListener> mDismissListeners = new ArrayList<>();
    private View mSheetView;
    private View mDimView;
    private boolean mPeekOnDismiss;
    private float mPeekSheetTranslation;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the sheet, first dismissing one that is showing. */
    public void showWithSheetView(final View sheetView) {
        if (mSheetView != null) {
            dismissSheet();
        }
        float elevation = SHEET_ELEVATION_DP * getResources().getDisplayMetrics().density;

        mDimView = new View(getContext());
        mDimView.setBackgroundColor(DIM_COLOR);
        mDimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        ViewCompat.setElevation(mDimView, elevation);
        addView(mDimView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (sheetView.getParent() instanceof ViewGroup) {
            ((ViewGroup) sheetView.getParent()).removeView(sheetView);
        }
        mSheetView = sheetView;
        // A click on the sheet itself must not reach the backdrop below it.
        sheetView.setClickable(true);
        ViewCompat.setElevation(sheetView, elevation);
        addView(sheetView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Removes the sheet and tells the dismiss listeners; does nothing when none is showing. */
    public void dismissSheet() {
        if (mSheetView == null) {
            return;
        }
        // Removal is immediate here, whereas the library animates the sheet off screen before its
        // dismiss listeners are told.
        removeView(mSheetView);
        removeView(mDimView);
        mSheetView = null;
        mDimView = null;
        for (OnSheetDismissedListener listener : new ArrayList<>(mDismissListeners)) {
            listener.onDismissed(this);
        }
    }

    public boolean isSheetShowing() {
        return mSheetView != null;
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        mDismissListeners.add(listener);
    }

    /**
     * The value is stored but never read in this stub, so dismissing always removes the sheet,
     * unlike the Flipboard library, where this setting changes how an expanded sheet is dismissed.
     */
    public void setPeekOnDismiss(boolean peekOnDismiss) {
        mPeekOnDismiss = peekOnDismiss;
    }

    /** The most height, in pixels, that a sheet takes. */
    public void setPeekSheetTranslation(float peekSheetTranslation) {
        mPeekSheetTranslation = peekSheetTranslation;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The library treats the peek translation as where a draggable sheet rests, while this
        // stub only caps the sheet's height.
        if (mSheetView != null && mPeekSheetTranslation > 0
                && mSheetView.getMeasuredHeight() > mPeekSheetTranslation) {
            mSheetView.measure(
                    MeasureSpec.makeMeasureSpec(mSheetView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) mPeekSheetTranslation, MeasureSpec.EXACTLY));
        }
    }
}
