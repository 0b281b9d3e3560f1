/*
 * Reuses the single-device tracking screen, with an intent that carries no device id.
 */
package ca.lantarix.b2b.user.ui.hailo.tracking;

import android.content.Context;
import android.content.Intent;

/**
 * The tracking screen opened on the first device, with the device list to switch between all of
 * the user's devices.
 */
public class TrackAllDevicesActivity extends DeviceTrackingActivity {

    public static void start(Context context) {
        // No gps_device_id extra is set, so the inherited onCreate reads the default 0.
        context.startActivity(new Intent(context, TrackAllDevicesActivity.class));
    }
}
