/*
 * Holds the subject, message and creation-time views of one feed row, fills them from a
 * Notification2 and sends taps on the row to the adapter's listener.
 */
package ca.lantarix.b2b.user.feeds.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.data.rest.notifications.model.Notification2;

class FeedViewHolder extends RecyclerView.ViewHolder {

    private final TextView subjectText;
    private final TextView bodyText;
    private final TextView createdAtText;

    FeedViewHolder(View view) {
        super(view);
        subjectText = view.findViewById(R.id.tvSubject);
        bodyText = view.findViewById(R.id.tvBody);
        createdAtText = view.findViewById(R.id.tvCreatedAt);
    }

    public void bind(Notification2 feedItem, FeedsAdapter.FeedClickListener listener) {
        subjectText.setText(feedItem.getSubject());
        bodyText.setText(feedItem.getMessage());
        createdAtText.setText(feedItem.getCreatedAt());
        // getAdapterPosition is read when the row is tapped, not when it is bound. The listener
        // therefore gets the row's current position, which can be RecyclerView.NO_POSITION while
        // the row is being removed.
        itemView.setOnClickListener(v -> listener.onFeedClick(feedItem, getAdapterPosition()));
    }
}
