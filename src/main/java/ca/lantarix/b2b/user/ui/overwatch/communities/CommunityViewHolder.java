/*
 * Shows one community row with its cover picture as a round avatar, its name, and a checkbox that
 * both mirrors and edits the adapter's shared selection set.
 */
package ca.lantarix.b2b.user.ui.overwatch.communities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.panic.model.CommunityInfo;
import ca.lantarix.b2b.user.utils.ImageLoader;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Set;

class CommunityViewHolder extends RecyclerView.ViewHolder {

    private final AppCompatCheckBox     selectCheckBox;
    private final CircleImageView       avatar;
    private final TextView              nameView;

    CommunityViewHolder(View view) {
        super(view);
        selectCheckBox = view.findViewById(IdRes.cbSelectCommunity);

        FrameLayout flAvatar = view.findViewById(IdRes.flCommunityAvatar);
        avatar = view.findViewById(IdRes.ivCommunityAvatar);

        nameView = view.findViewById(IdRes.tvCommunityName);
    }

    public void bind(CommunityInfo community, Set<String> selectedIds) {
        // A null cover picture is passed on as an empty string, with the community placeholder
        // drawable set as the placeholder.
        ImageLoader.loadUrlWithOptions(avatar, StringUtils.nullToEmpty(community.covPicture), new RequestOptions().placeholder(DrawableRes.community_placeholder));

        nameView.setText(community.firstName);

        // The checked state is set from the set on every bind, because a recycled row would
        // otherwise keep the previous community's tick.
        selectCheckBox.setChecked(selectedIds.contains(community.groupId));
        // The listener is replaced on each bind so it captures the current community; it reads the
        // box after the click has toggled it, so checked adds the id and unchecked removes it.
        selectCheckBox.setOnClickListener(v -> {
            boolean checked = selectCheckBox.isChecked();
            String id = community.groupId;
            if(checked) selectedIds.add(id);
            else selectedIds.remove(id);
        });
    }
}
