/*
 * Hands out a new ActivityResultHandler implementation on each call.
 */
package ca.lantarix.b2b.user.activityresult;

public final class ActivityResultHandlerFactory {

    public static ActivityResultHandler create() {
        return new ActivityResultHandlerImpl();
    }
}
