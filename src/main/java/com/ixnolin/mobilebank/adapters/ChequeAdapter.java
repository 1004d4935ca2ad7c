/*
 * Renders each cheque as a list row: an incoming or outgoing icon, the cheque number set into a
 * localised label, an amount line, and the translated status. Rows are recycled through a view
 * holder, so every field is written again on each bind.
 */
package com.ixnolin.mobilebank.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvavex.android.widget.TextView;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.helpers.Translator;

import java.util.ArrayList;

import net.gartavex.objectmodel.Cheque;
import net.gartavex.objectmodel.ChequeType;
import net.gartavex.ui.EntityAdapter;

public final class ChequeAdapter extends EntityAdapter<Cheque> {

    static class ViewHolder {
        TextView txtHeader;
        TextView txtParamA;
        TextView txtParamB;
        ImageView imgIcon;
    }

    public ChequeAdapter(Context context, ArrayList<Cheque> cheques) {
        _Inflater = LayoutInflater.from(context);
        _ArrayList = cheques;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = _Inflater.inflate(R.layout.adp_cheque, null);
            holder = new ViewHolder();

            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
            holder.txtParamA = (TextView) convertView.findViewById(R.id.txtParamA);
            holder.txtParamB = (TextView) convertView.findViewById(R.id.txtParamB);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Cheque item = _ArrayList.get(position);

        // Any type other than Incoming gets the outgoing icon.
        holder.imgIcon.setBackgroundResource((item.getType() ==
                ChequeType.Incoming) ?
                R.drawable.ico_cheque_incoming : R.drawable.ico_cheque_outgoing);

        String chequeNumber = convertView.getResources().getString(R.string.tosan_mb_cheque_number);
        // Decorator puts the cheque number into the label taken from the string resource.
        chequeNumber = Decorator.decorate(item.getNumber(), chequeNumber);
        holder.txtHeader.setString(chequeNumber);

        // The amount is hidden only for the exact, case-sensitive statuses USED, HOLD and
        // INTERBANK_BLOCK; any other status, including one not listed here, shows it.
        boolean displayAmount = true;
        if(item.getStatus().equals("USED")||item.getStatus().equals("HOLD")||item.getStatus().equals("INTERBANK_BLOCK")){
            displayAmount = false;
        }

        if (displayAmount)
        {
            String amount = convertView.getResources().getString(R.string.tosan_mb_cheque_amount);
            amount = Decorator.decorate(amount, item.getAmount(), true);
            holder.txtParamA.setString(amount);
        }else
        {
            // The amount line is set to an empty string rather than left alone, so a recycled row
            // never shows the previous cheque's amount.
            holder.txtParamA.setString("");
        }


        // The status line is filled for every status, including those that hide the amount.
        String status = Translator.TranslateCheqStatus(convertView.getContext(), item.getStatus());
        holder.txtParamB.setString(status);

        return convertView;
    }
}
