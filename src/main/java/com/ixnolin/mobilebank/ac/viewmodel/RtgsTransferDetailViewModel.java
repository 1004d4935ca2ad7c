/*
 * Looks up one RTGS transfer in the result list that the report repository last delivered, without
 * starting a new request.
 */
package com.ixnolin.mobilebank.ac.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import net.gartavex.objectmodel.DataWrapper;
import net.gartavex.objectmodel.RtgsReportRepository;
import net.gartavex.objectmodel.RtgsTransferDetailModel;

public class RtgsTransferDetailViewModel extends AndroidViewModel {

    private RtgsReportRepository reportRepository;

    public RtgsTransferDetailViewModel(@NonNull Application application) {
        super(application);
        reportRepository = RtgsReportRepository.getInstance();
    }

    /**
     * The id is used as a position in the current result list, so it has to match the index the
     * report list showed; returns null while no result or no data has arrived.
     */
    @Nullable
    public RtgsTransferDetailModel getTransferDetailById(int id){
        DataWrapper<List<RtgsTransferDetailModel>> value = reportRepository.getAllTransferDetails().getValue();
        if(value != null && value.getData() != null){
            return value.getData().get(id);
        }else {
            return null;
        }
    }
}
