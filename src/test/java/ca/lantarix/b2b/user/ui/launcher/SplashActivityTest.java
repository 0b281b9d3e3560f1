/*
 * Drives SplashActivity through Robolectric in three starting states: no location permission,
 * permission with no stored user, and permission with a stored user. TestSupport.advance moves the
 * main looper clock so the splash delay elapses. The started intent is then read from the
 * activity's shadow.
 */
package ca.lantarix.b2b.user.ui.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import ca.lantarix.b2b.user.TestSupport;
import ca.lantarix.b2b.user.ui.home.HomeActivity;
import ca.lantarix.b2b.user.ui.login.LoginActivity;
import ca.lantarix.b2b.user.ui.login.LoginFragment;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void asksForLocationAndDismissFinishes() {
        // Without grantLocation, the splash shows a dialog asking for location access.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains("Please allow location access"));

        ((Button) dialog.findViewById(android.R.id.button2)).performClick();
        TestSupport.advance(0);
        assertTrue(splash.isFinishing());
        // Read from the application's shadow, so the check shows that nothing was started after
        // the refusal.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void withPermissionAndNoUserOpensLogin() {
        TestSupport.backend();
        TestSupport.grantLocation();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has started at 700 ms, and the login screen has started by 786 ms, which places
        // the delay between these bounds; peek leaves the intent queued, so the later get still
        // returns it.
        TestSupport.advance(700);
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        TestSupport.advance(86);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The login activity is built from the splash's intent, and the fragment in container 786
        // must then be a LoginFragment.
        FragmentActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        TestSupport.advance(0);
        assertTrue(login.getSupportFragmentManager().findFragmentById(786) instanceof LoginFragment);
        assertTrue(TestSupport.texts(login.getWindow().getDecorView()).contains("Log in"));
    }

    @Test
    public void storedUserOpensHomeTab() {
        TestSupport.signIn(TestSupport.backend(), "821110000", "Ann Stored");
        TestSupport.grantLocation();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the full 786 ms in one step; with a stored user, the splash starts HomeActivity
        // with target 0.
        TestSupport.advance(786);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("target", -1));
    }
}
