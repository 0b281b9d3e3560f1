// Stand-in for the Google Maps SDK's CameraUpdateFactory (the SDK is a renderer that needs Google's
// apps): builds the camera changes the app asks for; a bounds update centres on the bounds and
// takes the largest zoom at which they fit the map view minus the padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((current, w, h) -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((current, w, h) ->
                new CameraPosition(target, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((current, w, h) ->
                new CameraPosition(target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, w, h) -> {
            double west = Projection.mercatorX(bounds.southwest.longitude);
            double east = Projection.mercatorX(bounds.northeast.longitude);
            double top = Projection.mercatorY(bounds.northeast.latitude);
            double bottom = Projection.mercatorY(bounds.southwest.latitude);
            // If the map has not been laid out yet (width or height 0), the zoom here is still
            // computed, from a usable size of 1 pixel. The Maps SDK instead throws an
            // IllegalStateException for a bounds update made before layout.
            double usableW = Math.max(1, w - 2 * padding), usableH = Math.max(1, h - 2 * padding);
            double zoomX = east > west ? log2(usableW / (256.0 * (east - west))) : GoogleMap.MAX_ZOOM;
            double zoomY = bottom > top ? log2(usableH / (256.0 * (bottom - top))) : GoogleMap.MAX_ZOOM;
            float zoom = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.min(zoomX, zoomY)));
            double centerY = (top + bottom) / 2.0;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centerY))));
            LatLng center = new LatLng(lat, (west + east) / 2.0 * 360.0 - 180.0);
            return new CameraPosition(center, zoom, 0f, 0f);
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
