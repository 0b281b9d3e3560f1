/*
 * Add-or-edit form for a GPS tracker. An id above zero means edit: loadDevice fetches the device
 * and fills the inputs. Zero or less means add, and the form starts empty. Picking an avatar,
 * loading and submitting each dispose the request held in the shared disposable field, show the
 * progress bar, and call onDataReady to hide it once the call succeeds or fails. submitForm checks
 * the name, IMEI and alert choice, then calls editDevice or addDevice, and adding also needs an
 * avatar file.
 */
package ca.lantarix.b2b.user.ui.hailo.devices;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.base.callback.ApiResponse;
import ca.lantarix.b2b.user.base2.BaseFragment;
import ca.lantarix.b2b.user.data.rest.device.DeviceRepository;
import ca.lantarix.b2b.user.client.device.model.DeviceInfo;
import ca.lantarix.b2b.user.client.device.model.DeviceResponse;
import ca.lantarix.b2b.user.ui.hailo.HailoCallbacks;
import ca.lantarix.b2b.user.ui.hailo.tracking.TrackAllDevicesActivity;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.FileUtils;
import ca.lantarix.b2b.user.utils.RxUtils;
import ca.lantarix.b2b.user.utils.StringUtils;
import ca.lantarix.b2b.user.utils.ViewUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class GpsDeviceFormFragment extends BaseFragment {

    private final DeviceRepository apiClient = new DeviceRepository();

    private ImageView avatarView;
    private EditText deviceNameInput;
    private EditText imeiInput;
    private EditText modelInput;
    private EditText phoneInput;
    private EditText emergencyInput;
    private RadioGroup armedGroup;
    private RadioGroup alertGroup;
    private ImageButton backButton;
    private ImageButton trackAllButton;
    private ImageView callPhoneButton;
    private ImageView callEmergencyButton;
    private Button submitButton;
    private TextView imeiLabel;
    private TextView modelLabel;
    private ContentLoadingProgressBar progressBar;

    /**
     * Zero or less selects add mode. It is read from the arguments in onViewCreated.
     */
    private long deviceId;
    /**
     * Set only when a picked image file exists. Adding requires it, while editing sends it as it
     * is, which may be null when no new image was picked.
     */
    private File avatarFile;
    /**
     * Set in onAttach only when the activity implements HailoCallbacks. Otherwise it stays null
     * and onStart leaves the bottom nav alone.
     */
    private HailoCallbacks host;
    /**
     * The one request in flight. Each new request disposes it first, so only the latest one
     * reaches the views.
     */
    private Disposable disposable;

    /**
     * Uses the same "gps_device_id" key as the activity's intent extra. Passing 0 opens an empty
     * add form.
     */
    public static Fragment newInstance(long deviceId) {
        Fragment fragment = new GpsDeviceFormFragment();
        Bundle args = new Bundle();
        args.putLong("gps_device_id", deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_edit_gps_device;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing id reads as 0, which selects add mode for the rest of the fragment.
        deviceId = getArgumentsOrEmpty().getLong("gps_device_id", 0);

        backButton = view.findViewById(R.id.ibtBack);
        trackAllButton = view.findViewById(R.id.ibtTrackAllDevices);
        submitButton = view.findViewById(R.id.btSubmit);
        FloatingActionButton chooseAvatarButton = view.findViewById(R.id.fabChooseAvatar);
        avatarView = view.findViewById(R.id.ivAvatar);
        deviceNameInput = view.findViewById(R.id.etDeviceName);
        armedGroup = view.findViewById(R.id.rgArmed);
        alertGroup = view.findViewById(R.id.rgAlertTo);
        imeiLabel = view.findViewById(R.id.tvImeiNumberLabel);
        imeiInput = view.findViewById(R.id.etImeiNumber);
        modelLabel = view.findViewById(R.id.tvDeviceModelName);
        modelInput = view.findViewById(R.id.etDeviceModelName);
        phoneInput = view.findViewById(R.id.etPhoneNumber);
        emergencyInput = view.findViewById(R.id.etEmergencyNumber);
        callPhoneButton = view.findViewById(R.id.ivCallPhoneBtn);
        callEmergencyButton = view.findViewById(R.id.ivCallEmergencyPhoneBtn);
        progressBar = view.findViewById(R.id.progressBar);

        // In edit mode both radio groups start unchecked, so no choice shows before loadDevice
        // fills in the saved values. In add mode whatever the layout checks stays as it is.
        if (deviceId > 0) {
            alertGroup.clearCheck();
            armedGroup.clearCheck();
        }

        chooseAvatarButton.setOnClickListener(__ -> chooseAvatar());
        backButton.setOnClickListener(__ -> requireActivity().onBackPressed());
        trackAllButton.setOnClickListener(__ -> TrackAllDevicesActivity.start(requireContext()));
        submitButton.setOnClickListener(__ -> submitForm());

        // Runs in both modes. In add mode it only hides the progress bar.
        loadDevice();
    }

    private void chooseAvatar() {
        // loadAvatar receives the picked image as a Single and subscribes to it.
        pickImage(this::loadAvatar);
    }

    private void loadAvatar(@NonNull Single<File> source) {
        RxUtils.dispose(disposable);
        showLoading();
        // The file is produced on the io scheduler and delivered on the main thread, where Glide
        // and the views may be touched.
        source
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<File>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Keeping the handle lets the next request cancel this one. It is also
                        // added to the base class's disposables.
                        GpsDeviceFormFragment.this.disposable = disposable;
                        disposables.add(disposable);
                    }

                    @Override
                    public void onSuccess(File file) {
                        // A file that doesn't exist leaves both the preview and avatarFile
                        // unchanged, so adding a device still fails the avatar check.
                        if (file.exists()) {
                            Glide.with(avatarView)
                                    .load(file)
                                    .centerCrop()
                                    .into(avatarView);
                            avatarFile = file;
                        }
                        // Hides the progress bar whether or not the file was usable.
                        onDataReady();
                    }

                    @Override
                    public void onError(Throwable error) {
                        showToastText(getErrorMessage(error));
                        onDataReady();
                    }
                });
    }

    private void submitForm() {
        String deviceName = ViewUtils.getTrimmedText(deviceNameInput);
        String imeiNumber = ViewUtils.getTrimmedText(imeiInput);
        // Anything other than Yes, including no selection, sends armed as "0".
        String armed = armedGroup.getCheckedRadioButtonId() == R.id.rbYes ? "1" : "0";
        // "0" here means no alert target was chosen. Control room maps to "1" and Me to "2".
        String alertTo = alertValue(alertGroup.getCheckedRadioButtonId());

        int messageRes;
        // The checks run in order and only the first failure is shown. For example, an empty name
        // with an empty IMEI shows just the name message.
        if (deviceName.isEmpty()) {
            messageRes = R.string.msg_enter_device_name;
        } else if (imeiNumber.isEmpty()) {
            messageRes = R.string.msg_enter_device_imei_number;
        } else if (alertTo.equals("0")) {
            messageRes = R.string.msg_choose_alert_to;
        } else {
            // Editing goes ahead with or without a new avatar. Adding goes ahead only when
            // FileUtils.isMissing does not report the avatar file missing.
            if (deviceId > 0) {
                updateDevice(deviceId, deviceName, imeiNumber, armed, alertTo, avatarFile);
                return;
            } else if (!FileUtils.isMissing(avatarFile)) {
                addDevice(deviceName, imeiNumber, armed, alertTo, avatarFile);
                return;
            } else {
                messageRes = R.string.msg_select_device_avatar;
            }
        }
        // Reached only when validation failed, or when an add had no avatar.
        showToastRes(messageRes);
    }

    private void addDevice(String deviceName, String imeiNumber, String armed, String alertTo, File avatar) {
        RxUtils.dispose(disposable);
        showLoading();
        // Unlike loadAvatar, no schedulers are set here. The callbacks update views directly, so
        // they depend on the repository delivering results on the main thread.
        apiClient.addDevice(getClientId(), deviceName, imeiNumber, armed, alertTo, avatar)
                .subscribe(new SingleObserver<ApiResponse>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        GpsDeviceFormFragment.this.disposable = disposable;
                        disposables.add(disposable);
                    }

                    @Override
                    public void onSuccess(ApiResponse response) {
                        if (response != null) {
                            // A status of "1" locks the IMEI field and its label, so the IMEI
                            // can't be changed from this form afterwards.
                            if (response.getStatus().equals("1")) {
                                imeiInput.setEnabled(false);
                                imeiLabel.setEnabled(false);
                            }
                            // The response message text is what gets shown to the user, whatever
                            // the outcome.
                            showToastText(response.getMessage());
                        } else {
                            showToastRes(R.string.msg_something_went_wrong);
                        }
                        onDataReady();
                    }

                    @Override
                    public void onError(Throwable error) {
                        showToastText(getErrorMessage(error));
                        onDataReady();
                    }
                });
    }

    private void updateDevice(long deviceId, String deviceName, String imeiNumber, String armed, String alertTo, File imageFile) {
        RxUtils.dispose(disposable);
        showLoading();
        // The deviceId parameter holds the same value as the field, since submitForm passes the
        // field in.
        apiClient.editDevice(getClientId(), deviceId, deviceName, imeiNumber, armed, alertTo, imageFile)
                .subscribe(new SingleObserver<ApiResponse>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        GpsDeviceFormFragment.this.disposable = disposable;
                        disposables.add(disposable);
                    }

                    @Override
                    public void onSuccess(ApiResponse response) {
                        if (response != null) {
                            showToastText(response.getMessage());
                        } else {
                            showToastRes(R.string.msg_something_went_wrong);
                        }
                        onDataReady();
                    }

                    @Override
                    public void onError(Throwable error) {
                        showToastText(getErrorMessage(error));
                        onDataReady();
                    }
                });
    }

    private void loadDevice() {
        // Ids below 1 mean a new device. There is nothing to fetch, so only the progress bar is
        // hidden.
        if (deviceId < 1) {
            onDataReady();
            return;
        }
        RxUtils.dispose(disposable);
        showLoading();
        apiClient.getDeviceDetails(getClientId(), deviceId).subscribe(new SingleObserver<DeviceResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                GpsDeviceFormFragment.this.disposable = disposable;
                disposables.add(disposable);
            }

            @Override
            public void onSuccess(DeviceResponse response) {
                // A non-null response with null data leaves the form unchanged and shows no
                // message.
                if (response != null) {
                    DeviceInfo device = response.data;
                    if (device != null) {
                        // nullToEmpty keeps a null image URL from reaching Glide. A failed load
                        // shows the placeholder drawable.
                        RequestBuilder<Drawable> request = Glide.with(avatarView)
                                .load(StringUtils.nullToEmpty(device.deviceImage))
                                .placeholder(R.drawable.ic_user_avatar_placeholder)
                                .error(R.drawable.ic_user_avatar_placeholder);
                        request.thumbnail(0.1F);
                        request.centerCrop().into(avatarView);

                        deviceNameInput.setText(device.deviceName);
                        imeiInput.setText(device.deviceImei);
                        phoneInput.setText(device.phone);
                        emergencyInput.setText(device.emergencyNumber);
                        // An existing device's IMEI is always read-only here, whatever the server
                        // returns.
                        imeiInput.setEnabled(false);
                        imeiLabel.setEnabled(false);

                        // The model row is made visible only when a model name is present.
                        // Otherwise it keeps the visibility the layout gives it.
                        if (StringUtils.isNotBlank(device.modelName)) {
                            modelInput.setText(device.modelName);
                            modelLabel.setVisibility(View.VISIBLE);
                            modelInput.setVisibility(View.VISIBLE);
                        }

                        // Each call button is shown and wired only for a non-blank number.
                        // Otherwise it is hidden and its listener cleared, so a reload can't leave
                        // an old number callable.
                        if (StringUtils.isNotBlank(device.phone)) {
                            callPhoneButton.setVisibility(View.VISIBLE);
                            callPhoneButton.setOnClickListener(v -> callPhone(v.getContext(), device.phone));
                        } else {
                            callPhoneButton.setVisibility(View.GONE);
                            callPhoneButton.setOnClickListener(null);
                        }

                        if (StringUtils.isNotBlank(device.emergencyNumber)) {
                            callEmergencyButton.setVisibility(View.VISIBLE);
                            callEmergencyButton.setOnClickListener(v -> callPhone(v.getContext(), device.emergencyNumber));
                        } else {
                            callEmergencyButton.setVisibility(View.GONE);
                            callEmergencyButton.setOnClickListener(null);
                        }

                        // Only the exact string "1" counts as armed. Null or any other value
                        // checks No.
                        armedGroup.check("1".equals(device.armed) ? R.id.rbYes : R.id.rbNo);
                        // An unknown or missing value maps to View.NO_ID, which clears the group.
                        // Submitting then asks the user to choose an alert target.
                        alertGroup.check(alertId(StringUtils.nullToEmpty(device.alertTo)));
                    }
                } else {
                    showToastRes(R.string.msg_something_went_wrong);
                }
                onDataReady();
            }

            @Override
            public void onError(Throwable error) {
                showToastText(getErrorMessage(error));
                onDataReady();
            }
        });
    }

    @Override
    protected Intent createPickerIntent() {
        // Supplies the intent the base class uses when the user picks an avatar: a crop request
        // sized by AndroidUtils.getSmallSize.
        return AndroidUtils.cropImage(
                requireContext(),
                "",
                AndroidUtils.getSmallSize(),
                false
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityResultHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof HailoCallbacks) {
            host = (HailoCallbacks) context;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (host != null) {
            // The form hides the host's bottom navigation while it is visible, and the device list
            // shows it again in its own onStart.
            host.hideBottomNav();
        }
    }

    protected void showLoading() {
        try {
            // Posting runs show on the UI thread even when this is called from a background
            // callback. Any exception is only logged.
            progressBar.post(progressBar::show);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called at the end of every request path, success or failure, so the progress bar never stays
     * up.
     */
    @Override
    protected void onDataReady() {
        try {
            progressBar.post(progressBar::hide);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reverse of alertValue: "2" gives Me, "1" gives Control room, and anything else gives
     * NO_ID.
     */
    private static int alertId(String alertTo) {
        switch (alertTo) {
            case "2":
                return R.id.rbMe;
            case "1":
                return R.id.rbControlRoom;
            default:
                return View.NO_ID;
        }
    }

    /**
     * An unchecked group has id -1 and falls through to "0", which submitForm rejects.
     */
    private static String alertValue(int checkedId) {
        if (checkedId == R.id.rbControlRoom) {
            return "1";
        } else if (checkedId == R.id.rbMe) {
            return "2";
        } else {
            return "0";
        }
    }
}
