/*
 * Models one device in the user's device list for a FlexibleAdapter-backed RecyclerView. The
 * constructor takes only the device id, click handler and context. Model, session status and
 * last-login date come from setters afterwards, and bindViewHolder reads all three, so they must
 * be set before the adapter binds the item. Binding colours the status circle and the
 * current-device badge by whether the session is VALID. It shows the last login or a "none" text,
 * and reveals the badge only when this id equals the registered device id of the current login
 * setting. The ViewHolder reports clicks and long clicks to the handler with the bound device id.
 */
package com.ixnolin.mobilebank.fragments.Lists.Items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvavex.android.widget.TextView;
import com.ixnolin.mobilebank.DataHelper;
import com.ixnolin.mobilebank.R;
import com.ixnolin.mobilebank.fragments.Lists.ViewHolderClickHandler;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.Date;
import java.util.List;

import net.gartavex.objectmodel.DeviceSessionStatusType;
import net.gartavex.objectmodel.LoginSetting;
import net.gartavex.objectmodel.LoginSettingRepository;

public class AuthorizeDeviceItem extends AbstractFlexibleItem<AuthorizeDeviceItem.ViewHolder> {
    /**
     * Handed to every ViewHolder this item creates, so all rows built from it report to the same
     * handler.
     */
    private ViewHolderClickHandler listener;
    // List item variables
    private String deviceId;
    private String model;
    private DeviceSessionStatusType sessionStatusType;
    private Date lastLogin;
    private Context context;
    /**
     * Read once, when the item is constructed, from the repository's current entry; a later change
     * there is not seen by this item.
     */
    private LoginSetting loginSetting = LoginSettingRepository.getCurrent().getLoginSetting();

    public AuthorizeDeviceItem(String deviceId, ViewHolderClickHandler listener, Context context) {
        this.deviceId = deviceId;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        // Inflated with attachToRoot false so the RecyclerView adds the view itself, while the
        // parent still supplies layout params.
        return new ViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter, listener);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ViewHolder holder, int position, List payloads) {
        // Holders are recycled across items, so the id is rewritten on every bind and clicks
        // always report the device currently shown.
        holder.deviceID = deviceId;

        holder.deviceModel.setText(model);

        // Any status other than VALID, not just an explicit invalid one, gets the invalid
        // drawables for both the circle and the badge.
        if (sessionStatusType.equals(DeviceSessionStatusType.VALID))
        {
            holder.deviceCircle.setBackground(context.getResources().getDrawable(R.drawable.device_valid_circle_notification));
            holder.currentDevice.setBackground(context.getResources().getDrawable(R.drawable.rect_notification_current_device_valid));
        } else {
            holder.deviceCircle.setBackground(context.getResources().getDrawable(R.drawable.device_invalid_circle_notification));
            holder.currentDevice.setBackground(context.getResources().getDrawable(R.drawable.rect_notification_current_device_invalid));
        }

        // A null date and a date at epoch millisecond 0 both count as no login: the last_login
        // format gets the localised "none" text in its placeholder instead of a formatted date.
        if (lastLogin == null || lastLogin.getTime() == 0)
            holder.lastLogin.setText(String.format(context.getResources().getString(R.string.last_login), context.getResources().getString(R.string.none)));
        else
            holder.lastLogin.setText(String.format(context.getResources().getString(R.string.last_login), DataHelper.formatDate(lastLogin)));

        // The badge background was already set above in both branches, so it has the right colour
        // whenever this makes it visible.
        if (loginSetting.getRegisteredDeviceId().equals(deviceId))
        {
            holder.currentDevice.setVisibility(View.VISIBLE);
        } else
        {
            holder.currentDevice.setVisibility(View.GONE);
        }

        // Kept so a long click on this holder can select the matching adapter position.
        holder.position = position;

        // A recycled holder may still carry the selection colour painted in onLongClick, so an
        // unselected row gets the background saved at construction back.
        if (adapter.isSelected(position))
            holder.frontView.setBackgroundColor(context.getResources().getColor(R.color.material_color_blue_grey_200));
        else
            holder.frontView.setBackground(holder.defaultBackground);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.authorize_device_list_item;
    }

    /**
     * Equal when the device ids match, regardless of model, status or last login.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof AuthorizeDeviceItem) {
            AuthorizeDeviceItem item = (AuthorizeDeviceItem) o;
            return item.deviceId.equals(deviceId);
        }
        return false;
    }

    public static class ViewHolder extends ExpandableViewHolder {

        private TextView deviceModel;
        private View deviceCircle;
        private TextView lastLogin;
        private TextView currentDevice;
        private View frontView;
        private Drawable defaultBackground;
        private ViewHolderClickHandler listener;

        private int position;
        private String deviceID;

        public ViewHolder(View view, FlexibleAdapter adapter, ViewHolderClickHandler listener) {
            super(view, adapter);
            deviceModel = (TextView) view.findViewById(R.id.device_item_model);
            deviceCircle = view.findViewById(R.id.device_item_circle);
            lastLogin = (TextView) view.findViewById(R.id.device_item_last_login);
            currentDevice = (TextView) view.findViewById(R.id.device_item_current);

            frontView = view;
            // Captured before any selection colour is applied, so bindViewHolder can restore the
            // layout's own background.
            defaultBackground = view.getBackground();

            this.listener = listener;
        }

        @Override
        public View getFrontView() {
            return frontView;
        }

        @Override
        public void onClick(View view) {
            // The handler is told first, then the library's own click handling runs.
            listener.onClick(this.deviceID);
            super.onClick(view);
        }

        @Override
        public boolean onLongClick(View view) {
            // Clears any earlier selection and selects only this position, then paints the row at
            // once instead of waiting for a rebind. The handler's return value decides whether the
            // long click is consumed.
            super.onLongClick(view);

            mAdapter.clearSelection();

            mAdapter.addSelection(position);
            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.material_color_blue_grey_200));
            return listener.onLongClick(deviceID);
        }
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSessionStatusType(DeviceSessionStatusType sessionStatusType) {
        this.sessionStatusType = sessionStatusType;
    }

    public void setLastLogin(Date lastLogin) {
        this.lastLogin = lastLogin;
    }
}
