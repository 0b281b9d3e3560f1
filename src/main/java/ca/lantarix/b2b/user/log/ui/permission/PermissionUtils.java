/*
 * Static helpers for checking runtime permissions and for creating the permission handler.
 */
package ca.lantarix.b2b.user.log.ui.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class PermissionUtils {

    public static boolean isBelowAndroidQ() {
        // Q is API level 29.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /**
     * A null context gives false; an empty permission list with a context gives true, since the
     * loop has nothing to reject.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null) {
            // Any result other than PERMISSION_DENIED counts as granted.
            for (String permission : permissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        } else {

            return false;
        }

        return true;
    }

    public static PermissionHandler createHandler() {
        return new PermissionHandlerImpl();
    }
}
