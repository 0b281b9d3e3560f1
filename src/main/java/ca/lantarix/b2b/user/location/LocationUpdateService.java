/*
 * Runs as a foreground service that collects device locations and reports each one. Fixes come
 * from a one-shot fused request, from GPS updates, or from the network provider's last known fix,
 * and each passes through requestLocation to resolveLocation. resolveLocation queues work on one
 * background handler thread. That work reverse-geocodes the point into the shared locationInfo
 * array, saves it in user preferences, sends it to the server and posts EventBus events. A
 * StopEvent, or onDestroy, unregisters listeners, cancels queued work, quits the handler thread,
 * releases wake locks and stops the service.
 */
package ca.lantarix.b2b.user.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.LongSparseArray;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.DrawableResources;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.address.AddressComponent;
import ca.lantarix.b2b.user.address.GeocodeResponse;
import ca.lantarix.b2b.user.base.BaseService;
import ca.lantarix.b2b.user.client.api.ClientLocationRepository;
import ca.lantarix.b2b.user.client.api.model.UnreadCounts;
import ca.lantarix.b2b.user.data.local.UserPreferences;
import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.ui.launcher.SplashActivity;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Location Update Service
 */
public class LocationUpdateService extends BaseService implements LocationListener {

    /**
     * Set true in onStartCommand and false in onDestroy; being static, it reflects whichever
     * instance last ran those methods.
     */
    public static boolean isRunning = false;
    /**
     * Posted after each resolved location is saved to user preferences, before the server call.
     */
    public static class LocationUpdatedEvent {}
    private static class StopEvent { }
    private static final String logTag = LocationUpdateService.class.getSimpleName();
    private final AtomicReference<LocationManager> locationManager = new AtomicReference<>();
    /**
     * User id cached after the first non-empty read from preferences; see getCachedId.
     */
    private final AtomicReference<String> cachedId = new AtomicReference<>("");
    /**
     * Shared by all instances: index 0 holds the country name, 1 the geocode response as JSON, 2
     * the country code, written by updateAddress and read right after it by the same task.
     */
    private static final AtomicReference<String[]> locationInfo = new AtomicReference<>(new String[3]);
    private final AtomicReference<Geocoder> geocoder = new AtomicReference<>();
    private final AtomicReference<ClientLocationRepository> locationRepository = new AtomicReference<>(new ClientLocationRepository());
    /**
     * Queued address tasks keyed by creation time, so stopLocationServiceEvent can remove them
     * from the handler before quitting its thread.
     */
    private final LongSparseArray<TimedRunnable> pendingTasks = new LongSparseArray<>();
    /**
     * Created lazily by getHandler on a dedicated HandlerThread, so queued tasks run one at a time
     * off the main thread.
     */
    private Handler handler;

    private AtomicReference<UserPreferences> userPreferences = new AtomicReference<>();
    /**
     * Counts fused attempts in requestLocation; starting at 1 with a limit of 4 allows three
     * retries per service instance, and nothing here resets it.
     */
    private int retryCount = 1;

    static {
        // Empty strings keep every entry non-null until the first geocode writes real values.
        locationInfo.get()[0] = "";
        locationInfo.get()[1] = "";
        locationInfo.get()[2] = "";
    }

    /**
     * Reverse-geocodes one point into locationInfo, asking for a single result. With no result or
     * on an exception, the stored JSON is an empty GeocodeResponse, and country and country code
     * keep whatever was read before the failure.
     */
    private void updateAddress(double lat, double lng) {
        String addressLine = "";

        String city = "";
        String state = "";
        String country = "";
        String countryCode = "";
        String postal = "";
        String locality = "";

        GeocodeResponse response = new GeocodeResponse();
        try {
            List<Address> addresses = getGeocoder().getFromLocation(lat, lng, 1);
            if(addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                countryCode = address.getCountryCode();
                addressLine = StringUtils.nullToEmpty(address.getAddressLine(0));
                locality = StringUtils.nullToEmpty(address.getLocality());
                city = StringUtils.nullToEmpty(address.getSubLocality());
                String street = StringUtils.nullToEmpty(address.getThoroughfare());
                String streetNumber = StringUtils.nullToEmpty(address.getSubThoroughfare());
                // Example: number "12" and street "Main St" give "12, Main St"; a number with no
                // street becomes the street itself.
                if(!streetNumber.isEmpty()){
                    if(street.isEmpty()) street = streetNumber;
                    else street =  streetNumber.concat(", ").concat(street);
                }
                // The sub-locality comes first: "Downtown" and "Toronto" give "Downtown, Toronto";
                // with no sub-locality the city is just the locality.
                if(city.isEmpty()) city = locality;
                else if(!locality.isEmpty())city = city.concat(", ").concat(locality);
                state = StringUtils.nullToEmpty(address.getAdminArea());
                country = StringUtils.nullToEmpty(address.getCountryName());
                postal = StringUtils.nullToEmpty(address.getPostalCode());
                // Components are appended in the fixed order street, city, locality, state,
                // country, postal; empty parts stay as empty entries.
                List<AddressComponent> items = response.getAddressComponents();
                items.add(createAddressLine(street));
                items.add(createAddressLine(city));
                items.add(createAddressLine(locality));
                items.add(createAddressLine(state));
                items.add(createAddressLine(country));
                items.add(createAddressLine(postal));
                response.setAddressComponents(items);
                response.setFormattedAddress(addressLine);
            }
        } catch (Exception e) {
            Logger.logException(logTag, e);
            country = StringUtils.nullToEmpty(country);
        }
        locationInfo.get()[0] = country;
        locationInfo.get()[1] = new Gson().toJson(response);
        locationInfo.get()[2] = countryCode;
    }

