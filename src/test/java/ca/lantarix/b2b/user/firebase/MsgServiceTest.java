/*
 * Feeds Firebase messaging intents straight into MsgService and checks the results. A message
 * becomes a notification keyed by its sender id on the channel it names. Tapping it goes to
 * SplashActivity, which forwards to HomeActivity with extras taken from the message. A second
 * message from another sender is handled before the first notification is inspected, to show that
 * each notification keeps its own tap intent. A new-token intent ends with the token stored in
 * user preferences.
 */
package ca.lantarix.b2b.user.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.TestSupport;
import ca.lantarix.b2b.user.ui.home.HomeActivity;
import ca.lantarix.b2b.user.ui.launcher.SplashActivity;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each push message becomes a notification whose own tap routes through Splash; a new token is kept. */
@RunWith(RobolectricTestRunner.class)
public class MsgServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void messageIsShownOnItsChannelAndItsTapOpensTheScreenItNames() throws Exception {
        // The session set up here is what the splash step later runs with.
        TestSupport.signIn(TestSupport.backend(), "821234567", "Thandi Nkosi");
        // The "gcm.n." extras give the notification title, body and channel. The others are data
        // fields. sender_detail is a JSON string whose fname and mobile later appear as home
        // extras.
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("gcm.n.title", "Guard Sipho")
                .putExtra("gcm.n.body", "I am at the gate")
                .putExtra("gcm.n.android_channel_id", "alerts")
                .putExtra("type", "chat")
                .putExtra("chat_type", "guard")
                .putExtra("sender_id", "42")
                .putExtra("sender_detail", "{\"sender_id\":\"42\",\"fname\":\"Sipho\",\"mobile\":\"0831112222\",\"cov_picture\":\"\"}");
        Robolectric.buildService(MsgService.class, push).create().startCommand(0, 1);
        // A newer message from another sender leaves the older notification's tap as it was.
        Intent alert = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("gcm.n.title", "Hailo").putExtra("gcm.n.body", "Alarm")
                .putExtra("type", "general_alert").putExtra("gps_device_id", "101").putExtra("sender_id", "8");
        // A different start id, since this runs as a second command.
        Robolectric.buildService(MsgService.class, alert).create().startCommand(0, 2);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification id is the sender id: "42" here, and 8 for the alert fetched below.
        Notification notification = shadowOf(manager).getNotification(42);
        assertEquals("alerts", notification.getChannelId());
        // Since Android 8 the channel plays the sound.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                manager.getNotificationChannel("alerts").getSound());
        assertEquals("Guard Sipho", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("I am at the gate", notification.extras.getString(Notification.EXTRA_TEXT));

        // Sending the tap intent starts the splash. Building the splash with that intent makes it
        // start home in turn.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        TestSupport.grantLocation();
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The guard chat ends with target 4 and guard_id taken from sender_id "42".
        assertEquals(4, home.getIntExtra("target", -1));
        assertEquals("42", home.getStringExtra("guard_id"));
        // The alert's own tap still carries its type, so the second message did not overwrite the
        // first notification's intent.
        assertEquals("general_alert", shadowOf(shadowOf(manager).getNotification(8).contentIntent)
                .getSavedIntent().getStringExtra("type"));
        assertEquals("Sipho", home.getStringExtra("fname"));
        assertEquals("0831112222", home.getStringExtra("guard_mobile"));
    }

    @Test
    public void newTokenIsStored() {
        // The new token arrives as the "token" extra of the new-token action.
        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-2");
        Robolectric.buildService(MsgService.class, token).create().startCommand(0, 1);
        assertEquals("token-2", App.getInstance().getUserPreferences().getFcmToken());
    }
}
