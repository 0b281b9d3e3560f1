/*
 * Map wrapper that hosts a map fragment, keeps markers under integer ids and moves the camera. In
 * MapControllerImpl, marker-adding, camera and click-listener calls act only after initMap's
 * callback has delivered the map, and until then they return -1 or false or do nothing.
 */
package ca.lantarix.b2b.user.log.ui.map;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.user.ui.ResultListener;

import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MarkerOptions;

public interface MapController {

    void initMap(Context context, int container, FragmentManager fragmentManager, ResultListener<UiSettings> resultListener);

    boolean hasMarker(int id);

    void setMarkerIcon(int markerId, BitmapDescriptor icon);

    void setMarkerClickListener(ResultListener<Object> listener);

    int addMarker(MarkerOptions markerOptions);

    int addMarkerWithTag(MarkerOptions markerOptions, Object tag);

    boolean removeMarker(int id);

    boolean moveMarker(int id,final LatLng latLng);

    /**
     * In MapControllerImpl, a null zoom, bearing or tilt is left unset on the camera builder.
     */
    boolean moveCamera(final LatLng position, final Float zoom, final Float bearing, final Float tilt);

    boolean animateTo(final LatLng latLng);

    boolean animateToBounds(final LatLngBounds bounds, final int padding);

    void clear();

    void setLocation(double latitude, double longitude);

    LatLng getPosition();
}
