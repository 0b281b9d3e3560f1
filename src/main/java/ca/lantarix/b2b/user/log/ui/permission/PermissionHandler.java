package ca.lantarix.b2b.user.log.ui.permission;

import android.Manifest;
import android.app.Activity;

import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.user.ui.Job;

/**
 * This is used to handle permission requests and responses, for both activities & fragments
 */
public interface PermissionHandler {
     /**
      * Interface fields are implicitly public, static and final. The request methods take their
      * own permission list rather than this array.
      */
     String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Request permissions from the user.
     *
     * @param granted     The callback method to execute if permission is granted.
     * @param denied      The callback method to execute if permission is denied.
     * @param activity    The activity requesting for the permission.
     * @param permissions The permissions to be requested.
     */
    void requestActivityPermissions(Job granted, Job denied, Activity activity, String... permissions);

    /**
     * Request permissions from the user.
     *
     * @param granted     The callback method to execute if permission is granted.
     * @param denied      The callback method to execute if permission is denied.
     * @param fragment    The fragment requesting for the permission.
     * @param permissions The permissions to be requested.
     */
    void requestFragmentPermissions(Job granted, Job denied, Fragment fragment, String... permissions);

    /**
     * Hosts must forward their permission results here. Codes this handler did not issue are
     * ignored. The granted callback runs only when grantResults has entries and none is a denial.
     */
    void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults);
}
