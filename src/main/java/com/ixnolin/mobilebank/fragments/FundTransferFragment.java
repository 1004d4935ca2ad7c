/*
 * Builds a navigation-drawer page that lists the available fund-transfer services and opens the
 * chosen one. onCreate fills a ServiceListMenuAdapter with one entry per service that UiAppConfig
 * enables, each entry holding a title, an icon and an activity class. onCreateView binds that
 * adapter to a ListView, and a tap starts the activity stored on the tapped entry.
 */
package com.ixnolin.mobilebank.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.viewers.CardlessCashRequestList;
import com.ixnolin.mobilebank.ac.viewers.TransferDposACH;
import com.ixnolin.mobilebank.ac.viewers.TransferDposNFT;
import com.ixnolin.mobilebank.ac.viewers.TransferDposRTG;
import com.ixnolin.mobilebank.ac.viewers.TransferDposSOT;
import com.ixnolin.mobilebank.ac.viewers.TransferOnCard;
import com.ixnolin.mobilebank.adapters.ServiceListMenuAdapter;
import com.ixnolin.mobilebank.ui.object.ServiceMenuItem;

import net.gartavex.objectmodel.UiAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FundTransferFragment extends NavigationDrawerFragment {

    /**
     * The drawer menu id for this page, the same value passed to setTitleAndHighlightMenu in
     * onCreateView.
     */
    public static final int ID = R.id.navigation_drawer_menu_id_fund_transfer;
    private static final String TAG = "FundTransferFragment";
    private static final Logger logger = LoggerFactory.getLogger(FundTransferFragment.class);
    /**
     * Filled once in onCreate and reused each time the view is created again.
     */
    private ServiceListMenuAdapter serviceListMenuAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceListMenuAdapter = new ServiceListMenuAdapter(getActivity());
        Resources res = getActivity().getResources();
        // Entries appear in the order of these checks: normal, standing order, RTGS, ACH, card and
        // cardless; with every flag off the list stays empty.
        if (UiAppConfig.getCurrent().isNormalDepositTransferIsAvailable())
            serviceListMenuAdapter.addService(res.getString(R.string.act_deposit_bn_NormalTransfer), res.getDrawable(R.drawable.service_menu_item_icon_transfer_normal), TransferDposNFT.class);
      if (UiAppConfig.getCurrent().isAddAutoTransferIsAvailable())
            serviceListMenuAdapter.addService(res.getString(R.string.act_deposit_bn_StandingOrder), res.getDrawable(R.drawable.service_menu_item_icon_transfer_standingorder), TransferDposSOT.class);
        if (UiAppConfig.getCurrent().isRtgsServiceIsAvailable())
            serviceListMenuAdapter.addService(res.getString(R.string.act_deposit_bn_RTGS), res.getDrawable(R.drawable.service_menu_item_icon_transfer_rtgs), TransferDposRTG.class);
      if (UiAppConfig.getCurrent().isAchServiceIsAvailable())
            serviceListMenuAdapter.addService(res.getString(R.string.act_deposit_bn_ACH), res.getDrawable(R.drawable.service_menu_item_icon_transfer_ach), TransferDposACH.class);
       if (UiAppConfig.getCurrent().isCardTransferPageAvailable())
           serviceListMenuAdapter.addService(res.getString(R.string.act_transfer_on_bn_card), res.getDrawable(R.drawable.service_menu_item_icon_transfer_card), TransferOnCard.class);
        if (UiAppConfig.getCurrent().isCardlessCashAvailable())
            serviceListMenuAdapter.addService(res.getString(R.string.act_transfer_on_bn_cardless), res.getDrawable(R.drawable.service_menu_item_icon_transfer_cardless), CardlessCashRequestList.class);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("onCreateView method called.");
        ((NavigationDrawer) getActivity()).setTitleAndHighlightMenu(R.id.navigation_drawer_menu_id_fund_transfer);
        setHasOptionsMenu(true);
        View fragmentView = inflater.inflate(R.layout.frag_layout_services_menu, container, false);
        ListView listViewItems = (ListView) fragmentView.findViewById(R.id.dynamic_list_menu);
        listViewItems.setAdapter(serviceListMenuAdapter);
        listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position indexes the adapter directly, and getClazz gives the
                // activity registered for that entry in onCreate.
                startActivity(new Intent(getActivity(), ((ServiceMenuItem) serviceListMenuAdapter.getItem(i)).getClazz()));
            }
        });

        return fragmentView;
    }


}
