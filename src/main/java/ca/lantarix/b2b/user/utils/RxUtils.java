package ca.lantarix.b2b.user.utils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import ca.lantarix.b2b.user.App;

import io.reactivex.disposables.Disposable;

/**
 * Utilities, helpers and extension classes to work conveniently with Rx
 */
public final class RxUtils {
    /**
     * Utility method to quickly dispose a non null disposable that is not disposed yet.
     *
     * @param disposable Disposable to clear
     */
    public static void dispose(@Nullable Disposable disposable) {
        // Null is accepted and skipped, so callers can pass a field that was never assigned.
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }

    /**
     * Exception carrying a message given as text or as a string resource
     */
    @Keep
    public static class ManualException extends Exception {
        /**
         * The resource id becomes text when the exception is built, so the message stays in the
         * language active at that moment.
         */
        public ManualException(int errorMessage) {
            super(App.getInstance().getString(errorMessage));
        }

        public ManualException(String errorMessage) {
            super(errorMessage);
        }
    }
}
