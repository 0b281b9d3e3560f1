/*
 * Pairs an origin and a destination LatLng with a RoutePath. The final fields are set once in the
 * constructor and cannot be reassigned, though the objects they point to are not copied.
 */
package ca.lantarix.b2b.user.client.device.model;

import ca.lantarix.b2b.user.data.rest.directions.models.RoutePath;

import com.google.android.gms.maps.model.LatLng;

public class DeviceRoute {
    public final LatLng origin;
    public final LatLng destination;
    public final RoutePath route;

    public DeviceRoute(LatLng origin, LatLng destination, RoutePath route) {
        this.origin = origin;
        this.destination = destination;
        this.route = route;
    }
}
