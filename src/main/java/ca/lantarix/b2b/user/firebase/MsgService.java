package ca.lantarix.b2b.user.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.DrawableResources;
import ca.lantarix.b2b.user.data.common.SoundOption;
import ca.lantarix.b2b.user.ui.launcher.SplashActivity;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

/**
 * Turns incoming push messages into system notifications that open SplashActivity with the message
 * data as extras.
 */
public class MsgService extends FirebaseMessagingService {
    /**
     * Resolve the notification channel and its sound,
     * falling back to the default channel and the default notification sound.
     */
    private Pair<String, Uri> resolveChannelSound(@Nullable String channelId) {
        final List<SoundOption> soundOptions = App.getInstance().getSoundOptions();
        final String packageName = App.getInstance().getPackageName();
        Uri uri = null;
        // The first option whose channelId equals the requested id wins; a null request matches
        // none and falls through to the defaults below.
        for (SoundOption soundOption : soundOptions) {
            if (!soundOption.channelId.equals(channelId)) continue;
            channelId = soundOption.channelId;
            // A soundResId of 0 means no custom sound, so the default notification sound is
            // applied after the loop.
            uri = soundOption.soundResId == 0 ? null : AndroidUtils.getResourceUri(packageName, soundOption.soundResId);
            break;
        }
        if (uri == null) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        // Only a null id maps to "alerts"; an unknown non-null id is passed through unchanged.
        if (channelId == null) channelId = "alerts";
        return new Pair<>(channelId, uri);
    }

    /**
     * Uses the numeric sender id from the data as notification id,
     * falling back to the current time.
     *
     * @param messageData contains a non-null map of values.
     */
    private int computeNotificationId(@NonNull Map<String, String> messageData) {
        // The cast keeps only the low 32 bits of the millisecond clock, so this id can be
        // negative.
        final int defNotificationId = Long.valueOf(System.currentTimeMillis()).intValue();
        // Messages carrying the same numeric sender_id share one id, so a newer notification
        // replaces the older one in the shade.
        if (messageData.containsKey("sender_id")) {
            final String sender = messageData.get("sender_id");
            return StringUtils.parseIntOrDefault(sender, defNotificationId);
        }
        return defNotificationId;
    }

    /**
     * Display the notification to the user.
     *
     * @param title the notification title
     * @param body  the notification body
     */
    private void showNotification(String title,
                                  String body,
                                  Intent intent,
                                  int notificationId,
                                  @Nullable String channelId) {
        // CLEAR_TOP with SINGLE_TOP reuses a SplashActivity already at the top of the task instead
        // of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The notification id is the request code, so each notification keeps its own
        // PendingIntent; FLAG_UPDATE_CURRENT refreshes only the one it replaces in the shade.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 0. Resolve the channel and its sound
        Pair<String, Uri> soundPair = resolveChannelSound(channelId);
        // The builder must receive the resolved channel so that the channel and the chosen sound
        // stay paired.
        channelId = soundPair.first;
        Uri soundUri = soundPair.second;

        // 1. Build the notification
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setContentTitle(title);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(DrawableResources.notification_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableResources.ic_launcher));
        builder.setContentText(body);
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        // Light colour value 1, on for 500 ms, off for 1000 ms.
        builder.setLights(1, 500, 1000);
        builder.setSound(soundUri);

        // 2. Dispatch
        Notification notification = builder.build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nManager != null) {
            nManager.notify(notificationId, notification);
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // notification payload
        final RemoteMessage.Notification remoteNotification = remoteMessage.getNotification();
        // data payload
        final Map<String, String> messageData = remoteMessage.getData();
        // A message lacking either the data map or the notification payload is dropped without
        // showing anything.
        if (messageData == null || remoteNotification == null) return;

        // channel id
        final String channelId = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getChannelId() : null;

        // collate the data and notification in a single intent
        final Intent intent = new Intent(this, SplashActivity.class);
        // Every data entry is copied as a String extra so SplashActivity can read the message
        // fields.
        for (String key : messageData.keySet()) intent.putExtra(key, messageData.get(key));

        // get the data required to build the notification
        String title = StringUtils.nullToEmpty(remoteNotification.getTitle());
        String body = StringUtils.nullToEmpty(remoteNotification.getBody());
        int notificationId = computeNotificationId(messageData);

        showNotification(title, body, intent, notificationId, channelId);
    }

    @Override
    public void onNewToken(@NonNull String newToken) {
        super.onNewToken(newToken);
        // Every token passed in is persisted, so the stored value always follows the latest one
        // received.
        App.getInstance().getUserPreferences().setFcmToken(newToken);
    }
}
