/*
 * Shows the details of one ACH report and lets the user cancel it. onCreate reads the report id
 * from the intent extras and looks the report up in AchReportRepository, closing the screen if
 * none is found. It then builds a blocking progress dialog, registers this activity as an observer
 * of the report, and has init fill the labelled fields. The cancel button asks for confirmation
 * and calls _Corn.cancel(), retrying once after a LoginDialog if a login is required. The outcome
 * arrives later through update as "Cancel" notifications, and the observer is removed in
 * onDestroy.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.telvavex.ui.gadget.LableValue;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.components.Toast;
import com.ixnolin.mobilebank.helpers.Translator;

import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.data.UiNotifier;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.AchReport;
import net.gartavex.objectmodel.AchReportRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity for ACH Report information
 *
 */
public class AchReportListInfo extends FormActivity implements Observer {
    private static final Logger logger = LoggerFactory.getLogger(AchReportListInfo.class);

    /**
     * Report shown by this screen; assigned only in onCreate, observed for cancel notifications
     * and read by init and the click handler.
     */
    private AchReport _Corn;
    /**
     * Created non-cancelable so the user cannot dismiss it while a cancel request runs; shown by
     * the click handler and hidden by update or by a login failure.
     */
    private ProgressDialog _progressDialog;
    /**
     * Assigned only in init, and only when the report is cancelable; stays null otherwise.
     */
    private Button _btnCancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ach_report_list_item);
        setupActionBar();

        // Without extras there is no report id, so the else branch closes the screen.
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            if (params.containsKey("KeyNameCornId")) {
                // If the extras lack "KeyNameCornId", this field is not assigned and the
                // screen closes below.
                _Corn = AchReportRepository.getCurrent().get(params.getInt("KeyNameCornId"));
            }
            // Covers both a missing key and an id the repository does not resolve; the return is
            // needed because finish() does not stop the rest of onCreate from running.
            if (_Corn == null) {
                finish();
                return;
            }

            // The dialog is built before the observer is added, because update calls show or hide
            // on it.
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setIndeterminate(true);
            _progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
            _progressDialog.setCancelable(false);
            // Paired with deleteObserver in onDestroy; from here on cancel results reach update.
            _Corn.addObserver(this);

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
        // _Corn can still be null here when onCreate finished early.
        if (_Corn != null) {
            _Corn.deleteObserver(this);
        }
    }

    @Override
    public void update(Observable observable, Object eventArgs) {
        if (eventArgs != null) {
            ChangeNotifyEventArgs changeNotifyEventArgs = (ChangeNotifyEventArgs) eventArgs;
            // Only notifications whose property name is "Cancel" are handled; all others are
            // ignored.
            if (changeNotifyEventArgs.getPropertyName().equals("Cancel")) {
                // A UiNotifier with component "LOCK_UI" means the request is in progress and only
                // shows the dialog; failure and success are the final outcomes.
                if (changeNotifyEventArgs instanceof UiNotifier) {
                    UiNotifier uiNotifier = (UiNotifier) changeNotifyEventArgs;
                    if ("Cancel".equals(uiNotifier.getPropertyName()) && "LOCK_UI".equals(uiNotifier.getUiComponent())) {
                        _progressDialog.show();
                    }
                } else if (changeNotifyEventArgs instanceof ChangeNotifyAvecFailure) {
                    _progressDialog.hide();

                    String m = getResources().getString(R.string.achTransfer_cancelAvecFailure_message);
                    // The resource text m and the "achcancel" key are passed with the event to
                    // ErrorMessageBuilder to form the toast text.
                    String t = ErrorMessageBuilder.build(changeNotifyEventArgs, m, "achcancel");
                    Toast.popup(this, t);
                } else if (changeNotifyEventArgs instanceof ChangeNotifyAvecSuccess) {
                    _progressDialog.hide();

                    String text = getResources().getString(R.string.achTransfer_cancelAvecSuccess_message);
                    MessageBox.show(this, text);
                    // After a successful cancel the button is hidden and init refreshes every
                    // field from the report; init makes the button visible again only if the
                    // report is still cancelable.
                    _btnCancel.setVisibility(View.INVISIBLE);
                    init();
                }
            }
        }
    }

    //region Init
    private void init() {
        ((LableValue) findViewById(R.id.aaSource)).setValue(_Corn.getSource().getNumber());
        ((LableValue) findViewById(R.id.aaStatus)).setValue(Translator.TranslateAchStatus(this, _Corn.getStatus()));
        ((LableValue) findViewById(R.id.aaDate)).setValue(DataHelper.formatDate(_Corn.getCreatedAt()));
        ((LableValue) findViewById(R.id.aaAmount)).setValue(Decorator.decorate(_Corn.getAmount()));
        ((LableValue) findViewById(R.id.aaReferenceId)).setValue(_Corn.getSerial());
        ((LableValue) findViewById(R.id.aaDestinationIban)).setValue(_Corn.getDestinationIban());

        // The note row is shown only for a non-empty note; otherwise it keeps the visibility set
        // in the layout.
        if (!_Corn.getNote().equals("") && _Corn.getNote().length() != 0) {
            LableValue note = (LableValue) findViewById(R.id.aaNote);
            note.setVisibility(View.VISIBLE);
            note.setValue(_Corn.getNote());
        }

        ((LableValue) findViewById(R.id.aaDestinationOwnerName)).setValue(_Corn.getDestinationOwnerName());

        // The button is found, shown and wired only for a cancelable transfer, which is why
        // _btnCancel may be null.
        if (_Corn.isTransferCancelable()) {
            _btnCancel = (Button) findViewById(R.id.btnCancelACH);
            _btnCancel.setVisibility(View.VISIBLE);
            _btnCancel.setOnClickListener(_onClickListener);
        }

        LableValue payId = (LableValue) findViewById(R.id.aaPayId);

        // Blank ids are hidden too: a pay id of "   " trims to empty and takes the GONE branch.
        if ((_Corn.getPayId() != null) && (!_Corn.getPayId().trim().isEmpty())) {
            payId.setValue(_Corn.getPayId());
            payId.setVisibility(View.VISIBLE);
        } else {
            payId.setVisibility(View.GONE);
        }
    }

    /**
     * The confirm text ends with the report serial; on Yes the request is sent and its result
     * comes back through update, not from cancel() itself. A LoginRequiredException hides the
     * dialog and opens a LoginDialog whose success handler retries once; a second
     * LoginRequiredException only hides the dialog.
     */
    private View.OnClickListener _onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnCancelACH) {
                String text = getResources().getString(R.string.confirm_cancel_ach);
                // The serial is appended with no separator, so any spacing must already be in the
                // confirm_cancel_ach string.
                text += _Corn.getSerial();
                MessageBox messageBox = MessageBox.show(AchReportListInfo.this, text, MessageBox.DialogType.YesNo, MessageBox.DialogKind.Warning);
                messageBox.setPositiveClickHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _progressDialog.show();
                        try {
                            _Corn.cancel();
                        } catch (LoginRequiredException e) {
                            _progressDialog.hide();
                            new LoginDialog.Builder(AchReportListInfo.this, new LoginDialog.OnSuccessfulLoginListener() {
                                @Override
                                public void onSuccessfulLogin() {
                                    _progressDialog.show();
                                    try {
                                        _Corn.cancel();
                                    } catch (LoginRequiredException ignored) {
                                        _progressDialog.hide();
                                    }
                                }
                            }).build().show();
                        }
                    }
                });
            }
        }
    };
    //endregion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isResultOfSelectedMenuItemOfAction;
        // The action bar home arrow closes the screen; every other item is handled by the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            isResultOfSelectedMenuItemOfAction = true;
        } else {
            isResultOfSelectedMenuItemOfAction = super.onOptionsItemSelected(item);
        }

        return isResultOfSelectedMenuItemOfAction;
    }

}
