package com.ixnolin.mobilebank.ac.viewers;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.MenuItem;

import com.telvavex.ui.gadget.LableValue;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.viewmodel.RtgsTransferDetailViewModel;

import net.gartavex.objectmodel.RtgsTransferDetailModel;

/**
 * Detail of one RTGS transfer from the report already loaded, chosen by its position in the
 * result list (int extra "RTGS_TRANSFER_DETAIL_ID"). Without that transfer the screen closes.
 */
public class RtgsTransferDetailActivity extends FormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rtgs_transfer_detail);
        setupActionBar();

        RtgsTransferDetailViewModel viewModel = ViewModelProviders.of(this).get(RtgsTransferDetailViewModel.class);
        RtgsTransferDetailModel detail = null;
        if (getIntent().hasExtra("RTGS_TRANSFER_DETAIL_ID")) {
            detail = viewModel.getTransferDetailById(getIntent().getIntExtra("RTGS_TRANSFER_DETAIL_ID", -1));
        }
        if (detail == null) {
            finish();
            return;
        }

        ((LableValue) findViewById(R.id.aaReferenceId)).setValue(detail.getReferenceNumber());
        ((LableValue) findViewById(R.id.aaSource)).setValue(detail.getSourceNumber());
        ((LableValue) findViewById(R.id.aaDestinationIban)).setValue(detail.getDestinationNumber());
        ((LableValue) findViewById(R.id.aaDestinationOwnerName)).setValue(detail.getFullName());
        ((LableValue) findViewById(R.id.aaBank)).setValue(detail.getDestinationBank() != null ? detail.getDestinationBank().getName() : "");
        ((LableValue) findViewById(R.id.aaAmount)).setValue(Decorator.decorate(detail.getAmount()));
        ((LableValue) findViewById(R.id.aaStatus)).setValue(detail.getStatus() != null
                ? getResources().getStringArray(R.array.rtgs_status_list)[Integer.parseInt(detail.getStatus().getCode()) * 2] : "");
        ((LableValue) findViewById(R.id.aaDate)).setValue(DataHelper.formatDate(detail.getRegisterDate()));
        ((LableValue) findViewById(R.id.aaTransferConfirmNumber)).setValue(detail.getTransferConfirmNumber());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
