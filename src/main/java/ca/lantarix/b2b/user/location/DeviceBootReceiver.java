/*
 * Restarts the location service after the device finishes booting, but only when the user's
 * preferences have tracking enabled.
 */
package ca.lantarix.b2b.user.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.log.Logger;

/**
 * For location service: restart service on device boot
 */
public class DeviceBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logIntent(intent);
        if(intent != null) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                // Only the boot action starts the service; other actions and null intents do
                // nothing further.
                if (App.getInstance().getUserPreferences().isTrackingEnabled()) LocationUpdateService.launchService(context);
            }
        }
    }
}
