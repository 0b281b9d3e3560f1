/*
 * Holds one member row and fills it in bind from a PanicAlert: name, join date, avatar, an admin
 * badge and a panic label. It routes a tap on the row to the adapter's listener.
 */
package ca.lantarix.b2b.user.ui.overwatch.community2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.panic.model.PanicAlert;
import ca.lantarix.b2b.user.utils.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

class MemberViewHolder extends RecyclerView.ViewHolder {

    private final TextView panicType;
    private final CircleImageView avatarView;
    private final TextView admin;
    private final TextView name;
    private final TextView date;

    /**
     * Some views are looked up only into locals; just the five stored fields are updated by bind.
     */
    MemberViewHolder(View view) {
        super(view);
        ImageView arrowBtn = view.findViewById(IdRes.ivArrowBtn);
        panicType = view.findViewById(IdRes.tvActivePanicLabel);
        FrameLayout layoutAvatar = view.findViewById(IdRes.flCommunityAvatar);
        avatarView = view.findViewById(IdRes.ivCommunityAvatar);
        admin = view.findViewById(IdRes.tvAdmin);
        name = view.findViewById(IdRes.tvCommunityMemberName);
        date = view.findViewById(IdRes.tvCreatedAt);
        TextView unread = view.findViewById(IdRes.tvUnreadCount);
        TextView status = view.findViewById(IdRes.tvStatus);
    }

    /**
     * The admin badge is collapsed unless isAdmin is exactly "1". The avatar loads from covPicture
     * with a placeholder.
     */
    void bind(final PanicAlert details, final MemberAdapter.MemberClickListener listener, final int pos) {
        name.setText(details.fname);
        admin.setVisibility("1".equals(details.isAdmin) ? View.VISIBLE : View.GONE);
        date.setText(details.createdAt);
        ImageLoader.loadUrl(avatarView, details.covPicture, DrawableRes.ic_user_avatar_placeholder);
        // the panic label is shown only while the member has an active panic
        panicType.setText("1".equals(details.panic) ? details.typeName : "");
        // Anchors the listener to the name view, and passes the member and the pos from this bind;
        // the listener is replaced on each rebind.
        itemView.setOnClickListener(v -> listener.onMemberClick(name, details, pos));
    }
}
