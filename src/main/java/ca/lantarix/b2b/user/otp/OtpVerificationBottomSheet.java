/*
 * Bottom sheet that runs one OTP round through an OtpPresenter, which the PresenterFactory creates
 * at construction with this sheet as its view. show() packs the two numbers into the arguments.
 * onViewCreated builds the progress dialog and wires the buttons, and onActivityCreated starts
 * sending the code. The presenter answers through the OtpView methods here, which hide progress,
 * pass the result on and close the sheet.
 */
package ca.lantarix.b2b.user.otp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base2.BaseBottomSheetFragment;
import ca.lantarix.b2b.user.utils.StringUtils;
import ca.lantarix.b2b.user.utils.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Sends a code to the country code plus phone number once the activity is created, then verifies
 * the typed code. The result goes to an OtpListener, and dismiss() runs afterwards.
 */
public class OtpVerificationBottomSheet extends BaseBottomSheetFragment implements OtpView {

    /**
     * Created at field initialization, so the presenter exists before any lifecycle call and lives
     * as long as this fragment.
     */
    private final OtpPresenter presenter = PresenterFactory.createPresenter(this);
    /**
     * Stays null until onViewCreated. showProgress and hideProgress swallow the resulting
     * exception if they run earlier.
     */
    private ProgressDialog progressDialog;
    private TextInputEditText otpInput;

    public OtpVerificationBottomSheet(){}


    /**
     * Use this instead of the constructor. The arguments bundle lets the fragment framework
     * restore both values when it re-creates the sheet.
     */
    public static void show(String countryCode, String phoneNumber, androidx.fragment.app.FragmentManager manager){
        OtpVerificationBottomSheet otpVerificationBottomSheet = new OtpVerificationBottomSheet();
        Bundle args = new Bundle();
        args.putString("country_code", countryCode);
        args.putString("phone_number", phoneNumber);
        otpVerificationBottomSheet.setArguments(args);
        otpVerificationBottomSheet.show(manager, "OTPVerificationBottomSheetFragment");
    }

    /**
     * Prefers the parent fragment, then the object returned by getActivity(). Returns null when
     * neither implements OtpListener, and the result is then dropped.
     */
    private OtpListener getOtpListener() {
        if (getParentFragment() instanceof OtpListener) {
            return (OtpListener) getParentFragment();
        } else if (getActivity() instanceof OtpListener) {
            return (OtpListener) getActivity();
        }
        return null;
    }

    private void hideProgress() {
        // Exceptions are swallowed, covering a null dialog or a dialog whose window is already
        // gone.
        try {
            progressDialog.dismiss();
        } catch (Exception ex) {
            // ignore error
        }
    }

    private void verifyOtp() {
        String code = ViewUtils.getTrimmedText(otpInput);
        // Blank or whitespace-only input never reaches the presenter and shows a prompt instead.
        if (StringUtils.isNotBlank(code)) {
            showProgress();
            presenter.verifyCode(code);
        } else {
            showToastRes(StringRes.enter_otp);
        }
    }

    private void showProgress() {
        try {
            progressDialog.show();
        } catch (Exception ex) {
            // ignore error
        }
    }

    @Override
    public void onCodeSent() {
        // Only verifyOtp shows the dialog, so this just closes any dialog that is still open.
        hideProgress();
    }

    @Override
    public void onVerificationSuccess(String phoneNumber) {
        hideProgress();
        // The listener is notified before dismiss() runs.
        OtpListener listener = getOtpListener();
        if (listener != null) listener.onOtpVerified(phoneNumber);
        dismiss();
    }

    @Override
    public void onVerificationFailed(Exception error) {
        hideProgress();
        OtpListener listener = getOtpListener();
        if (listener != null) listener.onOtpFailed(error);
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.otp_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArgumentsOrEmpty with an empty default means a sheet created without show() sends
        // with empty strings.
        String countryCode = getArgumentsOrEmpty().getString("country_code", "");
        String phoneNumber = getArgumentsOrEmpty().getString("phone_number", "");
        // A new code is sent on every onActivityCreated, so re-creation sends again. Any exception
        // shows a generic toast and calls dismiss().
        try {
            // Sending needs an Activity, so a detached fragment skips the send and the sheet stays
            // open.
            if (getActivity() != null) {
                presenter.sendCode(countryCode, phoneNumber, getActivity());
            }
        } catch (Exception ex) {
            showToastRes(StringRes.msg_something_went_wrong);
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressDialog = new ProgressDialog(view.getContext());
        progressDialog.setMessage(getString(StringRes.msg_please_wait));
        // Not cancelable, so the user cannot close the dialog while verification is running.
        progressDialog.setCancelable(false);
        otpInput = view.findViewById(IdRes.tietOTP);
        view.findViewById(IdRes.btResendOtp).setOnClickListener(v -> {
            // This only re-sends after onCodeSent has delivered a resend token; before that, the
            // presenter ignores it.
            if (getActivity() != null) presenter.resendCode(getActivity());
        });
        view.findViewById(IdRes.btVerify).setOnClickListener(v -> verifyOtp());
        // Closing here notifies no listener.
        view.findViewById(IdRes.ibtCloseOTPDialog).setOnClickListener(v -> dismiss());
    }
}
