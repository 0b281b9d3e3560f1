/*
 * Adds map type switching to the shared map controller contract.
 */
package ca.lantarix.b2b.user.ui.overwatch.map;

import ca.lantarix.b2b.user.log.ui.map.MapController;

public interface MapControl extends MapController {

    void setMapType(int mapType);
}
