/*
 * Shared helpers for Robolectric tests, which run the app against the backend replacement with a
 * paused main looper whose tasks run only when a test idles or advances it. backend gives fresh
 * server state, signIn stores a client as a log-in would, waitFor and advance drive the looper,
 * and texts reads what a screen shows. A test typically calls backend, then signIn, then opens a
 * screen and waits on its views.
 */
package ca.lantarix.b2b.user;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.lantarix.b2b.user.profile.model.ClientProfile;

import backend.Backend;
import backend.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the backend replacement, the paused main looper, a signed-in client.
 */
public final class TestSupport {
    /**
     * The dial code and password every signed-in test client gets.
     */
    public static final String DIAL_CODE = "+27";
    public static final String PASSWORD = "secret1";

    private TestSupport() {
    }

    /** Starts the backend replacement (once per sandbox) with fresh state; the app's setting points at it. */
    public static Backend backend() {
        // start is called every time; per the comment above it starts the server once per sandbox,
        // and reset clears what earlier tests left.
        Backend backend = Backend.start();
        backend.reset();
        return backend;
    }

    /** Runs the main looper until the condition holds, letting network threads answer; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time, not the looper's clock, because the answers come from
        // real threads.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle runs only tasks already due, so a waiting test does not push the app's clock
            // on.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            try {
                // The pause gives network threads time to answer before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the app's clock on, running what falls due (delays, polls). */
    public static void advance(long millis) {
        // idleFor moves the paused clock by this many milliseconds and runs every task falling due
        // on the way, e.g. advance(10_000) fires a ten-second timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /**
     * Registers a client on the backend and stores its profile as a log-in does; returns the client.
     */
    public static Store.Client signIn(Backend backend, String mobile, String name) {
        String id = backend.addClient(DIAL_CODE, mobile, PASSWORD, name, mobile + "@mail.test");
        // The stored client gives back the fields the backend set, such as deviceManagement.
        Store.Client client = backend.findClient(mobile);
        ClientProfile profile = new ClientProfile();
        profile.setClientId(id);
        profile.setFirstName(name);
        profile.setEmail(client.email);
        profile.setMobile(mobile);
        profile.setMobileCode(DIAL_CODE);
        profile.deviceManagement = client.deviceManagement;
        // Saving the profile in the app's preferences is what makes screens treat the client as
        // signed in, with no log-in screen run.
        App.getInstance().getUserPreferences().saveUserProfile(profile);
        return client;
    }

    /** A small picture file in the app's cache, as a gallery or camera hands one back. */
    public static Uri picture() throws IOException {
        File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 bitmap is written as a PNG into the temporary file, giving a real image
            // to decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The texts of the shown TextViews (buttons included) under a view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A null view, or one not VISIBLE, ends the walk for its subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        // Only non-empty texts are written, so an empty label adds no blank line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
