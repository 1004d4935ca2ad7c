/*
 * Renders each ACH report as a list row with the view-holder pattern: a row is inflated once, its
 * three text views are cached in its tag, and the row is reused for later positions. The header
 * shows the destination owner's name, or the destination IBAN when the name is blank; the other
 * two lines show the formatted creation date and the translated status.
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

import net.gartavex.objectmodel.AchReport;
import net.gartavex.ui.EntityAdapter;

public final class AchTransactionAdapter extends EntityAdapter<AchReport> {

    /**
     * Cached child views of one row, stored as the row's tag so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView txtHeader;
        TextView txtParamA;
        TextView txtParamB;
    }

    public AchTransactionAdapter(Context context, ArrayList<AchReport> achReports) {
        _Inflater = LayoutInflater.from(context);
        _ArrayList = achReports;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // convertView is null only when the list has no recycled row to offer; otherwise the
        // holder saved in its tag is reused.
        if (convertView == null) {
            convertView = _Inflater.inflate(R.layout.adp_achlist_item, null);
            holder = new ViewHolder();
            holder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
            holder.txtParamA = (TextView) convertView.findViewById(R.id.txtParamA);
            holder.txtParamB = (TextView) convertView.findViewById(R.id.txtParamB);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AchReport item = _ArrayList.get(position);

        // Example: an owner name of two spaces trims to empty, so the IBAN is shown instead.
        holder.txtHeader.setText(stringItemIsNotNullOrEmpty(item.getDestinationOwnerName()) ?
                item.getDestinationOwnerName() : item.getDestinationIban());

        holder.txtParamB.setString(DataHelper.formatDate(item.getCreatedAt()));
        holder.txtParamA.setString(Translator.TranslateAchStatus(convertView.getContext(), (item.getStatus())));

        return convertView;
    }

    /**
     * True only for a non-null string that contains at least one non-whitespace character.
     */
    private boolean stringItemIsNotNullOrEmpty(String str) {
        return str != null && !str.trim().isEmpty();
    }
}
