/*
 * Base screen for tabbed pages. It pairs a ViewPager with a CustomTabLayout from act_tabbar.
 * Subclasses fill the adapter through getTabLayoutAdapter and then call init to attach it. init
 * uses the views found in onCreate, so it must run after onCreate. On KitKat and later the
 * layout's RtlViewPager handles right-to-left order; below KitKat, Persian is handled by reversing
 * the tabs and selecting the last one.
 */
package com.ixnolin.mobilebank.ac;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.telvavex.Language;
import com.telvavex.android.widget.specific.CustomTabLayout;
import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.adapters.TabLayoutAdapter;

import klogi.com.RtlViewPager;

public class TabActivity extends TemplateActivity {

    /**
     * Built at field initialisation from the activity's support fragment manager, before onCreate
     * runs.
     */
    private TabLayoutAdapter tabLayoutAdapter = new TabLayoutAdapter(getSupportFragmentManager());
    private ViewPager viewPager;
    private CustomTabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.getCurrent().forceLocale();
        setContentView(R.layout.act_tabbar);
        setupActionBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the viewpager view in the layout must be an RtlViewPager for
            // this cast to succeed.
            viewPager = (RtlViewPager) findViewById(R.id.viewpager);
        } else {
            viewPager = (ViewPager) findViewById(R.id.viewpager);
        }
        tabLayout = (CustomTabLayout) findViewById(R.id.tablayout);
    }

    @Override
    public void setupActionBar() {
        super.setupActionBar();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            // Uses the activity's label from the manifest as its title; if the lookup fails the
            // title is left as it was.
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            setTitle(info.labelRes);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ignore) {
        }
    }

    public void init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && Language.Persian.equals(AppConfig.getLanguage())) {
            // Reverses the tab order so the first logical tab appears rightmost on platforms
            // without RTL paging.
            getTabLayoutAdapter().reverse();
        }
        viewPager.setAdapter(tabLayoutAdapter);
        tabLayout.setupWithViewPager(viewPager);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && Language.Persian.equals(AppConfig.getLanguage())) {
            // After the reversal the first logical tab sits at the last index; with 3 tabs this
            // selects index 2.
            viewPager.setCurrentItem(tabLayoutAdapter.getCount() - 1);
        }
    }

    protected TabLayoutAdapter getTabLayoutAdapter() {
        return tabLayoutAdapter;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Accepts the TabLayout mode constants, such as fixed or scrollable.
     */
    protected void setTabLayoutMode(int mode) {
        tabLayout.setTabMode(mode);
    }
}
