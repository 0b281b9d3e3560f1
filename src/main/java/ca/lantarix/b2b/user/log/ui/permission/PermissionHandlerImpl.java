/*
 * Issues runtime permission requests for activities or fragments and keeps the granted and denied
 * jobs for each under its own request code, so the host's forwarded result can be matched and one
 * job run. When the permissions are already held, the granted job runs at once and nothing is
 * stored. Codes start from a random base, and each entry is removed after its result is handled,
 * which frees the code.
 */
package ca.lantarix.b2b.user.log.ui.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.user.ui.Job;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

class PermissionHandlerImpl implements PermissionHandler {

    /**
     * Random start from 101 to 785 inclusive, since nextInt(685) yields 0 to 684.
     */
    private final int requestCodeBase;
    /**
     * Keyed by request code; an entry stays until its result is passed to
     * onRequestPermissionsResult.
     */
    private final Map<Integer, PendingRequest> pendingRequests = new TreeMap<>();

    PermissionHandlerImpl() {
        requestCodeBase = new Random().nextInt(685) + 101;
    }

    private void requestActivityPermissionsWithCode(final Activity activity, int requestCode, String... permissions) {
        // ActivityCompat delivers the result to the activity's onRequestPermissionsResult, which
        // has to forward it here.
        androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    private void requestFragmentPermissionsWithCode(final Fragment fragment, int requestCode, final String... permissions) {
        // Results come to the fragment's onRequestPermissionsResult, which has to forward them
        // here.
        fragment.requestPermissions(permissions, requestCode);
    }

    @Override
    public void requestActivityPermissions(final Job granted, final Job denied, final Activity activity, final String... permissions) {
        if (!hasActivityPermissions(activity, permissions)) {
            // For example, base 300 with one request already pending gives code 301, or the next
            // code above it that no pending request holds.
            int requestCode = pendingRequests.size() + requestCodeBase;
            while (pendingRequests.containsKey(requestCode)) requestCode++;
            pendingRequests.put(requestCode, new PendingRequest(granted, denied));
            requestActivityPermissionsWithCode(activity, requestCode, permissions);
        } else {
            // Already granted: the granted job runs on the caller's thread and no request code is
            // used.
            granted.execute();
        }
    }

    @Override
    public void requestFragmentPermissions(final Job granted, final Job denied, final Fragment fragment, final String... permissions) {
        if (!hasFragmentPermissions(fragment, permissions)) {
            // Same code choice as requestActivityPermissions; activity and fragment requests share
            // one table, so their codes cannot collide.
            int requestCode = pendingRequests.size() + requestCodeBase;
            while (pendingRequests.containsKey(requestCode)) requestCode++;
            pendingRequests.put(requestCode, new PendingRequest(granted, denied));
            requestFragmentPermissionsWithCode(fragment, requestCode, permissions);
        } else {
            granted.execute();
        }
    }

    public boolean hasActivityPermissions(final Activity activity, final String... permissions) {
        return PermissionUtils.hasPermissions(activity, permissions);
    }

    public boolean hasFragmentPermissions(final Fragment fragment, final String... permissions) {
        // A fragment with no context counts as lacking the permissions, so the request path is
        // taken.
        return fragment.getContext() != null && PermissionUtils.hasPermissions(fragment.getContext(), permissions);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        final PendingRequest pendingRequest = pendingRequests.get(requestCode);
        if (pendingRequest != null) {
            // A single denial is enough to run denied, and so is an empty grantResults, which an
            // interrupted request delivers.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    pendingRequest.onDenied.execute();
                    pendingRequests.remove(requestCode);
                    return;
                }
            }
            if (grantResults.length > 0) pendingRequest.onGranted.execute();
            else pendingRequest.onDenied.execute();
            // The entry is removed only after its job runs, so a job that throws leaves it in the
            // table.
            pendingRequests.remove(requestCode);
        }
    }

    /**
     * The two jobs for one outstanding request; exactly one of them runs when its result is
     * handled.
     */
    private static class PendingRequest {
        private final Job onGranted;
        private final Job onDenied;

        PendingRequest(final Job onGranted, final Job onDenied) {
            this.onGranted = onGranted;
            this.onDenied = onDenied;
        }
    }
}
