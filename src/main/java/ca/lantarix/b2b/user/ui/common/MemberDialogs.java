/*
 * Builds and shows a dialog for one panic alert, filling in the member's name, avatar, address and
 * panic type. The alert's comma-separated group ids and names are paired into PanicGroup entries
 * for a spinner. The chat button passes the selected group to one callback, and the track button
 * passes the alert to another. Only the close icon dismisses the dialog.
 */
package ca.lantarix.b2b.user.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StyleRes;
import ca.lantarix.b2b.user.panic.model.PanicAlert;
import ca.lantarix.b2b.user.log.ImageLoader;
import ca.lantarix.b2b.user.ui.ResultListener;
import ca.lantarix.b2b.user.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for showing Panic Alert Dialogs
 */
public final class MemberDialogs {

    /**
     * One selectable panic group in the dialog's spinner; its id is what the chat callback gets,
     * and its name is what the spinner shows.
     */
    public static final class PanicGroup {

        public final String groupName;

        public final String groupId;

        public PanicGroup(String groupId, String groupName, PanicAlert panicAlert) {
            this.groupName = groupName;
            this.groupId = groupId;
        }

        @Override
        public String toString() {
            return groupName;
        }
    }

    /**
     * Splits the two comma lists and pairs them by position. An exception is logged and ends the
     * loop, and any groups already built are still returned.
     */
    private static List<PanicGroup> parseGroups(PanicAlert member) {
        List<PanicGroup> groups = new ArrayList<>();
        try {
            String[] groupIds = StringUtils.nullToEmpty(member.groupIds).split(",");
            String[] groupNames = StringUtils.nullToEmpty(member.groupNames).split(",");
            // Extra entries in the longer list are dropped; for example, ids "3,7,9" with names
            // "A,B" give two groups, (3,A) and (7,B).
            int groupCount = Math.min(groupIds.length, groupNames.length);
            for (int i = 0; i < groupCount; i++) {
                groups.add(new PanicGroup(groupIds[i], groupNames[i], member));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Must run on the UI thread, since it creates and shows a Dialog and sets its views. Neither
     * callback closes the dialog; the caller decides what happens after chat or track.
     */
    public static void showDialog(
            Context context,
            PanicAlert member,
            ResultListener<PanicGroup> chatCallback,
            ResultListener<PanicAlert> trackCallback) {
        // Prepare dialog
        App.getInstance().onPanicDialogOpened();
        // Below API 21 a dedicated dialog style is applied; newer versions use the default dialog
        // theme.
        Dialog dialog;
        if (Build.VERSION.SDK_INT < 21)
            dialog = new Dialog(
                    context,
                    StyleRes.LowApiDialogBlueLineFix);
        else
            dialog = new Dialog(context);
        dialog.setContentView(LayoutRes.dialog_community_member_with_active_panic);
        // The window background is made transparent so that only the layout's own background is
        // drawn.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = StyleRes.PichukAnimation;
        }
        // Bind views
        CircleImageView avatarView = dialog.findViewById(IdRes.ivAvatar);
        TextView nameView = dialog.findViewById(IdRes.tvName);
        TextView panicTypeView = dialog.findViewById(IdRes.tvPanic);
        TextView addressView = dialog.findViewById(IdRes.tvAddress);
        Spinner panickedGroupsView = dialog.findViewById(IdRes.spPanickedGroups);
        ImageButton chatBtn = dialog.findViewById(IdRes.ibtChat);
        Button trackBtn = dialog.findViewById(IdRes.btTrackMember);
        ImageView closeView = dialog.findViewById(IdRes.ivCloseBtn);
        // Render views
        nameView.setText(member.fname);
        // Load the avatar
        ImageLoader.Request builder = ImageLoader.loadWithPlaceholder(
                StringUtils.nullToEmpty(member.covPicture),
                DrawableRes.ic_user_avatar_placeholder);
        builder.centerCrop();
        builder.intoView(avatarView);
        addressView.setText(member.address);
        panicTypeView.setText(member.typeName);
        closeView.setOnClickListener(v -> dialog.dismiss());
        trackBtn.setOnClickListener(v -> trackCallback.onValue(member));
        // Parse panicked groups
        List<PanicGroup> groups = parseGroups(member);
        panickedGroupsView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, groups));
        // Set button listener
        chatBtn.setOnClickListener(v -> {
            PanicGroup selectedGroup = (PanicGroup) panickedGroupsView.getSelectedItem();
            if (selectedGroup != null)
                chatCallback.onValue(selectedGroup);
        });
        // Show dialog
        dialog.show();
    }
}
