// Stand-in for com.flipboard:bottomsheet-core (not served by any registry here).
package com.flipboard.bottomsheet;

/** Told when a {@link BottomSheetLayout} has dismissed its sheet. */
public interface OnSheetDismissedListener {

    void onDismissed(BottomSheetLayout bottomSheetLayout);
}
