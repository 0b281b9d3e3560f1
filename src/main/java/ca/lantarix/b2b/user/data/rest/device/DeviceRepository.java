/*
 * Wraps DeviceApi calls into Singles and one Observable. Each runs the request on the RxJava io
 * scheduler, delivers on the Android main thread and unwraps the Retrofit Response to its body.
 * Text arguments for the multipart add and edit calls become parts through helpers inherited from
 * BaseApi. One path also enriches device details with a route: a successful reply goes to
 * attachDirections, which may block on a directions request, so that step sits before the
 * scheduler operators and runs on the io thread.
 */
package ca.lantarix.b2b.user.data.rest.device;

import android.util.Pair;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.base.BaseApi;
import ca.lantarix.b2b.user.base.callback.ApiResponse;
import ca.lantarix.b2b.user.api.RetrofitProvider;
import ca.lantarix.b2b.user.client.device.model.DeviceInfo;
import ca.lantarix.b2b.user.client.device.model.DeviceListResponse;
import ca.lantarix.b2b.user.client.device.model.DeviceNotificationResponse;
import ca.lantarix.b2b.user.client.device.model.DeviceResponse;
import ca.lantarix.b2b.user.client.device.model.DeviceRoute;
import ca.lantarix.b2b.user.data.rest.directions.models.RoutePath;
import ca.lantarix.b2b.user.directions.DirectionsService;
import ca.lantarix.b2b.user.panic.model2.PanicHistoryResponse;
import ca.lantarix.b2b.user.utils.AndroidUtils;

import com.google.android.gms.maps.model.LatLng;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.util.List;

import retrofit2.Response;

public class DeviceRepository extends BaseApi {

    /**
     * Read once when the repository is constructed, so a key changed in preferences afterwards is
     * not seen by this instance. It is passed with every directions request.
     */
    private final String mapsKey = App.getInstance().getUserPreferences().getGoogleApiKey();
    /**
     * Each repository instance creates its own DeviceApi through RetrofitProvider.
     */
    private final DeviceApi api = RetrofitProvider.createService(DeviceApi.class);

    /**
     * The userId argument is what gets sent as user_id.
     */
    public Single<ApiResponse> addDevice(String userId, String name, String imei,
                                    String armedMode, String alertTo, File image) {
        // Because observeOn comes before map, Response::body runs on the main thread. A reply with
        // no body, such as a non-2xx status, gives null there, and RxJava 2 map turns a null
        // result into an error signal rather than a value. The other Single methods below follow
        // the same rule.
        return api
                .addDevice(buildTextBody(userId), buildTextBody(name),
                        buildTextBody(imei), buildTextBody(armedMode),
                        buildTextBody(alertTo), buildImagePart(image, "device_image"))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(Response::body);
    }

    public Single<ApiResponse> cancelPanic(String clientId, String panicId) {
        return api
                .cancelPanic(clientId, panicId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(Response::body);
    }


    public Single<DeviceNotificationResponse> getPanicAlerts(String id, int page, int limit) {
        return api
                .getPanicAlerts(id, page, limit)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(Response::body);
    }

    public Single<DeviceListResponse> getMyDevices(String id) {
        return api
                .getMyDevices(id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(Response::body);
    }

    public Single<DeviceResponse> getDeviceDetails(String id, long deviceId) {
        return api
                .getDeviceDetails(id, deviceId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(Response::body);
    }

    /**
     * Converted to an Observable so the route step can be mapped in. The map sits above
     * subscribeOn, so both the HTTP call and the blocking directions request run on the io
     * scheduler, and only the finished Pair is delivered on the main thread.
     */
    public Observable<Pair<DeviceResponse, DeviceRoute>> getDeviceDetailsWithRoute(String clientId, long deviceId) {
        return api
                .getDeviceDetails(clientId, deviceId)
                .toObservable()
                .<Pair<DeviceResponse, DeviceRoute>>map(response -> {
                    DeviceResponse deviceResponse = response.body();
                    // An absent body or any statusCode other than 1 yields a Pair whose two slots
                    // are both null, not an error. Subscribers must check first before using it.
                    if (deviceResponse == null || deviceResponse.statusCode != 1) {
                        return new Pair<>(null, null);
                    }
                    return attachDirections(deviceResponse);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Single<PanicHistoryResponse> getClientPanicAlerts(long deviceId, int page, int limit) {
        return api
                .getClientPanicAlerts(deviceId, page, limit)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(Response::body);
    }

    public Single<ApiResponse> editDevice(String userId, long deviceId, String name, String imei,
                                     String armedMode, String alertTo, File image) {
        // The numeric id becomes its decimal text before wrapping; for example, 42 is sent as the
        // part "42".
        return api
                .editDevice(buildTextBody(userId), buildTextBody(String.valueOf(deviceId)), buildTextBody(name),
                        buildTextBody(imei), buildTextBody(armedMode),
                        buildTextBody(alertTo), buildImagePart(image, "device_image"))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(Response::body);
    }

    // For status "3", blocks to request a route between the two device positions; otherwise no route is attached.
    private Pair<DeviceResponse, DeviceRoute> attachDirections(DeviceResponse deviceResponse) {
        // Only a device whose data status is exactly the string "3" gets a route. Missing data or
        // any other status falls through to a Pair with a null route.
        if (deviceResponse.data != null) {
            if ("3".equals(deviceResponse.data.status)) {
                // Get from Directions API
                LatLng originLatLng, destinationLatLng;
                DeviceInfo deviceInfo = deviceResponse.data;
                // The origin comes from the dl coordinates and the destination from the guard
                // coordinates of the same device record.
                originLatLng = new LatLng(deviceInfo.dlLat, deviceInfo.dlLng);
                destinationLatLng = new LatLng(deviceInfo.guardLat, deviceInfo.guardLng);
                // The directions request is attempted when at least one of the two points passes
                // AndroidUtils.isValidLatLng.
                if (AndroidUtils.isValidLatLng(originLatLng)
                        || AndroidUtils.isValidLatLng(destinationLatLng)) {
                    try {
                        DirectionsService service = DirectionsService.getInstance();
                        // Blocks the calling thread, which is an io scheduler thread when reached
                        // through getDeviceDetailsWithRoute.
                        RoutePath routePath =
                                service.requestDirectionsBlocking(originLatLng, destinationLatLng, mapsKey);
                        if (routePath != null) {
                            List<LatLng> path = routePath.points;
                            int pathSize = path.size();
                            // With two or more points, the route's own ends replace the device
                            // coordinates; for example, a five-point path sets the origin to point
                            // 0 and the destination to point 4. A path of zero or one point keeps
                            // the original coordinates.
                            if (pathSize > 1) {
                                originLatLng = path.get(0);
                                destinationLatLng = path.get(pathSize - 1);
                            }
                            return new Pair<>(deviceResponse, new DeviceRoute(originLatLng, destinationLatLng, routePath));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return new Pair<>(deviceResponse, null);
    }

}
