// Stand-in for klogi's RtlViewPager (not served by any registry here): a ViewPager that lays its
// pages out right to left when its layout direction is right to left.
package klogi.com;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Mirrors the pager and mirrors each page back, so page 0 sits at the right, the next page comes
 * in from the left and pages read normally. Positions stay those of the adapter, so tabs and
 * listeners need no translation. Touches are mirrored with the drawing, so swiping follows it.
 */
public class RtlViewPager extends ViewPager {

    private boolean mRtl;

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        boolean rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL;
        if (rtl != mRtl) {
            mRtl = rtl;
            float scale = rtl ? -1f : 1f;
            setScaleX(scale);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setScaleX(scale);
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setScaleX(mRtl ? -1f : 1f);
    }
}
