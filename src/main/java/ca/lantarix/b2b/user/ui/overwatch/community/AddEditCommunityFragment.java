/*
 * A dialog form that creates a community group or renames one, depending on whether a community id
 * arrives in its arguments. The avatar comes from the camera or the gallery. A permission result
 * or an activity result leads back into this class, and a worker thread compresses the image into
 * avatarFile, which the add request uploads. On success the form dismisses itself and posts an
 * event-bus message: a ClientInfoHolder after an add and a ValueHolder after a rename. Progress is
 * a non-cancelable loading dialog, created on first use and shown or hidden by posting to the
 * submit button.
 */
package ca.lantarix.b2b.user.ui.overwatch.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base.callback.ApiResponse;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.ui.WorkerThread;
import ca.lantarix.b2b.user.api.service.ApiRequestService;
import ca.lantarix.b2b.user.panic.model.CommunityInfo;
import ca.lantarix.b2b.user.model.ClientInfoHolder;
import ca.lantarix.b2b.user.model.ValueHolder;
import ca.lantarix.b2b.user.ui.common.LoadingDialogHelper;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.FileUtils;
import ca.lantarix.b2b.user.utils.ImageLoader;
import ca.lantarix.b2b.user.utils.StringUtils;
import ca.lantarix.b2b.user.utils.ViewUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class AddEditCommunityFragment extends BaseDialogFragment {

    private static final String TAG = AddEditCommunityFragment.class.getSimpleName();
    /**
     * Stopped in onStop and shut down in onDestroy. Tasks come from activity results only.
     */
    private final WorkerThread.WorkerScheduler workerScheduler = WorkerThread.create(TAG);
    /**
     * Set in setupForm from the arguments. A blank value means add mode.
     */
    private String communityId;

    // UI
    private TextView titleView;
    private ImageButton backButton;

    /**
     * First the camera's output target, then replaced by the compressed image. It is kept in saved
     * state, and null means no picture was chosen.
     */
    private File avatarFile;

    private CircleImageView avatarView;
    private FloatingActionButton avatarFab;
    private AppCompatEditText nameInput;
    private AppCompatButton submitButton;
    private LoadingDialogHelper progressDialog;

    private final ApiRequestService requestHelper = new ApiRequestService();

    private void bindViews(View view) {
        titleView = view.findViewById(IdRes.tvTitle);
        backButton = view.findViewById(IdRes.ibtBack);
        avatarView = view.findViewById(IdRes.civAvatar);
        avatarFab = view.findViewById(IdRes.fabChangeAvatar);
        nameInput = view.findViewById(IdRes.etCommunityName);
        submitButton = view.findViewById(IdRes.btSubmit);
    }

    /**
     * Any value may be null. With a null groupId the form opens in add mode.
     */
    public static Bundle newArguments(String groupId, String name, String avatarUrl) {
        final Bundle args = new Bundle();
        args.putString("community_id", groupId);
        args.putString("community_name", name);
        args.putString("community_avatar", avatarUrl);
        return args;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 3 is the camera result and code 4 the gallery result. Canceled results and other
        // codes leave the avatar unchanged.
        WorkerThread.ScheduledTask task = null;
        switch (requestCode) {
            case 3:
                if (resultCode != Activity.RESULT_OK) break;
                // The camera wrote into avatarFile through the output extra, so the image is read
                // from that file rather than from data.
                task = () -> loadAvatar(getActivity(),
                        Uri.fromFile(avatarFile));
                this.workerScheduler.schedule(task);
                break;
            case 4:
                if (data == null || resultCode != Activity.RESULT_OK) break;
                // The gallery returns the chosen image's URI in data.
                task = () -> loadAvatar(getActivity(), data.getData());
                this.workerScheduler.schedule(task);
                break;
        }


    }

    @SuppressLint("MissingPermission")
    private void openCamera() {
        // Without the permissions, request code 1 is used, and onRequestPermissionsResult calls
        // this method again once they are granted.
        if (!AndroidUtils.hasCameraAndStoragePermissions(getContext())) {
            AndroidUtils.requestCameraAndStoragePermissions(this, 1);
            return;
        }
        try {
            // The target file must exist before the camera starts. If it cannot be created, the
            // error is logged and the camera is not opened.
            avatarFile = FileUtils.createTempImageFile();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(getContext(), avatarFile));

            startActivityForResult(intent, 3);
        } catch (IOException e) {
            Logger.logException(TAG, e);
        }
    }

    private void addCommunity(String communityName) {
        if (!isOnline()) {
            showInternetIssue();
            return;
        }
        showProgress();

        // avatarFile is sent as it stands, which is null when no picture was chosen.
        this.requestHelper.addCommunityGroup(getClientId(), communityName, avatarFile, new ResultCallback<CommunityInfo>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                AddEditCommunityFragment.this.handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(CommunityInfo data) {
                AddEditCommunityFragment.this.onDataReady();
                showMessageRes(StringRes.msg_added_successfully);

                // The form dismisses before posting. CommunitiesFragment reacts to this message by
                // reloading and opening the new group.
                dismiss();
                EventBus.getDefault().post(new ClientInfoHolder(data));
            }
        });
    }

    private void showAvatarOptions() {
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext());
        builder.setTitle(StringRes.label_choose_avatar_options);
        // The positive button opens the gallery and the neutral button opens the camera. The
        // dialog closes after either is chosen.
        builder.setPositiveButton(StringRes.label_gallery, (dialog, which) -> {
            openGallery();
            dialog.dismiss();
        });
        builder.setNeutralButton(StringRes.label_camera, (dialog, which) -> {
            openCamera();
            dialog.dismiss();
        });
        builder.create().show();
    }

    private void submitCommunity() {
        // Input is trimmed, so a name of only spaces counts as empty and nothing is sent.
        final String communityName = ViewUtils.getTrimmedText(nameInput);
        if (communityName.isEmpty()) {
            showMessageRes(StringRes.msg_enter_community_name);
            return;
        }

        // A non-blank id renames the existing group; otherwise a new group is added.
        if (StringUtils.isNotBlank(communityId)) {
            updateCommunity(communityName);
        } else {
            addCommunity(communityName);
        }
    }

    private void openGallery() {
        if (!AndroidUtils.hasStoragePermission(getContext())) {
            // Request code 2 is handled in onRequestPermissionsResult.
            AndroidUtils.requestStoragePermission(this, 2);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Asks the picker for images already on the device.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(Intent.createChooser(intent, getString(StringRes.label_image_picker)), 4);
    }

    @SuppressLint("MissingPermission")
    private void loadAvatar(Activity act, Uri uri) {
        // Runs on the worker thread, and getActivity may have returned null if the fragment is
        // detached. If compression throws, avatarFile keeps its previous value, so the earlier
        // picture is shown again.
        if (act == null || uri == null) return;
        showProgress();
        try {
            avatarFile = AndroidUtils.compressImageScaled(act, uri, 400, 70);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        // The image view must be updated on the UI thread.
        act.runOnUiThread(() -> ImageLoader.loadFile(avatarView, avatarFile, DrawableRes.community_placeholder));
        onDataReady();
    }

    private void setupForm() {
        this.communityId = getArgumentsOrEmpty().getString("community_id", null);
        final boolean addMode = StringUtils.isBlank(this.communityId);
        // Each branch sets the title twice, and the last call wins: add mode ends with the add
        // title and edit mode with the edit title. The avatar button is shown only in add mode, so
        // a rename cannot change the picture.
        if (addMode) {
            this.titleView.setText(StringRes.label_edit_community);
            this.avatarFab.show();
            this.titleView.setText(StringRes.label_add_community);
        } else {
            this.titleView.setText(StringRes.label_add_community);
            this.avatarFab.hide();
            this.titleView.setText(StringRes.label_edit_community);
        }
        // The name field is filled from the arguments. A missing avatar URL is loaded as an empty
        // string, with the placeholder image.
        nameInput.setText(getArgumentsOrEmpty().getString("community_name", null));
        ImageLoader.loadUrl(this.avatarView, StringUtils.nullToEmpty(getArgumentsOrEmpty().getString("community_avatar", null)), DrawableRes.community_placeholder);

        avatarFab.setOnClickListener(v -> showAvatarOptions());
        submitButton.setOnClickListener(v -> submitCommunity());
        backButton.setOnClickListener(v -> onBackPressedAction());
    }

    public static void show(FragmentManager fragmentManager, Bundle args) {
        final AddEditCommunityFragment fragment = new AddEditCommunityFragment();
        fragment.setArguments(args);
        // The dialog is shown under TAG through the base class helper.
        showDialogOnce(fragment, fragmentManager, TAG);
    }

    private void updateCommunity(String communityName) {
        if (!isOnline()) {
            showInternetIssue();
            return;
        }
        showProgress();

        // Only the name is sent; the avatar takes no part in a rename.
        this.requestHelper.renameGroup(getClientId(), communityId, communityName, new ResultCallback<ApiResponse>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                AddEditCommunityFragment.this.handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(ApiResponse data) {
                AddEditCommunityFragment.this.onDataReady();
                showMessageRes(StringRes.msg_updated_successfully);

                dismiss();
                // The new name is posted, and the list screen reloads when it receives it.
                EventBus.getDefault().post(new ValueHolder(communityName));
            }
        });
    }

    @Override
    protected void onBackPressedAction() {
        // Hides any progress dialog before the form closes.
        onDataReady();
        dismiss();
    }

    protected void showProgress() {
        try {
            // Posting to the button keeps dialog work on the UI thread, including calls from
            // loadAvatar on the worker thread. The dialog is created once and reused.
            submitButton.post(() -> {
                if (this.progressDialog == null) {
                    this.progressDialog = new LoadingDialogHelper(requireContext());
                    this.progressDialog.setMessage(getString(StringRes.msg_please_wait));
                    this.progressDialog.setCancelable(false);
                }
                this.progressDialog.show();
            });
        } catch (Exception e) {
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_add_edit_community;
    }

    @Override
    protected void onDataReady() {
        try {
            // Posted as well, so a hide always runs after an earlier posted show.
            submitButton.post(() -> {
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.workerScheduler.shutdown();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The code checks the actual permission state rather than grantResults. When the
        // permission is granted it retries the camera or the gallery; otherwise it shows the
        // denied message.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                if (AndroidUtils.hasCameraAndStoragePermissions(getContext())) {
                    openCamera();
                    return;
                }
                break;
            case 2:
                if (AndroidUtils.hasStoragePermission(getContext())) {
                    openGallery();
                    return;
                }
                break;
            default:
                // Unknown request codes return without a message.
                return;
        }

        showMessageRes(StringRes.msg_permission_denied);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the picked or camera file survives recreation. A null value is
        // saved as null.
        outState.putSerializable("avatar_file", avatarFile);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.workerScheduler.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupForm();
        // A recreated form keeps its picture, and a camera shot confirmed after the recreation
        // still needs the file it was written to.
        if (savedInstanceState != null) avatarFile = (File) savedInstanceState.getSerializable("avatar_file");
        // Reloads the picture restored from saved state, or the one chosen before the view was
        // recreated.
        if (avatarFile != null) ImageLoader.loadFile(avatarView, avatarFile, DrawableRes.community_placeholder);
    }

    @Override
    protected Drawable getWindowBackground() {
        // A transparent window background lets the layout draw its own backdrop.
        return new ColorDrawable(Color.TRANSPARENT);
    }
}
