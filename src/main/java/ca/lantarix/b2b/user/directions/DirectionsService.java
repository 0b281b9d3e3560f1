/*
 * Fetches driving directions between two coordinates and flattens the first leg of the first route
 * into one list of map points. The asynchronous path keeps one pending call in a field and reports
 * through DirectionsCallback. The blocking path runs on the calling thread, returns a RoutePath,
 * and guards its own call with a separate atomic slot and locks. Both paths share the same
 * Retrofit interface, created once in a static block, and both build "lat,lng" strings for origin
 * and destination. The single instance comes from getInstance.
 */
package ca.lantarix.b2b.user.directions;

import android.util.Log;

import ca.lantarix.b2b.user.base.BaseApi;
import ca.lantarix.b2b.user.data.rest.directions.models.DirectionsResponse;
import ca.lantarix.b2b.user.data.rest.directions.models.Leg;
import ca.lantarix.b2b.user.data.rest.directions.models.Route;
import ca.lantarix.b2b.user.data.rest.directions.models.RoutePath;
import ca.lantarix.b2b.user.data.rest.directions.models.Step;
import ca.lantarix.b2b.user.utils.CollectionUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Service implementation for fetching directions for the requested route
 */
public class DirectionsService extends BaseApi {
    private static final String TAG = DirectionsService.class.getSimpleName();
    private static final DirectionsApi api;
    /**
     * Created lazily on the first getInstance call and reused afterwards; the private constructor
     * means this is the only way to get an instance.
     */
    private static DirectionsService instance;

    static {
        api = DirectionsClient.getRetrofit().create(DirectionsApi.class);
    }

    /**
     * Non-null while an asynchronous request is in flight; it is cleared only inside the enqueue
     * callbacks.
     */
    private Call<DirectionsResponse> call;
    /**
     * Holds the blocking request's call while execute runs, kept apart from the asynchronous field
     * so the two modes do not block each other.
     */
    private final AtomicReference<Call<DirectionsResponse>> syncCall = new AtomicReference<>();

    private DirectionsService() {
    }

    public static DirectionsService getInstance() {
        if (instance == null) {
            instance = new DirectionsService();
        }
        return instance;
    }

    /**
     * Compares the API status text ignoring case, so "OK" and "ok" both pass; null or any other
     * text fails.
     */
    private boolean isStatusOk(String status) {
        return status != null && status.equalsIgnoreCase("OK");
    }

    /**
     * Reads only routes[0].legs[0], with its addresses, distance and duration text, plus its
     * steps. If any of these lists is null or empty, the result has an empty path and "-" for all
     * four texts.
     */
    public static RoutePath parseDirections(List<Route> routes) {
        String startAddress = null;
        String endAddress = null;
        String distance = null;
        String duration = null;
        ArrayList<LatLng> path = new ArrayList<>();
        // Each level is checked before it is indexed, so get(0) is never reached on an empty or
        // null list.
        boolean pathAvailable = CollectionUtils.isNotEmpty(routes)
                && CollectionUtils.isNotEmpty(routes.get(0).getLegs())
                && CollectionUtils.isNotEmpty(routes.get(0).getLegs().get(0).getSteps());

        if (pathAvailable) {
            Leg leg = routes.get(0).getLegs().get(0);
            startAddress = leg.getStartAddress();
            endAddress = leg.getEndAddress();

            // Each step's encoded polyline is decoded and appended in order, so the path runs from
            // the first step to the last. For example, steps of 3 and 5 points give 8 points.
            for (Step step : leg.getSteps()) {
                List<LatLng> decodedSteps = PolyUtil.decode(step.getPolyline().getPoints());
                path.addAll(decodedSteps);
            }
            distance = leg.getDistance().getText();
            duration = leg.getDuration().getText();
        }

        // A null address, distance or duration text becomes "-", so the returned strings are never
        // null.
        return new RoutePath(path,
                StringUtils.defaultIfNull(startAddress, "-"),
                StringUtils.defaultIfNull(endAddress, "-"),
                StringUtils.defaultIfNull(distance, "-"),
                StringUtils.defaultIfNull(duration, "-"));
    }

