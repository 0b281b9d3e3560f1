/*
 * Navigation actions the login fragments ask their host activity to perform, from switching
 * screens to leaving after a location permission check.
 */
package ca.lantarix.b2b.user.ui.login;

public interface LoginNavigator {

    void goBack();

    void goToProfileEdit();

    void goHomeAfterLocationPermission();

    void goToProfileEditAfterLocationPermission();

    void showPrivacyPage();

    void showTermsPage();

    void showRegisterScreen(String email);

    void showForgotPasswordScreen(String mobile);
}
