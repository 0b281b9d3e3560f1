/*
 * Shows the GPS device form full-screen in a FrameLayout built in code. start puts the device id
 * into the intent under "gps_device_id", and onCreate reads it back and passes it to the form
 * fragment.
 */
package ca.lantarix.b2b.user.ui.hailo.devices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import ca.lantarix.b2b.user.base2.BaseActivity;

public class AddEditGpsDeviceActivity extends BaseActivity {

    public static void start(Context context, long deviceId) {
        Intent intent = new Intent(context, AddEditGpsDeviceActivity.class);
        intent.putExtra("gps_device_id", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // This id and the first argument to replaceFragment must match, or the fragment has no
        // container to go into.
        frameLayout.setId(505);
        setContentView(frameLayout);

        // A missing extra reads as 0, which the form treats as adding a new device rather than
        // editing one.
        replaceFragment(505,
                GpsDeviceFormFragment.newInstance(getIntent().getLongExtra("gps_device_id", 0)));
    }

    /**
     * Left empty because the form fragment shows and hides its own progress bar.
     */
    @Override
    protected void onDataReady() {
        // no-op
    }
}
