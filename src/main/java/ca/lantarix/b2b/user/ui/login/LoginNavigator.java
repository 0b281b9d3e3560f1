package ca.lantarix.b2b.user.ui.login;

/**
 * Implemented by the host activity. Fragments cast their context to it in onAttach.
 */
public interface LoginNavigator {

    void goBack();

    void goHome();

    void goHomeAfterRequestPermissionOne();

    void goHomeAfterRequestPermissionTwo();

    void showPrivacyPage();

    void showTermsPage();

    void showOtpScreen(String mobile);

    public void showForgotPasswordScreen(String mobile);
}
