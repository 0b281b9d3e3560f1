/*
 * Holds a route as an ordered list of map coordinates. A null list is replaced with an empty one,
 * so points is never null.
 */
package ca.lantarix.b2b.user.data.rest.directions.models;

import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * A path given as a list of points.
 */
public final class RoutePath {
    public final ArrayList<LatLng> points;

    public RoutePath(ArrayList<LatLng> points, String startAddress, String endAddress, String totalDistance, String totalDuration) {
        this.points = points == null ? new ArrayList<>() : points;
        StringUtils.nullToEmpty(startAddress);
        StringUtils.nullToEmpty(endAddress);
        StringUtils.nullToEmpty(totalDistance);
        StringUtils.nullToEmpty(totalDuration);
    }
}
