/*
 * Shows one outgoing cheque's details and lets the user confirm deleting its registered
 * information. The cheque is looked up once in OutgoingChequeRepository by the int extra
 * "KeyNameCornId". Pressing OK shows a blocking progress dialog and asks the repository to delete
 * the info. The outcome comes back through update, because the activity observes the repository
 * from onCreate until onDestroy. A success closes the screen, and a failure shows a snackbar. When
 * the intent carries no extras at all, the activity finishes at once.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.telvavex.ui.gadget.LableValue;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.helpers.Translator;

import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.OutgoingCheque;
import net.gartavex.objectmodel.OutgoingChequeRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutgoingChequeInfoDelete extends FormActivity implements Observer {
    private static final Logger logger = LoggerFactory.getLogger(OutgoingChequeInfoDelete.class);
    /**
     * Looked up once in onCreate and passed unchanged to every deleteChequeInfo call, including
     * the retry after login.
     */
    private OutgoingCheque cheque;
    /**
     * Assigned after the OK listener is attached, which works because onClick only runs after
     * onCreate returns. Being non-cancelable, it stays up until update or a LoginRequiredException
     * hides it.
     */
    private ProgressDialog _progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_outgoing_cheque_info_delete);
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            if (params.containsKey("KeyNameCornId")) {
                cheque = OutgoingChequeRepository.getCurrent().get(params.getInt("KeyNameCornId"));
            }
            _helpContentId = R.raw.pag_outgoing_cheque_delete_info;
            setupActionBar();
            findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog goes up before the request, so a notification that arrives during
                    // deleteChequeInfo still finds it showing and hides it.
                    _progressDialog.show();
                    try {
                        OutgoingChequeRepository.getCurrent().deleteChequeInfo(cheque);
                    } catch (LoginRequiredException e) {
                        // The progress dialog is hidden before the login dialog opens, since a
                        // non-cancelable dialog would otherwise sit over it.
                        _progressDialog.hide();

                        // The delete is retried once after a successful login; a second
                        // LoginRequiredException is dropped and the progress dialog is hidden.
                        new LoginDialog.Builder(OutgoingChequeInfoDelete.this, new LoginDialog.OnSuccessfulLoginListener() {
                            @Override
                            public void onSuccessfulLogin() {
                                _progressDialog.show();
                                try {
                                    OutgoingChequeRepository.getCurrent().deleteChequeInfo(cheque);
                                } catch (LoginRequiredException e) {
                                    _progressDialog.hide();
                                }
                            }
                        }).build().show();
                    }
                }
            });
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setIndeterminate(true);
            _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
            _progressDialog.setCancelable(false);
            // Registering here lets update react to the repository's delete notifications.
            // onDestroy removes the registration so a destroyed activity is no longer called.
            OutgoingChequeRepository.getCurrent().addObserver(this);
            init();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int id = item.getItemId();

        if (id == R.id.action_help) {
            showHelp();
        } else if (id == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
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
        OutgoingChequeRepository.getCurrent().deleteObserver(this);
    }

    private void init() {
        ((LableValue) findViewById(R.id.aaNumber)).setValue(cheque.getNumber());
        ((LableValue) findViewById(R.id.aaDepositNumber)).setValue(cheque.getDepositNumber());

        ((LableValue) findViewById(R.id.aaAmount)).setValue(Decorator.decorate(cheque.getAmount()));
        ((LableValue) findViewById(R.id.aaRegisterDate)).setValue(DataHelper.formatDateIgnoreHourAndMinute(cheque.getRegisteredDate()));

        // An empty description hides the row. A non-empty one is passed through the cheque-status
        // translator before display.
        if (!cheque.getDescription().isEmpty()) {
            ((LableValue) findViewById(R.id.aaDescription)).setValue(Translator.TranslateCheqStatus(this, cheque.getDescription()));
            findViewById(R.id.aaDescription).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.aaDescription).setVisibility(View.GONE);
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Hidden for every notification, including types handled by neither branch below.
        _progressDialog.hide();
        // Skips finishing again or showing a snackbar once the activity is already closing.
        if(!isFinishing()) {
            if (o instanceof ChangeNotifyAvecSuccess) {
                finish();
            } else if (o instanceof ChangeNotifyAvecFailure) {
                // "deletechequeinfo" is the context key ErrorMessageBuilder uses to build this
                // failure's text.
                String message = ErrorMessageBuilder.build((ChangeNotifyAvecFailure) o, "deletechequeinfo");
                Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
