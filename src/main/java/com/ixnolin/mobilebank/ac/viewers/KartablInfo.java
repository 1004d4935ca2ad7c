/*
 * Shows the details of one pending item looked up by the "KeyNameCornId" extra and starts deny,
 * approve or cancel actions on it. Each action gets its event handler from
 * KartablActionUtil.getInstance with the action type and a static, lazily created
 * ActivityDataExchanger. A LoginRequiredException opens a login dialog that retries after a
 * successful login. The confirmation result comes back through that exchanger: onResume passes it
 * to onActivityResult, which rebuilds the action from JSON and confirms it. While the screen
 * exists it observes the repository and refreshes its labels on every change.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.telvavex.ui.gadget.LableValue;
import com.ixnolin.mobilebank.ActivityDataExchanger;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.helpers.Translator;
import com.ixnolin.mobilebank.utils.KartablActionUtil;

import java.util.Observable;
import java.util.Observer;

import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.Kartabl;
import net.gartavex.objectmodel.KartablAction;
import net.gartavex.objectmodel.KartablActionType;
import net.gartavex.objectmodel.KartablEventHandler;
import net.gartavex.objectmodel.KartablRepository;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KartablInfo extends FormActivity implements Observer {

    private static final Logger logger = LoggerFactory.getLogger(KartablInfo.class);

    /**
     * Static, so one exchanger outlives any single instance of this screen and is shared by all of
     * them; created on first use.
     */
    private static ActivityDataExchanger _dataExchanger;

    public static ActivityDataExchanger getDataExchanger() {
        if (_dataExchanger == null) {
            _dataExchanger = new ActivityDataExchanger();
        }
        return _dataExchanger;
    }

    private Kartabl kartabl;
    /**
     * Holds the handler of the last started action so the confirm step in onActivityResult can
     * reuse it.
     */
    private KartablEventHandler kartablEventHandler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kartabl_item);
        setupActionBar();

        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();

            if (bundle.containsKey("KeyNameCornId"))
                kartabl = KartablRepository.getCurrent().get(bundle.getString("KeyNameCornId"));

            // Non-approvable items hide both buttons; cancelling is offered separately through the
            // options menu.
            if (kartabl.isApprovable()) {
                ((Button) findViewById(R.id.btnReject)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new handler and a new action are created on each tap, so repeated taps
                        // start separate actions.
                        kartablEventHandler = KartablActionUtil.getInstance(KartablInfo.this, KartablActionType.DENY, getDataExchanger()).getKartablEventHandler();
                        final KartablAction action = new KartablAction(kartabl.getKartablId(), KartablActionType.DENY, kartablEventHandler);
                        try {
                            action.execute();
                        } catch (LoginRequiredException ex) {
                            // After a successful login the same action object is executed once
                            // more; a second LoginRequiredException is caught and dropped.
                            new LoginDialog.Builder(KartablInfo.this, new LoginDialog.OnSuccessfulLoginListener() {
                                @Override
                                public void onSuccessfulLogin() {
                                    try {
                                        action.execute();
                                    } catch (LoginRequiredException e) {
                                    }
                                }

                            }).build().show();
                        }
                    }
                });
                ((Button) findViewById(R.id.btnConfirm)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same flow as reject, with APPROVE as the action type.
                        kartablEventHandler = KartablActionUtil.getInstance(KartablInfo.this, KartablActionType.APPROVE, getDataExchanger()).getKartablEventHandler();
                        final KartablAction action = new KartablAction(kartabl.getKartablId(), KartablActionType.APPROVE, kartablEventHandler);
                        try {
                            action.execute();
                        } catch (LoginRequiredException ex) {
                            new LoginDialog.Builder(KartablInfo.this, new LoginDialog.OnSuccessfulLoginListener() {
                                @Override
                                public void onSuccessfulLogin() {
                                    try {
                                        action.execute();
                                    } catch (LoginRequiredException e) {
                                    }
                                }

                            }).build().show();
                        }
                    }
                });
            } else {
                findViewById(R.id.btnReject).setVisibility(View.GONE);
                findViewById(R.id.btnConfirm).setVisibility(View.GONE);
            }

            // Registered once the buttons are wired and removed again in onDestroy.
            KartablRepository.getCurrent().addObserver(this);

            populate();
        } else
            finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cancel item is inflated only for cancellable items; returning true still shows the
        // menu when it is empty.
        if (kartabl.isCancellable()) {
            getMenuInflater().inflate(R.menu.menu_cancel, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.action_cancel) {
            // Cancel follows the same execute-then-login-retry flow as the two buttons.
            kartablEventHandler = KartablActionUtil.getInstance(KartablInfo.this, KartablActionType.CANCEL, getDataExchanger()).getKartablEventHandler();
            final KartablAction action = new KartablAction(kartabl.getKartablId(), KartablActionType.CANCEL, kartablEventHandler);
            try {
                action.execute();
            } catch (LoginRequiredException ex) {
                new LoginDialog.Builder(KartablInfo.this, new LoginDialog.OnSuccessfulLoginListener() {
                    @Override
                    public void onSuccessfulLogin() {
                        try {
                            action.execute();
                        } catch (LoginRequiredException e) {
                        }
                    }

                }).build().show();
            }

        } else if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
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

        // Removing the observer stops repository changes from repopulating a destroyed screen.
        KartablRepository.getCurrent().deleteObserver(this);
    }

    /**
     * Fills each label from the kartabl: the amount goes through Decorator, the three dates
     * through DataHelper.formatDate, and any value that comes out empty hides its label.
     */
    private void populate() {
        checkAndSetLableValue((LableValue) findViewById(R.id.aaRequestNumber), kartabl.getKartablId()) ;
        checkAndSetLableValue((LableValue) findViewById(R.id.aaServiceName), Translator.TranslateKartablServiceName(this, kartabl.getServiceName().name()));
        checkAndSetLableValue((LableValue) findViewById(R.id.aaFromDeposit), kartabl.getSourceDeposit());
        checkAndSetLableValue((LableValue) findViewById(R.id.aaAmount), Decorator.decorate(kartabl.getAmount()));
        checkAndSetLableValue((LableValue) findViewById(R.id.aaRegisterDate), DataHelper.formatDate(kartabl.getCreationDate()));
        checkAndSetLableValue((LableValue) findViewById(R.id.aaExpirationDate), DataHelper.formatDate(kartabl.getExpirationDate()));
        checkAndSetLableValue((LableValue) findViewById(R.id.aaLastStatusChangeDate), DataHelper.formatDate(kartabl.getLastStatusChangeDate()));
        checkAndSetLableValue((LableValue) findViewById(R.id.aaDescription), kartabl.getDescription());
    }

    private void checkAndSetLableValue(LableValue lableValue, String value) {
        // A non-empty value also makes a previously hidden label visible again, which matters when
        // update repopulates the screen.
        if (value.equals(""))
            lableValue.setVisibility(View.GONE);
        else {
            lableValue.setValue(value);
            lableValue.setVisibility(View.VISIBLE);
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
        // Set on every resume, before any waiting result is handled.
        KartablActionUtil.setFinishActivityWhenDone(true);
        // When the exchanger holds a waiting result it is passed to onActivityResult with its
        // stored request code, result code and intent, and the flag is cleared afterwards so the
        // next resume doesn't replay it.
        if (getDataExchanger().isWaitingForResult()) {
            onActivityResult(getDataExchanger().getRequestCode(), getDataExchanger().getResultCode(), getDataExchanger().getIntent());
            getDataExchanger().setWaitingForResult(false);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        logger.debug("update method called.");
        // Every repository change redraws all labels from the kartabl object held since onCreate.
        populate();
    }

    @Override
    protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
        // Only RESULT_OK is handled; a cancelled confirmation does nothing.
        if (resultCode == RESULT_OK) {
            // A result whose JSON can't be parsed is dropped without confirming anything.
            try {
                // The intent carries the serialized action, including the values entered on the
                // confirm screen, under KeyNameTransaction.
                JSONObject jsonObject = new JSONObject(data.getExtras().getString("KeyNameTransaction"));
                // A screen recreated since the action was chosen takes a handler of that action.
                if (kartablEventHandler == null)
                    kartablEventHandler = KartablActionUtil.getInstance(this, KartablActionUtil.getCurrent().getActionType(), getDataExchanger()).getKartablEventHandler();
                final KartablAction kartablAction = new KartablAction(jsonObject, kartablEventHandler);
                try {
                    // If login is required, the whole method runs again after login with the same
                    // arguments, reparsing the JSON and showing another dialog if login is
                    // required again.
                    kartablAction.confirm();
                } catch (LoginRequiredException e) {
                    new LoginDialog.Builder(KartablInfo.this, new LoginDialog.OnSuccessfulLoginListener() {
                        @Override
                        public void onSuccessfulLogin() {
                            onActivityResult(requestCode, resultCode, data);
                        }
                    }).build().show();
                }
            } catch (JSONException e) {
            }
        }
    }
}
