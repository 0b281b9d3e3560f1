/*
 * Runs a two-step sign-up screen. The form is checked field by field, a push token is fetched from
 * Firebase when none is stored, and the details go to the registration repository. When that first
 * call succeeds, an OTP bottom sheet opens for the phone number and the form values are kept in
 * pendingCredentials. Once the OTP is reported verified, the same values go out again through the
 * referral call, the returned profile is saved, and the host is asked to move on. The host, if it
 * implements LoginNavigator, handles going back, the terms and privacy pages and the next screen.
 */
package ca.lantarix.b2b.user.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.IntegerResources;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.api.ApiUrls;
import ca.lantarix.b2b.user.api.repository.ClientRepository;
import ca.lantarix.b2b.user.profile.model.ClientProfile;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseFragment;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.otp.OtpListener;
import ca.lantarix.b2b.user.otp.OtpVerificationBottomSheet;
import ca.lantarix.b2b.user.ui.SearchTextWatcher;
import ca.lantarix.b2b.user.data.common.Country;
import ca.lantarix.b2b.user.ui.common.CountryCodePicker;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.ViewUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OtpListener so that onOtpVerified and onOtpFailed can continue or end the flow after
 * the OTP step.
 */
public class RegisterFragment extends BaseFragment implements OtpListener {

    public static final String TAG = RegisterFragment.class.getSimpleName();

    /**
     * The same list instance is handed to the CountryCodePicker, which is built in
     * onActivityCreated.
     */
    private final List<Country> countries = new ArrayList<>();
    private final ClientRepository registrationRepository = new ClientRepository();
    /**
     * Holds full name, email, password and mobile number at indexes 0 to 3. It is filled when the
     * first registration call succeeds and read by onOtpVerified. Until then it holds four empty
     * strings, and those are what would be sent.
     */
    private final String[] pendingCredentials = new String[]{"", "", "", ""};

    /**
     * This field and the two info buttons below may stay null when the layout has no matching id,
     * so every use checks for null first.
     */
    private EditText saleCodeField;
    private View referralInfoButton;
    private View saleCodeInfoButton;
    private AppCompatEditText passwordField;
    private AppCompatEditText mobileNumberField;
    private AppCompatEditText emailField;
    private AppCompatEditText fullNameField;
    private ProgressBar progressBar;
    private Button countryCodeButton;
    private Button signUpButton;
    private FrameLayout clearPasswordButton;
    private ToggleButton passwordVisibilityToggle;
    private Button loginButton;
    private AppCompatCheckBox tncCheckBox;
    private TextView tncAndPolicyText;

    private EditText referralCodeField;

    /**
     * Stays null when the attached context does not implement LoginNavigator; each navigation call
     * below checks it first.
     */
    private LoginNavigator loginContract;
    private CountryCodePicker countryPicker;
    /**
     * Set by the picker callback or by setDefaultCountry. It supplies the dial code for the
     * registration requests and the OTP sheet.
     */
    private Country selectedCountry;
    /**
     * Last text seen by the mobile formatter, after one leading "0" has been removed.
     */
    private String mobileNumberInput = "";

    // ===== LIFECYCLE =====

