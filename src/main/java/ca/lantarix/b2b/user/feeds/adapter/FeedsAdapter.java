/*
 * Binds a list of Notification2 items to feed rows inflated from holder_feeds and gives every row
 * the same click listener. The list is kept by reference, not copied, so its owner edits it
 * directly and must notify the adapter afterwards.
 */
package ca.lantarix.b2b.user.feeds.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.data.rest.notifications.model.Notification2;

import java.util.List;

public class FeedsAdapter extends RecyclerView.Adapter<FeedViewHolder> {
    private final List<Notification2> feeds;
    private final FeedsAdapter.FeedClickListener listener;

    public interface FeedClickListener {
        void onFeedClick(Notification2 feedItem, int position);
    }

    public FeedsAdapter(List<Notification2> feeds, FeedClickListener listener) {
        this.feeds = feeds;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FeedViewHolder holder, int position) {
        holder.bind(feeds.get(position), listener);
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
        return new FeedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_feeds, parent, false));
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list on every call, so it follows edits made by the
        // owner.
        return feeds.size();
    }
}
