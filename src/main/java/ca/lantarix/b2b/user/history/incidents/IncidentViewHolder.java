/*
 * Fills one incident row from a PanicHistoryItem with its type, status, creation time, combined
 * unread count and type image, and shows a view-report button only for some statuses. Clicks are
 * forwarded to the adapter's listener with the row's current position.
 */
package ca.lantarix.b2b.user.history.incidents;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.panic.model2.PanicHistoryItem;
import ca.lantarix.b2b.user.utils.ImageLoader;

import com.bumptech.glide.request.RequestOptions;

class IncidentViewHolder extends RecyclerView.ViewHolder {

    private final TextView nameView;
    private final TextView unreadCountView;
    private final TextView statusView;
    private final TextView createdAtView;
    private final ImageView imageView;
    private final TextView viewReportButton;

    IncidentViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(IdRes.tvPanicName);
        unreadCountView = itemView.findViewById(IdRes.tvUnreadCount);
        statusView = itemView.findViewById(IdRes.tvStatus);
        createdAtView = itemView.findViewById(IdRes.tvCreatedAt);
        imageView = itemView.findViewById(IdRes.ivPanic);
        viewReportButton = itemView.findViewById(IdRes.tvViewReportBtn);
    }
    /**
     * The text is always set so a recycled row shows the new value, but the badge is hidden for a
     * count of 0 or less.
     */
    private void showUnreadCount(int count) {
        unreadCountView.setText(String.valueOf(count));
        unreadCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void bind(PanicHistoryItem item, IncidentAdapter.IncidentActionListener listener) {
        nameView.setText(item.getPanicType());
        statusView.setText(item.getPanicStatus());
        // An empty creation time shows as "-"; getCreatedAt must not return null, since isEmpty is
        // called on it.
        createdAtView.setText(item.getCreatedAt().isEmpty() ? "-" : item.getCreatedAt());
        // The badge shows both unread counts added together: 2 panic and 3 guard messages show 5.
        showUnreadCount(item.getPanicUnreadCount() + item.getGuardUnreadCount());
        ImageLoader.loadUrlWithOptions(imageView, item.getPanicTypeImage(),
                new RequestOptions().centerCrop().dontAnimate().placeholder(DrawableRes.baseline_warning_white_24));

        // getAdapterPosition is read at tap time, so it reflects moves since binding; RecyclerView
        // returns NO_POSITION (-1) if the row has left the adapter.
        itemView.setOnClickListener(v -> listener.onItemClick(item, getAdapterPosition()));
        viewReportButton.setOnClickListener(v -> listener.onViewReportClick(item, getAdapterPosition()));
        // Only statuses "4" and "6" offer a report to view
        viewReportButton.setVisibility(
                "4".equals(item.getStatus()) || "6".equals(item.getStatus()) ? View.VISIBLE : View.GONE
        );
    }
}
