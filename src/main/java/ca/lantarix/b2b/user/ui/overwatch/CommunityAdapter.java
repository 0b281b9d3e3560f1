/*
 * Adapts a list of CommunityInfo to RecyclerView rows. onCreateViewHolder inflates the community
 * row layout into a CommunityViewHolder, and onBindViewHolder passes that holder the item at the
 * position together with the listener. The list reference passed to the constructor is kept, and
 * getItemCount reads its size on each call.
 */
package ca.lantarix.b2b.user.ui.overwatch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.panic.model.CommunityInfo;

import java.util.List;

/**
 * RecyclerView adapter that renders a list of communities.
 * Each row shows an avatar, name, timestamp, unread count, and panic count.
 */
class CommunityAdapter extends RecyclerView.Adapter<CommunityViewHolder> {

    private final List<CommunityInfo> communities;
    private final CommunityActionListener listener;

    /**
     * onItemClick fires for a tap on the whole row and onAvatarClick for a tap on the avatar area.
     * Each receives the item and the position it was bound at.
     */
    interface CommunityActionListener {
        void onItemClick(CommunityInfo community, int position);

        void onAvatarClick(CommunityInfo community, int position);
    }

    CommunityAdapter(final List<CommunityInfo> communities, final CommunityActionListener listener) {
        this.communities = communities;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CommunityViewHolder holder, int position) {
        holder.bind(this.communities.get(position), this.listener, position);
    }

    @Override
    public CommunityViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView adds the row view itself.
        final View view = inflater.inflate(LayoutRes.holder_community, viewGroup, false);
        return new CommunityViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.communities.size();
    }
}
