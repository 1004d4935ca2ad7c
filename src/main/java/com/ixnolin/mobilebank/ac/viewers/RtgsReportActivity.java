package com.ixnolin.mobilebank.ac.viewers;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.MenuItem;

import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.ac.FormActivity;
import com.ixnolin.mobilebank.ac.dialogs.LoginDialog;
import com.ixnolin.mobilebank.ac.viewmodel.RtgsReportViewModel;
import com.ixnolin.mobilebank.fragments.RtgsFilterFragment;
import com.ixnolin.mobilebank.fragments.RtgsFilterResultFragment;

import net.gartavex.exchange.LoginRequiredException;

/**
 * The RTGS transfers report. It first shows RtgsFilterFragment (source deposit, bank, status,
 * reference number and date range) and, once the filter is submitted, RtgsFilterResultFragment
 * with the matching transfers; Back returns from the results to the filter. Both fragments share
 * this activity's RtgsReportViewModel.
 */
public class RtgsReportActivity extends FormActivity {

    private RtgsReportViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rtgs_report);
        setupActionBar();

        viewModel = ViewModelProviders.of(this).get(RtgsReportViewModel.class);
        fetchBankList();

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rtgs_report_fragment_container, RtgsFilterFragment.newInstance())
                    .commit();
        }
    }

    private void fetchBankList() {
        try {
            viewModel.fetchBankList();
        } catch (LoginRequiredException e) {
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    fetchBankList();
                }
            }).build().show();
        }
    }

    /**
     * Runs the search with the filter's values (null = not filtered) and shows the result list.
     */
    public void showFilterResult(final String sourceNumber, final String bankCode, final String bankName,
                                 final String status, final String referenceNumber, final Long fromDate, final Long toDate) {
        viewModel.clearRtgsTransferDetails();
        try {
            viewModel.fetchRtgsTransferDetails(sourceNumber, bankCode, bankName, status, referenceNumber, fromDate, toDate);
        } catch (LoginRequiredException e) {
            new LoginDialog.Builder(this, new LoginDialog.OnSuccessfulLoginListener() {
                @Override
                public void onSuccessfulLogin() {
                    showFilterResult(sourceNumber, bankCode, bankName, status, referenceNumber, fromDate, toDate);
                }
            }).build().show();
            return;
        }
        // The filter is hidden, not replaced, so Back finds it with its bank list and dates.
        getSupportFragmentManager().beginTransaction()
                .hide(getSupportFragmentManager().findFragmentById(R.id.rtgs_report_fragment_container))
                .add(R.id.rtgs_report_fragment_container, RtgsFilterResultFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
