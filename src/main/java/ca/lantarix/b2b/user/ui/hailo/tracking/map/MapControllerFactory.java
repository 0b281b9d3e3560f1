/*
 * Hands out MapController instances backed by the package-private MapControllerImpl.
 */
package ca.lantarix.b2b.user.ui.hailo.tracking.map;

public final class MapControllerFactory {
    public static MapController create() {
        return new MapControllerImpl();
    }
}
