// Stand-in for Firebase Auth's PhoneAuthProvider (Firebase Auth is a sign-in service that can't be
// reached here): "sends" a random 6-digit code for a phone number in E.164 form. No SMS goes out;
// only a test's own call to getLastCodeSentTo(phoneNumber) can read the code. Callbacks run on the
// main looper.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** verification id -> code sent with it */
    private static final Map<String, String> codesById = new HashMap<>();
    /** phone number -> last code sent to it */
    private static final Map<String, String> codesByPhone = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            // The format is checked here with a local regex, and a bad number is passed on as a
            // plain FirebaseException; Firebase reports it as
            // FirebaseAuthInvalidCredentialsException.
            mainHandler.post(() -> callbacks.onVerificationFailed(
                    new FirebaseException("The format of the phone number provided is incorrect.")));
            return;
        }
        // The timeout and activity are ignored, and onVerificationCompleted is never called:
        // unlike Firebase, there is no instant verification or auto-retrieval here, so the code
        // must always be entered.
        String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (PhoneAuthProvider.class) {
            codesById.put(verificationId, code);
            codesByPhone.put(phoneNumber, code);
        }
        mainHandler.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    /** As the five-argument form: a new code is "sent" whether or not a resend token is passed. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks);
    }

    /** Test hook: the last code "sent" to this phone number, or null if none was. */
    public static synchronized String getLastCodeSentTo(String phoneNumber) {
        return codesByPhone.get(phoneNumber);
    }

    /** Whether the credential carries the code sent with its verification id. */
    static synchronized boolean matches(PhoneAuthCredential credential) {
        String sent = codesById.get(credential.getVerificationId());
        return sent != null && sent.equals(credential.getSmsCode());
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
