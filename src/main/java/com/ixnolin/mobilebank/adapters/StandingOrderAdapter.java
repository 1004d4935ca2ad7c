/*
 * Binds standing orders to rows of the same adp_standingorder layout that standing events use,
 * with the same recycle-and-ViewHolder pattern. Each row shows the number of the order's source in
 * the header, a fixed created-at label and the formatted creation date.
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

import net.gartavex.objectmodel.StandingOrder;
import net.gartavex.ui.EntityAdapter;

public final class StandingOrderAdapter extends EntityAdapter<StandingOrder> {

    /**
     * Stores the inherited inflater and list fields; the list reference is kept as passed in.
     */
    public StandingOrderAdapter(Context context, ArrayList<StandingOrder> arrayList)
    {
        _Inflater = LayoutInflater.from(context);
        _ArrayList = arrayList;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = _Inflater.inflate(R.layout.adp_standingorder, null);
            holder = new ViewHolder();

            holder.txtHeader = (com.telvavex.android.widget.TextView) convertView.findViewById(R.id.txtHeader);
            holder.txtParamA = (com.telvavex.android.widget.TextView) convertView.findViewById(R.id.txtParamA);
            holder.txtParamB = (com.telvavex.android.widget.TextView) convertView.findViewById(R.id.txtParamB);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StandingOrder se = _ArrayList.get(pos);

        holder.txtHeader.setString(se.getSource().getNumber());
        // Unlike the event adapter, the middle field gets a constant label resource rather than a
        // value from the item, so every row shows the same text there.
        holder.txtParamA.setString(R.string.standingEvent_pageA_CreatedAt);
        holder.txtParamB.setString(DataHelper.formatDate(se.getCreatedAt()));

        return convertView;
    }

    static class ViewHolder {
        com.telvavex.android.widget.TextView txtHeader;
        com.telvavex.android.widget.TextView txtParamA;
        com.telvavex.android.widget.TextView txtParamB;
    }
}
