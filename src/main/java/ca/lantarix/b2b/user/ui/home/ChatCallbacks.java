/*
 * Declares the two events a chat screen reports to its hosting activity: keyboard visibility
 * changes and logout requests.
 */
package ca.lantarix.b2b.user.ui.home;

interface ChatCallbacks {
    void onKeyboardVisibilityChanged(boolean visible);

    void onLogout();
}
