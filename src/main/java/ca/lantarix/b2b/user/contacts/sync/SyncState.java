/*
 * Immutable value carrying a sync state code and an optional cause; the one-argument constructor
 * leaves the cause null, and both fields are public finals.
 */
package ca.lantarix.b2b.user.contacts.sync;

/**
 * A state of the contact sync, posted on the default EventBus by ContactSyncService: 1 started,
 * 2 done, 3 cancelled, 4 failed (with its cause when there is one).
 */
public final class SyncState {
    public final int code;
    public final Throwable cause;

    public SyncState(int code) {
        this(code, null);
    }

    public SyncState(int code, Throwable cause) {
        this.code = code;
        this.cause = cause;
    }
}
