/*
 * Shows the ACH transfer limits (minimum, maximum, daily and monthly amounts) and keeps them
 * current by observing the shared TransferConstraintsACH object. onCreate registers the observer,
 * fills the fields from cached constraints, then forces a network update. A swipe or the refresh
 * menu item requests the same update. Results arrive in update(), which drives the refresh spinner
 * and either shows an error snackbar or refills the fields, and onDestroy removes the observer.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.telvavex.ui.gadget.LableValue;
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
import net.gartavex.objectmodel.TransferConstraintsACH;
import net.gartavex.objectmodel.TransferType;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferDposACHConstraints extends FormActivity implements Observer, Refreshable {

    private static final Logger logger = LoggerFactory.getLogger(TransferDposACHConstraints.class);

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transfer_constraints);
        this.setupActionBar();

        logger.debug("Adding observer to TransferConstraints.");
        // Registration happens before the first refresh(), so notifications from that update reach
        // update().
        TransferConstraintsACH.getCurrent().addObserver(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(CacheControl.FORCE_NETWORK);
            }
        });

        // Cached ACH constraints are shown at once, and the forced network update that follows may
        // replace them through update().
        populate(TransferConstraintsACH.getConstraints(TransferType.ACH));
        refresh(CacheControl.FORCE_NETWORK);
    }

    @Override
    public void onDestroy() {
        logger.debug("Activity is destroying.");

        super.onDestroy();
        logger.debug("Deleting observer from TransferConstraints.");
        // Removing the observer keeps the shared instance from holding and notifying a destroyed
        // activity.
        TransferConstraintsACH.getCurrent().deleteObserver(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh_overflow, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_refresh) {
            swipeRefreshLayout.setRefreshing(true);
            refresh(CacheControl.FORCE_NETWORK);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void update(Observable observable, Object eventArgs) {
        // A UiNotifier argument means work is in progress and turns the spinner on, and any other
        // argument turns it off. Failures show a long snackbar with the "common" error text.
        // Successes refill the fields only when the tag is a TransactionConstraints.
        if (eventArgs == null)
            return;
        if (eventArgs instanceof UiNotifier) {
            if (!swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(true);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            if (eventArgs instanceof ChangeNotifyAvecFailure) {
                String t = ErrorMessageBuilder.build((ChangeNotifyEventArgs) eventArgs, "common");
                Snackbar.make(getRootView(), t, Snackbar.LENGTH_LONG).show();
            } else {
                if (((ChangeNotifyEventArgs) eventArgs).getTag() instanceof TransactionConstraints) {
                    TransactionConstraints tc = (TransactionConstraints) ((ChangeNotifyEventArgs) eventArgs).getTag();
                    populate(tc);
                }
            }
        }
    }

    @Override
    public void refresh(@Nullable final CacheControl cacheControl) {
        try {
            TransferConstraintsACH.getCurrent().update(cacheControl);
        } catch (LoginRequiredException exception) {
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    refresh(cacheControl);
                }
            }).build().show();
        }
    }

    private void populate(TransactionConstraints constraints) {
        // The spinner is stopped here as well, because onCreate calls populate directly. Each
        // amount shows "_" when its double value equals -4.321761E6, and otherwise shows the
        // Decorator-formatted text.
        swipeRefreshLayout.setRefreshing(false);
        String minAmountText = Decorator.decorate(constraints.getTransferMinAmount());
        ((LableValue) findViewById(R.id.aaTransferMinAmount))
                .setValue(-4.321761E6D == constraints.getTransferMinAmount().doubleValue() ? "_" : minAmountText);
        String maxAmountText = Decorator.decorate(constraints.getTransferMaxAmount());
        ((LableValue) findViewById(R.id.aaTransferMaxAmount))
                .setValue(-4.321761E6D == constraints.getTransferMaxAmount().doubleValue() ? "_" : maxAmountText);
        String maxDailyAmountText = Decorator.decorate(constraints.getMaxAmountParJour());
        ((LableValue) this.findViewById(R.id.aaMaxAmountParJour))
                .setValue(-4.321761E6D == constraints.getMaxAmountParJour().doubleValue() ? "_" : maxDailyAmountText);
        String maxMonthlyAmountText = Decorator.decorate(constraints.getMaxAmountParMois());
        ((LableValue) findViewById(R.id.aaMaxAmountParMois))
                .setValue(-4.321761E6D == constraints.getMaxAmountParMois().doubleValue() ? "_" : maxMonthlyAmountText);
    }
}