    private synchronized AddressComponent createAddressLine(final String text){
        AddressComponent line = new AddressComponent();
        line.setLongName(text);
        line.setShortName(text);
        return line;
    }

    /**
     * Created once on first use with the app context and the default locale at that moment.
     */
    private synchronized Geocoder getGeocoder(){
        if (geocoder.get() == null){
            geocoder.set(new Geocoder(App.getInstance(), Locale.getDefault()));
        }
        return geocoder.get();
    }

    private synchronized LocationManager getLocationManager() {
        if(locationManager.get() == null) {
            locationManager.set((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        }
        return locationManager.get();
    }

    private synchronized UserPreferences getUserPreferences(){
        if(userPreferences.get() == null){
            userPreferences.set(App.getInstance().getUserPreferences());
        }
        return userPreferences.get();
    }

    /**
     * The thread is started before getLooper is called, because getLooper waits for a started
     * thread's looper to exist.
     */
    private Handler getHandler(){
        if(handler == null ){
            HandlerThread thread = new HandlerThread(logTag);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    /**
     * Re-reads preferences while the cached id is null or empty, so a user id saved later is still
     * picked up.
     */
    private String getCachedId() {
        if(StringUtils.isNullOrEmpty(cachedId.get()))
            cachedId.set(getUserPreferences().getUserId());
        return cachedId.get();
    }

    /**
     * Handles one fix, or null when none was obtained. A null fix with retries left starts another
     * fused request whose callbacks re-enter this method. Either way, the current call then falls
     * back to the network provider's last known fix and does nothing if that is also null.
     */
    @SuppressLint("MissingPermission")
    private synchronized void requestLocation(final Location fusedLocation){
        // Retry the fused provider a few times while no location is known
        if(retryCount < 4 && fusedLocation == null) {
            retryCount++;
            try {
                final FusedLocationHelper.Builder builder = new FusedLocationHelper.Builder(this);
                builder.setLocationCallback(location -> requestLocation(location));
                builder.setErrorCallback(ex -> requestLocation(null));
                builder.start();
            } catch (FusedLocationHelper.PermissionDeniedException e) {
                Logger.logException(logTag, e);
            }
        }
        AndroidUtils.runSafely(logTag, () -> {
            Location location = fusedLocation;
            if(location == null) {
                location = getLocationManager().getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (null == location) return;
            }
            resolveLocation(location);
        });
    }

    private void removeLocationUpdates(){
        AndroidUtils.runSafely(logTag, ()-> getLocationManager().removeUpdates(this));
    }


    /**
     * Any failure reading preferences counts as tracking off, which lets a StopEvent stop the
     * service.
     */
    private synchronized boolean hasTrackingEnabled(){
        try {
            UserPreferences preferences = App.getInstance().getUserPreferences();
            return preferences.isTrackingEnabled() || preferences.isTrackingRequired();
        } catch (Exception e) {
            Logger.logException(logTag, e);
            return false;
        }
    }

    public static void launchService(final Context context) {
        ContextCompat.startForegroundService(context, new Intent(context, LocationUpdateService.class));
    }

    /**
     * Starts one fused request and continuous GPS updates together. removeLocationUpdates runs
     * first, so calling this again from a repeated onStartCommand leaves a single registration of
     * this listener.
     */
    @SuppressLint("MissingPermission")
    private synchronized void startLocationUpdates(){
        try {
            final FusedLocationHelper.Builder builder = new FusedLocationHelper.Builder(this);
            builder.setLocationCallback(fusedLocation -> requestLocation(fusedLocation));
            builder.setErrorCallback(ex -> requestLocation(null));
            builder.start();
        } catch (Exception e) {
            Logger.logException(logTag, e);
        }

        removeLocationUpdates();
        if(AndroidUtils.hasLocationPermissions(this)) {
            // At most one update per 1000 ms, and only after 10 metres of movement.
            getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this);
        }else
            Logger.logException(logTag, new Exception("Permission Denied!"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true;
        Logger.logMessage(logTag, "Service Started");
        AndroidUtils.acquireWakeLocks(this);
        startLocationUpdates();
        // onStartCommand can run again for an already started service, and EventBus rejects
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        Intent splashIntent = new Intent(this, SplashActivity.class);
        splashIntent.putExtra("is_location_notification", true);
        // Tapping the notification opens SplashActivity with the is_location_notification extra;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code
        // 2.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 2, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "location");
        builder.setContentTitle(getString(StringRes.location_service_notification_title));
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(DrawableResources.notification_icon);
        builder.setDefaults(0);
        builder.setSound(null);
        // Notification id 2 on channel "location"; a service launched through
        // startForegroundService must reach this call promptly.
        startForeground(2, builder.build() );
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
        // With no event, stopLocationServiceEvent cleans up even while tracking is enabled or
        // required.
        stopLocationServiceEvent(null);
    }

    @Override
    public void onLocationChanged(Location location) {
        // A non-null fix skips the fused retry and goes straight to resolveLocation.
        requestLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }

    /**
     * Delivered to stopLocationServiceEvent only while a running service is registered with
     * EventBus.
     */
    public static void stopIfNotTracking(){
        EventBus.getDefault().post(new StopEvent());
    }

    /**
     * Queues the slow work, geocoding and a synchronous network call, on the handler thread, and
     * records the task so a stop can cancel it before it runs.
     */
    private void resolveLocation(final Location location) {
        TimedRunnable task = new TimedRunnable() {
            @Override
            public void run() {
                updateAddress(location.getLatitude(), location.getLongitude());
                // Reads the locationInfo entries that updateAddress just wrote in this same task;
                // index 1 holds serialised JSON here, because updateAddress writes a response even
                // on failure.
                getUserPreferences().saveCurrentLocation(location.getLatitude(), location.getLongitude(),
                        locationInfo.get()[0], new Gson().fromJson(locationInfo.get()[1], GeocodeResponse.class).getFormattedAddress(), locationInfo.get()[2]);
                EventBus.getDefault().post(new LocationUpdatedEvent());
                String response;
                UnreadCounts counts = null;

                try {
                    // Sends the raw JSON address with the cached user id; if this throws, counts
                    // stays null and empty counts are posted below.
                    response = locationRepository.get().addClientLocationSync(getCachedId(), location.getLatitude(), location.getLongitude(), locationInfo.get()[1]);
                    // A null response returns before the counts event, the pendingTasks removal
                    // and the app callback.
                    if (response == null) {
                        return;
                    }
                    getUserPreferences().setLocationSyncResponse(response);
                    counts = getUserPreferences().parseControlRoomInfo(response).getPanicData();
                } catch (Exception e) {
                    Logger.logException(logTag, e);
                }

                // Subscribers get an empty UnreadCounts when the request threw or parsing produced
                // no panic data.
                EventBus.getDefault().post((counts == null) ? new UnreadCounts(): counts);
                synchronized (pendingTasks) { pendingTasks.remove(createdAt); }
                try { App.getInstance().onLocationUpdated(); } catch (Exception ignore) {}
            }
        };
        // The task is recorded before posting, so it is already tracked when it runs. Keys are
        // creation milliseconds, so a task created in the same millisecond as another takes its
        // slot.
        synchronized (pendingTasks) { pendingTasks.put(task.createdAt, task); }
        getHandler().post(task);
    }

    @Subscribe
    public void stopLocationServiceEvent(StopEvent event){
        // An event is ignored while tracking is enabled or required.
        if(event != null && hasTrackingEnabled()) return;
        AndroidUtils.runSafely(logTag, () -> {
            if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
             getLocationManager().removeUpdates(this);
        });
        AndroidUtils.runSafely(logTag, () -> stopForeground(true));
        AndroidUtils.runSafely(logTag, () -> {
            synchronized (pendingTasks) {
                final int taskCount = pendingTasks.size();
                for (int x = 0; x < taskCount; x++) {
                    // Removes queued tasks that have not started; a task already running continues
                    // to its end.
                    getHandler().removeCallbacks(pendingTasks.get(pendingTasks.keyAt(x)));
                }
                pendingTasks.clear();
            }
            // Quitting the looper ends the handler thread; later posts to this handler are
            // dropped.
            getHandler().getLooper().quit();
        });
        AndroidUtils.releaseWakeLocks();
        // stopSelf runs last, after the listener, foreground state, task queue and wake locks are
        // released.
        AndroidUtils.runSafely(logTag, this::stopSelf);
    }

    /**
     * Runnable keyed by its creation time so pending work can be cancelled
     */
    private static abstract class TimedRunnable implements Runnable {
        /**
         * Milliseconds when the task was created, used as its key in pendingTasks.
         */
        final long createdAt = System.currentTimeMillis();
    }
}
