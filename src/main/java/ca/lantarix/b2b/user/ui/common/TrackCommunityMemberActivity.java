/*
 * Screen that tracks a community member who raised a panic alert. It draws the route from the
 * user's current location to that member on a Google map and refreshes it on a timer while the
 * screen is resumed. When the map is ready, avatars are loaded on a worker thread and turned into
 * marker icons, and the first route request is made. Each response draws the route and schedules
 * the next request, 3.1 s after a success or 2.1 s after a failure. The requestInFlight flag keeps
 * only one request outstanding, and the resumed flag, set in onResume and cleared in onStop,
 * decides whether another refresh is scheduled.
 */
package ca.lantarix.b2b.user.ui.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base2.BaseActivity;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.api.service.ApiRequestService;
import ca.lantarix.b2b.user.panic.model.PanicAlert;
import ca.lantarix.b2b.user.panic.model.PanicRouteResponse;
import ca.lantarix.b2b.user.directions.DirectionsCallback;
import ca.lantarix.b2b.user.directions.DirectionsService;
import ca.lantarix.b2b.user.support.customviews.SquareImageViewH;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.MapUtils;
import ca.lantarix.b2b.user.utils.SphericalUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TrackCommunityMemberActivity extends BaseActivity {
    private static final String TAG = TrackCommunityMemberActivity.class.getSimpleName();
    /**
     * Passed only to the last-resort placeholder decode in loadAvatar.
     */
    private static final BitmapFactory.Options BOUNDS_OPTIONS = new BitmapFactory.Options();

    static {
        BOUNDS_OPTIONS.outWidth = 72;
        BOUNDS_OPTIONS.outHeight = 72;
    }

    /**
     * Created on the UI thread, so the refresh runnable, and each fetchDirections call it makes,
     * runs there.
     */
    private final Handler handler = new Handler();
    /**
     * A single runnable instance, so that removeCallbacks before each postDelayed keeps at most
     * one refresh queued.
     */
    private final Runnable refreshRunnable = this::fetchDirections;

    private ImageButton backButton;
    private CircleImageView avatarView;
    private TextView titleView;
    private TextView subtitleView;
    private SquareImageViewH callButton;
    private ContentLoadingProgressBar progressBar;
    private GoogleMap googleMap;
    private Marker startMarker, endMarker;
    private Polyline routeLine;
    private String apiKey = "";
    private boolean resumed = false;
    /**
     * Stops a second fetchDirections call from starting before the first reaches a
     * directionsCallback method. Every one of those methods clears it.
     */
    private boolean requestInFlight = false;
    /**
     * Read from the intent extra, then replaced with the clientInfo from each successful response
     * with status "1".
     */
    private PanicAlert member;

    /**
     * Kept so that onDestroy can cancel, with interruption, an avatar load that is still running.
     */
    Future<?> avatarTask;
    private ApiRequestService memberService = new ApiRequestService();

    /**
     * Must run before setupViews and before the map callbacks, which use the fields set here.
     */
    private void bindViews() {
        ConstraintLayout root = findViewById(IdRes.clRoot);
        TextView toolbarTitle = findViewById(IdRes.tvCustomToolbar);
        backButton = findViewById(IdRes.ibtBack);
        View headerArea = findViewById(IdRes.headerArea);
        avatarView = findViewById(IdRes.civAvatar);
        titleView = findViewById(IdRes.tvTitle);
        subtitleView = findViewById(IdRes.tvSubtitle);
        callButton = findViewById(IdRes.ivPhoneCallBtn);
        progressBar = findViewById(IdRes.progressBar);
    }

    private double getLatitude() {
        return getLocalData().getCurrentLat();
    }

    private double getLongitude() {
        return getLocalData().getCurrentLng();
    }

    /**
     * Blocks on Glide's submit().get(), so it is only called from the avatar executor thread. The
     * image is fetched at 96x96 with a center crop. If that fails, the placeholder drawable is
     * loaded through Glide, and if that also throws, the placeholder is decoded directly from
     * resources.
     */
    private Bitmap loadAvatar(Context context, String url) {

        Bitmap bitmap;
        try {
            RequestBuilder<Bitmap> builder;
            builder = Glide.with(context)
                    .asBitmap()
                    .apply(new RequestOptions().centerCrop().error(DrawableRes.ic_user_avatar_placeholder));
            builder.load(url);

            bitmap = builder.submit(96, 96).get();
        } catch (Exception e) {
            e.printStackTrace();

            try {
                bitmap = Glide.with(context).asBitmap()
                        .load(DrawableRes.ic_user_avatar_placeholder) // Use the avatar placeholder as fallback
                        .apply(new RequestOptions().centerCrop())
                        .submit(96, 96)
                        .get();
            } catch (Exception ex) {
                bitmap = BitmapFactory.decodeResource(getResources(),
                        DrawableRes.ic_user_avatar_placeholder,
                        BOUNDS_OPTIONS);
            }
        }

        return bitmap;
    }

    /**
     * Renders the custom marker layout, with the avatar bitmap inside it, into a new bitmap sized
     * to the layout's unconstrained measure. If any step throws, the bitmap last assigned (the
     * avatar itself or a partly drawn marker) becomes the icon.
     */
    private BitmapDescriptor createMarkerIcon(Context context, Bitmap bitmap) {
        try {
            View view = LayoutInflater.from(context).inflate(
                    LayoutRes.view_custom_marker, null);

            ImageView profileImage = view.findViewById(IdRes.profile_image);
            profileImage.setImageBitmap(bitmap);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.buildDrawingCache();

            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // SRC_IN with white over a freshly allocated bitmap; the background drawable and the
            // view are then drawn on top.
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
            Drawable backgroundDrawable = view.getBackground();
            if (backgroundDrawable != null) {
                backgroundDrawable.draw(canvas);
            }
            view.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Runs on the UI thread through directionsCallback.onSuccess. It needs startMarker and
     * endMarker from onMapReady; if it throws, the exception is only logged and no refresh is
     * scheduled from here.
     */
    private void drawRoute(
            List<LatLng> points,
            String startAddress,
            @SuppressWarnings("unused") String endAddress) {
        if (isFinishing()) {
            return;
        }

        try {
            onDataReady();
            // With no route points, the start falls back to the stored current location and the
            // end stays at the end marker's current position.
            LatLng start = !points.isEmpty()
                    ? points.get(0)
                    : new LatLng(getLatitude(), getLongitude());

            // Heading from where the start marker is now to the new start; it becomes the camera
            // bearing, so the map turns in the direction of travel.
            float startBearing = MapUtils.computeHeading(startMarker.getPosition(), start);

            LatLng end = !points.isEmpty()
                    ? points.get(points.size() - 1)
                    : endMarker.getPosition();

            // The polyline is created once and then updated in place; onMapReady sets it back to
            // null after removing it, so a rebuilt map gets a new line.
            if (routeLine == null) {
                PolylineOptions polylineOptions = new PolylineOptions()
                        .addAll(points)
                        .width(10.0f)
                        .color(Color.RED);
                routeLine = googleMap.addPolyline(polylineOptions);
            } else {
                routeLine.setPoints(points);
            }

            // Markers are added hidden in onMapReady and shown only once a route has been drawn.
            routeLine.setVisible(true);
            startMarker.setVisible(true);
            endMarker.setVisible(true);

            // Tilt and zoom are copied from the current camera, so only the target and bearing
            // change and the user's zoom is kept.
            CameraPosition camera = new CameraPosition.Builder()
                    .target(start)
                    .bearing(startBearing)
                    .tilt(googleMap.getCameraPosition().tilt)
                    .zoom(googleMap.getCameraPosition().zoom)
                    .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera));

            MapUtils.animateMarker(startMarker, start, new SphericalUtils(), 1000);
            MapUtils.animateMarker(endMarker, end, new SphericalUtils(), 1000);

            // The next refresh is scheduled only while resumed, 3100 ms after a successful draw.
            if (resumed) {
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 3100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The extra key matches the one written by start(); member stays null if the extra is missing.
     */
    private void readExtras() {
        apiKey = getLocalData().getGoogleApiKey();
        member = (PanicAlert) getIntent().getSerializableExtra("community_member_obj");
    }

    private boolean isStatusOk(String status) {
        return status != null && status.equalsIgnoreCase("OK");
    }

    /**
     * Called from getMapAsync and again from each onResume once the map exists. It removes the old
     * markers and route, then rebuilds them. When offline, it only shows the connectivity message,
     * hides the progress bar and returns without markers or a fetch.
     */
    private void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.getUiSettings().setCompassEnabled(true);
        if (isOffline()) {
            showInternetIssue();
            onDataReady();
            return;
        }
        if (startMarker != null)
            startMarker.remove();
        if (endMarker != null)
            endMarker.remove();
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }

        // A new single-thread executor each time; the blocking avatar loads run on it, and the
        // marker work goes back to the UI thread.
        ExecutorService avatarExecutor = Executors.newSingleThreadExecutor();
        avatarTask = avatarExecutor.submit(() -> {

            final Bitmap startBitmap = loadAvatar(this, getLocalData().getAvatar());

            final Bitmap endBitmap = loadAvatar(this, StringUtils.nullToEmpty(member.covPicture));

            runOnUiThread(() -> {
                MarkerOptions options = new MarkerOptions()
                        .icon(createMarkerIcon(this, startBitmap))
                        .position(new LatLng(getLatitude(), getLongitude()))
                        .visible(false)
                        .title(getLocalData().getFullName());
                startMarker = map.addMarker(options);

                MarkerOptions endOptions = new MarkerOptions()
                        .icon(createMarkerIcon(this, endBitmap))
                        .position(new LatLng(member.clientLat, member.clientLng))
                        .visible(false)
                        .title(member.fname);
                endMarker = map.addMarker(endOptions);

                // The camera first centers on the user's location at zoom 15; later fetches then
                // follow the route.
                final CameraUpdate focus = CameraUpdateFactory.newLatLngZoom(options.getPosition(), 15f);
                map.animateCamera(focus);

                // The first route request starts only after both markers exist, since drawRoute
                // uses them.
                fetchDirections();
            });
        });
        // Its thread ends once the task is done, so resumes do not leave idle threads behind.
        avatarExecutor.shutdown();
    }

    /**
     * Does nothing without a member. The call is made only after CALL_PHONE is granted; a denial
     * shows a toast.
     */
    @SuppressLint("MissingPermission")
    private void callMember() {
        if (member == null) {
            return;
        }
        permissionHelper.requestActivityPermissions(
                () -> {
                    // Start intent to call
                    AndroidUtils.makeCall(
                            this,
                            StringUtils.nullToEmpty(member.mobile)
                    );
                },
                () -> showToastRes(StringRes.msg_permission_denied),
                this,
                Manifest.permission.CALL_PHONE
        );
    }

    /**
     * Runs on the UI thread. If a request is still out, it reschedules itself for 2100 ms (only
     * while resumed) instead of sending another. Otherwise it sets the flag and asks for the route
     * from the stored current location to the member's clientId.
     */
    private void fetchDirections() {
        if (requestInFlight) {
            if (resumed) {
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 2100);
            }
            return;
        }
        requestInFlight = true;
        memberService.fetchPolylineRoute(
                StringUtils.nullToEmpty(member.clientId),
                getLocalData().getCurrentLat(),
                getLocalData().getCurrentLng(),
                apiKey,
                new ResultCallback<PanicRouteResponse>() {
                    // Any result that is not a success is passed on as a failure with request id
                    // 1, which clears requestInFlight and reschedules.
                    @Override
                    public void onResult(boolean canceled, boolean hasMessage, String message) {
                        directionsCallback.onFailure(
                                new Exception(message),
                                1);
                        try {
                            onDataReady();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(PanicRouteResponse response) {
                        try {
                            // Only status "1" counts as success. Any other status, a missing
                            // polyline, a non-OK polyline status, or an exception goes to onError,
                            // which clears the flag and reschedules.
                            if ("1".equalsIgnoreCase(response.status)) {
                                // The member is refreshed from the response before the route is
                                // drawn, so the next request uses the updated clientId.
                                member = response.clientInfo;

                                if (response.polylineData != null
                                        && isStatusOk(response.polylineData.getStatus())) {
                                    DirectionsService.deliverDirections(
                                            response.polylineData.getRoutes(),
                                            directionsCallback);

                                } else {
                                    directionsCallback.onError(
                                            StringUtils.nullToEmpty(response.msg),
                                            1,
                                            response.elapsed);
                                }
                            } else {
                                directionsCallback.onError(
                                        StringUtils.nullToEmpty(response.msg),
                                        1,
                                        response.elapsed);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            directionsCallback
                                    .onError(
                                            "Api error",
                                            1,
                                            response.elapsed);
                        }
                        try {
                            onDataReady();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Each method clears requestInFlight. Failures reschedule here, while a success reschedules
     * from drawRoute after drawing.
     */
    private final DirectionsCallback directionsCallback = new DirectionsCallback() {
        @Override
        public void onError(String msg, int requestId, int code) {
            Log.e(TAG, "requestDirections: invalidResponse: ",
                    new Exception("API ERROR : responseCode "
                            + code));
            requestInFlight = false;
            if (resumed) {
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 2100);
            }
        }

        @Override
        public void onFailure(Throwable throwable, int requestId) {
            Log.e(TAG, "requestDirections: apiFailure: ", throwable);
            requestInFlight = false;
            if (resumed) {
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 2100);
            }
        }

        // Drawing is sent through runOnUiThread, since the thread deliverDirections calls back on
        // is not fixed here.
        @Override
        public void onSuccess(List<LatLng> points, String startAddress, String endAddress) {
            requestInFlight = false;
            try {
                runOnUiThread(() -> drawRoute(points, startAddress, endAddress));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Needs member from readExtras and the views from bindViews. It loads the header avatar with a
     * placeholder and a 10% thumbnail, fills the name and phone number, wires the back and call
     * buttons, and requests the map asynchronously. The map fragment must exist in the layout, or
     * requireNonNull throws.
     */
    private void setupViews() {

        final RequestBuilder<Drawable> builder = Glide.with(avatarView)
                .load(member.covPicture)
                .apply(new RequestOptions()
                        .placeholder(DrawableRes.ic_user_avatar_placeholder));
        builder.thumbnail(0.1f);
        builder.into(avatarView);

        titleView.setText(member.fname);
        subtitleView.setText(member.mobile);

        backButton.setOnClickListener(v -> {
            onBackPressed();
        });

        callButton.setOnClickListener(v -> {
            callMember();
        });

        SupportMapFragment mapFragment = (SupportMapFragment) Objects.requireNonNull(getSupportFragmentManager()
                        .findFragmentById(IdRes.map));
        mapFragment.getMapAsync(this::onMapReady);
    }

    /**
     * The key used here is the one readExtras reads back.
     */
    public static void start(final Context context, final PanicAlert member) {
        final Intent intent = new Intent(context, TrackCommunityMemberActivity.class);
        intent.putExtra("community_member_obj", member);
        context.startActivity(intent);
    }

    /**
     * Posts the hide to the progress bar, so it can be called from any thread, including network
     * callbacks.
     */
    @Override
    public void onDataReady() {
        try {
            progressBar.post(progressBar::hide);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: the views are bound and the member is read before setupViews uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_track_user);
        bindViews();
        readExtras();
        setupViews();
    }

    /**
     * Cancels the avatar task with interruption. A task that already posted its marker block to
     * the UI thread is not stopped by this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (avatarTask != null) {
                avatarTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (googleMap != null) {
            onMapReady(googleMap);
        }
    }

    /**
     * Clearing resumed stops callbacks that are still in flight from scheduling another refresh,
     * and removing the runnable drops any refresh already queued.
     */
    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
        handler.removeCallbacks(refreshRunnable);
    }
}
