// Stand-in for the Google Maps SDK's CameraUpdate (the SDK is a renderer that needs Google's apps):
// a change of camera, applied by the stand-in GoogleMap to its current camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight);
    }

    private final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }

    CameraPosition applyTo(CameraPosition current, int mapWidth, int mapHeight) {
        return change.apply(current, mapWidth, mapHeight);
    }
}
