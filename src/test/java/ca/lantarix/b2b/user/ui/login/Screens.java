/*
 * Builds LoginActivity and acts on whichever fragment sits in container 786, so every lookup goes
 * through the fragment shown at call time. type and tick return this for chaining. tap,
 * tapForToast and nextStarted advance or wait on the main looper after clicking. The static
 * helpers enter a code on an OTP sheet, read a string resource, and read the last code sent to a
 * number.
 */
package ca.lantarix.b2b.user.ui.login;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.TestSupport;

import com.google.firebase.auth.PhoneAuthProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The login activity as the user drives it: the shown screen, typing, ticking, tapping. */
final class Screens {
    /**
     * Built and set up when Screens is created; the constructor then advances the looper by zero,
     * so pending posts run and the first fragment is in place.
     */
    final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

    Screens() {
        TestSupport.advance(0);
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(786);
    }

    View view(int id) {
        // Resolves ids against the shown fragment's view, so after a screen change the same id
        // finds the field on the new screen.
        return shown().getView().findViewById(id);
    }

    Screens type(int id, String text) {
        ((TextView) view(id)).setText(text);
        return this;
    }

    Screens tick(int id) {
        ((CheckBox) view(id)).setChecked(true);
        return this;
    }

    void tap(int id) {
        view(id).performClick();
        TestSupport.advance(0);
    }

    /** Taps a view, then runs the looper until a toast shows; returns its text. */
    String tapForToast(int id) {
        // Reset first, so that a toast left by an earlier tap is not returned.
        ShadowToast.reset();
        view(id).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    Intent nextStarted() {
        // Waits for the activity to finish, which is when the next screen has been started; the
        // intent is then popped from the shadow.
        TestSupport.waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The OTP sheet the shown screen opened. */
    DialogFragment otpSheet() {
        // The sheet is a child of the shown fragment, found by its tag, and may be added later, so
        // the lookup waits for it.
        TestSupport.waitFor(() -> shown().getChildFragmentManager().findFragmentByTag("OTPVerificationBottomSheetFragment") != null);
        return (DialogFragment) shown().getChildFragmentManager().findFragmentByTag("OTPVerificationBottomSheetFragment");
    }

    static void enterCode(DialogFragment sheet, String code) {
        ((TextView) sheet.getView().findViewById(IdRes.tietOTP)).setText(code);
        // Only sets the text and clicks verify; callers wait for the outcome themselves.
        sheet.getView().findViewById(IdRes.btVerify).performClick();
    }

    static String text(int res) {
        return App.getInstance().getString(res);
    }

    /** The code the phone-auth stand-in "sent" to the number, as only a test can read it. */
    static String smsCode(String phone) {
        // Polls until a code is recorded for this number, given in full international form such as
        // +27827770001.
        TestSupport.waitFor(() -> PhoneAuthProvider.getLastCodeSentTo(phone) != null);
        return PhoneAuthProvider.getLastCodeSentTo(phone);
    }
}
