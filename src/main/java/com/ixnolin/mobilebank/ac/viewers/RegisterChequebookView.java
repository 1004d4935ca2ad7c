/*
 * Form for requesting a chequebook for one deposit, looked up in DepositRepository from the
 * "KeyNameCornId" extra. The user picks a leaf count and a branch code, and submitting calls
 * registerChequebook on the deposit. The activity, observing the deposit, then reacts only to
 * "chequebook_request" notices: success shows a message box whose button closes the screen, and
 * failure shows a snackbar. A branch code can be typed or returned by BranchInfoList, and a known
 * code turns into a chip that opens a dialog with the branch details. A LoginRequiredException on
 * submit opens a login dialog and retries after a successful login.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvavex.android.widget.FloatingLabelSpinner;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.LableValue;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.contacts.ListMode;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.Listeners.ClearClickListener;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;

import java.util.Observable;
import java.util.Observer;

import net.gartavex.data.ChangeNotifyAvecFailure;
import net.gartavex.data.ChangeNotifyAvecSuccess;
import net.gartavex.data.ChangeNotifyEventArgs;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.BranchInfo;
import net.gartavex.objectmodel.BranchInfoRepository;
import net.gartavex.objectmodel.Deposit;
import net.gartavex.objectmodel.DepositRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterChequebookView extends FormActivity implements Observer {
    /**
     * Matches the result of BranchInfoList in onActivityResult.
     */
    protected static final int BRANCH_REQUEST_CODE = 13579;

    private static final Logger logger = LoggerFactory.getLogger(RegisterChequebookView.class);

    /**
     * Deposit this form acts on; it stays null only when the activity finishes before init().
     */
    private Deposit corn;

    private FloatingLabelSpinner leavesCountSpinner;
    private EditTextWithSelectableIcon branchCodeEditText;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_register_chequebook);

        setupActionBar();

        // Without extras, or with an id the repository does not know, the activity finishes and
        // observes nothing.
        if (getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();

            if (params.containsKey("KeyNameCornId")) {
                corn = DepositRepository.getCurrent().get(params.getInt("KeyNameCornId"));
            }
            // Returning here keeps init() from running against a null deposit.
            if (corn == null) {
                finish();
                return;
            }
            corn.addObserver(this);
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
        // corn is null when onCreate finished early, and then no observer was added.
        if (corn != null) {
            corn.deleteObserver(this);
        }
    }

    private void init() {
        ((LableValue) findViewById(R.id.register_chequebook_deposit_number))
                .setValue(corn.getNumber());
        leavesCountSpinner = (FloatingLabelSpinner) findViewById(R.id.register_chequebook_leaves_count);
        // Items come from the deposit's allowed sheet counts, as built by makeSheetsChoices().
        leavesCountSpinner.setItems(makeSheetsChoices());
        branchCodeEditText = (EditTextWithSelectableIcon) findViewById(R.id.register_chequebook_branch_code);
        branchCodeEditText.setPositiveButtonClickHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterChequebookView.this, BranchInfoList.class);
                Bundle data = new Bundle();
                // Opens the branch list in select mode so it returns a chosen code.
                data.putInt("VIEW_MODE", ListMode.SELECT.getValue());
                intent.putExtras(data);
                startActivityForResult(intent, BRANCH_REQUEST_CODE, null);
            }
        });
        branchCodeEditText.setPositiveButtonIcon(R.drawable.icon_select_branch);
        branchCodeEditText.setNegativeButtonClickHandler(new ClearClickListener(branchCodeEditText));
        // On leaving the field, a typed code becomes a chip only if the repository knows it.
        branchCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    BranchInfo bi = BranchInfoRepository.getCurrent().getByCode(branchCodeEditText.getValue());
                    if (bi != null) {
                        showBranchInfoDialog(bi);
                    }
                }
            }
        });

        // Non-cancelable, so the user cannot resubmit while a request is in flight. It is hidden
        // in update() when the "chequebook_request" event arrives, and while a login is asked for.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
        progressDialog.setCancelable(false);

        Button btnOk = (Button) findViewById(R.id.btnOK);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless validate() passes.
                if (validate()) {
                    progressDialog.show();
                    try {
                        // The result does not come back here; it arrives later through update() as
                        // a "chequebook_request" notice.
                        corn.registerChequebook(branchCodeEditText.getValue(), leavesCountSpinner.getValue());
                    } catch (LoginRequiredException e) {
                        progressDialog.hide();
                        new LoginDialog.Builder(RegisterChequebookView.this, new LoginDialog.OnSuccessfulLoginListener() {
                            @Override
                            public void onSuccessfulLogin() {
                                // The field values are read again at retry time, so edits made
                                // during login are used.
                                progressDialog.show();
                                try {
                                    corn.registerChequebook(branchCodeEditText.getValue(), leavesCountSpinner.getValue());
                                } catch (LoginRequiredException e2) {
                                    // A second login requirement only hides the progress dialog
                                    // and shows no message.
                                    progressDialog.hide();
                                }
                            }
                        }).build().show();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        if (requestCode == BRANCH_REQUEST_CODE) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                final String branchCode = bundle.getString("SELECTED_BRANCH_CODE");
                // getByCode may return null for an unknown code, which is then kept as plain text
                // without the branch chip, as a typed one is.
                final BranchInfo bi = BranchInfoRepository.getCurrent().getByCode(branchCode);
                // The code is written even when unknown, so the field matches what was selected.
                branchCodeEditText.setMainContentText(branchCode);
                if (bi != null) {
                    showBranchInfoDialog(bi);
                }
                branchCodeEditText.focus();
            }
        }
    }

    private void showBranchInfoDialog(final BranchInfo bi) {
        // Turns the field text into a chip whose tap builds a fresh details dialog each time.
        branchCodeEditText.makeChips(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MaterialDialog infoDialog = new MaterialDialog.Builder(RegisterChequebookView.this)
                        .title(bi.getName())
                        .titleGravity(GravityEnum.START)
                        .customView(R.layout.dlg_branch_info, true)
                        .typeface(
                                Typeface.createFromAsset(getBaseContext().getAssets(), getBaseContext().getString(R.string.fontName)),
                                Typeface.createFromAsset(getBaseContext().getAssets(), getBaseContext().getString(R.string.fontName))
                        )
                        .positiveText(R.string.messageBox_positiveButton_text_onDefault)
                        .build();
                View infoDialogView = infoDialog.getCustomView();
                // Each empty detail (code, address, phone, fax) is hidden rather than shown blank.
                if (!TextUtils.isEmpty(bi.getCode())) {
                    ((LableValue) infoDialogView.findViewById(R.id.aaCode)).setValue(bi.getCode());
                } else {
                    infoDialogView.findViewById(R.id.aaCode).setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(bi.getAddress())) {
                    ((LableValue) infoDialogView.findViewById(R.id.aaAddress)).setValue(bi.getAddress());
                } else {
                    infoDialogView.findViewById(R.id.aaAddress).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(bi.getTelNumber())) {
                    ((LableValue) infoDialogView.findViewById(R.id.aaTelNumber)).setValue(bi.getTelNumber());
                } else {
                    infoDialogView.findViewById(R.id.aaTelNumber).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(bi.getFaxNumber())) {
                    ((LableValue) infoDialogView.findViewById(R.id.aaFaxNumber)).setValue(bi.getFaxNumber());
                } else {
                    infoDialogView.findViewById(R.id.aaFaxNumber).setVisibility(View.GONE);
                }
                infoDialog.show();
            }
        });
    }

    /**
     * Builds pairs of equal strings, starting with an empty pair. For sheets {25, 50} the length
     * is (2+1)*2=6: i=2 reads index 0 and fills slots 2 and 3 with "25", and i=4 reads index 1 and
     * fills slots 4 and 5 with "50". The result is ["", "", "25", "25", "50", "50"]. With no
     * sheets, only ["", ""] is returned.
     */
    private String[] makeSheetsChoices() {
        String[] result = new String[(corn.getSheets().length + 1) * 2];
        result[1] = "";
        result[0] = "";
        for (int i = 2; i < result.length; i += 2) {
            String value = "" + corn.getSheets()[(i / 2) - 1];
            result[i + 1] = value;
            result[i] = value;
        }
        return result;
    }

    @Override
    public void update(Observable observable, Object o) {
        if (o instanceof ChangeNotifyEventArgs) {
            ChangeNotifyEventArgs eventArgs = (ChangeNotifyEventArgs) o;
            // Other property changes on the deposit are ignored.
            if (eventArgs.getPropertyName() != null && eventArgs.getPropertyName().equals("chequebook_request")) {
                // The progress dialog is hidden for both outcomes.
                progressDialog.hide();
                if (eventArgs instanceof ChangeNotifyAvecSuccess) {
                    logger.debug("request sent successfully.");
                    final MessageBox msgBox = MessageBox.show(this, getResources().getString(R.string.register_chequebook_successful));
                    msgBox.setPositiveClickHandler(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                } else if (eventArgs instanceof ChangeNotifyAvecFailure) {
                    // The failure text is built for the "registerchequebook" context, and the form
                    // stays open for another try.
                    String failedMessage = ErrorMessageBuilder.build(eventArgs, "registerchequebook");
                    Snackbar.make(getRootView(), failedMessage, Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

}
