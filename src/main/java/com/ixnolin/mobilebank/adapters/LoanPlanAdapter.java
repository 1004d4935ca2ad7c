/*
 * Shows LoanPlan rows as a name, a labeled rate and a labeled code, reusing each recycled view's
 * ViewHolder from its tag. The labels and the percent sign come from string resources on every
 * bind.
 */
package com.ixnolin.mobilebank.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvavex.android.widget.TextView;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;

import java.util.ArrayList;

import net.gartavex.objectmodel.LoanPlan;
import net.gartavex.ui.EntityAdapter;

/**
 * Adapter
 */
public final class LoanPlanAdapter extends EntityAdapter<LoanPlan> {
    /**
     * Constructor
     *
     * @param context the context
     * @param rows the LoanPlan
     */
    public LoanPlanAdapter(Context context, ArrayList<LoanPlan> rows) {
        _Inflater = LayoutInflater.from(context);
        _ArrayList = rows;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a fresh inflation builds and tags a ViewHolder; recycled views reuse the one stored
        // in their tag.
        if (convertView == null) {
            convertView = _Inflater.inflate(R.layout.adp_loanplan, null);

            holder = new ViewHolder();
            holder.txtText = (TextView) convertView.findViewById(R.id.txtText);
            holder.txtRate = (TextView) convertView.findViewById(R.id.txtRate);
            holder.txtCode = (TextView) convertView.findViewById(R.id.txtCode);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The name is set without any check for an empty value.
        holder.txtText.setString(_ArrayList.get(position).getName());
        String sign_word_percentage = convertView.getContext().getResources().getString(R.string.tosan_mb_percentage);
        // Decorator.decorate joins the rate with the percent sign, and on the next line the rate
        // label and one space go in front of the result.
        String strRate = Decorator.decorate(_ArrayList.get(position).getRate(), sign_word_percentage);
        String sign_word = convertView.getContext().getResources().getString(R.string.frm_interestPlan_rate);
        holder.txtRate.setString(sign_word+" "+strRate);
        // sign_word is reused for the code label, and the code follows that label after one space.
        sign_word = convertView.getContext().getResources().getString(R.string.frm_interestPlan_code);
        holder.txtCode.setText(sign_word+" "+_ArrayList.get(position).getCode());

        return convertView;
    }

    /**
     * ViewHolder
     */
    static class ViewHolder {
        TextView txtText;
        TextView txtRate;
        TextView txtCode;
    }
}
