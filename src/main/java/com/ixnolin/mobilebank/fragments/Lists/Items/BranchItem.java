/*
 * Models a bank branch row showing a name and a code in a FlexibleAdapter list. The id is fixed at
 * construction and alone drives equality; name and code come from setters and are copied into the
 * holder on each bind. When Validator.isNull reports false for the code, it is combined with a
 * localised title through Decorator.decorate; otherwise it is set as it is. Tapping a row passes
 * the bound branch code, not the id, to the click handler. Rows can't be swiped or dragged and
 * never report a header.
 */
package com.ixnolin.mobilebank.fragments.Lists.Items;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnolin.mobilebank.Decorator;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

import net.gartavex.Validator;

public class BranchItem extends AbstractFlexibleItem<BranchItem.ParentViewHolder> implements ISectionable<BranchItem.ParentViewHolder, HeaderLoanItem> {

    private String id;
    private String branchName;
    private String branchCode;
    private ViewHolderClickHandler mListener;

    public BranchItem(String id, ViewHolderClickHandler mListener) {
        this.setId(id);
        this.mListener = mListener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.adp_branchinfo;
    }

    /**
     * Always null, and setHeader ignores its argument, so the item stays outside any section even
     * if one is assigned.
     */
    @Override
    public HeaderLoanItem getHeader() {
        return null;
    }

    @Override
    public void setHeader(HeaderLoanItem header) {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String getBranchName() {
        return branchName;
    }

    public void setBranchName(String text) {
        this.branchName = text;
    }

    private String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    @Override
    public ParentViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ParentViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter, mListener);
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    /**
     * Two branch items are equal when their ids are equal; name and code don't take part.
     */
    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof BranchItem) {
            BranchItem inItem = (BranchItem) inObject;
            return this.id.equals(inItem.id);
        }
        return false;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ParentViewHolder holder, int position, List payloads) {
        // Runs on every bind: turns on scroll animation for the whole adapter and marks this item
        // selectable.
        adapter.setAnimationOnScrolling(true);
        setSelectable(true);

        Resources resources = holder.getContentView().getContext().getResources();
        holder.txtBranchName.setText(getBranchName());
        // The branch of the check is decided only by what Validator.isNull returns for the code;
        // the title resource is fetched only on the decorated path.
        if (Validator.isNull(getBranchCode()))
            holder.txtBranchCode.setText(getBranchCode());
        else {
            String codeTitle = resources.getString(R.string.tosan_mb_branch_code_title);
            String codeTitleAndValue;
            codeTitleAndValue = Decorator.decorate(getBranchCode(), codeTitle);
            holder.txtBranchCode.setText(codeTitleAndValue);
        }
        // The holder keeps the raw code, not the decorated text, because that is what a click
        // reports.
        holder.branchCode = getBranchCode();
    }

    static final class ParentViewHolder extends ExpandableViewHolder {

        public Context mContext;
        private TextView txtBranchName;
        private TextView txtBranchCode;
        private ViewHolderClickHandler iMyViewHolderClicks;

        private String branchCode;
        private View frontView;

        public ParentViewHolder(View view, FlexibleAdapter adapter, ViewHolderClickHandler iMyViewHolderClicks) {
            super(view, adapter);
            mContext = view.getContext();
            txtBranchName = (TextView) view.findViewById(R.id.txtText);
            txtBranchCode = (TextView) view.findViewById(R.id.txtCode);
            frontView = view;
            this.iMyViewHolderClicks = iMyViewHolderClicks;
        }

        /**
         * Zero keeps an activated row flat instead of raising it.
         */
        @Override
        public float getActivationElevation() {
            return 0f;
        }

        @Override
        public View getFrontView() {
            return frontView;
        }

        @Override
        public void onClick(View view) {
            // The handler receives the code stored on the last bind, then the library processes
            // the click.
            iMyViewHolderClicks.onClick(branchCode);
            super.onClick(view);
        }
    }
}
