/*
 * Collects a bill ID and a payment ID, runs a BillReportage command with them, and on success
 * opens BillReportageView with the result passed as a JSON string under "KeyNameData". The command
 * reports back through billReportageEventHandler, whose callbacks do their view work through
 * runOnUiThread. isRunning is true between onStart and onStop and decides whether a result or
 * error is acted on. btnOk is turned off while a request is in flight. A LoginRequiredException
 * opens LoginDialog, and a successful login executes the same command object once more.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.telvavex.android.widget.FloatingLabelEditText;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.BillReportage;
import net.gartavex.objectmodel.BillReportageEventHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillReportageRequestView extends FormActivity
{

    private final static Logger logger = LoggerFactory.getLogger(BillReportageRequestView.class);
    private FloatingLabelEditText txtBillId, txtPaymentID;
    private Button btnOk;
    private MaterialProgressBar progressBar;
    /**
     * True only between onStart and onStop. While it is false, the result and error callbacks
     * start no activity and show no dialog.
     */
    private boolean isRunning;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        logger.debug("Activity is creating.");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bill_reportage);
        setupActionBar();
        // init() must run after setContentView because it looks up the views of act_bill_reportage
        // by ID.
        init();
    }

    @Override
    protected void onStart()
    {
        logger.debug("Activity is starting.");

        super.onStart();

        isRunning = true;
    }

    @Override
    protected void onResume()
    {
        logger.debug("Activity is resuming.");
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        logger.debug("Activity is pausing.");

        super.onPause();
    }

    @Override
    protected void onStop()
    {
        logger.debug("Activity is stopping.");

        super.onStop();

        isRunning = false;
    }

    @Override
    protected void onRestart()
    {
        logger.debug("Activity is restarting.");

        super.onRestart();
    }

    @Override
    protected void onDestroy()
    {
        logger.debug("Activity is destroying.");

        super.onDestroy();
    }

    private void init()
    {
        progressBar = (MaterialProgressBar) findViewById(R.id.progressbar_horizontal);

        txtBillId = (FloatingLabelEditText) findViewById(R.id.txtBillingId);
        txtPaymentID = (FloatingLabelEditText) findViewById(R.id.txtPaymentId);

        btnOk = (Button) findViewById(R.id.btnOK);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // validate() comes from FormActivity. When it returns false, the button stays
                // enabled and no command is built.
                if (validate())
                {
                    // Disabled before executing so a second tap cannot start a duplicate request;
                    // onCommandCompleted, onCommandException and a required login enable it again.
                    btnOk.setEnabled(false);

                    // The command takes the two field values at the moment of the tap. It also
                    // takes this activity's handler, which receives its started, completed,
                    // exception and canceled events.
                    final BillReportage command = new BillReportage(txtBillId.getValue(), txtPaymentID.getValue(), billReportageEventHandler);

                    try
                    {
                        command.execute();
                    }
                    catch (LoginRequiredException e)
                    {
                        // The login requirement comes straight out of execute(), so the button is
                        // enabled again before the dialog opens. If the dialog ends without a
                        // successful login, the form stays usable.
                        btnOk.setEnabled(true);

                        new LoginDialog.Builder(BillReportageRequestView.this, new LoginDialog.OnSuccessfulLoginListener()
                        {
                            @Override
                            public void onSuccessfulLogin()
                            {
                                btnOk.setEnabled(false);

                                try
                                {
                                    // The same command instance, holding the values read before
                                    // login, is executed again. A second LoginRequiredException
                                    // only re-enables the button and does not reopen the dialog.
                                    command.execute();
                                }
                                catch (LoginRequiredException e)
                                {
                                    btnOk.setEnabled(true);
                                }
                            }
                        }).build().show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home (up) item closes this screen and is reported as handled. Any other item returns
        // the superclass result.
        boolean result = true;
        switch (item.getItemId())
        {
            case android.R.id.home:

                finish();

                break;

            default:

                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Each callback wraps its view changes in runOnUiThread. That runs them at once when the
     * caller is already on the main thread and otherwise posts them to it.
     */
    private BillReportageEventHandler billReportageEventHandler = new BillReportageEventHandler()
    {
        @Override
        public void onCommandStarted()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onCommandCompleted(final BillReportage billReportage)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // isRunning is read inside the posted runnable, when it actually runs on the
                    // main thread. If the activity is stopped by then, the progress bar and button
                    // are left as they are.
                    if (isRunning)
                    {
                        Intent intent = new Intent(BillReportageRequestView.this, BillReportageView.class);

                        // This JSON text is what BillReportageView parses back with new
                        // BillReportage(new JSONObject(...)).
                        intent.putExtra("KeyNameData", billReportage.serialize().toString());

                        startActivity(intent);

                        progressBar.setVisibility(View.INVISIBLE);

                        btnOk.setEnabled(true);
                    }
                }
            });
        }

        @Override
        public void onCommandException(BillReportage command, final Exception e)
        {
            // Here isRunning is read on the calling thread before anything is posted, so the
            // decision is made when the error is reported rather than when the runnable runs.
            if (isRunning)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        btnOk.setEnabled(true);

                        progressBar.setVisibility(View.INVISIBLE);

                        // ErrorMessageBuilder gets the exception, the act_bill_reportage_failure
                        // text and the "billreportage" key, and returns the message for the error
                        // dialog.
                        String msg = ErrorMessageBuilder.build(e, getResources().getString(R.string.act_bill_reportage_failure), "billreportage");

                        MessageBox.show(BillReportageRequestView.this, msg, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                    }
                });
            }
        }

        @Override
        public void onCommandCanceled()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Cancellation only hides the progress bar. The enabled state of btnOk is not
                    // touched here.
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    };
}
