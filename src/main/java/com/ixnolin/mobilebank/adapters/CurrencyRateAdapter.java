/*
 * Shows each currency rate as a row with its title, code, selling price and buying price,
 * formatted against the app's configured currency. Each price goes through the same three-way
 * choice: a null price shows one highlighted message, a zero price shows another, and any other
 * value is decorated with its title, with only the title part highlighted. Rows are recycled
 * through a view holder, so all four fields are written on every bind.
 */
package com.ixnolin.mobilebank.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvavex.Language;
import com.telvavex.Utils.TextHighLighter;
import com.telvavex.android.widget.TextView;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;

import java.math.BigDecimal;
import java.util.ArrayList;

import net.gartavex.Validator;
import net.gartavex.objectmodel.Currency;
import net.gartavex.objectmodel.CurrencyRate;
import net.gartavex.objectmodel.CurrencyRepository;
import net.gartavex.ui.EntityAdapter;

/**
 * Adapter of Currency Rates
 * @see CurrencyRate
 */
public final class CurrencyRateAdapter extends EntityAdapter<CurrencyRate> {

    static class ViewHolder {
        TextView txtText;
        TextView txtCode;
        TextView txtSellingPrice;
        TextView txtBuyingPrice;
    }

    public CurrencyRateAdapter(Context context, ArrayList<CurrencyRate> currencyRate) {
        _Inflater = LayoutInflater.from(context);
        _ArrayList = currencyRate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = _Inflater.inflate(R.layout.adp_currencyrate, null);
            holder = new ViewHolder();

            holder.txtText = (TextView) convertView.findViewById(R.id.txtText);
            holder.txtCode = (TextView) convertView.findViewById(R.id.txtCode);
            holder.txtSellingPrice = (TextView) convertView.findViewById(R.id.txtSellingPrice);
            holder.txtBuyingPrice = (TextView) convertView.findViewById(R.id.txtBuyingPrice);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Looked up once per bind from the configured currency code, then passed to Decorator for
        // both prices.
        Currency currentCurrency = CurrencyRepository.getCurrent().get(AppConfig.getCurrency());
        CurrencyRate item = _ArrayList.get(position);
        Resources res = convertView.getContext().getResources();


        // In English the title shows the currency code, so the title and code fields show the same
        // text; in other languages it shows the description.
        holder.txtText.setString(AppConfig.getLanguage() == Language.English ? item.getCurrency().getCode() : item.getCurrency().getDescription());
        holder.txtCode.setString(item.getCurrency().getCode());
        // Validator.isNull is checked first, so the equals test below only runs on a non-null
        // price.
        if (Validator.isNull(item.getSellingPrice())) {
            holder.txtSellingPrice.setText(TextHighLighter.getHighLightedText(res.getString(R.string.tosan_mb_adapter_currencyRate_e), res.getColor(R.color.app_texts_script)));
        } else if (item.getSellingPrice().equals(new BigDecimal(0))) {
            holder.txtSellingPrice.setText(TextHighLighter.getHighLightedText(res.getString(R.string.tosan_mb_adapter_currencyRate_d), res.getColor(R.color.app_texts_script)));
        } else {
            String currencyTitle = res.getString(R.string.tosan_mb_currency_rate_selling_title);
            // Example: with title T, Decorator builds the value from T, the price and the current
            // currency, and getPartiallyHighLightedText colours only the T part of that string.
            String value = Decorator.decorate(currencyTitle, item.getSellingPrice(), currentCurrency);
            holder.txtSellingPrice.setText(TextHighLighter.getPartiallyHighLightedText(value, currencyTitle, res.getColor(R.color.app_texts_script)));
        }
        // The buying price follows the same three rules, using getShopingPrice and the shoping
        // title resource.
        if (Validator.isNull(item.getShopingPrice())) {
            holder.txtBuyingPrice.setText(TextHighLighter.getHighLightedText(res.getString(R.string.tosan_mb_adapter_currencyRate_e), res.getColor(R.color.app_texts_script)));
        } else if (item.getShopingPrice().equals(new BigDecimal(0))) {
            holder.txtBuyingPrice.setText(TextHighLighter.getHighLightedText(res.getString(R.string.tosan_mb_adapter_currencyRate_d), res.getColor(R.color.app_texts_script)));
        } else {
            String currencyTitle = res.getString(R.string.tosan_mb_currency_rate_shoping_title);
            String value = Decorator.decorate(currencyTitle, item.getShopingPrice(), currentCurrency);
            holder.txtBuyingPrice.setText(TextHighLighter.getPartiallyHighLightedText(value, currencyTitle, res.getColor(R.color.app_texts_script)));
        }
        return convertView;
    }
}
