/*
 * Binds one device to a drop-down row. The row shows the device's name and, for a status of "1",
 * "2" or "3", a visible panic label plus an indicator drawable at the end of the name. A click on
 * the row passes the device to the listener.
 */
package ca.lantarix.b2b.user.ui.hailo.devices.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.ui.ResultListener;
import ca.lantarix.b2b.user.client.device.model.DeviceInfo;
import ca.lantarix.b2b.user.utils.StringUtils;

class DeviceDropViewHolder extends RecyclerView.ViewHolder {

    private final TextView nameView, panicStatusView;

    DeviceDropViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(IdRes.tvDeviceName);
        panicStatusView = itemView.findViewById(IdRes.tvPanicStatus);
    }

    void bind(DeviceInfo device, ResultListener<DeviceInfo> clickListener) {
        nameView.setText(device.deviceName);
        // A null status becomes the empty string and falls to the default branch, as does any
        // value other than "1", "2" or "3", so the panic marks are hidden.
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

        itemView.setOnClickListener(v -> clickListener.onValue(device));
    }

    /**
     * Both branches set the label and the drawable, because a recycled row keeps the marks of the
     * device it showed before.
     */
    private void showPanicStatus(int status) {
        if (status == 3 || status == 2 || status == 1) {
            panicStatusView.setVisibility(View.VISIBLE);
            nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    0, DrawableRes.ic_device_panic_active_indicator_24dp, 0);
        } else {
            panicStatusView.setVisibility(View.GONE);
            nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    0, 0, 0);
        }
    }
}
