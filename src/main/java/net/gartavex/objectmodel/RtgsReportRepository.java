/*
 * Loads RTGS transfer reports and the RTGS bank list from the server and publishes each result as
 * LiveData that screens observe. A fetch method checks its shared callback and the current
 * Session, builds a GET with RequestFactory, and enqueues it. The matching callback later maps the
 * DTOs to models and posts a DataWrapper holding either the data or the error. The two LiveData
 * fields are the only state, and they are held by one lazily created instance. Session-expiry
 * signals are not posted; they are handed to Session together with the call and the callback.
 */
package net.gartavex.objectmodel;

import android.arch.lifecycle.MutableLiveData;

import com.ixnolin.ebank.mobilebanking.api.dto.BankDto;
import com.ixnolin.ebank.mobilebanking.api.dto.BanksDto;
import com.ixnolin.ebank.mobilebanking.api.dto.RtgsReportsResponseDto;
import com.ixnolin.ebank.mobilebanking.api.dto.TransferDetailDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.gartavex.exchange.HttpCallback;
import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RtgsReportRepository {

    private static final Logger logger = LoggerFactory.getLogger(RtgsReportRepository.class);
    /**
     * Holds the latest transfer-report result; every response or failure replaces it with a new
     * wrapper rather than updating the old one.
     */
    private MutableLiveData<DataWrapper<List<RtgsTransferDetailModel>>> rtgsTransferDetails;
    /**
     * Holds the latest bank-list result; once it carries data, fetchRtgsBankList stops asking
     * again.
     */
    private MutableLiveData<DataWrapper<Set<BankModel>>> rtgsBanks;

    private static RtgsReportRepository INSTANCE;

    /**
     * Creates the instance on the first call and returns the same one afterwards, so every
     * observer shares the same two LiveData objects.
     */
    public static RtgsReportRepository getInstance() {
        if (INSTANCE == null)
            INSTANCE = new RtgsReportRepository();
        return INSTANCE;
    }

    private RtgsReportRepository() {
        rtgsTransferDetails = new MutableLiveData<>();
        rtgsBanks = new MutableLiveData<>();
    }

    /**
     * Returns the field itself, so callers observe it and see nothing new until a fetch completes.
     */
    public MutableLiveData<DataWrapper<List<RtgsTransferDetailModel>>> getAllTransferDetails() {
        return rtgsTransferDetails;
    }

    public MutableLiveData<DataWrapper<Set<BankModel>>> getAllRtgsBanks() {
        return rtgsBanks;
    }

    /**
     * Starts at most one report request at a time. While the shared callback reports a request
     * running, the call is only logged and the request model is dropped, not queued. With no
     * Session, nothing is sent and no value is posted, so observers see no change.
     */
    public void fetchRtgsTransferDetails(final RtgsReportRequestModel requestModel) throws LoginRequiredException {
        if (transferDetailsCallback.isRunning())
            logger.debug("The Last Rtgs Reports Is Executing");
        else if (Session.getCurrent() != null) {
            // FORCE_NETWORK makes OkHttp skip its cache, so each call gets fresh reports.
            Call transferDetailsCall = Session.getCurrent().runGet(
                    CacheControl.FORCE_NETWORK,
                    RequestFactory.filterRtgsList(requestModel), null);
            transferDetailsCall.enqueue(transferDetailsCallback);
        } else
            logger.debug("Session is null, Probably Session Is Expired.");
    }

    /**
     * One callback instance serves every report request, which lets isRunning in
     * fetchRtgsTransferDetails see a request still in flight. OkHttp calls it on a background
     * thread, hence postValue rather than setValue.
     */
    private HttpCallback transferDetailsCallback = new HttpCallback() {
        @Override
        public void onFailure(Call call, final IOException e) {
            // A cancelled call is only logged. An IOException whose message is exactly
            // error=sessionExpire goes to Session with this same callback, and any other failure
            // is posted as the error.
            if (call.isCanceled())
                logger.debug("The Request Was Cancelled Before.");
            else if ("error=sessionExpire".equals(e.getMessage()))
                Session.sessionExpiredOccurred(call, transferDetailsCallback);
            else {
                DataWrapper<List<RtgsTransferDetailModel>> dataWrapper = new DataWrapper<>();
                dataWrapper.setError(e);
                rtgsTransferDetails.postValue(dataWrapper);
            }
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            super.onResponse(call, response);
            // A cancelled call posts nothing, so the previous value stays visible.
            if (call.isCanceled())
                logger.debug("The Request Was Cancelled Before.");
            else {
                DataWrapper<List<RtgsTransferDetailModel>> dataWrapper = new DataWrapper<>();
                try {
                    // Session.getGeneralDto turns the body into a DTO; the cast expects
                    // RtgsReportsResponseDto, and any other type ends in the catch.
                    RtgsReportsResponseDto reportsDto = ((RtgsReportsResponseDto) Session.getGeneralDto(response));
                    List<RtgsTransferDetailModel> detailModelList = new ArrayList<>();
                    // A missing detail list yields an empty list rather than an error.
                    if (reportsDto.getDetailDtos() != null)
                        for (TransferDetailDto detailDto : reportsDto.getDetailDtos()) {
                            // Any exception while mapping a row ends in the catch below, so
                            // observers then get an error in place of the whole list.
                            RtgsTransferDetailModel detailModel = new RtgsTransferDetailModel();
                            detailModel.setReferenceNumber(detailDto.getSerial());
                            detailModel.setRegisterDate(detailDto.getRegisterDate());
                            detailModel.setSourceNumber(detailDto.getSourceDepositNumber());
                            detailModel.setDestinationNumber(detailDto.getDestinationDepositNumber());
                            detailModel.setFirstName(detailDto.getDestinationFirstName());
                            detailModel.setLastName(detailDto.getDestinationLastName());
                            BankModel bankModel = new BankModel(
                                    detailDto.getDestinationBank().getCode(),
                                    detailDto.getDestinationBank().getName());
                            detailModel.setDestinationBank(bankModel);
                            detailModel.setAmount(new Amount(
                                    detailDto.getBalance(), detailDto.getCurrency()));
                            // A status code not among the enum's codes gives a null status.
                            detailModel.setStatus(RtgsTransferStatus.getRtgsTransferStatus(detailDto.getStatusCode()));
                            detailModel.setTransferConfirmNumber(detailDto.getFactorNumber());
                            detailModelList.add(detailModel);
                        }
                    dataWrapper.setData(detailModelList);
                    rtgsTransferDetails.postValue(dataWrapper);
                } catch (Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    // The text general_expireSession marks an expired session raised while reading
                    // the response and goes to Session; every other exception is posted as the
                    // error.
                    if ("general_expireSession".equals(e.getMessage()))
                        Session.sessionExpiredOccurred(call, transferDetailsCallback);
                    else {
                        dataWrapper.setError(e);
                        rtgsTransferDetails.postValue(dataWrapper);
                    }
                }
            }
        }
    };

    /**
     * Unlike the report fetch, this one also skips the request once a wrapper with data is stored,
     * so the bank list is fetched once and then served from the LiveData.
     */
    public void fetchRtgsBankList() throws LoginRequiredException {
        if (rtgsBankListCallback.isRunning())
            logger.debug("The Last Rtgs Bank List Is Executing");
        else if (Session.getCurrent() != null) {
            // Fetches when nothing has been posted yet or the posted wrapper holds no data, so a
            // load that ended without data can be retried by calling again.
            if (rtgsBanks.getValue() == null || (rtgsBanks.getValue() != null && rtgsBanks.getValue().getData() == null)) {
                Call rtgsBankListCall = Session.getCurrent().runGet(
                        CacheControl.FORCE_NETWORK,
                        RequestFactory.getRtgsBankList(), null);
                rtgsBankListCall.enqueue(rtgsBankListCallback);
            }
        } else
            logger.debug("Session is null, Probably Session Is Expired.");
    }

    /**
     * Follows the same flow as the report callback, with banks mapped to BankModel; it also calls
     * super.onFailure before its own checks.
     */
    private HttpCallback rtgsBankListCallback = new HttpCallback() {
        @Override
        public void onFailure(Call call, final IOException e) {
            super.onFailure(call, e);
            if (call.isCanceled())
                logger.debug("The Request Was Cancelled Before.");
            else if ("error=sessionExpire".equals(e.getMessage()))
                Session.sessionExpiredOccurred(call, rtgsBankListCallback);
            else {
                DataWrapper<Set<BankModel>> dataWrapper = new DataWrapper<>();
                dataWrapper.setError(e);
                rtgsBanks.postValue(dataWrapper);
            }
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            super.onResponse(call, response);
            if (call.isCanceled())
                logger.debug("The Request Was Cancelled Before.");
            else {
                DataWrapper<Set<BankModel>> dataWrapper = new DataWrapper<>();
                try {
                    BanksDto banksDto = ((BanksDto) Session.getGeneralDto(response));
                    // A HashSet does not keep the server's order, so observers must sort the banks
                    // if order matters.
                    Set<BankModel> bankModelList = new HashSet<>();
                    if (banksDto.getBankDtos() != null)
                        for (BankDto bankDto : banksDto.getBankDtos())
                            bankModelList.add(new BankModel(bankDto.getCode(), bankDto.getName()));
                    dataWrapper.setData(bankModelList);
                    rtgsBanks.postValue(dataWrapper);
                } catch (Exception e) {
                    logger.error("Exception in onResponse method: Message is {}", e.getMessage());
                    if ("general_expireSession".equals(e.getMessage()))
                        Session.sessionExpiredOccurred(call, rtgsBankListCallback);
                    else {
                        dataWrapper.setError(e);
                        rtgsBanks.postValue(dataWrapper);
                    }
                }
            }
        }
    };
}
