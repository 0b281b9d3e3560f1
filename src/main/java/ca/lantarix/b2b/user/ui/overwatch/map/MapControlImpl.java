/*
 * Adds map type switching to the shared controller through its GoogleMap.
 */
package ca.lantarix.b2b.user.ui.overwatch.map;

import ca.lantarix.b2b.user.log.ui.map.MapControllerImpl;

import com.google.android.gms.maps.GoogleMap;

class MapControlImpl extends MapControllerImpl implements MapControl {

    @Override
    public void setMapType(int mapType) {
        // Read once into a local; calls made before a map exists do nothing.
        GoogleMap map = googleMap;
        if (map != null) {
            map.setMapType(mapType);
        }
    }
}
