/*
 * Shows a map with the user's own marker and markers for community members, and lets the user
 * raise, cancel or resolve a panic alert. onStart starts two loops that run until onStop: a member
 * fetch that repeats 5 s after each success and updates markers, and pollPanicStatus, which
 * reschedules itself through pollingTimer and drives the active-panic toggle. Raising a panic runs
 * loadPanicOptions, then a tap on an option (selectPanicOption), then the communities picker, then
 * an event-bus StringListHolder into onCommunitiesSelected, which creates the panic and starts a
 * poll at once. State shared across these paths includes markerIds (member id to marker id),
 * activePanicId (filled by polling, sent with cancel and resolve), cameraFitted and bounds.
 * Event-bus handlers only receive events between onResume and onPause.
 */
package ca.lantarix.b2b.user.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.ColorRes;
import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.DrawableResources;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseFragment;
import ca.lantarix.b2b.user.log.ImageLoader;
import ca.lantarix.b2b.user.address.AddressResolver;
import ca.lantarix.b2b.user.address.ResolvedAddress;
import ca.lantarix.b2b.user.ui.Debouncer;
import ca.lantarix.b2b.user.location.LocationUpdateService;
import ca.lantarix.b2b.user.model.LabelHolder;
import ca.lantarix.b2b.user.model.StringListHolder;
import ca.lantarix.b2b.user.api.service.ApiRequestService;
import ca.lantarix.b2b.user.panic.model.PanicAlert;
import ca.lantarix.b2b.user.panic.model.PanicAlertsResponse;
import ca.lantarix.b2b.user.panic.model2.PanicGuardDetail;
import ca.lantarix.b2b.user.panic.model2.PanicType;
import ca.lantarix.b2b.user.support.customviews.SquareImageButtonW;
import ca.lantarix.b2b.user.ui.common.MemberDialogs;
import ca.lantarix.b2b.user.ui.common.TrackCommunityMemberActivity;
import ca.lantarix.b2b.user.ui.overwatch.OverwatchActivity;
import ca.lantarix.b2b.user.ui.overwatch.communities.OverwatchCommunitiesFragment;
import ca.lantarix.b2b.user.ui.overwatch.communitychat.CommunityChatFragment;
import ca.lantarix.b2b.user.ui.overwatch.map.MapControl;
import ca.lantarix.b2b.user.ui.overwatch.map.MapControlFactory;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.RxUtils;
import ca.lantarix.b2b.user.utils.StringUtils;
import ca.lantarix.b2b.user.utils.ViewUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class OverwatchFragment extends BaseFragment {
    private static final String TAG = OverwatchFragment.class.getSimpleName();
    /**
     * A quarter of the system display width in pixels, computed once when the class loads; on a
     * 1080 px wide screen the fitted bounds get 270 px of padding.
     */
    private static final int BOUNDS_PADDING = Resources.getSystem().getDisplayMetrics().widthPixels / 4;
    /**
     * Zoom used whenever the camera jumps to a single point instead of fitting bounds.
     */
    private static final Float DEFAULT_ZOOM = 16f;

    private final ApiRequestService repository = new ApiRequestService();
    private final List<PanicType> panicOptions = new ArrayList<>();
    /**
     * Cleared at onStart, at onStop and after a panic is created.
     */
    private final AtomicReference<List<LatLng>> pendingRoute = new AtomicReference<>(null);
    /**
     * Runs pollPanicStatus: scheduled at once in onStart, rescheduled 5 s later from its
     * callbacks, stopped in onStop and before each result decision.
     */
    private final Debouncer.Scheduler pollingTimer = Debouncer.create();
    private final MapControl mapHelper = MapControlFactory.createMapControl();
    /**
     * Maps a member's client id to the id of that member's map marker. addMemberMarker fills it,
     * updateMembers moves the markers and removeStaleMarkers prunes it.
     */
    private final Map<String, Integer> markerIds = Collections.synchronizedMap(new HashMap<>());

    /**
     * Incremented at the start of every poll and reset to 0 on success, so it counts polls since
     * the last successful one.
     */
    private int pollFailures = 0;
    /**
     * Empty until a successful poll stores the server's panic id; cancel and resolve send whatever
     * value is here.
     */
    private String activePanicId = "";

    private Disposable listDisposable;
    private Disposable panicDisposable;
    private ChatCallbacks listener;
    private PanicType selectedPanicOption;
    private ToggleButton panicToggle;
    private ImageButton logoutButton;
    private TextView addressText;
    private SquareImageButtonW panicButton;
    private ScrollView optionsScroll;
    private LinearLayout panicOptionsContainer;
    private Button cancelPanicButton;
    private LayoutInflater inflater;
    private ImageView locationButton;
    private ImageButton satelliteToggleButton;
    private ContentLoadingProgressBar progressBar;
    private FloatingActionButton communitiesFab;
    private FloatingActionButton resolvePanicFab;
    /**
     * False until the camera has been fitted to member bounds once. It is reset on each resume so
     * the next member update refits, and updateUserMarker uses it to choose animating over
     * jumping.
     */
    private boolean cameraFitted = false;
    /**
     * Null until updateMembers fits the camera; moveToUserLocation widens it to include the user.
     */
    private LatLngBounds bounds;

    /**
     * -1 until the user's marker is added; the hasMarker check on this id decides between adding
     * and moving the marker.
     */
    private int userMarkerId = -1;

    public static Fragment newInstance() {
        return new OverwatchFragment();
    }

    /**
     * Only remembers the chosen type and opens the communities picker; the panic is created later
     * in onCommunitiesSelected. The options list is collapsed first. When offline nothing is
     * stored.
     */
    private void selectPanicOption(PanicType option) {
        if (isOffline()) {
            showInternetIssue();
            return;
        }
        showLoading();
        clearPanicOptions();
        selectedPanicOption = option;
        OverwatchCommunitiesFragment.show(getChildFragmentManager());
    }

    /**
     * Action codes come from the confirm dialogs: "3" cancels and "2" resolves the panic
     * identified by activePanicId.
     */
    private void sendPanicAction(String action) {
        if (isOffline()) {
            showInternetIssue();
            return;
        }
        showLoading();
        repository.updatePanicStatus(getClientId(), activePanicId, action, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                onDataReady();
                // Hides the cancel button. Unchecking the toggle then fires its listener, which
                // hides the resolve button, stores the inactive flag and re-enables the panic
                // button.
                setCancelEnabled(false);
                panicToggle.setChecked(false);
                // The controls are reset before this check, so they change even when the dialog
                // can no longer be shown.
                if (getContext() == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(result);
                builder.setPositiveButton(StringRes.label_ok, (dialog, which) -> dialog.dismiss());
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                handleResult(canceled, hasMessage, message);
            }
        });
    }

    /**
     * Offline is checked here before the dialog and again in sendPanicAction, because connectivity
     * can change while the dialog is open.
     */
    private void confirmCancelPanic() {
        if (isOffline()) {
            showInternetIssue();
            return;
        }
        AndroidUtils.showConfirmDialog(requireContext(), null,
                StringRes.msg_cancel_panic_dialog,
                StringRes.label_yes,
                StringRes.label_no,
                () -> sendPanicAction("3"), null);
    }

    /**
     * Same flow as confirmCancelPanic, but it sends the resolve action code.
     */
    private void confirmResolvePanic() {
        if (isOffline()) {
            showInternetIssue();
            return;
        }
        AndroidUtils.showConfirmDialog(requireContext(), null,
                StringRes.msg_overwatch_panic_resolved_confirmation,
                StringRes.label_yes,
                StringRes.label_no,
                () -> sendPanicAction("2"), null);
    }

    private void trackMember(PanicAlert member) {
        TrackCommunityMemberActivity.start(requireContext(), member);
    }

    private void openOverwatch() {
        OverwatchActivity.launch(requireContext());
    }


    /**
     * Called by mapHelper once the map from initMap is ready. It applies the stored satellite
     * preference, places the user's marker if a valid location is already stored (otherwise it
     * shows the fetching text), and hooks up marker clicks.
     */
    private void onMapReady(UiSettings uiSettings) {
        mapHelper.setMapType(getLocalData().isSatelliteMode() ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);

        uiSettings.setCompassEnabled(false);
        uiSettings.setMapToolbarEnabled(false);

        LatLng currentLatLng = getLocalData().getCurrentLatLng();
        if (AndroidUtils.isValidLatLng(currentLatLng)) {
            updateUserMarker(currentLatLng);
        } else {
            addressText.setText(StringRes.label_fetching_address);
        }

        mapHelper.setMarkerClickListener(this::onMarkerClicked);
    }

    /**
     * Only markers whose tag is a PanicAlert, as set by addMemberMarker, open the member dialog;
     * any other tag is ignored.
     */
    private void onMarkerClicked(Object marker) {
        if (marker instanceof PanicAlert) {
            MemberDialogs.showDialog(requireContext(),
                    (PanicAlert) marker,
                    this::showPanicDetails,
                    this::trackMember);
        }
    }

    /**
     * With GPS off, starts the location service and requests location settings with request code
     * 128. With GPS on and a valid stored location, widens bounds to include the user and animates
     * to them.
     */
    private void moveToUserLocation() {
        if (getActivity() == null)
            return;
        if (!AndroidUtils.isGpsEnabled(getContext())) {
            LocationUpdateService.launchService(getContext());
            AndroidUtils.checkLocationSettings(getActivity(), 128);
        } else if (checkLocationAvailable(getActivity())) {
            try {
                LatLng userLocationLatLng = mapHelper.getPosition();
                if (!Objects.requireNonNull(bounds).contains(userLocationLatLng))
                    bounds = bounds.including(userLocationLatLng);
                mapHelper.animateToBounds(bounds, BOUNDS_PADDING);
            } catch (Exception e) {
                mapHelper.moveCamera(mapHelper.getPosition(), DEFAULT_ZOOM, null, null);
            }

        }
    }

    /**
     * Acts as a toggle: an empty options list means collapsed, so it fetches; a non-empty list
     * collapses it.
     */
    private void onPanicButtonClicked() {
        if (panicOptions.isEmpty()) {
            loadPanicOptions();
        } else {
            clearPanicOptions();
        }
    }

    private void clearPanicOptions() {
        // Clearing the shared list and rendering it puts the panel in its collapsed state and
        // shows the communities button.
        panicOptions.clear();
        showPanicOptions(panicOptions);
    }

    /**
     * Fetches the group's members and opens its chat. buildMemberSummary returns a string and a
     * JSON array, which is serialised into the arguments. The cover picture falls back to "" when
     * the community info or its picture is null.
     */
    private void showPanicDetails(MemberDialogs.PanicGroup group) {
        if (isOffline()) {
            showInternetIssue();
            return;
        }
        showLoading(false);
        repository.fetchGroupMembers(getClientId(), group.groupId, new ResultCallback<PanicAlertsResponse>() {
            @Override
            public void onSuccess(PanicAlertsResponse body) {
                AndroidUtils.runSafely(TAG, () -> {
                    Pair<String, JSONArray> params = CommunityChatFragment.buildMemberSummary(body.getData());
                    String groupId = group.groupId;
                    String groupName = group.groupName;
                    String profilePic = body.communityInfo == null || body.communityInfo.covPicture == null
                            ? "" : body.communityInfo.covPicture;
                    Bundle arguments = CommunityChatFragment.createArguments(groupId, groupName,
                            profilePic,
                            params.first, params.second.toString());
                    // The spinner is hidden inside the runSafely block just before the chat is
                    // shown; the failure path hides it in onResult.
                    hideLoading();
                    CommunityChatFragment.show(getChildFragmentManager(), arguments);
                });
            }

            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                handleResult(canceled, hasMessage, message);
                hideLoading();
            }
        });
    }

    /**
     * Collects stale entries first and removes them afterwards, because removing from the map
     * while iterating its entry set would throw ConcurrentModificationException. For example,
     * markers {a:1, b:2} with current ids [a] remove marker 2 and the key b.
     */
    private void removeStaleMarkers(List<String> currentIds) {
        Map<String, Integer> stale = new HashMap<>();
        for (Map.Entry<String, Integer> entry : markerIds.entrySet()) {
            if (!currentIds.contains(entry.getKey())) {
                stale.put(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, Integer> entry : stale.entrySet()) {
            mapHelper.removeMarker(entry.getValue());
            markerIds.remove(entry.getKey());
        }
    }

    /**
     * A non-empty response expands the panel. An empty one leaves the list empty, so the panel
     * stays collapsed and the next tap fetches again.
     */
    private void loadPanicOptions() {
        if (isOffline()) {
            showInternetIssue();
            return;
        }
        showLoading();
        repository.fetchPanicTypes(getClientId(), new ResultCallback<List<PanicType>>() {
            @Override
            public void onSuccess(List<PanicType> response) {
                onDataReady();
                panicOptions.clear();
                panicOptions.addAll(response);
                showPanicOptions(panicOptions);
            }

            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                handleResult(canceled, hasMessage, message);
            }
        });
    }

    /**
     * Runs from onActivityCreated, after onViewCreated has bound every view field used here.
     * Initial state: resolve button and spinner hidden, options collapsed, cancel button hidden.
     */
    private void setupViews() {
        resolvePanicFab.hide();
        progressBar.hide();
        mapHelper.clear();
        mapHelper.initMap(requireContext(), IdRes.rlMapContainer, getChildFragmentManager(),
                this::onMapReady);
        panicToggle.setChecked(false);
        // The only place that keeps the resolve button, the stored panic flag and the panic
        // button's enabled state in step with the toggle. Every setChecked call from polling and
        // actions goes through here, and CompoundButton fires it only when the checked state
        // actually changes.
        panicToggle.setOnCheckedChangeListener((compoundButton, switchActive) -> {
            if (switchActive)
                resolvePanicFab.show();
            else
                resolvePanicFab.hide();
            getLocalData().setOverwatchPanicActive(switchActive);
            panicButton.setEnabled(!switchActive);
        });
        cancelPanicButton.setOnClickListener(v -> confirmCancelPanic());
        locationButton.setOnClickListener(v -> moveToUserLocation());
        // Collapsed options panel at start; the shared list is empty at this point.
        showPanicOptions(Collections.emptyList());
        panicButton.setOnClickListener(v -> onPanicButtonClicked());
        setCancelEnabled(false);
        satelliteToggleButton.setOnClickListener(v -> toggleSatelliteView());
        logoutButton.setOnClickListener(v -> {
            if (listener != null)
                listener.onLogout();
        });
        communitiesFab.setOnClickListener(v -> openOverwatch());
        resolvePanicFab.setOnClickListener(v -> confirmResolvePanic());
    }


    /**
     * repeatWhen resubscribes to the Single 5000 ms after each successful emission, which forms a
     * polling loop. The fetch runs on the io scheduler and marker updates run on the main thread.
     */
    private void subscribeCommunityMembers() {
        if (listDisposable != null) {
            listDisposable.dispose();
        }
        repository.fetchPanicUsers(getClientId())
                .repeatWhen(notifications -> notifications.delay(5000L, TimeUnit.MILLISECONDS))
                .toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<List<PanicAlert>>() {
                    @Override
                    public void onNext(List<PanicAlert> value) {
                        Log.d(TAG, "onNext: ");
                        updateMembers(value);
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the stream, so member updates stop until the next onStart
                        // subscribes again.
                        showToastText(e.getMessage());
                        Log.e(TAG, "onError: ", e);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeps only one live loop, since a stream from an earlier call could
                        // still be running.
                        if (listDisposable != null)
                            listDisposable.dispose();
                        listDisposable = d;
                        Log.d(TAG, "onSubscribe: ");
                    }
                });
    }

    /**
     * Moves the marker of each listed member other than the user, or adds one, and collects their
     * ids and positions. It adds the user's own position when valid, then drops markers whose ids
     * are gone.
     */
    private void updateMembers(List<PanicAlert> response) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        List<String> ids = new ArrayList<>();
        String userId = getClientId();

        for (PanicAlert member : response) {
            String memberId = member.clientId;
            // Skips members with no id and the current user, who has a separate marker.
            // getClientId() must not be null here.
            if (memberId == null || userId.equals(memberId)) {
                continue;
            }
            ids.add(memberId);
            LatLng memberLatLng = new LatLng(member.clientLat, member.clientLng);
            Integer key = markerIds.get(memberId);
            if (key != null) {
                try {
                    // A failed move is swallowed so that one marker cannot stop the loop over the
                    // other members.
                    mapHelper.moveMarker(key, memberLatLng);
                } catch (Exception ignored) {
                }
            } else {
                addMemberMarker(member, memberLatLng);
            }
            boundsBuilder.include(memberLatLng);
        }
        // The user's position comes from mapHelper, which is set in updateUserMarker and
        // locationUpdateEvent.
        LatLng userLatLng = mapHelper.getPosition();
        if (AndroidUtils.isValidLatLng(userLatLng)) {
            boundsBuilder.include(userLatLng);
        }
        removeStaleMarkers(ids);
        // After pruning, every key in markerIds is in ids, so a non-empty map means at least one
        // point was added to the builder and build() will not fail for lack of points. The fit
        // happens once per resume.
        if (!markerIds.isEmpty() && !cameraFitted) {
            cameraFitted = true;
            try {
                bounds = boundsBuilder.build();
                mapHelper.animateToBounds(bounds, BOUNDS_PADDING);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Adds a placeholder marker at once and records its id so later polls move it instead of
     * adding another. If no context is left, the placeholder stays.
     */
    private void addMemberMarker(PanicAlert member, LatLng latLng) {
        if (member.clientId == null)
            return;
        MarkerOptions userMarkerOptions = new MarkerOptions();
        userMarkerOptions.position(latLng);
        userMarkerOptions.title(StringUtils.nullToEmpty(member.fname));
        userMarkerOptions.icon(BitmapDescriptorFactory.fromResource(DrawableRes.ic_user_avatar_placeholder));
        final int markerId = mapHelper.addMarkerWithTag(userMarkerOptions, member);
        markerIds.put(member.clientId, markerId);
        if (getContext() == null)
            return;

        // Loads the member's cover picture asynchronously and renders the marker layout with that
        // avatar into a bitmap to replace the placeholder. On failure the placeholder icon is set
        // again.
        ImageLoader.Request request = ImageLoader.load(StringUtils.nullToEmpty(member.covPicture));
        request.centerCrop();
        request.into(getContext(), (memberIcon) -> {
            // The callbacks can arrive after the fragment is gone, so the icon is only changed
            // while it is still alive.
            if (AndroidUtils.isContextAlive(this)) {
                Bitmap bitmap = ViewUtils.renderViewToBitmap(inflater,
                        LayoutRes.community_member_marker_layout,
                        IdRes.ivAvatar,
                        memberIcon);
                mapHelper.setMarkerIcon(markerId, BitmapDescriptorFactory.fromBitmap(bitmap));
            }
        }, () -> {
            if (AndroidUtils.isContextAlive(this))
                mapHelper.setMarkerIcon(markerId,
                        BitmapDescriptorFactory.fromResource(DrawableRes.ic_user_avatar_placeholder));
        });
    }

    /**
     * Flips the stored flag and the map type together between hybrid and normal; onMapReady reads
     * the same flag, so the choice carries over when the map is recreated.
     */
    private void toggleSatelliteView() {
        if (getContext() == null) {
            return;
        }
        boolean isSatellite = getLocalData().isSatelliteMode();
        if (isSatellite) {
            mapHelper.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            getLocalData().setSatelliteMode(false);
        } else {
            mapHelper.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            getLocalData().setSatelliteMode(true);
        }
    }

    /**
     * Stores the location in mapHelper before moving the camera. It animates once the camera has
     * been fitted; otherwise it jumps to the location at the default zoom.
     */
    private void updateUserMarker(LatLng userLatLng) {
        mapHelper.setLocation(userLatLng.latitude, userLatLng.longitude);
        if (cameraFitted) {
            mapHelper.animateTo(userLatLng);
        } else {
            mapHelper.moveCamera(userLatLng, DEFAULT_ZOOM, null, null);
        }

        // The marker is moved to mapHelper.getPosition(), which was set from userLatLng just
        // above.
        if (mapHelper.hasMarker(userMarkerId)) {
            mapHelper.moveMarker(userMarkerId, mapHelper.getPosition());
        } else {
            MarkerOptions userMarkerOptions = new MarkerOptions();
            userMarkerOptions.icon(BitmapDescriptorFactory.fromResource(DrawableRes.ic_user_marker));
            userMarkerOptions.title(getString(StringRes.label_user_marker));
            userMarkerOptions.position(userLatLng);
            userMarkerId = mapHelper.addMarker(userMarkerOptions);
        }

        // Shows the stored address, not one derived from userLatLng.
        String address = getLocalData().getCurrentAddress();
        addressText.setText(address);
    }

    /**
     * An empty list collapses the panel, restores the normal button background and shows the
     * communities button. A non-empty list hides that button and builds one row per panic type.
     */
    private void showPanicOptions(List<PanicType> panicOptions) {
        if (panicOptions.isEmpty()) {
            panicOptionsContainer.removeAllViews();
            panicButton.setBackgroundResource(DrawableRes.tb_community_panic_normal);
            optionsScroll.setVisibility(View.INVISIBLE);
            panicOptionsContainer.setVisibility(View.INVISIBLE);
            communitiesFab.show();
        } else {
            communitiesFab.hide();
            panicButton.setBackgroundResource(DrawableRes.tb_community_panic_pressed);
            optionsScroll.setVisibility(View.VISIBLE);
            panicOptionsContainer.setVisibility(View.VISIBLE);
            // Existing rows are removed before adding, so repeated calls do not duplicate options.
            panicOptionsContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            ColorStateList tint = ColorStateList.valueOf(ContextCompat
                    .getColor(requireContext(), ColorRes.overwatchPanicOptionIconTint));
            for (PanicType panicOption : panicOptions) {
                View itemView = inflater.inflate(LayoutRes.layout_panic_btn, panicOptionsContainer, false);
                TextView optionText = itemView.findViewById(IdRes.tvPanicOption);
                AppCompatImageView optionIcon = itemView.findViewById(IdRes.ivPanicOption);
                optionText.setText(panicOption.getTypeName());
                ImageViewCompat.setImageTintList(optionIcon, tint);
                // Each icon is tinted with the same colour and loaded centre-cropped, with a
                // placeholder while it loads.
                ca.lantarix.b2b.user.utils.ImageLoader.loadUrlWithOptions(optionIcon, panicOption.getImage(),
                        new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(DrawableResources.notification_icon));
                itemView.setOnClickListener(v -> selectPanicOption(panicOption));
                panicOptionsContainer.addView(itemView);
            }
        }
    }

    /**
     * Each poll increments pollFailures before the request. On success it stores the panic id and
     * sets the toggle and cancel button from the status, where "1" means active. It then schedules
     * the next poll in 5 s.
     */
    private void pollPanicStatus() {
        pollFailures++;
        showLoading();
        repository.fetchClientPanic(getClientId(), new ResultCallback<PanicGuardDetail>() {
            @Override
            public void onSuccess(PanicGuardDetail response) {
                pollFailures = 0;
                onDataReady();
                activePanicId = response.getPanicId();
                if ("1".equals(response.getStatus())) {
                    panicToggle.setChecked(true);
                    setCancelEnabled(true);
                } else {
                    panicToggle.setChecked(false);
                    setCancelEnabled(false);
                }
                // OverwatchFragment.this is needed here because this code is inside the anonymous
                // callback.
                pollingTimer.scheduleDelayed(OverwatchFragment.this::pollPanicStatus, TimeUnit.SECONDS.toMillis(5));
            }

            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                onDataReady();
                // A toast appears only when a message exists and the request was not canceled.
                if (!canceled & hasMessage)
                    showToastText(message);
                // Stopping first drops any pending poll, so the branches below decide on their own
                // whether polling continues.
                pollingTimer.stop();
                // Trace from success, with pollFailures at 0: a poll ending in a result without a
                // message and not canceled leaves the count at 1 and reschedules. Two more such
                // polls reach 3. A result with a message at 3 or more reschedules, while one at 1
                // or 2 stops polling until the next onStart or panic creation.
                if (hasMessage) {
                    // After three or more counted polls, a result with a message restarts the 5 s
                    // polling. A result without one also restarts it unless it was canceled.
                    if (pollFailures >= 3) {
                        pollingTimer.scheduleDelayed(OverwatchFragment.this::pollPanicStatus, TimeUnit.SECONDS.toMillis(5));
                    }
                    pollFailures = 0;
                } else if (!canceled)
                    pollingTimer.scheduleDelayed(OverwatchFragment.this::pollPanicStatus, TimeUnit.SECONDS.toMillis(5));
            }
        });
    }

    /**
     * Enabled, clickable and visibility change together. INVISIBLE keeps the button's layout
     * space, so nearby views do not shift.
     */
    private void setCancelEnabled(boolean enabled) {
        cancelPanicButton.setEnabled(enabled);
        cancelPanicButton.setClickable(enabled);
        cancelPanicButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns whether the stored location is valid. When it is not, a dialog's OK button opens the
     * same location-settings check, with request code 128, that moveToUserLocation uses.
     */
    private boolean checkLocationAvailable(Activity activity) {
        LatLng latLng = getLocalData().getCurrentLatLng();
        boolean validLatLng = AndroidUtils.isValidLatLng(latLng);
        if (!validLatLng)
            new AlertDialog.Builder(activity)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        AndroidUtils.checkLocationSettings(activity, 128);
                    })
                    .setMessage(StringRes.msg_location_no_available)
                    .create()
                    .show();
        return validLatLng;
    }

    /**
     * Posting to the progress bar runs show on its UI thread whichever thread calls this.
     * Exceptions are ignored, for example when the view is not yet bound.
     */
    protected void showLoading() {
        try {
            progressBar.post(progressBar::show);
        } catch (Exception ignored) {
        }
    }

    /**
     * A sticky event is delivered on registration even if it was posted earlier, so it is removed
     * at once to stop it being handled again after a later resume. Any earlier lookup is disposed
     * before a new one starts.
     */
    @Subscribe(sticky = true)
    public void displayPanickedCommunityMemberEvent(LabelHolder event) {
        AndroidUtils.removeStickyEvent(event);
        RxUtils.dispose(panicDisposable);
        showLoading(false);
        repository.fetchPanicUsers(getClientId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(data -> {
                    try {
                        for (PanicAlert member : data) {
                            if (event.label.equals(member.panicId)) {
                                ResolvedAddress resolved = new AddressResolver()
                                        .resolve(new LatLng(member.clientLat, member.clientLng));
                                // Only a non-blank geocoded address replaces the member's address.
                                if (StringUtils.isNotBlank(resolved.getFormattedAddress()))
                                    member.address = resolved.getFormattedAddress();
                                return member;
                            }
                        }
                        // No member matching the panic id fails the Single with a generic message,
                        // which onError shows as a toast.
                        throw new Exception(App.getInstance().getString(StringRes.msg_something_went_wrong));
                    } catch (Throwable throwable) {
                        // sneakyThrow passes checked exceptions from the lambda on unwrapped; the
                        // throw keyword satisfies the compiler because that method never returns
                        // normally.
                        throw sneakyThrow(throwable);
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<PanicAlert>() {
                    @Override
                    public void onSuccess(PanicAlert panicAlert) {
                        hideLoading();
                        // Reuses the marker-click path, so the member dialog opens exactly as when
                        // the marker is tapped.
                        onMarkerClicked(panicAlert);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showToastText(getErrorMessage(e));
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in the base class's disposables and in panicDisposable, so the next
                        // event can cancel this lookup.
                        disposables.add(d);
                        panicDisposable = d;
                    }
                });
    }


    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_overwatch;
    }

    private void bindViews(View view) {
        panicToggle = view.findViewById(IdRes.isPanicActive);
        ImageView logoView = view.findViewById(IdRes.ivActionBar);
        logoutButton = view.findViewById(IdRes.ibtLogout);
        FrameLayout mapFrameLayout = view.findViewById(IdRes.rlMapContainer);
        addressText = view.findViewById(IdRes.tvAddress);
        panicButton = view.findViewById(IdRes.ibtPanic);
        optionsScroll = view.findViewById(IdRes.svPanics);
        panicOptionsContainer = view.findViewById(IdRes.llPanicBtns);
        cancelPanicButton = view.findViewById(IdRes.btCancelPanic);
        locationButton = view.findViewById(IdRes.ivLocationBtn);
        LinearLayout satelliteViewBtnLayout = view.findViewById(IdRes.llSatelliteViewBtn);
        satelliteToggleButton = view.findViewById(IdRes.ibtToggleSatelliteView);
        progressBar = view.findViewById(IdRes.progressBar);
        communitiesFab = view.findViewById(IdRes.fabCommunities);
        resolvePanicFab = view.findViewById(IdRes.fabResolvePanic);
    }

    /**
     * The field inflater kept here is used later to render member marker bitmaps.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        inflater = LayoutInflater.from(view.getContext());
    }

    /**
     * Delivered on the main thread. The camera follows the user only while no panic is stored as
     * active, although updateUserMarker still moves or animates the camera itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void locationUpdateEvent(LocationUpdateService.LocationUpdatedEvent event) {
        LatLng currentLatLng = getLocalData().getCurrentLatLng();
        if (AndroidUtils.isValidLatLng(currentLatLng)) {
            mapHelper.setLocation(currentLatLng.latitude, currentLatLng.longitude);
            if (!getLocalData().isOverwatchPanicActive())
                mapHelper.animateTo(currentLatLng);
            updateUserMarker(currentLatLng);
        } else {
            addressText.setText(StringRes.label_fetching_address);
        }
    }

    /**
     * Hides the spinner through post, for the same reason as showLoading.
     */
    @Override
    protected void onDataReady() {
        try {
            progressBar.post(progressBar::hide);
        } catch (Exception ignored) {
        }
    }

    /**
     * setupViews depends on the view fields bound in onViewCreated, which has already run by this
     * point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }

    /**
     * The listener is set only when the host implements ChatCallbacks; otherwise the logout button
     * does nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ChatCallbacks)
            listener = ((ChatCallbacks) context);
    }

    /**
     * Fired by the communities picker opened in selectPanicOption; it does nothing unless a panic
     * type was chosen first. The group ids are joined with commas, so ["12", "40"] becomes
     * "12,40", and the stored position and address are sent with them.
     */
    @Subscribe
    public void onCommunitiesSelected(StringListHolder data) {
        if (selectedPanicOption == null)
            return;
        if (isOffline()) {
            showInternetIssue();
            return;
        }
        showLoading();
        String groupIds = TextUtils.join(",", data.values);
        repository.createCommunityPanic(getClientId(), selectedPanicOption.getPanicTypeId(),
                groupIds,
                getLocalData().getCurrentLat(), getLocalData().getCurrentLng(),
                getLocalData().getCurrentAddress(),
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        pendingRoute.set(null);
                        onDataReady();
                        // An immediate poll fills activePanicId so cancel and resolve can refer to
                        // the new panic.
                        pollPanicStatus();
                        if (getContext() == null) {
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(result);
                        builder.setPositiveButton(StringRes.label_ok, (dialog, which) -> dialog.dismiss());
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        // Checking the toggle runs its listener, which shows the resolve button
                        // and disables the panic button.
                        panicToggle.setChecked(true);
                        setCancelEnabled(true);
                    }

                    @Override
                    public void onResult(boolean canceled, boolean hasMessage, String message) {
                        handleResult(canceled, hasMessage, message);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Map cleanup errors during teardown are ignored.
            mapHelper.clear();
        } catch (Exception ignored) {
        }
        if (listDisposable != null) {
            listDisposable.dispose();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so event-bus handlers only run while the
        // fragment is resumed.
        AndroidUtils.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AndroidUtils.register(this);
        // Lets the next member update refit the camera to everyone.
        cameraFitted = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        pendingRoute.set(null);
        // Starts both loops; onStop stops the panic poll and disposes the member stream.
        pollingTimer.schedule(this::pollPanicStatus);
        subscribeCommunityMembers();
    }

    @Override
    public void onStop() {
        super.onStop();
        hideLoading();
        pollingTimer.stop();
        pendingRoute.set(null);
        if (listDisposable != null) {
            listDisposable.dispose();
        }
    }

    // Rethrows any throwable without wrapping, so the mapper lambda can fail with a checked exception
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so it cannot fail; the original
        // throwable propagates unchanged.
        throw (T) thrown;
    }
}
