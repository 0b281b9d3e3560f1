package ca.lantarix.b2b.user.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import ca.lantarix.b2b.user.log.ui.permission.PermissionUtils;

/**
 * FusedLocation handler
 * 1) init with a builder
 * 2) optionally, set up a callback to get the location
 * 3) call start() to request the last known location
 */
final class FusedLocationHelper {

    /**
     * Each start() makes one last-location request; the helper never subscribes to continuous
     * updates.
     */
    private final FusedLocationProviderClient fusedClient;
    private ErrorCallback errorCallback;
    private LocationCallback locationCallback;

    /**
     * Permission denied exception thrown when requested permission isn't granted
     */
    static final class PermissionDeniedException extends Exception {
        private PermissionDeniedException(String msg) { super(msg);}

    }

    /**
     *     private so no other class can initialize this
     */
    private FusedLocationHelper(final Context context){
        this.fusedClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * Callback interface for location update
     */
    @FunctionalInterface
    public interface LocationCallback{
        void onLocation(Location location);
    }

    /**
     * Callback interface for exception handling
     */
    @FunctionalInterface
    public interface ErrorCallback{
        void onError(Exception ex);
    }

    /**
     * Requests the last known location from the fused provider
     * @throws PermissionDeniedException if permission is not granted
     */
    @SuppressLint("MissingPermission")
    private void requestLocation() throws PermissionDeniedException {

        // Permission checks use the client's application context, not the caller's context.
        final Context context = fusedClient.getApplicationContext();
        final boolean coarse =
                PermissionUtils.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        final boolean fine =
                PermissionUtils.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // Before Android Q there is no separate background permission, so it counts as granted.
        final boolean fineInBackground;
        if (PermissionUtils.isBelowAndroidQ()){
            fineInBackground = true;
        } else {
            // Check for fine location in background
            fineInBackground =
                    PermissionUtils.hasPermissions(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        // All three permissions are required. The message lists each missing one; with only fine
        // missing it reads "Permission Denied:  android.permission.ACCESS_FINE_LOCATION", with two
        // spaces.
        if (!coarse || !fine || !fineInBackground) {
            String message = "Permission Denied: ";
            if (!coarse) message += " " + Manifest.permission.ACCESS_COARSE_LOCATION;
            if (!fine) message += " " + Manifest.permission.ACCESS_FINE_LOCATION;
            if (!fineInBackground) message += " " + Manifest.permission.ACCESS_BACKGROUND_LOCATION;
            throw new PermissionDeniedException(message);
        }

        // The last location may be null when none is cached; it is passed to the callback
        // unchanged. A callback left null is skipped.
        final Task<Location> task = fusedClient.getLastLocation();
        task.addOnSuccessListener((Location location) -> {
            if(locationCallback != null) locationCallback.onLocation(location);
        });
        task.addOnFailureListener((Exception ex) -> {
            if(errorCallback != null) errorCallback.onError(ex);
        });
    }

    /**
     *   Builder for the helper, the only way to create one
     */
    public static class Builder {

        private final FusedLocationHelper helper;

        /**
         *    context used to initialize the fused location provider
         */
        public Builder(final Context context) {
            // Each Builder wraps one helper, so calling start() again on the same Builder reuses
            // its callback.
            this.helper = new FusedLocationHelper(context);
        }

        /**
         * Sets the callback that receives the location
         */
        public Builder setLocationCallback(final LocationCallback callback){
            this.helper.locationCallback = callback;
            return this;
        }

        /**
         * Sets the callback that receives a failed request
         */
        public Builder setErrorCallback(final ErrorCallback callback){
            this.helper.errorCallback = callback;
            return this;
        }

        /**
         * Calls {@link FusedLocationHelper#requestLocation} on the helper
         * Example:
         * FusedLocationHelper.Builder builder = new FusedLocationHelper.Builder(this);
         * builder.setLocationCallback(location -> Log.d(logtag, "got location!"));
         * builder.start();
         */
        public void start() throws PermissionDeniedException {
            // Throws before any request is made if a permission is missing.
            this.helper.requestLocation();
        }
    }
}
