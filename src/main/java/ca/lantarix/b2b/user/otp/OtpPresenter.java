package ca.lantarix.b2b.user.otp;

import android.app.Activity;

/**
 * Contains business logic required for otp verification.
 */
interface OtpPresenter {

    /**
     * Resends otp code
     */
    void resendCode(Activity activity);

    /**
     * Checks if entered otp code is valid
     */
    void verifyCode(String code);

    /**
     * Sends otp verification code
     */
    void sendCode(String countryCode, String phoneNumber, Activity activity);

}
