/*
 * Keeps the tab fragments in a list and answers the pager's page, count and title queries from it.
 * Both add and reverse notify the pager after changing the list.
 */
package com.ixnolin.mobilebank.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixnolin.mobilebank.fragments.TabFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pager adapter of a TabActivity: one page per added TabFragment, titled by the fragment.
 */
public class TabLayoutAdapter extends FragmentPagerAdapter {

    private final List<TabFragment> fragments = new ArrayList<>();

    public TabLayoutAdapter(FragmentManager fm) {
        super(fm);
    }

    public void add(TabFragment fragment) {
        fragments.add(fragment);
        notifyDataSetChanged();
    }

    /**
     * Reverses the page order (right-to-left languages on pagers without RTL support).
     */
    public void reverse() {
        // Reversing after every tab is added moves the first-added tab to the last position; for
        // example, tabs added as A, B, C become pages C, B, A.
        Collections.reverse(fragments);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance, so the same fragment object is always handed out for a
        // given position.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }
}
