/*
 * Displays Periodic entries as a localized type name and a duration phrase, both passed through
 * Persianizer, and shows a progress spinner while an entry is deleting or checking. Its two static
 * helpers map enum values to display text through string-array resources read as neighbouring
 * pairs, and they can be called without an adapter instance.
 */
package com.ixnolin.mobilebank.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvavex.ui.persia.Persianizer;
import com.ixnolin.mobilebank.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import net.gartavex.objectmodel.DurationType;
import net.gartavex.objectmodel.Periodic;
import net.gartavex.objectmodel.PeriodicType;
import net.gartavex.ui.EntityAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter
 */
public final class PeriodicAdapter extends EntityAdapter<Periodic> {
    private static final Logger logger = LoggerFactory.getLogger(PeriodicAdapter.class);

    /**
     * Constructor
     *
     * @param context the context
     * @param rows the Periodic
     */
    public PeriodicAdapter(Context context, ArrayList<Periodic> rows) {
        _Inflater = LayoutInflater.from(context);
        _ArrayList = rows;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = _Inflater.inflate(R.layout.adp_periodic, null);

            holder = new ViewHolder();
            holder.txtPeriodicType = (TextView) convertView.findViewById(R.id.txtPeriodicType);
            holder.txtDuration = (TextView) convertView.findViewById(R.id.txtDuration);
            holder.circularProgressBar = (CircularProgressBar) convertView.findViewById(R.id.progressbar_indeterminate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtPeriodicType.setText(getPeriodicTypeName(convertView.getContext(), _ArrayList.get(position).getType()));
        Persianizer.persianize(convertView.getContext(),holder.txtPeriodicType);
        holder.txtDuration.setText(getDuration(convertView.getContext(), _ArrayList.get(position).getDurationType(),_ArrayList.get(position).getDurationSize()));
        Persianizer.persianize(convertView.getContext(),holder.txtDuration);
        // Either flag shows the spinner; the else branch hides it again so a recycled view does
        // not keep the spinner of an earlier row.
        if(_ArrayList.get(position).isDeleting() || _ArrayList.get(position).isChecking()) {
            holder.circularProgressBar.setVisibility(View.VISIBLE);
        }else
            holder.circularProgressBar.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Scans the periodicType array for the enum's toString and returns the element just before the
     * match; when nothing matches, the raw enum name is returned.
     */
    public static String getPeriodicTypeName(Context context, PeriodicType periodicType ){
        String[] type = context.getResources().getStringArray(R.array.periodicType);
        String result ;
        for (int i = 0; i < type.length; i++) {
            if(type[i].equals(periodicType.toString())) {
                result = type[i - 1] ;
                return result;
            }
        }
        result = periodicType.toString();
        return result ;
    }

    /**
     * durationSize must be non-null, and its text replaces {0} in the duration template before the
     * arrays are searched.
     */
    public static String getDuration(Context context, DurationType durationType, Integer durationSize){
        String durationTitle = context.getString(R.string.periodicAdapter_duration);
        durationTitle = durationTitle.replace("{0}", durationSize.toString());
        String [] duration= context.getResources().getStringArray(R.array.durationType);
        String[] durationData= context.getResources().getStringArray(R.array.duration);
        String result ;
        // Only odd indices are compared, because each enum name at i is paired with its label at i
        // - 1; the loop stops at the end of the shorter array.
        for (int i = 1; (i < duration.length && i < durationData.length);i=i+2) {
            if(duration[i].equals(durationType.toString())) {
                // A size of exactly 1 returns the durationType entry before the match. Any other
                // size fills {1} with the durationData entry at i - 1, so a size of 3 matched at
                // index 3 gives the template with {0} as 3 and {1} as durationData[2].
                if(durationSize == 1){
                    result = duration[i-1] ;
                }else {
                    durationTitle = durationTitle.replace("{1}", durationData[i-1]);
                    return durationTitle;
                }
                return result;
            }
        }
        // Reached only when no pair matches, and the enum name is then shown as it is.
        logger.warn("Have you set the values of strings correctly?!");
        result = durationType.toString();
        return result ;
    }

    /**
     * ViewHolder
     */
    static class ViewHolder {
        TextView txtPeriodicType;
        TextView txtDuration;
        CircularProgressBar circularProgressBar;
    }
}
