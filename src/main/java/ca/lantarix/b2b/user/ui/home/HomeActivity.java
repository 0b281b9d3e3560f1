/*
 * Hosts the four-tab home screen: tab positions 0 to 3 swap the home, chat, overwatch and account
 * fragments into one container. Incoming intents carry an int "target" extra that picks a tab and
 * may also open a further screen on top. While resumed, it polls the server every four seconds
 * with the stored location; each response updates the chat tab's unread badge and is posted on the
 * EventBus. As ChatCallbacks, it receives logout and keyboard-visibility calls from its fragments.
 * It also starts location updates and contact sync once permissions are granted, and drives in-app
 * updates through AppUpdater.
 */
package ca.lantarix.b2b.user.ui.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.AnimRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.base2.BaseActivity;
import ca.lantarix.b2b.user.contacts.ContactSyncService;
import ca.lantarix.b2b.user.contacts.ContactsViewModelProvider;
import ca.lantarix.b2b.user.contacts.sync.ContactSyncScheduler;
import ca.lantarix.b2b.user.fragment.ProfileEditFragment;
import ca.lantarix.b2b.user.chat.GuardChatFragment;
import ca.lantarix.b2b.user.feeds.FeedsFragment;
import ca.lantarix.b2b.user.location.LocationUpdateService;
import ca.lantarix.b2b.user.api.repository.ClientRepository;
import ca.lantarix.b2b.user.client.api.ClientLocationRepository;
import ca.lantarix.b2b.user.client.api.model.PanicResponse;
import ca.lantarix.b2b.user.model.LabelHolder;
import ca.lantarix.b2b.user.log.AppUpdater;
import ca.lantarix.b2b.user.log.viewmodel.ApiResult;
import ca.lantarix.b2b.user.ui.Debouncer;
import ca.lantarix.b2b.user.ui.DelayedVisibility;
import ca.lantarix.b2b.user.ui.common.LoadingDialogHelper;
import ca.lantarix.b2b.user.ui.launcher.SplashActivity;
import ca.lantarix.b2b.user.ui.overwatch.OverwatchActivity;
import ca.lantarix.b2b.user.utils.AndroidUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.yinglan.alphatabs.AlphaTabsIndicator;

import org.greenrobot.eventbus.EventBus;

public class HomeActivity extends BaseActivity implements ChatCallbacks {
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Every tab fragment is swapped into this one container view.
     */
    private final static int containerId = IdRes.flContainer;

    private final ClientRepository profileRepository = new ClientRepository();
    private final ClientLocationRepository statusRepository = new ClientLocationRepository();

    private AlphaTabsIndicator tabIndicator;
    private DelayedVisibility tabAnimator;

    private LoadingDialogHelper loadingDialog;
    private AppUpdater appUpdater;

    /**
     * Drives the status polling loop: it is started in onResume and stopped in onPause, and each
     * completed poll schedules the next one.
     */
    private final Debouncer.Scheduler pollingScheduler = Debouncer.create();

    /**
     * Methods
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_home);

        // Created before anything else; onActivityResult still null-checks it before forwarding
        // results.
        appUpdater = new AppUpdater(this);

        initViews();
        // The tab listener is installed before handleIntent picks the starting tab.
        setupTabListener();

        // The Overwatch tab's visibility is decided once, at creation. showOverwatchTab also refuses
        // when Overwatch is disabled, so selecting position 2 then does nothing.
        tabIndicator.getTabView(2).setVisibility(App.getInstance().isOverwatchEnabled() ?
                View.VISIBLE : View.GONE);

        handleIntent(getIntent());

        appUpdater.startUpdate();

        ContactsViewModelProvider.getViewModel(this).getContactCount().observe(this,
                new Observer<ApiResult<Integer>>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onChanged(ApiResult<Integer> result) {
                        // READ_CONTACTS is requested only when the result code is 2 and the stored
                        // count is exactly 0. The null check comes first because comparing the
                        // Integer with 0 unboxes it. Granting starts both the periodic scheduler
                        // and an immediate sync service; denial shows a toast.
                        if (result.code == 2 && result.data != null && result.data == 0) {
                            permissionHelper.requestActivityPermissions(() -> {
                                            ContactSyncScheduler.start(HomeActivity.this);
                                            ContactSyncService.start(HomeActivity.this);
                                        },
                                    () -> showToastRes(StringRes.msg_permission_denied),
                                    HomeActivity.this,
                                    Manifest.permission.READ_CONTACTS);
                        }
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDataReady() {
        // Unused
    }

    @Override
    public void onBackPressed() {
        // Back on any tab other than home returns to the home tab; back on home asks whether to
        // exit.
        if (!isFragmentShown(containerId, HomeFragment.class)) {
            tabIndicator.setTabCurrenItem(0);
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Check location permissions
        if (AndroidUtils.hasLocationPermissions(this)) {
            LocationUpdateService.launchService(this);
        } else {
            // Request code 1 is the one matched in onRequestPermissionsResult, which retries the
            // service launch.
            AndroidUtils.requestLocationPermissions(this, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first poll is scheduled on each resume; pollStatus then keeps itself going.
        pollingScheduler.schedule(() -> pollStatus());

        // An immediate update check runs on every resume, not just at creation.
        appUpdater.startImmediateUpdate();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stopping here halts the self-rescheduling poll chain while the activity is not in the
        // foreground.
        pollingScheduler.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1) {
            if(AndroidUtils.hasLocationPermissions(this)) {
                LocationUpdateService.launchService(this);
            } else {
                showToastRes(StringRes.msg_permission_denied);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(appUpdater != null) {
            appUpdater.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Helper methods
     */

