/*
 * Signs a user in with dial code, mobile number and password after local validation and an
 * accepted terms checkbox. Before the request it makes sure a push token is stored, fetching one
 * from Firebase Instance ID when none is present. It then calls ClientRepository.login and, on
 * success, saves the profile and hands navigation to the host through LoginNavigator. showLoading
 * and onDataReady disable and restore the login button around each asynchronous step, and the
 * entered credentials are kept so an OTP verification callback can repeat the login with the same
 * values.
 */
package ca.lantarix.b2b.user.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;

import ca.lantarix.b2b.user.IntegerResources;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.api.ApiUrls;
import ca.lantarix.b2b.user.api.repository.ClientRepository;
import ca.lantarix.b2b.user.profile.model.ClientProfile;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseFragment;
import ca.lantarix.b2b.user.data.common.Country;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.otp.OtpListener;
import ca.lantarix.b2b.user.ui.SearchTextWatcher;
import ca.lantarix.b2b.user.ui.common.CountryCodePicker;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.ViewUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Top login screen: mobile + country code + password + Terms checkbox +
 * Log In button + Forgot / Create-account links.
 *
 * <p>Tapping "Create new account" calls
 * {@link LoginNavigator#showRegisterScreen(String)} and the activity swaps
 * to {@link RegisterFragment}; forgot-password goes through
 * {@link LoginNavigator#showForgotPasswordScreen(String)}.</p>
 */
public class LoginFragment extends BaseFragment implements OtpListener {

    public static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Set in onAttach only when the host implements LoginNavigator; every navigation call checks
     * it for null first.
     */
    private LoginNavigator listener;

    private AppCompatEditText passwordEditText;
    private AppCompatEditText mobileNumberEditText;
    private Button dialCodeButton;
    private Button loginButton;
    private FrameLayout clearPasswordButton;
    private ProgressBar progressBar;
    private ToggleButton passwordToggle;
    private AppCompatCheckBox tncCheckBox;
    private TextView tncTextView;
    private Button forgotPasswordButton;
    private Button createAccountButton;

    private CountryCodePicker countryPicker;
    private Country selectedCountry;
    private final ClientRepository authRepository = new ClientRepository();
    private final List<Country> countries = new ArrayList<>();

    /**
     * Reset to null before each login and passed back into login from onOtpVerified.
     */
    private ClientProfile pendingAuthResult;

    /**
     * Index 0 holds the mobile number and index 1 the password from the last attempt that passed
     * validation.
     */
    private final String[] pendingCredentials = new String[]{"", ""};

    /**
     * Keeps a country chosen through the picker and falls back to the +27 entry only when none is
     * set.
     */
    private void setDefaultCountry() {
        if (selectedCountry == null) {
            selectedCountry = new Country("South Africa", "+27", "ZA");
        }
        dialCodeButton.setText(selectedCountry.getPhoneCode());
    }

    /**
     * Written by the mobile watcher, while validateAndLogin reads the field itself.
     */
    private String mobileNumber = "";

    @SuppressLint("MissingPermission")
    private void setupMobileWatcher() {
        // Strips a leading zero from the entered mobile number.
        mobileNumberEditText.addTextChangedListener(new SearchTextWatcher((number) -> {
            // Typing 0821 stores and writes back 821. Writing back can fire this watcher again, so
            // further leading zeros go the same way.
            mobileNumber = number;
            if (number.startsWith("0")) {
                mobileNumber = mobileNumber.substring(1);
                mobileNumberEditText.setText(mobileNumber);
            }
        }));
    }

    /**
     * Builds HTML with two anchors whose hrefs come from ApiUrls. The click handler routes by
     * substring: only a link containing page/term opens the terms page, only one containing
     * page/policy opens the privacy page, and any other link does nothing.
     */
    private void setupTncText() {
        String tnc = getString(StringRes.label_tnc);
        String policyText = getString(StringRes.label_privacy_policy);
        String and = getString(StringRes.label_and);
        String agreeText = getString(StringRes.label_agree_terms);
        String text = agreeText
                + " <a href='" + ApiUrls.termUrl() + "'>" + tnc + "</a>"
                + " " + and + " <a href='" + ApiUrls.policyUrl() + "'>" + policyText + "</a>.";
        ViewUtils.setClickableLinks(tncTextView, text, (link) -> {
            if (link.contains("page/term")) {
                if (listener != null) {
                    listener.showTermsPage();
                }
            } else if (link.contains("page/policy")) {
                if (listener != null) {
                    listener.showPrivacyPage();
                }
            }
        });
    }

    /**
     * The profile is stored locally before navigating. An empty mobile on the profile opens the
     * profile editor directly. Otherwise location permission is requested first.
     */
    private void login(ClientProfile result, String mobile, String password) {
        // showLoading disables the login button; onSuccess restores it before saving and
        // navigating.
        showLoading();
        authRepository.login(mobile, password, selectedCountry, getToken(), new ResultCallback<ClientProfile>() {

            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(ClientProfile profile) {
                onDataReady();
                // The profile and its Google API key are saved even when no listener is attached,
                // because the null check comes after.
                getLocalData().saveUserProfile(profile);
                getLocalData().setGoogleApiKey(profile.getGoogleApiKey());
                if (listener == null) {
                    return;
                }
                if (profile.getMobile().isEmpty()) {
                    listener.goToProfileEdit();
                } else {
                    listener.goHomeAfterLocationPermission();
                }
            }
        });
    }

    public static Fragment newInstance() {
        return new LoginFragment();
    }

    private void openRegisterScreen() {
        if (listener != null) {
            passwordEditText.setText("");
            listener.showRegisterScreen("");
        }
    }

    private void openCountryPicker() {
        countryPicker.show();
    }

    private void openForgotPassword() {
        if (listener != null) {
            passwordEditText.setText("");
            listener.showForgotPasswordScreen("");
        }
    }

    // ---- Login ----

    private void validateAndLogin() {

        // Rules are checked in order, and only the first failure shows a toast: offline, empty
        // mobile, mobile shorter than mobile_number_min_size, empty password, password shorter
        // than password_min_size, then an unchecked terms box. For example, with a mobile minimum
        // of 9, the mobile 82123 gets msg_invalid_mobile_number even if the password is empty.
        if (isOffline()) {
            showInternetIssue();
            return;
        }

        String mobile = ViewUtils.getTrimmedText(mobileNumberEditText);
        String password = ViewUtils.getTrimmedText(passwordEditText);

        boolean isAccepted = tncCheckBox.isChecked();

        if (mobile.isEmpty()) {
            showToastRes(StringRes.msg_enter_mobile_number);
        } else if (mobile.length() < getIntegerResource(IntegerResources.mobile_number_min_size)) {
            showToastRes(StringRes.msg_invalid_mobile_number);
        } else if (password.isEmpty()) {
            showToastRes(StringRes.msg_enter_password);
        } else if (password.length() < getIntegerResource(IntegerResources.password_min_size)) {
            showToastRes(StringRes.msg_invalid_password);
        } else if (isAccepted) {
            // Kept so onOtpVerified can log in again with the same values.
            pendingCredentials[0] = mobile;
            pendingCredentials[1] = password;

            // With a stored token the login starts at once; otherwise the token is fetched first,
            // and login follows only a non-null result.
            if (hasToken()) {
                pendingAuthResult = null;
                login(null, mobile, password);
                return;
            }
            // Fetch token from remote
            showLoading();
            // The fetch is asynchronous; showLoading keeps the button disabled until one of the
            // two listeners below restores it.
            Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
            task.addOnSuccessListener(result -> {

                // The fragment may be detached by the time the task finishes, so the callback
                // returns without touching any views.
                if (!AndroidUtils.isContextAlive(LoginFragment.this)) {
                    return;
                }

                onDataReady();
                if (result != null) {
                    // store token in local storage for future reference
                    getLocalData().setFcmToken(result.getToken());
                    pendingAuthResult = null;
                    login(null, mobile, password);
                } else {
                    showToastRes(StringRes.msg_fcm_token_not_found);
                }
            });
            task.addOnFailureListener(e -> {
                if (!AndroidUtils.isContextAlive(LoginFragment.this)) {
                    return;
                }
                onDataReady();
                // runSafely guards showToastText because the failure message may be null.
                AndroidUtils.runSafely(TAG, () -> showToastText(e.getMessage()));
            });


        } else {
            showToastRes(StringRes.msg_accept_tnc_and_policy);
        }
    }

    @Override
    public void onOtpVerified(String phoneNumber) {
        // Repeats the login with the credentials saved in validateAndLogin; before any valid
        // attempt, both are empty strings.
        login(pendingAuthResult, pendingCredentials[0], pendingCredentials[1]);
    }

    @Override
    public void onOtpFailed(Exception e) {
        onDataReady();
        showToastText(e.getMessage());
    }

    private void onClearPasswordClick() {
        passwordEditText.setText("");
    }

    /**
     * onDataReady reattaches only the login listener, because showLoading removes only that one.
     */
    private void setupListeners() {
        passwordEditText.addTextChangedListener(new SearchTextWatcher((text) -> {
            clearPasswordButton.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        }));
        loginButton.setOnClickListener((view) -> {
            validateAndLogin();
        });
        forgotPasswordButton.setOnClickListener((view) -> {
            openForgotPassword();
        });
        createAccountButton.setOnClickListener((view) -> {
            openRegisterScreen();
        });
        clearPasswordButton.setOnClickListener((view) -> {
            onClearPasswordClick();
        });
        dialCodeButton.setOnClickListener((view) -> {
            openCountryPicker();
        });
        ViewUtils.bindPasswordVisibility(passwordToggle, passwordEditText);
        setupMobileWatcher();
    }

    // ---- View events ----

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        passwordEditText = view.findViewById(IdRes.etPassword);
        mobileNumberEditText = view.findViewById(IdRes.etMobileNumber);
        dialCodeButton = view.findViewById(IdRes.btDialCode);
        loginButton = view.findViewById(IdRes.btLogin);
        forgotPasswordButton = view.findViewById(IdRes.btForgotPassword);
        createAccountButton = view.findViewById(IdRes.btCreateOne);
        clearPasswordButton = view.findViewById(IdRes.flClearPasswordBtn);
        progressBar = view.findViewById(IdRes.progressBar);
        passwordToggle = view.findViewById(IdRes.tbPassword);
        tncCheckBox = view.findViewById(IdRes.cbAgreeTnCAndPolicy);
        tncTextView = view.findViewById(IdRes.tvTncAndPolicy);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_login;
    }

    /**
     * Removing the click listener while loading stops a repeated tap from sending a second login
     * request. Exceptions are logged rather than thrown.
     */
    protected void showLoading() {
        try {
            loginButton.setText("");
            loginButton.setOnClickListener(null);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    protected void onDataReady() {
        try {
            // Re-creates the login listener because showLoading cleared it.
            loginButton.setText(StringRes.label_log_in);
            loginButton.setOnClickListener((view) -> {
                validateAndLogin();
            });
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so the views used by the listeners, default country and terms
        // text are already bound. The country list is cleared before loading so repeated calls do
        // not duplicate entries.
        super.onActivityCreated(savedInstanceState);
        countries.clear();
        countries.addAll(CountryCodePicker.loadCountries(getContext()));
        // Picking a country replaces selectedCountry and updates the dial-code label.
        countryPicker = new CountryCodePicker(getContext(), (country) -> {
            selectedCountry = country;
            dialCodeButton.setText(country.getPhoneCode());
        }, countries);

        setupListeners();
        setDefaultCountry();
        setupTncText();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginNavigator) {
            listener = (LoginNavigator) context;
        }
    }
}
