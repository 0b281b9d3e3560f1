/*
 * Unbound base service: onBind returns null, so subclasses can only be started.
 */
package ca.lantarix.b2b.user.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
