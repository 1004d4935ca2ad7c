/*
 * Renders each card as a list row: a header with the card number, an icon chosen by the number's
 * prefix, an arrow shown only for active cards, and a withdrawable-balance line when the card
 * reports a net deposit. Rows are recycled through a view holder. The icon's click listener is
 * attached once per inflated row and finds its card through the icon's tag. getView resets that
 * tag to the current card number on every bind, so a recycled row toggles the card it now shows.
 */
package com.ixnolin.mobilebank.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvavex.android.widget.TextView;
import com.telvavex.ui.UiUtil;
import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;

import java.util.ArrayList;

import net.gartavex.Validator;
import net.gartavex.objectmodel.Card;
import net.gartavex.objectmodel.CardRepository;
import net.gartavex.ui.EntityAdapter;

public final class CardAdapter extends EntityAdapter<Card> {

    static class ViewHolder {
        TextView txtHeader;
        TextView txtParamA;
        TextView txtParamB;
        ImageView imgIcon;
        ImageView imgArrow;
    }

    /**
     * Kept so the not-available string can be read each time a row is bound.
     */
    private Context context;

    public CardAdapter(Context context, ArrayList<Card> cards) {
        this.context = context;
        _Inflater = LayoutInflater.from(context);
        _ArrayList = cards;
    }

    /**
     * Compares the first six characters of the card number with the configured issuer prefix: a
     * match gets icon_card and anything else icon_shetab, both tinted with the primary colour.
     */
    private Drawable getIcon(Context context, Card item) {
        String shetabPrefix = context.getResources().getString(R.string.usrConfig_issuer_card_prefix);
        if (item.getNumber().substring(0, 6).equals(shetabPrefix)) {
            return UiUtil.TintImage(context.getResources().getDrawable(R.drawable.icon_card), context.getResources().getColorStateList(R.color.colorPrimary));
        } else {
            return UiUtil.TintImage(context.getResources().getDrawable(R.drawable.icon_shetab), context.getResources().getColorStateList(R.color.colorPrimary));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final copy of the holder, so the anonymous click listener can capture it.
        final ViewHolder holderRef;
        ViewHolder holder;
        String notAvailable = context.getResources().getString(R.string.tosan_mb_not_available);
        if (convertView == null) {
            convertView = _Inflater.inflate(R.layout.adp_card, null);
            holder = new ViewHolder();

            holder.imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
            holder.txtParamA = (TextView) convertView.findViewById(R.id.txtParamA);
            holder.txtParamB = (TextView) convertView.findViewById(R.id.txtParamB);

            holderRef = holder;

            // Tapping the icon toggles the header between card name and card number
            holder.imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card is looked up by the number held in the icon's tag, not by adapter
                    // position, so the listener keeps pointing at the right card after the row is
                    // recycled.
                    Card item = CardRepository.getCurrent().get(v.getTag().toString());
                    // A card with an empty name keeps showing its number when the icon is tapped.
                    if (!item.getName().isEmpty()) {
                        if (holderRef.txtHeader.getText().equals(item.getName())) {
                            holderRef.txtHeader.setText(item.getNumber());
                        } else {
                            holderRef.txtHeader.setText(item.getName());
                        }
                    }
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Card item = _ArrayList.get(position);

        // INVISIBLE rather than GONE keeps the arrow's space in the layout for inactive cards too.
        if (item.isCardStatusActive()) {
            holder.imgArrow.setVisibility(View.VISIBLE);
        } else {
            holder.imgArrow.setVisibility(View.INVISIBLE);
        }
        holder.imgIcon.setTag(item.getNumber());
        holder.imgIcon.setImageDrawable(getIcon(convertView.getContext(), item));

        // Each bind resets the header to the number, which undoes any name toggle left from the
        // row's previous card.
        holder.txtHeader.setString(item.getNumber());
        if (item.getNetDeposited() != null) {
            holder.txtParamA.setString(R.string.tosan_mb_balance_withdrawable);
            // Example: a net deposit whose value is null shows the not-available text; otherwise
            // the withdrawable amount is decorated and shown, not the net deposit itself.
            holder.txtParamB.setString(!Validator.isNull(item.getNetDeposited().getValue()) ?
                    Decorator.decorate(item.getWithdrawable()) : notAvailable);
        } else {
            // Both lines are blanked so a recycled row does not keep the previous card's balance.
            holder.txtParamA.setString("");
            holder.txtParamB.setString("");
        }
        return convertView;
    }
}
