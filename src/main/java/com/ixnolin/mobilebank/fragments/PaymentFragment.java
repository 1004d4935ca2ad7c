/*
 * Builds the list menu of payment services and opens the chosen service's screen. onCreate fills
 * one adapter per fragment instance, adding a service only when the current UiAppConfig enables
 * it. The order of the addService calls is the order of the rows. onCreateView inflates the shared
 * services-menu layout, binds that adapter and, on tap, starts the activity class stored in the
 * tapped item. The host activity must be a NavigationDrawer, because onCreateView casts it to one
 * to set the title and highlight the drawer entry.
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

import com.telvavex.Language;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.NavigationDrawer;
import com.ixnolin.mobilebank.ac.viewers.BillPaymentView;
import com.ixnolin.mobilebank.ac.viewers.HotBillingView;
import com.ixnolin.mobilebank.ac.viewers.LoanPaymentToOthersView;
import com.ixnolin.mobilebank.ac.viewers.LoanPaymentView;
import com.ixnolin.mobilebank.ac.viewers.PaymentCommandView;
import com.ixnolin.mobilebank.ac.viewers.TopupView;
import com.ixnolin.mobilebank.adapters.ServiceListMenuAdapter;
import com.ixnolin.mobilebank.ui.object.ServiceMenuItem;

import net.gartavex.objectmodel.UiAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * فرگمنت پرداخت قسمت پرداخت قبض تا پرداخت وام
 */
public class PaymentFragment extends NavigationDrawerFragment {

    /* ************************************************************************************************************************************************ */
    /*  Constants */
    /* ************************************************************************************************************************************************ */
        /* ******************* */
        /*  logger */
        /* ******************* */
    private final static Logger logger = LoggerFactory.getLogger(PaymentFragment.class);
    private final static String TAG = "PaymentFragment";

        /* ******************* */
        /*  Menu Item ID */
        /* ******************* */

    public final static int ID = R.id.navigation_drawer_menu_id_payment;

    /* ************************************************************************************************************************************************ */
    /*  Fields */
    /* ************************************************************************************************************************************************ */
    private ServiceListMenuAdapter serviceListMenuAdapter;

    /* ************************************************************************************************************************************************ */
    /*  Life cycle handler */
    /* ************************************************************************************************************************************************ */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate goes first so the parent has forced the locale before any string below is
        // read from resources.
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView, so the items are added once and the same adapter
        // is reused whenever the view is rebuilt.
        serviceListMenuAdapter = new ServiceListMenuAdapter(getActivity());
        Resources res = getActivity().getResources();

        // Each flag is checked in turn, and only enabled services get a row. For example, if only
        // bill payment and top-up are enabled, bill payment is position 0 and top-up is position
        // 1.
        if (UiAppConfig.getCurrent().isBillPaymentIsAvailable()) {
            serviceListMenuAdapter.addService(
                    res.getString(R.string.square_action_billPayment),
                    res.getDrawable(R.drawable.service_menu_item_icon_payment_bill),
                    BillPaymentView.class
            );
        }


        if (UiAppConfig.getCurrent().isPaymentServiceIsAvailable()) {
            serviceListMenuAdapter.addService(
                    res.getString(R.string.square_action_payment),
                    res.getDrawable(R.drawable.service_menu_item_icon_payment_services),
                    PaymentCommandView.class
            );
        }

        // Hot billing gets a single row when either the card channel or the deposit channel is
        // enabled.
        if (UiAppConfig.getCurrent().isHotBillingIsAvailableByCard()
                || UiAppConfig.getCurrent().isHotBillingAvailableByDeposit()) {
            serviceListMenuAdapter.addService(
                    res.getString(R.string.act_hotbilling_main_view_header),
                    res.getDrawable(R.drawable.services_menu_item_icon_payment_hotbilling),
                    HotBillingView.class
            );
        }

        // Like hot billing, top-up needs only one of its two channels enabled.
        if (UiAppConfig.getCurrent().isTopUpByCardIsAvailable()
                || UiAppConfig.getCurrent().isTopUpByDepositIsAvailable()) {
            serviceListMenuAdapter.addService(
                    res.getString(R.string.square_action_Topup),
                    res.getDrawable(R.drawable.service_menu_item_icon_payment_topup),
                    TopupView.class
            );
        }

        if (UiAppConfig.getCurrent().isLoanPaymentIsAvailable()) {
            // The English bank name is used only when the app language is English; every other
            // language gets the Persian name. It is then put into the loan title format string.
            String bankName = (AppConfig.getLanguage() == Language.English) ?
                    getResources().getString(R.string.bankName_english) : getResources().getString(R.string.bankName_persian);

            // newDrawable().mutate() gives this row its own copy of the icon, so any state change
            // made to it does not reach other drawables loaded from the same resource.
            serviceListMenuAdapter.addService(
                    String.format(res.getString(R.string.square_action_payLoan), bankName),
                    res.getDrawable(R.drawable.service_menu_item_icon_payment_loan).getConstantState().newDrawable().mutate(),
                    LoanPaymentView.class
            );
        }

        if (UiAppConfig.getCurrent().isAchServiceIsAvailable()) {
            // The icon is copied and mutated in the same way as the loan icon above.
            serviceListMenuAdapter.addService(
                    res.getString(R.string.square_action_payLoanOthers),
                    res.getDrawable(R.drawable.service_menu_item_icon_payment_loan_to_others).getConstantState().newDrawable().mutate(),
                    LoanPaymentToOthersView.class
            );
        }
    }

    /**
     * Sets the drawer title and highlight every time the view is built, including when returning
     * from the back stack.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("onCreateView method called.");
        ((NavigationDrawer) getActivity()).setTitleAndHighlightMenu(R.id.navigation_drawer_menu_id_payment);
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.frag_layout_services_menu, container, false);

        // The layout is shared with other service menus, so the list id has to match
        // frag_layout_services_menu.
        ListView listViewItems = fragmentView.findViewById(R.id.dynamic_list_menu);
        listViewItems.setAdapter(serviceListMenuAdapter);
        listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position indexes the adapter directly, and the item's stored class is
                // started with an explicit Intent.
                startActivity(new Intent(getActivity(), ((ServiceMenuItem) serviceListMenuAdapter.getItem(position)).getClazz()));
            }
        });

        return fragmentView;
    }
}
