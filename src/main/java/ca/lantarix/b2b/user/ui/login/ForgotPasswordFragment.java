/*
 * Runs a two-stage password reset inside one screen. The user first submits a dial code and mobile
 * number to request an OTP. Once the OTP bottom sheet reports success, the same layout expands to
 * new-password and confirm-password inputs. A ToggleButton that is never shown holds the mode, and
 * its checked-change listener swaps the field states, the submit label and the submit action
 * between the two stages. showLoading and onDataReady bracket each repository call by hiding and
 * then restoring the submit button's label and listener, and the host activity routes back presses
 * through handleBackPress, which steps back a stage before letting the screen close.
 */
package ca.lantarix.b2b.user.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.user.IntegerResources;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.api.repository.ClientRepository;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseFragment;
import ca.lantarix.b2b.user.data.common.Country;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.otp.OtpListener;
import ca.lantarix.b2b.user.otp.OtpVerificationBottomSheet;
import ca.lantarix.b2b.user.ui.SearchTextWatcher;
import ca.lantarix.b2b.user.ui.common.CountryCodePicker;
import ca.lantarix.b2b.user.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Reset password for a known account. Two modes:
 *
 * <ul>
 *   <li><b>Request OTP</b> &mdash; user enters phone; we call
 *       {@link ClientRepository#checkForgotPassword} and show
 *       {@link OtpVerificationBottomSheet} on success.</li>
 *   <li><b>Change Password</b> &mdash; reveals the new/confirm
 *       inputs; {@link #changePassword} sends the new password and
 *       goes back on success.</li>
 * </ul>
 *
 * <p>After an OTP is verified, we flip {@code expandToggle} to true so the
 * layout shifts to change-password mode without a second screen.
 */
public class ForgotPasswordFragment extends BaseFragment implements OtpListener {

    public static final String TAG = ForgotPasswordFragment.class.getSimpleName();

    /**
     * Set in onAttach only when the host implements LoginNavigator and stays null otherwise, so
     * each navigation call checks it first.
     */
    private LoginNavigator listener;

    /**
     * Created in code in onViewCreated rather than found in the layout, so it is never displayed;
     * it serves only as the mode flag, where checked means change-password mode.
     */
    private ToggleButton expandToggle;
    private ExpandableLayout newPasswordLayout;
    private AppCompatEditText otpEditText;
    private AppCompatEditText newPasswordEditText;
    private AppCompatEditText confirmPasswordEditText;
    private AppCompatEditText mobileNumberEditText;
    private FrameLayout clearNewPasswordButton;
    private FrameLayout clearConfirmPasswordButton;
    private ToggleButton newPasswordToggle;
    private ToggleButton confirmPasswordToggle;
    private Button submitButton;
    private Button dialCodeButton;
    private ProgressBar progressBar;

    private CountryCodePicker countryPicker;
    private Country selectedCountry;
    /**
     * Created per fragment instance; handleBackPress calls its cancel methods to drop pending
     * requests.
     */
    private final ClientRepository authRepository = new ClientRepository();
    private final List<Country> countries = new ArrayList<>();

    /**
     * The current mode's label and action are kept in fields because showLoading wipes the button,
     * and onDataReady must then restore whichever mode was active when the request started.
     */
    private int buttonLabelRes = StringRes.label_request_otp;
    /**
     * A no-op until setupListeners calls showRequestOtpMode, so a tap before that does nothing.
     */
    private View.OnClickListener submitAction = (view) -> {
    };

    /**
     * Updated by the mobile watcher while typing and overwritten with the trimmed field text in
     * validateAndRequestOtp; changePassword later sends this same value.
     */
    private String mobileNumber = "";

    /**
     * Enables the password and OTP fields and hides the mobile and dial-code inputs with
     * INVISIBLE, which keeps their space so the layout does not shift.
     */
    private void showChangePasswordMode() {
        submitAction = (v) -> validateAndChangePassword();
        buttonLabelRes = StringRes.label_change_password;
        newPasswordLayout.setExpanded(true);
        newPasswordEditText.setEnabled(true);
        confirmPasswordEditText.setEnabled(true);
        otpEditText.setEnabled(true);
        mobileNumberEditText.setEnabled(false);
        mobileNumberEditText.setVisibility(View.INVISIBLE);
        dialCodeButton.setVisibility(View.INVISIBLE);
        submitButton.setText(buttonLabelRes);
        submitButton.setOnClickListener(submitAction);
    }

    /**
     * Falls back to the +27 country only when no country has been picked yet, so a choice made
     * through the picker is kept.
     */
    private void setDefaultCountry() {

        if (selectedCountry == null) {
            selectedCountry = new Country("South Africa", "+27", "ZA");
        }
        dialCodeButton.setText(selectedCountry.getPhoneCode());
    }

    /**
     * Clears the OTP and both password fields so that values typed in change-password mode do not
     * survive a return to the first stage.
     */
    private void showRequestOtpMode() {
        otpEditText.setText("");
        confirmPasswordEditText.setText("");
        newPasswordEditText.setText("");
        buttonLabelRes = StringRes.label_request_otp;
        submitAction = (v) -> validateAndRequestOtp();
        newPasswordLayout.setExpanded(false);
        newPasswordEditText.setEnabled(false);
        confirmPasswordEditText.setEnabled(false);
        otpEditText.setEnabled(false);
        mobileNumberEditText.setEnabled(true);
        mobileNumberEditText.setVisibility(View.VISIBLE);
        dialCodeButton.setVisibility(View.VISIBLE);
        submitButton.setText(buttonLabelRes);
        submitButton.setOnClickListener(submitAction);
    }

    /**
     * The dial code and number are copied into final locals so that the bottom sheet opened on
     * success gets the values the request was made with.
     */
    private void requestOtp() {
        showLoading();
        final String phoneCode = selectedCountry.getPhoneCode();
        final String mobile = mobileNumber;
        authRepository.checkForgotPassword(phoneCode, mobileNumber, new ResultCallback<String>() {

            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                // handleResult comes from BaseFragment and covers the canceled and message
                // outcomes, while success arrives through onSuccess.
                handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(String data) {
                // Restores the button first, then shows the OTP sheet in the child fragment
                // manager; its outcome comes back through onOtpVerified or onOtpFailed.
                onDataReady();
                OtpVerificationBottomSheet.show(phoneCode, mobile,
                        getChildFragmentManager());
            }
        });
    }

    // ---- Bottom-sheet callbacks ----

    @Override
    public void onOtpFailed(Exception e) {
        // Unchecking the toggle returns to request-OTP mode, which also clears any OTP and
        // password text.
        expandToggle.setChecked(false);
        onDataReady();
        showToastText(e.getMessage());
    }

    @Override
    public void onOtpVerified(String phoneNumber) {
        // Checking the toggle fires the listener set in setupListeners, which calls
        // showChangePasswordMode.
        expandToggle.setChecked(true);
    }

    @SuppressLint("MissingPermission")
    private void setupMobileWatcher() {
        // Strips a leading zero from the entered mobile number.
        mobileNumberEditText.addTextChangedListener(new SearchTextWatcher((number) -> {
            // Each change is stored, and a leading zero is dropped and the stripped text written
            // back, so typing 0821 leaves 821. Writing back can fire this watcher again, so a
            // second leading zero is stripped the same way.
            mobileNumber = number;
            if (number.startsWith("0")) {
                mobileNumber = mobileNumber.substring(1);
                mobileNumberEditText.setText(mobileNumber);
            }
        }));
    }

    public static Fragment newInstance() {
        return new ForgotPasswordFragment();
    }

    private void openCountryPicker() {
        countryPicker.show();
    }

    /**
     * Checks connectivity, then the new password: empty, shorter than the password_min_size
     * resource, then a missing or mismatched confirmation. Only the first failing rule shows a
     * toast, and changePassword runs only when all pass. For example, with a minimum of 8, abc123
     * gets msg_invalid_password.
     */
    private void validateAndChangePassword() {

        if (isOffline()) {
            showInternetIssue();
            return;
        }

        String password = ViewUtils.getTrimmedText(newPasswordEditText);
        String confirmPassword = ViewUtils.getTrimmedText(confirmPasswordEditText);

        if (password.isEmpty()) {
            showToastRes(StringRes.msg_enter_password);
        } else if (password.length() < getIntegerResource(IntegerResources.password_min_size)) {
            showToastRes(StringRes.msg_invalid_password);
        } else if (confirmPassword.isEmpty() || !confirmPassword.equals(password)) {
            showToastRes(StringRes.msg_invalid_confirm_password);
        } else {
            changePassword(password);
        }
    }

    /**
     * Re-reads the trimmed field text instead of trusting the watcher's copy, so surrounding
     * spaces are removed before the request.
     */
    private void validateAndRequestOtp() {

        if (isOffline()) {
            showInternetIssue();
            return;
        }

        mobileNumber = ViewUtils.getTrimmedText(mobileNumberEditText);

        if (selectedCountry == null) {
            showToastRes(StringRes.msg_select_dialcode);
        } else if (mobileNumber.isEmpty()) {
            showToastRes(StringRes.msg_enter_mobile_number);
        } else {
            requestOtp();
        }
    }

    /**
     * Called only from the toggle's checked-change listener.
     */
    private void onChangePasswordModeToggled(boolean isChecked) {
        if (isChecked) {
            showChangePasswordMode();
        } else {
            showRequestOtpMode();
        }
    }

    /**
     * Sends the current dial code and mobileNumber with the new password. On success the toggle is
     * reset, which clears the fields, and the host is asked to go back.
     */
    private void changePassword(String password) {
        showLoading();
        final String phoneCode = selectedCountry.getPhoneCode();
        authRepository.changePassword(phoneCode, mobileNumber, password, new ResultCallback<String>() {

            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(String message) {
                onDataReady();
                showToastText(message);
                expandToggle.setChecked(false);
                if (listener != null) {
                    listener.goBack();
                }
            }
        });
    }

    /**
     * Called from onActivityCreated, after onViewCreated has bound every view these listeners
     * touch.
     */
    private void setupListeners() {
        expandToggle.setOnCheckedChangeListener((button, isChecked) -> {
            onChangePasswordModeToggled(isChecked);
        });
        // A new toggle is already unchecked, and setChecked(false) does not fire the listener when
        // the state is unchanged, so showRequestOtpMode is called directly to set the initial
        // state.
        expandToggle.setChecked(false);
        showRequestOtpMode();
        dialCodeButton.setOnClickListener((view) -> {
            openCountryPicker();
        });
        // Each clear button appears only while its field has text.
        newPasswordEditText.addTextChangedListener(new SearchTextWatcher((text) -> {
            clearNewPasswordButton.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        }));
        confirmPasswordEditText.addTextChangedListener(new SearchTextWatcher((text) -> {
            clearConfirmPasswordButton.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        }));
        ViewUtils.bindPasswordVisibility(newPasswordToggle, newPasswordEditText);
        ViewUtils.bindPasswordVisibility(confirmPasswordToggle, confirmPasswordEditText);
        setupMobileWatcher();
    }

    /**
     * Returns whether the activity may go on with its own back handling. In change-password mode
     * it drops back to request-OTP mode, cancels the change request and returns false so the
     * screen stays. Otherwise it cancels the OTP request and returns true.
     */
    public boolean handleBackPress() {

        if (expandToggle.isChecked()) {
            expandToggle.setChecked(false);
            authRepository.cancelChangePassword();
            return false;
        }
        authRepository.cancelCheckForgot();
        return true;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_forgot_password;
    }

    /**
     * Blanks the label and removes the click listener so repeated taps cannot start a second
     * request while one is running. Exceptions are logged rather than thrown, which also covers a
     * call made before the views are bound.
     */
    protected void showLoading() {
        try {
            submitButton.setText("");
            submitButton.setOnClickListener(null);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    protected void onDataReady() {
        try {
            submitButton.setText(buttonLabelRes);
            submitButton.setOnClickListener(submitAction);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        countries.clear();
        countries.addAll(CountryCodePicker.loadCountries(requireContext()));
        // Picking a country replaces selectedCountry and updates the dial-code label.
        countryPicker = new CountryCodePicker(requireContext(), (country) -> {
            selectedCountry = country;
            dialCodeButton.setText(country.getPhoneCode());
        }, countries);

        setupListeners();
        setDefaultCountry();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginNavigator) {
            listener = (LoginNavigator) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submitButton = view.findViewById(IdRes.btSubmit);
        otpEditText = view.findViewById(IdRes.etOTP);
        newPasswordEditText = view.findViewById(IdRes.etNewPassword);
        newPasswordToggle = view.findViewById(IdRes.tbPassword);
        clearNewPasswordButton = view.findViewById(IdRes.flClearNewPasswordBtn);
        confirmPasswordEditText = view.findViewById(IdRes.etConfirmPassword);
        confirmPasswordToggle = view.findViewById(IdRes.tbConfrimPassword);
        clearConfirmPasswordButton = view.findViewById(IdRes.flClearConfirmPasswordBtn);
        newPasswordLayout = view.findViewById(IdRes.elNewPassword);
        mobileNumberEditText = view.findViewById(IdRes.etMobileNumber);
        progressBar = view.findViewById(IdRes.progressBar);
        dialCodeButton = view.findViewById(IdRes.btDialCode);
        // Built here because it needs a Context, which a field initializer does not have.
        expandToggle = new ToggleButton(getContext());
    }
}
