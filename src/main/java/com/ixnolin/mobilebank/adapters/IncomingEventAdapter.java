/*
 * Shows IncomingEvent rows in the standing-order row layout, reusing recycled views through a
 * ViewHolder kept in the view tag. Each row's header is the target number, the first parameter is
 * a success or failure message and the second is the formatted transaction time.
 */
package com.ixnolin.mobilebank.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvavex.android.widget.TextView;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.R;

import java.util.ArrayList;

import net.gartavex.objectmodel.IncomingEvent;
import net.gartavex.ui.EntityAdapter;

/**
 * Adapter
 */
public final class IncomingEventAdapter extends EntityAdapter<IncomingEvent> {
    /**
     * Constructor
     *
     * @param context the context
     * @param rows the IncomingEvent
     */
    public IncomingEventAdapter(Context context, ArrayList<IncomingEvent> rows) {
        _Inflater = LayoutInflater.from(context);
        _ArrayList = rows;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a freshly inflated view gets a new ViewHolder; a recycled view must carry a
        // ViewHolder of this class in its tag, or the cast below fails.
        if (convertView == null) {
            convertView = _Inflater.inflate(R.layout.adp_standingorder, null);

            holder = new ViewHolder();
            holder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
            holder.txtParamA = (TextView) convertView.findViewById(R.id.txtParamA);
            holder.txtParamB = (TextView) convertView.findViewById(R.id.txtParamB);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null row skips binding entirely and leaves whatever text the view already held.
        IncomingEvent row = _ArrayList.get(position);

        if (row != null) {
            // A missing target gives an empty header instead of a null dereference.
            holder.txtHeader.setString((row.getTarget() != null) ? row.getTarget().getNumber() : "");
            // isSuccess picks one of two string resources, resolved through the view's resources
            // so that the current locale applies.
            String status = convertView.getResources().getString((row.isSuccess()) ? R.string.tosan_mb_message_on_incomingEvent_success :
                    R.string.tosan_mb_message_on_incomingEvent_failure);
            holder.txtParamA.setString(status);
            holder.txtParamB.setString(DataHelper.formatDate(row.getTransactionAt()));
        }

        return convertView;
    }

    /**
     * ViewHolder
     */
    static class ViewHolder {
        TextView txtHeader;
        TextView txtParamA;
        TextView txtParamB;
    }
}
