/*
 * Hosts the login, register and forgot-password fragments in one FrameLayout built in code. It
 * implements LoginNavigator so those fragments can ask it to switch screens, open web pages or
 * leave for the home screen. Leaving goes through a location permission check, and the request
 * code decides the destination when the result arrives. Back presses are screened first by the
 * forgot-password fragment and then by a press-again-to-exit snackbar on the login screen.
 */
package ca.lantarix.b2b.user.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.api.ApiUrls;
import ca.lantarix.b2b.user.base2.BaseActivity;
import ca.lantarix.b2b.user.location.LocationUpdateService;
import ca.lantarix.b2b.user.fragment.WebPageFragment;
import ca.lantarix.b2b.user.ui.home.HomeActivity;
import ca.lantarix.b2b.user.utils.AndroidUtils;

import com.google.android.material.snackbar.Snackbar;

/**
 * Hosts the login flow ({@link LoginFragment}, {@link RegisterFragment} and
 * {@link ForgotPasswordFragment}) in a single container and opens
 * {@link HomeActivity#start(Context, int)} once location permission is handled.
 */
public class LoginActivity extends BaseActivity implements LoginNavigator {

    /**
     * Created once in onCreate; whether it is showing decides if a back press on the login screen
     * exits.
     */
    private Snackbar snackbar;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected void onDataReady() {
    }

    @Override
    public void goBack() {
        onBackPressed();
    }

    @Override
    public void showRegisterScreen(String email) {
        Bundle arguments = RegisterFragment.createArguments(email);
        Fragment fragment = RegisterFragment.newInstance(arguments);
        // 786 is the id given to the root layout in onCreate, so every screen replaces the same
        // container.
        replaceFragmentSlide(786, fragment, RegisterFragment.TAG, true, true);
    }

    @Override
    public void showForgotPasswordScreen(String mobile) {
        Fragment fragment = ForgotPasswordFragment.newInstance();
        replaceFragmentSlide(786, fragment, ForgotPasswordFragment.TAG, true, true);
    }

    @Override
    public void showPrivacyPage() {
        Bundle arguments = WebPageFragment.createArguments(ApiUrls.policyUrl(), getString(StringRes.label_privacy_policy));
        WebPageFragment.launch(getSupportFragmentManager(), arguments);
    }

    @Override
    public void showTermsPage() {
        Bundle arguments = WebPageFragment.createArguments(ApiUrls.termUrl(), getString(StringRes.label_tnc));
        WebPageFragment.launch(getSupportFragmentManager(), arguments);
    }

    @Override
    public void onBackPressed() {
        // Asks the current fragment first. The forgot-password screen can consume the press. On
        // the login screen, the first press only shows the snackbar, and a second press while it
        // is still visible falls through to super and leaves.
        Fragment fragment = getSupportFragmentManager().findFragmentById(786);
        if (fragment instanceof ForgotPasswordFragment) {
            if (!((ForgotPasswordFragment) fragment).handleBackPress()) {
                return;
            }
        }
        if (fragment instanceof LoginFragment) {
            if (!snackbar.isShown()) {
                snackbar.show();
                return;
            }
        }
        super.onBackPressed();
    }

    private void openHome() {
        HomeActivity.start(this, 0);
        finish();
    }

    private void openProfileEdit() {
        HomeActivity.start(this, 2);
        finish();
    }

    /**
     * Goes to the same destination as openProfileEdit but skips the location permission check.
     */
    @Override
    public void goToProfileEdit() {
        HomeActivity.start(this, 2);
        finish();
    }

    @Override
    public void goHomeAfterLocationPermission() {
        // Request code 1 ties the permission result back to openHome; when permission is already
        // held, the home screen opens at once.
        if (!AndroidUtils.hasLocationPermissions(this)) {
            AndroidUtils.requestLocationPermissions(this, 1);
        } else {
            openHome();
        }
    }

    @Override
    public void goToProfileEditAfterLocationPermission() {
        // Uses request code 2, so onRequestPermissionsResult opens the profile editor once
        // permission is granted.
        if (!AndroidUtils.hasLocationPermissions(this)) {
            AndroidUtils.requestLocationPermissions(this, 2);
        } else {
            openProfileEdit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in code; its id must match the one passed to replaceFragmentSlide and
        // findFragmentById.
        FrameLayout root = new FrameLayout(this);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundResource(DrawableRes.dark_gradient_bg);
        root.setId(786);

        setContentView(root);

        snackbar = Snackbar.make(root, StringRes.msg_press_back_to_exit, Snackbar.LENGTH_SHORT);

        replaceFragmentSlide(786, LoginFragment.newInstance(), LoginFragment.TAG, false, false);

        LocationUpdateService.launchService(this);
        // From API 26, the whole window and its descendants are excluded from autofill.
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the actual permission state rather than grantResults. Unknown request codes
        // return without a toast, and a denial for code 1 or 2 shows msg_permission_denied.
        boolean granted = false;
        switch (requestCode) {
            case 1:
                granted = AndroidUtils.hasLocationPermissions(this);
                if (granted) {
                    openHome();
                }
                break;
            case 2:
                granted = AndroidUtils.hasLocationPermissions(this);
                if (granted) {
                    openProfileEdit();
                }
                break;
            default:
                return;
        }
        if (!granted) {
            showToastRes(StringRes.msg_permission_denied);
        }
    }
}
