/*
 * Base for the Account tests: before each test a fresh backend and a signed-in client are set up,
 * and the helpers open Home and its Account tab, tap views, type text, read texts and answer
 * dialogs. Every gesture is followed by settle, which moves the paused clock so the screen's
 * delays and layout run; waitFor covers work that needs network answers. started drains the host's
 * started-intent queue, so each intent can be found only once. cancelCamera and pickPicture answer
 * the picture dialog a screen shows and feed back the activity result it waits for.
 */
package ca.lantarix.b2b.user.account;

import static ca.lantarix.b2b.user.TestSupport.texts;
import static ca.lantarix.b2b.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.TestSupport;
import ca.lantarix.b2b.user.ui.home.AccountFragment;
import ca.lantarix.b2b.user.ui.home.HomeActivity;

import com.yinglan.alphatabs.AlphaTabsIndicator;

import backend.Backend;
import backend.Store;


import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * What the Account tests share: a signed-in client, Home and its Account tab, and the
 * user's gestures on the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTest {
    /**
     * Fresh each test, through TestSupport.backend.
     */
    protected Backend backend;
    /**
     * The stored client; tests read its participants and other fields to see what the server
     * saved.
     */
    protected Store.Client client;
    /**
     * Set by openHome; openAccount needs it.
     */
    protected AppCompatActivity host;
    /**
     * Set only by openAccount.
     */
    protected AccountFragment account;

    /**
     * JUnit runs this before every test, so each test starts with reset server state and the same
     * client.
     */
    @Before
    public void signIn() {
        backend = TestSupport.backend();
        client = TestSupport.signIn(backend, "821234567", "Thandi Nkosi");
    }

    /** Home, as the start opens it for the signed-in client (at a stored position). */
    protected void openHome() {
        // A stored position plus granted location lets Home start without waiting for a fix or
        // asking for permission.
        App.getInstance().getUserPreferences().saveCurrentLocation(-33.92, 18.42, "South Africa", "Cape Town", "ZA");
        TestSupport.grantLocation();
        // setup takes the activity through create, start and resume.
        host = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
    }

    /** The Account tab of Home. */
    protected void openAccount() {
        openHome();
        ((AlphaTabsIndicator) host.findViewById(R.id.atiHome)).getTabView(3).performClick();
        settle();
        account = (AccountFragment) host.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    /** Taps a view of a screen and waits until the screen of the given type shows in its child manager. */
    protected <T extends Fragment> T tapTo(Fragment screen, int viewId, Class<T> type) {
        tap(screen, viewId);
        // Opening a screen may wait for server answers on other threads, so the looper is run
        // until it shows.
        waitFor(() -> shown(screen.getChildFragmentManager(), type) != null);
        settle();
        return shown(screen.getChildFragmentManager(), type);
    }

    protected static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            // A fragment counts only once its view exists; one added but not yet created is passed
            // over.
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    protected void tap(Fragment screen, int viewId) {
        // performClick returns false for a view with no click listener, which fails with its id; a
        // missing view throws instead.
        assertTrue("not shown: " + viewId, screen.getView().findViewById(viewId).performClick());
        settle();
    }

    protected void type(Fragment screen, int viewId, String text) {
        ((EditText) screen.getView().findViewById(viewId)).setText(text);
    }

    protected String text(Fragment screen, int viewId) {
        return ((TextView) screen.getView().findViewById(viewId)).getText().toString();
    }

    protected static String seen(Fragment screen) {
        return texts(screen.getView());
    }

    /** The intent by which the host started an activity of this type, or null (other starts are passed over). */
    protected Intent started(Class<?> activity) {
        // Each intent read is removed from the queue, so the intents before the match are lost and
        // a second call does not find the same one.
        for (Intent intent; (intent = shadowOf(host).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) return intent;
        }
        return null;
    }

    /** Lets the views lay out and short delays run. */
    protected static void settle() {
        // 1100 ms lets layouts and delays up to that length run, e.g. a one-second delay.
        TestSupport.advance(1100);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Presses a button of the newest alert dialog (the platform's or AppCompat's). */
    protected static void answer(int which) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The platform dialog is tried first; any other dialog is cast to AppCompat's, and a
        // different dialog type fails on the cast.
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(which).performClick();
        else ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        settle();
    }

    /** The message of the alert dialog showing now, once one shows. */
    protected static CharSequence alertMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Only a platform AlertDialog is matched here; the wait does not end on an AppCompat one.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage();
    }

    /** The user opens the camera the screen offers and leaves it without taking a picture. */
    protected void cancelCamera() {
        // Granting before the answer means the screen's permission check passes and it goes
        // straight to the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        answer(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button starts the camera for a result; its intent must be an image capture.
        Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled result with no data is what the camera returns when nothing is taken.
        shadowOf(host).receiveResult(camera, Activity.RESULT_CANCELED, null);
        settle();
    }

    /** The user picks a picture in the gallery the screen opened (its chooser on request 4). */
    protected void pickPicture(String workerName) throws Exception {
        // Storage read and write are granted so the positive button opens the gallery chooser
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(host).getNextStartedActivityForResult().intent;
        // The result carries the URI of a real picture file made by TestSupport.picture.
        shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(TestSupport.picture()));
        // the screen's worker thread shrinks the picture
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The worker's looper is found by its thread name and idled, so the shrinking runs
            // before settle reads the screen.
            if (workerName.equals(looper.getThread().getName())) shadowOf(looper).idle();
        }
        settle();
    }
}
