/*
 * Lists loans with an icon, an optional detail arrow, a header, a translated status and a
 * decorated amount, caching child views in a ViewHolder tagged on each recycled view. getView
 * stores the loan number in the icon's tag on every bind. The icon's click listener is attached
 * once, when the view is inflated, and uses that tag to fetch the loan from
 * LoanRepository.getCurrent() and toggle the header between the loan's name and its number.
 */
package com.ixnolin.mobilebank.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvavex.android.widget.TextView;
import com.telvavex.ui.UiUtil;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.helpers.Translator;

import java.util.ArrayList;

import net.gartavex.objectmodel.Loan;
import net.gartavex.objectmodel.LoanRepository;
import net.gartavex.ui.EntityAdapter;

/**
 * Adapter
 */
public final class LoanAdapter extends EntityAdapter<Loan> {

    /**
     * Kept for looking up the icon tint color; the rest of the binding uses the view's own
     * context.
     */
    private Context context;

    /**
     * Constructor
     *
     * @param context the context
     * @param rows the Loan
     */
    public LoanAdapter(Context context, ArrayList<Loan> rows) {
        this.context = context;
        _Inflater = LayoutInflater.from(context);
        _ArrayList = rows;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = _Inflater.inflate(R.layout.adp_loan, null);

            holder = new ViewHolder();
            holder.imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
            holder.txtParamA = (TextView) convertView.findViewById(R.id.txtParamA);
            holder.txtParamB = (TextView) convertView.findViewById(R.id.txtParamB);
            // The anonymous listener must reach this particular holder, so the holder is captured
            // in a final local variable.
            final ViewHolder clickHolder = holder;
            holder.imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Loan loan=LoanRepository.getCurrent().get(v.getTag().toString());
                    // A loan with an empty name never toggles, so the header stays on the number
                    // set in getView.
                    if (loan.getName().length() != 0) {
                        if (clickHolder.txtHeader.getText().equals(loan.getName()))
                            clickHolder.txtHeader.setText(loan.getNumber());
                        else clickHolder.txtHeader.setText(loan.getName());

                    }
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Loan row = _ArrayList.get(position);

        // INVISIBLE rather than GONE keeps the arrow's space, so rows line up whether or not
        // details exist.
        if (!row.isDetailAvailable()) {
            holder.imgArrow.setVisibility(View.INVISIBLE);
        } else {
            holder.imgArrow.setVisibility(View.VISIBLE);
        }
        // Set on every bind, so after recycling the click handler looks up the loan now shown, not
        // the one the view was first inflated for.
        holder.imgIcon.setTag(row.getNumber());
        holder.imgIcon.setImageDrawable(UiUtil.TintImage(convertView.getResources().getDrawable(R.drawable.icon_loan),
                context.getResources().getColorStateList(R.color.colorPrimary)));
        holder.txtHeader.setString((row.getName().length() != 0) ? row.getName() : row.getNumber());
        holder.txtParamA.setString(Translator.TranslateLoanStatus(convertView.getContext(), row.getStatus()));
        String sign_word = convertView.getContext().getResources().getString(R.string.tosan_mb_loan_amount);
        sign_word = Decorator.decorate(sign_word,row.getAmount(),true);
        holder.txtParamB.setString(sign_word);

        return convertView;
    }

    /**
     * ViewHolder
     */
    static class ViewHolder {
        ImageView imgArrow;
        ImageView imgIcon;
        TextView txtHeader;
        TextView txtParamA;
        TextView txtParamB;
    }
}
