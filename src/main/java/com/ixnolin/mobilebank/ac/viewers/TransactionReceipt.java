/*
 * Builds the receipt for a completed transfer or loan payment and, on close, offers to save an
 * unknown target as a contact. getReceiptModel looks up a Transaction by the integer id in the
 * intent extras. It picks the title, status text, warning and source/target labels by transaction
 * type, then adds rows for date, amount, commission, source, target, owner name, bank, IBAN type,
 * pay id, reference and note. The found transaction is kept in a field that closeButtonPressed
 * reads, so getReceiptModel must have run before the close button is handled. getShareImageModel
 * rebuilds the model through the same path.
 */
package com.ixnolin.mobilebank.ac.viewers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvavex.Language;
import com.telvavex.ui.gadget.MessageBox;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.BaseReceiptActivity;
import com.ixnolin.mobilebank.helpers.Translator;
import com.ixnolin.mobilebank.interfaces.Shareable;

import net.gartavex.objectmodel.CommissionResultInfo;
import net.gartavex.objectmodel.ContactInfo;
import net.gartavex.objectmodel.ContactType;
import net.gartavex.objectmodel.FilteredContacts;
import net.gartavex.objectmodel.IbanInfo;
import net.gartavex.objectmodel.ReceiptModel;
import net.gartavex.objectmodel.Transaction;
import net.gartavex.objectmodel.TransactionRepository;
import net.gartavex.objectmodel.TransactionType;
import net.gartavex.objectmodel.UiAppConfig;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionReceipt extends BaseReceiptActivity implements Shareable {
  private static final Logger logger = LoggerFactory.getLogger(TransactionReceipt.class);
  /**
   * Set by getReceiptModel and read by closeButtonPressed and its positive-button handler. It
   * stays null until getReceiptModel finds the "KeyNameCornId" extra.
   */
  private Transaction transaction;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    logger.debug("Activity is creating.");
    super.onCreate(savedInstanceState);
  }

  /**
   * Classifies a target number by matching it against three regex patterns stored in string
   * resources, tested in the order card, IBAN, deposit. The first match wins, and a number that
   * matches none gives an empty string.
   */
  private String getTargetType(String targetNumber) {
    return targetNumber.matches(getResources().getString(R.string.appConfig_validation_card_number_format))
            ? "Card"
            : targetNumber.matches(getResources().getString(R.string.appConfig_validation_iban_number_format))
            ? "IBAN" :
            targetNumber.matches(getResources().getString(R.string.appConfig_validation_deposit_number_format)) ? "Dpos" : "";
  }

  @Override
  @Nullable
  public ReceiptModel getReceiptModel() {
    ReceiptModel receiptModel = null;
    if (getIntent().getExtras() != null) {
      Bundle b = getIntent().getExtras();
      if (b.containsKey("KeyNameCornId")) {
        // The field is replaced on every build, so a later close press acts on the transaction
        // from the most recent build.
        transaction = TransactionRepository.getCurrent().get(b.getInt("KeyNameCornId"));
        CommissionResultInfo commissionObject = null;
        // The commission info is optional. It is read here but shown only for NFT and SOT
        // transfers.
        if (b.containsKey("COMMISSION_OBJECT_KEY"))
          commissionObject = (CommissionResultInfo) b.getParcelable("COMMISSION_OBJECT_KEY");

        // The source and target labels default to empty, so types handled by the default branch
        // get source and target rows with blank labels. The name label keeps the generic
        // target-name text unless a case overrides it.
        String sourcePanLabel = "";
        String targetIbanLabel = "";
        String targetNameLabel = getResources().getString(R.string.act_ach_receipt_targetName);
        switch (transaction.getType()) {
          case TransferACH:
            receiptModel = new ReceiptModel(getResources().getString(R.string.act_transaction_receipt_ach), getResources().getString(R.string.successful_registration));
            receiptModel.setHelperText(getResources().getString(R.string.act_ach_receipt_warning));
            sourcePanLabel = getResources().getString(R.string.act_fundtransfer_tv_source);
            targetIbanLabel = getResources().getString(R.string.frm_transfer_ach_rtg_target_number);
            break;
          case TransferRTG:
            receiptModel = new ReceiptModel(getResources().getString(R.string.act_transaction_receipt_rtg), getResources().getString(R.string.successful_registration));
            receiptModel.setHelperText(getResources().getString(R.string.act_rtg_receipt_warning));
            sourcePanLabel = getResources().getString(R.string.act_fundtransfer_tv_source);
            targetIbanLabel = getResources().getString(R.string.frm_transfer_ach_rtg_target_number);
            break;
          case PaymentLoanToOthers:
            receiptModel = new ReceiptModel(getResources().getString(R.string.act_receipt_pay_loan_to_others_title), getResources().getString(R.string.successful_registration));
            receiptModel.setHelperText(getResources().getString(R.string.act_receipt_pay_loan_to_others_warning));
            sourcePanLabel = getResources().getString(R.string.act_fundtransfer_tv_source);
            targetIbanLabel = getResources().getString(R.string.tosan_mb_transfer_target_iban_loan);
            targetNameLabel = getResources().getString(R.string.act_pay_loan_to_others_name);

            break;
          // A loan payment blanks the name label, and the name row is skipped for this type
          // further down.
          case PaymentLoan:
            receiptModel = new ReceiptModel(getResources().getString(R.string.act_receipt_pay_loan_to_others_title), getResources().getString(R.string.successful_payment));
            sourcePanLabel = getResources().getString(R.string.tosan_mb_transfer_source_loan);
            targetIbanLabel = getResources().getString(R.string.tosan_mb_transfer_source_dpos);
            targetNameLabel = "";
            break;
          case TransferNFT:
            receiptModel = new ReceiptModel(getResources().getString(R.string.act_transaction_receipt_nft), getResources().getString(R.string.successful_transfer));
            sourcePanLabel = getResources().getString(R.string.tosan_mb_transfer_source_dpos);
            targetIbanLabel = getResources().getString(R.string.tosan_mb_transfer_target_dpos);
            break;
          case TransferSOT:
            receiptModel = new ReceiptModel(getResources().getString(R.string.act_transaction_receipt_sot), getResources().getString(R.string.successful_transfer));
            sourcePanLabel = getResources().getString(R.string.tosan_mb_transfer_source_dpos);
            targetIbanLabel = getResources().getString(R.string.tosan_mb_transfer_target_dpos);
            break;
          case TransferCCT:
            receiptModel = new ReceiptModel(getResources().getString(R.string.act_transaction_receipt_CCT), getResources().getString(R.string.successful_transfer));
            sourcePanLabel = getResources().getString(R.string.tosan_mb_transfer_source_card);
            targetIbanLabel = getResources().getString(R.string.tosan_mb_transfer_target_card);
            break;
          case TransferCDT:
            receiptModel = new ReceiptModel(getResources().getString(R.string.act_transaction_receipt_CDT), getResources().getString(R.string.successful_transfer));
            sourcePanLabel = getResources().getString(R.string.tosan_mb_transfer_source_card);
            targetIbanLabel = getResources().getString(R.string.tosan_mb_transfer_target_dpos);
            break;
          case TransferCIT:
            receiptModel = new ReceiptModel(getResources().getString(R.string.act_transaction_receipt_CIT), getResources().getString(R.string.successful_transfer));
            sourcePanLabel = getResources().getString(R.string.tosan_mb_transfer_source_card);
            targetIbanLabel = getResources().getString(R.string.tosan_mb_transfer_target_iban);
            break;
          // Any other type gets a generic title, no helper text and the default labels set above.
          default:
            receiptModel = new ReceiptModel(getResources().getString(R.string.act_transaction_receipt), getResources().getString(R.string.successful_transfer));
        }
        receiptModel.setDate(DataHelper.formatDateIgnoreHourAndMinute(transaction.getSortableDate()));
        receiptModel.setTime(DataHelper.formatTime(transaction.getSortableDate()));
        receiptModel.addRow(getResources().getString(R.string.act_ach_receipt_amount), Decorator.decorate(transaction.getAmount()));

        // The commission row needs all three conditions: an NFT or SOT type, a commission extra in
        // the bundle, and a non-null commission amount.
        if ((transaction.getType() == TransactionType.TransferNFT || transaction.getType() == TransactionType.TransferSOT)
                && commissionObject != null && commissionObject.getCommissionAmount() != null)
          receiptModel.addRow(getResources().getString(R.string.commission_amount_label), Decorator.decorate(commissionObject.getCommissionAmount()));
        // When no source object is attached, the stored source tag is shown instead. The target
        // number below uses the same fallback.
        receiptModel.addRow(sourcePanLabel, transaction.getSource() != null ? transaction.getSource().getNumber() : transaction.getSourceTag());

        String targetNumber = transaction.getTarget() != null ? transaction.getTarget().getNumber() : transaction.getTargetTag();
        // For Persian, a Unicode right-to-left mark (U+200F) is prefixed so the number lines up
        // with its right-to-left label.
        if (AppConfig.getLanguage() == Language.Persian) {// target_number label align
          targetNumber = "\u200F" + targetNumber;
        }
        receiptModel.addRow(targetIbanLabel, targetNumber);
        // For ACH, RTG and loan-to-others payments, the owner names from the IBAN lookup, when
        // present, replace the target's tag before the name row is added.
        if (transaction.getType() == TransactionType.TransferACH || transaction.getType() == TransactionType.TransferRTG ||
                transaction.getType() == TransactionType.PaymentLoanToOthers) {
          IbanInfo iBanInfo = transaction.getIbanInfo();
          // Joins the names with ", " and cuts the trailing separator. For example, ["A","B"]
          // builds "A, B, " (length 6), and substring(0, 4) gives "A, B". The result overwrites
          // the target's tag, which closeButtonPressed later passes as the contact name.
          if (iBanInfo != null && iBanInfo.getUserInfo() != null && iBanInfo.getUserInfo().size() > 0) {
            StringBuilder shaba_namesBuilder = new StringBuilder();
            for (String s : iBanInfo.getUserInfo())
              shaba_namesBuilder.append(s).append(", ");
            String shaba_names = shaba_namesBuilder.substring(0, shaba_namesBuilder.length() - 2);
            transaction.getTarget().setTag(shaba_names);
          }
          // For these three types the name row is always added, using either the tag just set or
          // the one already on the target.
          receiptModel.addRow(targetNameLabel, transaction.getTarget().getTag().toString());
          // The bank row needs a non-blank bank name. The IBAN-type row sends the enum constant's
          // name through Translator for display.
          if (iBanInfo != null && iBanInfo.getBankName() != null && !iBanInfo.getBankName().trim().isEmpty())
            receiptModel.addRow(getResources().getString(R.string.frm_transferconfirm_bank_name), iBanInfo.getBankName());
          if (iBanInfo != null && iBanInfo.getIbanType() != null)
            receiptModel.addRow(getResources().getString(R.string.frm_transferconfirm_iban_type), Translator.TranslateIbanType(this, iBanInfo.getIbanType().name()));
        } else {
          // Other types add the name row only when a target object exists, and never for
          // PaymentLoan, whose name label was blanked above.
          if (transaction.getType() != TransactionType.PaymentLoan && transaction.getTarget() != null) {
            receiptModel.addRow(targetNameLabel, transaction.getTarget().getTag().toString());
          }

        }
        // The pay id row appears only when non-blank, while the reference-number row after it is
        // always added.
        if (transaction.getPayId() != null && !transaction.getPayId().trim().isEmpty())
          receiptModel.addRow(getResources().getString(R.string.frm_transferconfirm_payid), transaction.getPayId());
        receiptModel.addRow(getResources().getString(R.string.act_ach_receipt_reference_number), transaction.getReferralNumber());
        // The note row is added only for NFT transfers whose note is non-blank.
        if (transaction.getType().equals(TransactionType.TransferNFT) && !transaction.getNote().trim().isEmpty())
          receiptModel.addRow(getResources().getString(R.string.note), transaction.getNote());

      }
    }
    return receiptModel;
  }

  @Override
  public void closeButtonPressed() {
    // When there is no target object, or the target number is already among the filtered contacts,
    // or the contacts list is unavailable, the activity just finishes. Otherwise a yes/no dialog
    // offers to save the target.
    if (transaction.getTarget() != null) {
      String targetType = getTargetType(transaction.getTarget().getNumber());
      ContactInfo contactInfo = FilteredContacts.getInstance().findUser(transaction.getTarget().getNumber());
      if (contactInfo == null && UiAppConfig.getCurrent().isContactsLisIsAvailable()) {
        final String messageBoxMsg;

        final ContactType type;
        // The contact type follows getTargetType: "Card" gives CARD and "Dpos" gives DEPOSIT. Both
        // "IBAN" and an unmatched number (the empty string) fall through to IBAN with the IBAN
        // message.
        if (targetType.equals("Card")) {
          messageBoxMsg = getResources().getString(R.string.message_on_transfer_success_target_card_new);
          type = ContactType.CARD;
        } else if (targetType.equals("Dpos")) {
          messageBoxMsg = getResources().getString(R.string.message_on_transfer_success_target_dpos_new);
          type = ContactType.DEPOSIT;
        } else {
          messageBoxMsg = getResources().getString(R.string.message_on_transfer_success_target_iban_new);
          type = ContactType.IBAN;
        }
        // The activity is not finished here; it closes only from one of the two button handlers
        // attached below.
        MessageBox messageBox = MessageBox.show(this,
                messageBoxMsg,
                null,
                getResources().getString(R.string.messageBox_positiveButton_text_onYesNo),
                getResources().getString(R.string.messageBox_negativeButton_text_onYesNo), null, false);
        // Declining closes the receipt without saving anything.
        messageBox.setNegativeClickHandler(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            finish();
          }
        });
        messageBox.setPositiveClickHandler(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Accepting opens AddToContacts with the contact type code, the target number and the
            // target tag as the name, with an empty family name, then closes this receipt. The tag
            // may hold the joined IBAN owner names set in getReceiptModel.
            Intent intent = new Intent(TransactionReceipt.this, AddToContacts.class);

            intent.putExtra("contact_info_type", type.getType());
            intent.putExtra("contact_info_value", transaction.getTarget().getNumber());
            intent.putExtra("name", transaction.getTarget().getTag().toString());
            intent.putExtra("family", "");

            startActivity(intent, null);
            finish();
          }
        });
      } else
        finish();
    } else
      finish();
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

  @Nullable
  @Override
  public ReceiptModel getShareImageModel() {
    // Each call re-reads the extras and looks the transaction up again, which also resets the
    // transaction field.
    return getReceiptModel();
  }
}
