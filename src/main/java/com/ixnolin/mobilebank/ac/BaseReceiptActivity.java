/*
 * onCreate inflates the layout, asks the subclass once for its model, keeps it in receiptModel and
 * fills the views from it. The menu is built later from that stored model, which decides whether a
 * share item appears. Up, Back and the close button all go to the same abstract hook. Sharing asks
 * the Shareable subclass for a second model and draws that one into a bitmap, so the shared image
 * need not match the screen.
 */
package com.ixnolin.mobilebank.ac;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.telvavex.android.widget.TextView;
import com.telvavex.ui.gadget.ReceiptLabelValue;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.components.Toast;
import com.ixnolin.mobilebank.interfaces.Shareable;
import com.ixnolin.mobilebank.utils.ShareImage;

import net.gartavex.objectmodel.BaseReceiptItemModel;
import net.gartavex.objectmodel.PaymentStatus;
import net.gartavex.objectmodel.ReceiptDividerModel;
import net.gartavex.objectmodel.ReceiptLabelValueModel;
import net.gartavex.objectmodel.ReceiptModel;

/**
 * Base of the receipt screens shown after a successful operation (transfers, bill and top-up
 * payments, cardless cash). The subclass builds the receipt as a ReceiptModel; this screen shows its
 * title, status, helper text, date and rows, and a close button. Closing (the button, Back or Up)
 * goes through closeButtonPressed, so the subclass decides what follows. A subclass that is
 * Shareable gets a share item that sends the receipt as an image.
 */
public abstract class BaseReceiptActivity extends FormActivity {

    /**
     * Set once in onCreate; onCreateOptionsMenu reads it, so the share item appears only when a
     * receipt was shown.
     */
    private ReceiptModel receiptModel;

    /**
     * The receipt to show; null when there is nothing to show, and then the screen is left empty
     * but for its close button.
     */
    public abstract ReceiptModel getReceiptModel();

    /**
     * Called when the user leaves the receipt; the subclass finishes the screen, possibly after
     * asking something.
     */
    public abstract void closeButtonPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupActionBar and before showReceipt looks up its views
        // by id.
        setContentView(R.layout.act_base_receipt);
        setupActionBar();

        receiptModel = getReceiptModel();
        if (receiptModel != null) {
            showReceipt(receiptModel);
        }

        // Attached whether or not a receipt was shown, so the screen can always be left.
        findViewById(R.id.btnReceiptClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeButtonPressed();
            }
        });
    }

    private void showReceipt(ReceiptModel model) {
        setTitle(model.getTitle());

        TextView statusText = (TextView) findViewById(R.id.receipt_status_text);
        statusText.setText(model.getStatusText());
        // Only SUCCESS recolors the status; every other status keeps the layout's color.
        if (model.getStatus() == PaymentStatus.SUCCESS) {
            statusText.setTextColor(getResources().getColor(R.color.reciept_successful));
        }

        TextView helperText = (TextView) findViewById(R.id.receipt_helper_text);
        // getHelperText, getDate and getTime must not be null, since isEmpty is called on them
        // directly. An empty value hides the view instead of leaving a blank gap.
        if (!model.getHelperText().isEmpty()) {
            helperText.setText(model.getHelperText());
            helperText.setVisibility(View.VISIBLE);
        } else {
            helperText.setVisibility(View.GONE);
        }

        TextView dateTimeText = (TextView) findViewById(R.id.receipt_date_time_text);
        // Both parts are needed; if either one is empty the whole line is hidden. Date and time
        // are passed as the first and second format arguments.
        if (!model.getDate().isEmpty() && !model.getTime().isEmpty()) {
            dateTimeText.setText(String.format(getResources().getString(R.string.date_time_label), model.getDate(), model.getTime()));
            dateTimeText.setVisibility(View.VISIBLE);
        } else {
            dateTimeText.setVisibility(View.GONE);
        }

        LinearLayout rowContainer = (LinearLayout) findViewById(R.id.receipt_row_container);
        // Emptied first so the container holds only this model's rows.
        rowContainer.removeAllViews();
        for (BaseReceiptItemModel row : model.getRows()) {
            // Rows of any other BaseReceiptItemModel type are skipped without a view.
            if (row instanceof ReceiptLabelValueModel) {
                ReceiptLabelValue labelValue = new ReceiptLabelValue(this);
                labelValue.setLabel(((ReceiptLabelValueModel) row).getTitle());
                labelValue.setValue(((ReceiptLabelValueModel) row).getValue());
                rowContainer.addView(labelValue);
            } else if (row instanceof ReceiptDividerModel) {
                View divider = new View(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                params.setMargins(0, 16, 0, 16);
                divider.setLayoutParams(params);
                divider.setBackgroundColor(getResources().getColor(R.color.receipt_gray));
                rowContainer.addView(divider);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item depends on the subclass's type and on a receipt having been shown.
        if (this instanceof Shareable && receiptModel != null) {
            getMenuInflater().inflate(R.menu.menu_receipt_share, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handled here before FormActivity, whose own Up handling would call finish directly;
        // sending it to closeButtonPressed leaves the exit to the subclass.
        if (id == android.R.id.home) {
            closeButtonPressed();
            return true;
        } else if (id == R.id.action_share_image) {
            shareImage();
            return true;
        }
        // Other items, such as help, go on to FormActivity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        closeButtonPressed();
    }

    private void shareImage() {
        ReceiptModel model = ((Shareable) this).getShareImageModel();
        // With no share model the item does nothing.
        if (model == null) {
            return;
        }
        // Any failure while drawing or sending the image only shows a toast; the screen stays as
        // it is.
        try {
            Bitmap bitmap = ShareImage.INSTANCE.createImage(model, this);
            // The subject is receipt_prefix filled with the title, and the chooser title is
            // share_image_title_prefix, a space, then that subject.
            String subject = String.format(getResources().getString(R.string.receipt_prefix), model.getTitle());
            ShareImage.INSTANCE.shareImage(bitmap, subject, getString(R.string.share_image_title_prefix) + " " + subject, this);
        } catch (Exception e) {
            Toast.popup(this, getString(R.string.share_image_error));
        }
    }
}
