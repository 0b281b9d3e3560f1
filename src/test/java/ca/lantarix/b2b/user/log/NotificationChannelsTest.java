/*
 * Checks that the app's notification channels already exist once the application is created, with
 * no call from the test. It also checks that calling
 * NotificationChannels.createNotificationChannels again deletes a channel it doesn't define and
 * keeps its own three.
 */
package ca.lantarix.b2b.user.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

/** The channels the notifications post to exist from the app's start; stale ones go. */
@RunWith(RobolectricTestRunner.class)
public class NotificationChannelsTest {

    @Test
    public void channelsExistFromTheStartAndStaleOnesAreDeleted() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Set equality ignores order. ids collects into a TreeSet, so a missing or extra channel
        // shows up sorted in the failure message.
        assertEquals(Set.of("alerts", "location", "contacts"), ids(manager));
        // A null sound means the location channel posts silently.
        assertNull(manager.getNotificationChannel("location").getSound());
        assertEquals("sync", manager.getNotificationChannel("contacts").getGroup());

        // This channel is one the app doesn't define, so the second call must remove it. The low
        // importance is only there to satisfy the constructor.
        manager.createNotificationChannel(new NotificationChannel("old", "Old", NotificationManager.IMPORTANCE_LOW));
        NotificationChannels.createNotificationChannels("test", app);
        assertEquals(Set.of("alerts", "location", "contacts"), ids(manager));
    }

    /**
     * Reads every registered channel's id, so the check covers exactly what the manager holds.
     */
    private static Set<String> ids(NotificationManager manager) {
        Set<String> ids = new TreeSet<>();
        for (NotificationChannel channel : manager.getNotificationChannels()) ids.add(channel.getId());
        return ids;
    }
}
