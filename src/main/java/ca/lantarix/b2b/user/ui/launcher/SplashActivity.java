/*
 * Entry screen that first requires location permissions. It then either routes a notification
 * intent through NotificationRouter and closes, or after 786 ms opens the home screen when logged
 * in and the login screen otherwise.
 */
package ca.lantarix.b2b.user.ui.launcher;

import android.os.Bundle;
import android.os.Handler;

import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base2.BaseActivity;
import ca.lantarix.b2b.user.ui.home.HomeActivity;
import ca.lantarix.b2b.user.ui.login.LoginActivity;
import ca.lantarix.b2b.user.utils.AndroidUtils;

public class SplashActivity extends BaseActivity {

    private final Handler handler = new Handler();
    /**
     * Starts the next screen and finishes the splash so that going back does not return here.
     */
    private final Runnable finishRunnable = () -> {
        if (getLocalData().isLoggedIn())
            HomeActivity.start(this, 0);
        else LoginActivity.launch(this);
        finish();
    };

    /**
     * Without location permissions it shows a dialog whose confirm button requests them with the
     * given code and whose dismiss button finishes the splash.
     */
    private void checkPermissions(int requestCode) {
        if (AndroidUtils.hasLocationPermissions(this)) proceed();
        else AndroidUtils.showConfirmDialog(this, null,
                StringRes.msg_location_permissions,
                StringRes.label_show_permissions_request_dialog,
                StringRes.label_dismiss,
                () -> AndroidUtils.requestLocationPermissions(SplashActivity.this, requestCode),
                this::finish);
    }

    private void proceed() {
        if (NotificationRouter.route(this, getIntent()))
            finish();
        else handler.postDelayed(finishRunnable, 786);
    }

    @Override
    protected void onDataReady() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the pending start so the home or login screen does not open after leaving.
        handler.removeCallbacks(finishRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_splash);
        checkPermissions(1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecks after the request, so a denial shows the dialog again until permission is
        // granted or the dialog is dismissed.
        if (requestCode == 1)
            checkPermissions(requestCode);
    }
}
