/*
 * Backs a RecyclerView of device rows. submitList replaces the adapter's own copy of the devices
 * and redraws every row. Each bound row receives its device together with the row-click and
 * options-click listeners given to the constructor.
 */
package ca.lantarix.b2b.user.ui.hailo.devices.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.ui.ResultListener;
import ca.lantarix.b2b.user.client.device.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

    private final List<DeviceInfo> items = new ArrayList<>();
    private final ResultListener<DeviceInfo> clickListener, optionsListener;

    public DeviceAdapter(ResultListener<DeviceInfo> clickListener, ResultListener<DeviceInfo> onClickOptions) {
        this.clickListener = clickListener;
        this.optionsListener = onClickOptions;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder viewHolder, int i) {
        viewHolder.bind(items.get(i), clickListener, optionsListener);
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.gps_device_holder, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies newItems into the internal list instead of keeping the caller's list, so later
     * changes to that list are not seen. newItems must be non-null, and every row is rebound
     * because no diff is computed.
     */
    public void submitList(List<DeviceInfo> newItems) {
        items.clear();
        items.addAll(newItems);

        notifyDataSetChanged();
    }
}
