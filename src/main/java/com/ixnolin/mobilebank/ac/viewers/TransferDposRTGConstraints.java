/*
 * Shows the RTG transfer limits, namely minimum and maximum per transfer, per day and per month,
 * and keeps them current. onCreate registers as an observer of the shared TransferConstraintsRTG,
 * asks for a network refresh and fills the view from getConstraints(TransferType.RTG). update()
 * then drives the swipe-refresh spinner and repopulates when a TransactionConstraints result
 * arrives. Pull-down, the refresh menu item and the retry after login all go through refresh(),
 * and onDestroy removes the observer so the shared object stops calling this activity.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.telvavex.ui.gadget.LableValue;
import com.ixnolin.ebank.mobilebanking.api.utilites.ParameterUtil;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.interfaces.Refreshable;

import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.TransactionConstraints;
import net.gartavex.objectmodel.TransferConstraintsRTG;
import net.gartavex.objectmodel.TransferType;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferDposRTGConstraints extends FormActivity implements Observer, Refreshable {
    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(TransferDposRTGConstraints.class);

    /**
     * Swipe refresh layout component for refreshing content with pull down.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Method to call on create event of activity.
     *
     * @param savedInstanceState : Saved instance state of activity.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        logger.debug("Activity is creating."); //$NON-NLS-1$
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transfer_constraints);
        setupActionBar();

        logger.debug("Adding observer to TransferConstraints."); //$NON-NLS-1$
        // The observer is registered before the first refresh, so the notifications of that
        // request reach update().
        TransferConstraintsRTG.getCurrent().addObserver(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(CacheControl.FORCE_NETWORK);
            }
        });
        // After this request, populate also fills the view from getConstraints, independent of
        // what update() later receives.
        refresh(CacheControl.FORCE_NETWORK);
        populate(TransferConstraintsRTG.getConstraints(TransferType.RTG));
    }

    /**
     * Method to call on destroy event of activity.
     */
    @Override
    public void onDestroy() {
        logger.debug("Activity is destroying."); //$NON-NLS-1$
        super.onDestroy();

        logger.debug("Deleting observer from TransferConstraints."); //$NON-NLS-1$
        // Removing the observer keeps later notifications from touching views of a destroyed
        // activity.
        TransferConstraintsRTG.getCurrent().deleteObserver(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh_overflow, menu);
        return true;
    }

    /**
     * Method to call on selecting a item of menu.
     *
     * @param item : Menu item selected
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // callSuper really means "handled" here. Home and refresh return true, and any other item
        // goes to the parent.
        boolean callSuper = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_refresh) {
            // The spinner is turned on by hand, because a menu refresh does not pass through the
            // swipe gesture.
            swipeRefreshLayout.setRefreshing(true);
            refresh(CacheControl.FORCE_NETWORK);
        }
        else {
            callSuper = false;
        }

        if (callSuper) {
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Method to change view with an observed object.
     *
     * @param o         : Observed object
     * @param eventArgs : Additional data
     */
    @Override
    public void update(final Observable o, final Object eventArgs) {
        // A UiNotifier marks a request in progress and only turns the spinner on. Any other
        // non-null notification stops it, then shows a failure in a snackbar or repopulates from a
        // TransactionConstraints tag.
        if (eventArgs != null) {
            if (eventArgs instanceof UiNotifier) {
                if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            } else {
                swipeRefreshLayout.setRefreshing(false);
                if (eventArgs instanceof ChangeNotifyAvecFailure) {
                    String t = ErrorMessageBuilder.build((ChangeNotifyEventArgs) eventArgs, "common");
                    Snackbar.make(getRootView(), t, Snackbar.LENGTH_LONG).show();
                } else {
                    if (((ChangeNotifyEventArgs) eventArgs).getTag() instanceof TransactionConstraints) {
                        final TransactionConstraints tc = (TransactionConstraints) ((ChangeNotifyEventArgs) eventArgs)
                                .getTag();
                        populate(tc);
                    }
                }
            }
        }
    }

    /**
     * Method to populate the view components with data received from server.
     * An amount of -4321761 is shown as "_".
     *
     * @param args : Received transaction constraints data
     */
    private void populate(final TransactionConstraints args) {

        // Each limit is decorated for display, but it is shown as "_" when its raw value equals
        // ParameterUtil.NULL_TRANSFER_CONSTRAINT. The comparison calls doubleValue, so each getter
        // must return a non-null value.
        final String transferMinAmount = Decorator.decorate(args.getTransferMinAmount());
        ((LableValue) findViewById(R.id.aaTransferMinAmount))
                .setValue(ParameterUtil.NULL_TRANSFER_CONSTRAINT == args.getTransferMinAmount().doubleValue() ? "_" : transferMinAmount);

        final String transferMaxAmount = Decorator.decorate(args.getTransferMaxAmount());
        ((LableValue) findViewById(R.id.aaTransferMaxAmount))
                .setValue(ParameterUtil.NULL_TRANSFER_CONSTRAINT == args.getTransferMaxAmount().doubleValue() ? "_" : transferMaxAmount);

        final String maxAmountParJour = Decorator.decorate(args.getMaxAmountParJour());
        ((LableValue) findViewById(R.id.aaMaxAmountParJour))
                .setValue(ParameterUtil.NULL_TRANSFER_CONSTRAINT == args.getMaxAmountParJour().doubleValue() ? "_" : maxAmountParJour);

        final String maxAmountParMois = Decorator.decorate(args.getMaxAmountParMois());
        ((LableValue) findViewById(R.id.aaMaxAmountParMois))
                .setValue(ParameterUtil.NULL_TRANSFER_CONSTRAINT == args.getMaxAmountParMois().doubleValue() ? "_" : maxAmountParMois);
    }

    /**
     * Method to refresh/update information.
     */
    @Override
    public void refresh(@Nullable final CacheControl cacheControl) {
        // Every caller here forces the network, and the retry reuses the same cache control. A
        // LoginRequiredException opens a login dialog that calls refresh again after success,
        // which can prompt once more.
        try {
            TransferConstraintsRTG.getCurrent().update(cacheControl);
        } catch (final LoginRequiredException e) {
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    refresh(cacheControl);
                }
            }).build().show();
        }
    }
}
