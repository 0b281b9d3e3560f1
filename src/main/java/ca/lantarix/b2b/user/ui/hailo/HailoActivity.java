/*
 * Hosts the tracking section, where a bottom bar switches four fragments in one container. A page
 * code from the launch intent, a new intent or a sticky EventBus event picks the screen.
 * routeToScreen maps each code to a bar item and a fragment: codes 2, 4 and 5 select history,
 * incident reports and alarms, and any other code ends on the GPS device list. Fragments call back
 * through HailoCallbacks to open other activities and to toggle the bar and the track-all button.
 */
package ca.lantarix.b2b.user.ui.hailo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.base2.BaseActivity;
import ca.lantarix.b2b.user.model.TimestampHolder;
import ca.lantarix.b2b.user.ui.hailo.devices.AddEditGpsDeviceActivity;
import ca.lantarix.b2b.user.ui.hailo.devices.GpsDevicesFragment;
import ca.lantarix.b2b.user.ui.hailo.panicalerts.PanicAlertsFragment;
import ca.lantarix.b2b.user.ui.hailo.tracking.DeviceTrackingActivity;
import ca.lantarix.b2b.user.ui.hailo.tracking.TrackAllDevicesActivity;
import ca.lantarix.b2b.user.ui.hailo.tracking.DeviceTrackingHistoryFragment;
import ca.lantarix.b2b.user.utils.AndroidUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HailoActivity extends BaseActivity implements HailoCallbacks {

    private BottomNavigationView bottomNav;

    private ImageButton trackAllButton;

    private void showDeviceHistory() {
        // Skipping an already shown fragment keeps a repeated selection from replacing it with a
        // fresh instance.
        if (isFragmentShown(IdRes.flContainer, DeviceTrackingHistoryFragment.class)) {
            return;
        }
        replaceFragment(IdRes.flContainer, DeviceTrackingHistoryFragment.newInstance());
    }

    private void showGpsDevices() {
        if (isFragmentShown(IdRes.flContainer, GpsDevicesFragment.class)) {
            return;
        }
        replaceFragment(IdRes.flContainer, GpsDevicesFragment.newInstance());
    }

    private void showIncidentReports() {
        if (isFragmentMatching(IdRes.flContainer,
                PanicAlertsFragment.class,
                args -> args != null && args.getString("alert_to", "1").equals("1")
        )) {
            return;
        }
        replaceFragment(IdRes.flContainer, PanicAlertsFragment.newInstance("1"));
    }

    private void showAlarms() {
        if (isFragmentMatching(IdRes.flContainer,
                PanicAlertsFragment.class,
                args -> args != null && args.getString("alert_to", "2").equals("2")
        )) {
            return;
        }
        replaceFragment(IdRes.flContainer, PanicAlertsFragment.newInstance("2"));
    }

    private void routeToScreen(int pageToLoad, long deviceId) {
        // Example: code 4 selects incident reports and returns. Code 1 first starts
        // DeviceTrackingActivity for deviceId and then, like any unknown code, falls through to
        // the GPS device list.
        switch (pageToLoad) {
            case 2:
                bottomNav.setSelectedItemId(IdRes.nav_device_history_tracking);
                showDeviceHistory();
                return;
            case 4:
                bottomNav.setSelectedItemId(IdRes.nav_incident_reports);
                showIncidentReports();
                return;
            case 5:
                bottomNav.setSelectedItemId(IdRes.nav_alarms);
                showAlarms();
                return;
            case 1:
                openDeviceTracking(deviceId);
                break;
        }
        bottomNav.setSelectedItemId(IdRes.nav_gps_devices);
        showGpsDevices();
    }

    /**
     * No gps_device_id extra is set here, so routing sees device id 0.
     */
    public static void start(Context context, int pageToLoad) {
        Intent intent = new Intent(context, HailoActivity.class);
        intent.putExtra("launch_type", pageToLoad);
        context.startActivity(intent);
    }

    private boolean onNavItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == IdRes.nav_device_history_tracking) {
            showDeviceHistory();
            return true;
        }
        if (id == IdRes.nav_incident_reports) {
            showIncidentReports();
            return true;
        }
        if (id == IdRes.nav_gps_devices) {
            showGpsDevices();
            return true;
        }
        if (id == IdRes.nav_alarms) {
            showAlarms();
            return true;
        }
        // Returning false for an unknown id tells the bar not to mark that item selected.
        return false;
    }

    @Override
    public void openDeviceTracking(long deviceId) {
        DeviceTrackingActivity.start(this, deviceId);
    }

    @Override
    protected void onDataReady() {}

    @Subscribe(sticky = true)
    public void hailoPanicNotificationReceivedEvent(TimestampHolder holder) {
        // The page is read before the sticky event is removed; removing it stops the same event
        // from being delivered again on the next register.
        int type = holder.page;
        AndroidUtils.removeStickyEvent(holder);
        routeToScreen(type, holder.deviceId);
    }

    @Override
    public void onBackPressed() {
        // From either panic screen or from history, back returns to the GPS device list instead of
        // leaving; from the device list, the normal back behaviour runs.
        if (isFragmentShown(IdRes.flContainer, PanicAlertsFragment.class)
        || isFragmentShown(IdRes.flContainer, DeviceTrackingHistoryFragment.class)) {
            showGpsDevices();
            bottomNav.setSelectedItemId(IdRes.nav_gps_devices);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_hailo);
        // Without extras, the launch type is 1 and the device id is 0.
        int launchType = getIntent().getIntExtra("launch_type", 1);
        long deviceId = getIntent().getLongExtra("gps_device_id", 0L);
        bottomNav = findViewById(IdRes.bottomNav);
        trackAllButton = findViewById(IdRes.ibtTrackAllDevices);
        View backButton = findViewById(IdRes.ibtBack);
        backButton.setOnClickListener(view -> onBackPressed());

        bottomNav.setOnNavigationItemSelectedListener(this::onNavItemSelected);
        trackAllButton.setOnClickListener(view -> TrackAllDevicesActivity.start(this));

        routeToScreen(launchType, deviceId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int pageToLoad = intent.getIntExtra("launch_type", 1);
        long deviceId = intent.getLongExtra("gps_device_id", 0L);
        routeToScreen(pageToLoad, deviceId);
    }

    @Override
    protected void onPause() {
        // While paused, no events are received; a sticky event posted meanwhile is delivered when
        // onResume registers again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribe for events and receive a pending sticky event if any
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void hideBottomNav() {
        bottomNav.setVisibility(View.GONE);
    }

    @Override
    public void showBottomNav() {
        bottomNav.setVisibility(View.VISIBLE);
    }

    @Override
    public void openEditDevice(long deviceId) {
        AddEditGpsDeviceActivity.start(this, deviceId);
    }

    @Override
    public void setTrackAllVisible(boolean visible) {
        trackAllButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
