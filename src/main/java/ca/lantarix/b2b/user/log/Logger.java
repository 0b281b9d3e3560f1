/*
 * Static logging facade whose exception and intent helpers forward to the basic methods with a
 * fixed debug tag.
 */
package ca.lantarix.b2b.user.log;

import android.content.Intent;

// Logging is disabled: the basic log methods intentionally do nothing.
public final class Logger {

    public static void logMessage(final String tag, final String message) {
    }

    public static void logInfo(final String tag, final String message) {
    }

    public static void logError(final String tag, final String message, final Throwable cause) {
    }

    public static void logException(final String tag, final Throwable throwable) {
        // The caller's tag becomes the message text, and the throwable is passed through.
        logError("|| Debug || ", tag + "", throwable);
    }

    public static void logIntent(Intent intent) {
        if (intent != null) {
            logMessage("|| Debug || ", intent.getAction() + "");
        }
    }

}
