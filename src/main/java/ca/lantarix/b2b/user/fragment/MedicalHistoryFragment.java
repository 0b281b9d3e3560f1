/*
 * Dialog screen that loads a client's medical details into read-only fields, lets the user switch
 * to edit mode, then validates and uploads them with an optional medical aid card picture before
 * reloading from the server. onViewCreated binds the views, and onActivityCreated then sets the
 * listeners and starts the load. The editing flag ties the edit/save button, the back action and
 * the discard dialog together. A card picture comes from the camera (request code 3) or the
 * gallery (code 4); onActivityResult passes its URI to taskRunner, which compresses it into
 * photoFile off the UI thread, and saveMedicalHistory sends photoFile along with the text fields.
 */
package ca.lantarix.b2b.user.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.user.IntegerResources;
import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.api.repository.ClientRepository;
import ca.lantarix.b2b.user.profile.model.MedicalInfo;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.ui.WorkerThread;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.FileUtils;
import ca.lantarix.b2b.user.utils.ImageLoader;
import ca.lantarix.b2b.user.utils.StringUtils;
import ca.lantarix.b2b.user.utils.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

public class MedicalHistoryFragment extends BaseDialogFragment {

    /**
     * Used as the log tag, the dialog tag given to showDialogOnce, the worker scheduler's name and
     * the runSafely tag.
     */
    private static final String TAG = MedicalHistoryFragment.class.getSimpleName();

    private ContentLoadingProgressBar progressBar;
    private CircleImageView avatarView;
    private ImageButton backButton, editSaveButton;
    private EditText bloodGroupInput, allergensInput, doctorNameInput, doctorNumberInput, medicalAidInput,
            medicalPlanInput,
            medicalAidNumberInput;

    private ImageView cardImage;
    private TextView addPictureButton;
    /**
     * Compressed card picture sent with the next save; null until handleImageResult compresses an
     * image, and a failed compression keeps whatever file was there before.
     */
    private File photoFile;
    /**
     * The file the camera writes into; photoFile takes its compressed copy only once a capture
     * succeeds.
     */
    private File cameraFile;
    /**
     * True while the inputs are enabled; it decides whether the edit/save button saves and whether
     * back shows the discard dialog.
     */
    private boolean editing = false;
    private ClientRepository repository = new ClientRepository();
    /**
     * Runs handleImageResult off the UI thread for both camera and gallery results.
     */
    private WorkerThread.WorkerScheduler taskRunner = WorkerThread.create(TAG);

