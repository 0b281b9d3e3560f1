package ca.lantarix.b2b.user.otp;

/**
 * An entry point to obtain presenter instance.
 */
public class PresenterFactory {


    /**
     * Provide {@link OtpPresenter} implementation that handles OTP verification
     */
    public static OtpPresenter createPresenter(OtpView view) {
        // The view passed in receives every presenter callback.
        return new FirebaseOtpPresenter(view);
    }

}
