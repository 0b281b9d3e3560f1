/*
 * Tests of the personal panic flow on Home. A panic is raised through the panic buttons, then the
 * backend assigns or moves a guard, ends the panic or refuses a request, and the test polls until
 * Home reflects the change. Each test calls start after setUp has signed in and saved a position;
 * the view and map helpers all read the current home, so start must come first. The last test
 * swaps in a fixed Geocoder and feeds a device location to check the address, the marker, the
 * camera and the map type.
 */
package ca.lantarix.b2b.user.ui.home;

import static ca.lantarix.b2b.user.ui.home.HomeScreens.LAT;
import static ca.lantarix.b2b.user.ui.home.HomeScreens.LNG;
import static ca.lantarix.b2b.user.ui.home.HomeScreens.dialog;
import static ca.lantarix.b2b.user.ui.home.HomeScreens.guardArrives;
import static ca.lantarix.b2b.user.ui.home.HomeScreens.press;
import static ca.lantarix.b2b.user.ui.home.HomeScreens.raisePanic;
import static ca.lantarix.b2b.user.ui.home.HomeScreens.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.TestSupport;
import ca.lantarix.b2b.user.profile.model.ClientProfile;
import ca.lantarix.b2b.user.ui.transaction.TransactionActivity;

import backend.Backend;
import backend.Store;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Raise, follow, cancel a personal panic; my location on the map. */
@RunWith(RobolectricTestRunner.class)
public class PanicTest {
    private Backend backend;
    private Store.Client client;
    /**
     * Set by start(); null until then, and every helper below dereferences it.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        client = HomeScreens.signedIn(backend);
    }

    private void start() {
        home = HomeScreens.home(0, null);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return home.findViewById(id).getVisibility();
    }

    private GoogleMap map() {
        return ((MapView) home.findViewById(IdRes.mvHome)).getMap();
    }

    /**
     * The first map marker with this exact title, or null if there is none.
     */
    private Marker marker(String title) {
        for (Marker m : map().getMarkers()) if (title.equals(m.getTitle())) return m;
        return null;
    }

    @Test
    public void raisingAPanicOfThePlanSendsItWithTheStoredPosition() {
        start();
        Store.Panic panic = raisePanic(backend, client, home);

        // Armed response is sent as type 1. Its position and address come from the saved
        // preferences, not from a device reading.
        assertEquals("1", panic.typeId);
        assertEquals(LAT, panic.lat, 1e-6);
        assertEquals(LNG, panic.lng, 1e-6);
        assertEquals(HomeScreens.ADDRESS, panic.address);
        // Once raised, the cancel button shows and the panic options are hidden.
        assertEquals(View.VISIBLE, visibility(IdRes.btCancelPanic));
        assertEquals(View.INVISIBLE, visibility(IdRes.svPanics));
    }

    @Test
    public void aTypeOutsideThePlanOffersThePaidPlans() {
        start();
        // Fire is not in the plan, so no panic is sent. Instead a paid-service dialog opens over a
        // dimming layer.
        HomeScreens.choosePanic(home, "Fire");
        TestSupport.waitFor(() -> showing("Paid service"));
        assertEquals(View.VISIBLE, visibility(IdRes.ivLayer));

        // Sign up starts TransactionActivity with launch_mode 1 and removes the layer, and the
        // backend still holds no panic for the client.
        dialog().findViewById(IdRes.btSignUp).performClick();
        Intent payments = shadowOf(home).getNextStartedActivity();
        assertEquals(TransactionActivity.class.getName(), payments.getComponent().getClassName());
        assertEquals(1, payments.getIntExtra("launch_mode", 0));
        assertEquals(View.GONE, visibility(IdRes.ivLayer));
        assertNull(backend.lastPanic(client.id));
    }

    @Test
    public void theGuardSentIsShownWithTheRouteAndCanBeCalled() {
        start();
        Store.Panic panic = raisePanic(backend, client, home);
        String guardId = guardArrives(backend, panic, home);

        // The name and number are the guard the backend assigns, id 21.
        assertEquals("Sipho Dlamini", text(IdRes.tvGuardName));
        assertEquals("+27820000021", text(IdRes.tvGuardDetails));
        assertEquals(View.VISIBLE, visibility(IdRes.tvHelpMessage));
        List<LatLng> route = map().getPolylines().get(0).getPoints();
        // The route runs from the guard at LAT + 0.009 to the client at LAT, and the Guard marker
        // sits on its first point.
        assertEquals(LAT + 0.009, route.get(0).latitude, 1e-5);
        assertEquals(LAT, route.get(route.size() - 1).latitude, 1e-5);
        assertTrue(marker("Guard").isVisible());
        assertEquals(route.get(0), marker("Guard").getPosition());
        // The guard moves: the next poll draws the route from the guard's new position.
        backend.moveGuard(guardId, LAT + 0.004, LNG);
        // Polls until the route's first point is within 1e-5 of LAT + 0.004. The last point stays
        // on the client.
        HomeScreens.polledUntil(() -> Math.abs(map().getPolylines().get(0).getPoints().get(0).latitude - LAT - 0.004) < 1e-5);
        route = map().getPolylines().get(0).getPoints();
        assertEquals(LAT, route.get(route.size() - 1).latitude, 1e-5);

        // With CALL_PHONE granted, the call button starts ACTION_CALL straight away on a tel: URI
        // of the guard's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(IdRes.ivCallGaurdBtn).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+27820000021", call.getDataString());
        assertEquals("21", guardId);
    }

