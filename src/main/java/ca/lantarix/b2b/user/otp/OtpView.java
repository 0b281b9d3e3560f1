package ca.lantarix.b2b.user.otp;

/**
 * Callbacks from presenter. i.e. perform view related actions when these methods
 * from {@link FirebaseOtpPresenter} are called.
 */
interface OtpView {
    void onCodeSent();

    /**
     * May fire from automatic verification or after a submitted code.
     */
    void onVerificationSuccess(String phoneNumber);

    void onVerificationFailed(Exception error);
}
