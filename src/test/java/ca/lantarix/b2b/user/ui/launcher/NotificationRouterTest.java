/*
 * Checks that NotificationRouter.route turns a notification payload, carried as String extras,
 * into the right started screen with the right int target and string arguments. Each case goes
 * through route, which asserts that the router accepted the payload and returns the intent it
 * started. For home screens, home then checks that the component is HomeActivity and reads the
 * "target" extra. A user is signed in before every test. Device alerts are also checked to post a
 * TimestampHolder on the default EventBus, and payloads the router rejects are checked to return
 * false.
 */
package ca.lantarix.b2b.user.ui.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import ca.lantarix.b2b.user.TestSupport;
import ca.lantarix.b2b.user.model.TimestampHolder;
import ca.lantarix.b2b.user.ui.hailo.HailoActivity;
import ca.lantarix.b2b.user.ui.home.HomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screen each notification payload names, with the arguments that screen reads. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRouterTest {
    /**
     * This activity is only the context the router starts from; Robolectric records what it
     * starts, so route can read the intent back with getNextStartedActivity.
     */
    private final Activity splash = Robolectric.buildActivity(Activity.class).get();

    @Before
    public void signIn() {
        // Signs in before each test, so every payload is routed with a stored user.
        TestSupport.signIn(TestSupport.backend(), "821234567", "Thandi Nkosi");
    }

    /** Routes a payload given as String extras (as MsgService writes them); the started screen. */
    private Intent route(String... extras) {
        Intent intent = new Intent();
        // Extras come in key and value pairs, so an odd-length array would read past its end; for
        // example ("type", "general") puts "general" under "type".
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // The router must report true; getNextStartedActivity then pops the intent it started, so
        // consecutive route calls each see only their own intent.
        assertEquals(true, NotificationRouter.route(splash, intent));
        return shadowOf(splash).getNextStartedActivity();
    }

    private static Intent home(Intent intent, int target) {
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // -1 is the default when the extra is absent, so a missing target fails against any
        // expected value.
        assertEquals(target, intent.getIntExtra("target", -1));
        return intent;
    }

    /**
     * Builds the sender_detail JSON, in which only sender_id and panic_id vary; the tests read
     * sender_id back as guard_id or group_id, cov_picture as guard_pic, and panic_id as panic_id.
     */
    private static String detail(String senderId, String panicId) {
        return "{\"sender_id\":\"" + senderId + "\",\"fname\":\"Sipho\",\"mobile\":\"0831112222\","
                + "\"cov_picture\":\"http://pic\",\"panic_id\":\"" + panicId + "\"}";
    }

    @Test
    public void eachPayloadOpensItsHomeTarget() {
        // A subject makes a "general" payload open target 3, while the same type without a subject
        // opens target 0.
        home(route("subject", "Notice", "type", "general"), 3);
        home(route("type", "general"), 0);
        home(route("type", "remove_member"), 7);
        assertEquals("g7", home(route("type", "add_member", "group_detail", "{\"group_id\":\"g7\"}"), 8)
                .getStringExtra("group_id"));
        home(route("type", "chat", "chat_type", "controlroom"), 1);
        // For a panic chat, the sender_id "p9" becomes the panic_id extra even though the JSON's
        // own panic_id is empty.
        assertEquals("p9", home(route("type", "chat", "chat_type", "panic", "sender_detail", detail("p9", "")), 5)
                .getStringExtra("panic_id"));
        Intent guard = home(route("type", "chat", "chat_type", "guard", "sender_detail", detail("42", "")), 4);
        assertEquals("42", guard.getStringExtra("guard_id"));
        assertEquals("http://pic", guard.getStringExtra("guard_pic"));
        // A community chat whose panic_id is blank (" ") opens target 6 with the group id; a
        // non-blank panic_id (next case, "p5") opens target 7 and carries both ids.
        assertEquals("g3", home(route("type", "chat", "chat_type", "community", "sender_detail", detail("g3", " ")), 6)
                .getStringExtra("group_id"));
        Intent communityPanic = home(route("type", "chat", "chat_type", "community", "sender_detail", detail("g3", "p5")), 7);
        assertEquals("g3", communityPanic.getStringExtra("group_id"));
        assertEquals("p5", communityPanic.getStringExtra("panic_id"));
    }

    /** Stands for an open device screen. */
    public static class DeviceScreen {
        /**
         * Stays -1 until an alert arrives, so the assertion below fails if no TimestampHolder was
         * posted.
         */
        long deviceId = -1;

        @Subscribe
        public void onAlert(TimestampHolder alert) {
            deviceId = alert.deviceId;
        }
    }

    @Test
    public void deviceAlertsOpenTheirHailoTab() {
        DeviceScreen screen = new DeviceScreen();
        // Registered only around the route call; with EventBus's default POSTING thread mode the
        // event reaches the subscriber during that call, and unregistering before the asserts
        // leaves the default bus clean for other tests.
        EventBus.getDefault().register(screen);
        Intent alarm = route("type", "general_alert", "gps_device_id", "12");
        EventBus.getDefault().unregister(screen);
        // The payload's string "12" arrives as the long 12.
        assertEquals(12, screen.deviceId);
        assertEquals(HailoActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(5, alarm.getIntExtra("launch_type", -1));
        // general_alert gives launch_type 5, while general_hailo and battery_status both give 3.
        assertEquals(3, route("type", "general_hailo").getIntExtra("launch_type", -1));
        assertEquals(3, route("type", "battery_status").getIntExtra("launch_type", -1));
    }

    @Test
    public void incompleteOrForeignPayloadsFallBackOrOpenWithEmptyArguments() {
        // A guard chat without sender_detail still opens target 4, with guard_id set to the empty
        // string.
        assertEquals("", home(route("type", "chat", "chat_type", "guard"), 4).getStringExtra("guard_id"));
        // Unparseable group_detail still opens target 8, but without a group_id extra at all.
        assertEquals(null, home(route("type", "add_member", "group_detail", "not json"), 8).getStringExtra("group_id"));
        // An unknown chat_type, an unknown type, and a location notification are all refused with
        // false, the last even though its type "general" is otherwise routed.
        assertFalse(NotificationRouter.route(splash, new Intent().putExtra("type", "chat").putExtra("chat_type", "other")));
        assertFalse(NotificationRouter.route(splash, new Intent().putExtra("type", "unknown")));
        assertFalse(NotificationRouter.route(splash, new Intent()
                .putExtra("is_location_notification", true).putExtra("type", "general")));
    }
}
