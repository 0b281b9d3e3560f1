package ca.lantarix.b2b.user.ui.hailo.tracking.map;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.user.ui.ResultListener;

import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

import org.json.JSONObject;

/**
 * Wraps a Google map hosted in a fragment. Markers and polylines are addressed by the int ids that
 * the add methods return.
 */
public interface MapController {
    void setMarkerClickListener(final ResultListener<JSONObject> listener);

    /**
     * Takes one of the GoogleMap map type constants.
     */
    void setMapType(int type);

    /**
     * Returns null when no marker has this id.
     */
    LatLng getMarkerPosition(final int markerId);

    /**
     * fits map view to bounds
     *
     * @param bounds  the bounding box
     * @param padding int
     * @return boolean - true on success
     */
    public boolean fitBounds(LatLngBounds bounds, int padding);

    /**
     * Sets camera position on the mapView
     *
     * @param latLng         LatLng
     * @param zoom           Float
     * @param degreeRotation Float
     * @param tilt           Float
     * @return boolean - True on success
     */
    boolean setCamera(LatLng latLng, Float zoom, Float degreeRotation, Float tilt);

    /**
     * inits map
     *
     * @param context          context app
     * @param mapViewID        id of the map view
     * @param fragmentManager  -
     * @param onMapReadyEvent  ResultListener<UiSettings> - called when map is ready
     * @param onMarkerClickEvt - click listener for marker
     */
    void showMap(final Context context, int mapViewID, final FragmentManager fragmentManager,
                 ResultListener<UiSettings> onMapReadyEvent, ResultListener<Marker> onMarkerClickEvt);

    /**
     * adds a marker and stores its id in the marker tag
     *
     * @param options marker options
     * @return int - id of marker
     */
    int addMarker(final MarkerOptions options);

    /**
     * adds a polyline
     *
     * @return id of polyline
     */
    int addPolyline(final PolylineOptions options);

    /**
     * Removes polyline and removes from {@link MapControllerImpl polylines}
     *
     * @param polylineID id of the polyline
     */
    boolean removePolyline(final int polylineID);

    /**
     * checks if a marker exists
     *
     * @param markerId id of the marker
     */
    boolean hasMarker(int markerId);

    /**
     * Stores the value only. It does not move the camera.
     */
    void setCenter(double latitude, double longitude);

    LatLng getCenter();

    /**
     * removes a specific marker
     *
     * @param markerId the id of the marker
     */
    boolean removeMarker(final int markerId);

    /**
     * used to check if polyline has been added to the map - true if polyline exist in map
     *
     * @param id id of the polyline
     * @return bool
     */
    boolean hasPolyline(final int id);

    /**
     * Sets marker title
     *
     * @param title    title
     * @param markerId marker id
     * @return bool
     */
    boolean setMarkerTitle(final String title, final int markerId);

    /**
     * sets marker position
     *
     * @param markerId id of marker to move
     * @param position position of type {@link LatLng}
     */
    boolean setMarkerPosition(final int markerId, final LatLng position);

    /**
     * sets, change marker icon image
     *
     * @param markerId id of marker to change icon image
     * @param icon     {@link BitmapDescriptor}
     */
    void setMarkerIcon(final int markerId, final BitmapDescriptor icon);

    /**
     * animates marker position to position {@param latLng}
     *
     * @param markerId id of marker to animate
     * @param latLng   destination
     */
    boolean animateMarkerTo(final int markerId, final LatLng latLng);

    /**
     * sets polyline points
     *
     * @param polylineId id of the polyline
     * @param latLngs    points of the polyline
     * @return true if successful false otherwise
     */
    boolean setPolylinePoints(int polylineId, List<LatLng> latLngs);

    /**
     * clears all things from map
     */
    void clear();

    /**
     * Returns the marker's JSON tag, or a new empty object when the id is unknown or the tag is
     * not JSON.
     */
    JSONObject getMarkerData(final int markerId);
}
