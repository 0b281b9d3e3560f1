/*
 * Shows a map that tracks one of the user's GPS devices, its guard and the route between them.
 * onViewCreated binds the views, starts the map and loads the device list. onDevicesLoaded picks
 * the device named by the "gps_device_id" argument, or the first one, and startTracking polls its
 * details and route every 5 seconds, passing each result through onTrackingUpdated to the markers,
 * polyline, buttons and status card. Marker and polyline ids from the map controller live in
 * fields where -1 means none, and focusPending lets only the first update after a restart or
 * resume move the camera. Status strings "1", "2" and "3" mark a panic and pick the panic icons.
 */
package ca.lantarix.b2b.user.ui.hailo.tracking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base.callback.ApiResponse;
import ca.lantarix.b2b.user.base2.BaseFragment;
import ca.lantarix.b2b.user.data.rest.device.DeviceRepository;
import ca.lantarix.b2b.user.client.device.model.DeviceInfo;
import ca.lantarix.b2b.user.client.device.model.DeviceListResponse;
import ca.lantarix.b2b.user.client.device.model.DeviceResponse;
import ca.lantarix.b2b.user.client.device.model.DeviceRoute;
import ca.lantarix.b2b.user.log.ImageLoader;
import ca.lantarix.b2b.user.location.LocationUpdateService;
import ca.lantarix.b2b.user.ui.hailo.HailoCallbacks;
import ca.lantarix.b2b.user.ui.hailo.devices.adapters.DeviceDropAdapter;
import ca.lantarix.b2b.user.ui.hailo.tracking.map.MapController;
import ca.lantarix.b2b.user.ui.hailo.tracking.map.MapControllerFactory;
import ca.lantarix.b2b.user.utils.RxUtils;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.ViewUtils;
import ca.lantarix.b2b.user.utils.CollectionUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.reactivex.Completable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DeviceTrackingFragment extends BaseFragment {

    /**
     * Padding in pixels for fitBounds: a quarter of the screen width from the system display
     * metrics, e.g. 270 px on a 1080 px wide screen. It is computed once, when the class loads.
     */
    private static final int mapPadding = Resources.getSystem().getDisplayMetrics().widthPixels / 4;

    private final DeviceRepository repository = new DeviceRepository();
    /**
     * Owns the map. Markers and polylines are addressed by the int ids it returns, and those ids
     * are kept in the fields below.
     */
    private final MapController mapManager = MapControllerFactory.create();

    private HailoCallbacks host;

    /**
     * Each field holds the latest subscription of one request kind, so starting that request again
     * first disposes the earlier one. Every subscription is also added to the base class's
     * disposables.
     */
    @Nullable
    private io.reactivex.disposables.Disposable trackingDisposable, cancelDisposable, devicesDisposable;
    private TextView selectedDeviceNameText, selectedDeviceStatusText, panicStatusText;
    private Button expandCollapseButton, cancelPanicButton;
    private CardView deviceListCard;
    private View selectedDeviceStatusCard;
    private ContentLoadingProgressBar progressBar;
    private ExpandableLayout deviceListLayout;
    private FloatingActionButton directionsButton, callButton, satelliteToggleButton, focusUserButton,
            focusDeviceButton, focusDeviceAndGuardButton;

    private LayoutInflater inflater;

    /**
     * Tapping a device in the drop list starts tracking it, and startTracking also collapses the
     * list.
     */
    private final DeviceDropAdapter devicesAdapter = new DeviceDropAdapter(device -> startTracking(device));

    /**
     * Fallback icons rendered from the placeholder avatar in onViewCreated. They are used for a
     * new device marker and again when loading the device's avatar fails.
     */
    private BitmapDescriptor inactiveMarkerIcon, panicMarkerIcon;

    /**
     * A value of -1 means no such marker or polyline exists. hasMarker and hasPolyline are checked
     * before an id is reused.
     */
    private int myLocationMarkerId = -1, guardMarkerId = -1,
            deviceMarkerId = -1, routePolylineId = -1;


    @Nullable
    private DeviceInfo selectedDevice = null;

    /**
     * While true, the next tracking update moves the camera to the device (and guard) and then
     * clears the flag. clearMapMarkers and onResume set it again, and onPause clears it.
     */
    private boolean focusPending = true;

    /**
     * onDevicesLoaded reads this id back to choose which device to track first; it falls back to 0
     * when the argument is absent.
     */
    public static Fragment newInstance(long deviceId) {
        Fragment fragment = new DeviceTrackingFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("gps_device_id", deviceId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_device_tracking;
    }

    /**
     * Removes the device, guard and route overlays but keeps the my-location marker, and hides the
     * buttons that need a device position. startTracking calls this, so a newly selected device
     * starts on an empty map and gets focused again.
     */
    private void clearMapMarkers() {
        focusDeviceAndGuardButton.hide();
        focusDeviceButton.hide();
        directionsButton.hide();
        callButton.hide();

        mapManager.removeMarker(guardMarkerId);
        mapManager.removeMarker(deviceMarkerId);
        mapManager.removePolyline(routePolylineId);

        guardMarkerId = -1;
        deviceMarkerId = -1;
        routePolylineId = -1;
        focusPending = true;
    }

    /**
     * A null argument toggles the current state. The arrow shows "less" when the list is expanded
     * and "more" when it is collapsed.
     */
    private void setDeviceListExpanded(@Nullable Boolean expanded) {
        boolean isExpanded = expanded == null ? !deviceListLayout.isExpanded() : expanded;
        if (isExpanded) {
            this.deviceListLayout.setExpanded(true);
            expandCollapseButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, DrawableRes.ic_expand_less_24dp, 0);
        } else {
            this.deviceListLayout.setExpanded(false);
            expandCollapseButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, DrawableRes.ic_expand_more_24dp, 0);
        }
    }

    /**
     * Adds the device marker with a prebuilt icon, or animates the existing one to the new
     * position. It then loads the avatar asynchronously and swaps in a rendered icon. A null
     * position removes the marker but leaves deviceMarkerId as it was.
     */
    private void updateDeviceMarker(long id, boolean isPanic, String name, String avatar, LatLng position) {
        if (position == null) {
            mapManager.removeMarker(deviceMarkerId);
            return;
        }
        if (!mapManager.hasMarker(deviceMarkerId)) {
            com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
            markerOptions.icon(isPanic ? panicMarkerIcon : inactiveMarkerIcon);
            markerOptions.position(position);
            if (StringUtils.isNotBlank(name))
                markerOptions.title("Device ( " + name + ") ");
            deviceMarkerId = mapManager.addMarker(markerOptions);
        } else {
            if (StringUtils.isNotBlank(name))
                mapManager.setMarkerTitle("Device ( " + name + ") ", deviceMarkerId);
            mapManager.animateMarkerTo(deviceMarkerId, position);
        }
        // The id is captured so the asynchronous callbacks update the marker this call targeted,
        // even if deviceMarkerId changes before the image arrives.
        int markerId = this.deviceMarkerId;
        if (mapManager.hasMarker(markerId) && getContext() != null) {
            // A null avatar is turned into an empty string before loading, and the request is
            // given the device placeholder drawable.
            ImageLoader.Request loader = ImageLoader.loadWithPlaceholder(StringUtils.nullToEmpty(avatar), DrawableRes.gps_device_placeholder);

            loader.centerCrop();

            loader.into(getContext(), bitmap -> {
                // The callback can arrive after the fragment is gone, so it then does nothing.
                // Otherwise it renders the panic or inactive layout with the downloaded bitmap in
                // the avatar view and uses that as the icon.
                if (!AndroidUtils.isContextAlive(this)) return;
                Bitmap markerBitmap = ViewUtils.renderViewToBitmap(inflater,
                        isPanic ? LayoutRes.gps_device_active_panic_marker_layout : LayoutRes.gps_device_in_active_marker_layout,
                        IdRes.ivAvatar,
                        bitmap);
                mapManager.setMarkerIcon(markerId, BitmapDescriptorFactory.fromBitmap(markerBitmap));
            }, () -> {
                // On failure the marker gets the prebuilt icon back. Any exception from setting it
                // is swallowed.
                if (!AndroidUtils.isContextAlive(this)) return;
                try {
                    mapManager.setMarkerIcon(markerId, isPanic ? panicMarkerIcon : inactiveMarkerIcon);
                } catch (Exception ignore) {
                }
            });
        }
    }

    /**
     * Works like the device marker's add-or-move step, but with a fixed guard icon and no avatar.
     * A null position removes the guard marker.
     */
    private void updateGuardMarker(String name, LatLng position) {
        if (position == null) {
            mapManager.removeMarker(guardMarkerId);
            return;
        }
        if (!mapManager.hasMarker(guardMarkerId)) {
            com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(DrawableRes.ic_gps_device_guard_marker));
            markerOptions.position(position);
            if (StringUtils.isNotBlank(name))
                markerOptions.title("Guard ( " + name + ") ");
            guardMarkerId = mapManager.addMarker(markerOptions);
        } else {
            if (StringUtils.isNotBlank(name))
                mapManager.setMarkerTitle("Guard ( " + name + ") ", guardMarkerId);
            mapManager.animateMarkerTo(guardMarkerId, position);
        }
    }

    /**
     * A null or empty list removes the route. Otherwise it creates a red polyline 12 px wide once,
     * and later polls only replace its points.
     */
    private void updateRoute(List<LatLng> points) {
        if (CollectionUtils.isEmpty(points)) {
            mapManager.removePolyline(routePolylineId);
        } else if (!mapManager.hasPolyline(routePolylineId)) {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(points);
            polylineOptions.color(Color.RED);
            polylineOptions.width(12f);
            routePolylineId = mapManager.addPolyline(polylineOptions);
        } else {
            mapManager.setPolylinePoints(routePolylineId, points);
        }
    }

    /**
     * Stores the device as selectedDevice and refreshes the bottom card. The function finds the
     * list entry with the same deviceId and copies the fresh data into it. It returns TRUE only
     * when such an entry was found, and FALSE for a null list or no match.
     */
    private void showSelectedDevice(DeviceInfo info) {
        selectedDevice = info;
        devicesAdapter.notifyIfChanged(new androidx.arch.core.util.Function<List<DeviceInfo>, Boolean>() {
            @Override
            public Boolean apply(List<DeviceInfo> devices) {
                if (devices == null) {
                    return Boolean.FALSE;
                }
                for (DeviceInfo device : devices) {
                    if (device.deviceId == selectedDevice.deviceId) {
                        device.copyFrom(selectedDevice);
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            }
        });
        this.selectedDeviceNameText.setText(info.deviceName);
        this.selectedDeviceStatusText.setText(info.summaryLine());
        // The status card is hidden when the summary line trims to an empty string.
        this.selectedDeviceStatusCard.setVisibility(ViewUtils.getTrimmedText(selectedDeviceStatusText).isEmpty() ? View.GONE : View.VISIBLE);
        // Only status "1" can be cancelled; "2" and "3" still show the panic status
        switch (StringUtils.nullToEmpty(selectedDevice.status)) {
            case "1":
                cancelPanicButton.setVisibility(View.VISIBLE);
                panicStatusText.setVisibility(View.VISIBLE);
                break;
            case "2":
            case "3":
                cancelPanicButton.setVisibility(View.GONE);
                panicStatusText.setVisibility(View.VISIBLE);
                break;
            default:
                cancelPanicButton.setVisibility(View.GONE);
                panicStatusText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Recentres the map on the current location from local data, then uses mapManager.getCenter()
     * as the position for the "My Location" marker, moving it or adding it once. It runs when the
     * map is ready and on each location event.
     */
    private void updateMyLocationMarker() {
        mapManager.setCenter(getLocalData().getCurrentLat(), getLocalData().getCurrentLng());
        if (mapManager.hasMarker(myLocationMarkerId)) {
            mapManager.setMarkerPosition(myLocationMarkerId, mapManager.getCenter());
        } else {
            com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(DrawableRes.ic_current_location_marker));
            markerOptions.title("My Location");
            markerOptions.position(mapManager.getCenter());
            myLocationMarkerId = mapManager.addMarker(markerOptions);
        }
    }

    /**
     * Disposes any pending cancel request before sending a new one. A response status of "1" means
     * success: it shows the server message and restarts tracking of the selected device so the new
     * status appears. Any other response shows a generic failure message. Progress is hidden on
     * success, failure and error.
     */
    private void cancelPanic(String panicId) {
        RxUtils.dispose(cancelDisposable);
        showProgress();
        repository.cancelPanic(getClientId(), panicId).subscribe(new SingleObserver<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (response != null && "1".equals(response.getStatus())) {
                    try {
                        showToastText(response.getMessage());
                        if (selectedDevice != null) {
                            startTracking(selectedDevice);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToastRes(StringRes.msg_unable_to_cancel_panic);
                }
                hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                showToastText(getErrorMessage(e));
                hideProgress();
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                cancelDisposable = disposable;
                disposables.add(disposable);
            }
        });
    }

    /**
     * Clears the list first through onDevicesLoaded(null), which also hides the device controls
     * and focuses on the user, and then fetches. A null response or an error ends with an empty
     * list and a message.
     */
    private void loadDevices() {
        RxUtils.dispose(devicesDisposable);
        onDevicesLoaded(null);
        showProgress();
        repository.getMyDevices(getClientId()).subscribe(new SingleObserver<DeviceListResponse>() {
            @Override
            public void onSuccess(DeviceListResponse response) {
                ArrayList<DeviceInfo> devices;
                if (response != null) {
                    devices = response.devices;
                } else {
                    devices = null;
                    showToastRes(StringRes.msg_something_went_wrong);
                }
                hideProgress();
                onDevicesLoaded(devices);
            }

            @Override
            public void onError(Throwable e) {
                showToastText(getErrorMessage(e));
                hideProgress();
                onDevicesLoaded(null);
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                devicesDisposable = disposable;
                disposables.add(disposable);
            }
        });
    }

    /**
     * Dials the selected device's phone. A null number is passed as an empty string.
     */
    private void callSelectedDevice() {
        if (getContext() != null && selectedDevice != null) {
            callPhone(getContext(), StringUtils.nullToEmpty(selectedDevice.phone));
        }
    }

    private void confirmCancelPanic() {
        DeviceInfo device = this.selectedDevice;
        // The dialog is offered only when the device has a panic id and its panic status is "1";
        // otherwise the tap does nothing.
        if (device != null && StringUtils.isNotBlank(device.panicId) && "1".equals(device.status)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // "Yes" sends the cancel request and then dismisses. "No" only dismisses. Any other
            // button returns without dismissing.
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                if (which != DialogInterface.BUTTON_NEGATIVE) {
                    if (which != DialogInterface.BUTTON_POSITIVE) {
                        return;
                    }
                    cancelPanic(device.panicId);
                }
                dialog.dismiss();
            };
            builder.setPositiveButton(StringRes.label_yes, listener);
            builder.setNegativeButton(StringRes.label_no, listener);
            builder.setMessage(StringRes.msg_cancel_panic_dialog);
            builder.show();
        }
    }

    /**
     * The order matters. Disposing the previous poll first stops results for the old device. Then
     * clearMapMarkers resets the overlays and sets focusPending, so the first result of the new
     * poll moves the camera.
     */
    private void startTracking(DeviceInfo device) {
        showSelectedDevice(device);
        setDeviceListExpanded(Boolean.FALSE);
        RxUtils.dispose(trackingDisposable);
        clearMapMarkers();
        showProgress();
        // Polls the tracking data again 5 seconds after each completion
        repository.getDeviceDetailsWithRoute(getClientId(), device.deviceId).repeatWhen(completions -> completions.delay(5000L, TimeUnit.MILLISECONDS))
                .subscribe(new io.reactivex.Observer<Pair<DeviceResponse, DeviceRoute>>() {
            @Override
            public void onNext(Pair<DeviceResponse, DeviceRoute> pair) {
                // Every poll result updates the map, and the first one also ends the progress
                // shown at the start.
                onTrackingUpdated(pair.first, pair.second);
                hideProgress();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                showToastText(getErrorMessage(e));
                // An error restarts tracking from scratch 5 seconds later, which clears the markers
                // and sets focusPending again. The wait is kept as the tracking subscription, so a
                // stop or another device cancels it and onResume starts tracking again.
                trackingDisposable = Completable.timer(5000L, TimeUnit.MILLISECONDS,
                        AndroidSchedulers.mainThread()).subscribe(() -> startTracking(device));
                disposables.add(trackingDisposable);
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                trackingDisposable = disposable;
                disposables.add(disposable);
            }
        });
    }

    /**
     * A null list is treated as empty. For an empty list it hides the list card and the device
     * buttons, focuses on the user, and while focusPending sets zoom 14 on the map centre and
     * clears the flag. For a non-empty list it tracks the device whose id matches the argument, or
     * else the first device. Example: argument 42 with ids 7 and 42 tracks 42, while a missing
     * argument (0) tracks 7.
     */
    private void onDevicesLoaded(List<DeviceInfo> devices) {
        if (devices == null) {
            devices = Collections.emptyList();
        }
        devicesAdapter.submitList(devices);
        if (devices.isEmpty()) {
            deviceListCard.setVisibility(View.GONE);
            focusDeviceAndGuardButton.hide();
            focusDeviceButton.hide();
            directionsButton.hide();
            callButton.hide();
            setDeviceListExpanded(Boolean.FALSE);
            focusUserLocation();
            panicStatusText.setVisibility(View.GONE);
            if (focusPending) {
                mapManager.setCamera(mapManager.getCenter(), 14.0F, null, null);
                focusPending = false;
            }
        } else {
            // The device list card is shown once devices were returned.
            deviceListCard.setVisibility(View.VISIBLE);
            long deviceId = getArgumentsOrEmpty().getLong("gps_device_id", 0L);
            for (DeviceInfo device : devices) {
                if (device.deviceId == deviceId) {
                    startTracking(device);
                    return;
                }
            }
            startTracking(devices.get(0));
        }
    }

    /**
     * Opens directions from the map centre to the current position of the device marker.
     */
    private void openDirections() {
        if (getContext() == null) {
            return;
        }
        AndroidUtils.openMapsDirections(getContext(), mapManager.getCenter(), mapManager.getMarkerPosition(deviceMarkerId));
    }

    private void toggleDeviceList() {
        setDeviceListExpanded(null);
    }

    private void focusUserLocation() {
        LatLng location = getLocalData().getCurrentLatLng();
        mapManager.setCamera(location, 14.0F, null, null);
    }

    /**
     * With both positions known, it fits them with padding; if building the bounds throws, it
     * centres on the device at zoom 14. With only the device position it centres there. Without a
     * device position it does nothing.
     */
    private void focusDeviceAndGuard() {
        LatLng deviceLocation = mapManager.getMarkerPosition(deviceMarkerId);
        LatLng guardLocation = mapManager.getMarkerPosition(guardMarkerId);
        if (deviceLocation != null && guardLocation != null) {
            try {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(deviceLocation);
                builder.include(guardLocation);
                LatLngBounds bounds = builder.build();
                mapManager.fitBounds(bounds, mapPadding);
                return;
            } catch (Exception ignore) {
                // falls back to centring on the device
            }
        } else if (deviceLocation == null) {
            return;
        }
        mapManager.setCamera(deviceLocation, 14.0F, null, null);
    }

    private void focusDevice() {
        LatLng location = mapManager.getMarkerPosition(deviceMarkerId);
        if (location != null) {
            mapManager.setCamera(location, 14.0F, null, null);
        }
    }

    /**
     * Combines the detail response and the route. Device data sets the name, avatar, guard name,
     * call and focus buttons, and the panic flag, which is true for status "1", "2" or "3".
     * Buttons are only shown here; clearMapMarkers hides them. Without device data the device id
     * is 0 and no panic is shown.
     */
    private void onTrackingUpdated(DeviceResponse response, DeviceRoute tracking) {
        DeviceInfo device;
        String avatar;
        String name;
        String guardName;
        boolean isPanic;
        long id;
        // device is assigned inside the condition so the rest of the branch can use it without
        // re-reading response.data.
        if (response != null && (device = response.data) != null) {
            id = device.deviceId;
            avatar = device.deviceImage;
            showSelectedDevice(device);
            name = response.data.deviceName;
            guardName = StringUtils.capitalizeAndJoin(device.guardFname, device.guardLname);
            if (StringUtils.isNotBlank(device.phone)) {
                callButton.show();
            }
            if (AndroidUtils.hasNonZeroCoordinates(device.dlLat, device.dlLng)) {
                directionsButton.show();
                focusDeviceButton.show();
                // The focus-both button needs status "3" and nonzero guard coordinates, and it is
                // checked only when the device itself has nonzero coordinates.
                if ("3".equals(device.status) && AndroidUtils.hasNonZeroCoordinates(device.guardLat, device.guardLng)) {
                    focusDeviceAndGuardButton.show();
                }
            }
            String status = StringUtils.nullToEmpty(device.status);
            isPanic = "1".equals(status) || "2".equals(status) || "3".equals(status);
        } else {
            guardName = null;
            name = null;
            avatar = null;
            id = 0L;
            isPanic = false;
        }
        // With a route, the device sits at the origin and the guard at the destination, the
        // polyline is updated, and the first update fits both ends.
        if (tracking != null) {
            updateDeviceMarker(id, isPanic, name, avatar, tracking.origin);
            updateGuardMarker(guardName, tracking.destination);
            updateRoute(tracking.route.points);
            // After the first focus, later polls move only the overlays and leave the camera where
            // it is.
            if (!focusPending) {
                return;
            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(tracking.origin);
            builder.include(tracking.destination);
            mapManager.fitBounds(builder.build(), mapPadding);
        } else {
            // Without a route and without a response there is nothing to draw, and focusPending
            // stays set. Null device data shows the server's message instead.
            if (response == null) {
                return;
            }
            DeviceInfo reported = response.data;
            if (reported == null) {
                showToastText(response.message);
                return;
            }
            // The device marker is placed at the device's own reported coordinates. The guard and
            // route are removed unless the status is "3", and the first update zooms to 15 on the
            // device.
            LatLng location = new LatLng(reported.dlLat, reported.dlLng);
            updateDeviceMarker(id, isPanic, name, avatar, location);
            if (!"3".equals(reported.status)) {
                updateGuardMarker(null, null);
                updateRoute(null);
            }
            if (!focusPending) {
                return;
            }
            mapManager.setCamera(location, 15.0F, null, null);
        }
        // This is reached only after a camera move, so the flag clears only once a focus has
        // happened.
        focusPending = false;
    }

    /**
     * Map-ready callback: it turns off the compass, zoom controls and map toolbar, applies the
     * saved map type and places the my-location marker.
     */
    private void onMapReady(com.google.android.gms.maps.UiSettings uiSettings) {
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        int mapType;
        // Hybrid is used when the satellite preference is set, otherwise normal; toggleSatelliteView
        // switches between the same two types.
        if (getLocalData().isSatelliteMode()) {
            mapType = GoogleMap.MAP_TYPE_HYBRID;
        } else {
            mapType = GoogleMap.MAP_TYPE_NORMAL;
        }
        mapManager.setMapType(mapType);
        updateMyLocationMarker();
    }

    /**
     * Flips between normal and hybrid and saves the new preference, so onMapReady restores it the
     * next time.
     */
    private void toggleSatelliteView() {
        boolean satellite = getLocalData().isSatelliteMode();
        if (satellite) {
            mapManager.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            mapManager.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        getLocalData().setSatelliteMode(!satellite);
    }

    /**
     * Posting runs show on the progress bar's thread, so it can be called from request callbacks
     * whatever thread they run on. An exception, such as a null progress bar before the view is
     * bound, is only printed.
     */
    protected void showProgress() {
        try {
            progressBar.post(progressBar::show);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus delivers location updates only between onResume, which registers, and onPause,
     * which unregisters.
     */
    @Subscribe
    public void locationUpdateEvent(LocationUpdateService.LocationUpdatedEvent event) {
        updateMyLocationMarker();
    }

    @Override
    protected void onDataReady() {
        hideProgress();
    }

    /**
     * Same posting approach as showProgress, but for hide.
     */
    protected void hideProgress() {
        try {
            progressBar.post(progressBar::hide);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * host is null when the activity does not implement HailoCallbacks; onStart then skips hiding
     * the bottom navigation.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = context instanceof HailoCallbacks ? (HailoCallbacks) context : null;
    }

    /**
     * Stops location events and clears focusPending while the fragment is paused.
     */
    @Override
    public void onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
        focusPending = false;
    }

    /**
     * Registers again for location events and asks for a camera focus on the next tracking update.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        focusPending = true;
        if (selectedDevice != null) {
            // Tracking is restarted only when a subscription was stored and its isDisposed() returns true.
            if (trackingDisposable != null && trackingDisposable.isDisposed()) {
                startTracking(selectedDevice);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (host != null) {
            host.hideBottomNav();
        }
    }

    /**
     * The inflater is stored first because marker rendering needs it, and the fallback icons exist
     * before any tracking starts. All views are bound before loadDevices, which touches them at
     * once. The map starts asynchronously and calls onMapReady when ready.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.inflater = LayoutInflater.from(view.getContext());
        Bitmap placeholder = BitmapFactory.decodeResource(getResources(), DrawableRes.gps_device_placeholder);
        panicMarkerIcon = BitmapDescriptorFactory.fromBitmap(ViewUtils.renderViewToBitmap(inflater, LayoutRes.gps_device_active_panic_marker_layout,
                IdRes.ivAvatar, placeholder));
        inactiveMarkerIcon = BitmapDescriptorFactory.fromBitmap(ViewUtils.renderViewToBitmap(inflater, LayoutRes.gps_device_in_active_marker_layout,
                IdRes.ivAvatar, placeholder));
        RecyclerView deviceList = view.findViewById(IdRes.rvDevices);
        this.deviceListCard = view.findViewById(IdRes.cvDeviceList);
        this.panicStatusText = view.findViewById(IdRes.tvPanicStatus);
        this.selectedDeviceNameText = view.findViewById(IdRes.tvSelectedDevice);
        this.expandCollapseButton = view.findViewById(IdRes.btExpandCollapseDeviceList);
        this.selectedDeviceStatusCard = view.findViewById(IdRes.cvSelectedDeviceStatus);
        this.selectedDeviceStatusText = view.findViewById(IdRes.tvSelectedDeviceStatus);
        this.deviceListLayout = view.findViewById(IdRes.elDevices);
        this.progressBar = view.findViewById(IdRes.progressBar);
        this.satelliteToggleButton = view.findViewById(IdRes.fabToggleSatelliteView);
        this.focusUserButton = view.findViewById(IdRes.fabFocusToUserPosition);
        this.directionsButton = view.findViewById(IdRes.fabDirections);
        this.focusDeviceButton = view.findViewById(IdRes.fabFocusToDevice);
        this.focusDeviceAndGuardButton = view.findViewById(IdRes.fabFocusToDeviceAndGuard);
        this.callButton = view.findViewById(IdRes.fabCall);
        this.cancelPanicButton = view.findViewById(IdRes.btCancelPanic);
        mapManager.showMap(view.getContext(), IdRes.flMapContainer, getChildFragmentManager(),
                this::onMapReady, null);
        directionsButton.hide();
        deviceList.setAdapter(devicesAdapter);
        deviceList.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        // The status card fades as the device list expands, with alpha = |1 - fraction|; for
        // example, fraction 0.25 gives 0.75, and a fully expanded list gives 0.
        deviceListLayout.setOnExpansionUpdateListener((fraction, state) -> selectedDeviceStatusCard.setAlpha(Math.abs(1.0F - fraction)));
        expandCollapseButton.setOnClickListener(v -> toggleDeviceList());
        satelliteToggleButton.setOnClickListener(v -> toggleSatelliteView());
        focusUserButton.setOnClickListener(v -> focusUserLocation());
        directionsButton.setOnClickListener(v -> openDirections());
        focusDeviceButton.setOnClickListener(v -> focusDevice());
        focusDeviceAndGuardButton.setOnClickListener(v -> focusDeviceAndGuard());
        callButton.setOnClickListener(v -> callSelectedDevice());
        cancelPanicButton.setOnClickListener(v -> confirmCancelPanic());
        cancelPanicButton.setVisibility(View.GONE);
        satelliteToggleButton.show();
        focusUserButton.show();
        directionsButton.hide();
        focusDeviceButton.hide();
        focusDeviceAndGuardButton.hide();
        callButton.hide();
        loadDevices();
    }
}