    public static Bundle createArguments(String emailAddress) {
        // Stores the email under Keys.EMAIL_ADDRESS, the same key setupListeners reads to prefill
        // the email field.
        Bundle args = new Bundle();
        args.putString(Keys.EMAIL_ADDRESS, emailAddress);
        return args;
    }

    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_register;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing before adding keeps the list from doubling if this runs again for the same
        // fragment instance.
        this.countries.clear();
        this.countries.addAll(CountryCodePicker.loadCountries(requireContext()));
        // The picker reports the user's choice through setDialCode.
        this.countryPicker = new CountryCodePicker(requireContext(), this::setDialCode, this.countries);
        // Both calls touch the views bound in onViewCreated, which runs before this method.
        // setupListeners also fills the email field from the arguments.
        this.setupListeners();
        this.setDefaultCountry();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a LoginNavigator host is kept; any other host leaves loginContract null.
        if (context instanceof LoginNavigator) {
            this.loginContract = (LoginNavigator) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.passwordField = view.findViewById(IdRes.etPassword);
        this.mobileNumberField = view.findViewById(IdRes.etMobileNumber);
        this.emailField = view.findViewById(IdRes.etEmailAddress);
        this.fullNameField = view.findViewById(IdRes.etFullName);
        this.progressBar = view.findViewById(IdRes.progressBar);
        this.countryCodeButton = view.findViewById(IdRes.btDialCode);
        this.signUpButton = view.findViewById(IdRes.btSignUp);
        this.clearPasswordButton = view.findViewById(IdRes.flClearPasswordBtn);
        this.passwordVisibilityToggle = view.findViewById(IdRes.tbPassword);
        this.loginButton = view.findViewById(IdRes.btLogin);
        this.tncCheckBox = view.findViewById(IdRes.cbAgreeTnCAndPolicy);
        this.tncAndPolicyText = view.findViewById(IdRes.tvTncAndPolicy);
        // findViewById returns null for an id that is absent from the inflated layout, so these
        // optional fields can end up null.
        try {
            referralCodeField = view.findViewById(IdRes.etReferralCode);
        } catch (Exception ignored) {
        }
        try {
            saleCodeField = view.findViewById(IdRes.etSaleCode);
        } catch (Exception ignored) {
        }
        try {
            referralInfoButton = view.findViewById(IdRes.ibtReferralCode);
        } catch (Exception ignored) {
        }
        try {
            saleCodeInfoButton = view.findViewById(IdRes.ibtSaleCode);
        } catch (Exception ignored) {
        }
    }

    private void setupListeners() {
        // The clear-password button is visible only while the password field has text.
        this.passwordField.addTextChangedListener(new SearchTextWatcher(input -> {
            this.clearPasswordButton.setVisibility(input.isEmpty() ? View.GONE : View.VISIBLE);
        }));
        this.signUpButton.setOnClickListener(v -> this.onSignUpClick());
        this.loginButton.setOnClickListener(v -> this.onLoginClick());
        this.countryCodeButton.setOnClickListener(v -> this.onCountryCodeClick());
        // Prefills the email passed through createArguments; with no such argument the field gets
        // "".
        this.emailField.setText(this.getArgumentsOrEmpty().getString(Keys.EMAIL_ADDRESS, ""));
        ViewUtils.bindPasswordVisibility(this.passwordVisibilityToggle, this.passwordField);
        this.setupMobileFormatter();
        this.setupTermsLinks();
        // Each info button opens a dialog with its message and a single OK button.
        if (this.referralInfoButton != null) {
            this.referralInfoButton.setOnClickListener(v -> AndroidUtils.showAlertDialog(
                    this.requireContext(), this.getString(StringRes.referral_code_info_msg), StringRes.label_ok, null));
        }
        if (this.saleCodeInfoButton != null) {
            this.saleCodeInfoButton.setOnClickListener(v -> AndroidUtils.showAlertDialog(
                    this.requireContext(), this.getString(StringRes.sale_code_info_msg), StringRes.label_ok, null));
        }
    }

    // ===== INTERNAL ACTIONS =====

    /**
     * Navigate to login screen
     */
    private void onLoginClick() {
        // Without a host navigator, the login tap only logs an error.
        if (this.loginContract != null) {
            this.loginContract.goBack();
            return;
        }
        Logger.logError(TAG, "onBtLoginClick", new Throwable("LoginContract is Null"));
    }

    /**
     * Show country picker dialog
     */
    private void onCountryCodeClick() {
        this.countryPicker.show();
    }

    /**
     * Fall back to South Africa when no country was picked, then show its dial code
     */
    private void setDefaultCountry() {
        // An existing choice is kept, so running onActivityCreated again does not overwrite the
        // user's pick.
        if (this.selectedCountry == null) {
            this.selectedCountry = new Country("South Africa", "+27", "ZA");
        }
        this.countryCodeButton.setText(this.selectedCountry.getPhoneCode());
    }

    /**
     * Update selected country and button text
     */
    private void setDialCode(Country country) {
        this.selectedCountry = country;
        this.countryCodeButton.setText(this.selectedCountry.getPhoneCode());
    }

    /**
     * Setup phone number formatting (remove leading 0)
     */
    @SuppressLint("MissingPermission")
    private void setupMobileFormatter() {
        // Strips one leading zero on each change, so typing "0821234567" leaves "821234567" in the
        // field. A number entered without its national 0 is unchanged.
        mobileNumberField.addTextChangedListener(new SearchTextWatcher(input -> {
            mobileNumberInput = input;
            final String prefix = "0";
            if (mobileNumberInput.startsWith(prefix)) {
                mobileNumberInput = mobileNumberInput.substring(prefix.length());
                // Replaces the whole field text with the stripped value.
                mobileNumberField.setText(mobileNumberInput);
            }
        }));
    }

