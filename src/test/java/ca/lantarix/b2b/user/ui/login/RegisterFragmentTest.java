/*
 * Walks the sign-up path from login to RegisterFragment. The test fills the form, taps sign-up,
 * reads the code sent by SMS and enters it on the OTP sheet. After that the client exists on the
 * backend and home opens with target 2. Other tests cover an empty code and a resend, a wrong
 * code, and refusals by the form and by the server.
 */
package ca.lantarix.b2b.user.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.TestSupport;
import ca.lantarix.b2b.user.ui.home.HomeActivity;

import backend.Backend;
import backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {

    /**
     * Leaves every field valid and the terms ticked; the email is built from the mobile, and the
     * mobile is typed with a leading 0 that the stored client lacks.
     */
    private Screens fillForm(String mobile) {
        Screens screens = new Screens();
        screens.tap(IdRes.btCreateOne);
        assertTrue(screens.shown() instanceof RegisterFragment);
        screens.type(IdRes.etFullName, "Ben New").type(IdRes.etEmailAddress, mobile + "@mail.test")
                .type(IdRes.etMobileNumber, "0" + mobile).type(IdRes.etPassword, "secret9")
                .type(IdRes.etReferralCode, "REF1").tick(IdRes.cbAgreeTnCAndPolicy);
        return screens;
    }

    @Test
    public void registerVerifiesThePhoneThenCreatesTheClient() {
        Backend backend = TestSupport.backend();
        TestSupport.grantLocation();
        Screens screens = fillForm("829990001");

        screens.tap(IdRes.btSignUp);
        String code = Screens.smsCode("+27829990001");
        // The client does not exist before the code is entered, so creation waits on verification.
        assertNull(backend.findClient("829990001"));
        Screens.enterCode(screens.otpSheet(), code);

        Intent next = screens.nextStarted();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("target", -1));
        Store.Client client = backend.findClient("829990001");
        // Every typed field reaches the server record, with +27 as the dial code and the referral
        // code kept.
        assertEquals("Ben New", client.fname);
        assertEquals("+27", client.mobileCode);
        assertEquals("secret9", client.password);
        assertEquals("REF1", client.referralCode);
        assertEquals(client.id, App.getInstance().getUserPreferences().getUserId());
    }

    @Test
    public void otpSheetAsksForACodeAndResendsANewOne() {
        Backend backend = TestSupport.backend();
        TestSupport.grantLocation();
        Screens screens = fillForm("829990002");
        screens.tap(IdRes.btSignUp);
        String first = Screens.smsCode("+27829990002");
        DialogFragment sheet = screens.otpSheet();

        // Reset so that the toast read next comes from this empty-code attempt.
        ShadowToast.reset();
        Screens.enterCode(sheet, "");
        assertEquals(Screens.text(StringRes.enter_otp), ShadowToast.getTextOfLatestToast());

        sheet.getView().findViewById(IdRes.btResendOtp).performClick();
        // A resend must send a different code; the test waits until the last code for the number
        // changes and then enters the new one.
        TestSupport.waitFor(() -> !first.equals(Screens.smsCode("+27829990002")));
        Screens.enterCode(sheet, Screens.smsCode("+27829990002"));

        assertEquals(2, screens.nextStarted().getIntExtra("target", -1));
        assertEquals("Ben New", backend.findClient("829990002").fname);
    }

    @Test
    public void wrongCodeComesBackToTheFormAndCreatesNothing() {
        Backend backend = TestSupport.backend();
        Screens screens = fillForm("829990003");
        screens.tap(IdRes.btSignUp);
        String code = Screens.smsCode("+27829990003");
        DialogFragment sheet = screens.otpSheet();

        ShadowToast.reset();
        // Picks a code that surely differs from the one sent: 000000, or 111111 if 000000 was the
        // code sent.
        Screens.enterCode(sheet, code.equals("000000") ? "111111" : "000000");
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast().contains("invalid"));
        // Any one of these counts as the sheet being gone: it is being removed, it has no dialog,
        // or its dialog is no longer showing.
        assertTrue(sheet.isRemoving() || sheet.getDialog() == null || !sheet.getDialog().isShowing());
        assertTrue(screens.shown() instanceof RegisterFragment);
        // The sign-up button shows its normal label again, and no client was created.
        assertEquals(Screens.text(StringRes.label_sign_up), ((TextView) screens.view(IdRes.btSignUp)).getText().toString());
        assertNull(backend.findClient("829990003"));
    }

    @Test
    public void formRefusesShortNameAndBadEmailAndTheServerRefusesAKnownMobile() {
        TestSupport.backend().addClient("+27", "829990004", "secret1", "Old Client", "old@mail.test");
        Screens screens = fillForm("829990004");

        // A two-letter name is too short, and an email without an @ is refused; once both are
        // valid, the server refuses the already registered number.
        screens.type(IdRes.etFullName, "Bo");
        assertEquals(Screens.text(StringRes.msg_invalid_full_name), screens.tapForToast(IdRes.btSignUp));
        screens.type(IdRes.etFullName, "Ben New").type(IdRes.etEmailAddress, "ben.mail.test");
        assertEquals(Screens.text(StringRes.msg_invalid_email_address), screens.tapForToast(IdRes.btSignUp));
        screens.type(IdRes.etEmailAddress, "ben@mail.test");
        assertEquals("This mobile number is already registered", screens.tapForToast(IdRes.btSignUp));
    }
}
