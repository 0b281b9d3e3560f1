/*
 * Runs LocationUpdateService against Robolectric's location manager, geocoder and power manager
 * and the test backend. A fix is geocoded on the service's worker thread, reported to the backend,
 * stored in user preferences and posted as a LocationUpdatedEvent that Screen counts on the main
 * thread. The tests reach the service's geocoder AtomicReference and worker handler by reflection,
 * so those field names and types must stay as they are. The tests also check that sign-out stops
 * the service, that boot restarts it only when signed in, that destroy releases the listeners,
 * EventBus and wake lock, and that a blocking report returns null on an error status.
 */
package ca.lantarix.b2b.user.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.TestSupport;
import ca.lantarix.b2b.user.client.api.ClientLocationApi;
import ca.lantarix.b2b.user.client.api.ClientLocationRepository;
import ca.lantarix.b2b.user.data.local.UserPreferences;

import backend.Backend;
import backend.Store;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Location reports from the tracking service, its stop, and its restart after boot. */
@RunWith(RobolectricTestRunner.class)
public class LocationUpdateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen();

    /** Stands for the screens that follow the position (Home, Overwatch). */
    public static class Screen {
        /**
         * The EventBus writes this on the main thread and the test's wait condition reads it,
         * hence volatile.
         */
        volatile int updates;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onLocation(LocationUpdateService.LocationUpdatedEvent event) {
            updates++;
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(screen);
    }

    @Test
    public void fixIsResolvedStoredAndReportedUntilSignOutStopsTheService() throws Exception {
        Backend backend = TestSupport.backend();
        Store.Client client = TestSupport.signIn(backend, "821234567", "Thandi Nkosi");
        TestSupport.grantLocation();
        EventBus.getDefault().register(screen);

        LocationUpdateService.launchService(app);
        // The service is built from the intent launchService started, and its foreground
        // notification is on the "location" channel.
        LocationUpdateService service = Robolectric.buildService(LocationUpdateService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        assertEquals("location", shadowOf(service).getLastForegroundNotification().getChannelId());
        // The fused provider's first step answers (no device has Play services here) instead of throwing.
        assertEquals(ConnectionResult.SERVICE_INVALID, GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(service));

        Address address = new Address(Locale.UK);
        address.setAddressLine(0, "1 Main Road, Johannesburg");
        address.setSubThoroughfare("1");
        address.setThoroughfare("Main Road");
        address.setLocality("Johannesburg");
        address.setCountryName("South Africa");
        address.setCountryCode("ZA");
        Geocoder geocoder = new Geocoder(app);
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        // The geocoder with the queued address is put into the service's AtomicReference before
        // the fix arrives, so address resolution uses it.
        ReflectionHelpers.<AtomicReference<Geocoder>>getField(service, "geocoder").set(geocoder);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-26.2041);
        fix.setLongitude(28.0473);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix reaches the service's listener. The wait then needs both a recorded
        // location time on the backend and exactly one event.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        TestSupport.waitFor(() -> client.locationAt > 0 && screen.updates == 1);
        // Waiting for the worker thread ensures the stored address and position are written before
        // the preferences are read.
        finishReports(service);

        assertEquals(-26.2041, client.lat, 1e-9);
        assertEquals(28.0473, client.lng, 1e-9);
        // The backend keeps the address as a JSON string containing formatted_address, and the
        // message shows that string if the check fails.
        assertTrue(client.locationAddress, client.locationAddress.contains("\"formatted_address\":\"1 Main Road, Johannesburg\""));
        UserPreferences preferences = App.getInstance().getUserPreferences();
        assertEquals("1 Main Road, Johannesburg", preferences.getCurrentAddress());
        assertEquals(-26.2041, preferences.getCurrentLat(), 1e-9);
        assertFalse(preferences.getControlRoomInfo().getStatus().isEmpty());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Sign-out clears the session, then tells the service.
        preferences.clearSession();
        // Called after the session is cleared, the service stops itself and leaves the foreground.
        LocationUpdateService.stopIfNotTracking();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void bootRestartsTheServiceOnlyForASignedInClient() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Advancing by zero delivers the broadcast. Without a session, no service is started.
        TestSupport.advance(0);
        assertNull(shadowOf(app).getNextStartedService());

        TestSupport.signIn(TestSupport.backend(), "821234567", "Thandi Nkosi");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.advance(0);
        assertEquals(LocationUpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aSlowGeocodeLeavesTheMainThreadFreeAndADestroyReleasesWhileTrackingIsOn() throws Exception {
        TestSupport.signIn(TestSupport.backend(), "821234567", "Thandi Nkosi");
        TestSupport.grantLocation();
        ServiceController<LocationUpdateService> controller =
                Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 1);
        LocationUpdateService service = controller.get();
        // The geocoder's answer takes until the test lets it through (at most 5 s).
        CountDownLatch answer = new CountDownLatch(1);
        AtomicBoolean asked = new AtomicBoolean(), answeredInTime = new AtomicBoolean();
        // This Address blocks in getCountryCode until the latch opens or 5 s pass. It records that
        // it was asked and whether it was released in time.
        Address slow = new Address(Locale.UK) {
            @Override
            public String getCountryCode() {
                asked.set(true);
                try {
                    answeredInTime.set(answer.await(5, TimeUnit.SECONDS));
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return "ZA";
            }
        };
        Geocoder geocoder = new Geocoder(app);
        shadowOf(geocoder).setFromLocation(Collections.singletonList(slow));
        ReflectionHelpers.<AtomicReference<Geocoder>>getField(service, "geocoder").set(geocoder);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-26.2041);
        fix.setLongitude(28.0473);
        // The fix is handed over directly, and the wait for asked means the worker is now inside
        // the geocode.
        service.onLocationChanged(fix);
        TestSupport.waitFor(asked::get);

        // A start command on the main thread goes through while the geocode is still out.
        controller.startCommand(0, 2);
        answer.countDown();
        finishReports(service);
        assertTrue(answeredInTime.get());

        // The system destroys the service while the signed-in client's tracking is on.
        controller.destroy();
        // After destroy the service is off the EventBus, has no location listeners and holds no
        // wake lock.
        assertFalse(EventBus.getDefault().isRegistered(service));
        assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void blockingReportAnswersNullOnAnErrorStatus() throws Exception {
        Backend backend = TestSupport.backend();
        ClientLocationRepository repository = new ClientLocationRepository();
        // Under this path every service is unknown: the backend answers 404.
        ReflectionHelpers.setField(repository, "api", new Retrofit.Builder().baseUrl(backend.baseUrl() + "gone/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(ClientLocationApi.class));
        assertNull(repository.addClientLocationSync("1", -26.2041, 28.0473, ""));
    }

    /** Waits until the service's worker thread has finished the reports handed to it. */
    private static void finishReports(LocationUpdateService service) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A Handler's looper runs its messages in order, so this countDown runs only after the
        // reports already queued. The 5 s await keeps a stuck worker from hanging the test.
        ReflectionHelpers.<Handler>getField(service, "handler").post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
