/*
 * Binds one entry of the device list. An entry with a positive deviceId is a real device and shows
 * its name, image, summary, panic marks and an options button. Any other entry is drawn as the
 * "add device" row, with a placeholder image and no status or options. In both cases a click on
 * the row passes the entry to clickListener.
 */
package ca.lantarix.b2b.user.ui.hailo.devices.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.ui.ResultListener;
import ca.lantarix.b2b.user.client.device.model.DeviceInfo;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

class DeviceViewHolder extends RecyclerView.ViewHolder {

    private final TextView nameView, statusView, panicStatusView;
    private final ImageView avatarView;
    private final Group activePanicGroup;

    DeviceViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(IdRes.tvDeviceName);
        avatarView = itemView.findViewById(IdRes.ivAvatar);
        statusView = itemView.findViewById(IdRes.tvDeviceStatus);
        activePanicGroup = itemView.findViewById(IdRes.activePanicGroup);
        panicStatusView = itemView.findViewById(IdRes.tvPanicStatus);

    }

    void bind(DeviceInfo device, ResultListener<DeviceInfo> clickListener, ResultListener<DeviceInfo> onClickOptions) {

        // Rows are recycled between both kinds of entry, so each branch sets the visibility of
        // every view that the other branch may have hidden or shown.
        if (device.deviceId > 0) {
            nameView.setText(device.deviceName);

            // The status string is read as "1", "2" or "3" for an active panic. A null, empty or
            // any other value hides the panic label and group.
            switch (StringUtils.nullToEmpty(device.status)) {
                case "1":
                    showPanicStatus(1);
                    break;
                case "2":
                    showPanicStatus(2);
                    break;
                case "3":
                    showPanicStatus(3);
                    break;
                default:
                    showPanicStatus(-1);
            }

            // The placeholder is shown while the image URL loads and again if loading fails. The
            // thumbnail at 0.1 first shows a tenth-size version of the same image, and the result
            // is center-cropped into the avatar.
            RequestBuilder<Drawable> request = Glide.with(avatarView)
                    .load(StringUtils.nullToEmpty(device.deviceImage))
                    .placeholder(DrawableRes.gps_device_placeholder)
                    .error(DrawableRes.gps_device_placeholder);
            request.thumbnail(0.1f);
            request.centerCrop().into(avatarView);

            statusView.setText(device.summaryMultiline());
            statusView.setVisibility(View.VISIBLE);
            // The options button opens the device's edit form.
            itemView.findViewById(IdRes.ibtOptions).setVisibility(View.VISIBLE);
            itemView.findViewById(IdRes.ibtOptions).setOnClickListener(v -> onClickOptions.onValue(device));
        } else {
            RequestBuilder<Drawable> request = Glide.with(avatarView)
                    .load(DrawableRes.gps_device_placeholder);
            request.thumbnail(0.1f);
            request.centerCrop().into(avatarView);
            nameView.setText(StringRes.label_add_device);

            statusView.setVisibility(View.GONE);
            panicStatusView.setVisibility(View.GONE);
            activePanicGroup.setVisibility(View.GONE);
            itemView.findViewById(IdRes.ibtOptions).setVisibility(View.GONE);
        }
        itemView.setOnClickListener(v -> clickListener.onValue(device));
    }

    /**
     * Each branch sets both the label and the group, so no panic marks stay on a recycled row.
     */
    private void showPanicStatus(int status) {
        if (status == 3 || status == 2 || status == 1) {
            panicStatusView.setText(StringRes.panic_active_status);
            panicStatusView.setVisibility(View.VISIBLE);
            activePanicGroup.setVisibility(View.VISIBLE);
        } else {
            panicStatusView.setVisibility(View.GONE);
            activePanicGroup.setVisibility(View.GONE);
        }
    }
}
