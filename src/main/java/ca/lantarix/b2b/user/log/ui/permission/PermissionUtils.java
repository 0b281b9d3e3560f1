package ca.lantarix.b2b.user.log.ui.permission;

import android.content.Context;
import android.os.Build;

public final class PermissionUtils {

    public static boolean isBelowAndroidQ() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /**
     * Returns false for a null context. With a non-null context and no permissions listed, returns
     * true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null) {
            // Same value as PackageManager.PERMISSION_DENIED. Any other result counts as granted.
            final int PERMISSION_DENIED = -1;
            for (String permission : permissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PERMISSION_DENIED) {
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
