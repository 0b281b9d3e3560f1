package ca.lantarix.b2b.user.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Problems relating to connectivity resolved in this Utility class
 */
public final class NetworkUtils {
    /**
     * Check whether the active network is connected, not just connecting
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context or a missing connectivity service is reported as not connected, never as
        // an error.
        if (context == null) return false;
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) return false;
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // isConnected is false while a network is still connecting.
        return networkInfo != null && networkInfo.isConnected();
    }

}