    @Test
    public void aPollTheServerRefusesIsMadeAgain() {
        start();
        Store.Panic panic = raisePanic(backend, client, home);
        // The server knows no client "0", so it refuses the polls made for it.
        ClientProfile profile = App.getInstance().getUserPreferences().getUserProfile();
        profile.setClientId("0");
        App.getInstance().getUserPreferences().saveUserProfile(profile);
        // Polls until a refused poll shows the server's Unknown client toast. Restoring the real
        // id and then calling guardArrives proves polling carried on after the refusal.
        HomeScreens.polledUntil(() -> "Unknown client".equals(ShadowToast.getTextOfLatestToast()));
        profile.setClientId(client.id);
        App.getInstance().getUserPreferences().saveUserProfile(profile);

        guardArrives(backend, panic, home);
    }

    @Test
    public void anEndedPanicResetsHome() {
        start();
        Store.Panic panic = raisePanic(backend, client, home);
        guardArrives(backend, panic, home);
        // While a guard is assigned, the panic button is disabled so no second panic can be
        // raised.
        assertTrue(!home.findViewById(IdRes.ibtPanic).isEnabled());

        // Once the backend ends the panic, the next poll hides the guard layout and cancel button
        // and re-enables panic. The route polyline remains but is hidden, as is the Guard marker.
        backend.finishPanic(panic.id);
        HomeScreens.polledUntil(() -> visibility(IdRes.guardLayout) == View.INVISIBLE);
        assertEquals(View.INVISIBLE, visibility(IdRes.btCancelPanic));
        assertTrue(home.findViewById(IdRes.ibtPanic).isEnabled());
        Polyline route = map().getPolylines().get(0);
        assertTrue(!route.isVisible() && !marker("Guard").isVisible());
    }

    @Test
    public void cancellingAPanicClosesItOnTheServer() {
        start();
        Store.Panic panic = raisePanic(backend, client, home);
        guardArrives(backend, panic, home);

        // Confirming the cancel dialog sends the cancel; the assertion reads status 5 on the panic
        // object raisePanic returned.
        home.findViewById(IdRes.btCancelPanic).performClick();
        assertTrue(showing("Do you want to cancel the panic?"));
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> showing("Your panic alert has been cancelled"));
        assertEquals("5", panic.status);
        assertEquals(View.INVISIBLE, visibility(IdRes.btCancelPanic));
    }

    @Test
    public void aCancelTheServerRefusesShowsItsReason() {
        start();
        Store.Panic panic = raisePanic(backend, client, home);
        guardArrives(backend, panic, home);
        // The panic is already finished, so the cancel is refused. The server's reason appears as
        // a toast, and the status stays at the 4 left by finishPanic.
        backend.finishPanic(panic.id);

        home.findViewById(IdRes.btCancelPanic).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This panic alert is already closed", ShadowToast.getTextOfLatestToast());
        assertEquals("4", panic.status);
    }

    /** The device's geocoder, answering one street address for any point. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Reporting the geocoder as present lets the app look up addresses through it.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Answers one address for any point, carrying back the queried coordinates, so the address
         * text depends only on this line.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "7 Long Street, Cape Town");
            address.setCountryName("South Africa");
            address.setCountryCode("ZA");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void myLocationIsFoundAddressedAndShownOnTheMapInEitherMapType() {
        // The GPS provider must be enabled for the simulated location to be delivered.
        LocationManager locations = App.getInstance().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.9249);
        fix.setLongitude(18.4241);
        LatLng here = new LatLng(-33.9249, 18.4241);

        start();
        // The location is simulated again on every try, since the app's listener may register only
        // after start; the loop ends once the geocoded address is shown.
        TestSupport.waitFor(() -> {
            shadowOf(locations).simulateLocation(fix);
            return text(IdRes.tvAddress).equals("7 Long Street, Cape Town");
        });
        // The You marker is at the device location, and the saved latitude now replaces the one
        // signedIn stored.
        assertEquals(here, marker("You").getPosition());
        assertEquals(-33.9249, App.getInstance().getUserPreferences().getCurrentLat(), 1e-6);
        // The camera is first moved elsewhere, so that the location button is shown to recentre
        // it.
        map().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(1, 1)));
        home.findViewById(IdRes.ivLocationBtn).performClick();
        assertEquals(here, map().getCameraPosition().target);

        // The first toggle switches to hybrid and saves satellite mode; the second returns to
        // normal.
        home.findViewById(IdRes.ibtToggleSatelliteView).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map().getMapType());
        assertTrue(App.getInstance().getUserPreferences().isSatelliteMode());
        home.findViewById(IdRes.ibtToggleSatelliteView).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map().getMapType());
    }
}
