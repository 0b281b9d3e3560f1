/*
 * Location listener that logs every provider callback at debug level under the given tag and
 * forwards each new fix to a result listener.
 */
package ca.lantarix.b2b.user.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import ca.lantarix.b2b.user.ui.ResultListener;

/**
 * Logging location listener, used for debugging
 */
public class LoggingLocationListener implements LocationListener {

    private final String tag;
    private final ResultListener<Location> callback;

    /**
     * Both values are stored as given; a null callback would throw on the first location.
     */
    public LoggingLocationListener(final String tag, final ResultListener<Location> callback){
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(tag, "onLocationChanged: " + location);
        // Only location changes reach the callback; status and provider changes are just logged.
        callback.onValue(location);
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(tag, "onStatusChanged: " + provider + " status : " + status);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(tag, "onProviderEnabled: " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(tag, "onProviderDisabled: " + provider);
    }
}
