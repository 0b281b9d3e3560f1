/*
 * Runs a contact sync inside a started Android service and relays the task's callbacks outward.
 * start() launches the service unless the static running flag is set. onStartCommand creates the
 * sync task lazily and starts it. onStarted shows notification id 1 and sets running, and each of
 * the five finishing callbacks cancels that notification, clears running, posts a SyncState and
 * stops the service. Destroy, low memory and task removal also cancel the notification, which
 * resets running.
 */
package ca.lantarix.b2b.user.contacts;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.DrawableResources;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.contacts.sync.ContactSyncFactory;
import ca.lantarix.b2b.user.contacts.sync.SyncState;
import ca.lantarix.b2b.user.contacts.sync.SyncTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs a contact sync per start command, one at a time. It mirrors progress as an ongoing
 * notification and as SyncState events on the default EventBus.
 */
public class ContactSyncService extends Service implements SyncTask.SyncCallback {
    /**
     * Process-wide flag read by start(). It is set only in showNotification and cleared only in
     * cancelNotification, so it tracks the ongoing notification rather than whether a service
     * instance exists.
     */
    public static boolean running = false;

    private SyncTask syncTask;

    /**
     * The flag is cleared before the cancel call, so it resets even if cancel throws. Exceptions
     * are printed and swallowed, because this also runs from lifecycle callbacks.
     */
    private void cancelNotification() {
        running = false;
        try {
            NotificationManagerCompat.from(this).cancel(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an ongoing notification on channel "contacts" with no sound and no default effects.
     * Because indeterminate is true, the 100 and 50 progress values do not show.
     */
    private void showNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "contacts");
        builder.setContentTitle(App.getInstance().getString(StringRes.syncing));
        builder.setProgress(100, 50, true);
        builder.setSmallIcon(DrawableResources.notification_icon);
        builder.setDefaults(0);
        builder.setOngoing(true);
        builder.setSound(null);
        Notification notification = builder.build();
        running = true;
        NotificationManagerCompat.from(this).notify(1, notification);
    }

    /**
     * Only the running flag guards this. Otherwise startService either creates the service or
     * delivers another onStartCommand to the existing instance.
     */
    public static void start(Context context) {
        if (running) return;
        context.startService(new Intent(context, ContactSyncService.class));
    }

    @Override
    public void onSuccess() {
        cancelNotification();
        // Codes sent are 1 started, 2 success, 3 cancelled and 4 for any failure.
        // ContactsViewModel.onSyncState switches on these values.
        EventBus.getDefault().post(new SyncState(2));
        stopSelf();
    }

    @Override
    public void onStarted() {
        showNotification();
        EventBus.getDefault().post(new SyncState(1));
    }

    @Override
    public void onFailure() {
        cancelNotification();
        EventBus.getDefault().post(new SyncState(4));
        stopSelf();
    }

    @Override
    public void onNoPermission() {
        cancelNotification();
        // A missing permission is reported with the generic failure code 4 and no cause.
        EventBus.getDefault().post(new SyncState(4));
        stopSelf();
    }

    @Override
    public void onCancelled() {
        cancelNotification();
        EventBus.getDefault().post(new SyncState(3));
        stopSelf();
    }

    @Override
    public void onError(Exception e) {
        cancelNotification();
        // The exception rides along as the event's cause, so subscribers can build a message from
        // it.
        EventBus.getDefault().post(new SyncState(4, e));
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no binder.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers stops that do not come through the callbacks, so running cannot stay set after
        // the service is gone.
        cancelNotification();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        cancelNotification();
    }

    @Override
    @SuppressLint("MissingPermission")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One task, with this service as its callback, serves every start command; a start while it
        // runs is ignored.
        if (syncTask == null) syncTask = ContactSyncFactory.createSyncTask(this, this);
        syncTask.start();
        // Keeps the default start mode that Service returns.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        cancelNotification();
    }
}
