/*
 * Feeds RTGS transfer detail models into a RecyclerView, one item per transfer showing the
 * destination IBAN, bank, amount and name, status, date and time. The list starts empty until
 * update swaps in a new list and redraws every row. A tap on any row reports its layout position,
 * as a string, to the ViewHolderClickHandler given at construction.
 */
package com.ixnolin.mobilebank.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;

import java.util.ArrayList;
import java.util.List;

import net.gartavex.objectmodel.RtgsTransferDetailModel;

public class RtgsTransferDetailsAdapter extends RecyclerView.Adapter<RtgsTransferDetailsAdapter.ViewHolder> {

    private ViewHolderClickHandler handler;

    private List<RtgsTransferDetailModel> transferDetails;
    /**
     * Used for the format strings and the status array in onBindViewHolder, while inflation uses
     * the parent's context.
     */
    private Context context;

    public RtgsTransferDetailsAdapter(Context context, ViewHolderClickHandler handler) {
        this.handler = handler;
        this.transferDetails = new ArrayList<>();
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated against the parent for its layout parameters but not attached, because
        // RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.rtgs_transfer_details_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RtgsTransferDetailsAdapter.ViewHolder holder, int position) {
        // Each label resource is a format string, and String.format inserts the model's value into
        // it.
        holder.toIbanText.setText(String.format(context.getString(R.string.to_iban), transferDetails.get(position).getDestinationNumber()));
        // getDestinationBank must return a non-null bank here.
        holder.bankNameText.setText(String.format(context.getString(R.string.rtgs_transfer_detail_bank), transferDetails.get(position).getDestinationBank().getName()));
        holder.amountAndNameText.setText(String.format(context.getString(R.string.rtgs_transfer_detail_amount),
                Decorator.decorate(transferDetails.get(position).getAmount()), transferDetails.get(position).getFullName()));
        // The status code string is parsed as an integer and doubled to index rtgs_status_list, so
        // code 3 reads element 6. A non-numeric code throws NumberFormatException, and an index
        // past the end throws ArrayIndexOutOfBoundsException.
        holder.statusText.setText(String.format(context.getString(R.string.rtgs_transfer_detail_status), context.getResources().getStringArray(R.array.rtgs_status_list)[(Integer.parseInt(transferDetails.get(position).getStatus().getCode())) * 2]));
        // The date and the time both come from the same register date, through two different
        // formatters.
        holder.dateText.setText(DataHelper.formatDateIgnoreHourAndMinute(transferDetails.get(position).getRegisterDate()));
        holder.timeText.setText(DataHelper.formatTime(transferDetails.get(position).getRegisterDate()));
    }

    @Override
    public int getItemCount() {
        return transferDetails.size();
    }

    public void update(List<RtgsTransferDetailModel> models) {
        // The given list is kept by reference, so later changes to it appear after the next
        // notify.
        transferDetails = models;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView toIbanText;
        private TextView bankNameText;
        private TextView amountAndNameText;
        private TextView statusText;
        private TextView dateText;
        private TextView timeText;

        public ViewHolder(View itemView) {
            super(itemView);
            toIbanText = (TextView) itemView.findViewById(R.id.to_iban_text_view);
            bankNameText = (TextView) itemView.findViewById(R.id.bank_name_text_view);
            amountAndNameText = (TextView) itemView.findViewById(R.id.amount_and_name_text_view);
            statusText = (TextView) itemView.findViewById(R.id.status_text_view);
            dateText = (TextView) itemView.findViewById(R.id.date_text_view);
            timeText = (TextView) itemView.findViewById(R.id.time_text_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the row's position as currently laid out, and the
                    // handler receives it as text.
                    RtgsTransferDetailsAdapter.this.handler.onClick(String.valueOf(ViewHolder.this.getLayoutPosition()));
                }
            });
        }
    }
}