    private void initViews(){
        tabIndicator = findViewById(IdRes.atiHome);

        tabAnimator = new DelayedVisibility(tabIndicator, 256L);

        loadingDialog = new LoadingDialogHelper(this);
    }

    /**
     * Each showXTab method returns early if that fragment is already shown, so reselecting a tab
     * does not recreate its fragment.
     */
    private void showOverwatchTab(){
        //Check if Overwatch is enabled
        if(!App.getInstance().isOverwatchEnabled()) {
            return;
        }
        if(isFragmentShown(containerId, OverwatchFragment.class)){
            return;
        }
        replaceFragment(containerId, OverwatchFragment.newInstance());
    }

    private void showChatTab() {
        if(isFragmentShown(containerId, ChatFragment.class)){
            return;
        }
        // This unqualified ChatFragment is the one from this package, not the
        // ca.lantarix.b2b.user.chat.ChatFragment used by the member group chat target.
        replaceFragment(containerId, ChatFragment.newInstance());
    }

    private void showHomeTab(){
        if(isFragmentShown(containerId, HomeFragment.class)){
            return;
        }
        replaceFragment(containerId, HomeFragment.newInstance());
    }

    private void showProfileTab(){
        if(isFragmentShown(containerId, AccountFragment.class)){
            return;
        }
        replaceFragment(containerId, AccountFragment.newInstance());
    }

    private void handleIntent(Intent intent) {

        // An intent whose data URI starts with the first_payment_scheme string is ignored
        // entirely, so no tab is selected for it.
        if(intent.getData() != null && intent.getData().toString().startsWith(getString(StringRes.first_payment_scheme))) {
            return;
        }

        int target;
        Bundle arguments;
        // A missing target defaults to 0, which falls to the default branch and selects the home
        // tab.
        target = intent.getIntExtra("target", 0);
        // This is the whole extras bundle, including the target key. For intents built by start it
        // is non-null, because the target extra is always present.
        arguments = intent.getExtras();

        switch (target) {
            //Go to chat section
            case 1:
                tabIndicator.setTabCurrenItem(1);
                break;
            //Go to profile editor
            case 2:
                tabIndicator.setTabCurrenItem(0);
                ProfileEditFragment.launch(getSupportFragmentManager(),
                        ProfileEditFragment.createArguments(false));
                break;
            //Go to feeds
            case 3:
                tabIndicator.setTabCurrenItem(0);
                FeedsFragment.show(getSupportFragmentManager(),
                        FeedsFragment.createArguments(true));
                break;
            //Go to guard chat
            case 4:
                tabIndicator.setTabCurrenItem(0);
                if(arguments != null) {
                    GuardChatFragment.show(getSupportFragmentManager(), arguments);
                }
                break;
            //Go to member group chat
            case 5:
                tabIndicator.setTabCurrenItem(0);
                if(arguments != null) {
                    ca.lantarix.b2b.user.chat.ChatFragment.showChat(getSupportFragmentManager(), arguments);
                }
                break;
            //Open overwatch group
            case 6:
                tabIndicator.setTabCurrenItem(2);
                if(arguments != null) {
                    // A missing group_id becomes an empty string before launching overwatch.
                    openGroupOverwatch(StringUtils.nullToEmpty(arguments.getString("group_id")));
                }
                break;
            //Open panic
            case 7:
                tabIndicator.setTabCurrenItem(2);
                String panicId = "";
                if(arguments != null){
                    // getString can return null here; the isNotBlank check below filters out both
                    // null and blank ids.
                    panicId = arguments.getString("panic_id");
                }
                if(StringUtils.isNotBlank(panicId)){
                    // Posted sticky, so a subscriber that registers later, such as the overwatch
                    // tab's fragment, still receives the panic id.
                    EventBus.getDefault().postSticky(new LabelHolder(panicId));
                }
                break;
            //Open overwatch with the alert target
            case 8:
                tabIndicator.setTabCurrenItem(2);
                if(arguments != null) {
                    openPanicOverwatch(StringUtils.nullToEmpty(arguments.getString("group_id")));
                }
                break;
            default:
                tabIndicator.setTabCurrenItem(0);
                break;
        }
    }

    private void openPanicOverwatch(String groupId) {
        if(isOffline()) {
            showInternetIssue();
        } else {
            // Overwatch is opened as a separate activity with the same target code, 8 here and 6
            // for group overwatch.
            OverwatchActivity.launchWithTarget(this, groupId, 8);
        }
    }

