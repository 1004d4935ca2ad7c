/*
 * Binds standing events to rows of the adp_standingorder layout. getView inflates a row only when
 * no recycled view is offered, caches its three text views in a ViewHolder stored as the view's
 * tag, then fills them with the event's document number, its translated status and its formatted
 * transaction date.
 */
package com.ixnolin.mobilebank.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvavex.android.widget.TextView;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.helpers.Translator;

import java.util.ArrayList;

import net.gartavex.objectmodel.StandingEvent;
import net.gartavex.ui.EntityAdapter;

public final class StandingEventAdapter extends EntityAdapter<StandingEvent> {

    /**
     * Fills the inflater and list fields inherited from EntityAdapter; the list reference is
     * stored as given, so later changes to that list show up on the next getView.
     */
    public StandingEventAdapter(Context context, ArrayList<StandingEvent> arrayList)
    {
        _Inflater = LayoutInflater.from(context);
        _ArrayList = arrayList;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
        // run once per inflated row, not once per bind.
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

        StandingEvent se = _ArrayList.get(pos);

        holder.txtHeader.setString(se.getDocumentNumber());
        holder.txtParamA.setString(Translator.TranslateStandingOrderStatus(convertView.getContext(), se.getStatus()));
        holder.txtParamB.setString(DataHelper.formatDate(se.getTransactionAt()));

        return convertView;
    }

    static class ViewHolder {
        com.telvavex.android.widget.TextView txtHeader;
        com.telvavex.android.widget.TextView txtParamA;
        com.telvavex.android.widget.TextView txtParamB;
    }
}