    @SuppressLint("MissingPermission")
    private void launchCamera() {
        // Camera and storage permissions are both needed; without them the permissions are
        // requested with code 1 and no camera is started.
        if (AndroidUtils.hasCameraAndStoragePermissions(getContext())) {
            try {
                // The file is created before the intent so the camera writes into it. The code 3
                // branch of onActivityResult reads it back through cameraFile.
                cameraFile = FileUtils.createTempImageFile();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(getContext(), cameraFile));
                startActivityForResult(intent, 3);
            } catch (IOException e) {
                Logger.logException(TAG, e);
            }
        } else {
            AndroidUtils.requestCameraAndStoragePermissions(this, 1);
        }
    }

    private void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(StringRes.msg_discard_edit_medical_changes);
        // Not cancelable, so neither back nor an outside tap closes it; the user must pick yes or
        // no.
        builder.setCancelable(false);
        builder.setPositiveButton(StringRes.label_yes, (dialog, which) -> {
            dialog.dismiss();
            // Clearing editing first makes the repeated onBackPressedAction take the dismiss
            // branch instead of reopening this dialog.
            editing = false;
            onBackPressedAction();
        });

        // No leaves edit mode on and the typed values untouched.
        builder.setNegativeButton(StringRes.label_no, (dialog, which) -> dialog.dismiss());

        builder.show();
    }

    public static void show(FragmentManager fragmentManager) {
        MedicalHistoryFragment fragment = new MedicalHistoryFragment();
        showDialogOnce(fragment, fragmentManager, TAG);
    }

    private void loadMedicalHistory() {
        // Offline, only the internet-issue message shows and the fields keep their current text;
        // otherwise progress shows until onSuccess hides it and fills the fields.
        if (isOffline()) {
            showInternetIssue();
        } else {
            showProgress();
            repository.getMedicalHistory(getClientId(), new ResultCallback<MedicalInfo>() {
                @Override
                public void onResult(boolean canceled, boolean hasMessage, String message) {
                    handleResult(canceled, hasMessage, message);
                }

                @Override
                public void onSuccess(MedicalInfo medicalInfo) {
                    MedicalHistoryFragment.this.onDataReady();
                    populateFields(medicalInfo);
                }
            });
        }
    }

    private void showImageSourceDialog() {
        AlertDialog.Builder imagePickerBuilder = new AlertDialog.Builder(getContext());
        imagePickerBuilder.setMessage(StringRes.label_choose_medical_card_options);

        // Each branch checks its own permissions before starting an activity.
        imagePickerBuilder.setPositiveButton(StringRes.label_gallery, (dialog, which) -> {
            pickImageFromGallery();
            dialog.dismiss();
        });

        imagePickerBuilder.setNeutralButton(StringRes.label_camera, (dialog, which) -> {
            launchCamera();
            dialog.dismiss();
        });

        imagePickerBuilder.create().show();
    }

    private void pickImageFromGallery() {
        if (AndroidUtils.hasStoragePermission(getContext())) {
            // EXTRA_LOCAL_ONLY asks for images already on the device, and the chooser's result
            // comes back under code 4; without storage permission the permission is requested with
            // code 2 instead.
            Intent imageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            imageIntent.setType("image/*");
            imageIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(imageIntent, getString(StringRes.label_image_picker)), 4);
        } else {
            AndroidUtils.requestStoragePermission(this, 2);
        }
    }

    @SuppressLint("MissingPermission")
    private void handleImageResult(Activity activity, Uri imageUri) {
        // Runs on taskRunner's thread. A null activity (fragment detached when the task ran) or a
        // null URI does nothing, not even showing progress.
        if (activity != null && imageUri != null) {
            showProgress();
            try {
                // photoFile is assigned only if compression returns, so on any exception the
                // earlier file is kept and the progress bar is hidden before returning.
                photoFile = AndroidUtils.compressImage(activity, imageUri);
            } catch (Exception pfe) {
                Logger.logException(TAG, pfe);
                onDataReady();
                return;
            }

            // View changes must run on the UI thread, so they are posted; onDataReady below posts
            // its own hide through the progress bar.
            activity.runOnUiThread(() -> {
                cardImage.setVisibility(View.VISIBLE);
                ImageLoader.loadFile(cardImage, photoFile, DrawableRes.ic_user_avatar_placeholder);
                addPictureButton.setText(StringRes.label_update_picture_small_caps);
            });
            onDataReady();
        }
    }

    /**
     * Setup the listeners of specific views, set complex data.
     */
    private void setupListeners() {
        // Called from onActivityCreated, after onViewCreated has bound every view used here.
        editing = false;
        backButton.setOnClickListener(v -> onBackPressedAction());

        // Two-step toggle: the first tap enables the fields, the next validates and saves, and
        // edit mode ends only when the save succeeds.
        editSaveButton.setOnClickListener(v -> {
            if (editing) {
                saveMedicalHistory();
            } else {
                setEditMode(true);
            }
        });

        // Header avatar from local data. This is separate from the card image in cardImage.
        ImageLoader.loadUrl(avatarView, getLocalData().getAvatar(), DrawableRes.ic_user_avatar_placeholder);
        // Starts read-only, which also sets editing to false and clears the picture button's
        // listener.
        setEditMode(false);
    }

    private void setEditMode(boolean enabled) {
        ViewUtils.setEditTextEnabled(bloodGroupInput, enabled);
        ViewUtils.setEditTextEnabled(allergensInput, enabled);
        ViewUtils.setEditTextEnabled(doctorNameInput, enabled);
        ViewUtils.setEditTextEnabled(doctorNumberInput, enabled);
        ViewUtils.setEditTextEnabled(medicalAidInput, enabled);
        ViewUtils.setEditTextEnabled(medicalAidNumberInput, enabled);
        ViewUtils.setEditTextEnabled(medicalPlanInput, enabled);

        ViewUtils.setViewEnabled(addPictureButton, enabled);

        editing = enabled;
        if (enabled) {
            editSaveButton.setImageResource(DrawableRes.baseline_done_white_24);
            // The picture button has a click listener only in edit mode, so the image source
            // dialog cannot open while viewing.
            addPictureButton.setOnClickListener(v -> showImageSourceDialog());
        } else {
            editSaveButton.setImageResource(DrawableRes.baseline_edit_white_24);
            addPictureButton.setOnClickListener(null);
        }
    }

    private void saveMedicalHistory() {
        if (isOffline()) {
            showInternetIssue();
        } else {
            String bloodGroup = ViewUtils.getTrimmedText(bloodGroupInput);
            String allergens = ViewUtils.getTrimmedText(allergensInput);
            String doctorName = ViewUtils.getTrimmedText(doctorNameInput);
            String doctorNumber = ViewUtils.getTrimmedText(doctorNumberInput);
            String medicalAid = ViewUtils.getTrimmedText(medicalAidInput);
            String medicalPlan = ViewUtils.getTrimmedText(medicalPlanInput);
            String medicalAidNumber = ViewUtils.getTrimmedText(medicalAidNumberInput);

            // Checks run in field order and the first failing one picks the message, so only one
            // problem shows per tap. For example, blood group "A+" with an empty allergens field
            // gives msg_enter_allergens, whatever the later fields hold.
            final int message;
            if (bloodGroup.isEmpty()) {
                message = StringRes.msg_enter_blood_group;
            } else if (allergens.isEmpty()) {
                message = StringRes.msg_enter_allergens;
            } else if (doctorName.isEmpty()) {
                message = StringRes.msg_enter_doctor_name;
            } else if (doctorNumber.isEmpty()) {
                message = StringRes.msg_enter_doctor_number;
            } else if (!Patterns.PHONE.matcher(doctorNumber).matches() || doctorNumber.length() < getIntegerResource(IntegerResources.mobile_number_min_size)) {
                message = StringRes.msg_invalid_doctor_number;
            } else if (medicalAid.isEmpty()) {
                message = StringRes.msg_enter_medical_aid;
            } else if (medicalPlan.isEmpty()) {
                message = StringRes.msg_medical_aid_plan;
            } else if (medicalAidNumber.isEmpty()) {
                message = StringRes.msg_enter_medical_aid_plan_number;
            } else {
                showProgress();

                // photoFile is still null here when no card picture was handled on this screen.
                repository.editMedicalAid(getClientId(), bloodGroup, allergens, doctorName, doctorNumber,
                        medicalAid, medicalPlan, medicalAidNumber, photoFile, new ResultCallback<String>() {
                            @Override
                            public void onResult(boolean canceled, boolean hasMessage, String message) {
                                handleResult(canceled, hasMessage, message);
                            }

                            @Override
                            public void onSuccess(String response) {
                                // Edit mode is turned off only here, on success.
                                MedicalHistoryFragment.this.setEditMode(false);
                                onDataReady();

                                // The server's response text is shown as an alert; the context
                                // check skips it once the fragment is detached.
                                if (getContext() != null) {
                                    AndroidUtils.runSafely(TAG, () -> AndroidUtils.showAlertDialog(getContext(), response, StringRes.label_ok, null));
                                }

                                // Reloading refills the fields and the card image from the server.
                                loadMedicalHistory();
                            }
                        });
                // Returning skips the message display below, which is only for validation
                // failures.
                return;
            }

            showMessageRes(message);
        }
    }

    private void populateFields(MedicalInfo medicalInfo) {
        bloodGroupInput.setText(medicalInfo.getBloodType());
        allergensInput.setText(medicalInfo.getAllergens());
        doctorNameInput.setText(medicalInfo.getDoctorName());
        doctorNumberInput.setText(medicalInfo.getDoctorNumber());
        medicalAidInput.setText(medicalInfo.getMedicalAid());
        medicalPlanInput.setText(medicalInfo.getMedicalPlanName());
        medicalAidNumberInput.setText(medicalInfo.getMedicalAidNumber());

        // hide the card image if url is empty
        if (StringUtils.isBlank(medicalInfo.getMedicalAidCardFront())) {
            cardImage.setVisibility(View.GONE);
            addPictureButton.setText(StringRes.label_add_picture_small_caps);
        } else {
            addPictureButton.setText(StringRes.label_update_picture_small_caps);
            ImageLoader.loadUrl(cardImage, medicalInfo.getMedicalAidCardFront(), DrawableRes.image_placeholder);
            cardImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressedAction() {
        // The keyboard is hidden before either branch, so it does not stay open over the discard
        // dialog or after dismissal.
        AndroidUtils.hideDialogKeyboard(getContext(), getDialog());

        if (editing) {
            showDiscardDialog();
        } else {
            dismiss();
        }
    }

    protected void showProgress() {
        // View.post queues show on the UI thread, so worker threads such as handleImageResult's
        // can call this; onDataReady is its counterpart.
        AndroidUtils.runSafely(TAG, () -> progressBar.post(progressBar::show));
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // Runs after onViewCreated, so setupListeners and loadMedicalHistory find the views
        // already bound.
        super.onActivityCreated(bundle);
        setupListeners();
        loadMedicalHistory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera writes to cameraFile itself, so data is not read and the URI is
                    // built from that file.
                    taskRunner.schedule(() -> handleImageResult(getActivity(), Uri.fromFile(cameraFile)));
                }
                break;

            case 4:
                // Gallery results need a non-null data intent, because the picked URI comes from
                // data.getData().
                if (data != null && resultCode == Activity.RESULT_OK) {
                    // getActivity() is read when the task runs; if the fragment is detached by
                    // then, handleImageResult gets null and does nothing.
                    taskRunner.schedule(() -> handleImageResult(getActivity(), data.getData()));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        taskRunner.shutdown();
    }

    @Override
    public void onStop() {
        super.onStop();
        taskRunner.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every view field used elsewhere is bound here, before onActivityCreated uses them.
        backButton = view.findViewById(IdRes.ibtBack);
        editSaveButton = view.findViewById(IdRes.ibtEditSaveAction);

        avatarView = view.findViewById(IdRes.civAvatar);

        bloodGroupInput = view.findViewById(IdRes.etBloodgroup);
        allergensInput = view.findViewById(IdRes.etAllergens);
        doctorNameInput = view.findViewById(IdRes.etDoctorName);
        doctorNumberInput = view.findViewById(IdRes.etDoctorNumber);
        medicalAidInput = view.findViewById(IdRes.etMedicalAid);
        medicalPlanInput = view.findViewById(IdRes.etMedicalPlan);
        medicalAidNumberInput = view.findViewById(IdRes.etMedicalAidNumber);
        addPictureButton = view.findViewById(IdRes.tvAddPicturesBtn);
        cardImage = view.findViewById(IdRes.ivMedicalAidCard);
        progressBar = view.findViewById(IdRes.progressBar);

    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_medical_history;
    }

    @Override
    protected void onDataReady() {
        // Hides progress through a post, like showProgress, so the worker thread in
        // handleImageResult can call it.
        AndroidUtils.runSafely(TAG, () -> progressBar.post(progressBar::hide));
    }
}
