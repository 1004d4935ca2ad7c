/*
 * Builds a list menu of information services and opens the activity of whichever entry is tapped.
 * Each entry is added in onCreate only when its UiAppConfig flag is set, and entries appear in the
 * order the checks run. When the map is enabled, the map database versions are updated from string
 * resources before its entry is added. Tapping the map entry needs fine-location permission; if it
 * is missing, the permission is requested with code 1 and onRequestPermissionsResult opens the map
 * once it is granted. The remaining lifecycle overrides only call through to the superclass and
 * log.
 */
package com.ixnolin.mobilebank.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvavex.ui.BaseActivity;
import com.ixnolin.map.MapsActivity;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.viewers.BranchInfoList;
import com.ixnolin.mobilebank.ac.viewers.CurrencyRateList;
import com.ixnolin.mobilebank.ac.viewers.GetIban;
import com.ixnolin.mobilebank.ac.viewers.InterestPlanList;
import com.ixnolin.mobilebank.ac.viewers.LoanPlanList;
import com.ixnolin.mobilebank.adapters.ServiceListMenuAdapter;
import com.ixnolin.mobilebank.components.Toast;
import com.ixnolin.mobilebank.ui.object.ServiceMenuItem;

import net.gartavex.objectmodel.UiAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfoDeskFragment extends NavigationDrawerFragment {
    public static final int ID = R.id.navigation_drawer_menu_id_counter;
    private static final Logger logger = LoggerFactory.getLogger(InfoDeskFragment.class);
    /**
     * Filled once in onCreate and reused by every view that onCreateView builds, so the entries
     * are fixed for the lifetime of this fragment instance.
     */
    private ServiceListMenuAdapter serviceListMenuAdapter;

    public InfoDeskFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is used here, which works because onCreate runs after onAttach.
        serviceListMenuAdapter = new ServiceListMenuAdapter(getActivity());
        Resources res = getActivity().getResources();
        // The order of these checks sets the order of the menu entries.
        if (UiAppConfig.getCurrent().isCurrencyRateIsAvailable()) {
            serviceListMenuAdapter.addService(res.getString(R.string.act_infodesk_currencyRate_infoView_title),
                    res.getDrawable(R.drawable.service_menu_item_icon_counter_currencyrate),
                    CurrencyRateList.class);
        }
        if (UiAppConfig.getCurrent().isAccountRateIsAvailable()) {
            serviceListMenuAdapter.addService(res.getString(R.string.act_infodesk_interestPlan_infoView_title),
                    res.getDrawable(R.drawable.service_menu_item_icon_counter_interest),
                    InterestPlanList.class);
        }
        if (UiAppConfig.getCurrent().isLoanInfoIsAvailable()) {
            serviceListMenuAdapter.addService(res.getString(R.string.act_infodesk_loanPlan_infoView_title),
                    res.getDrawable(R.drawable.service_menu_item_icon_counter_loan),
                    LoanPlanList.class);
        }
        if (UiAppConfig.getCurrent().isBranchInfoIsAvailable()) {
            serviceListMenuAdapter.addService(res.getString(R.string.act_infodesk_branchInfo_infoView_title),
                    res.getDrawable(R.drawable.service_menu_item_icon_counter_branchs),
                    BranchInfoList.class);
        }
        // The map database update runs each time the fragment is created with the map enabled,
        // before the map entry is added.
        if (UiAppConfig.getCurrent().isBranchListOnMapAvailable()) {
            MapsActivity.updateMapDatabase(
                    getContext().getResources().getString(R.string.atm_map_database_version),
                    getContext().getResources().getString(R.string.branch_map_database_version)
            );
            serviceListMenuAdapter.addService(res.getString(R.string.act_infodesk_branchInfoOnMap_infoView_title),
                    res.getDrawable(R.drawable.service_menu_item_icon_counter_map),
                    MapsActivity.class);

        }
        // A single IBAN entry appears if either deposit IBAN or card IBAN is available.
        if (UiAppConfig.getCurrent().isGetDepositIbanAvailable() || UiAppConfig.getCurrent().isGetCardIbanAvailable()) {
            serviceListMenuAdapter.addService(res.getString(R.string.act_infodesk_getIban_infoView_title),
                    res.getDrawable(R.drawable.service_menu_item_icon_counter_sheba),
                    GetIban.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        logger.debug("onCreateView method called.");
        ((NavigationDrawer) this.getActivity()).setTitleAndHighlightMenu(ID);
        setHasOptionsMenu(true);
        View fragmentView = inflater.inflate(R.layout.frag_layout_services_menu, container, false);
        ListView listViewItems = (ListView) fragmentView.findViewById(R.id.dynamic_list_menu);
        listViewItems.setAdapter(serviceListMenuAdapter);
        listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Every tap first passes the entry's class to checkForMapPlayServices; when that
                // returns false, nothing is started.
                if (MapsActivity.checkForMapPlayServices(((ServiceMenuItem) serviceListMenuAdapter.getItem(i)).getClazz(), (BaseActivity) getActivity())) {
                    if (((ServiceMenuItem) serviceListMenuAdapter.getItem(i)).getClazz().equals(MapsActivity.class)) {
                        // The map entry needs fine location; without it, permission is requested
                        // with code 1 and the launch moves to onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    1);
                        } else {
                            startActivity(new Intent(getActivity(), ((ServiceMenuItem) serviceListMenuAdapter.getItem(i)).getClazz()));
                        }
                    } else {
                        // Entries other than the map are started directly by class, with no
                        // extras.
                        startActivity(new Intent(getActivity(), ((ServiceMenuItem) serviceListMenuAdapter.getItem(i)).getClazz()));
                    }
                }
            }
        });
        return fragmentView;

    }

    /**
     * This and the following lifecycle overrides only call the superclass and log, so the
     * fragment's progress through its lifecycle can be traced.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        logger.debug("onAttach method called.");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logger.debug("onActivityCreated method called.");
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.debug("onStart method called.");
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.debug("onResume method called.");
    }

    @Override
    public void onPause() {
        super.onPause();
        logger.debug("onPause method called.");
    }

    @Override
    public void onStop() {
        super.onStop();
        logger.debug("onStop method called.");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.debug("onDestroyView method called.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.debug("onDestroy method called.");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        logger.debug("onDetach method called.");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the request made for the map entry in the item click listener.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission is granted, open the map.
                    Intent intent = new Intent(getActivity(), MapsActivity.class);
                    // The map is opened by class here and is not taken from the adapter.
                    startActivity(intent);
                } else {
                    // Tell the user that the map is unavailable without the permission.
                    logger.debug("DENIED: Location permission not Granted.");
                    Toast.popup(getActivity(), getResources().getString(R.string.permission_toast_denied_location), 0);
                }
                return;
            }
        }
    }
}
