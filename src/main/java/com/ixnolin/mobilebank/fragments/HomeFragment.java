/*
 * Shows the home screen as a grid of tiles from the repository and routes each tapped tile to its
 * target screen. A tile's screen class name is resolved by reflection. Subclasses of BaseActivity
 * are started with an Intent, and any other class is created and swapped into the content frame as
 * a fragment. The map activity is launched only after a Play services check and a fine-location
 * permission check. When that permission is missing, the launch resumes in
 * onRequestPermissionsResult under request code 1. The tile list is static, so all instances share
 * it, and it is reloaded only when the repository reports a change.
 */
package com.ixnolin.mobilebank.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telvavex.ui.BaseActivity;
import com.ixnolin.map.MapsActivity;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.dialogs.HelpViewer;
import com.ixnolin.mobilebank.adapters.TileAdapter;
import com.ixnolin.mobilebank.components.Toast;
import com.ixnolin.mobilebank.ui.HelpShowable;

import java.util.List;

import net.gartavex.objectmodel.Tile;
import net.gartavex.objectmodel.TileRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeFragment extends NavigationDrawerFragment implements HelpShowable {
    public static final int ID = R.id.navigation_drawer_menu_id_home;
    private static final Logger logger = LoggerFactory.getLogger(HomeFragment.class);
    /**
     * Shared by every instance and kept between them; onCreateView hands it straight to the
     * adapter, so setupTiles must have run first.
     */
    static List<Tile> tiles = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Home Fragment onCreate is Called.");
        super.onCreate(savedInstanceState);
        // onCreate always runs before onCreateView, so tiles is filled before the adapter reads
        // it.
        setupTiles();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        logger.debug("Home Fragment onCreateView is Called.");
        ((NavigationDrawer) getActivity()).setTitleAndHighlightMenu(R.id.navigation_drawer_menu_id_home);
        setHasOptionsMenu(true);
        View fragmentView = inflater.inflate(R.layout.frag_home, container, false);
        GridView fragContent = (GridView) fragmentView.findViewById(R.id.frag_content);

        // For example, a large or xlarge screen gets 3 columns and a small or normal one gets 2;
        // the same count is handed to the adapter.
        int numColumns = isScreenLarge() ? 3 : 2;
        fragContent.setNumColumns(numColumns);

        final TileAdapter adapter = new TileAdapter(getActivity(), tiles, numColumns);
        fragContent.setAdapter(adapter);
        fragContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Tile t = (Tile) adapter.getItem(position);

                logger.debug("homes' tile clicked, position:{}, name:{}, screen class:{}", position, t.getName(), t.getScreenClassName());
                try {
                    Class<BaseActivity> c = BaseActivity.class;
                    // The class is looked up on every tap; an unknown name throws
                    // ClassNotFoundException, which is only logged below, so the tap does nothing.
                    Class activityClass = Class.forName(t.getScreenClassName());
                    // Any other class is cast to Fragment below, so a tile's class must be either
                    // a BaseActivity or a Fragment with an accessible no-argument constructor.
                    if (c.isAssignableFrom(activityClass)) {
                        if (MapsActivity.class.equals(activityClass)) {
                            // If the Play services check fails, nothing is launched; if location
                            // is not granted, permission is requested with code 1 and the launch
                            // waits for onRequestPermissionsResult.
                            if (MapsActivity.checkForMapPlayServices(activityClass, (BaseActivity) getActivity())) {
                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            1);
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                        Intent intent = new Intent(getActivity(), activityClass);
                        // The extra is attached only when the tile defines a key, and the value is
                        // passed through unchanged.
                        if (t.getExtraKey() != null) {
                            intent.putExtra(t.getExtraKey(), t.getExtraValue());
                        }
                        startActivity(intent);

                    } else {
                        Fragment transitionFragment = (Fragment) activityClass.newInstance();
                        FragmentManager fragmentManager = getFragmentManager();
                        Fragment currentFragment = fragmentManager.findFragmentById(R.id.flContent);
                        // A back-stack entry is added only when leaving Home, so Back returns to
                        // the home grid; replacing from any other fragment adds none.
                        if (currentFragment instanceof HomeFragment) {
                            logger.debug("Current fragment is instance of home fragment");
                            fragmentManager.beginTransaction()
                                    .replace(R.id.flContent, transitionFragment)
                                    .addToBackStack("home")
                                    .commit();
                        } else {
                            logger.debug("other fragments");
                            fragmentManager.beginTransaction()
                                    .replace(R.id.flContent, transitionFragment)
                                    .commit();
                        }
                    }
                } catch (ClassNotFoundException e) {
                    logger.warn("Screen class of tile is not set correctly:", e);

                } catch (java.lang.InstantiationException e) {
                    logger.warn("fragment class of tile is not set correctly:", e);
                } catch (IllegalAccessException e) {
                    logger.warn("fragment class of tile is not set correctly:", e);
                }

            }
        });

        return fragmentView;
    }

    private void setupTiles() {
        // The list is reloaded on first use or after a repository change, and observers are
        // notified only after a reload.
        if (tiles == null || TileRepository.getCurrent().hasChanged()) {
            tiles = TileRepository.getCurrent().getEnabledTiles();
            TileRepository.getCurrent().notifyObservers();
        } else {
            logger.debug("Tile setup is not needed.");
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            showHelp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showHelp() {
        HelpViewer.show((BaseActivity) getActivity(), R.raw.pag_home);
    }

    private boolean isScreenLarge() {
        // The mask keeps only the size bits of screenLayout.
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        // Every size except SMALL and NORMAL counts as large, including LARGE, XLARGE and an
        // undefined size.
        return screenSize != Configuration.SCREENLAYOUT_SIZE_SMALL && screenSize != Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the request made from the map tile in the click listener.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission is granted, open the map.
                    Intent intent = new Intent(getActivity(), MapsActivity.class);
                    // The map opens without the tile's extras and without repeating the Play
                    // services check.
                    startActivity(intent);
                } else {
                    // Tell the user that the map is unavailable without the permission.
                    logger.debug("DENIED: Location permission not Granted.");
                    Toast.popup(getActivity(), getResources().getString(R.string.permission_toast_denied_location));
                }
                return;
            }
        }
    }
}
