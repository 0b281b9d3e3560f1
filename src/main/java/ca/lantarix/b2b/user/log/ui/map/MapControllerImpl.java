/*
 * Abstract map wrapper that puts a SupportMapFragment into a container, keeps the map once it is
 * ready, and tracks each added marker in a table under an integer id. Adding markers, moving or
 * animating the camera and setting the click listener need googleMap, set by initMap's async
 * callback, and otherwise return -1 or false or do nothing. Icon, move and remove calls need only
 * the id to be in the table. The stored latitude and longitude are a separate value written by
 * setLocation and read by getPosition, tied to neither the camera nor the markers.
 */
package ca.lantarix.b2b.user.log.ui.map;

import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ca.lantarix.b2b.user.ui.ResultListener;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Map;
import java.util.TreeMap;

public abstract class MapControllerImpl implements MapController {

    /**
     * Marker ids follow the highest id in the table, so no live id is reused; numbering restarts
     * at 0 after clear().
     */
    private final Map<Integer, Marker> markers = new TreeMap<>();
    private Runnable pendingClearTask;
    /**
     * Plain stored coordinates that read as 0, 0 until setLocation is called.
     */
    private double latitude;
    private double longitude;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the class must be built
     * on a thread that has one, such as the main thread.
     */
    protected final Handler handler = new Handler();
    /**
     * Null until initMap's callback runs; each method that needs the map checks it first.
     */
    protected com.google.android.gms.maps.GoogleMap googleMap;

    protected MapControllerImpl() {
    }

    @Override
    public void clear() {
        // Removes every marker from the map and empties the table, so the next addMarker returns
        // 0; any exception in this block is caught and dropped.
        try {
            if (googleMap != null) {
                googleMap.clear();
            }

            markers.clear();
            if (pendingClearTask != null) {
                handler.removeCallbacks(pendingClearTask);
            }

        } catch (Exception ignore) {
        }
    }

    @Override
    public int addMarker(MarkerOptions markerOptions) {
        int index = -1;
        if (googleMap != null) {
            // The cast relies on markers being created as a TreeMap. For example, live ids {0, 3}
            // give 4, while {0, 1, 2} with 2 removed gives 2 again, since only the current highest
            // id counts.
            index = markers.isEmpty() ? 0 : ((TreeMap<Integer, Marker>) markers).lastKey() + 1;
            markers.put(index, googleMap.addMarker(markerOptions));
        }

        // -1 means the map was not ready and nothing was added.
        return index;
    }

    @Override
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public boolean hasMarker(int id) {
        return markers.containsKey(id);
    }

    @Override
    public void setMarkerIcon(int id, BitmapDescriptor icon) {
        // An unknown id is ignored.
        Marker marker = markers.get(id);
        if (marker != null) {
            marker.setIcon(icon);
        }
    }

    @Override
    public boolean moveCamera(final LatLng position, final Float zoom, final Float bearing, final Float tilt) {
        if (googleMap != null) {
            // The target is always set, while zoom, bearing and tilt are set only when non-null;
            // with no map, nothing moves and false is returned.
            CameraPosition.Builder builder = CameraPosition.builder();
            builder.target(position);
            if (zoom != null) {
                builder.zoom(zoom);
            }

            if (bearing != null) {
                builder.bearing(bearing);
            }

            if (tilt != null) {
                builder.tilt(tilt);
            }

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
            return true;
        }

        return false;
    }

    @Override
    public boolean animateToBounds(final LatLngBounds latLngBounds, final int padding) {
        if (googleMap != null) {
            // Padding is in pixels around the bounds.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));
            return true;
        }

        return false;
    }

    @Override
    public boolean removeMarker(int id) {
        boolean markerRemoved = false;
        // Removes the marker from both the map and the table; an unknown id returns false.
        Marker marker = markers.get(id);
        if (marker != null) {
            marker.remove();
            markers.remove(id);
            markerRemoved = true;
        }

        return markerRemoved;
    }

    @Override
    public boolean moveMarker(int id, final LatLng latLng) {
        boolean moved = false;
        // Works from the table alone, so it does not check googleMap.
        Marker marker = markers.get(id);
        if (marker != null) {
            marker.setPosition(latLng);
            moved = true;
        }

        return moved;
    }

    @Override
    public boolean animateTo(final LatLng latLng) {
        boolean moved = false;
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            moved = true;
        }

        return moved;
    }

    @Override
    public void initMap(Context context, int container, FragmentManager fragmentManager, ResultListener<UiSettings> resultListener) {
        // The new fragment replaces whatever the container holds, and the transaction commits
        // asynchronously.
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(container, mapFragment);
        transaction.commit();
        // The map arrives later on the main thread; only then is googleMap set and the listener
        // given its UiSettings.
        mapFragment.getMapAsync((googleMap) -> {
            this.googleMap = googleMap;
            mapFragment.getView();
            resultListener.onValue(googleMap.getUiSettings());
        });
    }

    @Override
    public int addMarkerWithTag(MarkerOptions markerOptions, Object tag) {
        int index = -1;
        if (googleMap != null) {
            index = markers.isEmpty() ? 0 : ((TreeMap<Integer, Marker>) markers).lastKey() + 1;
            Marker marker = googleMap.addMarker(markerOptions);
            // The tag is what setMarkerClickListener hands back when this marker is clicked.
            marker.setTag(tag);
            markers.put(index, marker);
        }

        return index;
    }

    @Override
    public void setMarkerClickListener(ResultListener<Object> resultListener) {
        // Must be called after the map is ready; before that no listener is installed.
        if (googleMap != null) {
            googleMap.setOnMarkerClickListener((marker) -> {

                // Markers without a tag are not reported.
                Object object = marker.getTag();
                if (object != null) {
                    resultListener.onValue(object);
                }

                // Returning false lets the map also run its default click behaviour.
                return false;
            });
        }
    }
}
