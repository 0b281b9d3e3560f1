/*
 * Checks LoginFragment against a test backend. A valid login stores the profile and opens home,
 * and a wrong password shows the server's own text. The form's local checks fire one at a time in
 * a fixed order, and the show-password toggle keeps a text input type. Screens types, ticks and
 * taps in the shown fragment and waits for toasts or for the activity to finish.
 */
package ca.lantarix.b2b.user.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;
import android.widget.TextView;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.TestSupport;
import ca.lantarix.b2b.user.data.local.UserPreferences;
import ca.lantarix.b2b.user.ui.home.HomeActivity;

import backend.Backend;
import backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @Test
    public void logInStoresTheProfileAndOpensHome() {
        Backend backend = TestSupport.backend();
        backend.addClient("+27", "821234567", "secret1", "Ann Login", "ann@mail.test");
        TestSupport.grantLocation();
        Screens login = new Screens();

        // The number is typed with a leading 0, yet the login still matches the client stored as
        // 821234567.
        login.type(IdRes.etMobileNumber, "0821234567").type(IdRes.etPassword, "secret1").tick(IdRes.cbAgreeTnCAndPolicy);
        login.tap(IdRes.btLogin);

        Intent home = login.nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("target", -1));
        UserPreferences prefs = App.getInstance().getUserPreferences();
        Store.Client client = backend.findClient("821234567");
        assertTrue(prefs.isLoggedIn());
        assertEquals(client.id, prefs.getUserId());
        assertEquals("Ann Login", prefs.getFullName());
        // The push token must be non-empty and equal to the one the server stored for the client,
        // which shows that login sends it.
        assertFalse(prefs.getFcmToken().isEmpty());
        assertEquals(prefs.getFcmToken(), client.fcmToken);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        TestSupport.backend().addClient("+27", "821234568", "secret1", "Ann Wrong", "wrong@mail.test");
        Screens login = new Screens();

        login.type(IdRes.etMobileNumber, "821234568").type(IdRes.etPassword, "secret2").tick(IdRes.cbAgreeTnCAndPolicy);

        // This toast text comes from the server, not from a string resource; the user stays logged
        // out and the screen stays open.
        assertEquals("Invalid mobile number or password", login.tapForToast(IdRes.btLogin));
        assertFalse(App.getInstance().getUserPreferences().isLoggedIn());
        assertFalse(login.activity.isFinishing());
    }

    @Test
    public void formRefusesEmptyOrShortFieldsAndUntickedTerms() {
        TestSupport.backend();
        Screens login = new Screens();

        // Each step corrects one field, so the order of messages shows the order of checks: mobile
        // missing, mobile too short (5 digits), password missing, password too short (5
        // characters, while 6 passes), then terms unticked.
        assertEquals(Screens.text(StringRes.msg_enter_mobile_number), login.tapForToast(IdRes.btLogin));
        login.type(IdRes.etMobileNumber, "82123");
        assertEquals(Screens.text(StringRes.msg_invalid_mobile_number), login.tapForToast(IdRes.btLogin));
        login.type(IdRes.etMobileNumber, "821234569");
        assertEquals(Screens.text(StringRes.msg_enter_password), login.tapForToast(IdRes.btLogin));
        login.type(IdRes.etPassword, "12345");
        assertEquals(Screens.text(StringRes.msg_invalid_password), login.tapForToast(IdRes.btLogin));
        login.type(IdRes.etPassword, "123456");
        assertEquals(Screens.text(StringRes.msg_accept_tnc_and_policy), login.tapForToast(IdRes.btLogin));
        // The clear button empties the password, so the enter-password check fails again.
        login.tap(IdRes.flClearPasswordBtn);
        assertEquals(Screens.text(StringRes.msg_enter_password), login.tapForToast(IdRes.btLogin));
    }

    @Test
    public void shownPasswordStaysATextField() {
        TestSupport.backend();
        Screens login = new Screens();

        login.tap(IdRes.tbPassword);

        // Showing the password must set the visible-password variation while keeping the text
        // class.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((TextView) login.view(IdRes.etPassword)).getInputType());
    }
}
