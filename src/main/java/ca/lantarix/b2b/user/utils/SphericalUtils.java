package ca.lantarix.b2b.user.utils;

import com.google.android.gms.maps.model.LatLng;

public class SphericalUtils {

    // central angle in radians between two points (radians) by the haversine formula
    private double haversineAngle(double lat1, double lng1, double lat2, double lng2) {
        // All inputs must be in radians. The result lies in [0, π].
        double a = Math.asin(Math.sqrt(Math.pow(Math.sin((lat1 - lat2) / 2), 2) +
                Math.cos(lat1) * Math.cos(lat2) *
                        Math.pow(Math.sin((lng1 - lng2) / 2), 2)));
        return (2 * a);
    }

    // computes a intermediate point along the great circle between two points
    public LatLng interpolate(float fraction, LatLng a, LatLng b) {
        // convert to radians.
        double lat1 = Math.toRadians(a.latitude),
                lon1 = Math.toRadians(a.longitude);
        // Inputs are in degrees.
        double lat2 = Math.toRadians(b.latitude),
                lon2 = Math.toRadians(b.longitude);

        // angular (great arc) distance between A and B
        double d = haversineAngle(lat1, lon1, lat2, lon2);

        double sinD = Math.sin(d);

        // coefficients
        double x = 0, y = 0, z = 0;
        // This also triggers for antipodal points, where sin(π) is near zero and no single great
        // circle exists. In both cases a is returned for every fraction.
        if (sinD < 1e-6) {
            // They are the same point
            return a;
        }
        // Fraction 0 gives A = 1 and B = 0, which is exactly a; fraction 1 gives exactly b. At 0.5
        // both weights are sin(d/2)/sin(d). Fractions outside [0, 1] extrapolate along the same
        // circle.
        double A = Math.sin((1 - fraction) * d) / sinD;
        double B = Math.sin(fraction * d) / sinD;

        // we now know where on the sphere the point will be in 3D
        x = A * Math.cos(lat1) * Math.cos(lon1)
                + B * Math.cos(lat2) * Math.cos(lon2);
        y = A * Math.cos(lat1) * Math.sin(lon1)
                + B * Math.cos(lat2) * Math.sin(lon2);
        z = A * Math.sin(lat1) + B * Math.sin(lat2);

        // convert the coordinates in lat/lng
        double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
        // atan2 keeps longitude within [-180, 180] after conversion, so crossing the antimeridian
        // wraps correctly.
        double lng = Math.atan2(y, x);
        return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
    }
}
