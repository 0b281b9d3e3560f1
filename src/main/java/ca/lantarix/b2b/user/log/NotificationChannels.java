/*
 * Builds the app's full set of notification channels and groups, then syncs them with the system.
 * Fixed channels are defined first, followed by one high-importance channel per sound option from
 * the App instance, all keyed by id in insertion order. The system's existing channels are then
 * checked against that map: unknown ones are deleted and ones already present are skipped. Finally
 * the groups and remaining channels are registered.
 */
package ca.lantarix.b2b.user.log;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class NotificationChannels {

    public static void createNotificationChannels(String tag, Context context) {

        Log.d(tag, "createNotificationChannels: ");

        NotificationManagerCompat nm = NotificationManagerCompat.from(context);

        String pkg = context.getPackageName();
        // Shared by every sound-option channel, so custom sounds play on the notification stream.
        final AudioAttributes streamAttrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

        Map<String, NotificationChannel> channelMap = new LinkedHashMap<>();
        List<NotificationChannelGroup> groupList = new LinkedList<>();
        NotificationChannel channel;

        channel = new NotificationChannel("alerts", "Alerts", NotificationManager.IMPORTANCE_DEFAULT);
        channelMap.put(channel.getId(), channel);

        NotificationChannelGroup sync = new NotificationChannelGroup("sync", "Sync");
        groupList.add(sync);

        channel = new NotificationChannel("location", "Location", NotificationManager.IMPORTANCE_DEFAULT);
        // A null sound makes these sync channels silent.
        channel.setSound(null, null);
        channel.setGroup(sync.getId());
        channelMap.put(channel.getId(), channel);

        channel = new NotificationChannel("contacts", "Contacts", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setSound(null, null);
        channel.setGroup(sync.getId());
        channelMap.put(channel.getId(), channel);

        NotificationChannelGroup cmdAlert = new NotificationChannelGroup("overwatch", "Overwatch");
        groupList.add(cmdAlert);

        App.getInstance().getSoundOptions().forEach(notif -> {
            NotificationChannel channel1 = new NotificationChannel(notif.channelId,
                    notif.name,
                    NotificationManager.IMPORTANCE_HIGH);
            // A soundResId of 0 means no custom sound, so the channel keeps the system default.
            if (notif.soundResId != 0) {
                channel1.setSound(AndroidUtils.getResourceUri(pkg, notif.soundResId), streamAttrs);
            }
            channel1.setGroup(cmdAlert.getId());
            // put replaces any earlier channel with the same id, so a sound option that reuses an
            // id such as alerts overrides the fixed definition.
            channelMap.put(channel1.getId(), channel1);
        });

        // Keep channels that are still wanted, delete the rest
        Optional.ofNullable(nm.getNotificationChannels())
                .map(CollectionUtils::nonNullList)
                .ifPresent(l -> l.forEach(ch -> {
                    String id = ch.getId();
                    // An id that already exists is removed from the map, so that channel is not
                    // passed to createNotificationChannels again; only ids missing from the map
                    // are deleted.
                    if (channelMap.containsKey(id)) {
                        channelMap.remove(id);
                    } else {
                        nm.deleteNotificationChannel(id);
                    }
                }));

        nm.createNotificationChannelGroups(groupList);
        nm.createNotificationChannels(new ArrayList<>(channelMap.values()));
    }
}
