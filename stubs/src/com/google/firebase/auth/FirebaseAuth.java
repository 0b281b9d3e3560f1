// Stand-in for Firebase Auth's FirebaseAuth (a sign-in service that can't be reached here): a phone
// credential signs in only when its code is the one the stand-in PhoneAuthProvider sent with that
// verification id; otherwise the task fails. The task completes on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        mainHandler.post(() -> {
            if (PhoneAuthProvider.matches(credential)) {
                source.setResult(new AuthResult() {
                });
            } else {
                // Firebase Auth fails a wrong code with FirebaseAuthInvalidCredentialsException, a
                // subclass; this stub fails it with a plain FirebaseException.
                source.setException(new FirebaseException(
                        "The sms verification code used to create the phone auth credential is invalid."));
            }
        });
        return source.getTask();
    }
}
