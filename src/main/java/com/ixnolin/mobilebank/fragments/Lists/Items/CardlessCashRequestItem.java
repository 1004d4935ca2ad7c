/*
 * Models a cardless cash withdrawal request row in a FlexibleAdapter list, with title, amount,
 * date, mobile number and status. The status is turned into text by Translator and picks the
 * colour of the status label and the side bar. Data arrives through setters after construction;
 * bindViewHolder tolerates a missing title but dereferences the mobile number and status, so those
 * must be set before binding. Only REGISTERED requests show the action area, and the resend icon
 * appears only when a mobile number is present. The holder keeps the bound id and hands it to a
 * CardlessItemClickHandler for row clicks, long clicks, resend and cancel.
 */
package com.ixnolin.mobilebank.fragments.Lists.Items;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvavex.android.widget.TextView;
import com.telvavex.ui.gadget.LableValue;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;
import com.ixnolin.mobilebank.helpers.Translator;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

import net.gartavex.objectmodel.CardlessRequestStatus;

public class CardlessCashRequestItem extends AbstractFlexibleItem<CardlessCashRequestItem.ParentViewHolder> {
    private String id;
    private String date;
    private String amount;
    private String title;
    private String mobileNumber;
    private CardlessRequestStatus status;

    /**
     * Typed as the extended handler because the holder needs the resend and cancel callbacks as
     * well as plain clicks.
     */
    private CardlessItemClickHandler mListener;

    public CardlessCashRequestItem(String id, CardlessItemClickHandler mListener) {
        this.setId(id);
        this.mListener = mListener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.card_cardless_cash_request_item;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }


    public CardlessRequestStatus getStatus() {
        return status;
    }

    public void setStatus(CardlessRequestStatus status) {
        this.status = status;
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
     * Two requests are equal when their ids are equal, whatever their status or amount.
     */
    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof CardlessCashRequestItem) {
            CardlessCashRequestItem inItem = (CardlessCashRequestItem) inObject;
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
        adapter.setAnimationOnScrolling(true);
        setSelectable(true);

        Resources resources = holder.getContentView().getContext().getResources();
        // A null, empty or whitespace-only title, for example "   " trimming to "", shows the
        // default title resource instead.
        if (getTitle() == null || getTitle().trim().isEmpty())
            holder.title.setText(resources.getString(R.string.act_cardless_cash_request_default_title));
        else
            holder.title.setText(getTitle());

        holder.amount.setValue(getAmount());
        // The date string is placed into the localised format as it is, with no parsing or
        // reformatting.
        holder.date.setText(String.format(resources.getString(R.string.act_cardless_cash_request_date), getDate()));
        holder.mobileNumber.setValue(getMobileNumber());
        holder.id = getId();
        // The enum constant's name, such as "REGISTERED", is what Translator receives, not a
        // display string.
        holder.status.setText(Translator.TranslateCardlessRequestStatus(holder.getContentView().getContext(), status.name()));
        // Hidden first on every bind so that only the REGISTERED case below shows it again;
        // otherwise a recycled holder could keep it visible.
        holder.action.setVisibility(View.GONE);

        // Compared against "" exactly, so a number made only of spaces still shows the label and
        // resend icon.
        if (getMobileNumber().equals("")) {
            holder.mobileNumber.setVisibility(View.GONE);
            holder.resend.setVisibility(View.GONE);
        } else {
            holder.mobileNumber.setVisibility(View.VISIBLE);
            holder.resend.setVisibility(View.VISIBLE);
        }

        // Each named status maps to the colour resource of the same name, used for both the label
        // text and the side bar.
        switch (getStatus()) {
            case SUCCESSFUL:
                holder.status.setTextColor(resources.getColor(R.color.cardless_request_SUCCESSFUL));
                holder.sidebar.setBackgroundColor(resources.getColor(R.color.cardless_request_SUCCESSFUL));
                break;

            case REGISTERED:
                holder.status.setTextColor(resources.getColor(R.color.cardless_request_REGISTERED));
                holder.sidebar.setBackgroundColor(resources.getColor(R.color.cardless_request_REGISTERED));
                holder.action.setVisibility(View.VISIBLE);
                break;

            case REVERSED:
                holder.status.setTextColor(resources.getColor(R.color.cardless_request_REVERSED));
                holder.sidebar.setBackgroundColor(resources.getColor(R.color.cardless_request_REVERSED));
                break;

            case EXPIRED:
                holder.status.setTextColor(resources.getColor(R.color.cardless_request_EXPIRED));
                holder.sidebar.setBackgroundColor(resources.getColor(R.color.cardless_request_EXPIRED));
                break;

            case CANCELED:
                holder.status.setTextColor(resources.getColor(R.color.cardless_request_CANCELED));
                holder.sidebar.setBackgroundColor(resources.getColor(R.color.cardless_request_CANCELED));
                break;

            case UNKNOWN:
                holder.status.setTextColor(resources.getColor(R.color.cardless_request_UNKNOWN));
                holder.sidebar.setBackgroundColor(resources.getColor(R.color.cardless_request_UNKNOWN));
                break;

            // Any constant without its own case is coloured like UNKNOWN.
            default:
                holder.status.setTextColor(resources.getColor(R.color.cardless_request_UNKNOWN));
                holder.sidebar.setBackgroundColor(resources.getColor(R.color.cardless_request_UNKNOWN));
                break;
        }
    }

    static final class ParentViewHolder extends ExpandableViewHolder {

        public Context mContext;
        private TextView title;
        private LableValue amount;
        private TextView date;
        private LableValue mobileNumber;
        private TextView status;
        private FrameLayout action;
        private ImageView resend;
        private CardlessItemClickHandler iMyViewHolderClicks;
        private View frontView;
        private ImageView cancel;
        private String id;
        private View sidebar;

        public ParentViewHolder(View view, FlexibleAdapter adapter, CardlessItemClickHandler iMyViewHolderClicks) {
            super(view, adapter);
            mContext = view.getContext();
            title = (TextView) view.findViewById(R.id.aaTitle);
            mobileNumber = (LableValue) view.findViewById(R.id.aaMobileNumber);
            amount = (LableValue) view.findViewById(R.id.aaAmount);
            date = (TextView) view.findViewById(R.id.aaDate);
            status = (TextView) view.findViewById(R.id.aaStatus);
            action = (FrameLayout) view.findViewById(R.id.action);
            resend = (ImageView) view.findViewById(R.id.cardless_request_resend);
            cancel = (ImageView) view.findViewById(R.id.cardless_request_cancel);

            sidebar = view.findViewById(R.id.side_bar);

            // Both listeners read the holder's id field at click time, so after recycling they
            // report the request currently bound. The handler field is assigned further down,
            // which works because it is read only when a click happens.
            resend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iMyViewHolderClicks.onResendClick(id);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iMyViewHolderClicks.onCancelClick(id);
                }
            });

            frontView = view;
            this.iMyViewHolderClicks = iMyViewHolderClicks;
        }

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
            // The row click reports the same bound id as the resend and cancel icons.
            iMyViewHolderClicks.onClick(this.id);
            super.onClick(view);
        }

        @Override
        public boolean onLongClick(View view) {
            super.onLongClick(view);
            return iMyViewHolderClicks.onLongClick(id);
        }
    }

    /**
     * Adds per-button callbacks to the plain click handler; each one receives the request id bound
     * to the holder.
     */
    public interface CardlessItemClickHandler extends ViewHolderClickHandler {
        void onResendClick(String id);

        void onCancelClick(String id);
    }
}
