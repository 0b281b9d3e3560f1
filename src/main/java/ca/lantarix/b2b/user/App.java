/*
 * Holds the application object in a static field set in onCreate, so getInstance and the static
 * toast helpers can reach it from anywhere. onCreate must run before any of them: until then
 * instance is null, so getAppContext would throw and the toasts would get a null context. It
 * builds one UserPreferences per process and, on Android O and later, registers the notification
 * channels. The database and the view model factory are not kept here but fetched through their
 * own getInstance calls on each request. The remaining methods read build resources or forward to
 * the location service.
 */
package ca.lantarix.b2b.user;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import ca.lantarix.b2b.user.data.common.SoundOption;
import ca.lantarix.b2b.user.data.local.DB;
import ca.lantarix.b2b.user.data.local.UserPreferences;
import ca.lantarix.b2b.user.location.LocationUpdateService;
import ca.lantarix.b2b.user.log.NotificationChannels;
import ca.lantarix.b2b.user.log.viewmodel.ViewModelFactory;

import java.util.Collections;
import java.util.List;

/**
 * The application: holds the session store, the contact database and the view model factory, and
 * creates the notification channels when the process starts.
 */
public class App extends Application {
    private static final String TAG = App.class.getSimpleName();
    /**
     * Set once in onCreate and read by every static helper below.
     */
    private static App instance;
    private UserPreferences userPreferences;

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        userPreferences = new UserPreferences(this);
        // Notification channels exist only from API 26 (O), so older versions skip creating them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.createNotificationChannels(TAG, this);
        }
    }

    public UserPreferences getUserPreferences() {
        return userPreferences;
    }

    /**
     * Not stored in a field; each call asks DB.getInstance with this application.
     */
    public DB getDatabase() {
        return DB.getInstance(this);
    }

    public ViewModelFactory getViewModelFactory() {
        return ViewModelFactory.getInstance(this);
    }

    /**
     * Called after each location report: the location service then stops unless tracking is on.
     */
    public void onLocationUpdated() {
        LocationUpdateService.stopIfNotTracking();
    }

    /**
     * The company whose build this is; every request and page URL carries it.
     */
    public String getCompanyId() {
        return getString(R.string.company_id);
    }

    public boolean isOverwatchEnabled() {
        return getResources().getBoolean(R.bool.overwatch_enabled);
    }

    /**
     * The alert channels and the sound each plays.
     */
    public List<SoundOption> getSoundOptions() {
        return Collections.emptyList();
    }

    /**
     * Called as the dialog of a community member in panic opens (MemberDialogs). Nothing else in the
     * app keeps track of that dialog, so there is nothing to update here.
     */
    public void onPanicDialogOpened() {
    }

    public void showInternetIssue() {
        showToast(StringRes.msg_internet_issue);
    }

    /**
     * Uses the application as its context, so it works without an activity; the int is a string
     * resource id.
     */
    public static void showToast(int message) {
        Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastText(CharSequence message) {
        Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(int message) {
        Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
    }

    public static void showLongToastText(CharSequence message) {
        Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
    }
}
