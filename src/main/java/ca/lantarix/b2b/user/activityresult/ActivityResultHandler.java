package ca.lantarix.b2b.user.activityresult;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Matches each started activity to its callback through a request code. The host fragment must
 * forward its own onActivityResult arguments to onActivityResult here, or no callback fires.
 */
public interface ActivityResultHandler {

    /**
     * Start an activity. Once the activity ends, the callback will be invoked.
     *
     * @param intent The intent used to start the activity.
     * @param callback The callback with the result of the activity.
     */
    void startActivityForResult(Intent intent, ActivityResultCallback callback, Fragment fragment);

    /**
     * Notify that an activity has returned.
     * Do not use it directly to call an activity's callback.
     *
     * @param requestCode The request code provided in {@link #startActivityForResult(Intent, ActivityResultCallback, Fragment)}.
     * @param resultCode The result code returned by the started activity.
     * @param data The data returned by the activity.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
