/*
 * Runs the app under Robolectric from its launcher entry and prints each screen it reaches. The
 * launch intent goes through launchAndRun, which builds and resumes the activity and then idles
 * the main looper. If a dialog shows, its positive button is pressed and any permission request
 * that follows is granted and fed back to the activity. The clock then moves on one second, and
 * the next started activity is printed, or the first one if none was started. print lists the
 * activity, its visible fragments and the shown texts that collect gathers.
 */
package ca.lantarix.b2b.user;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: hosts the app as Android would. Starts the backend replacement, launches the launcher
 * activity the manifest names, lets its looper run and prints the screen it reaches; grants the
 * permission the app asks for, as the user would, and prints the next screen.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // The package manager resolves the launcher activity from the manifest, so this follows
        // whatever entry activity the app declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launchAndRun(launch);

        // Only a dialog that is still showing is printed and answered; a dismissed or absent one
        // is skipped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print(activity, dialog.getWindow().getDecorView());
            // The user taps the positive button; the system then asks and the user grants.
            dialog.findViewById(android.R.id.button1).performClick();
            // Idling with a zero duration runs only the tasks already due, so the click's work
            // runs without moving the clock.
            idle(Duration.ZERO);
            // The shadow records the last permission request; with none (permissions already held,
            // or none asked) nothing is granted.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                // Granting on the application makes later permission checks pass; the result call
                // then tells the activity, as the system would after the user says yes.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
        }
        // One second on the clock lets delayed tasks, such as a splash delay, run and start the
        // next screen.
        idle(Duration.ofSeconds(1));
        Intent next = shadowOf(app).getNextStartedActivity();
        // The next started intent is taken off the shadow's queue and launched the same way;
        // without one the first activity is printed again.
        if (next != null) print(launchAndRun(next), null);
        else print(activity, null);
    }

    private static Activity launchAndRun(Intent intent) throws ClassNotFoundException {
        // The class named in the intent's component is loaded and checked to be an Activity; an
        // intent without a component fails here.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, post-create and resume, and get returns
        // the instance, so views exist before printing.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // 100 ms lets short posted work, such as the first layout, run before the screen is read.
        idle(Duration.ofMillis(100));
        return activity;
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static void print(Activity activity, View window) {
        System.out.println("activity: " + activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) System.out.println("fragment: " + f.getClass().getName());
            }
        }
        // With a dialog window given, its view tree is read instead of the activity's.
        View root = window != null ? window : activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println((window != null ? "dialog: " : "texts: ") + texts);
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped with all its children, so hidden texts are never
        // listed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty EditText contributes its hint; any other TextView contributes its text, and
            // empty texts are dropped below.
            CharSequence text = tv.getText().length() > 0 || !(tv instanceof EditText) ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
