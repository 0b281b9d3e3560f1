package ca.lantarix.b2b.user.otp;

/**
 * A listener to get callbacks when otp verification is completed on {@link OtpVerificationBottomSheet}
 */
public interface OtpListener {

    /**
     * Called when otp verification is failed
     */
    void onOtpFailed(Exception error);

    /**
     * Called when otp verification is successful
     */
    void onOtpVerified(String phoneNumber);

}
