/*
 * A statement-day header that shows a preformatted total string next to the title. The item holds
 * the string, and its binding writes it into statement_header_total after the base class sets the
 * title. Its layout and view ids are its own, separate from those of the colour-bar headers.
 */
package com.ixnolin.mobilebank.fragments.Lists.Items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnolin.mobilebank.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Section header of a statement list (one per day): the day's title and the total of its
 * movements. Rows of one day share it; headers are equal by id.
 */
public class HeaderStatementItem extends SectionHeaderItem<HeaderStatementItem.HeaderViewHolder> {

    /**
     * Shown exactly as given, with no formatting here. It stays null until set, and TextView shows
     * a null value as empty text.
     */
    private String totalAmountValue;

    public HeaderStatementItem(String id) {
        super(id);
    }

    public String getTotalAmountValue() {
        return totalAmountValue;
    }

    public void setTotalAmountValue(String totalAmountValue) {
        this.totalAmountValue = totalAmountValue;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_statement_header_item;
    }

    @Override
    public HeaderViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);
        // Runs on every bind, so a changed total appears once the item is bound again.
        holder.totalAmount.setText(getTotalAmountValue());
    }

    static final class HeaderViewHolder extends TitleViewHolder {
        final TextView totalAmount;

        HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, R.id.statement_header_title);
            totalAmount = (TextView) view.findViewById(R.id.statement_header_total);
        }
    }
}
