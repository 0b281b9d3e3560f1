/*
 * Static helpers shared by the Home tests: they sign in a client with a saved position, start
 * HomeActivity with a launch target and optional extras, and read or press the newest dialog. The
 * panic helpers chain together. choosePanic taps an option, raisePanic waits for the confirmation
 * and returns the backend's last panic for the client, and guardArrives assigns a guard and polls
 * until Home shows the guard and route. Actions are followed by TestSupport.advance so that
 * main-looper work runs. polledUntil advances a full second before each check so that the app's
 * periodic polls get a chance to fire.
 */
package ca.lantarix.b2b.user.ui.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.TestSupport;

import backend.Backend;
import backend.Store;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the Home tests share: a signed-in client at a stored position, Home, dialogs, panics. */
final class HomeScreens {
    /**
     * The position that signedIn saves; tests compare heartbeat reports and raised panics against
     * it.
     */
    static final double LAT = -26.2041, LNG = 28.0473;
    static final String ADDRESS = "1 Main Road, Johannesburg";

    private HomeScreens() {
    }

    static Store.Client signedIn(Backend backend) {
        // The order matters: sign in, save the current location, then grant location permission,
        // all before any Home is started, so Home opens with a stored user and position.
        Store.Client client = TestSupport.signIn(backend, "821234567", "Thandi Nkosi");
        App.getInstance().getUserPreferences().saveCurrentLocation(LAT, LNG, "South Africa", ADDRESS, "ZA");
        TestSupport.grantLocation();
        return client;
    }

    /** Home as the start opens it for a stored user (target 0), or as a notification opens it. */
    static HomeActivity home(int target, Bundle extras) {
        return controller(target, extras).get();
    }

    /** Home as home(...) opens it, with the controller that moves it through its lifecycle. */
    static ActivityController<HomeActivity> controller(int target, Bundle extras) {
        // The target extra is always set. Extras are merged after it, so an extras key named
        // target would replace it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("target", target);
        if (extras != null) intent.putExtras(extras);
        // setup() moves the activity through create, start, resume and visible. The 100 ms advance
        // then lets work posted during start-up run.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        TestSupport.advance(100);
        return controller;
    }

    static Dialog dialog() {
        // Robolectric's most recently created dialog; it can be null or already dismissed, which
        // showing checks for.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog) {
        return TestSupport.texts(dialog.getWindow().getDecorView());
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the newest dialog, platform or AppCompat. */
    static void press(int which) {
        Dialog dialog = dialog();
        // The AppCompat and platform AlertDialog each have their own getButton, so the cast is
        // chosen by type. Any other dialog type fails the cast.
        View button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        TestSupport.advance(100);
    }

    static boolean showing(String text) {
        Dialog dialog = dialog();
        // False when no dialog exists or it is hidden; otherwise it matches any text within the
        // dialog's views, so a fragment of the message is enough.
        return dialog != null && dialog.isShowing() && text(dialog).contains(text);
    }

    /** The fragment of this type shown in the manager or in any fragment under it, or null. */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Depth-first, in manager order. Child managers are searched only for added fragments,
        // since getChildFragmentManager throws for a fragment not attached to a host.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    static Fragment tab(HomeActivity home) {
        // The fragment currently in the tab container, or null before one is attached.
        return home.getSupportFragmentManager().findFragmentById(IdRes.flContainer);
    }

    /** Opens the panic options and picks one, as a user taps them. */
    static void choosePanic(HomeActivity home, String type) {
        home.findViewById(IdRes.ibtPanic).performClick();
        LinearLayout options = home.findViewById(IdRes.llPanicBtns);
        // Waits until all three option views exist, then clicks every option whose label equals
        // the type exactly.
        TestSupport.waitFor(() -> options.getChildCount() == 3);
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = options.getChildAt(i);
            if (type.contentEquals(((TextView) option.findViewById(IdRes.tvPanicOption)).getText())) option.performClick();
        }
    }

    /** Raises an "Armed response" panic (a type of the free plan) and closes the confirmation. */
    static Store.Panic raisePanic(Backend backend, Store.Client client, HomeActivity home) {
        choosePanic(home, "Armed response");
        // Waits for the sent-to-control-room confirmation and closes it, so the returned panic is
        // the one Home has just sent.
        TestSupport.waitFor(() -> showing("sent to the control room"));
        press(DialogInterface.BUTTON_POSITIVE);
        return backend.lastPanic(client.id);
    }

    /**
     * The control room sends a guard; Home shows it and its route at its next poll. (The route
     * request is awaited: the directions service takes one request at a time.)
     */
    static String guardArrives(Backend backend, Store.Panic panic, HomeActivity home) {
        // Assigning happens on the backend only. Home sees the guard only at a later poll, and is
        // done once the guard layout and the first route polyline are both visible.
        String guardId = backend.assignGuard(panic.id);
        GoogleMap map = ((MapView) home.findViewById(IdRes.mvHome)).getMap();
        polledUntil(() -> home.findViewById(IdRes.guardLayout).getVisibility() == View.VISIBLE
                && !map.getPolylines().isEmpty() && map.getPolylines().get(0).isVisible());
        return guardId;
    }

    /** Lets the app's clock run on, a second at a time, until a poll has brought the condition. */
    static void polledUntil(BooleanSupplier condition) {
        // Each check first advances the clock 1000 ms, so every evaluation follows at least one
        // tick of the app's timers; waitFor decides how many tries are made.
        TestSupport.waitFor(() -> {
            TestSupport.advance(1000);
            return condition.getAsBoolean();
        });
    }

    /** Answers the activity's newest started-for-result intent (a picker) with this picture. */
    static void pick(android.app.Activity activity, Uri picture) {
        // Consumes the next queued for-result intent and answers that same request with RESULT_OK
        // and the picture as its data.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, new Intent().setData(picture));
    }
}
