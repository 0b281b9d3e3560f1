/*
 * Drives the tracking-device screens under Robolectric against the backend that TestSupport
 * starts: the tabbed HailoActivity, the add/edit device form with its crop-screen picture pick,
 * the single-device and all-device tracking maps, the route history page, and the alarms and panic
 * log. Each test seeds the backend directly (devices through this class's own HTTP calls, plus
 * positions, panics and guards), then opens an activity with a launch_type extra and polls with
 * waitFor, because the screens fill in asynchronously. Activities the app starts are captured
 * through the shadow and built by next, so flows that cross screens are replayed step by step.
 * setUp must run before each test: it signs the client in, enables devices and saves a current
 * location.
 */
package ca.lantarix.b2b.user.ui.hailo;

import static ca.lantarix.b2b.user.TestSupport.texts;
import static ca.lantarix.b2b.user.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.TestSupport;
import ca.lantarix.b2b.user.chat.GuardProfileFragment;
import ca.lantarix.b2b.user.ui.hailo.devices.AddEditGpsDeviceActivity;
import ca.lantarix.b2b.user.ui.hailo.panicalerts.PanicAlertsFragment;
import ca.lantarix.b2b.user.ui.hailo.tracking.DeviceTrackingActivity;
import ca.lantarix.b2b.user.ui.hailo.tracking.DeviceTrackingHistoryFragment;
import ca.lantarix.b2b.user.ui.hailo.tracking.TrackAllDevicesActivity;
import ca.lantarix.b2b.user.ui.hailo.tracking.map.MapController;
import ca.lantarix.b2b.user.ui.hailo.tracking.map.MapControllerFactory;
import ca.lantarix.b2b.user.ui.viewincidentreport.ViewIncidentReportActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import backend.Backend;
import backend.Store;

import java.util.concurrent.atomic.AtomicBoolean;

