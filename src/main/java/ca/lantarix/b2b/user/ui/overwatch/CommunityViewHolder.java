/*
 * Holds the views of one community row, looked up once in the constructor, and fills them in bind
 * from a CommunityInfo. bind also replaces the row and avatar click handlers, so a recycled holder
 * reports the item it was last bound to.
 */
package ca.lantarix.b2b.user.ui.overwatch;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.panic.model.CommunityInfo;
import ca.lantarix.b2b.user.utils.ImageLoader;
import ca.lantarix.b2b.user.utils.StringUtils;
import ca.lantarix.b2b.user.utils.ViewUtils;

import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Cached view references for a single community row to avoid repeated lookups.
 */
class CommunityViewHolder extends RecyclerView.ViewHolder {

    private final TextView panicCountView;
    private final FrameLayout avatarContainer;
    private final CircleImageView avatarImage;
    private final TextView nameView;
    private final TextView createdAtView;
    private final TextView unreadCountView;

    CommunityViewHolder(View itemView) {
        super(itemView);
        ImageView arrowButton = itemView.findViewById(IdRes.ivArrowBtn);
        panicCountView = itemView.findViewById(IdRes.tvCommunityPanicCount);
        avatarContainer = itemView.findViewById(IdRes.flCommunityAvatar);
        avatarImage = itemView.findViewById(IdRes.ivCommunityAvatar);
        nameView = itemView.findViewById(IdRes.tvCommunityName);
        createdAtView = itemView.findViewById(IdRes.tvCreatedAt);
        unreadCountView = itemView.findViewById(IdRes.tvUnreadCount);
        TextView statusText = itemView.findViewById(IdRes.tvStatus);
    }

    public void bind(CommunityInfo community, CommunityAdapter.CommunityActionListener listener, int position) {
        // A null cover picture becomes an empty string before loading, and the placeholder
        // drawable is set in the request options.
        ImageLoader.loadUrlWithOptions(avatarImage,
                StringUtils.nullToEmpty(community.covPicture),
                new RequestOptions().placeholder(DrawableRes.community_placeholder));
        nameView.setText(community.firstName);
        createdAtView.setText(community.dateAdd);
        ViewUtils.setBadgeCount(unreadCountView, community.unread);
        // The panic badge gets the count and a label built from it. For example, totalPanics 3 is
        // passed as "3" into the concat_active_panics_count string.
        ViewUtils.setBadgeText(panicCountView, community.totalPanics, itemView.getContext().getString(StringRes.concat_active_panics_count, String.valueOf(community.totalPanics)));

        // The position is captured when bind runs, not read at tap time, so it is the adapter
        // position as of the last bind.
        itemView.setOnClickListener(v -> listener.onItemClick(community, position));

        avatarContainer.setOnClickListener(v -> listener.onAvatarClick(community, position));
    }
}
