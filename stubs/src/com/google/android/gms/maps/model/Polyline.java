// Stand-in for the Google Maps SDK's Polyline (the SDK is a renderer that needs Google's apps): keeps
// the line's points, colour, width and visibility, and leaves the map when removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    /** Called by remove(); set by the map that holds the polyline. */
    public interface Owner {
        void onRemove(Polyline polyline);
    }

    private final Owner owner;
    private List<LatLng> points;
    private final int color;
    private final float width;
    private boolean visible;

    public Polyline(Owner owner, PolylineOptions options) {
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        this.visible = options.isVisible();
    }

    /** A copy of the points, as the SDK gives. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        owner.onRemove(this);
    }
}
