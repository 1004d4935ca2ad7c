/*
 * Collects a phone number, typed or picked from the device contacts, and runs a hot billing query
 * for it. A tap on OK validates the form, then builds a HotBilling whose event handler drives the
 * UI. The shared progressDialog is shown when the command starts and hidden when it fails or when
 * bill previews arrive. Previews start HotBillingBillsActivity with the first two returned bills,
 * each serialized under HOT_BILL or NOT_HOT_BILL according to its own flag. If execute demands a
 * login, a login dialog is shown and the same command is retried once after a successful login.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvavex.android.widget.specific.EditTextWithSelectableIcon;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.ErrorMessageBuilder;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.Listeners.ClearClickListener;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;

import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.HotBilling;
import net.gartavex.objectmodel.billing.HotBillingEventHandler;
import net.gartavex.utility.DigitNormalizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HotBillingView extends FormActivity implements View.OnClickListener {
    private static final Logger logger = LoggerFactory.getLogger(HotBillingView.class);
    /**
     * Request code for the contact picker started from the phone field's positive button;
     * onActivityResult acts only on this code.
     */
    private static final int SELECT_CONTACT_REQUEST_CODE = 0;
    /**
     * Extra keys read by the bills screen; a bill goes under HOT_BILL when isHotBill() is true,
     * else under NOT_HOT_BILL.
     */
    public final static String HOT_BILL = "HOT_BILL";
    public final static String NOT_HOT_BILL = "NOT_HOT_BILL";
    private EditTextWithSelectableIcon phoneNumber;
    private Button okButton;
    /**
     * Created in init, shown by onCommandStarted, hidden by the exception and bill-preview
     * callbacks.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("Activity is creating.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hotbilling);
        _helpContentId = R.raw.pag_hotbilling;
        setupActionBar();
        // Must follow setContentView, since init looks up the phone field and OK button by id.
        init();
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the contact picker is handled; cancellations and other
        // codes are ignored.
        if (requestCode == SELECT_CONTACT_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri contactData = data.getData();
                // The URI points at a phone data row, since the picker was limited to the phone
                // content type, so the Phone columns below are present.
                Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Number and display name are read from the first row only.
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    // The raw contact number is normalized using the country code resource before
                    // it fills the field.
                    String mobile = DigitNormalizer.normalizePhoneNumber(number, getResources().getString(R.string.country_code));
                    phoneNumber.setMainContentText(mobile);
                    // Turns the field content into a chip; tapping it opens a dialog titled with
                    // the prefixed number and showing the contact's name.
                    phoneNumber.makeChips(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            new MaterialDialog.Builder(HotBillingView.this)
                                    .title(phoneNumber.getTextWithPrefix())
                                    .titleGravity(GravityEnum.START)
                                    .content(name)
                                    .typeface(Typeface.createFromAsset(getBaseContext().getAssets(), getBaseContext().getString(R.string.fontName)),
                                            Typeface.createFromAsset(getBaseContext().getAssets(), getBaseContext().getString(R.string.fontName)))
                                    .positiveText(R.string.messageBox_positiveButton_text_onDefault)
                                    .build()
                                    .show();
                        }
                    });
                    phoneNumber.focus();
                    cursor.close();
                }
            }
        }
    }

    private void init() {
        // Runs before any string resource below is read, so the dialog text, prefix and patterns
        // come from the forced locale.
        App.getCurrent().forceLocale();
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it while the query is running.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.app_listviewOverlay_loading_text));
        phoneNumber = (EditTextWithSelectableIcon) findViewById(R.id.hot_billing_phone_number);
        // The country code is wrapped in the Unicode left-to-right override and
        // pop-directional-formatting marks so it keeps left-to-right order inside right-to-left
        // text.
        phoneNumber.setPrefixText("\u202d" + getResources().getString(R.string.country_code) + "\u202c", true);
        phoneNumber.setTextPattern(getResources().getString(R.string.appConfig_validation_hotbilling_phone_number_format));
        phoneNumber.setNegativeButtonClickHandler(new ClearClickListener(phoneNumber));
        phoneNumber.setPositiveButtonClickHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks a contact, narrowed by setType to phone entries, and returns through
                // onActivityResult with SELECT_CONTACT_REQUEST_CODE.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, SELECT_CONTACT_REQUEST_CODE);
            }
        });
        phoneNumber.setHelperText(getResources().getString(R.string.act_hotbilling_main_view_hint));
        phoneNumber.showHint(true);
        okButton = (Button) findViewById(R.id.btnOK);
        okButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Help and home items are consumed and return true; any other item goes to the base class.
        if (id == R.id.action_help)
            showHelp();
        else if (id == android.R.id.home)
            finish();
        else
            return super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public void onClick(View view) {
        // Validation gates only clicks coming from the OK button; init registers this listener on
        // that button.
        if (view.getId() == okButton.getId() && !validate())
            return;
        // The command carries the field's value and a false flag; its callbacks below drive the
        // progress and result UI.
        final HotBilling hotBilling = new HotBilling(phoneNumber.getValue(), false, new HotBillingEventHandler() {
            @Override
            public void onCommandStarted() {
                // Shown at command start; hidden again in onCommandException or
                // onBillPreviewsCompleted.
                progressDialog.show();
            }

            // Pre-confirm and confirm results need no UI here; this screen stops at the bill
            // previews.
            @Override
            public void onPreConfirmCompleted(HotBilling hotBilling) {
            }

            @Override
            public void onConfirmCompleted(HotBilling hotBilling) {
            }

            @Override
            public void onCommandException(HotBilling hotBilling, final Exception e) {
                // The dialog and message box are touched inside runOnUiThread, because Android
                // views may only change on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.hide();
                        // Builds a user message from the exception, with the given string as the
                        // default text and "hotbilling" as the context key.
                        String message = ErrorMessageBuilder.build(e, getResources().getString(R.string.act_hotbilling_main_view_error), "hotbilling");
                        MessageBox.show(HotBillingView.this, message, MessageBox.DialogType.Default, MessageBox.DialogKind.Error);
                    }
                });
            }

            @Override
            public void onBillPreviewsCompleted(final HotBilling[] hotBillings) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(HotBillingView.this, HotBillingBillsActivity.class);
                        // Only indices 0 and 1 are read; each bill is sent as its serialized
                        // string under the key chosen by its own isHotBill flag.
                        intent.putExtra(hotBillings[0].isHotBill() ? HOT_BILL : NOT_HOT_BILL, hotBillings[0].serialize().toString());
                        intent.putExtra(hotBillings[1].isHotBill() ? HOT_BILL : NOT_HOT_BILL, hotBillings[1].serialize().toString());
                        startActivity(intent);
                        // The progress dialog is hidden only after the bills screen has been
                        // started.
                        progressDialog.hide();
                    }
                });
            }
        });
        try {
            // A login demand opens the login dialog; after a successful login the same command
            // runs once more, and a second login demand is ignored.
            hotBilling.execute();
        } catch (LoginRequiredException e) {
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    try {
                        hotBilling.execute();
                    } catch (LoginRequiredException ignored) {
                    }
                }
            }).build().show();
        }
    }
}
