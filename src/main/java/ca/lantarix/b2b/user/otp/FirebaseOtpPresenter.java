/*
 * Runs phone-number verification through Firebase PhoneAuthProvider and reports each outcome to
 * the OtpView. sendCode stores the full number and starts verification with a 60 second timeout.
 * The shared callbacks then save the verification id and resend token that the later steps need.
 * For this reason, sendCode must come first: resendCode does nothing until a token exists, and
 * verifyCode builds its credential from the stored verification id.
 */
package ca.lantarix.b2b.user.otp;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

class FirebaseOtpPresenter implements OtpPresenter {

    /**
     * Filled by onCodeSent. Until then, verifyCode builds its credential with this empty id.
     */
    private String verificationId = "";
    /**
     * Stays null until the first onCodeSent. While it is null, resendCode is a no-op.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken = null;
    /**
     * The country code joined with the local number, set by sendCode. Every success callback
     * reports this value.
     */
    private String phoneNumber = "";
    private final OtpView view;
    /**
     * This one instance is shared by the first send and every resend, so later code deliveries
     * overwrite the stored id and token.
     */
    private final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks =
            new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                @Override
                public void onCodeSent(String verId, PhoneAuthProvider.ForceResendingToken token) {
                    verificationId = verId;
                    resendToken = token;
                    view.onCodeSent();
                }

                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential) {
                    // This is the path where Firebase completes verification without a typed code.
                    // It reports success with the stored number and does not call verifyCode.
                    view.onVerificationSuccess(phoneNumber);
                }

                @Override
                public void onVerificationFailed(FirebaseException exception) {
                    view.onVerificationFailed(exception);
                }

            };


    public FirebaseOtpPresenter(OtpView view) {
        this.view = view;
    }

    @Override
    public void resendCode(Activity activity) {
        // Passing the saved token makes this a resend to the same number instead of a fresh
        // verification.
        if (resendToken != null) PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60L, TimeUnit.SECONDS, activity, callbacks, resendToken);
    }

    @Override
    public void verifyCode(String code) {
        Task<AuthResult> task = FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(verificationId, code));
        task.addOnSuccessListener(authResult -> {view.onVerificationSuccess(phoneNumber);});
        task.addOnFailureListener(view::onVerificationFailed);
    }

    @Override
    public void sendCode(String countryCode, String phoneNumber, Activity activity) {
        // Plain concatenation with no separator: "+1" and "2345678901" give "+12345678901".
        this.phoneNumber = countryCode.concat(phoneNumber);
        PhoneAuthProvider.getInstance().verifyPhoneNumber(this.phoneNumber, 60L, TimeUnit.SECONDS, activity, callbacks);
    }

}
