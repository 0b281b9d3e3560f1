/*
 * Hands out the package-private map control behind its public interface.
 */
package ca.lantarix.b2b.user.ui.overwatch.map;

public final class MapControlFactory {

    public static MapControl createMapControl() {
        return new MapControlImpl();
    }
}
