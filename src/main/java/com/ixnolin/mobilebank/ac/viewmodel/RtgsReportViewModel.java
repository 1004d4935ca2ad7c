/*
 * Holds the search criteria for an RTGS transfer report and forwards fetch requests to the
 * repository obtained from RtgsReportRepository.getInstance, whose LiveData the UI observes for
 * the bank list and the transfer results. Each search builds a fresh request model and keeps it,
 * so a later reload repeats exactly the same query. Clearing writes null into the repository's
 * transfer LiveData instead of fetching anything.
 */
package com.ixnolin.mobilebank.ac.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import java.util.List;
import java.util.Set;

import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.objectmodel.BankModel;
import net.gartavex.objectmodel.DataWrapper;
import net.gartavex.objectmodel.RtgsReportRepository;
import net.gartavex.objectmodel.RtgsReportRequestModel;
import net.gartavex.objectmodel.RtgsTransferDetailModel;
import net.gartavex.objectmodel.RtgsTransferStatus;

public class RtgsReportViewModel extends AndroidViewModel {

    private RtgsReportRepository reportRepository;
    /**
     * Last request built by fetchRtgsTransferDetails; it starts as an empty request, so
     * reloadRtgsTransferDetails has something to send even before any search.
     */
    private RtgsReportRequestModel requestModel;

    public RtgsReportViewModel(Application application) {
        super(application);
        reportRepository = RtgsReportRepository.getInstance();
        requestModel = new RtgsReportRequestModel();
    }

    public void fetchBankList() throws LoginRequiredException {
        reportRepository.fetchRtgsBankList();
    }

    public void fetchRtgsTransferDetails(String depositNumber, String bankCode, String bankName,
                                         String status, String refNumber, Long fromDate,
                                         Long toDate) throws LoginRequiredException {
        // A new object for each search, so no value from an earlier query carries over into this
        // one.
        requestModel = new RtgsReportRequestModel();
        requestModel.setDepositNumber(depositNumber);
        requestModel.setBank(new BankModel(bankCode, bankName));
        requestModel.setFromDate(fromDate);
        requestModel.setToDate(toDate);
        requestModel.setReferenceNumber(refNumber);
        // The status arrives as a string and is turned into an RtgsTransferStatus by
        // getRtgsTransferStatus before it is sent.
        requestModel.setStatus(RtgsTransferStatus.getRtgsTransferStatus(status));
        reportRepository.fetchRtgsTransferDetails(requestModel);
    }

    public void reloadRtgsTransferDetails() throws LoginRequiredException {
        reportRepository.fetchRtgsTransferDetails(requestModel);
    }

    public void clearRtgsTransferDetails() {
        // LiveData.setValue must run on the main thread, so call this from the UI thread;
        // observers are then notified with null.
        reportRepository.getAllTransferDetails().setValue(null);
    }

    public LiveData<DataWrapper<Set<BankModel>>> getBankList() {
        return reportRepository.getAllRtgsBanks();
    }

    public LiveData<DataWrapper<List<RtgsTransferDetailModel>>> getRtgsTransferDetails() {
        return reportRepository.getAllTransferDetails();
    }
}
