package ca.lantarix.b2b.user.ui.hailo.tracking.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ca.lantarix.b2b.user.ui.ResultListener;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Until showMap's async callback sets map, the map-backed calls do nothing, return false, or
 * return -1 as an id.
 */
class MapControllerImpl implements MapController {
    /**
     * Bound to the looper of the thread that builds the controller, and every animation frame runs
     * there.
     */
    protected final Handler handler = new Handler();
    private final Map<Integer, Marker> markers = new TreeMap<>();
    private final Map<Integer, Polyline> polylines = new TreeMap<>();
    protected GoogleMap map;
    private double centerLat;
    private double centerLng;
    private Runnable animationTask;
    // The next ids to hand out; they only grow, so an id is never given twice.
    private int nextMarkerId, nextPolylineId;

    /**
     * animates a markers position to destination
     *
     * @param marker     Marker
     * @param toPosition LatLng
     */
    private void animateMarker(final Marker marker, final LatLng toPosition) {
        // Moves the marker linearly over about one second, stepping roughly every 16 ms. The start
        // point goes through the screen projection so it matches what is drawn. Only the latest
        // task is kept, so clear cancels just that one.
        if (map == null)
            return;
        try {
            final long start = SystemClock.uptimeMillis();
            final Projection proj = map.getProjection();
            Point startPoint = proj.toScreenLocation(marker.getPosition());
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);
            final Interpolator interpolator = new LinearInterpolator();

            this.animationTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        long elapsed = SystemClock.uptimeMillis() - start;
                        // Elapsed milliseconds over 1000 gives the run's fraction, capped at 1. At
                        // 250 ms t is 0.25, and the marker sits a quarter of the way from start to
                        // target.
                        float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed / 1000));
                        double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                        double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                        marker.setPosition(new LatLng(lat, lng));
                        // Reschedules itself until t reaches 1. Exceptions inside a frame stop the
                        // animation silently.
                        if (t < 1.0)
                            handler.postDelayed(this, 16);
                    } catch (Exception e) {
                    }
                }
            };
            handler.post(animationTask);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMapType(int type) {
        if (map != null)
            map.setMapType(type);
    }

    @Override
    public JSONObject getMarkerData(int markerId) {
        Marker marker = markers.get(markerId);
        if (marker != null) {
            // The tag is the JSONObject that addMarker sets.
            Object object = marker.getTag();
            if (object instanceof JSONObject)
                return (JSONObject) object;
        }
        return new JSONObject();
    }

    /**
     * Sets marker title
     *
     * @param title    title
     * @param markerId marker id
     * @return bool
     */
    @Override
    public boolean setMarkerTitle(String title, int markerId) {
        Marker marker = markers.get(markerId);
        if (marker != null) {
            marker.setTitle(title);
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        // Empties the map and both id tables, and cancels the latest marker animation. Any
        // exception is swallowed.
        try {
            if (map != null)
                map.clear();
            markers.clear();
            if (animationTask != null)
                handler.removeCallbacks(animationTask);
            polylines.clear();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean hasPolyline(int polylineId) {
        return polylines.containsKey(polylineId);
    }

    /**
     * Removes polyline and removes from {@link MapControllerImpl polylines}
     *
     * @param polylineID id of the polyline
     */
    @Override
    public boolean removePolyline(int polylineID) {
        Polyline polyline = polylines.get(polylineID);
        if (polyline != null) {
            polyline.remove();
            polylines.remove(polylineID);
            return true;
        }
        return false;
    }


    @Override
    public LatLng getMarkerPosition(int markerId) {
        Marker marker = markers.get(markerId);
        return marker == null ? null : marker.getPosition();
    }

    /**
     * sets polyline points
     *
     * @param polylineId id of the polyline
     * @param latLngs    points of the polyline
     */
    @Override
    public boolean setPolylinePoints(int polylineId, List<LatLng> latLngs) {
        Polyline polyline = polylines.get(polylineId);
        if (polyline != null) {
            polyline.setPoints(latLngs);
            return true;
        }
        return false;
    }

    /**
     * animates marker position to position {@param latLng}
     *
     * @param markerId id of marker to animate
     * @param latLng   destination
     */
    @Override
    public boolean animateMarkerTo(int markerId, LatLng latLng) {
        Marker marker = markers.get(markerId);
        if (marker != null) {
            animateMarker(marker, latLng);
            return true;
        }
        return false;
    }

    @Override
    public void showMap(Context context, int mapViewID, FragmentManager fragmentManager, final ResultListener<UiSettings> onMapReadyEvent, final ResultListener<Marker> onMarkerClickEvt) {
        // map stays null until the getMapAsync callback runs, so callers should wait for
        // onMapReadyEvent before adding anything. onMapReadyEvent must not be null, while
        // onMarkerClickEvt may be.
        final SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        //load map with loading transition
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(mapViewID, mapFragment);
        fragmentTransaction.commit();
        mapFragment.getMapAsync(googleMap -> {
            map = googleMap;
            mapFragment.getView();
            onMapReadyEvent.onValue(googleMap.getUiSettings());
            if (onMarkerClickEvt != null)
                googleMap.setOnMarkerClickListener(marker -> { onMarkerClickEvt.onValue(marker); return false; });
        });
    }

    /**
     * adds a polyline
     *
     * @return id of polyline
     */
    @Override
    public int addPolyline(PolylineOptions options) {
        // Returns -1 when the map is not ready, otherwise a new id.
        int id = -1;
        if (map != null) {
            id = nextPolylineId++;
            polylines.put(id, map.addPolyline(options));
        }
        return id;
    }

    @Override
    public void setMarkerClickListener(final ResultListener<JSONObject> listener) {
        if (map != null) {
            // Returning false leaves the map's default marker-click behaviour in place. The
            // listener fires only for markers whose tag is a JSONObject, such as those from
            // addMarker.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    Object tag = marker.getTag();
                    if (tag instanceof JSONObject) {
                        listener.onValue((JSONObject) tag);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public int addMarker(MarkerOptions options) {
        // Returns -1 when the map is not ready, otherwise a new id. The id is also written into the
        // tag under "marker_id_from_tag" so click handlers can recover it.
        int id = -1;
        if (map != null) {
            id = nextMarkerId++;
            Marker marker = map.addMarker(options);
            JSONObject tag = new JSONObject();
            try {
                tag.put("marker_id_from_tag", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            marker.setTag(tag);
            markers.put(id, marker);
        }
        return id;
    }

    @Override
    public void setCenter(double latitude, double longitude) {
        // Only stored for getCenter. The map is not touched.
        this.centerLat = latitude;
        this.centerLng = longitude;
    }

    @Override
    public LatLng getCenter() {
        return new LatLng(centerLat, centerLng);
    }

    /**
     * removes a specific marker
     *
     * @param markerId the id of the marker
     */
    @Override
    public boolean removeMarker(int markerId) {
        Marker marker = markers.get(markerId);
        if (marker != null) {
            marker.remove();
            markers.remove(markerId);
            return true;
        }
        return false;
    }

    /**
     * checks if a marker exists
     *
     * @param markerId id of the marker
     */
    @Override
    public boolean hasMarker(int markerId) {
        return markers.containsKey(markerId);
    }

    /**
     * sets marker position
     *
     * @param markerId id of marker to move
     * @param position position of type {@link LatLng}
     */
    @Override
    public boolean setMarkerPosition(int markerId, LatLng position) {
        Marker marker = markers.get(markerId);
        if (marker != null) {
            marker.setPosition(position);
            return true;
        }
        return false;
    }

    @Override
    public void setMarkerIcon(int markerId, BitmapDescriptor icon) {
        Marker marker = markers.get(markerId);
        if (marker != null) {
            marker.setIcon(icon);
        }
    }

    @Override
    public boolean setCamera(LatLng latLng, Float zoom, Float degreeRotation, Float tilt) {
        if (map != null) {
            // The target is always set. A null zoom, rotation or tilt leaves the builder's default
            // for that field.
            final CameraPosition.Builder camera = CameraPosition.builder();
            camera.target(latLng);
            if (zoom != null)
                camera.zoom(zoom);
            if (degreeRotation != null)
                camera.bearing(degreeRotation);
            //tilt from bird's eye view
            if (tilt != null)
                camera.tilt(tilt);
            map.animateCamera(CameraUpdateFactory.newCameraPosition(camera.build()));
            return true;
        }
        return false;
    }

    @Override
    public boolean fitBounds(LatLngBounds bounds, int padding) {
        if (map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            return true;
        }
        return false;
    }

}
