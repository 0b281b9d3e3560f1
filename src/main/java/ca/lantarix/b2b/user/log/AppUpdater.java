/*
 * Checks Google Play for a newer app version and launches Play's full-screen immediate update flow
 * from the wrapped activity. startUpdate begins a fresh update when one is available, and
 * startImmediateUpdate resumes one already in progress. Both launch with the same request code, so
 * the activity must forward its results to onActivityResult, which ignores other codes. The update
 * manager is created once per instance and bound to the activity passed in.
 */
package ca.lantarix.b2b.user.log;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import com.google.android.play.core.tasks.Task;

public class AppUpdater {

    private static final String TAG = AppUpdater.class.getSimpleName();
    /**
     * Request code that ties the update flow's result back to onActivityResult; it must not clash
     * with other request codes the activity uses.
     */
    private static final int APP_UPDATE_REQUEST_CODE = 283;

    private final Activity activity;
    private final AppUpdateManager appUpdateManager;

    public AppUpdater(Activity activity) {
        this.activity = activity;
        appUpdateManager = AppUpdateManagerFactory.create(activity);
    }

    public void startUpdate() {
        Task<AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();
        task.addOnCompleteListener(completedTask -> {
            try {
                // Start the update flow only when an update is available and the update type is allowed
                if (completedTask.getResult().updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    if (completedTask.getResult().isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                        appUpdateManager.startUpdateFlowForResult(task.getResult(), AppUpdateType.IMMEDIATE,
                                activity, APP_UPDATE_REQUEST_CODE);
                }
            } catch (Exception e) {
                // A failed info request makes getResult throw, so failures end up here and no
                // update is started.
                e.printStackTrace();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != APP_UPDATE_REQUEST_CODE)
            return;
        // Only logs the code; nothing here retries the update.
        if (resultCode != Activity.RESULT_OK) {
            Log.e(TAG, "Update flow failed! Result code: " + resultCode);
        }
    }

    public void startImmediateUpdate() {
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(updateInfo -> {
                    try {
                        // Resume an update that is already in progress
                        if (updateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            appUpdateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, activity,
                                    APP_UPDATE_REQUEST_CODE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }
}
