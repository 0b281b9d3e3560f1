/*
 * Gives code outside this package a way to create a SyncTask, whose constructor is
 * package-private.
 */
package ca.lantarix.b2b.user.contacts.sync;

import android.content.Context;

public final class ContactSyncFactory {

    /**
     * A new task reporting to the callback. It holds the application context only, so a view
     * model or service may keep it.
     */
    public static SyncTask createSyncTask(Context context, SyncTask.SyncCallback callback) {
        return new SyncTask(context.getApplicationContext(), callback);
    }
}
