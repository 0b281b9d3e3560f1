/*
 * Moves Google Maps markers and computes bearings. animateMarker gives an ObjectAnimator the given
 * SphericalUtils' interpolate as its evaluator, so each frame places the marker on the great
 * circle toward the target; computeHeading returns the initial bearing between two points in
 * degrees.
 */
package ca.lantarix.b2b.user.utils;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.util.Property;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Helper methods that deal with GoogleMaps.
 */
public final class MapUtils {

    /**
     * Animate the "position" property of {@code marker} to {@code finalLatLng} along the great circle
     */
    public static void animateMarker(Marker marker, LatLng finalLatLng, SphericalUtils su, long duration) {
        // evaluator method
        TypeEvaluator<LatLng> evaluator = su::interpolate;
        // Position is looked up by name on Marker, so the animator can read the start value and
        // set each frame.
        Property<Marker, LatLng> property =
                Property.of(Marker.class, LatLng.class, "position");
        ObjectAnimator animator =
                ObjectAnimator.ofObject(marker, property, evaluator, finalLatLng);
        animator.setDuration(duration);
        animator.start();
    }

    public static float computeHeading(LatLng from, LatLng to) {
        double PI = 3.14159;
        // Degrees to radians, using the local PI value.
        double lat1 = from.latitude * PI / 180;
        double long1 = from.longitude * PI / 180;
        double lat2 = to.latitude * PI / 180;
        double long2 = to.longitude * PI / 180;

        double dLon = (long2 - long1);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        double brng = Math.atan2(y, x);
        brng = Math.toDegrees(brng);
        // atan2 gives -180..180 after conversion; adding 360 then taking the remainder maps it to
        // [0, 360), so -90 becomes 270.
        brng = (brng + 360) % 360;
        return (float) brng;
    }

}
