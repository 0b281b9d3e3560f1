/*
 * Runs the password reset from the login screen. The mobile number is typed, a one-time code is
 * sent and entered on the OTP sheet, and a new password is set. Screens drives the fragments and
 * reads the code sent to the number. The backend then confirms that the old password is refused
 * and the new one logs in. A second test covers an unknown number and mismatched passwords.
 */
package ca.lantarix.b2b.user.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.TestSupport;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordFragmentTest {

    /**
     * Opens the reset screen from login and fills in the number; the caller decides when to
     * submit.
     */
    private static Screens requestCode(String mobile) {
        Screens screens = new Screens();
        screens.tap(IdRes.btForgotPassword);
        assertTrue(screens.shown() instanceof ForgotPasswordFragment);
        screens.type(IdRes.etMobileNumber, mobile);
        return screens;
    }

    @Test
    public void newPasswordAfterOtpLogsInAndTheOldOneNoLonger() {
        Backend backend = TestSupport.backend();
        backend.addClient("+27", "827770001", "oldpass1", "Cat Reset", "cat@mail.test");
        TestSupport.grantLocation();
        Screens screens = requestCode("827770001");

        screens.tap(IdRes.btSubmit);
        // Uses the full international number, the +27 dial code followed by the local number.
        String code = Screens.smsCode("+27827770001");
        Screens.enterCode(screens.otpSheet(), code);
        // Verification is complete once the submit button's label changes to the change-password
        // text, so the test waits on that label rather than on a fixed delay.
        TestSupport.waitFor(() -> Screens.text(StringRes.label_change_password)
                .equals(((TextView) screens.view(IdRes.btSubmit)).getText().toString()));

        screens.type(IdRes.etNewPassword, "newpass1").type(IdRes.etConfirmPassword, "newpass1");
        assertEquals("Your password has been changed", screens.tapForToast(IdRes.btSubmit));
        TestSupport.waitFor(() -> screens.shown() instanceof LoginFragment);

        // The terms box must be ticked, or the form refuses the login before it reaches the
        // server.
        screens.type(IdRes.etMobileNumber, "827770001").type(IdRes.etPassword, "oldpass1").tick(IdRes.cbAgreeTnCAndPolicy);
        assertEquals("Invalid mobile number or password", screens.tapForToast(IdRes.btLogin));
        screens.type(IdRes.etPassword, "newpass1");
        screens.tap(IdRes.btLogin);
        assertEquals(0, screens.nextStarted().getIntExtra("target", -1));
    }

    @Test
    public void unknownMobileAndMismatchedPasswordsAreRefused() {
        TestSupport.backend();
        Screens screens = requestCode("827770002");
        assertEquals("No account is registered with this mobile number", screens.tapForToast(IdRes.btSubmit));

        ((ForgotPasswordFragment) screens.shown()).onOtpVerified("+27827770002");
        screens.type(IdRes.etNewPassword, "newpass1").type(IdRes.etConfirmPassword, "newpass2");
        assertEquals(Screens.text(StringRes.msg_invalid_confirm_password), screens.tapForToast(IdRes.btSubmit));
    }
}
