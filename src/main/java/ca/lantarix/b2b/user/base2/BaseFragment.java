/*
 * Abstract base for content fragments, sharing the toast, error-text, user-data and network
 * helpers of the other base screens and the same rootView-based loading dialog. Permission and
 * activity results are forwarded to permissionHelper and activityResultHelper, which lets
 * callPhone and pickImage run as chains. pickImage checks the network, requests permissions,
 * launches the crop picker, then hands the picked file to the caller as a Single. Rx work in
 * disposables is cleared in onStop and disposed in onDestroy, and handleResult calls onDataReady
 * before any toast.
 */
package ca.lantarix.b2b.user.base2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntegerRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.data.local.UserPreferences;
import ca.lantarix.b2b.user.ui.ResultListener;
import ca.lantarix.b2b.user.activityresult.ActivityResultHandler;
import ca.lantarix.b2b.user.activityresult.ActivityResultHandlerFactory;
import ca.lantarix.b2b.user.log.ui.permission.PermissionHandler;
import ca.lantarix.b2b.user.log.ui.permission.PermissionUtils;
import ca.lantarix.b2b.user.ui.common.LoadingDialogHelper;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.FileUtils;
import ca.lantarix.b2b.user.utils.NetworkUtils;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.net.ConnectException;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();

    protected final CompositeDisposable disposables = new CompositeDisposable();
    protected final PermissionHandler permissionHelper = PermissionUtils.createHandler();
    /**
     * Gets every onActivityResult through the override below; without that forwarding, the
     * callback given in pickImage would never run.
     */
    protected final ActivityResultHandler activityResultHelper = ActivityResultHandlerFactory.create();

    private LoadingDialogHelper loadingDialog;
    private View rootView;

    @SuppressLint("MissingPermission")
    protected void callPhone(Context context, String phoneNumber) {
        // Dials only once CALL_PHONE is granted; a refusal calls onPermissionDenied, which
        // subclasses may override.
        permissionHelper.requestFragmentPermissions(() -> AndroidUtils.makeCall(context, phoneNumber), this::onPermissionDenied, this, Manifest.permission.CALL_PHONE);
    }

    protected final void showLoading(final boolean isCancellable) {
        // Needs rootView from onCreateView; the loading dialog is created once and reused, and its
        // cancelable flag is set anew on each call.
        AndroidUtils.runSafely(TAG, () -> rootView.post(() -> {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialogHelper(requireContext());
                loadingDialog.setMessage(getString(StringRes.msg_please_wait));
            }
            loadingDialog.setCancelable(isCancellable);
            loadingDialog.show();
        }));
    }

    protected final void showToastText(CharSequence message) {
        App.showToastText(message);
    }

    protected final void showInternetIssue() {
        showToastRes(StringRes.msg_internet_issue);
    }

    protected final String getClientId() {
        return getLocalData().getUserId();
    }

    protected final void showToastRes(int message) {
        App.showToast(message);
    }

    protected void onPermissionDenied() {
        showToastRes(StringRes.msg_permission_denied);
    }

    protected final void showServerError() {
        showToastRes(StringRes.msg_server_error);
    }

    protected final void showLongToastText(CharSequence message) {
        App.showLongToastText(message);
    }

    protected final Bundle getArgumentsOrEmpty() {
        return getArguments() != null ? getArguments() : new Bundle();
    }

    protected Intent createPickerIntent() {
        // Default picker; subclasses may override it, and returning null makes pickImage stop
        // silently after the permission grant.
        return AndroidUtils.cropImage(requireContext(), "", AndroidUtils.getLargeSize(), false);
    }

    protected final String getErrorMessage(Throwable throwable) {
        if (throwable instanceof ConnectException) {
            return App.getInstance().getString(StringRes.msg_internet_issue);
        } else if (throwable instanceof InterruptedException) {
            return "";
        } else if (throwable.getMessage() != null && !throwable.getMessage().trim().isEmpty()) {
            return throwable.getMessage();
        }
        return App.getInstance().getString(StringRes.msg_something_went_wrong);
    }

    protected final String getToken() {
        return getLocalData().getFcmToken();
    }

    protected final int getIntegerResource(@IntegerRes int res) {
        // Reads through the App instance rather than the fragment, so this call does not depend on
        // the fragment being attached.
        return App.getInstance().getResources().getInteger(res);
    }

    protected final UserPreferences getLocalData() {
        return App.getInstance().getUserPreferences();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected final void handleResult(boolean canceled, boolean hasMessage, String error) {
        onDataReady();

        if (hasMessage) {
            showToastText(error);
        } else if (!canceled) {
            showServerError();
        }
    }

    protected final boolean hasToken() {
        // False when the stored FCM token is an empty string.
        return !getToken().isEmpty();
    }

    protected abstract void onDataReady();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityResultHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Kept so showLoading and hideLoading can post through it; the method is final, so
        // subclasses supply only getLayoutId.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStop() {
        // Uses clear, not dispose, so subscriptions added after a restart still run.
        disposables.clear();
        super.onStop();
    }

    protected final void hideLoading() {
        AndroidUtils.runSafely(TAG, () -> rootView.post(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }));
    }

    protected final boolean isOffline() {
        return !NetworkUtils.isNetworkConnected(getContext());
    }

    protected final boolean isOnline() {
        return NetworkUtils.isNetworkConnected(getContext());
    }

    protected final void pickImage(@NonNull ResultListener<Single<File>> listener) {
        // When offline, the user sees the internet-issue toast, and no permission prompt or picker
        // appears.
        if (isOffline()) {
            showInternetIssue();
            return;
        }
        // The whole chain runs only once PermissionHandler.REQUIRED_PERMISSIONS are granted;
        // otherwise onPermissionDenied runs.
        permissionHelper.requestFragmentPermissions(() -> {
            Intent croppedImage = createPickerIntent();
            if (croppedImage == null) {
                return;
            }
            activityResultHelper.startActivityForResult(croppedImage, (resultCode, data) -> {
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                // When the picker returns no crop result, the flow ends without any message.
                if (result == null) {
                    return;
                }
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Only an existing file reaches the listener; a missing file, or an
                        // exception while building it, falls through to the generic error toast.
                        File file = new File(result.getUri().getPath());
                        if (FileUtils.exists(file)) {
                            // Emission happens on subscription, and the disposed check skips a
                            // subscriber that has already disposed.
                            listener.onValue(Single.create(emitter -> {
                                if (!emitter.isDisposed())
                                    emitter.onSuccess(file);
                            }));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showToastRes(StringRes.msg_something_went_wrong);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    showToastText(result.getError().getMessage());
                }
            }, this);
        }, this::onPermissionDenied, this, PermissionHandler.REQUIRED_PERMISSIONS);
    }
}
