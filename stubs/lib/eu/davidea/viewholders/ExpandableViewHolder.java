// Stand-in for eu.davidea:flexible-adapter (not served by any registry here): the view holder that
// the app's rows extend. The app has no expandable items, so it adds nothing to FlexibleViewHolder.
package eu.davidea.viewholders;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Unlike the library's holder, clicks never expand or collapse anything here.
 */
@SuppressWarnings("rawtypes")
public class ExpandableViewHolder extends FlexibleViewHolder {

    public ExpandableViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
    }
}
