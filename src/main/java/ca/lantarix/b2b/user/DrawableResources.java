/*
 * Holds int resource identifiers as public constants; ContactSyncService passes notification_icon
 * as the small icon of its notification.
 */
package ca.lantarix.b2b.user;

public final class DrawableResources {
    public static final int ic_launcher;
    public static final int ic_launcher_foreground = 2131558401;
    public static final int ic_launcher_round;
    public static final int notification_icon;

    static {
        ic_launcher = 2131558400;
        ic_launcher_round = 2131558402;
        notification_icon = 2131558403;
    }
}
