/*
 * Builds the receipt shown after a phone top-up. getReceiptModel parses a JSON string from the
 * launching intent's extras into a TopUp. It then fills a ReceiptModel with the date, time, three
 * amounts, the funding source, the phone number, a title and an optional reference number.
 * getShareImageModel goes through the same method, so the shared image and the on-screen receipt
 * come from the same data. The lifecycle overrides only log and then delegate to the base
 * activity.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.os.Bundle;

import com.ixnolin.mobilebank.App;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.BaseReceiptActivity;
import com.ixnolin.mobilebank.interfaces.Shareable;

import net.gartavex.objectmodel.ReceiptModel;
import net.gartavex.objectmodel.TopUp;
import net.gartavex.objectmodel.TopUpByCard;
import net.gartavex.objectmodel.TopUpByDeposit;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopupReceiptView extends BaseReceiptActivity implements Shareable {
  private static final Logger logger = LoggerFactory.getLogger(TopupReceiptView.class);


  @Override
  public void onCreate(Bundle savedInstanceState) {
    logger.debug("Activity is creating.");
    super.onCreate(savedInstanceState);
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
  @Nullable
  public ReceiptModel getReceiptModel() {
    // Stays null when the extras are missing or lack the "KeyNameData" entry, so callers of this
    // @Nullable method must handle a null receipt.
    ReceiptModel receiptModel = null;
    Bundle b = getIntent().getExtras();
    if (b != null && b.containsKey("KeyNameData")) {
      String jsonData = b.getString("KeyNameData");
      TopUp topUp;
      try {
        JSONObject jsonObject = new JSONObject(jsonData);
        topUp = TopUp.getTopUp(jsonObject);
      } catch (JSONException e) {
        // A string that the JSON parser rejects gives a null model rather than a partly filled
        // receipt, because receiptModel has not been assigned yet.
        return receiptModel;
      }
      receiptModel = new ReceiptModel(
              getString(R.string.act_topup_payment_result),
              getString(R.string.successful_payment));
      receiptModel.setDate(DataHelper.formatDateIgnoreHourAndMinute(topUp.getDate()));
      receiptModel.setTime(DataHelper.formatTime(topUp.getDate()));
      receiptModel.addRow(getResources().getString(R.string.act_topup_receipt_applied_amount), Decorator.decorate(topUp.getAppliedAmount(), topUp.getCurrency()));
      receiptModel.addRow(getString(R.string.act_topup_receipt_amount), Decorator.decorate(topUp.getAmount(), topUp.getCurrency()));
      receiptModel.addRow(getString(R.string.act_topup_receipt_tax_amount), Decorator.decorate(topUp.getTaxAmount(), topUp.getCurrency()));
      // Only card and deposit top-ups get a funding-source row: the card PAN or the deposit
      // number. Any other TopUp returned by getTopUp skips this row.
      if (topUp instanceof TopUpByCard) {
        TopUpByCard topUpByCard = (TopUpByCard) topUp;
        receiptModel.addRow(getString(R.string.act_topup_receipt_from_card), topUpByCard.getPan());
      } else if (topUp instanceof TopUpByDeposit) {
        TopUpByDeposit topUpByDeposit = (TopUpByDeposit) topUp;
        receiptModel.addRow(getString(R.string.act_topup_receipt_from_deposit), topUpByDeposit.getDepositNumber());
      }
      receiptModel.addRow(getString(R.string.act_topup_view_phone_number), topUp.getPhoneNumber());
      // The foreign title is chosen only when the app language differs from the app's default
      // language and the foreign title is non-empty. Otherwise the regular title is used.
      String title = (AppConfig.getLanguage() != App.getCurrent().getDefaultLanguage() && !topUp.getForeignTitle().isEmpty()) ? topUp.getForeignTitle() : topUp.getTitle();
      receiptModel.addRow(getString(R.string.act_topup_receipt_title), title);
      // The reference-number row is left out when the value is null or an empty string.
      if ((topUp.getReferenceNumber() != null) && (!topUp.getReferenceNumber().equals(""))) {
        receiptModel.addRow(getString(R.string.act_topup_receipt_reference_number), topUp.getReferenceNumber());
      }
    }
    return receiptModel;
  }

  @Override
  public void closeButtonPressed() {
    finish();
  }

  @Nullable
  @Override
  public ReceiptModel getShareImageModel() {
    // Each call re-reads the intent and builds a new model, so the shared image always matches
    // what getReceiptModel produces.
    return getReceiptModel();
  }
}
