/*
 * Shows the signed-in client's profile in a dialog and lets the user edit and save it.
 * onActivityCreated loads the country list and arguments, wires the views, then fetches the
 * profile from ClientRepository. A successful fetch is cached in local data and copied into the
 * shared profile object and the fields. In edit mode the edit button runs validateAndSave, which
 * writes the field values into profile and either uploads them right away or, when the mobile code
 * or number differs from the cached profile, registers first and uploads once OTP verification
 * succeeds. Camera, gallery and Places results come back through onActivityResult, and avatar
 * pictures are compressed on a worker thread into photoFile, which the next upload sends.
 */
package ca.lantarix.b2b.user.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.ColorRes;
import ca.lantarix.b2b.user.IntegerResources;
import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseDialogFragment;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.otp.OtpListener;
import ca.lantarix.b2b.user.otp.OtpVerificationBottomSheet;
import ca.lantarix.b2b.user.ui.SearchTextWatcher;
import ca.lantarix.b2b.user.ui.Typewriter;
import ca.lantarix.b2b.user.ui.WorkerThread;
import ca.lantarix.b2b.user.data.common.Country;
import ca.lantarix.b2b.user.data.common.Gender;
import ca.lantarix.b2b.user.api.repository.ClientRepository;
import ca.lantarix.b2b.user.profile.model.ClientProfile;
import ca.lantarix.b2b.user.profile.model.ExtendedProfile;
import ca.lantarix.b2b.user.model.Placeholder;
import ca.lantarix.b2b.user.ui.common.CountryCodePicker;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.FileUtils;
import ca.lantarix.b2b.user.utils.ImageLoader;
import ca.lantarix.b2b.user.utils.NetworkUtils;
import ca.lantarix.b2b.user.utils.StringUtils;
import ca.lantarix.b2b.user.utils.ViewUtils;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class ProfileEditFragment extends BaseDialogFragment implements OtpListener {
    private static final String TAG = ProfileEditFragment.class.getSimpleName();

    /**
     * Per-fragment repository; onBackPressedAction cancels its pending profile and picture calls
     * when the dialog closes outside edit mode.
     */
    private final ClientRepository repository = new ClientRepository();
    /**
     * Handed to CountryCodePicker in onViewCreated, which runs before readArguments fills this
     * same list object.
     */
    private final List<Country> countries = new ArrayList<>();
    /**
     * Runs setAvatarFromUri off the UI thread; onStop stops it and onDestroy shuts it down.
     */
    private final WorkerThread.WorkerScheduler taskRunner = WorkerThread.create(TAG);
    /**
     * Filled by validateAndSave and sent with the register call in createProfile.
     */
    private final Country selectedCountry = new Country();

    private ImageButton backButton, editButton;
    private ContentLoadingProgressBar progressBar;
    private CircleImageView avatarView;
    private FloatingActionButton changeAvatarButton;
    private EditText fullNameEdit, idNumberEdit, mobileNumberEdit, addressEdit, vehicleNumberEdit;
    private Spinner genderSpinner;
    private TextView dialCodeButton, emailText, addressText, countryButton;
    private ExpandableLayout emailLayout;
    private ImageView locationButton;

    private Typewriter addressTypewriter;
    private CountryCodePicker countryPicker;
    /**
     * Copy target of showProfile and edited by validateAndSave; createProfile, updateProfile and
     * the OTP step all read the values to send from here.
     */
    private ExtendedProfile profile = new ExtendedProfile();
    /**
     * Set by openCamera before the capture starts, because the camera result (request 3) builds
     * its URI from this file.
     */
    private File cameraFile;
    /**
     * The compressed file setAvatarFromUri makes of a taken or picked picture, passed as-is to
     * uploadCovPicture.
     */
    private File photoFile;
    /**
     * editMode decides whether the edit button saves or enters edit mode, and whether back
     * dismisses or asks to discard; openInEditMode comes from the arguments.
     */
    private boolean editMode = false, openInEditMode = false;
    /**
     * Last text seen by the phone watcher, minus one leading zero.
     */
    private String lastMobileNumber = "";

    /**
     * Copies the data into profile so a later save starts from the server values, and enables the
     * edit button, which setupViews disables until the first load arrives.
     */
    private void showProfile(ExtendedProfile data) {
        profile.copyAllFrom(data);
        editButton.setEnabled(true);
        countryButton.setText(data.getCountry());
        dialCodeButton.setText(data.getMobileCode());
        if (!data.getAddress().isEmpty()) {
            addressText.setText(data.getAddress());
        }
        emailText.setText(data.getEmail());
        String mobileNumber = StringUtils.normalizePhone(data.getMobile());
        mobileNumberEdit.setText(mobileNumber);
        fullNameEdit.setText(data.getFirstName());
        idNumberEdit.setText(data.getIdNumber());
        addressText.setText(data.getAddress());
        // Edit mode seeds the address field from addressText, so a profile arriving in edit mode
        // fills that field too.
        if (editMode) addressEdit.setText(data.getAddress());
        ImageLoader.loadUrl(avatarView, data.getCovPicture(), DrawableRes.ic_user_avatar_placeholder);
        // Gender.parseCode turns the stored gender into a position in the spinner's
        // Gender.values() adapter.
        genderSpinner.setSelection(Gender.parseCode(data.getGender()));
        vehicleNumberEdit.setText(data.getVehicleRegistrationNumber());
    }

    /**
     * The key is read back by readArguments; true makes setupViews click the edit button so the
     * dialog opens ready to edit.
     */
    public static Bundle createArguments(boolean openInEditMode) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("open_in_edit_mode", openInEditMode);
        return arguments;
    }

    @SuppressLint("MissingPermission")
    private void openCamera() {
        if (AndroidUtils.hasCameraAndStoragePermissions(getContext())) {
            try {
                cameraFile = FileUtils.createTempImageFile();
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(getContext(), cameraFile));
                startActivityForResult(takePictureIntent, 3);
            } catch (IOException ex) {
                Logger.logException(TAG, ex);
            }
        } else {
            AndroidUtils.requestCameraAndStoragePermissions(this, 1);
        }
    }

    /**
     * Not cancelable, so the user must answer. Yes clears editMode before calling
     * onBackPressedAction, so that second call takes the dismiss branch instead of opening this
     * dialog again.
     */
    private void confirmDiscardChanges() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage(StringRes.msg_discard_edit_profile_changes);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(StringRes.label_yes, (dialog, which) -> {
            dialog.dismiss();
            editMode = false;
            onBackPressedAction();
        });
        alertDialog.setNegativeButton(StringRes.label_no, (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    /**
     * A leading zero is cut and written back to the field. For example, typing "0712" leaves "712"
     * in the field and in lastMobileNumber.
     */
    private void addPhoneTextWatcher() {
        SearchTextWatcher watcher = new SearchTextWatcher(text -> {
            lastMobileNumber = text;
            if (text.startsWith("0")) {
                int length = lastMobileNumber.length();
                lastMobileNumber = lastMobileNumber.substring(1, length);
                mobileNumberEdit.setText(lastMobileNumber);
            }
        });
        mobileNumberEdit.addTextChangedListener(watcher);
    }

    private void readArguments() {
        // Cleared first, so a repeated call does not duplicate the country entries.
        countries.clear();
        countries.addAll(CountryCodePicker.loadCountries(getContext()));
        Bundle arguments = getArgumentsOrEmpty();
        openInEditMode = arguments.getBoolean("open_in_edit_mode", false);
    }

    /**
     * Shows a message and does nothing when there is no network. TAG is the tag passed to
     * showDialogOnce.
     */
    public static void launch(FragmentManager fragmentManager, Bundle args) {
        if (!NetworkUtils.isNetworkConnected(App.getInstance())) {
            App.getInstance().showInternetIssue();
            return;
        }
        ProfileEditFragment fragment = new ProfileEditFragment();
        fragment.setArguments(args);
        showDialogOnce(fragment, fragmentManager, TAG);
    }

    /**
     * Offline, the call is skipped and a message shown. On success the response is saved locally
     * before showProfile runs, and validateAndSave later compares entered numbers against that
     * saved copy.
     */
    private void loadProfile() {
        if (isOffline()) {
            showInternetIssue();
            return;
        }
        repository.getProfile(getClientId(), new ResultCallback<ExtendedProfile>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(ExtendedProfile response) {
                onDataReady();
                getLocalData().saveUserProfile(response);
                showProfile(response);
            }
        });
    }

    /**
     * Gallery is the positive button and Camera the neutral one; there is no negative button, so
     * closing the dialog picks nothing.
     */
    private void showAvatarOptions() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage(StringRes.label_choose_avatar_options);
        alertDialog.setPositiveButton(StringRes.label_gallery, (dialog, which) -> {
            pickImageFromGallery();
            dialog.dismiss();
        });
        alertDialog.setNeutralButton(StringRes.label_camera, (dialog, which) -> {
            openCamera();
            dialog.dismiss();
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Callback for CountryCodePicker. Only the two labels change here; validateAndSave reads them
     * back as the mobile code and country.
     */
    private void showCountry(Country country) {
        dialCodeButton.setText(country.getPhoneCode());
        countryButton.setText(country.getName());
    }

    /**
     * Request 525 asks for ID, LAT_LNG and ADDRESS. onActivityResult uses the result only when
     * LAT_LNG is present and the address is not blank.
     */
    private void openPlaceSearch() {
        List<Place.Field> includes = Arrays.asList(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.ADDRESS);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, includes)
                .build(getContext());
        startActivityForResult(intent, 525);
    }

    /**
     * The picked image returns as request 4; missing permission is requested with code 2 and
     * retried from onRequestPermissionsResult.
     */
    private void pickImageFromGallery() {
        if (AndroidUtils.hasStoragePermission(getContext())) {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(intent, getString(StringRes.label_image_picker)), 4);
        } else {
            AndroidUtils.requestStoragePermission(this, 2);
        }
    }

    @SuppressLint("MissingPermission")
    private void setAvatarFromUri(final Activity activity, final Uri uri) {
        if (activity == null || uri == null) {
            return;
        }
        showProgress();
        try {
            photoFile = AndroidUtils.compressImageScaled(activity, uri, 400, 70);
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
            onDataReady();
            return;
        }
        activity.runOnUiThread(() -> ImageLoader.loadFile(avatarView, photoFile, DrawableRes.ic_user_avatar_placeholder));
        onDataReady();
    }

    /**
     * On success the OTP bottom sheet opens for the entered code and number. This fragment
     * implements OtpListener; onOtpVerified then runs updateProfile and onOtpFailed shows the
     * error.
     */
    private void createProfile() {
        showProgress();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String email = "abc".concat(timestamp).concat("@testing.test");
        repository.register(profile.getFirstName(), email, timestamp, profile.getMobile(), selectedCountry, getToken(), new ResultCallback<ClientProfile>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(ClientProfile response) {
                onDataReady();
                OtpVerificationBottomSheet.show(profile.getMobileCode(), profile.getMobile(), getChildFragmentManager());
            }
        });
    }

    /**
     * Sends every profile field with photoFile, which stays null until a picture has been set. On
     * success the profile is reloaded and the server's message is shown; OK leaves edit mode.
     */
    private void updateProfile() {
        showProgress();
        repository.uploadCovPicture(getClientId(),
                profile.getIdNumber(),
                profile.getFirstName(),
                profile.getGender(),
                profile.getMobileCode(),
                profile.getMobile(),
                profile.getAddress(),
                profile.getCountry(),
                profile.getVehicleRegistrationNumber(),
                photoFile, new ResultCallback<String>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(String response) {
                onDataReady();
                loadProfile();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(response);
                builder.setPositiveButton(StringRes.label_ok, (dialog, which) -> {
                    dialog.dismiss();
                    setEditMode(false);
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * The edit button's action depends on editMode at click time: save when editing, otherwise
     * enter edit mode.
     */
    private void setupViews() {
        editButton.setEnabled(false);
        backButton.setOnClickListener(v -> onBackPressedAction());
        editButton.setOnClickListener(v -> {
            if (editMode) {
                validateAndSave();
            } else {
                setEditMode(true);
            }
        });

        editMode = false;
        // setEditMode collapses this layout when editing and expands it otherwise. This listener
        // swaps the address views to match: collapsed enables the address input and disables the
        // read-only text, and expanded does the reverse.
        emailLayout.setOnExpansionUpdateListener((expansionFraction, state) -> {
            switch (state) {
                case 0: // collapsed
                    ViewUtils.setViewEnabled(addressText, false);
                    ViewUtils.setViewEnabled(addressEdit, true);
                    ViewUtils.setEditTextEnabled(addressEdit, true);
                    break;
                case 3: // expanded
                    ViewUtils.setViewEnabled(addressText, true);
                    ViewUtils.setViewEnabled(addressEdit, false);
                    ViewUtils.setEditTextEnabled(addressEdit, false);
                    break;
            }
        });
        changeAvatarButton.setOnClickListener(v -> showAvatarOptions());
        // validateAndSave casts the selected item back to Gender, so the adapter must hold Gender
        // values.
        genderSpinner.setAdapter(new ArrayAdapter<Gender>(genderSpinner.getContext(), LayoutRes.edit_profile_spinner_item, Gender.values()));
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateSpinnerTextColor(parent);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updateSpinnerTextColor(parent);
            }
        });
        locationButton.setOnClickListener(v -> openPlaceSearch());

        // The view starts read-only. performClick goes through the listener above, which sees
        // editMode false and calls setEditMode(true).
        setEditMode(false);
        if (openInEditMode) {
            editButton.performClick();
        }
        // Added last, after the initial mode is set.
        addPhoneTextWatcher();
    }

    /**
     * Entering edit mode seeds the address input from the displayed address and attaches the
     * country picker to both country labels. Leaving it clears the address input and detaches the
     * picker, but other fields keep whatever was typed.
     */
    private void setEditMode(boolean enabled) {
        if (enabled) {
            emailLayout.setExpanded(false);
            editButton.setImageResource(DrawableRes.baseline_done_white_24);
            genderSpinner.setEnabled(true);
            ViewUtils.setEditTextEnabled(mobileNumberEdit, true);
            ViewUtils.setEditTextEnabled(fullNameEdit, true);
            ViewUtils.setEditTextEnabled(idNumberEdit, true);
            ViewUtils.setEditTextEnabled(vehicleNumberEdit, true);
            dialCodeButton.setOnClickListener(v -> countryPicker.show());
            countryButton.setOnClickListener(v -> countryPicker.show());
            ViewUtils.setViewEnabled(locationButton, true);
            addressEdit.setText(ViewUtils.getTrimmedText(addressText));
            changeAvatarButton.show();
            editMode = true;
        } else {
            emailLayout.setExpanded(true);
            editButton.setImageResource(DrawableRes.baseline_edit_white_24);
            genderSpinner.setEnabled(false);
            ViewUtils.setEditTextEnabled(mobileNumberEdit, false);
            ViewUtils.setEditTextEnabled(fullNameEdit, false);
            ViewUtils.setEditTextEnabled(idNumberEdit, false);
            ViewUtils.setEditTextEnabled(vehicleNumberEdit, false);
            changeAvatarButton.hide();
            dialCodeButton.setOnClickListener(null);
            countryButton.setOnClickListener(null);
            ViewUtils.setViewEnabled(locationButton, false);
            addressEdit.setText("");
            editMode = false;
        }
    }

    /**
     * Checks run in order and only the first failure is shown; errorResId 0 means all passed. If
     * fullname_min_size were 3, "Al" fails with msg_invalid_full_name before gender is looked at.
     * Country and vehicle number are not checked.
     */
    private void validateAndSave() {
        if (isOffline()) {
            showInternetIssue();
            return;
        }
        int errorResId = 0;
        String fullName = ViewUtils.getTrimmedText(fullNameEdit);
        Gender gender = (Gender) genderSpinner.getSelectedItem();
        String idNumber = ViewUtils.getTrimmedText(idNumberEdit);
        String mobileCode = ViewUtils.getTrimmedText(dialCodeButton);
        String mobileNumber = ViewUtils.getTrimmedText(mobileNumberEdit);
        String address = ViewUtils.getTrimmedText(addressEdit);
        String country = ViewUtils.getTrimmedText(countryButton);
        String vehicleNumber = ViewUtils.getTrimmedText(vehicleNumberEdit);

        if (fullName.isEmpty()) {
            errorResId = StringRes.msg_enter_full_name;
        } else if (fullName.length() < getIntegerResource(IntegerResources.fullname_min_size)) {
            errorResId = StringRes.msg_invalid_full_name;
        } else if (gender == Gender.NOT_DEFINED) {
            errorResId = StringRes.msg_select_gender;
        } else if (idNumber.isEmpty()) {
            errorResId = StringRes.msg_enter_id_number;
        } else if (mobileNumber.isEmpty()) {
            errorResId = StringRes.msg_enter_mobile_number;
        } else if (mobileNumber.length() < getIntegerResource(IntegerResources.mobile_number_min_size)) {
            errorResId = StringRes.msg_invalid_mobile_number;
        } else if (address.isEmpty()) {
            errorResId = StringRes.msg_enter_address;
        }
        if (errorResId != 0) {
            showMessageRes(errorResId);
            return;
        }
        profile.setFirstName(fullName);
        // Gender is stored as its label in lower case.
        profile.setGender(gender.getLabel().toLowerCase());
        profile.setMobileCode(mobileCode);
        profile.setMobile(mobileNumber);
        profile.setAddress(address);
        profile.setCountry(country);
        profile.setIdNumber(idNumber);
        profile.setVehicleRegistrationNumber(vehicleNumber);

        // When no known country matches both the code and the name, selectedCountry is built from
        // the displayed text alone.
        Country knownCountry = countryPicker.findCountry(mobileCode, country);
        if (knownCountry != null) {
            selectedCountry.copyFrom(knownCountry);
        } else {
            selectedCountry.setPhoneCode(mobileCode);
            selectedCountry.setName(country);
        }
        // The cached profile comes from loadProfile. An unchanged code and number goes straight to
        // updateProfile; any change, for example saved number "123" and entered "124", goes
        // through createProfile and OTP first.
        ClientProfile savedProfile = getLocalData().getUserProfile();
        if (StringUtils.equalsTrimmed(savedProfile.getMobileCode(), mobileCode)
                && StringUtils.equalsTrimmed(savedProfile.getMobile(), mobileNumber)) {
            updateProfile();
        } else {
            createProfile();
        }
    }

    /**
     * getSelectedView can return null, for example when called from onNothingSelected, so the cast
     * and color change run inside runSafely.
     */
    private void updateSpinnerTextColor(AdapterView<?> parent) {
        AndroidUtils.runSafely(TAG, () -> {
            TextView textView = (TextView) parent.getSelectedView();
            textView.setTextColor(getResources().getColor(ColorRes.profileGenderSpinnerTextColor));
        });
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_profile;
    }

    @Override
    protected void onBackPressedAction() {
        AndroidUtils.hideDialogKeyboard(getContext(), getDialog());
        if (!editMode) {
            repository.cancelProfile();
            repository.cancelCovPicture();
            dismiss();
        } else {
            confirmDiscardChanges();
        }
    }

    @Override
    protected void onDataReady() {
        try {
            progressBar.hide();
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    @Override
    public void onOtpFailed(Exception ex) {
        onDataReady();
        showToastText(ex.getMessage());
    }

    @Override
    public void onOtpVerified(String code) {
        updateProfile();
    }

    protected void showProgress() {
        try {
            progressBar.show();
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
        setupViews();
        loadProfile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The camera writes to the EXTRA_OUTPUT file, so the image is taken from cameraFile,
            // not from data.
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    taskRunner.schedule(() -> setAvatarFromUri(getActivity(), Uri.fromFile(cameraFile)));
                }
                break;
            // Unlike the camera, a gallery pick returns its URI in data, so data must be non-null.
            case 4:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    taskRunner.schedule(() -> setAvatarFromUri(getActivity(), data.getData()));
                }
                break;
            // The address goes into addressEdit, animated by the typewriter when one exists. Any
            // exception while reading the place is swallowed, leaving the field unchanged.
            case 525:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Place place = Autocomplete.getPlaceFromIntent(data);
                        if (place != null && place.getLatLng() != null) {
                            String address = place.getAddress();
                            if (StringUtils.isNotBlank(address)) {
                                if (addressTypewriter != null) {
                                    addressTypewriter.animateText(address);
                                } else {
                                    addressEdit.setText(address);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // ignored
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        taskRunner.shutdown();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new Placeholder());
        super.onDismiss(dialog);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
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
                    pickImageFromGallery();
                    return;
                }
                break;
            default:
                return;
        }
        showMessageRes(StringRes.msg_permission_denied);
    }

    @Override
    public void onStop() {
        super.onStop();
        taskRunner.stop();
        if (addressTypewriter != null) {
            addressTypewriter.clearPending();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(IdRes.ibtBack);
        editButton = view.findViewById(IdRes.ibtEditSaveAction);
        avatarView = view.findViewById(IdRes.civAvatar);
        changeAvatarButton = view.findViewById(IdRes.fabChangeAvatar);
        fullNameEdit = view.findViewById(IdRes.etFullName);
        idNumberEdit = view.findViewById(IdRes.etIdNumber);
        genderSpinner = view.findViewById(IdRes.spGender);
        dialCodeButton = view.findViewById(IdRes.tvDialCodeBtn);
        mobileNumberEdit = view.findViewById(IdRes.etMobileNumber);
        emailLayout = view.findViewById(IdRes.elEmailAddress);
        emailText = view.findViewById(IdRes.tvEmailAddress);
        addressEdit = view.findViewById(IdRes.etAddress);
        addressText = view.findViewById(IdRes.tvAddress);
        locationButton = view.findViewById(IdRes.ivLocationBtn);
        countryButton = view.findViewById(IdRes.tvCountryBtn);
        // A lookup failure is ignored and leaves vehicleNumberEdit null.
        try {
            vehicleNumberEdit = view.findViewById(IdRes.etVehicleRegistrationNumber);
        } catch (Exception ignore) {
            // ignored
        }
        progressBar = view.findViewById(IdRes.progressBar);
        // The picker reports a chosen country through showCountry.
        countryPicker = new CountryCodePicker(view.getContext(), this::showCountry, countries);
        addressTypewriter = new Typewriter(addressEdit);
    }
}
