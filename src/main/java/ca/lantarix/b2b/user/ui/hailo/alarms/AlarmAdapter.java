/*
 * RecyclerView adapter that owns a growing list of device notifications. addItems appends a page
 * and announces only the inserted range, and clearItems empties the list before a reload. Each row
 * inflates holder_device_alarm, and the view holder binds the device image, name, text, creation
 * time and model, hiding the model line when it is blank.
 */
package ca.lantarix.b2b.user.ui.hailo.alarms;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.client.device.model.DeviceNotification;
import ca.lantarix.b2b.user.utils.ImageLoader;
import ca.lantarix.b2b.user.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The alerts of the user's devices, one row each, over a list that the pages are added to.
 */
public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.AlarmViewHolder> {

    private final List<DeviceNotification> items = new ArrayList<>();

    /**
     * Appends one page; a null or empty page adds nothing.
     */
    public void addItems(List<DeviceNotification> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        // With 20 rows shown and a page of 10, start is 20 and rows 20 to 29 are announced as
        // inserted, so the existing rows are not rebound.
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    public void clearItems() {
        // A full data-set change, since every row is removed at once.
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AlarmViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlarmViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_device_alarm, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AlarmViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class AlarmViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarView;
        private final TextView nameView, textView, createdAtView, modelView;

        AlarmViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.ivAvatar);
            nameView = itemView.findViewById(R.id.tvDeviceName);
            textView = itemView.findViewById(R.id.tvNotificationText);
            createdAtView = itemView.findViewById(R.id.tvCreatedAt);
            modelView = itemView.findViewById(R.id.tvModelName);
        }

        void bind(DeviceNotification alarm) {
            // A null image URL is passed as an empty string, with the placeholder drawable as the
            // fallback argument.
            ImageLoader.loadUrl(avatarView, StringUtils.nullToEmpty(alarm.deviceImage), R.drawable.gps_device_placeholder);
            nameView.setText(alarm.deviceName);
            textView.setText(alarm.notificationText);
            createdAtView.setText(alarm.createdAt);
            modelView.setText(alarm.modelName);
            // Visibility is set on every bind because holders are recycled; otherwise a row could
            // keep the visibility left by the previous alarm.
            modelView.setVisibility(StringUtils.isNotBlank(alarm.modelName) ? View.VISIBLE : View.GONE);
        }
    }
}