import net.cachapa.expandablelayout.ExpandableLayout;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HailoTest {
    /**
     * Used only for the test's own calls to the backend in addDevice and devices, never by the
     * app.
     */
    private final OkHttpClient http = new OkHttpClient();
    /**
     * A new backend per test, so devices and panics from one test never reach another.
     */
    private Backend backend;
    /**
     * The signed-in client; its id is sent as user_id on every direct backend call.
     */
    private Store.Client client;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        // Signs in before any activity is built, so the screens find a session when they load.
        client = TestSupport.signIn(backend, "821234567", "Thandi");
        // Devices are enabled for this client before any device is added or any Hailo screen
        // opens.
        backend.enableDevices(client.id);
        // Saved into user preferences before any activity is built, because setup() runs each
        // activity's create and resume at once.
        App.getInstance().getUserPreferences().saveCurrentLocation(-26.2, 28.04, "South Africa", "Home", "ZA");
        // Granted up front so that picking a picture and placing calls never stop at a runtime
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
    }

    /**
     * Launch type 3 is the one this test sees open on the device list. Later it sees launch type 4
     * open the alarms tab with a different alert_to.
     */
    @Test
    public void hailoShowsDevicesTabAndSwitchesTabs() throws Exception {
        addDevice("Car tracker", "350000000000001");
        // setup() runs create, start and resume. The controller is kept so newIntent can be
        // delivered later.
        ActivityController<HailoActivity> controller = Robolectric.buildActivity(HailoActivity.class, hailoIntent(3)).setup();
        HailoActivity hailo = controller.get();
        waitFor(() -> texts(hailo.findViewById(R.id.rvDevices)).contains("Car tracker"));

        // The alarms tab is a PanicAlertsFragment whose alert_to argument is "2". The
        // launch-type-4 intent below gives "1" instead.
        hailo.findViewById(R.id.nav_alarms).performClick();
        waitFor(() -> shown(hailo) instanceof PanicAlertsFragment);
        assertEquals("2", shown(hailo).requireArguments().getString("alert_to"));
        hailo.findViewById(R.id.nav_device_history_tracking).performClick();
        waitFor(() -> shown(hailo) instanceof DeviceTrackingHistoryFragment);
        // Back from the history tab returns to the device list, which must show the device again.
        hailo.onBackPressed();
        waitFor(() -> texts(hailo.findViewById(R.id.rvDevices)).contains("Car tracker"));
        assertEquals(View.VISIBLE, hailo.findViewById(R.id.ibtTrackAllDevices).getVisibility());

        // A notification reaching the open screen routes with the new intent.
        controller.newIntent(hailoIntent(4));
        // The new intent swaps the shown fragment without rebuilding the activity.
        waitFor(() -> shown(hailo) instanceof PanicAlertsFragment);
        assertEquals("1", shown(hailo).requireArguments().getString("alert_to"));
    }

    @Test
    public void devicesListShowsDevicesAndAddRows() throws Exception {
        // addDevice returns the backend's device_id, which moveDevice needs.
        long id = addDevice("Car tracker", "350000000000001");
        // Gives the device a position and a battery level of 85, which shows up in the row's
        // status text below.
        backend.moveDevice(id, -26.1, 28.0, 85);
        HailoActivity hailo = Robolectric.buildActivity(HailoActivity.class, hailoIntent(3)).setup().get();
        RecyclerView list = hailo.findViewById(R.id.rvDevices);
        waitFor(() -> texts(list).contains("Car tracker"));

        // The status text joins the state and the battery with a comma and a line break.
        assertTrue(texts(list).contains("Device status: Active,\nBattery 85%"));
        // One device still yields six rows in the adapter; the rest include the "Add device" rows.
        // A change in how many rows are padded breaks this count.
        assertEquals(6, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("Add device"));
    }

    @Test
    public void addDeviceWithPictureThenEditItFromItsRow() throws Exception {
        ActivityController<HailoActivity> controller = Robolectric.buildActivity(HailoActivity.class, hailoIntent(3)).setup();
        HailoActivity hailo = controller.get();
        RecyclerView list = hailo.findViewById(R.id.rvDevices);
        // With no devices the first row is an add row, so clicking it opens the form in add mode.
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Both the list and the form run in this test, so the form is built from the intent the
        // list started.
        AddEditGpsDeviceActivity form = next(hailo, AddEditGpsDeviceActivity.class);
        waitFor(() -> form.findViewById(R.id.btSubmit) != null);

        ((EditText) form.findViewById(R.id.etDeviceName)).setText("Bike");
        ((EditText) form.findViewById(R.id.etImeiNumber)).setText("350000000000002");
        // Choosing rbMe is what makes the saved alert_to "2" below.
        form.findViewById(R.id.rbMe).performClick();
        form.findViewById(R.id.fabChooseAvatar).performClick();
        // Submit also needs a picture, so the crop flow must finish first.
        pickPicture(form);
        form.findViewById(R.id.btSubmit).performClick();
        // String.valueOf turns a missing toast into "null", so the comparison waits instead of
        // throwing.
        waitFor(() -> "Device added".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The account had no devices before, so the one added here is entry 0.
        JSONObject added = devices().getJSONObject(0);
        assertEquals("Bike", added.getString("device_name"));
        assertEquals("2", added.getString("alert_to"));
        // The backend stores the uploaded picture as a URL, which the prefix check confirms.
        assertTrue(added.getString("device_image").startsWith("http"));

        // Back on the list, which reloads on resume, the device's row opens its edit form.
        controller.pause().resume();
        // The reload on resume is the only way the new device reaches this list.
        waitFor(() -> texts(list).contains("Bike"));
        // The options button opens the edit form; the row's own click opened the add form above.
        list.getChildAt(0).findViewById(R.id.ibtOptions).performClick();
        AddEditGpsDeviceActivity edit = next(hailo, AddEditGpsDeviceActivity.class);
        EditText name = edit.findViewById(R.id.etDeviceName);
        waitFor(() -> name.getText().toString().equals("Bike"));
        // In edit mode the IMEI can't be changed; only fields such as the name can.
        assertFalse(edit.findViewById(R.id.etImeiNumber).isEnabled());
        name.setText("Blue bike");
        // The same submit button now updates the device, which the toast and the backend's name
        // confirm.
        edit.findViewById(R.id.btSubmit).performClick();
        waitFor(() -> "Device updated".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("Blue bike", devices().getJSONObject(0).getString("device_name"));
    }

    @Test
    public void deviceFormChecksFieldsInOrder() throws Exception {
        // An intent without extras opens the form in add mode.
        AddEditGpsDeviceActivity form = Robolectric.buildActivity(AddEditGpsDeviceActivity.class).setup().get();
        waitFor(() -> form.findViewById(R.id.btSubmit) != null);
        View submit = form.findViewById(R.id.btSubmit);

        // Each click shows the toast for the first field still empty. Filling fields one by one
        // proves the order: name, IMEI, whom to alert, picture.
        submit.performClick();
        assertEquals("Please enter the device name", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etDeviceName)).setText("Bike");
        submit.performClick();
        assertEquals("Please enter the device IMEI number", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etImeiNumber)).setText("350000000000002");
        submit.performClick();
        assertEquals("Please choose whom to alert", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.rbControlRoom).performClick();
        submit.performClick();
        // A picture is never chosen, so this last check stops the submit.
        assertEquals("Please select a picture for the device", ShadowToast.getTextOfLatestToast());
        // None of the refused submits reached the backend.
        assertEquals(0, devicesCount());
    }

    @Test
    public void trackingShowsDevicePanicAndCancelsIt() throws Exception {
        long id = addDevice("Car tracker", "350000000000001");
        backend.moveDevice(id, -26.1, 28.0, 60);
        // An open panic on the device makes its list row read "Panic active".
        backend.raiseDevicePanic(id);
        HailoActivity hailo = Robolectric.buildActivity(HailoActivity.class, hailoIntent(3)).setup().get();
        RecyclerView list = hailo.findViewById(R.id.rvDevices);
        waitFor(() -> texts(list).contains("Panic active"));
        // A device row with a panic opens tracking rather than the edit form.
        list.getChildAt(0).performClick();
        DeviceTrackingActivity tracking = next(hailo, DeviceTrackingActivity.class);
        View cancel = tracking.findViewById(R.id.btCancelPanic);
        // The cancel button appears only once the panic state has loaded. With no guard assigned
        // here, it is offered.
        waitFor(() -> cancel.getVisibility() == View.VISIBLE);
        // The battery level of 60 set by moveDevice is shown on the selected device's card.
        assertTrue(texts(tracking.findViewById(R.id.cvSelectedDeviceStatus)).contains("Battery 60%"));
        // The map has two markers once it has loaded.
        waitFor(() -> map(tracking).getMarkers().size() == 2);

        cancel.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> cancel.getVisibility() == View.GONE);
        // After the cancel the backend holds status "5" for the client's latest panic. The test
        // pins that exact value.
        assertEquals("5", backend.lastPanic(client.id).status);
        assertEquals("Your panic alert has been cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackingDrawsRouteToDispatchedGuardAndOffersNoCancel() throws Exception {
        long id = addDevice("Car tracker", "350000000000001");
        backend.moveDevice(id, -26.1, 28.0, 60);
        // raiseDevicePanic returns the panic id, which assignGuard uses to dispatch a guard to it.
        backend.assignGuard(backend.raiseDevicePanic(id));
        DeviceTrackingActivity tracking = Robolectric.buildActivity(DeviceTrackingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceTrackingActivity.class).putExtra("gps_device_id", id)).setup().get();
        // map returns null until both the fragment and its map exist. The single polyline is the
        // route to the guard.
        waitFor(() -> map(tracking) != null && map(tracking).getPolylines().size() == 1);

        GoogleMap map = map(tracking);
        // A third marker appears once a guard is assigned, and its title starts with "Guard".
        assertEquals(3, map.getMarkers().size());
        assertTrue(map.getMarkers().get(2).getTitle().startsWith("Guard"));
        // With a guard dispatched the cancel button stays hidden and the panic status text is
        // shown instead.
        assertEquals(View.GONE, tracking.findViewById(R.id.btCancelPanic).getVisibility());
        assertEquals(View.VISIBLE, tracking.findViewById(R.id.tvPanicStatus).getVisibility());

        tracking.findViewById(R.id.fabToggleSatelliteView).performClick();
        // The toggle switches the map to hybrid and saves satellite mode in user preferences.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertTrue(App.getInstance().getUserPreferences().isSatelliteMode());
        tracking.findViewById(R.id.fabDirections).performClick();
        // Directions open as an ACTION_VIEW intent whose daddr holds the device's position.
        Intent directions = shadowOf(tracking).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // For a daddr of "-26.1,28.0", the part before the comma parses to -26.1, the latitude set
        // by moveDevice.
        assertEquals(-26.1, Double.parseDouble(directions.getData().getQueryParameter("daddr").split(",")[0]), 1e-4);
    }

    @Test
    public void trackingWaitsBeforeAskingAgainWhenTheNetworkFails() throws Exception {
        long id = addDevice("Car tracker", "350000000000001");
        // Every request to device/details fails from here on, while the device list still loads,
        // so the name below appears.
        backend.dropRequests("device/details");
        DeviceTrackingActivity tracking = Robolectric.buildActivity(DeviceTrackingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceTrackingActivity.class).putExtra("gps_device_id", id)).setup().get();
        waitFor(() -> texts(tracking.findViewById(R.id.tvSelectedDevice)).contains("Car tracker"));
        ExpandableLayout devices = tracking.findViewById(R.id.elDevices);
        tracking.findViewById(R.id.btExpandCollapseDeviceList).performClick();
        // A toast is the sign that the details request has failed.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        // Tracking starting again collapses the list: not at the failure, but 5 s after it.
        assertTrue(devices.isExpanded());
        // Advancing the clock 5000 ms makes tracking start again, which collapses the list.
        TestSupport.advance(5000);
        assertFalse(devices.isExpanded());
    }

    @Test
    public void mapControllerGivesFreshIdsAfterRemovalsAndEndsMovesOnTheTarget() {
        // A bare FragmentActivity hosts the map, so the controller is tested apart from any app
        // screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MapController controller = MapControllerFactory.create();
        AtomicBoolean ready = new AtomicBoolean();
        // The callback only marks the map as ready; waitFor blocks until it fires.
        controller.showMap(host, android.R.id.content, host.getSupportFragmentManager(), settings -> ready.set(true), null);
        waitFor(ready::get);
        // Reads the GoogleMap itself, so the checks see what is really drawn rather than what the
        // controller reports.
        GoogleMap map = ((SupportMapFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content)).getMap();

        int first = controller.addMarker(new MarkerOptions().position(new LatLng(-26.0, 28.0)));
        int second = controller.addMarker(new MarkerOptions().position(new LatLng(-26.1, 28.1)));
        int third = controller.addMarker(new MarkerOptions().position(new LatLng(-26.2, 28.2)));
        controller.removeMarker(first);
        // The fourth id must differ from every live one. Otherwise one of the removals below would
        // hit the wrong marker and the map would not end empty.
        int fourth = controller.addMarker(new MarkerOptions().position(new LatLng(-26.3, 28.3)));
        for (int marker : new int[]{second, third, fourth}) controller.removeMarker(marker);
        assertTrue(map.getMarkers().isEmpty());

        int line = controller.addPolyline(new PolylineOptions());
        int other = controller.addPolyline(new PolylineOptions());
        // Polyline ids follow the same rule: the one added after a removal must not repeat the id
        // of the line still present.
        controller.removePolyline(line);
        int newer = controller.addPolyline(new PolylineOptions());
        controller.removePolyline(other);
        controller.removePolyline(newer);
        assertTrue(map.getPolylines().isEmpty());

        int marker = controller.addMarker(new MarkerOptions().position(new LatLng(-26.0, 28.0)));
        controller.animateMarkerTo(marker, new LatLng(-26.1, 28.1));
        // 1100 ms runs past the end of the move, and the marker must sit exactly on the target,
        // not merely near it.
        TestSupport.advance(1100);
        assertEquals(new LatLng(-26.1, 28.1), controller.getMarkerPosition(marker));
    }

    @Test
    public void trackAllStartsOnFirstDeviceAndSwitchesFromTheList() throws Exception {
        addDevice("Car tracker", "350000000000001");
        addDevice("Bike", "350000000000002");
        // Starts on the device list, where the track-all button is shown.
        HailoActivity hailo = Robolectric.buildActivity(HailoActivity.class, hailoIntent(3)).setup().get();
        hailo.findViewById(R.id.ibtTrackAllDevices).performClick();
        TrackAllDevicesActivity tracking = next(hailo, TrackAllDevicesActivity.class);
        // Opens on the first device added.
        waitFor(() -> texts(tracking.findViewById(R.id.tvSelectedDevice)).contains("Car tracker"));
        // The device list card is shown on this screen, while the alarms tab hides it.
        assertEquals(View.VISIBLE, tracking.findViewById(R.id.cvDeviceList).getVisibility());

        tracking.findViewById(R.id.btExpandCollapseDeviceList).performClick();
        RecyclerView devices = tracking.findViewById(R.id.rvDevices);
        // Expanding the list lays out one row per device, two here.
        waitFor(() -> devices.getChildCount() == 2);
        // Picking the second row switches the selected device to it.
        devices.getChildAt(1).performClick();
        waitFor(() -> texts(tracking.findViewById(R.id.tvSelectedDevice)).contains("Bike"));
    }

    @Test
    public void historyTabLoadsTheDeviceRoutePage() throws Exception {
        long id = addDevice("Car tracker", "350000000000001");
        // Launch type 2 opens the history tab, which loads a web page rather than a native list.
        HailoActivity hailo = Robolectric.buildActivity(HailoActivity.class, hailoIntent(2)).setup().get();
        WebView page = hailo.findViewById(R.id.webView);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);

        // The page lives on the backend under device/routes, with the device id in its query.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(backend.baseUrl() + "device/routes?"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("device_id=" + id));
        // The device list card above the page names the device.
        assertTrue(texts(hailo.findViewById(R.id.cvDeviceList)).contains("Car tracker"));
    }

    @Test
    public void alarmsTabListsDeviceAlerts() throws Exception {
        long id = addDevice("Car tracker", "350000000000001");
        backend.raiseDevicePanic(id);
        // Launch type 5 opens straight on the alarms list.
        HailoActivity hailo = Robolectric.buildActivity(HailoActivity.class, hailoIntent(5)).setup().get();

        waitFor(() -> texts(hailo.findViewById(R.id.rvPanicAlerts)).contains("Panic button pressed on Car tracker"));
        // The alarms tab hides the device list card.
        assertEquals(View.GONE, hailo.findViewById(R.id.cvDeviceList).getVisibility());
    }

    @Test
    public void alarmsTabShowsItsAlertsOnceWhenItsViewIsBuiltAgain() throws Exception {
        long id = addDevice("Car tracker", "350000000000001");
        backend.raiseDevicePanic(id);
        HailoActivity hailo = Robolectric.buildActivity(HailoActivity.class, hailoIntent(5)).setup().get();
        waitFor(() -> texts(hailo.findViewById(R.id.rvPanicAlerts)).contains("Panic button pressed on Car tracker"));

        Fragment alarms = shown(hailo);
        // Detach then attach destroys and rebuilds the fragment's view while keeping the fragment,
        // the case where page 1 could be added to the list twice.
        hailo.getSupportFragmentManager().beginTransaction().detach(alarms).commitNow();
        hailo.getSupportFragmentManager().beginTransaction().attach(alarms).commitNow();
        // The view is new after the attach, so the list is looked up again.
        RecyclerView list = hailo.findViewById(R.id.rvPanicAlerts);
        // Page 1 in again and no loading row: the alert is the list's only row.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && texts(list).contains("Panic button pressed on Car tracker"));
    }

    @Test
    public void panicLogOpensGuardProfileAndIncidentReport() throws Exception {
        long id = addDevice("Car tracker", "350000000000001");
        String panicId = backend.raiseDevicePanic(id);
        // A panic that was raised, given a guard and finished is what appears in the incident log
        // with a guard and a report.
        backend.assignGuard(panicId);
        backend.finishPanic(panicId);
        HailoActivity hailo = Robolectric.buildActivity(HailoActivity.class, hailoIntent(3)).setup().get();
        // The incident reports tab reuses PanicAlertsFragment to show the panic log.
        hailo.findViewById(R.id.nav_incident_reports).performClick();
        waitFor(() -> shown(hailo) instanceof PanicAlertsFragment);
        RecyclerView log = hailo.findViewById(R.id.rvPanicAlerts);
        waitFor(() -> texts(log).contains("GPS device panic"));

        // A row click opens the guard profile inside the tab fragment's child manager, not the
        // activity's.
        log.getChildAt(0).performClick();
        waitFor(() -> shown(hailo).getChildFragmentManager().findFragmentByTag(GuardProfileFragment.TAG) != null);
        log.getChildAt(0).findViewById(R.id.tvViewReportBtn).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below can read it.
        waitFor(() -> shadowOf(hailo).peekNextStartedActivity() != null);
        assertEquals(ViewIncidentReportActivity.class.getName(),
                shadowOf(hailo).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Every Hailo test chooses its opening tab through this extra alone.
     */
    private static Intent hailoIntent(int launchType) {
        return new Intent(RuntimeEnvironment.getApplication(), HailoActivity.class).putExtra("launch_type", launchType);
    }

    private static Fragment shown(FragmentActivity activity) {
        // The activity shows its current tab or screen in flContainer. The tracking activities use
        // the same id.
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    /**
     * Returns null until both the tracking fragment and its map fragment exist, so callers can
     * poll it with waitFor.
     */
    private static GoogleMap map(FragmentActivity tracking) {
        Fragment fragment = shown(tracking);
        if (fragment == null) return null;
        SupportMapFragment mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.flMapContainer);
        return mapFragment == null ? null : mapFragment.getMap();
    }

    /** The activity the given one started, set up as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Taking the intent removes it, so each started activity can be taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the captured intent carries its extras, such as a device id, into the new
        // activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The crop screen the form started: a picture is picked there and its result handed back. */
    private static void pickPicture(Activity form) throws Exception {
        // The form starts the crop screen for a result, and the crop screen in turn starts a
        // picker for a result.
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        // Answers the picker with TestSupport's picture, as a gallery would.
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(TestSupport.picture()));
        // Hands the crop screen's result code and intent back to the form, under the request the
        // form made.
        shadowOf(form).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        android.widget.ImageView avatar = form.findViewById(R.id.ivAvatar);
        // Keeps the drawable shown before the pick, so the wait ends only when a different picture
        // is shown.
        android.graphics.drawable.Drawable before = avatar.getDrawable();
        waitFor(() -> avatar.getDrawable() != null && avatar.getDrawable() != before);
    }

    /** The device's own registration, as the backend keeps it (the test's own call). */
    private long addDevice(String name, String imei) throws Exception {
        // A multipart form like the app's own, armed and with alert_to "1", but without a picture.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user_id", client.id).addFormDataPart("device_name", name)
                .addFormDataPart("imei_number", imei).addFormDataPart("armed", "1")
                .addFormDataPart("alert_to", "1").build();
        // Only the side effect matters here, so the response is closed unread.
        http.newCall(new Request.Builder().url(backend.baseUrl() + "device/add").post(body).build()).execute().close();
        JSONArray devices = devices();
        // The id comes from the list's last entry, so the backend must return devices in the order
        // they were added.
        return devices.getJSONObject(devices.length() - 1).getLong("device_id");
    }

    private JSONArray devices() throws Exception {
        // The backend finds the account's devices by user_id alone.
        FormBody body = new FormBody.Builder().add("user_id", client.id).build();
        String reply = http.newCall(new Request.Builder().url(backend.baseUrl() + "device/mydevice").post(body).build())
                .execute().body().string();
        // The reply's "data" array holds one object per device, with fields such as device_id,
        // device_name and alert_to.
        return new JSONObject(reply).getJSONArray("data");
    }

    private int devicesCount() {
        try {
            return devices().length();
        } catch (Exception e) {
            // Any failure of the lookup becomes an assertion error, which fails the test.
            throw new AssertionError(e);
        }
    }
}
