/*
 * Receives directions results, failures and errors; onSuccess carries no request id, unlike both
 * failure paths.
 */
package ca.lantarix.b2b.user.directions;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Common callback interface for directions requests
 */
public interface DirectionsCallback {
    void onFailure(Throwable t, int requestId);

    void onError(String message, int requestId, int code);

    void onSuccess(List<LatLng> path, String startAddress, String endAddress);
}
