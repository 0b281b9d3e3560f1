/*
 * Starts activities from a fragment under generated request codes and keeps each callback until
 * the matching result is passed to onActivityResult, which runs that callback once and then drops
 * it.
 */
package ca.lantarix.b2b.user.activityresult;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

class ActivityResultHandlerImpl implements ActivityResultHandler {

    private final Map<Integer, ActivityResultCallback> pendingCallbacks = new TreeMap<>();
    /**
     * Random base from 101 to 785 inclusive, since nextInt(685) yields 0 to 684.
     */
    private final int requestCodeBase = new Random().nextInt(685) + 101;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Codes with no pending callback, such as results for requests not started here, are
        // ignored.
        ActivityResultCallback callback = pendingCallbacks.get(requestCode);
        if (callback != null) {
            callback.onResult(resultCode, intent);
            // Removal follows the callback, so a callback that throws stays registered under its
            // code.
            pendingCallbacks.remove(requestCode);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, ActivityResultCallback callback, Fragment fragment) {
        // For example, base 200 with two callbacks already pending gives request code 202, or the
        // next code above it that no pending callback holds.
        int requestCode = pendingCallbacks.size() + requestCodeBase;
        while (pendingCallbacks.containsKey(requestCode)) requestCode++;
        pendingCallbacks.put(requestCode, callback);
        fragment.startActivityForResult(intent, requestCode);
    }
}
