/*
 * Feeds the device drop-down list, where each row shows one device and reports it to the single
 * click listener. The list is owned here, and callers either replace it through submitList or edit
 * it in place through notifyIfChanged.
 */
package ca.lantarix.b2b.user.ui.hailo.devices.adapters;

import androidx.arch.core.util.Function;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.ui.ResultListener;
import ca.lantarix.b2b.user.client.device.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceDropAdapter extends RecyclerView.Adapter<DeviceDropViewHolder> {

    private final List<DeviceInfo> items = new ArrayList<>();
    private final ResultListener<DeviceInfo> clickListener;

    public DeviceDropAdapter(ResultListener<DeviceInfo> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(DeviceDropViewHolder viewHolder, int i) {
        viewHolder.bind(items.get(i), clickListener);
    }

    @NonNull
    @Override
    public DeviceDropViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceDropViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.gps_device_drop_item, parent, false));
    }

    /**
     * Hands the live internal list to function, which may change it directly. Rows are redrawn
     * only when it returns true, and it must not return null because the Boolean result is
     * unboxed.
     */
    public void notifyIfChanged(Function<List<DeviceInfo>, Boolean> function) {
        if (function.apply(items)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the given non-null list and redraws every row.
     */
    public void submitList(List<DeviceInfo> newItems) {
        items.clear();
        items.addAll(newItems);

        notifyDataSetChanged();
    }
}
