/*
 * Shows one community in a dialog: it loads the community's details and member list from the API
 * using the id in the fragment arguments, then lets the user chat or leave. When the server marks
 * the user as admin, it also lets them edit, delete, add and remove members, and grant or revoke
 * admin rights. Members live in one list shared with MemberAdapter, and each change goes through
 * an API call. That call's success callback updates the list, the isAdmin flag and the header,
 * then hides the progress bar. A new avatar comes from a camera or gallery result, is compressed
 * in handleImage on a worker thread, and is sent by uploadAvatar back on the UI thread. Views are
 * bound in onViewCreated before onActivityCreated wires the listeners and starts the first load.
 */
package ca.lantarix.b2b.user.ui.overwatch.community2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base.callback.ApiResponse;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.ui.WorkerThread;
import ca.lantarix.b2b.user.model.ContactList;
import ca.lantarix.b2b.user.model.StringPair;
import ca.lantarix.b2b.user.model.TextHolder;
import ca.lantarix.b2b.user.model.ValueHolder;
import ca.lantarix.b2b.user.api.service.ApiRequestService;
import ca.lantarix.b2b.user.panic.model.CommunityInfo;
import ca.lantarix.b2b.user.panic.model.PanicAlert;
import ca.lantarix.b2b.user.panic.model.PanicAlertsResponse;
import ca.lantarix.b2b.user.ui.common.contactselect.SelectContactsFragment;
import ca.lantarix.b2b.user.ui.overwatch.community.AddEditCommunityFragment;
import ca.lantarix.b2b.user.ui.overwatch.communitychat.CommunityChatFragment;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.FileUtils;
import ca.lantarix.b2b.user.utils.ImageLoader;
import ca.lantarix.b2b.user.utils.NetworkUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CommunityFragment extends BaseDialogFragment implements
        MemberAdapter.MemberClickListener {

    private final static String TAG = CommunityFragment.class.getSimpleName();
    /**
     * Key for the community id in the arguments; only loadCommunityData reads it, and later calls
     * use the id from the loaded community instead.
     */
    private final static String ARG_COMMUNITY_ID = "community_id";
    /**
     * Codes 1 and 2 tell the two permission requests apart in onRequestPermissionsResult. Codes 3
     * and 4 tell the camera and gallery results apart in onActivityResult.
     */
    private final static int REQUEST_CAMERA_PERMISSIONS = 1;
    private final static int REQUEST_STORAGE_PERMISSION = 2;
    private final static int REQUEST_CODE_GALLERY = 4;
    private final static int REQUEST_CODE_CAMERA = 3;
    /**
     * Tags the contact selection started by openMemberPicker, so that onContactsSelected can
     * ignore selections meant for other screens.
     */
    private final static int REQUEST_CODE_ADD_MEMBER = 128;

    private ImageButton backButton;
    private ImageButton chatButton;
    private ImageButton optionsButton;
    private CircleImageView avatarView;
    private FloatingActionButton changeAvatarFab;
    private TextView nameView;
    private ImageButton editButton;
    private TextView createdAtView;
    private RecyclerView membersView;
    private ContentLoadingProgressBar progressBar;
    private FloatingActionButton addMemberFab;

    /**
     * The same list instance is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged to appear on screen.
     */
    private final List<PanicAlert> members = new ArrayList<>();
    private final MemberAdapter adapter = new MemberAdapter(members, this);
    private final ApiRequestService api = new ApiRequestService();
    /**
     * Runs handleImage, where image compression happens, away from the UI thread.
     */
    private final WorkerThread.WorkerScheduler workerScheduler = WorkerThread.create(TAG);

    /**
     * True only when the server sent "1" for the current user. It gates the member menu, the edit
     * button, the add-member button and the delete option.
     */
    private boolean isAdmin = false;
    /**
     * Null until the first load succeeds; the getters below fall back to "" while it is null.
     */
    private CommunityInfo community;
    /**
     * First the file the camera writes into, then replaced by the compressed copy that gets
     * uploaded. It is kept in saved state so a camera result can still find it after recreation.
     */
    private File photoFile;

    /**
     * Clears the rows and shows the spinner before the request so stale members don't linger. On
     * success it replaces the whole list with the server's, then refreshes the header for the
     * admin flag it received. The avatar button stays hidden until this first success.
     */
    private void loadCommunityData() {
        members.clear();
        adapter.notifyDataSetChanged();
        showLoading();
        Bundle args = getArgumentsOrEmpty();
        // Reads the id from the arguments because community is still null on the first load; a
        // missing argument sends "".
        String communityId = args.getString(ARG_COMMUNITY_ID, "");
        api.fetchGroupMembers(getClientId(), communityId, new ResultCallback<PanicAlertsResponse>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(PanicAlertsResponse response) {
                AndroidUtils.runSafely(TAG, () -> {
                    community = response.communityInfo;
                    isAdmin = "1".equals(response.isUserAdmin);
                    changeAvatarFab.show();
                    updateHeader(community, isAdmin);
                    members.clear();
                    members.addAll(response.getData());
                    adapter.notifyDataSetChanged();
                    onDataReady();
                });
            }
        });
    }

    @org.greenrobot.eventbus.Subscribe
    public void onContactsSelected(ContactList contacts) {
        if (REQUEST_CODE_ADD_MEMBER != contacts.count) return;
        if (!isOnline()) {
            showInternetIssue();
            return;
        }
        // For picked user ids 5 and 9 the loop builds "5,9,", and the check below trims it to
        // "5,9". An empty selection gives "", which is still passed to addMembers.
        final StringBuilder userIds = new StringBuilder();
        final int count = contacts.contacts.size();
        for (int i = 0; i < count; i++) {
            userIds.append(contacts.contacts.get(i).userId);
            userIds.append(',');
        }
        String ids = userIds.toString().trim();
        // drop the trailing separator
        try {
            if (ids.endsWith(String.valueOf(','))) {
                ids = ids.substring(0, ids.length() - 1);
            }
        } catch (Exception e) {
        }
        addMembers(ids);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_CAMERA == requestCode) {
            if (resultCode != Activity.RESULT_OK) return;
            workerScheduler.schedule(() -> handleImage(getActivity(), Uri.fromFile(photoFile)));
        } else if (REQUEST_CODE_GALLERY == requestCode) {
            if (data == null || resultCode != Activity.RESULT_OK) return;
            workerScheduler.schedule(() -> handleImage(getActivity(), data.getData()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUEST_CAMERA_PERMISSIONS == requestCode) {
            if (AndroidUtils.hasCameraAndStoragePermissions(getContext())) {
                takePhoto();
                return;
            }
        } else if (REQUEST_STORAGE_PERMISSION == requestCode) {
            if (AndroidUtils.hasStoragePermission(getContext())) {
                pickImageFromGallery();
                return;
            }
        } else {
            return;
        }
        showMessageRes(StringRes.msg_permission_denied);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A camera shot confirmed after the screen was recreated still needs the file it was
        // written to.
        if (savedInstanceState != null) photoFile = (File) savedInstanceState.getSerializable("photo_file");
        setupListeners();
        loadCommunityData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photo_file", photoFile);
    }

    @Override
    public void onResume() {
        super.onResume();
        AndroidUtils.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AndroidUtils.unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_community;
    }

    @Override
    protected void onBackPressedAction() {
        closeScreen();
    }

    @Override
    public void onMemberClick(final View view, final PanicAlert details, final int pos) {
        if (!isAdmin) return;
        final PopupMenu menu = new PopupMenu(requireContext(), view);
        final Menu items = menu.getMenu();
        final MenuItem adminItem = items.add("1".equals(details.isAdmin) ?
                StringRes.label_revoke_admin_rights : StringRes.label_grant_admin_rights);
        adminItem.setOnMenuItemClickListener(item -> {
            toggleAdmin(details, pos);
            return false;
        });
        final MenuItem removeItem = items.add(StringRes.label_remove_community_member);
        removeItem.setOnMenuItemClickListener(item -> {
            removeMember(details, pos);
            return false;
        });
        menu.show();
    }

    @Override
    protected void onDataReady() {
        try {
            progressBar.post(progressBar::hide);
        } catch (Exception e) {
        }
    }

    protected void showLoading() {
        try {
            progressBar.post(progressBar::show);
        } catch (Exception e) {
        }
    }

    /**
     * After a successful add, the whole list is reloaded rather than rows being inserted, so new
     * members appear with their server data.
     */
    private void addMembers(String userIds) {
        showLoading();
        api.addMembers(getClientId(), getCommunityId(), userIds, new ResultCallback<String>() {
            @Override
            public void onSuccess(String details) {
                AndroidUtils.runSafely(TAG, () -> {
                    onDataReady();
                    showToastText(details);
                    loadCommunityData();
                });
            }

            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                handleResult(canceled, hasMessage, message);
            }
        });
    }

    /**
     * Removes a member, or the current user when called from confirmLeaveCommunity.
     */
    private void removeMember(final PanicAlert details, final int pos) {
        if (!isOnline()) {
            showInternetIssue();
            return;
        }

        // the last admin cannot leave the community
        if (isAdmin && isCurrentUser(details)
                && countAdmins() <= 1) {
            AndroidUtils.showAlertDialog(requireContext(), getString(StringRes.msg_remove_member_only_one_admin_error), StringRes.label_ok, null);
            return;
        }

        showLoading();
        final String memberId = StringUtils.nullToEmpty(details.memberId);
        final String groupId = getCommunityId();
        final String clientId = StringUtils.nullToEmpty(details.clientId);
        api.removeMember(getClientId(), groupId, memberId, clientId, new ResultCallback<ApiResponse>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(ApiResponse response) {
                AndroidUtils.runSafely(TAG, () -> {
                    showMessageRes(StringRes.msg_member_removed);
                    // Removing yourself closes the screen through closeScreen. Otherwise the
                    // row is dropped by pos, which must still be its index in members when the
                    // reply arrives.
                    if (isCurrentUser(details)) {
                        onDataReady();
                        closeScreen();
                    } else {
                        members.remove(pos);
                        adapter.notifyDataSetChanged();
                        onDataReady();
                    }
                    // Posts the community id and the removed member's client id, so subscribers
                    // can update their own state after the screen changes.
                    org.greenrobot.eventbus.EventBus.getDefault()
                            .post(new StringPair(groupId, StringUtils.nullToEmpty(details.clientId)));
                });
            }
        });
    }

    /**
     * Matches on client id; a member whose clientId is null never counts as the current user.
     */
    private boolean isCurrentUser(PanicAlert details) {
        return getClientId().equals(details.clientId);
    }

    /**
     * Flips one member's admin flag on the server. It refuses to revoke when the member is the
     * only admin in the list.
     */
    private void toggleAdmin(final PanicAlert details, final int pos) {
        if (!isOnline()) {
            showInternetIssue();
            return;
        }

        final boolean wasAdmin = "1".equals(details.isAdmin);
        // the last admin cannot lose admin rights
        if (wasAdmin && countAdmins() <= 1) {
            AndroidUtils.showAlertDialog(requireContext(), getString(StringRes.msg_remove_admin_only_one_admin_error), StringRes.label_ok, null);
            return;
        }

        final String memberId = StringUtils.nullToEmpty(details.memberId);
        final String communityId = getCommunityId();
        showLoading();
        final boolean makeAdmin = !wasAdmin;
        api.setAdmin(getClientId(), communityId, memberId, makeAdmin, new ResultCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                AndroidUtils.runSafely(TAG, () -> {
                    showMessageRes(StringRes.msg_updated_successfully);
                    // details is the same object held in members, so changing it here and
                    // refreshing the adapter updates that row's admin badge.
                    details.isAdmin = makeAdmin ? "1" : "0";
                    // When the user changed their own rights, the local isAdmin follows. This
                    // makes updateHeader hide the add and edit controls after a self-revoke.
                    if (isCurrentUser(details)) {
                        isAdmin = !wasAdmin;
                    }
                    updateHeader(community, isAdmin);
                    onDataReady();
                    adapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                handleResult(canceled, hasMessage, message);
            }
        });
    }

    /**
     * Counts members whose isAdmin is exactly "1"; any other value, including null, is not
     * counted.
     */
    private int countAdmins() {
        int activeAdmins = 0;
        final int count = members.size();
        for (int i = 0; i < count; i++) {
            if ("1".equals(members.get(i).isAdmin)) {
                activeAdmins++;
            }
        }
        return activeAdmins;
    }

    /**
     * Opens the edit dialog with the community's current id, name and avatar URL. Non-admins and
     * offline users get nothing or the network notice.
     */
    private void showEditCommunity() {
        if (!isAdmin) return;
        if (!isOnline()) {
            showInternetIssue();
            return;
        }

        final Bundle dialogArgs = AddEditCommunityFragment.newArguments(getCommunityId(),
                getCommunityName(), getAvatarUrl());
        AddEditCommunityFragment.show(getChildFragmentManager(), dialogArgs);
    }

    /**
     * After confirmation it finds the current user's row and removes it through removeMember,
     * using its index as pos. If the user isn't in the list, nothing is sent.
     */
    private void confirmLeaveCommunity() {
        if (!isOnline()) {
            showInternetIssue();
            return;
        }
        AndroidUtils.showConfirmDialog(requireContext(), null, StringRes.msg_leave_community_confirmation, StringRes.label_yes, StringRes.label_cancel, () -> {
            final int count = members.size();
            for (int i = 0; i < count; i++) {
                final PanicAlert panic = members.get(i);
                if (isCurrentUser(panic)) {
                    removeMember(panic, i);
                    break;
                }
            }
        }, null);
    }

    /**
     * The network check comes first, so even a non-admin sees the offline notice; the admin check
     * then silently stops the rest.
     */
    private void confirmDeleteCommunity() {
        if (!NetworkUtils.isNetworkConnected(requireContext())) {
            showInternetIssue();
            return;
        }
        if (!isAdmin) return;

        AndroidUtils.showConfirmDialog(requireContext(), null, StringRes.msg_delete_community_confirmation, StringRes.label_yes, StringRes.label_cancel, this::deleteCommunity, null);
    }

    /**
     * On success the screen closes through closeScreen, and a TextHolder with the community
     * id is posted.
     */
    private void deleteCommunity() {
        showLoading();
        api.deleteCommunityGroup(getClientId(), getCommunityId(), new ResultCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                AndroidUtils.runSafely(TAG, () -> {
                    showMessageRes(StringRes.msg_overwatch_community_deleted);
                    onDataReady();
                    closeScreen();
                    // getCommunityId still reads the community field after closeScreen, so the
                    // posted id is the deleted community's.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new TextHolder(getCommunityId()));
                });
            }

            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                handleResult(canceled, hasMessage, message);
            }
        });
    }

    /**
     * Leave is offered to every user; delete is added only for admins.
     */
    private void showOptionsMenu() {
        final PopupMenu menu = new PopupMenu(requireContext(), optionsButton);
        final Menu items = menu.getMenu();
        items.add(StringRes.label_leave_community).setOnMenuItemClickListener(item -> {
            confirmLeaveCommunity();
            return false;
        });
        if (isAdmin) {
            items.add(StringRes.label_delete_community).setOnMenuItemClickListener(item -> {
                confirmDeleteCommunity();
                return false;
            });
        }
        menu.show();
    }

    /**
     * Passes the chat screen a member summary built from the current list, whose JSON array goes
     * in as a string.
     */
    private void openGroupChat() {
        Pair<String, JSONArray> summary = CommunityChatFragment.buildMemberSummary(members);
        CommunityChatFragment.show(getChildFragmentManager(),
                CommunityChatFragment.createArguments(getCommunityId(), getCommunityName(),
                getAvatarUrl(), summary.first, summary.second.toString()));
    }

    /**
     * Opens the contact picker with current members and the user pre-marked, tagged with
     * REQUEST_CODE_ADD_MEMBER.
     */
    private void openMemberPicker() {
        if (!isOnline())  {
            showInternetIssue();
            return;
        }
        // current members and the user are already part of the community
        final ArrayList<String> selectedIds = new ArrayList<>();
        final int count = members.size();
        for (int i = 0; i < count; i++) {
            selectedIds.add(members.get(i).clientId);
        }
        selectedIds.add(getClientId());
        Bundle args = SelectContactsFragment.createArguments(StringRes.label_select_members,
                StringRes.msg_no_member_selected, selectedIds, REQUEST_CODE_ADD_MEMBER);
        SelectContactsFragment.show(getChildFragmentManager(), args);
    }

    private void showAvatarOptions() {
        new androidx.appcompat.app.AlertDialog.Builder(getContext())
                .setTitle(StringRes.label_choose_avatar_options)
                .setPositiveButton(StringRes.label_gallery, (dialog, which) -> {
            pickImageFromGallery();
            dialog.dismiss();
        }).setNeutralButton(StringRes.label_camera, (dialog, which) -> {
            takePhoto();
            dialog.dismiss();
        }).create().show();
    }

    @SuppressLint("MissingPermission")
    private void takePhoto() {
        if (AndroidUtils.hasCameraAndStoragePermissions(getContext())) {
            try {
                photoFile = FileUtils.createTempImageFile();
                final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(getContext(), photoFile));
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } catch (IOException e) {
                // Error occurred while creating the File
                Logger.logException(TAG, e);
            }
        } else {
            AndroidUtils.requestCameraAndStoragePermissions(this, REQUEST_CAMERA_PERMISSIONS);
        }
    }

    /**
     * Asks for storage permission first if needed; once it is granted, onRequestPermissionsResult
     * calls this again. Otherwise it opens a chooser for on-device images.
     */
    private void pickImageFromGallery() {
        if (AndroidUtils.hasStoragePermission(getContext())) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(pickIntent, getString(StringRes.label_image_picker)), REQUEST_CODE_GALLERY);
        } else {
            AndroidUtils.requestStoragePermission(this, REQUEST_STORAGE_PERMISSION);
        }
    }

    @SuppressLint("MissingPermission")
    private void handleImage(final Activity activity, final Uri data) {
        if (activity == null || data == null) return;
        showLoading();
        try {
            photoFile = AndroidUtils.compressImageScaled(activity, data, 400, 70);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        onDataReady();
        activity.runOnUiThread(() -> uploadAvatar(photoFile));
    }

    /**
     * On success the header shows the local file, and covPicture is set to its local path, so
     * later getAvatarUrl calls return that path rather than a server URL.
     */
    private void uploadAvatar(final File file) {
        if (!isOnline()) {
            showInternetIssue();
            return;
        }
        if (file == null) {
            showMessageRes(StringRes.msg_something_went_wrong);
            return;
        }
        showLoading();
        api.editGroupImage(getClientId(), getCommunityId(), file, new ResultCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                AndroidUtils.runSafely(TAG, () -> {
                    ImageLoader.loadFile(avatarView, photoFile, DrawableRes.community_placeholder);
                    onDataReady();
                    community.covPicture = photoFile.getAbsolutePath();
                });
            }

            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                handleResult(canceled, hasMessage, message);
            }
        });
    }

    @org.greenrobot.eventbus.Subscribe
    public void onCommunityNameUpdated(ValueHolder value) {
        nameView.setText(value.value);
        if (community != null) community.firstName = value.value;
    }

    /**
     * Wires the buttons and adapter, then clears the header to its non-admin, empty state until
     * loadCommunityData fills it.
     */
    private void setupListeners() {
        backButton.setOnClickListener(v -> closeScreen());
        optionsButton.setOnClickListener(v -> showOptionsMenu());
        editButton.setOnClickListener(v -> showEditCommunity());
        chatButton.setOnClickListener(v -> openGroupChat());
        changeAvatarFab.setOnClickListener(v -> showAvatarOptions());
        addMemberFab.setOnClickListener(v -> openMemberPicker());
        membersView.setAdapter(adapter);
        updateHeader(null, false);
        changeAvatarFab.hide();
    }

    /**
     * The parameters shadow the fields, so swapping in an empty CommunityInfo for null only
     * affects this call. It clears the avatar, name and date without changing the field.
     */
    private void updateHeader(CommunityInfo community, boolean isAdmin) {
        // only admins may add members and edit the community
        if (isAdmin) {
            addMemberFab.show();
            editButton.setVisibility(View.VISIBLE);
            editButton.setEnabled(true);
        } else {
            addMemberFab.hide();
            editButton.setVisibility(View.INVISIBLE);
            editButton.setEnabled(false);
        }

        // update header image and text
        if (community == null) community = new CommunityInfo();
        ImageLoader.loadUrlWithOptions(avatarView, StringUtils.nullToEmpty(community.covPicture),
                new RequestOptions().centerCrop().placeholder(DrawableRes.community_placeholder));
        nameView.setText(community.firstName);
        createdAtView.setText(community.dateAdd);
    }

    /**
     * Some views found here are held only in locals and never used afterwards.
     */
    private void bindViews(View view) {
        backButton = view.findViewById(IdRes.ibtBack);
        TextView toolbarTitle = view.findViewById(IdRes.tvCustomToolbar);
        chatButton = view.findViewById(IdRes.ibtChat);
        optionsButton = view.findViewById(IdRes.ibtOptions);
        avatarView = view.findViewById(IdRes.civAvatar);
        changeAvatarFab = view.findViewById(IdRes.fabChangeAvatar);
        LinearLayout nameLayout = view.findViewById(IdRes.flCommunityName);
        nameView = view.findViewById(IdRes.tvCommunityName);
        editButton = view.findViewById(IdRes.ibtEdit);
        createdAtView = view.findViewById(IdRes.tvCreatedAt);
        membersView = view.findViewById(IdRes.rvCommunityMembers);
        progressBar = view.findViewById(IdRes.progressBar);
        addMemberFab = view.findViewById(IdRes.fabAddMember);
    }

    /**
     * Returns "" until the first load succeeds, so calls that need the id work only after the
     * community has loaded.
     */
    private String getCommunityId() {
        return community != null ? StringUtils.nullToEmpty(community.groupId) : "";
    }

    /**
     * Closes this screen. The list behind it is kept in step by the events posted after a removal
     * or a delete, and reloads after a rename.
     */
    private void closeScreen() {
        dismiss();
    }

    private String getCommunityName() {
        return community != null ? StringUtils.nullToEmpty(community.firstName) : "";
    }

    private String getAvatarUrl() {
        return community != null ? StringUtils.nullToEmpty(community.covPicture) : "";
    }

    /**
     * Checks the network before building the fragment. showDialogOnce is given TAG as the key for
     * showing the dialog.
     */
    public static void showCommunity(final FragmentManager fragmentManager, final Bundle args) {
        if (!NetworkUtils.isNetworkConnected(App.getInstance())) {
            App.getInstance().showInternetIssue();
            return;
        }
        final CommunityFragment fragment = new CommunityFragment();
        fragment.setArguments(args);
        BaseDialogFragment.showDialogOnce(fragment, fragmentManager, TAG);
    }

    /**
     * Builds the arguments that loadCommunityData reads the community id from.
     */
    public static Bundle createArguments(String communityId) {
        Bundle args = new Bundle();
        args.putString(ARG_COMMUNITY_ID, communityId);
        return args;
    }
}