    /**
     * Setup clickable Terms & Privacy Policy links
     */
    private void setupTermsLinks() {
        String tncLabel = this.getString(StringRes.label_tnc);
        String policyLabel = this.getString(StringRes.label_privacy_policy);
        // Builds HTML with two anchors, in the form: agree text, a link to termUrl with the terms
        // label, the "and" text, then a link to policyUrl with the policy label.
        String message = this.getString(StringRes.label_agree_terms) + " <a href='" + ApiUrls.termUrl() + "'>" + tncLabel + "</a> " + this.getString(StringRes.label_and) + " <a href='" + ApiUrls.policyUrl() + "'>" + policyLabel + "</a>.";
        ViewUtils.setClickableLinks(this.tncAndPolicyText, message, url -> {
            // A URL containing "page/term" opens the terms page and one containing "page/policy"
            // opens the privacy page. Any other URL, or a null loginContract, does nothing.
            if (url.contains("page/term")) {
                if (this.loginContract != null) {
                    this.loginContract.showTermsPage();
                }
            } else if (url.contains("page/policy") && this.loginContract != null) {
                this.loginContract.showPrivacyPage();
            }
        });
    }

    protected void showLoading() {
        try {
            // Clearing the label and removing the click listener stops repeat taps from sending a
            // second request while the progress bar shows. Any exception, for example from views
            // not yet bound, is only logged.
            this.signUpButton.setText("");
            this.signUpButton.setOnClickListener(null);
            this.progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    protected void onDataReady() {
        try {
            // Counterpart of showLoading: restores the label, the click handler and the hidden
            // progress bar. Every path in this file that ends a loading state calls it.
            this.signUpButton.setText(StringRes.label_sign_up);
            this.signUpButton.setOnClickListener(v -> this.onSignUpClick());
            this.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Validate form and initiate OTP verification (non-referral path)
     */
    private void onSignUpClick() {
        String fullName;
        String email;
        String password;
        String mobileNumber;
        // The checks run in order, and the first failure shows its toast and stops. Lengths are
        // measured on trimmed text, so "  Ann  " counts as 3 characters against fullname_min_size.
        if (this.isOffline()) {
            this.showToastRes(StringRes.msg_internet_issue);
        } else if ((ViewUtils.getTrimmedText(this.fullNameField)).isEmpty()) {
            this.showToastRes(StringRes.msg_enter_full_name);
        } else if ((ViewUtils.getTrimmedText(this.fullNameField)).length() < this.getIntegerResource(IntegerResources.fullname_min_size)) {
            this.showToastRes(StringRes.msg_invalid_full_name);
        } else if ((ViewUtils.getTrimmedText(this.emailField)).isEmpty()) {
            this.showToastRes(StringRes.msg_enter_email_address);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(ViewUtils.getTrimmedText(this.emailField)).matches()) {
            this.showToastRes(StringRes.msg_invalid_email_address);
        } else if ((ViewUtils.getTrimmedText(this.mobileNumberField)).isEmpty()) {
            this.showToastRes(StringRes.msg_enter_mobile_number);
        } else if ((ViewUtils.getTrimmedText(this.mobileNumberField)).length() < this.getIntegerResource(IntegerResources.mobile_number_min_size)) {
            this.showToastRes(StringRes.msg_invalid_mobile_number);
        } else if ((ViewUtils.getTrimmedText(this.passwordField)).isEmpty()) {
            this.showToastRes(StringRes.msg_enter_password);
        } else if ((ViewUtils.getTrimmedText(this.passwordField)).length() < this.getIntegerResource(IntegerResources.password_min_size)) {
            this.showToastRes(StringRes.msg_invalid_password);
        } else if (this.selectedCountry == null) {
            this.showToastRes(StringRes.msg_select_dialcode);
        } else if (this.tncCheckBox.isChecked()) {
            // The values are read once here, and the async token callbacks below capture these
            // copies.
            fullName = ViewUtils.getTrimmedText(this.fullNameField);
            email = ViewUtils.getTrimmedText(this.emailField);
            password = ViewUtils.getTrimmedText(this.passwordField);
            mobileNumber = ViewUtils.getTrimmedText(this.mobileNumberField);
            // With a stored token, registration goes out at once; otherwise the Firebase instance
            // ID is fetched first.
            if (this.hasToken()) {
                this.submitRegistration(fullName, email, password, mobileNumber);
            } else {
                this.showLoading();
                Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
                task.addOnSuccessListener(authResult -> {
                    // Skips the callback if the fragment is no longer alive by the time the task
                    // completes.
                    if (!AndroidUtils.isContextAlive(this)) return;
                    // Restores the button before submitRegistration shows loading again for its
                    // own request.
                    this.onDataReady();
                    if (authResult != null) {
                        // The token is saved through getLocalData as the FCM token before
                        // registration is sent.
                        this.getLocalData().setFcmToken(authResult.getToken());
                        this.submitRegistration(fullName, email, password, mobileNumber);
                    } else {
                        // A null result sends no request and only shows a toast.
                        this.showToastRes(StringRes.msg_fcm_token_not_found);
                    }
                });
                task.addOnFailureListener(e -> {
                    if (!AndroidUtils.isContextAlive(this)) return;
                    this.onDataReady();
                    // The failure message is shown inside runSafely under TAG.
                    AndroidUtils.runSafely(TAG, () -> this.showToastText(e.getMessage()));
                });
            }
        } else {
            // Reached only when every field passes but the terms box is unchecked.
            this.showToastRes(StringRes.msg_accept_tnc_and_policy);
        }
    }

    /**
     * Submit registration to backend after Firebase token is ready
     */
    private void submitRegistration(String fullName, String email, String password, String mobileNumber) {
        this.showLoading();
        this.registrationRepository.register(fullName, email, password, mobileNumber, this.selectedCountry, this.getToken(), new ResultCallback<ClientProfile>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                // Cancellation, errors and server messages all go to handleResult.
                RegisterFragment.this.handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(ClientProfile data) {
                RegisterFragment.this.onDataReady();
                // Opens OTP verification for the chosen dial code and mobile number, then keeps
                // the four values so that onOtpVerified can resend them.
                OtpVerificationBottomSheet.show(RegisterFragment.this.selectedCountry.getPhoneCode(), mobileNumber, RegisterFragment.this.getChildFragmentManager());
                RegisterFragment.this.pendingCredentials[0] = fullName;
                RegisterFragment.this.pendingCredentials[1] = email;
                RegisterFragment.this.pendingCredentials[2] = password;
                RegisterFragment.this.pendingCredentials[3] = mobileNumber;
            }
        });
    }

    // ===== SUBMIT REGISTRATION WITH REFERRAL =====

    private void submitRegistrationWithReferral(String fullName, String email, String password, String mobile) {
        this.showLoading();
        // A missing referral or sale code field sends an empty string.
        String referralCode = this.referralCodeField != null ? ViewUtils.getTrimmedText(this.referralCodeField) : "";
        String saleCodeText = this.saleCodeField != null ? ViewUtils.getTrimmedText(this.saleCodeField) : "";
        this.registrationRepository.registerWithReferral(fullName, email, password, mobile, this.selectedCountry, this.getToken(), referralCode, saleCodeText, new ResultCallback<ClientProfile>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                RegisterFragment.this.handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(ClientProfile profile) {
                RegisterFragment.this.onDataReady();
                // The returned profile is saved in user preferences before the host is asked to
                // move to profile editing.
                App.getInstance().getUserPreferences().saveUserProfile(profile);
                if (RegisterFragment.this.loginContract != null) {
                    RegisterFragment.this.loginContract.goToProfileEditAfterLocationPermission();
                }
            }
        });
    }

    /**
     * The verified phone number itself is not used. Only the stored credentials are resent.
     */
    @Override
    public void onOtpVerified(String phoneNumber) {
        // Sends name, email, password and mobile number from indexes 0 to 3, in the order
        // submitRegistrationWithReferral expects.
        this.submitRegistrationWithReferral(this.pendingCredentials[0], this.pendingCredentials[1], this.pendingCredentials[2], this.pendingCredentials[3]);
    }

    @Override
    public void onOtpFailed(Exception e) {
        // Restores the sign-up button and shows the exception's message.
        this.onDataReady();
        this.showToastText(e.getMessage());
    }

    // ===== INNER CLASSES =====

    private static class Keys {
        /**
         * Shared by createArguments and setupListeners, so the email written on creation is the
         * one read back.
         */
        private static final String EMAIL_ADDRESS = "email_address";
    }
}
