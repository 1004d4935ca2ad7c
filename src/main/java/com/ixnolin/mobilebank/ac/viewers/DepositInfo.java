/*
 * Shows a tabbed screen for one deposit, found by the integer extra "KeyNameCornId" in the
 * launching intent; the activity closes itself when the intent carries no extras. Two UiAppConfig
 * flags decide whether a balance tab, a statements tab, or both are added to the adapter inherited
 * from TabActivity. From onCreate until onDestroy the activity observes the deposit and forwards
 * its change events to the tab fragments by property name. A result held in the shared static
 * ActivityDataExchanger is replayed through onActivityResult when the activity resumes.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.os.Bundle;
import android.support.design.widget.TabLayout;

import com.ixnolin.mobilebank.ActivityDataExchanger;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.TabActivity;
import com.ixnolin.mobilebank.fragments.DepositBalanceFragment;
import com.ixnolin.mobilebank.fragments.DepositStatementsFragment;

import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;
import net.gartavex.objectmodel.UiAppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deposit info container activity
 */
public final class DepositInfo extends TabActivity implements Observer {
    private static final Logger logger = LoggerFactory.getLogger(DepositInfo.class);
    /**
     * Created lazily by getDataExchanger. Because the field is static, it is shared by every
     * instance and outlives any single instance of the activity.
     */
    private static ActivityDataExchanger _dataExchanger;
    private Deposit deposit;
    private DepositBalanceFragment depositBalance;
    private DepositStatementsFragment depositStatements;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            if (params.containsKey("KeyNameCornId")) {
                // Looks up the deposit by id in the current repository and uses its number as the
                // window title.
                deposit = DepositRepository.getCurrent().get(params.getInt("KeyNameCornId"));
                setTitle(deposit.getNumber());
            }

            // Starts receiving the deposit's change events; onDestroy removes this registration.
            deposit.addObserver(this);
            // The balance tab exists only when online balance is enabled. Otherwise depositBalance
            // stays null, so every later use checks it first.
            if (UiAppConfig.getCurrent().isOnLineBalanceIsAvailable()) {
                depositBalance = DepositBalanceFragment.newInstance(deposit.getId(),
                        getResources().getString(R.string.act_deposit_page_a_infoView_title));
                getTabLayoutAdapter().add(depositBalance);
            }
            if (UiAppConfig.getCurrent().isLastDepositStatementsIsAvailable()) {
                depositStatements = DepositStatementsFragment.newInstance(deposit.getId(),
                        getResources().getString(R.string.act_deposit_page_b_infoView_title));
                getTabLayoutAdapter().add(depositStatements);
                // Keeps the tab strip in step with the pager. On every scroll state change it also
                // closes the balance fragment's sheet, so the sheet does not stay open while
                // another page is shown.
                getViewPager().addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(getTabLayout()) {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                        super.onPageScrollStateChanged(state);
                        if (depositBalance != null) depositBalance.dismissSheet();
                    }
                });
            }
            logger.debug("Tab Layout Adapter: {}", String.valueOf(getTabLayoutAdapter().getCount()));
            // Runs only after every enabled tab has been added to the adapter.
            init();
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        logger.debug("Activity is starting.");
        super.onStart();
    }

    @Override
    protected void onResume() {
        logger.debug("Activity is resuming.");
        super.onResume();
        // A result that was stored in the exchanger for this activity is delivered here. The flag
        // is then cleared so that a later resume does not deliver the same result again.
        if (getDataExchanger().isWaitingForResult()) {
            onActivityResult(getDataExchanger().getRequestCode(), getDataExchanger().getResultCode(),
                    getDataExchanger().getIntent());
            getDataExchanger().setWaitingForResult(false);
        }
    }

    @Override
    protected void onPause() {
        logger.debug("Activity is pausing.");
        super.onPause();
    }

    @Override
    protected void onStop() {
        logger.debug("Activity is stopping.");
        super.onStop();
    }

    @Override
    protected void onRestart() {
        logger.debug("Activity is restarting.");
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        logger.debug("Activity is destroying.");
        super.onDestroy();
        // deposit is null when the intent had extras but no id key. Otherwise this undoes the
        // registration made in onCreate.
        if (deposit != null) deposit.deleteObserver(this);
    }

    /**
     * Dispatches by property name. "Balance" and "IBAN" go to the balance tab. "Statement" and
     * "StatementFiltered" go to the statements tab with the same name, and then the balance tab
     * redraws its amount. A null argument and any other name are ignored.
     */
    @Override
    public void update(Observable observable, Object eventArgs) {
        if (eventArgs != null) {
            final ChangeNotifyEventArgs changeNotifyEventArgs = (ChangeNotifyEventArgs) eventArgs;
            if ("Balance".equals(changeNotifyEventArgs.getPropertyName())) {
                if (depositBalance != null) depositBalance.onChange(changeNotifyEventArgs);
            } else if ("IBAN".equals(changeNotifyEventArgs.getPropertyName())) {
                if (depositBalance != null) depositBalance.onChange(changeNotifyEventArgs);
            } else if ("Statement".equals(changeNotifyEventArgs.getPropertyName()) &&
                    UiAppConfig.getCurrent().isLastDepositStatementsIsAvailable()) {
                // The condition tests the same config flag under which depositStatements was
                // created in onCreate. So this line runs only when the statements tab was built.
                depositStatements.onChange(changeNotifyEventArgs, "Statement");
                if (depositBalance != null) depositBalance.showAmount();
            } else if ("StatementFiltered".equals(changeNotifyEventArgs.getPropertyName()) &&
                    UiAppConfig.getCurrent().isLastDepositStatementsIsAvailable()) {
                depositStatements.onChange(changeNotifyEventArgs, "StatementFiltered");
                if (depositBalance != null) depositBalance.showAmount();
            }
        }
    }

    /**
     * Creates the exchanger on the first call and returns that same instance on every later call.
     */
    public static ActivityDataExchanger getDataExchanger() {
        if (_dataExchanger == null) {
            _dataExchanger = new ActivityDataExchanger();
        }
        return _dataExchanger;
    }
}
