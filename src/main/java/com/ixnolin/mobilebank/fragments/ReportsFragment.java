/*
 * Builds the list menu of report screens, adding each report only when the current UiAppConfig
 * enables it, and opens the tapped report's activity. It follows the same flow as the payment
 * menu: the adapter is filled once in onCreate, and onCreateView binds it to the shared
 * services-menu layout. One flag can add more than one row, so a row's position depends on which
 * flags are on. The host activity is cast to NavigationDrawer to set the title and highlight the
 * reports entry.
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
import com.ixnolin.mobilebank.ac.viewers.ACHTransactionList;
import com.ixnolin.mobilebank.ac.viewers.BillReportageRequestView;
import com.ixnolin.mobilebank.ac.viewers.ReceiptList;
import com.ixnolin.mobilebank.ac.viewers.RtgsReportActivity;
import com.ixnolin.mobilebank.ac.viewers.StandingOrderToMyselfTransactionList;
import com.ixnolin.mobilebank.ac.viewers.StandingOrderToOtherTransactionList;
import com.ixnolin.mobilebank.adapters.ServiceListMenuAdapter;
import com.ixnolin.mobilebank.ui.object.ServiceMenuItem;

import net.gartavex.objectmodel.UiAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportsFragment extends NavigationDrawerFragment {

    /* ************************************************************************************************************************************************ */
    /*  Constants */
    /* ************************************************************************************************************************************************ */
        /* ******************* */
        /*  logger */
        /* ******************* */
    private final static Logger logger = LoggerFactory.getLogger(ReportsFragment.class);
    private final static String TAG = "ReportsFragment";

    /**
     * The drawer menu id this screen stands for. onCreateView passes the same resource id for
     * highlighting.
     */
    public final static int ID = R.id.navigation_drawer_menu_id_reports;

    /* ************************************************************************************************************************************************ */
    /*  Fields */
    /* ************************************************************************************************************************************************ */
    private ServiceListMenuAdapter serviceListMenuAdapter;

    /* ************************************************************************************************************************************************ */
    /*  Life cycle handler */
    /* ************************************************************************************************************************************************ */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Calling super first lets the parent force the locale before the strings below are
        // resolved.
        super.onCreate(savedInstanceState);
        serviceListMenuAdapter = new ServiceListMenuAdapter(getActivity());
        Resources res = getActivity().getResources();

        // Rows appear in the order they are added. For example, with only receipts and the
        // standing-order list enabled, receipts is 0, standing orders to others is 1 and standing
        // orders to myself is 2.
        if (UiAppConfig.getCurrent().isReceiptIsAvailable()) {
            serviceListMenuAdapter.addService(
                    res.getString(R.string.act_receipt_list_title),
                    res.getDrawable(R.drawable.service_menu_item_icon_report_receipts),
                    ReceiptList.class
            );
        }

        // One flag adds two rows, for standing orders to others and to oneself, so turning it off
        // moves every later row up by two.
        if (UiAppConfig.getCurrent().isAutoTransferListIsAvailable()) {
            serviceListMenuAdapter.addService(
                    res.getString(R.string.tosan_mb_standingOrder_title_a),
                    res.getDrawable(R.drawable.service_menu_item_icon_report_standingorder_others),
                    StandingOrderToOtherTransactionList.class
            );
            serviceListMenuAdapter.addService(
                    res.getString(R.string.tosan_mb_standingOrder_title_b),
                    res.getDrawable(R.drawable.service_menu_item_icon_report_standingorder_myself),
                    StandingOrderToMyselfTransactionList.class
            );
        }

        // The ACH and RTGS reports each depend on their own flag, and each adds a single row.
        if (UiAppConfig.getCurrent().isAchReportIsAvailable()) {
            serviceListMenuAdapter.addService(
                    res.getString(R.string.act_deposit_bn_reportsOnACH),
                    res.getDrawable(R.drawable.service_menu_item_icon_report_ach),
                    ACHTransactionList.class
            );
        }

        if (UiAppConfig.getCurrent().isRtgsReportAvailable()) {
            serviceListMenuAdapter.addService(
                    res.getString(R.string.act_deposit_bn_reportsOnRtgs),
                    res.getDrawable(R.drawable.service_menu_item_icon_report_rtgs),
                    RtgsReportActivity.class
            );
        }

        // Bill reportage is added last, so when it is enabled it is always the final row.
        if (UiAppConfig.getCurrent().isBillPaymentReportageIsAvailable()) {
            serviceListMenuAdapter.addService(
                    res.getString(R.string.act_bill_reportage),
                    res.getDrawable(R.drawable.service_menu_item_icon_report_bill),
                    BillReportageRequestView.class
            );
        }
    }

    /**
     * The adapter was filled in onCreate, so this method only binds it. The host must be a
     * NavigationDrawer for the cast below to succeed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("onCreateView method called.");
        ((NavigationDrawer) getActivity()).setTitleAndHighlightMenu(R.id.navigation_drawer_menu_id_reports);

        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.frag_layout_services_menu, container, false);

        ListView listViewItems = fragmentView.findViewById(R.id.dynamic_list_menu);
        listViewItems.setAdapter(serviceListMenuAdapter);
        listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped position maps straight to the adapter's item, whose class is launched
                // with an explicit Intent.
                startActivity(new Intent(getActivity(), ((ServiceMenuItem) serviceListMenuAdapter.getItem(position)).getClazz()));
            }
        });

        return fragmentView;
    }
}