    /**
     * Uses the same first-route, first-leg extraction as parseDirections but skips distance and
     * duration.
     */
    public static void deliverDirections(List<Route> routes, DirectionsCallback callback) {
        String startAddress = null;
        String endAddress = null;
        List<LatLng> path = new ArrayList<>();

        boolean pathAvailable = CollectionUtils.isNotEmpty(routes)
                && CollectionUtils.isNotEmpty(routes.get(0).getLegs())
                && CollectionUtils.isNotEmpty(routes.get(0).getLegs().get(0).getSteps());

        if (pathAvailable) {
            Leg leg = routes.get(0).getLegs().get(0);
            startAddress = leg.getStartAddress();
            endAddress = leg.getEndAddress();

            for (Step step : leg.getSteps()) {
                List<LatLng> decodedSteps = PolyUtil.decode(step.getPolyline().getPoints());
                path.addAll(decodedSteps);
            }
        }
        // onSuccess is called even when no path could be extracted, so callers get an empty list
        // and "-" addresses rather than an error.
        callback.onSuccess(
                path,
                StringUtils.defaultIfNull(startAddress, "-"),
                StringUtils.defaultIfNull(endAddress, "-"));
    }

    public void cancelDirections() {
        cancelCall(call);
    }

    /**
     * Formats coordinates as "latitude,longitude"; for example, LatLng(43.65, -79.38) becomes
     * "43.65,-79.38".
     */
    public void requestDirections(final LatLng from, final LatLng to,
                                  final int requestId,
                                  String key,
                                  final DirectionsCallback callback) {
        // While an earlier asynchronous request is pending, this call returns at once and its
        // callback is never invoked.
        if (call != null) {
            return;
        }
        String latFrom = from.latitude + "," + from.longitude;
        String latTo = to.latitude + "," + to.longitude;

        call = api.getDirections(latFrom, latTo, key);

        call.enqueue(new Callback<DirectionsResponse>() {
            @Override
            public void onFailure(Call<DirectionsResponse> call, Throwable t) {
                callback.onFailure(t, requestId);
                // The field is cleared after the callback runs, so a new request started from
                // inside the callback is still rejected as pending.
                DirectionsService.this.call = null;
            }

            @Override
            public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
                DirectionsResponse route = response.body();

                // An HTTP success whose status is not "OK" also lands here, so onError can receive
                // code 200 together with the HTTP reason phrase.
                if (!response.isSuccessful()
                        || response.body() == null
                        || !isStatusOk(route.getStatus())) {

                    // The message is the HTTP reason phrase, not the API's own error text, and is
                    // never null.
                    callback.onError(StringUtils.nullToEmpty(response.message()), requestId, response.code());
                } else {
                    deliverDirections(route.getRoutes(), callback);
                }
                DirectionsService.this.call = null;
            }
        });
    }

    /**
     * Holds both this object's monitor and the syncCall monitor, so only one blocking request runs
     * at a time. It returns null when a call is already set, when the HTTP request fails, when the
     * body is missing, when the status is not "OK", or when any exception is thrown.
     */
    public synchronized RoutePath requestDirectionsBlocking(final LatLng from, final LatLng to, String key) {
        synchronized (syncCall) {
            if (syncCall.get() != null) {
                return null;
            }
            String latFrom = from.latitude + "," + from.longitude;
            String latTo = to.latitude + "," + to.longitude;

            syncCall.set(api.getDirections(latFrom, latTo, key));

            try {
                // execute runs the request on the current thread and waits for the reply.
                Response<DirectionsResponse> response = syncCall.get().execute();
                DirectionsResponse route = response.body();

                RoutePath routePath = null;
                if (response.isSuccessful()
                        && route != null
                        && isStatusOk(route.getStatus())) {

                    routePath = parseDirections(route.getRoutes());
                }
                syncCall.set(null);
                return routePath;
            } catch (Exception e) {
                Log.e(TAG, "syncRequestDirections: ", e);
            }
            syncCall.set(null);
            return null;
        }
    }
}
