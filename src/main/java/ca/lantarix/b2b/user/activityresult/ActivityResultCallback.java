package ca.lantarix.b2b.user.activityresult;

import android.content.Intent;

/**
 * Callback to 'future' started activity.
 */
public interface ActivityResultCallback {

    /**
     * Called when the started activity returns.
     *
     * @param resultCode The result code indicating the result of the activity.
     * @param data The data returned by the activity.
     */
    void onResult(int resultCode, Intent data);
}
