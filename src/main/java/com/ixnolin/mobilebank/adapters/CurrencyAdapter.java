/*
 * Lists currencies with a localised title, the currency code and a checkbox that marks the
 * currency as preferred. The checkbox listener is attached once per inflated row and finds its
 * currency through the code placed in the checkbox tag on each bind. It then writes the new
 * preferred flag to that currency and saves it. Titles use the name when the language is English
 * and the description otherwise, and then pass through Persianizer.
 */
package com.ixnolin.mobilebank.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvavex.Language;
import com.telvavex.ui.persia.Persianizer;
import com.ixnolin.mobilebank.AppConfig;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.components.Toast;

import java.util.ArrayList;

import net.gartavex.objectmodel.Currency;
import net.gartavex.objectmodel.CurrencyRepository;
import net.gartavex.ui.EntityAdapter;

/**
 * Adapter of List of Currency
 */
public final class CurrencyAdapter extends EntityAdapter<Currency> {

    static class ViewHolder {
        TextView txtText;
        TextView txtCode;
        CheckBox cbxIsPrefered;
    }

    public CurrencyAdapter(Context context, ArrayList<Currency> currency) {
        _Inflater = LayoutInflater.from(context);
        _ArrayList = currency;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = _Inflater.inflate(R.layout.adp_currency, null);
            holder = new ViewHolder();

            holder.txtText = (TextView) convertView.findViewById(R.id.txtText);
            holder.txtCode = (TextView) convertView.findViewById(R.id.txtCode);
            holder.cbxIsPrefered = (CheckBox) convertView.findViewById(R.id.cbxIsPrefered);

            holder.cbxIsPrefered.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isChecked already reflects the new state, because a CompoundButton toggles
                    // itself before it calls its click listener.
                    boolean isCheckBoxChecked = ((CheckBox) view).isChecked();
                    Currency item = CurrencyRepository.getCurrent().get(view.getTag().toString());
                    CurrencyRepository c = CurrencyRepository.getCurrent();
                    // The guard counts getPreferredAndFromServerCurrencies, not only the
                    // currencies whose preferred flag is set.
                    ArrayList<Currency> pc = c.getPreferredAndFromServerCurrencies();
                    // The last preferred currency cannot be unchecked
                    if (pc.size() == 1 && !isCheckBoxChecked) {
                        ((CheckBox) view).setChecked(true);
                        // The box is checked again and a toast explains why, and nothing is saved
                        // in this case.
                        Toast.popup(view.getContext(), view.getContext().getResources().getString(R.string.act_currencyList_toast_preferred));
                    } else {
                        // In every other case the flag is stored on the repository's currency
                        // object and saved.
                        item.setPreferred(isCheckBoxChecked);
                        item.saveChanges();
                    }

                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtText.setText(AppConfig.getLanguage() == Language.English ?
                _ArrayList.get(position).getName() : _ArrayList.get(position).getDescription());
        Persianizer.persianize(convertView.getContext(), holder.txtText);
        holder.txtCode.setText(_ArrayList.get(position).getCode());
        // setChecked does not fire the click listener, so binding a row never saves anything.
        holder.cbxIsPrefered.setChecked(_ArrayList.get(position).isPreferred());
        // The tag has to be the code, because the listener looks the currency up by it.
        holder.cbxIsPrefered.setTag(_ArrayList.get(position).getCode());

        return convertView;
    }
}
