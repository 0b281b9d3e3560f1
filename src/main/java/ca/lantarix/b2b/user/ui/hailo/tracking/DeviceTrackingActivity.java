/*
 * Opens the tracking screen for one device: start puts the device id into the intent, and onCreate
 * builds a frame in code and places a DeviceTrackingFragment made from that id into it. The
 * container's id is set before the fragment is added because replaceFragment finds its place by
 * that id.
 */
package ca.lantarix.b2b.user.ui.hailo.tracking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.base2.BaseActivity;

/**
 * Hosts DeviceTrackingFragment in a container built in code. A device id of 0 tracks the first
 * device of the list.
 */
public class DeviceTrackingActivity extends BaseActivity {

    public static void start(Context context, long deviceId) {
        Intent intent = new Intent(context, DeviceTrackingActivity.class);
        // The same key is read back in onCreate; an intent without it yields 0.
        intent.putExtra("gps_device_id", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame gets IdRes.flContainer so the fragment manager can find the container again
        // after the activity is recreated.
        FrameLayout container = new FrameLayout(this);
        container.setId(IdRes.flContainer);
        setContentView(container);
        // On a recreate the fragment manager restores the existing fragment, so adding one only on
        // first creation keeps a second tracking fragment from stacking on top.
        if (savedInstanceState == null) {
            replaceFragment(IdRes.flContainer,
                    DeviceTrackingFragment.newInstance(getIntent().getLongExtra("gps_device_id", 0L)));
        }
    }

    /**
     * Nothing runs here; the fragment does its own loading.
     */
    @Override
    protected void onDataReady() {
    }
}