    private void openGroupOverwatch(String groupId) {
        if(isOffline()) {
            showInternetIssue();
        } else {
            OverwatchActivity.launchWithTarget(this, groupId, 6);
        }
    }

    /**
     * Positions outside 0 to 3 are ignored.
     */
    private void onTabSelected(int position) {
        switch (position) {
            case 0:
                showHomeTab();
                break;

            case 1:
                showChatTab();
                break;

            case 2:
                showOverwatchTab();
                break;

            case 3:
                showProfileTab();
                break;
        }
    }

    private void performLogout() {
        // Connectivity is checked again at confirmation time, since onLogout only checked it
        // before showing the dialog.
        if(isOffline()) {
            showInternetIssue();
            return;
        }
        loadingDialog.show();
        // onResult dismisses the dialog and passes the outcome to handleResult. onSuccess shows
        // the server message, clears the session, stops location updates unless tracking, opens
        // the splash screen and finishes this activity.
        profileRepository.logout(getClientId(), getToken(), new ResultCallback<String>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                loadingDialog.dismiss();
                handleResult(canceled, hasMessage, message);
            }

            @Override
            public void onSuccess(String result) {
                AndroidUtils.runSafely(TAG, () -> {
                    showToastText(result);
                    loadingDialog.dismiss();
                    getLocalData().clearSession();
                    LocationUpdateService.stopIfNotTracking();
                    Intent intent = new Intent(HomeActivity.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                });
            }
        });
    }
    private void pollStatus() {
        // Sends the last stored latitude, longitude and address from preferences.
        statusRepository.enqueueAddClientLocation(getClientId(),
                getLocalData().getCurrentLat(),
                getLocalData().getCurrentLng(),
                getLocalData().getCurrentAddress(),
                new ResultCallback<PanicResponse>() {
            @Override
            public void onResult(boolean canceled, boolean hasMessage, String message) {
                // Both callbacks schedule the next poll 4000 ms later, so polling continues after
                // failures until pollingScheduler.stop is called.
                pollingScheduler.scheduleDelayed(() -> pollStatus(), 4000L);
            }

            @Override
            public void onSuccess(PanicResponse result) {
                //Set or reset label
                try {
                    // While the control room tab is the current item its badge is cleared to 0;
                    // otherwise it shows the server's unread count.
                    if (tabIndicator.getCurrentItemView().getId() == IdRes.atvControlRoom) {
                        tabIndicator.getTabView(1).showNumber(0);
                    } else {
                        tabIndicator.getTabView(1).showNumber(result.getPanicData().getControlRoomUnreadCount());
                    }
                    // The post sits inside the try, so it happens only if the badge update did not
                    // throw. The reschedule below runs either way.
                    EventBus.getDefault().post(result);
                } catch (Exception e) {
                    //Do nothing
                }

                pollingScheduler.scheduleDelayed(() -> pollStatus(), 4000L);
            }
        });
    }

    private void setupTabListener(){
        tabIndicator.setOnTabChangedListner(position -> onTabSelected(position));
    }

    /**
     * Instance creator
     */

    public static void start(Context context, int target) {
        Intent starter = new Intent(context, HomeActivity.class);
        starter.putExtra("target", target);
        // Adding an empty bundle puts no keys into the intent, which therefore carries only
        // "target".
        starter.putExtras(new Bundle());
        context.startActivity(starter);
    }

    public static void start(Context context, int target, Bundle extras) {
        Intent starter = new Intent(context, HomeActivity.class);
        starter.putExtra("target", target);
        // The extras are copied in after target, so a "target" key inside extras overrides the int
        // passed in; for example, passing 1 with extras holding target 5 opens the group chat.
        starter.putExtras(extras);
        context.startActivity(starter);
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible) {
        // The tab bar is hidden while a child reports the keyboard open and shown when it closes.
        AndroidUtils.runSafely(TAG, () -> {
            // The tab bar is hidden and shown through DelayedVisibility, created with a 256 ms
            // delay.
            if(visible) {
                tabAnimator.hide();
            } else {
                tabAnimator.show();
            }
        });
    }

    @Override
    public void onLogout() {
        if(isOffline()) {
            showInternetIssue();
        } else {
            // The dialog has no title; yes runs performLogout and no does nothing.
            AndroidUtils.showConfirmDialog(this,
                    null,
                    StringRes.label_logout_confirmation,
                    StringRes.label_yes,
                    StringRes.label_no,
                    () -> performLogout(),
                    null);
        }
    }

    public void showExitDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setMessage(StringRes.msg_exit_app);
        // The dialog cannot be dismissed without choosing; yes finishes the activity with a
        // slide-out animation.
        mBuilder.setCancelable(false);
        mBuilder.setPositiveButton(StringRes.label_yes, (dialog, id) -> {
            dialog.dismiss();
            finish();
            overridePendingTransition(AnimRes.slide_in_left, AnimRes.slide_out_right);
        });
        mBuilder.setNegativeButton(StringRes.label_no, (dialog, id) -> dialog.dismiss());
        mBuilder.show();
    }
}
