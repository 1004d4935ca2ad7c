/*
 * Renders InterestPlan rows as four labeled lines: the name, the rate with a percent sign, the
 * currency and the plan code, using a ViewHolder cached in each recycled view's tag. The currency
 * line shows the currency code when the app language is English and its description otherwise.
 * Each label is read from string resources at bind time.
 */
package com.ixnolin.mobilebank.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvavex.Language;
import com.telvavex.android.widget.TextView;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;

import java.util.ArrayList;

import net.gartavex.objectmodel.Currency;
import net.gartavex.objectmodel.InterestPlan;
import net.gartavex.ui.EntityAdapter;

/**
 * Adapter
 */
public final class InterestPlanAdapter extends EntityAdapter<InterestPlan> {
    /**
     * Constructor
     *
     * @param context the context
     * @param rows the InterestPlan
     */
    public InterestPlanAdapter(Context context, ArrayList<InterestPlan> rows) {
        _Inflater = LayoutInflater.from(context);
        _ArrayList = rows;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = _Inflater.inflate(R.layout.adp_interestplan, null);

            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtRate = (TextView) convertView.findViewById(R.id.txtRate);
            holder.txtCurrency = (TextView) convertView.findViewById(R.id.txtCurrency);
            holder.txtCode = (TextView) convertView.findViewById(R.id.txtCurrencyCode);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The name is set only when it is non-empty; otherwise it is cleared so a recycled view
        // does not keep the previous row's name.
        if (_ArrayList.get(position).getName().length() != 0)
            holder.txtName.setText(_ArrayList.get(position).getName());
        else
            holder.txtName.setText("");
        // res is fetched once and reused for the labels below; the percent sign on the next line
        // is looked up separately in the same way.
        Resources res = convertView.getContext().getResources();
        String sign_word_percentage = convertView.getContext().getResources().getString(R.string.tosan_mb_percentage);
        // Decorator.decorate receives the rate and the percent sign, and two lines down the rate
        // label and one space are placed in front of the result.
        String strRate = Decorator.decorate(_ArrayList.get(position).getRate(), sign_word_percentage);
        String rateTitle = res.getString(R.string.frm_interestPlan_rate);
        holder.txtRate.setText(rateTitle+" "+strRate);

        String currency;
        // getCurrency must return a non-null Currency, since both branches below call a method on
        // it.
        Currency currency1 = _ArrayList.get(position).getCurrency();
        String currencyValue;
        // Only Language.English selects the short code; every other language shows the
        // description.
        if (AppConfig.getLanguage() == Language.English) {
            currencyValue = currency1.getCode();
        } else currencyValue = currency1.getDescription();

        currency = res.getString(R.string.tosan_mb_currency_type) + " " + currencyValue;
        holder.txtCurrency.setText(currency);
        // rateTitle is reused here to hold the plan code label, not a rate title.
        rateTitle = res.getString(R.string.frm_interestPlan_code);
        holder.txtCode.setText(rateTitle+" "+_ArrayList.get(position).getCode());

        return convertView;
    }

    /**
     * ViewHolder
     */
    static class ViewHolder {
        TextView txtName;
        TextView txtCurrency;
        TextView txtRate;
        TextView txtCode;
    }
}
