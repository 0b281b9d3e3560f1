/*
 * Runs the home screen: a Google map with the user's position and address, a panic button that
 * lists panic types, and, once a panic is raised, the assigned guard's panel and a red route from
 * guard to user. Picking a panic type first checks the client's subscription, then calls addPanic,
 * then starts pollPanicStatus. The poll re-runs every 5 seconds through pollingTimer while the
 * returned status keeps `polling` set, and it feeds updateGuardInfo, which redraws the route only
 * when either position changed. MapOverlays owns the markers and polyline and acts only after
 * setupViews' getMapAsync hands it a map. fetchCurrentAddress gets a GPS fix and geocodes it on an
 * io thread, stores the result in local data, then updates the map on the main thread.
 */
package ca.lantarix.b2b.user.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.DrawableResources;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.StyleRes;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseFragment;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.ui.Debouncer;
import ca.lantarix.b2b.user.feeds.FeedsFragment;
import ca.lantarix.b2b.user.chat.GuardChatFragment;
import ca.lantarix.b2b.user.chat.GuardProfileFragment;
import ca.lantarix.b2b.user.location.LocationUpdateService;
import ca.lantarix.b2b.user.directions.DirectionsCallback;
import ca.lantarix.b2b.user.directions.DirectionsService;
import ca.lantarix.b2b.user.client.api.model.PanicResponse;
import ca.lantarix.b2b.user.panic.api.PanicRepository;
import ca.lantarix.b2b.user.panic.model2.PanicGuardDetail;
import ca.lantarix.b2b.user.panic.model2.PanicType;
import ca.lantarix.b2b.user.payment2.PaymentRepository;
import ca.lantarix.b2b.user.payment.model.Subscription;
import ca.lantarix.b2b.user.ui.hailo.HailoActivity;
import ca.lantarix.b2b.user.ui.transaction.TransactionActivity;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.CollectionUtils;
import ca.lantarix.b2b.user.utils.ImageLoader;
import ca.lantarix.b2b.user.utils.RxUtils;
import ca.lantarix.b2b.user.utils.StringUtils;
import ca.lantarix.b2b.user.utils.ViewUtils;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {
    public static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Request code passed to AndroidUtils.checkLocationSettings, both from the location button and
     * from the no-location dialog in checkLocationAvailable.
     */
    private static final int LOCATION_CHECK = 128;
    /**
     * Delay in milliseconds between one poll's result and the next pollPanicStatus call, used by
     * every scheduleDelayed call in this class.
     */
    private static final int POLLING_DURATION = 5000;//5 secs
    /**
     * Only the message branch of the poll's onResult reads this. Example: two failures without a
     * message raise retryCount to 1 and then 2. A third call that fails with a message sees 3,
     * which is not below 3, so no further poll is scheduled.
     */
    private static final int POLLING_RETRY_THRESHOLD = 3;

    /**
     * Cached route between guard and user. While it is set, drawRoute reuses it and makes no
     * directions request. It is cleared in onStart, onStop, after a new panic and when the poll
     * finds either position moved, so the next drawRoute fetches a fresh route.
     */
    private final AtomicReference<List<LatLng>> routePoints = new AtomicReference<>(null);

    /**
     * Source of panic types and panic detail, and the target of addPanic and cancelPanic.
     */
    private final PanicRepository panicRepository = new PanicRepository();
    /**
     * Used here only for loadSubscriptionDetail, to check whether the active plan covers the
     * chosen panic type.
     */
    private final PaymentRepository guardRepository = new PaymentRepository();

    /**
     * Panic types currently shown as buttons. An empty list means the option list is closed, and
     * onPanicButtonClicked uses that as its open/closed state.
     */
    private final List<PanicType> panicOptions = new ArrayList<>();
    /**
     * Drives the polling loop. onStart schedules the first poll, each poll result may schedule the
     * next, and onStop and onResult call stop().
     */
    private final Debouncer.Scheduler pollingTimer = Debouncer.create();

    /**
     * Subscription of the running geocoding job, disposed at the start of every
     * fetchCurrentAddress so only the newest fetch updates the UI.
     */
    private Disposable pendingRequest;
    /**
     * Set in onAttach only when the host context implements ChatCallbacks, and otherwise null.
     * This is why the logout click checks it.
     */
    private ChatCallbacks listener;
    private MapOverlays mapOverlays = new MapOverlays();

    private MapView mapView;
    private ContentLoadingProgressBar progressBar;
    private TextView addressView;
    private ImageButton panicButton;
    private ScrollView panicScroll;
    private LinearLayout panicButtonsContainer;
    private TextView helpMessageView;
    private Button cancelPanicButton;
    private View locationButton;
    private View guardLayout;
    private TextView guardUnreadView;
    private CircleImageView guardAvatar;
    private TextView guardNameView;
    private TextView guardDetailsView;
    private View callGuardButton;
    private View chatWithGuardButton;
    private View feedsButton;
    /**
     * Built in code in onViewCreated rather than found in the layout. Its checked state marks an
     * active panic: it disables panicButton and makes locationUpdateEvent ignore location updates.
     */
    private ToggleButton panicToggle;
    private ImageView layerView;
    /**
     * Paid-service prompt built once in onViewCreated and reused by showErrorDialog and by the
     * layerView click.
     */
    private Dialog paidServiceDialog;

    private TextView pendingCountView;

    private ImageButton satelliteButton;
    private ImageButton logoutButton;
    private ImageButton hailoButton;

    /**
     * Panic id from the latest successful poll, sent by cancelPanic. It stays empty until a poll
     * succeeds.
     */
    private String panicId = "";
    /**
     * Set by the poll's status switch. While true, each poll result schedules the next one.
     */
    private boolean polling = false;
    /**
     * Incremented on every pollPanicStatus call and reset to 0 on success or on a failure that
     * carries a message.
     */
    private int retryCount = 0;
    /**
     * Read from local data in onViewCreated and passed to every directions request.
     */
    private String apiKey = "";

    public static Fragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Holds the map together with the markers and route line it added, so that later updates move
     * and show or hide the same objects instead of adding new ones. Every setter returns early
     * until setup has supplied a map.
     */
    private static class MapOverlays {
        private GoogleMap map;
        private Marker userMarker;
        private Polyline routeLine;
        private Marker guardMarker;
        private String userTitle = "";
        private String guardTitle = "";

        /**
         * Clears the map, then creates both markers and an empty route hidden at (0,0). From then
         * on, every setter takes its update branch.
         */
        private void setup(String userTitle, String guardTitle, GoogleMap googleMap) {
            this.userTitle = userTitle;
            this.guardTitle = guardTitle;
            this.map = googleMap;

            googleMap.clear();

            setUserMarker(new LatLng(0.0, 0.0), false);
            setGuardMarker(new LatLng(0.0, 0.0), false);
            setRoute(Collections.emptyList(), false);
        }

        /**
         * Positions last recorded through setPositions. updateGuardInfo compares new positions
         * against them to decide whether the route must be fetched again.
         */
        private LatLng guardPosition = new LatLng(0.0, 0.0);
        private LatLng userPosition = new LatLng(0.0, 0.0);

        /**
         * Called by drawRoute only after a cached route or a route with at least two points is
         * drawn. Until then the (0,0) defaults never match a real position.
         */
        public void setPositions(LatLng userPos, LatLng guardPos) {
            this.guardPosition = guardPos;
            this.userPosition = userPos;
        }

        /**
         * Exact LatLng equality, so any change in the coordinates counts as a move. Returns false
         * while no guard marker exists.
         */
        private boolean isGuardPosition(final LatLng latLng) {
            return guardMarker != null && guardPosition.equals(latLng);
        }

        /**
         * Same rule as isGuardPosition, applied to the user marker and position.
         */
        private boolean isUserPosition(final LatLng userLatLng) {
            return userMarker != null && userPosition.equals(userLatLng);
        }

        private void setGuardVisible(boolean visible) {
            if (guardMarker != null) {
                guardMarker.setVisible(visible);
            }
        }

        private void setRouteVisible(boolean visible) {
            if (routeLine != null) {
                routeLine.setVisible(visible);
            }
        }

        /**
         * Adds the marker with the guard icon and title the first time, and later only moves it.
         * The final setVisible applies visibility in both branches.
         */
        private void setGuardMarker(LatLng latLng, boolean isVisible) {
            if (map == null) {
                return;
            }

            if (guardMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(BitmapDescriptorFactory.fromResource(DrawableRes.ic_guard_marker));
                markerOptions.title(guardTitle);
                markerOptions.position(latLng);
                markerOptions.visible(isVisible);

                guardMarker = map.addMarker(markerOptions);
            } else {
                guardMarker.setPosition(latLng);
            }

            guardMarker.setVisible(isVisible);
        }

        /**
         * The red colour and 12-pixel width are set only when the polyline is created. Later calls
         * replace the whole point list through setPoints.
         */
        private void setRoute(List<LatLng> route, boolean isVisible) {
            if (map == null) {
                return;
            }

            if (routeLine == null) {
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.clickable(false);
                polylineOptions.color(Color.RED);
                polylineOptions.width(12.0F);
                polylineOptions.addAll(route);
                polylineOptions.visible(isVisible);

                routeLine = map.addPolyline(polylineOptions);
            } else {
                routeLine.setPoints(route);
            }

            routeLine.setVisible(isVisible);
        }

        /**
         * Same create-or-move pattern as setGuardMarker, with the user icon and title.
         */
        private void setUserMarker(LatLng latLng, boolean isVisible) {
            if (map == null) {
                return;
            }

            if (userMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(BitmapDescriptorFactory.fromResource(DrawableRes.ic_user_marker));
                markerOptions.title(userTitle);
                markerOptions.position(latLng);
                markerOptions.visible(isVisible);

                userMarker = map.addMarker(markerOptions);
            } else {
                userMarker.setPosition(latLng);
            }

            userMarker.setVisible(isVisible);
        }

        /**
         * Animates to zoom 15 on the user marker, unless AndroidUtils.isValidLatLng rejects the
         * marker's current position.
         */
        private void moveCameraToUser() {
            if (map == null || userMarker == null) {
                return;
            }

            if (!AndroidUtils.isValidLatLng(userMarker.getPosition())) {
                return;
            }

            map.animateCamera(CameraUpdateFactory.newLatLngZoom(userMarker.getPosition(), 15.0F));
        }

    }

    /**
     * Checks the connection before asking the user. The Yes button runs cancelPanic, which checks
     * the connection again before sending.
     */
    private void confirmCancelPanic() {
        if (isOffline()) {
            showInternetIssue();
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(StringRes.label_yes, (dialog, which) -> {
            dialog.dismiss();
            cancelPanic();
        });
        builder.setNegativeButton(StringRes.label_no, (dialog, which) -> dialog.dismiss());
        builder.setMessage(StringRes.msg_cancel_panic_dialog);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * With GPS off, starts LocationUpdateService and asks the user to turn on location settings.
     * With GPS on, centres the map on the stored location, or, when no valid location is stored,
     * shows the notice from checkLocationAvailable and starts a new address fetch.
     */
    private void onLocationButtonClicked() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        boolean isGpsEnabled = AndroidUtils.isGpsEnabled(getContext());
        if (!isGpsEnabled) {
            LocationUpdateService.launchService(getContext());
            AndroidUtils.checkLocationSettings(activity, LOCATION_CHECK);
            return;
        }

        boolean availableLocation = checkLocationAvailable(activity);
        if (availableLocation) {
            mapOverlays.moveCameraToUser();
        } else {//Still fetching address
            fetchCurrentAddress();
        }
    }

    /**
     * The panic button works as a toggle: it loads and shows the types when none are listed, and
     * otherwise closes the list.
     */
    private void onPanicButtonClicked() {
        if (panicOptions.isEmpty()) {
            loadPanicOptions();
        } else {
            clearPanicOptions();
        }
    }

    /**
     * Closes the option list, then loads the subscription. The panic is sent only if the plan
     * whose id equals the active plan lists this panic type's id. Example: active plan P2 lists
     * types a and b. Choosing b calls triggerPanic, while choosing c opens the paid-service dialog
     * instead.
     */
    private void onPanicOptionSelected(PanicType panicType) {
        if (isOffline()) {
            showInternetIssue();
            return;
        }

        showProgress();
        clearPanicOptions();

        guardRepository.loadSubscriptionDetail(getClientId(), new ResultCallback<Subscription>() {

            @Override
            public void onResult(boolean blocking, boolean retryable, String message) {
                onDataReady();
                handleResult(blocking, retryable, message);
            }

            @Override
            public void onSuccess(Subscription response) {
                AndroidUtils.runSafely(TAG, () -> {
                    onDataReady();
                    boolean allow = false;
                    // Only the active plan can allow the type, and the loop stops at the first
                    // match.
                    for (Subscription.Plan planDetail : response.getPlanDetails()) {
                        if (planDetail.getPlanId().equals(response.getActivePlan())
                                && Arrays.asList(planDetail.getPanicTypeList()).contains(panicType.getPanicTypeId())) {
                            allow = true;
                            break;
                        }
                    }

                    if (allow) {
                        triggerPanic(panicType);
                    } else {
                        // Empty title and message make showErrorDialog keep the texts from the
                        // dialog_paid_service layout.
                        showErrorDialog("","");
                    }
                });
            }
        });
    }

/**
 * On success, replaces panicOptions with the server list and renders one button per type. On
 * failure, handleResult deals with the result.
 */
private void loadPanicOptions() {
    if (isOffline()) {
        showInternetIssue();
        return;
    }

    showProgress();

    panicRepository.getPanicTypes(getClientId(), new ResultCallback<List<PanicType>>() {

        @Override
        public void onResult(boolean canceled, boolean hasMessage, String message) {
            handleResult(canceled, hasMessage, message);
        }

        @Override
        public void onSuccess(List<PanicType> response) {
            onDataReady();
            panicOptions.clear();
            panicOptions.addAll(response);
            showPanicOptions(panicOptions);
        }
    });
}

    /**
     * Draws the route from guard to user. A cached route is reused with no request. Otherwise a
     * route is requested from DirectionsService, and error callbacks are only logged, so nothing
     * is cached and no positions are recorded. When offline, nothing is drawn at all.
     */
    private void drawRoute(LatLng guardLatLng, LatLng userLatLng) {
        if (isOffline()) {
            return;
        }

        /* First use the locally stored route points if available */
        if (routePoints.get() != null) {
            List<LatLng> route = this.routePoints.get();
            mapOverlays.setRoute(route, true);
            mapOverlays.setUserMarker(userLatLng, true);
            mapOverlays.setGuardMarker(guardLatLng, true);
            mapOverlays.setPositions(userLatLng, guardLatLng);
            return;
        }

        /* Otherwise request the route from the directions service */
        DirectionsService.getInstance().requestDirections(guardLatLng, userLatLng, 2, apiKey, new DirectionsCallback() {
            @Override
            public void onError(String message, int type, int responseCode) {
                Logger.logInfo(TAG, message + ", code: " + responseCode);
            }

            @Override
            public void onFailure(Throwable throwable, int testType) {
                Logger.logException(TAG, throwable);
            }

            @Override
            public void onSuccess(List<LatLng> route, String summary, String warning) {
                // Cached for later drawRoute calls until a position change, a new panic or a
                // lifecycle step clears it.
                HomeFragment.this.routePoints.set(route);

                mapOverlays.setRoute(route, true);
                // With two or more points, the markers are placed on the route's ends (guard at
                // the first point, user at the last) so that they sit on the drawn line. With
                // fewer points, the raw positions are used and setPositions is skipped, so the
                // next updateGuardInfo sees a change and requests the route again.
                if (CollectionUtils.hasAtLeast(route, 2)) {
                    mapOverlays.setUserMarker(route.get(route.size() - 1), true);
                    mapOverlays.setGuardMarker(route.get(0), true);
                    mapOverlays.setPositions(userLatLng, guardLatLng);
                } else {
                    mapOverlays.setUserMarker(userLatLng, true);
                    mapOverlays.setGuardMarker(guardLatLng, true);
                }
            }
        });
    }

    /**
     * Runs from onActivityCreated, after onViewCreated has found the views. fetchCurrentAddress
     * starts inside the getMapAsync callback, so mapOverlays already has a map when the fetch
     * result arrives.
     */
    private void setupViews() {
        /* Hide the progress bar */
        progressBar.hide();

        if (mapView != null) {
            mapView.getMapAsync(googleMap -> {
                //noinspection all
                googleMap.setMapType(getLocalData().isSatelliteMode() ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
                googleMap.getUiSettings().setCompassEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);

                mapOverlays.setup(getString(StringRes.label_user_marker), getString(StringRes.label_guard_marker), googleMap);

                fetchCurrentAddress();
            });
        }

        // Exactly one of the logout and hailoButton buttons is shown, depending on the stored
        // isHailoEnabled flag.
        if (getLocalData().isHailoEnabled()) {
            logoutButton.setVisibility(View.GONE);
            hailoButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.VISIBLE);
            hailoButton.setVisibility(View.GONE);
        }

        // Starting state: no active panic, guard panel hidden, option list closed and cancel
        // button hidden, until the first poll says otherwise.
        panicToggle.setChecked(false);
        // panicButton stays disabled while the toggle is checked.
        panicToggle.setOnCheckedChangeListener((buttonView, isChecked) -> panicButton.setEnabled(!isChecked));
        cancelPanicButton.setOnClickListener(v -> confirmCancelPanic());
        locationButton.setOnClickListener(v -> onLocationButtonClicked());
        updateGuardInfo(null);
        showPanicOptions(Collections.emptyList());
        panicButton.setOnClickListener(v -> onPanicButtonClicked());
        setCancelEnabled(false);

        satelliteButton.setOnClickListener(v -> toggleSatelliteView());

        feedsButton.setOnClickListener(v -> FeedsFragment.show(getChildFragmentManager(),
                FeedsFragment.createArguments(false)));

        // layerView is shown by showErrorDialog and hidden by dismissPaidServiceDialog. While it
        // is visible, tapping it reopens the prompt.
        layerView.setOnClickListener(l -> {
            paidServiceDialog.show();
        });

        logoutButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLogout();
            }
        });

        hailoButton.setOnClickListener(v -> {
            HailoActivity.start(v.getContext(), 3);
        });
    }

    /**
     * Makes layerView visible and shows the dialog. Each text replaces the layout's text only when
     * it is non-empty.
     */
    private void showErrorDialog(String title, String message) {
        layerView.setVisibility(View.VISIBLE);
        if (!title.isEmpty())
            ((TextView) paidServiceDialog.findViewById(IdRes.tvTitle)).setText(title);
        if (!message.isEmpty())
            ((TextView) paidServiceDialog.findViewById(IdRes.tvMessage)).setText(message);
        paidServiceDialog.show();
    }

    /**
     * Changes the map type and the saved preference together, so that setupViews restores the same
     * type next time. Does nothing until the map is ready.
     */
    private void toggleSatelliteView() {
        if (getContext() == null || mapOverlays.map == null) {
            return;
        }

        boolean isCurrentMapSatellite = getLocalData().isSatelliteMode();
        if (isCurrentMapSatellite) {
            mapOverlays.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            getLocalData().setSatelliteMode(false);
        } else {
            mapOverlays.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            getLocalData().setSatelliteMode(true);
        }
    }

    /**
     * A null guard hides the guard panel, clears its handlers, shows the address, re-enables the
     * location button and hides the guard marker and route. A guard fills the panel, wires click
     * handlers that capture this guard, and disables the location button.
     */
    @SuppressLint("MissingPermission")
    private void updateGuardInfo(PanicGuardDetail guard) {
        if (guard == null) {
            // disable guard panel
            guardLayout.setVisibility(View.INVISIBLE);
            guardAvatar.setEnabled(false);
            callGuardButton.setEnabled(false);
            chatWithGuardButton.setEnabled(false);
            guardAvatar.setOnClickListener(null);
            callGuardButton.setOnClickListener(null);

            helpMessageView.setVisibility(View.INVISIBLE);
            addressView.setVisibility(View.VISIBLE);
            chatWithGuardButton.setOnClickListener(null);

            ViewUtils.setViewEnabled(locationButton, true);
            ViewUtils.setBadgeCountFromString(guardUnreadView, null);
            mapOverlays.setGuardVisible(false);
            mapOverlays.setRouteVisible(false);
        } else {
            // enable guard panel
            guardLayout.setVisibility(View.VISIBLE);
            guardAvatar.setEnabled(true);
            callGuardButton.setEnabled(true);
            chatWithGuardButton.setEnabled(true);

            guardAvatar.setOnClickListener(v -> {
                GuardProfileFragment.show(getChildFragmentManager(),
                        GuardProfileFragment.createArguments(guard.getGuardId(), guard.getPanicId(), guard.getStatus(), -1));
            });

            // setup guard details
            callGuardButton.setOnClickListener(view -> {
                // Without call permission, requests it with code 1. onRequestPermissionsResult
                // then clicks this button again once the permission is granted.
                if (AndroidUtils.hasCallPermission(getContext())) {
                    AndroidUtils.makeCall(view.getContext(), guard.getGuardMobile());
                } else {
                    AndroidUtils.requestCallPermission(HomeFragment.this, 1);
                }
            });

            chatWithGuardButton.setOnClickListener((e) -> {
                GuardChatFragment.show(getChildFragmentManager(),
                        GuardChatFragment.createArguments(guard.getGuardId(), guard.getGuardName(),
                                guard.getGuardMobile(), guard.getGuardPic(), -1));
            });

            helpMessageView.setVisibility(View.VISIBLE);
            addressView.setVisibility(View.INVISIBLE);
            guardNameView.setText(guard.getGuardName());
            guardDetailsView.setText(guard.getGuardMobile());
            ViewUtils.setViewEnabled(locationButton, false);
            ImageLoader.loadUrl(guardAvatar, guard.getGuardPic(), DrawableRes.ic_user_avatar_placeholder);

            // Example: the guard moves from A to B between polls, so isGuardPosition(B) is false.
            // The cached route is dropped and a new one is requested. If neither position moved,
            // the current route stays as drawn.
            if (!mapOverlays.isGuardPosition(guard.getLatLng()) || !mapOverlays.isUserPosition(getLocalData().getCurrentLatLng())) {
                routePoints.set(null);
                drawRoute(guard.getLatLng(), getLocalData().getCurrentLatLng());
            }

            // The badge shows the guard's unread chat count.
            ViewUtils.setBadgeCount(guardUnreadView, guard.getGuardUnreadCount());

        }
    }

    /**
     * Sends the panicId stored by the last successful poll. On success it resets the toggle and
     * cancel button and shows the server's reply. `polling` and the guard panel change only when a
     * later poll result arrives.
     */
    private void cancelPanic() {
        if (isOffline()) {
            showInternetIssue();
            return;
        }

        showProgress();

        panicRepository.cancelPanic(getClientId(), panicId, new ResultCallback<String>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(String response) {
                onDataReady();
                setCancelEnabled(false);
                panicToggle.setChecked(false);

                // The reply can arrive after the fragment has lost its context. The state changes
                // above still happen, and only the dialog is skipped.
                if (getContext() == null) {
                    return;
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(response);
                builder.setPositiveButton(StringRes.label_ok, (dialog, which) -> {
                    dialog.dismiss();
                });

                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Polls the panic state once and, while `polling` is set, schedules the next poll 5000 ms
     * later. `retryCount` counts calls since the last success or server-message failure, compared
     * against POLLING_RETRY_THRESHOLD (3).
     */
    private void pollPanicStatus() {
        retryCount++;
        showProgress();

        panicRepository.getPanicDetail(getClientId(), new ResultCallback<PanicGuardDetail>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                onDataReady();
                // A toast is shown only for a message on a call that was not canceled.
                if (!canceled & hasMessage) {
                    showToastText(message);
                }

                // Any pending poll is stopped before deciding whether this failure schedules
                // another.
                pollingTimer.stop();
                if (hasMessage) {
                    if (retryCount < POLLING_RETRY_THRESHOLD) {
                        //noinspection all
                        pollingTimer.scheduleDelayed(() -> pollPanicStatus(), POLLING_DURATION);
                    }

                    retryCount = 0;
                    return;
                }

                // For a failure without a server message, polling resumes only while a panic is
                // being followed and the call was not canceled. A canceled call ends the loop until
                // onStart starts the timer again.
                if (polling) {
                    if (!canceled) {
                        //noinspection all
                        pollingTimer.scheduleDelayed(() -> pollPanicStatus(), POLLING_DURATION);
                    }
                }
            }

            @Override
            public void onSuccess(PanicGuardDetail guard) {
                retryCount = 0;
                onDataReady();

                panicId = guard.getPanicId();

                // Statuses "1" and "2" keep polling with the guard panel hidden. "3" keeps polling
                // and shows the guard and route. "4", "5" and "6" stop polling and reset the
                // controls. Any other value leaves polling, the toggle and the panel as they were.
                switch (guard.getStatus()) {
                    case "1":
                    case "2": { // polling mode
                        polling = true;
                        panicToggle.setChecked(true);
                        setCancelEnabled(true);

                        updateGuardInfo(null);

                        break;
                    }
                    case "3": {

                        polling = true;
                        panicToggle.setChecked(true);
                        setCancelEnabled(true);

                        updateGuardInfo(guard);

                        break;
                    }
                    case "4":
                    case "5":
                    case "6": { // reset status
                        polling = false;
                        panicToggle.setChecked(false);
                        setCancelEnabled(false);

                        updateGuardInfo(null);

                        break;
                    }
                }

                // Once a status clears `polling`, the loop ends until onStart or triggerPanic
                // calls pollPanicStatus again.
                if (HomeFragment.this.polling) {
                    //noinspection all
                    pollingTimer.scheduleDelayed(() -> pollPanicStatus(), POLLING_DURATION);
                }
            }
        });
    }

    /**
     * Passing the empty list makes showPanicOptions remove the buttons, hide the list and switch
     * to the inactive panic icon.
     */
    private void clearPanicOptions() {
        panicOptions.clear();
        showPanicOptions(panicOptions);
    }

    /**
     * Sends the latitude, longitude and address stored in local data, that is, the last values
     * saved by fetchCurrentAddress or others that write them. On success it drops the cached
     * route, starts polling at once, and then shows the reply.
     */
    private void triggerPanic(PanicType panicType) {
        if (isOffline()) {
            showInternetIssue();
            return;
        }

        showProgress();
        panicRepository.addPanic(getClientId(), panicType.getPanicTypeId(), getLocalData().getCurrentLat(), getLocalData().getCurrentLng(), getLocalData().getCurrentAddress(), new ResultCallback<String>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(String response) {
                routePoints.set(null);
                onDataReady();
                pollPanicStatus();

                if (getContext() == null) {
                    return;
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(response);
                builder.setPositiveButton(StringRes.label_ok, (dialog, which) -> dialog.dismiss());

                final AlertDialog dialog = builder.create();
                dialog.show();

                // These run only when a context exists, because of the return above. The poll
                // started earlier sets them from the server status in any case.
                panicToggle.setChecked(true);
                setCancelEnabled(true);
            }
        });
    }

    /**
     * An empty list hides the option area and uses the inactive icon. Otherwise the buttons are
     * rebuilt from scratch, one inflated row per type. Each row's click captures its own PanicType
     * and passes it to onPanicOptionSelected.
     */
    private void showPanicOptions(List<PanicType> options) {
        if (options.isEmpty()) {
            panicButtonsContainer.removeAllViews();

            panicButton.setBackgroundResource(DrawableRes.ic_panic_inactive);
            panicScroll.setVisibility(View.INVISIBLE);
            panicButtonsContainer.setVisibility(View.INVISIBLE);
        } else {
            panicButton.setBackgroundResource(DrawableRes.ic_panic_active);
            panicScroll.setVisibility(View.VISIBLE);
            panicButtonsContainer.setVisibility(View.VISIBLE);

            panicButtonsContainer.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (PanicType option : options) {
                View view = inflater.inflate(LayoutRes.layout_panic_btn, panicButtonsContainer, false);
                TextView button = view.findViewById(IdRes.tvPanicOption);
                ImageView icon = view.findViewById(IdRes.ivPanicOption);
                button.setText(option.getTypeName());
                ImageLoader.loadUrlWithOptions(icon, option.getImage(),
                        new RequestOptions().centerCrop().placeholder(DrawableResources.ic_launcher_round));
                view.setOnClickListener(v -> {
                    onPanicOptionSelected(option);
                });
                panicButtonsContainer.addView(view);
            }
        }
    }

    /**
     * Enabled, clickable and visibility change together, so a hidden cancel button cannot be
     * triggered.
     */
    private void setCancelEnabled(boolean enabled) {
        cancelPanicButton.setEnabled(enabled);
        cancelPanicButton.setClickable(enabled);
        cancelPanicButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * On an io thread, gets a synchronous GPS fix with a 2000 ms limit on a temporary
     * HandlerThread's looper, then geocodes one address. It saves location, address and country
     * only when the address line is not blank. Failures in both try blocks are caught, so the
     * observer normally gets onComplete and shows whatever location is stored, whether new or
     * older.
     */
    @SuppressLint("MissingPermission")
    private void fetchCurrentAddress() {
        /* First cancel the current Geo coding */
        RxUtils.dispose(pendingRequest);

        addressView.setText(StringRes.label_fetching_address);

        Completable.create(emitter -> {
            final HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();

            LatLng latLng = null;
            try {
                LocationManager locationManager = ContextCompat.getSystemService(App.getInstance(), LocationManager.class);
                latLng = AndroidUtils.getGpsLocationSync(TAG, locationManager, 2000L, handlerThread.getLooper());
            } catch (Exception e) {
                //Ignore
                e.printStackTrace();
            }

            // The looper is quit whether or not a fix was obtained, since the thread served only
            // this request.
            AndroidUtils.runSafely(TAG, handlerThread.getLooper()::quit);

            if (latLng != null) {
                try {
                    Geocoder geocoder = new Geocoder(App.getInstance(), Locale.getDefault());
                    List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);

                    // An empty result list throws here, and the surrounding catch then skips
                    // saving.
                    Address address = addresses.get(0);
                    String currentAddresses = address.getAddressLine(0);
                    String countryCode = StringUtils.nullToEmpty(address.getCountryCode());
                    String countryName = StringUtils.nullToEmpty(address.getCountryName());

                    if (StringUtils.isBlank(currentAddresses)) {
                        throw new Exception("Unable to fetch address");
                    }

                    /* Save the new address into the preferences,
                       it will be used as user location */
                    getLocalData().saveCurrentLocation(latLng.latitude, latLng.longitude, countryName, currentAddresses, countryCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A newer fetchCurrentAddress disposes this one, and its completion is then skipped.
            // Data already saved above is kept.
            if (!emitter.isDisposed()) {
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onComplete() {
                LatLng latLng = getLocalData().getCurrentLatLng();
                String address = getLocalData().getCurrentAddress();

                if (AndroidUtils.isValidLatLng(latLng)) {
                    mapOverlays.setUserMarker(latLng, true);
                    mapOverlays.moveCameraToUser();
                    addressView.setText(address);
                } else {
                    addressView.setText(StringRes.label_fetching_address);
                }
            }

            // Same display rule as onComplete: a valid stored location updates the marker, the
            // camera and the address text, and otherwise the fetching label stays.
            @Override
            public void onError(Throwable e) {
                LatLng latLng = getLocalData().getCurrentLatLng();
                String address = getLocalData().getCurrentAddress();

                if (AndroidUtils.isValidLatLng(latLng)) {
                    mapOverlays.setUserMarker(latLng, true);
                    mapOverlays.moveCameraToUser();
                    addressView.setText(address);
                } else {
                    addressView.setText(StringRes.label_fetching_address);
                }

            }

            @Override
            public void onSubscribe(Disposable disposable) {
                // Stored so the next fetchCurrentAddress can cancel this job.
                pendingRequest = disposable;
                addressView.setText(StringRes.label_fetching_address);
            }
        });
    }


    /**
     * Hides the tap layer together with the dialog, so only showErrorDialog brings it back.
     */
    private void dismissPaidServiceDialog() {
        layerView.setVisibility(View.GONE);
        paidServiceDialog.dismiss();
    }

    /**
     * Returns whether a valid location is stored. When none is, it also shows a notice whose OK
     * button opens the location settings check.
     */
    private boolean checkLocationAvailable(Activity activity) {
        boolean available = AndroidUtils.isValidLatLng(getLocalData().getCurrentLatLng());
        if (!available) {
            new AlertDialog.Builder(activity)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        AndroidUtils.checkLocationSettings(activity, LOCATION_CHECK);
                    })
                    .setMessage(StringRes.msg_location_no_available)
                    .create()
                    .show();
        }
        return available;
    }

    protected void showProgress() {
        try {
            progressBar.show();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void pendingNotificationsCountEvent(final PanicResponse panicResponse) {
        try {
            EventBus.getDefault().removeStickyEvent(panicResponse);
        } catch (Exception e) {
            //Ignore
        }

        int count = StringUtils.parseIntOrDefault(panicResponse.pendingNotification(), 0);
        boolean hasPending = count > 0;

        pendingCountView.setVisibility(hasPending ? View.VISIBLE : View.GONE);
        pendingCountView.setText(panicResponse.pendingNotification());
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_home;
    }

    /**
     * Updates are ignored while panicToggle is checked. Otherwise the marker, camera and address
     * text follow the stored location.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void locationUpdateEvent(LocationUpdateService.LocationUpdatedEvent event) {
        boolean isChecked = panicToggle.isChecked();

        if (!isChecked) {
            LatLng latLng = getLocalData().getCurrentLatLng();
            String address = getLocalData().getCurrentAddress();

            if (AndroidUtils.isValidLatLng(latLng)) {
                addressView.setText(address);
                mapOverlays.setUserMarker(latLng, true);
                mapOverlays.moveCameraToUser();
            } else {
                addressView.setText(StringRes.label_fetching_address);
            }
        }
    }

    @Override
    protected void onDataReady() {
        try {
            progressBar.hide();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * mapView.onCreate must run before getMapAsync, which setupViews calls.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }

        setupViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ChatCallbacks) {
            listener = (ChatCallbacks) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Unregistering here pairs with the register call in onResume, so EventBus holds at most one
     * registration of this fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Request code 1 matches the call-permission request from the guard panel's call button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                if (AndroidUtils.hasCallPermission(getContext())) {
                    callGuardButton.performClick();
                }

                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Clears the cached route so that the first poll result redraws it, then schedules a poll at
     * once. This restarts polling after onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        routePoints.set(null);
        if (mapView != null) {
            mapView.onStart();
        }

        pollingTimer.schedule(() -> {
            pollPanicStatus();
        });
    }

    /**
     * Cancels any directions request in flight, stops the poll loop and drops the cached route.
     * onStart rebuilds all three.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }

        DirectionsService.getInstance().cancelDirections();
        pollingTimer.stop();
        routePoints.set(null);
    }

    /**
     * Finds the views and builds the paid-service dialog, before setupViews wires them in
     * onActivityCreated. The dialog is not cancelable, so only its two buttons close it. Sign Up
     * also opens TransactionActivity. Before Lollipop, a dedicated style is applied. The
     * transparent window background lets the layout's own background show.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        apiKey = getLocalData().getGoogleApiKey();
        mapView = view.findViewById(IdRes.mvHome);
        progressBar = view.findViewById(IdRes.progressBar);
        addressView = view.findViewById(IdRes.tvAddress);
        panicButton = view.findViewById(IdRes.ibtPanic);
        panicScroll = view.findViewById(IdRes.svPanics);
        panicButtonsContainer = view.findViewById(IdRes.llPanicBtns);
        helpMessageView = view.findViewById(IdRes.tvHelpMessage);
        cancelPanicButton = view.findViewById(IdRes.btCancelPanic);
        locationButton = view.findViewById(IdRes.ivLocationBtn);
        guardLayout = view.findViewById(IdRes.guardLayout);
        guardUnreadView = view.findViewById(IdRes.tvGuardUnreadCount);
        guardAvatar = view.findViewById(IdRes.civGuardAvatar);
        guardNameView = view.findViewById(IdRes.tvGuardName);
        guardDetailsView = view.findViewById(IdRes.tvGuardDetails);
        callGuardButton = view.findViewById(IdRes.ivCallGaurdBtn);
        chatWithGuardButton = view.findViewById(IdRes.ivChatWithGuardBtn);
        feedsButton = view.findViewById(IdRes.ibtFeeds);
        panicToggle = new ToggleButton(view.getContext());
        layerView = view.findViewById(IdRes.ivLayer);
        pendingCountView = view.findViewById(IdRes.tvPendingPanicRequestsCount);
        pendingCountView.setVisibility(View.GONE);
        satelliteButton = view.findViewById(IdRes.ibtToggleSatelliteView);
        logoutButton = view.findViewById(IdRes.ibtLogout);
        hailoButton = view.findViewById(IdRes.ibtHailo);

        paidServiceDialog = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ?
                new Dialog(getContext(), StyleRes.LowApiDialogBlueLineFix) : new Dialog(getContext());
        paidServiceDialog.setContentView(LayoutRes.dialog_paid_service);
        paidServiceDialog.findViewById(IdRes.btSignUp).setOnClickListener(l -> {
            dismissPaidServiceDialog();
            TransactionActivity.start(l.getContext(), 1);
        });
        paidServiceDialog.findViewById(IdRes.btNoThanks).setOnClickListener(l -> dismissPaidServiceDialog());
        paidServiceDialog.setCancelable(false);
        if (paidServiceDialog.getWindow() != null)
            paidServiceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

}
